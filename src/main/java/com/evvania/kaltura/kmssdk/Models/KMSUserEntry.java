/*
 * History record of one entry: its extended status text and the last position reached.
 */
package com.evvania.kaltura.kmssdk.Models;

import org.json.JSONObject;

/** The user's view history of one entry. */
public class KMSUserEntry extends KMSBaseModel {
    private String extendedStatus;
    private int lastTimeReached;

    @Override
    public void initWithJson(JSONObject json) {
        extendedStatus = json.optString("extendedStatus");
        // A missing or non-numeric value gives 0, the start of the media.
        lastTimeReached = json.optInt("lastTimeReached");
    }

    public String getExtendedStatus() {
        return extendedStatus;
    }

    /** In seconds. */
    public int getLastTimeReached() {
        return lastTimeReached;
    }
}
