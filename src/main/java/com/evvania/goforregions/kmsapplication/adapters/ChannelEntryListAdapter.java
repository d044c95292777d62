/*
 * Backs a RecyclerView that shows a channel page: a header row with the channel's media count, a
 * collapsible description and up to three playlists, then one row per entry, and a spinner row
 * while more entries can be loaded. Adapter positions are shifted by one against mEntryList
 * because position 0 is always the header, so every lookup subtracts one and every notify call
 * adds one back. A BroadcastReceiver registered on the activity tracks download progress and
 * completion and triggers partial rebinds tagged "download". Entry rows carry swipe actions for
 * sharing and downloading, and tapping a row hands the whole entry list to the application before
 * starting playback.
 */
package com.evvania.goforregions.kmsapplication.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvania.goforregions.kmsapplication.KMSApplication;
import com.evvania.goforregions.kmsapplication.R;
import com.evvania.goforregions.kmsapplication.activities.KMSActivity;
import com.evvania.goforregions.kmsapplication.activities.NewPlaylistActivity;
import com.evvania.goforregions.kmsapplication.activities.PlaylistPageActivity;
import com.evvania.goforregions.kmsapplication.data.DownloadListHolder;
import com.evvania.goforregions.kmsapplication.utils.DownloadUtils;
import com.evvania.goforregions.kmsapplication.utils.Utils;
import com.evvania.goforregions.kmsapplication.views.MediaIndicatorView;
import com.evvania.goforregions.kmsapplication.views.preview.PreviewMediaView;
import com.evvania.goforregions.kmsapplication.views.preview.Viewable;
import com.evvania.kaltura.kmssdk.KMS;
import com.evvania.kaltura.kmssdk.Models.KMSChannel;
import com.evvania.kaltura.kmssdk.Models.KMSConfig;
import com.evvania.kaltura.kmssdk.Models.KMSEntry;
import com.evvania.kaltura.kmssdk.Models.KMSPlaylist;
import com.evvania.kaltura.kmssdk.Models.KMSUserEntry;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Position 0 is the header; adapter position p for p >= 1 maps to mEntryList index p - 1, and a
 * null element at the end of mEntryList is the placeholder for the loading row.
 */
public class ChannelEntryListAdapter extends GeneralListAdapter {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; any code
     * other than the first, second and fourth is inflated as the header.
     */
    private static final int VIEW_ITEM = 1;
    private static final int VIEW_PROG = 2;
    private static final int VIEW_HEADER = 3;
    private static final int VIEW_PLAYLISTS_WITH_NO_MEDIA = 4;
    /**
     * Rebuilt on every header bind, so the "show all" click always acts on the adapter most
     * recently attached to the header's nested list.
     */
    private PlaylistsAdapter mPlaylistsAdapter;


    private final KMSChannel mCurrentChannel;
    /**
     * Playlists listed in the header; when this list is empty and there are no entries,
     * getItemCount still reports a second row for the empty-channel message.
     */
    private final ArrayList<KMSPlaylist> mPlaylistList;
    private final boolean mShowAllPlaylists;
    private final String mCategoryId;

    /**
     * The caller's entry list is stored by reference, not copied, so the trailing null added below
     * and every later addEntries change alter that same list object.
     */
    public ChannelEntryListAdapter(KMSActivity activity, ArrayList<KMSEntry> entryList, KMSChannel currentChannel, boolean hasMore, String categoryId,
                                   ArrayList<KMSPlaylist> channelPlaylistsList) {
        super();
        this.mShowAllPlaylists = false;
        this.mEntryList = entryList;
        this.mActivity = activity;
        this.mPlaylistList = channelPlaylistsList;
        this.mCategoryId = categoryId;
        // The null placeholder becomes the last item and renders as the loading row; addEntries
        // expects it to be there and removes it first.
        if (hasMore) {
            this.mEntryList.add(null);
        }

        this.mCurrentChannel = currentChannel;
        // Registering here means a receiver exists from construction on;
        // unregisterDownloadReceiver must be called to detach it from the activity.
        registerDownloadReceiver();
    }

