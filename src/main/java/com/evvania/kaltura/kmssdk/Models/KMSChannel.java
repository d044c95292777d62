/*
 * Channel model that reads id, name and description and fills its entry page from the nested
 * "entries" object.
 */
package com.evvania.kaltura.kmssdk.Models;

import com.evvania.kaltura.kmssdk.Models.ListResponse.KMSEntriesList;

import org.json.JSONObject;

/** A channel with the page of its entries that was asked for. */
public class KMSChannel extends KMSBaseModel {
    private String id;
    private String name;
    private String description;
    /**
     * Created up front, so getEntries never gives null; without an "entries" object it stays an
     * empty page with total 0.
     */
    private KMSEntriesList entries = new KMSEntriesList();

    @Override
    public void initWithJson(JSONObject json) {
        // optString gives "" for a missing key.
        id = json.optString("id");
        name = json.optString("name");
        description = json.optString("description");
        JSONObject entriesJson = json.optJSONObject("entries");
        if (entriesJson != null) entries.initWithJson(entriesJson);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public KMSEntriesList getEntries() {
        return entries;
    }
}
