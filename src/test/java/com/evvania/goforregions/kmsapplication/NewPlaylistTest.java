/*
 * Drives NewPlaylistActivity in its plain-create, from-channel, from-entry and edit modes against
 * the local server, then reads results back through fetchPlaylist. startedBy lets a host activity
 * fire one of the Companion start methods and opens the screen from the captured intent, so the
 * tests use the same extras the app sends. saveAndGetId clicks Save, waits for the activity to
 * finish with RESULT_OK, and returns the new playlist id from the result intent.
 */
package com.evvania.goforregions.kmsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evvania.goforregions.kmsapplication.activities.AddMediaPageActivity;
import com.evvania.goforregions.kmsapplication.activities.NewPlaylistActivity;
import com.evvania.goforregions.kmsapplication.chip.ChipLayout;
import com.evvania.kaltura.kmssdk.Models.KMSPlaylist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NewPlaylistTest extends ServerTest {
    private NewPlaylistActivity mActivity;
    private TextView mSave;
    private TextView mTitle;

    /**
     * Nothing here waits for the network; the views are read straight after setup.
     */
    private void open(Intent intent) {
        mActivity = Robolectric.buildActivity(NewPlaylistActivity.class, intent).setup().get();
        mSave = mActivity.findViewById(R.id.saveText);
        mTitle = mActivity.findViewById(R.id.titleEditText);
    }

    /** Opens the screen as a public start call on a host activity starts it. */
    private Intent startedBy(java.util.function.Consumer<AppCompatActivity> start) {
        // The host only fires the start call, so that its intent can be captured.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        start.accept(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        open(intent);
        return intent;
    }

    private String saveAndGetId() {
        mSave.performClick();
        // Saving completes asynchronously, so the wait lasts until the activity finishes itself.
        waitFor(mActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        return shadowOf(mActivity).getResultIntent().getStringExtra(NewPlaylistActivity.INTENT_PLAYLIST_ID);
    }

    @Test
    public void createsWithTitleDescriptionAndTags() {
        open(new Intent());
        assertEquals("Save", mSave.getText().toString());
        // A title of only spaces counts as empty and keeps Save disabled.
        mTitle.setText("  ");
        assertFalse(mSave.isEnabled());
        mTitle.setText("Road trip");
        assertTrue(mSave.isEnabled());
        mActivity.findViewById(R.id.clearTitleImage).performClick();
        assertEquals("", mTitle.getText().toString());
        assertFalse(mSave.isEnabled());

        mTitle.setText("Road trip");
        ((TextView) mActivity.findViewById(R.id.descriptionEditText)).setText("Long drives");
        ChipLayout tags = mActivity.findViewById(R.id.tagsView);
        // The text input is ChipLayout's last child.
        AutoCompleteTextView input = (AutoCompleteTextView) tags.getChildAt(tags.getChildCount() - 1);
        // A comma commits "cars" as a chip, a blank entry before a comma commits nothing, and
        // "roads" is committed when the IME action fires, leaving two tags.
        input.setText("cars,");
        input.setText(" ,");
        input.setText("roads");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Arrays.asList("cars", "roads"), tags.getText());

        String id = saveAndGetId();
        assertEquals("Road trip", shadowOf(mActivity).getResultIntent().getStringExtra(NewPlaylistActivity.INTENT_PLAYLIST_NAME));
        KMSPlaylist stored = fetchPlaylist(id);
        assertEquals("Long drives", stored.getDescription());
        assertEquals(Arrays.asList("cars", "roads"), stored.getTags());
        assertEquals("http://localhost:8089/playlist/" + id, stored.getUrl());
    }

    @Test
    public void fromChannelPicksMediaThenCreates() {
        // Opened from channel "101" with the empty flag false, the button reads Next, and clicking
        // it starts a media picker for a result instead of saving.
        startedBy(host -> NewPlaylistActivity.Companion.startActivityFromChannel(host, "101", false));
        assertEquals("Next", mSave.getText().toString());
        mTitle.setText("Picked");
        mSave.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(5458, pick.requestCode);

        // The picker is built from the captured intent; scrolling to position 10 loads a second
        // page, giving 21 items.
        AddMediaPageActivity picker = Robolectric.buildActivity(AddMediaPageActivity.class, pick.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.mediaRecyclerView);
        waitFor(() -> list.getChildCount() > 2);
        list.scrollToPosition(10);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        Toolbar toolbar = picker.findViewById(R.id.toolbar);
        // Select-all followed by unselect-all leaves nothing selected, so only the two taps below
        // count.
        toolbar.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        toolbar.getMenu().performIdentifierAction(R.id.action_unselect_all, 0);
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        // Positions 2 and then 0 are tapped; the playlist stores 1_aaaa0003 before 1_aaaa0001, so
        // entries keep tap order and the picker has no header row.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        toolbar.getMenu().performIdentifierAction(R.id.action_done, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(mActivity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(mActivity::isFinishing);
        String id = shadowOf(mActivity).getResultIntent().getStringExtra(NewPlaylistActivity.INTENT_PLAYLIST_ID);
        assertEquals("1_aaaa0003,1_aaaa0001", fetchPlaylist(id).getEntriesCsvList());
        // A playlist created from a channel is owned by the channel's internal user, not the
        // signed-in user.
        assertEquals("__kmsInternalChannelPlaylistUser__", fetchPlaylist(id).getUserDisplayName());
    }

    @Test
    public void fromEntryAddsTheEntry() {
        startedBy(host -> NewPlaylistActivity.Companion.startActivity(host, "1_aaaa0005"));
        mTitle.setText("With fern");
        assertEquals("1_aaaa0005", fetchPlaylist(saveAndGetId()).getEntriesCsvList());
    }

    private static boolean playlistExists(int number) {
        // Ids are "0_pl" followed by a four-digit number, so 7 becomes "0_pl0007".
        return fetchPlaylist(String.format("0_pl%04d", number)) != null;
    }

    @Test
    public void failedEntryAddRetriesOnlyTheAdd() {
        // Finds the first unused number from 4 upward, so the test holds whatever earlier tests
        // created.
        int next = 4;
        while (playlistExists(next)) next++;
        // The entry "1_missing" makes the entry add fail after the playlist itself is created.
        startedBy(host -> NewPlaylistActivity.Companion.startActivity(host, "1_missing"));
        mTitle.setText("Retry");
        for (int i = 0; i < 2; i++) {
            mSave.performClick();
            // The hidden progress bar marks each save attempt as finished before the next click.
            waitFor(() -> mActivity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        }
        // The assertions expect the server to number new playlists in sequence: the first save
        // creates one, and the retry only repeats the add, so no second playlist appears.
        assertTrue(playlistExists(next));
        assertFalse(playlistExists(next + 1));
    }

    @Test
    public void editEnablesSaveAfterAChangeAndUpdates() {
        startedBy(host -> NewPlaylistActivity.Companion.startEditActivity(host, "0_pl0003", "Calm Evening",
                "Something to unwind with.", "night", "1_aaaa0016"));
        // The fields are prefilled from the edit extras, and Save stays disabled until something
        // changes.
        assertFalse(mSave.isEnabled());
        assertEquals("Calm Evening", mTitle.getText().toString());
        ChipLayout tags = mActivity.findViewById(R.id.tagsView);
        assertEquals(Collections.singletonList("night"), tags.getText());
        // Tapping a chip removes that tag, which counts as a change.
        tags.getChildAt(0).performClick();
        assertTrue(tags.getText().isEmpty());
        assertTrue(mSave.isEnabled());
        // A blank title disables Save even when other fields have changed.
        mTitle.setText(" ");
        assertFalse(mSave.isEnabled());
        ((TextView) mActivity.findViewById(R.id.descriptionEditText)).setText("Wind down");
        assertFalse(mSave.isEnabled());
        mTitle.setText("Calm Evening");
        assertTrue(mSave.isEnabled());

        mSave.performClick();
        waitFor(mActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        KMSPlaylist stored = fetchPlaylist("0_pl0003");
        assertEquals("Wind down", stored.getDescription());
        assertTrue(stored.getTags().isEmpty());
        // Editing leaves the playlist's entries untouched.
        assertEquals("1_aaaa0016", stored.getEntriesCsvList());
    }

    @Test
    public void failedCreateShowsAlertAndStays() throws Exception {
        // The server is stopped before the screen opens; restartStoppedServer starts it again
        // before the next test.
        stopServer();
        open(new Intent());
        mTitle.setText("Offline");
        mSave.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(showsText(alert.getWindow().getDecorView(), "The playlist could not be created."));
        assertFalse(mActivity.isFinishing());
    }
}
