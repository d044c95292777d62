/*
 * Opens PlaylistPageActivity through Companion.startActivity on a host activity, as the app does,
 * and checks the media count, the description toggle, the tags and creator line, playback, and the
 * edit round trip. open waits until the media count text is filled, which marks the playlist's
 * load as done; later steps rely on that loaded state.
 */
package com.evvania.goforregions.kmsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import com.evvania.goforregions.kmsapplication.activities.NewPlaylistActivity;
import com.evvania.goforregions.kmsapplication.activities.PlaylistPageActivity;
import com.evvania.goforregions.kmsapplication.views.PlaylistDescriptionView;
import com.evvania.kaltura.kmssdk.Models.KMSBaseModel;
import com.evvania.kaltura.kmssdk.Models.KMSPlaylist;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PlaylistPageTest extends ServerTest {
    private PlaylistPageActivity mActivity;
    private Toolbar mToolbar;

    private void open(String playlistId, String name) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PlaylistPageActivity.Companion.startActivity(host, playlistId, name, "", ActivityOptionsCompat.makeBasic(), false);
        mActivity = Robolectric.buildActivity(PlaylistPageActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        mToolbar = mActivity.findViewById(R.id.toolbar);
        waitFor(() -> ((TextView) mActivity.findViewById(R.id.mediaCountText)).length() > 0);
    }

    @Test
    public void showsDetailsTagsAfterToggleAndPlays() {
        // The creation date is formatted in the default time zone, so fixing it to UTC keeps the
        // expected string stable; the setting stays for the rest of the JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        open("0_pl0001", "Birdsong Favourites");
        TextView createdBy = mActivity.findViewById(R.id.createdByText);
        View tags = mActivity.findViewById(R.id.tagView);
        assertEquals("3 media", ((TextView) mActivity.findViewById(R.id.mediaCountText)).getText().toString());
        // The creator line and tags stay hidden until the description container is tapped.
        assertFalse(createdBy.isShown() || tags.isShown());

        mActivity.findViewById(R.id.descriptionContainer).performClick();
        assertTrue(createdBy.isShown() && tags.isShown());
        assertEquals("Created by Jane Doe on Nov 14, 2023", createdBy.getText().toString());
        assertTrue(showsText(tags, "birds") && showsText(tags, "forest"));

        mToolbar.getMenu().performIdentifierAction(R.id.action_play, 0);
        // Play starts the media URL of the playlist's first entry, 1_aaaa0003.
        assertEquals("http://localhost:8089/media/1_aaaa0003", shadowOf(mActivity).getNextStartedActivity().getDataString());
    }

    @Test
    public void expandedDescriptionShowsEveryLine() throws Exception {
        open("0_pl0001", "Birdsong Favourites");
        PlaylistDescriptionView description = mActivity.findViewById(R.id.playlistDescription);
        // Re-initialising with a three-line description and expanding it sets maxLines to that
        // line count, 3.
        description.init(KMSBaseModel.parse(new KMSPlaylist(), new JSONObject("{description:'One\\nTwo\\nThree'}")));
        mActivity.findViewById(R.id.descriptionContainer).performClick();
        assertEquals(3, ((TextView) mActivity.findViewById(R.id.descriptionText)).getMaxLines());
    }

    @Test
    public void editOpensPrefilledAndReloadsAfterSave() {
        open("0_pl0002", "Channel Highlights");
        assertTrue(showsText(mActivity.findViewById(R.id.playlistDescription), "Channel playlist"));

        // Edit opens NewPlaylistActivity for a result, prefilled with the current name.
        mToolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        ShadowActivity.IntentForResult edit = shadowOf(mActivity).getNextStartedActivityForResult();
        NewPlaylistActivity editor = Robolectric.buildActivity(NewPlaylistActivity.class, edit.intent).setup().get();
        TextView title = editor.findViewById(R.id.titleEditText);
        assertEquals("Channel Highlights", title.getText().toString());
        title.setText("Highlights Two");
        editor.findViewById(R.id.saveText).performClick();
        waitFor(editor::isFinishing);

        // Passing the editor's own result code and intent back to the page triggers the reload
        // that the toolbar title wait observes.
        shadowOf(mActivity).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitFor(() -> "Highlights Two".equals(String.valueOf(mToolbar.getTitle())));
        // Renaming leaves the stored entries as they were.
        assertEquals("1_aaaa0004,1_aaaa0008", fetchPlaylist("0_pl0002").getEntriesCsvList());
    }
}
