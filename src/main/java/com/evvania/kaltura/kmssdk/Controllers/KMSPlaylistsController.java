/*
 * Wraps the playlist endpoints: each method sends one request through KMS.request and turns the
 * answer into a listener call, so every callback arrives on the main thread. Create, update and
 * addEntry use POST; the two reads use GET. A null answer, from an HTTP error or an I/O or parse
 * failure, becomes the failure callback, and getTags, which has none, stays silent instead.
 */
package com.evvania.kaltura.kmssdk.Controllers;

import com.evvania.kaltura.kmssdk.KMS;
import com.evvania.kaltura.kmssdk.Models.KMSBaseModel;
import com.evvania.kaltura.kmssdk.Models.KMSPlaylist;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** Playlist calls of the portal server. Every listener is called on the main thread. */
public class KMSPlaylistsController {
    /**
     * The SDK object that sends every request.
     */
    private final KMS mKms;

    public interface OnCreatePlaylistListener {
        void onCreatePlaylistCompleted(KMSPlaylist playlist);

        void onCreatePlaylistFailed();
    }

    public interface OnUpdatePlaylistListener {
        void onUpdatePlaylistCompleted();

        void onUpdatePlaylistFailed();
    }

    public interface OnAddEntryListener {
        void onAddEntryCompleted();

        void onAddEntryFailed();
    }

    public interface OnGetPlaylistListener {
        void onGetPlaylistCompleted(KMSPlaylist playlist);

        void onGetPlaylistFailed();
    }

    public interface OnGetTagsListener {
        void onGetTagsCompleted(List<String> tags);
    }

    public KMSPlaylistsController(KMS kms) {
        mKms = kms;
    }

    /** tags and entriesIds are comma-separated; an empty channelId makes a playlist of the user. */
    public void createPlaylist(String name, String channelId, String description, String tags,
                               String entriesIds, OnCreatePlaylistListener listener) {
        // The new playlist is parsed from the answer, so its fields are whatever the server
        // returned.
        mKms.request("playlist/create", true, json -> {
            if (json == null) listener.onCreatePlaylistFailed();
            else listener.onCreatePlaylistCompleted(KMSBaseModel.parse(new KMSPlaylist(), json));
        }, "name", name, "channelId", channelId, "description", description, "tags", tags,
                "entriesIds", entriesIds);
    }

    public void updatePlaylist(String playlistId, String name, String description, String tags,
                               String entriesIds, OnUpdatePlaylistListener listener) {
        // Any JSON body counts as success; its content is not read.
        mKms.request("playlist/update", true, json -> {
            if (json == null) listener.onUpdatePlaylistFailed();
            else listener.onUpdatePlaylistCompleted();
        }, "id", playlistId, "name", name, "description", description, "tags", tags,
                "entriesIds", entriesIds);
    }

    public void addEntry(String playlistId, String entryId, OnAddEntryListener listener) {
        // Sent as the form body playlistId=...&entryId=..., each value URL-encoded.
        mKms.request("playlist/addEntry", true, json -> {
            if (json == null) listener.onAddEntryFailed();
            else listener.onAddEntryCompleted();
        }, "playlistId", playlistId, "entryId", entryId);
    }

    public void getPlaylist(String playlistId, OnGetPlaylistListener listener) {
        // The id goes in the query string, as playlist?id=<playlistId>.
        mKms.request("playlist", false, json -> {
            if (json == null) listener.onGetPlaylistFailed();
            else listener.onGetPlaylistCompleted(KMSBaseModel.parse(new KMSPlaylist(), json));
        }, "id", playlistId);
    }

    /** The tags the server knows; a failure answers nothing. */
    public void getTags(OnGetTagsListener listener) {
        mKms.request("tags", false, json -> {
            // A missing or non-array "tags" key is handled like a failure, so the listener is not
            // called.
            JSONArray array = json == null ? null : json.optJSONArray("tags");
            if (array == null) return;
            List<String> tags = new ArrayList<>();
            // Each item is read with optString, so a number item becomes its text.
            for (int i = 0; i < array.length(); i++) tags.add(array.optString(i));
            listener.onGetTagsCompleted(tags);
        });
    }
}
