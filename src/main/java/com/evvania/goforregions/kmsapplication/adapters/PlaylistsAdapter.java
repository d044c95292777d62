/*
 * Lists playlists behind an optional create row. getItemCount, getItemViewType and
 * onBindViewHolder all offset positions by headerCount, so the header and the limit stay
 * consistent. Each setter redraws the whole list. Taps reach the listener: the header calls
 * onHeaderClick, and a playlist row calls onPlaylistClick with its thumbnail view for a
 * shared-element transition.
 */
package com.evvania.goforregions.kmsapplication.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evvania.goforregions.kmsapplication.R;
import com.evvania.kaltura.kmssdk.Models.KMSPlaylist;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** A create-playlist row, then the playlists, at most itemLimit of them (-1 shows all). */
public class PlaylistsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_HEADER = 1;
    private static final int VIEW_PLAYLIST = 2;

    private final ArrayList<KMSPlaylist> mPlaylists;
    private final OnItemClickListener mListener;
    /**
     * -1 shows every playlist; any other value caps how many rows follow the header.
     */
    private int mItemLimit;
    private boolean mShowCreateButton = true;
    private boolean mShowPlayIcon;

    public interface OnItemClickListener {
        void onHeaderClick();

        void onPlaylistClick(KMSPlaylist kmsPlaylist, View view);
    }

    /** The two flags and selectedEntryId are taken for the call's shape; nothing reads them. */
    public PlaylistsAdapter(boolean isSelectionMode, boolean isHorizontal, int itemLimit,
                            ArrayList<KMSPlaylist> playlists, OnItemClickListener listener,
                            String selectedEntryId) {
        mItemLimit = itemLimit;
        mPlaylists = playlists;
        mListener = listener;
    }

    public void setItemLimit(int itemLimit) {
        mItemLimit = itemLimit;
        notifyDataSetChanged();
    }

    public void removeCreatePlaylistButton() {
        mShowCreateButton = false;
        notifyDataSetChanged();
    }

    public void showPlayPlaylistIcon(boolean show) {
        mShowPlayIcon = show;
        notifyDataSetChanged();
    }

    /**
     * 1 while the create row is shown, otherwise 0.
     */
    private int headerCount() {
        return mShowCreateButton ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // With 5 playlists and the header shown, a limit of 3 gives 1 + 3 = 4 rows and -1 gives 1
        // + 5 = 6. A limit of 10 is capped at 5.
        int shown = mItemLimit == -1 ? mPlaylists.size() : Math.min(mItemLimit, mPlaylists.size());
        return headerCount() + shown;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only while it is shown; otherwise every position is a playlist.
        return position < headerCount() ? VIEW_HEADER : VIEW_PLAYLIST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == VIEW_HEADER ? R.layout.playlist_create_item : R.layout.playlist_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // RecyclerView.ViewHolder is abstract, hence the empty subclass; child views are looked up
        // on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (getItemViewType(position) == VIEW_HEADER) {
            view.setOnClickListener(v -> mListener.onHeaderClick());
            return;
        }
        // Subtracting the header makes row 1 map to playlist 0 when the create row is shown.
        KMSPlaylist playlist = mPlaylists.get(position - headerCount());
        ImageView thumbnail = view.findViewById(R.id.playlist_thumbnail);
        // The playlist id doubles as the transition name that PlaylistPageActivity gives its
        // thumbnail.
        ViewCompat.setTransitionName(thumbnail, playlist.getPlaylistId());
        // Picasso is called only for a non-empty URL.
        if (!TextUtils.isEmpty(playlist.getThumbnailUrl())) {
            Picasso.with(view.getContext()).load(playlist.getThumbnailUrl()).into(thumbnail);
        }
        ((TextView) view.findViewById(R.id.playlist_name)).setText(playlist.getName());
        ((TextView) view.findViewById(R.id.playlist_media_count)).setText(view.getContext()
                .getString(R.string.x_medias, playlist.getEntries().getTotalCount()));
        // Set on every bind so a recycled row does not keep the icon state of its previous
        // playlist.
        view.findViewById(R.id.play_icon).setVisibility(mShowPlayIcon ? View.VISIBLE : View.GONE);
        view.setOnClickListener(v -> mListener.onPlaylistClick(playlist, thumbnail));
    }
}
