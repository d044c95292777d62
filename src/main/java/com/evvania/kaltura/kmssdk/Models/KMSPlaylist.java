/*
 * Holds one playlist read from a JSON object. initWithJson copies each known key into a field: the
 * tags text becomes a list, the detailsView text becomes a boolean, and a nested entries object
 * becomes a KMSEntriesList. Callers read the result through getters. Setters let the name, id,
 * entries and source channel be replaced later, and initWithJson never sets the channel link.
 */
package com.evvania.kaltura.kmssdk.Models;

import com.evvania.kaltura.kmssdk.Models.ListResponse.KMSEntriesList;

import java.util.List;

import org.json.JSONObject;

public class KMSPlaylist extends KMSBaseModel {
    public static final String JSON_NAME = "name";
    public static final String JSON_ID = "id";
    public static final String JSON_URL = "url";
    public static final String JSON_TYPE = "type";
    public static final String JSON_THUMBNAIL_URL = "thumbnailUrl";
    public static final String JSON_ENTRIES = "entries";
    public static final String JSON_TAGS = "tags";
    public static final String JSON_DESCRIPTION = "description";
    public static final String JSON_DETAILS_VIEW = "detailsView";
    public static final String JSON_ENTRIES_CSV_LIST = "entriesCsvList";
    public static final String JSON_USER_DISPLAY_NAME = "userDisplayName";
    public static final String JSON_LAST_UPDATED = "lastUpdated";
    public static final String JSON_CREATED_AT = "createdAt";
    public static final String JSON_SHARE_URL = "shareUrl";
    public static final String JSON_USER_ID = "userId";
    /**
     * Set only through setFromChannel, since initWithJson leaves it untouched, so it stays null
     * until a caller assigns it.
     */
    private KMSChannel fromChannel;
    public static final String INTERNAL_CHANNEL_PLAYLIST_USER = "__kmsInternalChannelPlaylistUser__";


    private String name;
    private String playlistId;

    private String type;
    private String url;
    private String thumbnailUrl;

    /**
     * Starts as an empty list, so getEntries does not return null for a playlist whose JSON had no
     * entries object.
     */
    private KMSEntriesList entries = new KMSEntriesList();
    private List<String> tags;
    private String description;
    private boolean detailsView;
    private String entriesCsvList;
    private String userDisplayName;
    private int lastUpdated;
    private long createdAt;
    private String shareUrl;
    private String userId;

    @Override
    public void initWithJson(JSONObject json) {
        // optString yields an empty string for a missing key, so an absent key leaves these text
        // fields empty rather than null.
        name = json.optString(JSON_NAME);
        url = json.optString(JSON_URL);
        playlistId = json.optString(JSON_ID);
        thumbnailUrl = json.optString(JSON_THUMBNAIL_URL);
        type = json.optString(JSON_TYPE);

        // optJSONObject returns null when the key is absent or not an object. In that case the
        // current list is kept, so a second call without entries leaves the earlier list in place.
        JSONObject entriesJson = json.optJSONObject(JSON_ENTRIES);
        if (entriesJson != null) {
            // A fresh list is filled and only then assigned, so the old list is swapped out whole.
            KMSEntriesList entriesList = new KMSEntriesList();
            entriesList.initWithJson(entriesJson);
            entries = entriesList;
        }

        // The raw tags text goes to the inherited parseCSV2List, and a missing key passes it an
        // empty string.
        tags = parseCSV2List(json.optString(JSON_TAGS));
        description = json.optString(JSON_DESCRIPTION);
        // Only the text "1" sets the flag: a missing key gives "" and so false, and so does "0" or
        // "true".
        detailsView = json.optString(JSON_DETAILS_VIEW).equals("1");
        entriesCsvList = json.optString(JSON_ENTRIES_CSV_LIST);
        userDisplayName = json.optString(JSON_USER_DISPLAY_NAME);
        // Missing numeric keys become 0.
        lastUpdated = json.optInt(JSON_LAST_UPDATED);
        createdAt = json.optLong(JSON_CREATED_AT);
        shareUrl = json.optString(JSON_SHARE_URL);
        userId = json.optString(JSON_USER_ID);
    }

    ////////////////////////////////////////////////////////////////////////
    // Getters and setters


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public KMSEntriesList getEntries() {
        return entries;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getDescription() {
        return description;
    }

    public boolean getIsDetailsView() {
        return detailsView;
    }

    public String getEntriesCsvList() {
        return entriesCsvList;
    }

    public int getLastUpdated() {
        return lastUpdated;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    @Override
    public String toString() {
        // Only name, id, type, url and entries appear; the remaining fields are left out of the
        // text.
        return "KMSPlaylist{" +
                "name='" + name + '\'' +
                ", playlistId='" + playlistId + '\'' +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", entries=" + entries +
                '}';
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    /**
     * Replaces the list wholesale, so passing null makes getEntries return null.
     */
    public void setEntries(KMSEntriesList entries) {
        this.entries = entries;
    }

    public KMSChannel getFromChannel() {
        return fromChannel;
    }

    public void setFromChannel(KMSChannel fromChannel) {
        this.fromChannel = fromChannel;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getUserId() {
        return userId;
    }
}
