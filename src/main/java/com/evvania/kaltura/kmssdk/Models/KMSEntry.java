/*
 * Media entry model filled from one server JSON object: names, duration, type, tags, media and
 * share URLs and the nested view history. downloading and downloadProgress are not read from JSON;
 * they are local state changed only through their setters.
 */
package com.evvania.kaltura.kmssdk.Models;

import org.json.JSONObject;

import java.util.List;

/** A media entry. mediaType is 1 for video, 2 for image and 5 for audio. */
public class KMSEntry extends KMSBaseModel {
    private String id;
    private String name;
    private String displayName;
    private int duration;
    private int mediaType;
    private List<String> tags;
    private String mediaUrl;
    private String shareUrl;
    private KMSUserEntry historyUserEntry;
    private boolean downloading;
    private int downloadProgress;

    @Override
    public void initWithJson(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        displayName = json.optString("displayName");
        // A missing duration reads as 0.
        duration = json.optInt("duration");
        // A missing mediaType counts as 1, video.
        mediaType = json.optInt("mediaType", 1);
        // Tags arrive as one comma-separated string; a missing key gives "" and so an empty list,
        // never null once this method has run.
        tags = parseCSV2List(json.optString("tags"));
        mediaUrl = json.optString("mediaUrl");
        shareUrl = json.optString("shareUrl");
        // parse gives null when the entry has no "userEntry" object.
        historyUserEntry = parse(new KMSUserEntry(), json.optJSONObject("userEntry"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** In seconds. */
    public int getDuration() {
        return duration;
    }

    public int getMediaType() {
        return mediaType;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /** The user's view history of this entry, or null when there is none. */
    public KMSUserEntry getHistoryUserEntry() {
        return historyUserEntry;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }
}
