package com.evvania.kaltura.kmssdk.Models;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A model filled from the JSON that the portal server answers. */
public abstract class KMSBaseModel {
    public abstract void initWithJson(JSONObject json);

    /** Fills model from json; a null json gives null. */
    public static <T extends KMSBaseModel> T parse(T model, JSONObject json) {
        // Controllers pass a failed answer straight in, so null must give null rather than throw.
        if (json == null) return null;
        model.initWithJson(json);
        return model;
    }

    /** "a, b" gives [a, b]; blank items are dropped, so "" gives an empty list. */
    public static List<String> parseCSV2List(String csv) {
        List<String> list = new ArrayList<>();
        // For example, "a,,b ," gives [a, b]. Empty and blank items are skipped.
        for (String item : (csv == null ? "" : csv).split(",")) {
            if (!item.trim().isEmpty()) list.add(item.trim());
        }
        return list;
    }
}
