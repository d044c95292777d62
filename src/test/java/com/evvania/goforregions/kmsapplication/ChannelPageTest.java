/*
 * Drives ChannelPageActivity under Robolectric against the local server that ServerTest runs on
 * port 8089. It checks the entry list's header, rows and paging, tap-to-play, swipe-to-share, the
 * offline message, playlist creation and downloads. Each test first calls open, which builds the
 * activity and waits until the list has an adapter and bound children. The row helper then scrolls
 * to an adapter position and waits for its holder before anything reads it. The download tests
 * register a receiver that fills the shared mProgress list and mFinished flag, and their waits
 * poll those fields.
 */
package com.evvania.goforregions.kmsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evvania.goforregions.kmsapplication.activities.ChannelPageActivity;
import com.evvania.goforregions.kmsapplication.activities.NewPlaylistActivity;
import com.evvania.goforregions.kmsapplication.data.DownloadListHolder;
import com.evvania.goforregions.kmsapplication.utils.DownloadUtils;
import com.evvania.kaltura.kmssdk.KMS;
import com.evvania.kaltura.kmssdk.Models.KMSBaseModel;
import com.evvania.kaltura.kmssdk.Models.KMSEntry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelPageTest extends ServerTest {
    /**
     * Both fields are set by open, so every test must call open before row, text or icon read
     * them.
     */
    private ChannelPageActivity mActivity;
    private RecyclerView mList;

    /**
     * With a null channel id the screen loads the channel that the new-playlist test later reads
     * back as "101".
     */
    private void open(String channelId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelPageActivity.class)
                .putExtra(NewPlaylistActivity.INTENT_CHANNEL_ID, channelId);
        // setup() runs create, start and resume, so the activity's first load over HTTP begins
        // here.
        mActivity = Robolectric.buildActivity(ChannelPageActivity.class, intent).setup().get();
        mList = mActivity.findViewById(R.id.entriesRecyclerView);
        // The load is asynchronous, so waitFor pumps the main looper until rows are bound; without
        // it, later row lookups would see an empty list.
        waitFor(() -> mList.getAdapter() != null && mList.getChildCount() > 0);
    }

    /**
     * Positions are adapter positions, so 0 is the header row. scrollToPosition only requests a
     * layout, and the holder exists only after the looper runs, hence the wait before reading it.
     */
    private View row(int position) {
        mList.scrollToPosition(position);
        waitFor(() -> mList.findViewHolderForAdapterPosition(position) != null);
        return mList.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The view with this id must be a TextView under the given view, or the cast fails.
     */
    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherShowsHeaderRowsAndPages() {
        open(null);
        // The header shows the server's total of 25 entries, while the first page holds only 11
        // rows, so the adapter counts 12 items with the header.
        assertEquals("CHANNEL MEDIA (25)", text(row(0), R.id.media_title_text));
        assertEquals(12, mList.getAdapter().getItemCount());
        assertEquals("Morning Forest Trail", text(row(1), R.id.entry_name));
        assertEquals("AUDIO", text(row(3), R.id.entry_media_indicator_view));
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right-hand
        // icon: the audio row at 3 has none and the row at 4 has one.
        assertNull(((TextView) row(3).findViewById(R.id.entry_length)).getCompoundDrawables()[2]);
        assertNotNull(((TextView) row(4).findViewById(R.id.entry_length)).getCompoundDrawables()[2]);
        // Row 1 has watch history, so its progress bar shows; rebinding the same holder with
        // position 3's data must hide it, which shows that a recycled view is reset.
        RecyclerView.ViewHolder watched = mList.getChildViewHolder(row(1));
        assertEquals(View.VISIBLE, watched.itemView.findViewById(R.id.historyProgress).getVisibility());
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) mList.getAdapter()).onBindViewHolder(watched, 3);
        assertEquals(View.GONE, watched.itemView.findViewById(R.id.historyProgress).getVisibility());

        // Reaching the last row of a page loads the next one: 12 items grow to 22 with 10 more
        // entries, then scrolling to 21 adds the last 4, giving 26. That is the header plus 11 +
        // 10 + 4 = 25 entries, matching the header count.
        row(11);
        waitFor(() -> mList.getAdapter().getItemCount() == 22);
        row(21);
        waitFor(() -> mList.getAdapter().getItemCount() == 26);
        assertEquals("Trail Wrap-up", text(row(25), R.id.entry_name));
    }

    @Test
    public void rowTapPlaysSharesOrTellsOffline() {
        open(null);
        // Tapping row 2 plays entry 1_aaaa0002 and records playlist position 1, the row index less
        // the header.
        row(2).findViewById(R.id.entry_layout).performClick();
        Intent play = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://localhost:8089/media/1_aaaa0002", play.getDataString());
        assertEquals("video/*", play.getType());
        assertEquals(1, KMSApplication.get().getPlaylistPosition());

        // The surface is kept so that the later waits check the same view that was dragged.
        View surface = row(2).findViewById(R.id.entry_layout);
        long time = SystemClock.uptimeMillis();
        // Sends a DOWN at x 300, then MOVEs to 250 and 100, a 200-pixel drag to the left at y 30;
        // every event carries the same timestamp.
        for (int x : new int[]{300, 250, 100}) {
            int action = x == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            row(2).dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 30, 0));
        }
        row(2).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 30, 0));
        // After the release the surface settles at minus twice bottom_wrapper1's width; for
        // example, a 60-pixel wrapper leaves it at -120.
        waitFor(() -> surface.getTranslationX() == -row(2).findViewById(R.id.bottom_wrapper1).getWidth() * 2);
        // Share slides the surface back to 0 and starts a chooser whose inner intent carries the
        // entry page URL, not the media URL used for playback.
        row(2).findViewById(R.id.share_image).performClick();
        waitFor(() -> surface.getTranslationX() == 0);
        Intent share = shadowOf(mActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://localhost:8089/entry/1_aaaa0002", share.getStringExtra(Intent.EXTRA_TEXT));

        ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same tap starts nothing and only shows the no-connection
        // text.
        shadowOf(manager).setActiveNetworkInfo(null);
        row(2).findViewById(R.id.entry_layout).performClick();
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        waitFor(() -> showsText(mActivity.getWindow().getDecorView(), "No internet connection"));
    }

    @Test
    public void showAllLiftsThePlaylistLimitAndNewPlaylistReloads() {
        open(null);
        Toolbar toolbar = mActivity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_new_playlist, 0);
        Intent create = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(NewPlaylistActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("101", create.getStringExtra(NewPlaylistActivity.INTENT_CHANNEL_ID));
        // The default passed is true, so reading false proves the activity set the flag itself.
        assertEquals(false, create.getBooleanExtra(NewPlaylistActivity.INTENT_IS_EMPTY_CHANNEL, true));

        // The two extra playlists are created straight through the SDK, so that the reload below
        // shows the channel's count as 4.
        boolean[] created = {false, false};
        for (int i = 0; i < 2; i++) {
            // The loop variable is copied into an effectively final local so the anonymous
            // listener can index into created.
            int index = i;
            KMS.getInstance(mActivity).getPlaylistsController().createPlaylist("Extra " + i, "101", "", "", "",
                    new com.evvania.kaltura.kmssdk.Controllers.KMSPlaylistsController.OnCreatePlaylistListener() {
                        public void onCreatePlaylistCompleted(com.evvania.kaltura.kmssdk.Models.KMSPlaylist p) {
                            created[index] = true;
                        }

                        public void onCreatePlaylistFailed() {
                        }
                    });
        }
        // Both creations must finish before the result is delivered, or the reload could miss one.
        waitFor(() -> created[0] && created[1]);
        // Feeding RESULT_OK for the create intent makes the screen reload; the wait watches the
        // header text, not a callback.
        shadowOf(mActivity).receiveResult(create, Activity.RESULT_OK, new Intent());
        waitFor(() -> showsText(mList, "PLAYLISTS (4)"));

        RecyclerView playlists = row(0).findViewById(R.id.playlists_recycler_view);
        // The header's playlist strip shows 3 of the 4 playlists until show-all lifts the limit.
        assertEquals(3, playlists.getAdapter().getItemCount());
        row(0).findViewById(R.id.show_all_text).performClick();
        assertEquals(4, playlists.getAdapter().getItemCount());
    }

    @Test
    public void channelWithPlaylistsAndNoMediaShowsEmptyState() {
        open("102");
        // Channel 102 has playlists but no media, so the list holds only the header and an
        // empty-state row.
        assertEquals(2, mList.getAdapter().getItemCount());
        assertEquals("No media yet", text(row(1), R.id.no_media_text));
        assertTrue(showsText(row(0), "PLAYLISTS (1)"));
    }

    /**
     * JUnit creates a new instance for each test, so these start empty and false; the receiver
     * registered below writes them and the waits poll them.
     */
    private final List<Integer> mProgress = new ArrayList<>();
    private boolean mFinished;

    /**
     * The receiver is registered before the button is returned, so no broadcast caused by the
     * following click is missed; a progress broadcast without the extra is recorded as -1.
     */
    private ImageView downloadButtonWatched(int position) {
        IntentFilter filter = new IntentFilter(DownloadListHolder.ACTION_PROGRESS);
        filter.addAction(DownloadListHolder.ACTION_FINISHED);
        mActivity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(DownloadListHolder.ACTION_FINISHED)) mFinished = true;
                else mProgress.add(intent.getIntExtra("DownloadProgress", -1));
            }
        }, filter);
        return row(position).findViewById(R.id.download_button);
    }

    private int icon(int position) {
        // Reads the resource id that the button's drawable was created from, so tests can compare
        // it against the download icons.
        return shadowOf(((ImageView) row(position).findViewById(R.id.download_button)).getDrawable()).getCreatedFromResId();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work started by the positive button run before the
        // caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadFromRowCompletesAndIsDeleted() {
        open(null);
        downloadButtonWatched(1).performClick();
        waitFor(() -> mFinished);
        // The finished file is stored under files/downloads and named by the entry id.
        File file = new File(mActivity.getFilesDir(), "downloads/1_aaaa0001");
        assertEquals(196608, file.length());
        // More than two progress broadcasts, one of them 100, show that progress arrives in steps
        // up to completion.
        assertTrue(mProgress.size() > 2 && mProgress.contains(100));
        waitFor(() -> icon(1) == R.drawable.download_complete_icon);

        // Tapping a completed download asks for confirmation; confirming deletes the file and puts
        // back the default icon.
        row(1).findViewById(R.id.download_button).performClick();
        confirm();
        assertFalse(file.exists());
        waitFor(() -> icon(1) == R.drawable.download_default_icon);
    }

    @Test
    public void cancelledDownloadLeavesNoFile() {
        open(null);
        downloadButtonWatched(2).performClick();
        // Waiting for the first progress broadcast makes sure the download is in flight before the
        // second tap asks to cancel it.
        waitFor(() -> !mProgress.isEmpty());
        row(2).findViewById(R.id.download_button).performClick();
        confirm();
        waitFor(() -> mFinished);
        // A finished broadcast still arrives after cancelling, but 100 is never reported.
        assertFalse(mProgress.contains(100));
        // The downloads directory must exist at this point, because File.list() returns null for a
        // missing directory.
        assertEquals(0, new File(mActivity.getFilesDir(), "downloads").list().length);
        waitFor(() -> icon(2) == R.drawable.download_default_icon);
    }

    @Test
    public void entryWithoutMediaCannotBeDownloaded() throws Exception {
        open(null);
        // Row 17 is on the second page, so the first page's end is reached before it is read.
        row(11);
        waitFor(() -> mList.getAdapter().getItemCount() == 22);
        assertFalse(row(17).findViewById(R.id.download_button).isEnabled());
        int[] error = {0};
        // An entry parsed from only an id has no media to download.
        DownloadUtils.validateDownload(KMSBaseModel.parse(new KMSEntry(), new JSONObject("{id:'x'}")), mActivity,
                new DownloadUtils.OnValidateDownloadListener() {
                    public void onValidateDownloadSucceeded(String filePath) {
                    }

                    public void onValidateDownloadFailed(int errorCode) {
                        error[0] = errorCode;
                    }
                });
        // The error is asserted without any wait, so this failure must be reported before
        // validateDownload returns.
        assertEquals(R.string.download_no_media, error[0]);
    }
}