    /**
     * Asks for confirmation before stopping a running download; only the positive button does
     * anything, and the negative button simply lets the dialog close.
     */
    private void cancelDownload(KMSEntry entry) {
        new AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getString(R.string.stop_download))
                .setMessage(mActivity.getString(R.string.stop_download_are_you_sure))
                .setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The cancel request goes out as a broadcast keyed by entry id, so
                        // whatever runs the download must listen for this action; the row's icon
                        // is not changed here and only updates when a finished broadcast arrives.
                        Intent intent = new Intent();
                        intent.setAction("com.kaltura.DownloadEntryCancelBroadcast");
                        intent.putExtra("EntryId", entry.getId());
                        mActivity.sendBroadcast(intent);

                    }
                })
                .setNegativeButton(mActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private BroadcastReceiver mDownloadReceiver;
    /**
     * Guards against registering the receiver twice or unregistering one that is not registered,
     * either of which makes the Android Context methods throw.
     */
    boolean mDownloadReceiverRegistered = false;

    /**
     * Creates and registers a receiver for the progress and finished broadcasts; calling it again
     * while registered does nothing.
     */
    public void registerDownloadReceiver() {
        if (!mDownloadReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.kaltura.DownloadEntryProgressBroadcast");
            intentFilter.addAction("com.kaltura.DownloadEntryFinishedBroadcast");
            mDownloadReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    String entryId = intent.getStringExtra("EntryId");
                    // Broadcasts for entries not in this list are ignored, so several adapters can
                    // listen to the same downloads without touching each other's rows.
                    KMSEntry entry = Utils.getEntryById(mEntryList, entryId);
                    if (entry == null)
                        return;
                    int index = mEntryList.indexOf(entry);

                    //Update download progress and download state according to the broadcast
                    if (action.equals("com.kaltura.DownloadEntryProgressBroadcast")) {
                        // Progress broadcasts both store the new percentage and set the
                        // downloading flag, so the partial bind shows the progress bar even if the
                        // row was bound before the download started.
                        entry.setDownloadProgress(intent.getIntExtra("DownloadProgress", 0));
                        entry.setDownloading(true);
                    } else if (action.equals("com.kaltura.DownloadEntryFinishedBroadcast")) {
                        entry.setDownloading(false);
                    }
                    // The index is shifted by one for the header, and the "download" payload makes
                    // onBindViewHolder refresh only the download controls instead of rebinding the
                    // whole row.
                    notifyItemChanged(index + 1, "download");
                }
            };
            mActivity.registerReceiver(mDownloadReceiver, intentFilter);
            mDownloadReceiverRegistered = true;
        }
    }

    /**
     * Detaches the receiver from the activity if it is registered; calling it again is harmless
     * because of the flag.
     */
    public void unregisterDownloadReceiver() {
        if (mDownloadReceiverRegistered) {
            mActivity.unregisterReceiver(mDownloadReceiver);
            mDownloadReceiverRegistered = false;
        }
    }

    /**
     * Appends a page of entries, assuming the list currently ends with the null loading
     * placeholder, which is dropped before the new items are added.
     */
    public void addEntries(ArrayList<KMSEntry> newEntries, boolean hasMore) {
        mEntryList.remove(mEntryList.size() - 1);
        notifyItemRemoved(mEntryList.size());
        // Example: with [a, b, null] the rows are header, a, b, spinner; after removal the list is
        // [a, b], so startIndex is 3, and adding c, d plus a new null inserts rows 3 to 5.
        int startIndex = mEntryList.size() + 1;
        int dataSize = newEntries.size();

        mEntryList.addAll(newEntries);
        if (hasMore) {
            mEntryList.add(null);
            dataSize++;
        }
        notifyItemRangeInserted(startIndex, dataSize);
    }

    //Create different views for the list items
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        // Entry rows are inflated without a parent, so the layout's root parameters are not
        // applied from the RecyclerView.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.entry_list_item, null);
            vh = new EntryViewHolder(v);
        } else if (viewType == VIEW_PROG) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);
            vh = new ProgressViewHolder(view);
        } else if (viewType == VIEW_PLAYLISTS_WITH_NO_MEDIA) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.empty_channel_entry_list, null);
            // Inflating with a null parent drops the root layout parameters, so width and height
            // are set here explicitly to fill the list width.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            vh = new EmptyEntriesViewHolder(view);
        } else {
            // Any view type not matched above, in practice the header code, falls through to the
            // header layout.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.channel_entry_list_header, null);
            vh = new HeaderViewHolder(view);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (!payloads.isEmpty()) {
            if (holder instanceof EntryViewHolder) {
                KMSEntry entry = mEntryList.get(position - 1);
                EntryViewHolder entryViewHolder = (EntryViewHolder) holder;

                // Uses the flag set by the download receiver rather than DownloadListHolder, so a
                // row shows the downloading state as soon as a progress broadcast has arrived.
                if (entry.isDownloading()) {
                    entryViewHolder.downloadProgressBarWrapper.setVisibility(View.VISIBLE);

                    // Progress values of 5 or below leave the bar as it was, so the first small
                    // updates do not move it.
                    if (entry.getDownloadProgress() > 5) {
                        entryViewHolder.downloadProgressBar.setProgress(entry.getDownloadProgress());
                    }
                    entryViewHolder.downloadButton.setImageResource(R.drawable.download_cancel_icon);
                } else {
                    if (DownloadListHolder.getInstance().isDownloaded(mActivity, entry)) {
                        entryViewHolder.downloadProgressBarWrapper.setVisibility(View.INVISIBLE);
                        entryViewHolder.downloadButton.setImageResource(R.drawable.download_complete_icon);
                    } else {
                        entryViewHolder.downloadProgressBarWrapper.setVisibility(View.INVISIBLE);
                        entryViewHolder.downloadButton.setImageResource(R.drawable.download_default_icon);
                    }
                }

                // Rows whose entry may not be downloaded keep the button visible but disabled and
                // half transparent.
                if (Utils.downloadAllowed(mActivity, entry)) {
                    entryViewHolder.downloadButton.setEnabled(true);
                    entryViewHolder.downloadButton.setAlpha(1.0f);
                } else {
                    entryViewHolder.downloadButton.setEnabled(false);
                    entryViewHolder.downloadButton.setAlpha(0.5f);
                }
            }
        } else {
            // With no payload the superclass handles the bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof EntryViewHolder) {
            // Subtracts one because adapter position 0 is the header.
            final KMSEntry entry = mEntryList.get(position - 1);
            final EntryViewHolder entryViewHolder = (EntryViewHolder) holder;

            onBindViewHolder(entry, holder);

            entryViewHolder.titleView.setText(entry.getName());

            entryViewHolder.authorView.setText(entry.getDisplayName());

            if (entry.getDuration() > 0) {
                entryViewHolder.durationView.setVisibility(View.VISIBLE);
                entryViewHolder.durationView.setText(Utils.secondsToFormattedTime(
                        entry.getDuration()));
            } else {
                entryViewHolder.durationView.setVisibility(View.GONE);
            }

            KMSUserEntry entryHistory = entry.getHistoryUserEntry();

            if (entryHistory != null) {
                entryViewHolder.progressBar.setVisibility(View.VISIBLE);
                int currentProgress;
                if (entryHistory.getExtendedStatus().equalsIgnoreCase("viewHistory.PLAYBACK_COMPLETE")) {
                    currentProgress = 100;
                } else {
                    // Watch progress in percent from the last position reached and the duration;
                    // for example 30 seconds reached in a 120 second entry gives 25, while a
                    // completed-playback status always shows 100.
                    currentProgress = (int) ((100.0 * entryHistory.getLastTimeReached()) / entry.getDuration());
                }
                entryViewHolder.progressBar.setProgress(currentProgress);
                Drawable drawable = entryViewHolder.progressBar.getProgressDrawable();
                drawable.setColorFilter(Utils.getAppColor(mActivity), PorterDuff.Mode.SRC_ATOP);
            } else {
                entryViewHolder.progressBar.setVisibility(View.GONE);
            }

            entryViewHolder.imageView.init(entry);

            entryViewHolder.shareImage.setOnClickListener(view -> {
                Utils.onShareClick(mActivity, entry);
                entryViewHolder.swipeLayout.close(true);
            });

            entryViewHolder.bottomWrapper1.setBackgroundColor(Utils.getAppColor(mActivity));
            entryViewHolder.bottomWrapper2.setBackgroundColor(Utils.getAppColor(mActivity));

            //Update relevant icon and progress bar status to match the current download state and
            //progress
            if (DownloadListHolder.getInstance().isDownloading(entry.getId())) {
                entryViewHolder.downloadProgressBarWrapper.setVisibility(View.VISIBLE);
                entryViewHolder.downloadProgressBar.setProgress(entry.getDownloadProgress());
                entryViewHolder.downloadButton.setImageResource(R.drawable.download_cancel_icon);
            } else if (DownloadListHolder.getInstance().isDownloaded(mActivity, entry)) {
                entryViewHolder.downloadProgressBarWrapper.setVisibility(View.INVISIBLE);
                entryViewHolder.downloadButton.setImageResource(R.drawable.download_complete_icon);
            } else {
                entryViewHolder.downloadProgressBarWrapper.setVisibility(View.INVISIBLE);
                entryViewHolder.downloadButton.setImageResource(R.drawable.download_default_icon);
            }

            if (Utils.downloadAllowed(mActivity, entry)) {
                entryViewHolder.downloadButton.setEnabled(true);
                entryViewHolder.downloadButton.setAlpha(1.0f);
            } else {
                entryViewHolder.downloadButton.setEnabled(false);
                entryViewHolder.downloadButton.setAlpha(0.5f);
            }

            entryViewHolder.mediaIndicatorView.setEntry(entry);

            Utils.set360Icon(mActivity, entry, entryViewHolder.durationView);

            // Keeps one preview view per adapter position for getPreviewChild; a view already
            // stored under some key is not added again, and onViewRecycled removes it.
            if (mViews.indexOfValue(entryViewHolder.imageView) == -1) {
                mViews.put(position, entryViewHolder.imageView);
            }
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder vh = (HeaderViewHolder) holder;

            // The media title shows the channel's total entry count, for example "CHANNEL MEDIA
            // (42)" in upper case, and is hidden when the count is zero or no entry list is set.
            if (mCurrentChannel.getEntries() != null && mCurrentChannel.getEntries().getTotalCount() > 0) {
                String title = String.format("%s (%d)",
                        mActivity.getString(R.string.channel_media),
                        mCurrentChannel.getEntries().getTotalCount());
                vh.mediaTitleText.setText(title.toUpperCase());
            } else {
                vh.mediaTitleText.setVisibility(View.GONE);
            }

            setDescriptionArrowAction(vh);

            // With no playlists the whole playlist section is hidden; otherwise it lists them in a
            // nested RecyclerView.
            if (mPlaylistList == null || mPlaylistList.size() == 0) {
                vh.playlistContainer.setVisibility(View.GONE);
            } else {
                vh.showAllPlaylistsButton.setTextColor(Utils.getAppColor(mActivity));
                String title = String.format("%s (%d)", mActivity.getString(R.string.playlist), mPlaylistList.size());
                vh.playlistTitle.setText(title.toUpperCase());
                vh.showAllPlaylistsButton.setText(StringUtils.capitalize(mActivity.getString(R.string.show_all)));
                // A limit of -1 lifts the three-item cap on the nested adapter; the button then
                // becomes invisible but keeps its space.
                vh.showAllPlaylistsButton.setOnClickListener(view -> {
                    mPlaylistsAdapter.setItemLimit(-1);
                    vh.showAllPlaylistsButton.setVisibility(View.INVISIBLE);
                });
                vh.playlistsRecyclerView.setVisibility(View.VISIBLE);
                // A new nested adapter is built on every header bind, starting with a limit of
                // three playlists.
                mPlaylistsAdapter = new PlaylistsAdapter(false, false,
                        3, mPlaylistList, new PlaylistsAdapter.OnItemClickListener() {
                    @Override
                    public void onHeaderClick() {
                        NewPlaylistActivity.Companion.startActivity(mActivity, null);
                    }

                    @Override
                    public void onPlaylistClick(KMSPlaylist kmsPlaylist, View view) {
                        ((KMSApplication) mActivity.getApplicationContext()).setCurrentEntryList(kmsPlaylist.getEntries());
                        // The tapped playlist's entries are stored on the application object
                        // first, and the shared-element transition uses the tapped view's
                        // transition name so the page can animate from it.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity,
                                view, ViewCompat.getTransitionName(view));

                        PlaylistPageActivity.Companion.startActivity(mActivity, kmsPlaylist.getPlaylistId(),
                                kmsPlaylist.getName(), kmsPlaylist.getThumbnailUrl(), options, false);
                    }
                }, null);
                // The "show all" button appears only when there are more playlists than the cap:
                // with 5 playlists it shows, with 3 it is gone.
                vh.showAllPlaylistsButton.setVisibility(mPlaylistList.size() > 3 ? View.VISIBLE : View.GONE);
                // The nested list cannot scroll on its own, so the outer channel list scrolls over
                // the full playlist block.
                LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };

                vh.playlistsRecyclerView.setLayoutManager(layoutManager);
                // Disabling the item animator means lifting the item limit redraws the list
                // without change animations.
                vh.playlistsRecyclerView.setItemAnimator(null);
                mPlaylistsAdapter.removeCreatePlaylistButton();
                mPlaylistsAdapter.showPlayPlaylistIcon(true);
                vh.playlistsRecyclerView.setNestedScrollingEnabled(false);
                vh.playlistsRecyclerView.setAdapter(mPlaylistsAdapter);
            }
        } else if (holder instanceof EmptyEntriesViewHolder) {
            EmptyEntriesViewHolder vh = (EmptyEntriesViewHolder) holder;
            vh.noMediaText.setText(mActivity.getString(R.string.no_media_yet));
            vh.noMediaDescText.setText(mActivity.getString(R.string.empty_channel_description));
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            Drawable drawable = ((ProgressViewHolder) holder).progressBar.getIndeterminateDrawable();
            drawable.setColorFilter(Utils.getAppColor(mActivity), PorterDuff.Mode.SRC_ATOP);

        }
    }

    /**
     * Hides the description area when the channel has no description; otherwise sets the text and
     * wires the arrow so long descriptions start collapsed to one line and can be expanded.
     */
    private void setDescriptionArrowAction(HeaderViewHolder vh) {
        if (TextUtils.isEmpty(mCurrentChannel.getDescription())) {
            vh.descriptionContainer.setVisibility(View.GONE);
            vh.descriptionArrow.setVisibility(View.GONE);
        } else {

            vh.descriptionText.setText(mCurrentChannel.getDescription());

            // The arrow toggles between one line and unlimited lines, rotating 180 degrees when
            // expanded and back to 0 when collapsed again.
            vh.descriptionArrow.setOnClickListener(v -> {
                if (vh.descriptionText.getMaxLines() == 1) {
                    vh.descriptionText.setMaxLines(Integer.MAX_VALUE);
                    vh.descriptionArrow.animate().rotation(180).start();
                } else {
                    vh.descriptionText.setMaxLines(1);
                    // On collapse the arrow's visibility and rotation are only reset when the
                    // laid-out text has more than one line.
                    if (vh.descriptionText.getLayout() != null && vh.descriptionText.getLayout().getLineCount() > 1) {
                        vh.descriptionArrow.setVisibility(View.VISIBLE);
                        vh.descriptionArrow.animate().rotation(0).start();
                    }
                }
            });

            // The line count is only known after layout, so this one-shot listener waits for the
            // first global layout to decide whether the arrow is needed.
            vh.descriptionText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the check runs once; setMaxLines below triggers another
                    // layout, which would otherwise call this listener again.
                    vh.descriptionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (vh.descriptionText.getLayout() != null && vh.descriptionText.getLayout().getLineCount() > 1) {
                        vh.descriptionArrow.setVisibility(View.VISIBLE);
                        vh.descriptionText.setMaxLines(1);
                    } else {
                        vh.descriptionArrow.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The order of checks matters: the header check comes first, and the empty-list check must
        // come before mEntryList.get, which would throw on an empty list.
        if (position == 0) {
            return VIEW_HEADER;
        }

        if (this.mEntryList.size() == 0 && position == 1) {
            return VIEW_PLAYLISTS_WITH_NO_MEDIA;
        }

        // A null element is the loading placeholder appended when more entries can be loaded.
        if (this.mEntryList.get(position - 1) == null) {
            return VIEW_PROG;
        }

        return VIEW_ITEM;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof EntryViewHolder) {
            int pos = mViews.indexOfValue(((EntryViewHolder) holder).imageView);
            if (pos != -1) {
                mViews.removeAt(pos);
            }
        }

    }

    @Override
    public Viewable getPreviewChild(int position) {
        return mViews.get(position);
    }

    @Override
    public int getItemCount() {

        boolean isPlaylistsEmpty = mPlaylistList.size() == 0;
        boolean isEntriesEmpty = (mEntryList == null) || (mEntryList.size() == 0);

        if (!isPlaylistsEmpty && isEntriesEmpty) {
            return 2;
        }

        if (isEntriesEmpty) {
            return 1;
        }

        return mEntryList.size() + 1;
    }

    /**
     * Row for the null loading placeholder; its bar is set to indeterminate and tinted with the
     * app color on bind.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);

        }
    }

    /**
     * Holds the header's views; its playlist section and description area are configured on every
     * header bind.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        RecyclerView playlistsRecyclerView;
        TextView showAllPlaylistsButton;
        TextView descriptionText;
        ImageView descriptionArrow;
        TextView playlistTitle;
        View playlistContainer;
        View descriptionContainer;
        TextView mediaTitleText;

        public HeaderViewHolder(View view) {
            super(view);
            playlistsRecyclerView = view.findViewById(R.id.playlists_recycler_view);
            showAllPlaylistsButton = view.findViewById(R.id.show_all_text);
            descriptionText = view.findViewById(R.id.description_text_view);
            descriptionArrow = view.findViewById(R.id.desc_arrow);
            playlistTitle = view.findViewById(R.id.playlist_title);
            playlistContainer = view.findViewById(R.id.playlistsContainer);
            descriptionContainer = view.findViewById(R.id.description_text_container);
            mediaTitleText = view.findViewById(R.id.media_title_text);
        }
    }

    /**
     * Shown at position 1 when the channel has playlists but no entries.
     */
    public class EmptyEntriesViewHolder extends RecyclerView.ViewHolder {

        TextView noMediaText;
        TextView noMediaDescText;

        public EmptyEntriesViewHolder(View view) {
            super(view);
            noMediaText = view.findViewById(R.id.no_media_text);
            noMediaDescText = view.findViewById(R.id.no_media_desc_text);
        }
    }

    /**
     * Entry row with a swipe area for share and download; click handlers are set once here and
     * read the current position at click time, so they stay correct when the holder is reused.
     */
    public class EntryViewHolder extends GeneralViewHolder {

        TextView titleView;
        TextView authorView;
        TextView durationView;
        PreviewMediaView imageView;
        View entryLayout;
        ImageView shareImage;
        ProgressBar progressBar;
        ProgressBar downloadProgressBar;
        View downloadProgressBarWrapper;
        ImageView downloadButton;
        MediaIndicatorView mediaIndicatorView;

        public EntryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.entry_name);
            authorView = itemView.findViewById(R.id.entry_author_text);

            KMSConfig kmsConfig = KMS.getInstance(mActivity).getConfig();
            // The publisher name is hidden when no config is loaded as well as when the config
            // asks to hide it; INVISIBLE keeps the layout space.
            if (kmsConfig == null || kmsConfig.isHidePublisherName()) {
                authorView.setVisibility(View.INVISIBLE);
            }
            durationView = itemView.findViewById(R.id.entry_length);
            imageView = itemView.findViewById(R.id.entry_image);
            bottomWrapper1 = itemView.findViewById(R.id.bottom_wrapper1);
            shareImage = itemView.findViewById(R.id.share_image);
            mediaIndicatorView = itemView.findViewById(R.id.entry_media_indicator_view);
            progressBar = itemView.findViewById(R.id.historyProgress);
            bottomWrapper2 = itemView.findViewById(R.id.bottom_wrapper2);
            downloadProgressBar = itemView.findViewById(R.id.downloadProgress);
            // The download bar is tinted once per holder with the application's color, using
            // MULTIPLY rather than the SRC_ATOP used for the history bar.
            downloadProgressBar.getProgressDrawable().setColorFilter(KMSApplication.get().getAppColor(),
                    PorterDuff.Mode.MULTIPLY);
            downloadProgressBarWrapper = itemView.findViewById(R.id.downloadProgressWrapper);
            downloadButton = itemView.findViewById(R.id.download_button);
            downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Download actions need a connection; without one a snackbar is shown and the
                    // swipe layout stays open.
                    if (!mActivity.hasConnection()) {
                        mActivity.showNoConnectionSnackbar();
                        return;
                    }

                    // The position is already a list index because getCurrentAdapterPosition
                    // subtracts the header.
                    final int position = getCurrentAdapterPosition();
                    final KMSEntry entry = mEntryList.get(position);
                    // Tapping the progress area then also asks to cancel this entry's download;
                    // the listener is replaced on each download tap.
                    downloadProgressBarWrapper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelDownload(entry);
                        }
                    });
                    // One button with three actions chosen by state: cancel a running download,
                    // delete a finished one after confirmation, or validate and start a new one.
                    if (DownloadListHolder.getInstance().isDownloading(entry.getId())) {
                        cancelDownload(entry);
                    } else if (DownloadListHolder.getInstance().isDownloaded(mActivity, entry)) {
                        new AlertDialog.Builder(mActivity)
                                .setTitle(mActivity.getString(R.string.delete_download_entry))
                                .setMessage(mActivity.getString(R.string.delete_download_entry_are_you_sure))
                                .setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        DownloadListHolder.getInstance().deleteDownloadedEntry(mActivity, entry);
                                        // Adds one back to turn the list index into an adapter
                                        // position for the partial "download" rebind.
                                        notifyItemChanged(position + 1, "download");
                                    }
                                })
                                .setNegativeButton(mActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } else {
                        // The cancel icon is shown before validation finishes, so the button
                        // reflects the pending download at once; failure puts the default icon
                        // back.
                        downloadButton.setImageResource(R.drawable.download_cancel_icon);
                        DownloadUtils.validateDownload(entry, mActivity, new DownloadUtils.OnValidateDownloadListener() {
                            @Override
                            public void onValidateDownloadSucceeded(String filePath) {
                                Utils.startDownloadFile(mActivity, filePath, entry);
                                // For media type 2 the icon switches straight to the complete icon
                                // after the download is started.
                                if (entry.getMediaType() == 2) {
                                    downloadButton.setImageResource(R.drawable.download_complete_icon);
                                }
                            }

                            @Override
                            public void onValidateDownloadFailed(int errorCode) {
                                // The error code is passed to the app's alert helper, and the
                                // progress area and icon return to the not-downloaded state.
                                Utils.generateAlert(mActivity, errorCode);
                                downloadProgressBarWrapper.setVisibility(View.INVISIBLE);
                                downloadButton.setImageResource(R.drawable.download_default_icon);
                            }

                        });
                    }
                    // The swipe layout is closed after any download action, including when a
                    // confirmation dialog is left open.
                    swipeLayout.close(true);
                }
            });

            entryLayout = itemView.findViewById(R.id.entry_layout);
            entryLayout.setBackgroundColor(Utils.getAppColor(mActivity));
            entryLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!mActivity.hasConnection()) {
                        mActivity.showNoConnectionSnackbar();
                        return;
                    }

                    // Playback receives the adapter's own entry list, which may still end with the
                    // null loading placeholder, along with the tapped index, the category id and
                    // the "Channel" source label.
                    mCurrentPosition = getCurrentAdapterPosition();
                    ((KMSApplication) mActivity.getApplicationContext()).setPlaylistData(
                            mEntryList, mCurrentChannel, mCurrentPosition, mCategoryId, "Channel", false);
                    mActivity.playPlaylist();
                }
            });

        }

        @Override
        protected int getCurrentAdapterPosition() {
            return super.getAdapterPosition() - 1;
        }
    }


}
