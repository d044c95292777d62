/*
 * Holds the portal flag that hides publisher names, read from "hidePublisherName".
 */
package com.evvania.kaltura.kmssdk.Models;

import org.json.JSONObject;

/** Portal settings that the app reads. */
public class KMSConfig extends KMSBaseModel {
    private boolean hidePublisherName;

    @Override
    public void initWithJson(JSONObject json) {
        // A missing key reads as false.
        hidePublisherName = json.optBoolean("hidePublisherName");
    }

    public boolean isHidePublisherName() {
        return hidePublisherName;
    }
}
