package com.evvania.kaltura.kmssdk.Controllers;

import com.evvania.kaltura.kmssdk.KMS;
import com.evvania.kaltura.kmssdk.Models.KMSBaseModel;
import com.evvania.kaltura.kmssdk.Models.KMSChannel;
import com.evvania.kaltura.kmssdk.Models.KMSPlaylist;

import org.json.JSONArray;

import java.util.ArrayList;

/** Channel calls of the portal server. Every listener is called on the main thread. */
public class KMSChannelsController {
    /**
     * Sent as pageSize with every channel request.
     */
    public static final int PAGE_SIZE = 10;
    private final KMS mKms;

    public interface OnGetChannelListener {
        /** The channel carries one page of its entries and their total count. */
        void onGetChannelCompleted(KMSChannel channel, ArrayList<KMSPlaylist> playlists);

        void onGetChannelFailed();
    }

    public KMSChannelsController(KMS kms) {
        mKms = kms;
    }

    /** page starts at 1 and holds PAGE_SIZE entries. */
    public void getChannel(String channelId, int page, OnGetChannelListener listener) {
        // A GET, so id, page and pageSize go into the query string.
        mKms.request("channel", false, json -> {
            if (json == null) {
                listener.onGetChannelFailed();
                return;
            }
            ArrayList<KMSPlaylist> playlists = new ArrayList<>();
            JSONArray array = json.optJSONArray("playlists");
            // A missing playlists array gives an empty list, not a failure.
            for (int i = 0; array != null && i < array.length(); i++) {
                // An item that is not an object parses to null and is added as null.
                playlists.add(KMSBaseModel.parse(new KMSPlaylist(), array.optJSONObject(i)));
            }
            // Never null here, since json is not null.
            listener.onGetChannelCompleted(KMSBaseModel.parse(new KMSChannel(), json), playlists);
        }, "id", channelId, "page", String.valueOf(page), "pageSize", String.valueOf(PAGE_SIZE));
    }
}
