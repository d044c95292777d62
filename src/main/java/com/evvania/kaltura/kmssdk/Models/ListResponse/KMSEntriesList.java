/*
 * One page of entries with the whole list's total count, rebuilt in full on each initWithJson.
 */
package com.evvania.kaltura.kmssdk.Models.ListResponse;

import com.evvania.kaltura.kmssdk.Models.KMSBaseModel;
import com.evvania.kaltura.kmssdk.Models.KMSEntry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** One page of entries ("objects") and the total count of the list they come from. */
public class KMSEntriesList extends KMSBaseModel {
    private final ArrayList<KMSEntry> entries = new ArrayList<>();
    private int totalCount;

    @Override
    public void initWithJson(JSONObject json) {
        // Clearing makes a repeated parse replace the page instead of appending to it.
        entries.clear();
        JSONArray objects = json.optJSONArray("objects");
        for (int i = 0; objects != null && i < objects.length(); i++) {
            // An item that is not a JSON object is added as null.
            entries.add(parse(new KMSEntry(), objects.optJSONObject(i)));
        }
        // Without "totalCount" the total falls back to the page size, for example 10 when ten
        // items came.
        totalCount = json.optInt("totalCount", entries.size());
    }

    public ArrayList<KMSEntry> getEntries() {
        return entries;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public String toString() {
        return "KMSEntriesList{entries=" + entries.size() + ", totalCount=" + totalCount + '}';
    }
}
