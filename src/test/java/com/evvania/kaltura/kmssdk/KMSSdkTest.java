/*
 * Tests the SDK directly: the parsing rules of KMSBaseModel.parse, and a playlists-controller
 * round trip against the local server. Each controller call is followed by await, which clears the
 * shared mResult slot and pumps the main looper until a listener writes a playlist or a marker
 * string into it.
 */
package com.evvania.kaltura.kmssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.evvania.goforregions.kmsapplication.ServerTest;
import com.evvania.kaltura.kmssdk.Controllers.KMSPlaylistsController;
import com.evvania.kaltura.kmssdk.Models.KMSBaseModel;
import com.evvania.kaltura.kmssdk.Models.KMSPlaylist;
import com.evvania.kaltura.kmssdk.Models.KMSUserAccess;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class KMSSdkTest extends ServerTest {
    private final Object[] mResult = new Object[1];

    @Test
    public void modelParsingRules() throws Exception {
        // detailsView is true only for "1", not for "true"; tags are split on commas and trimmed,
        // and an empty string gives an empty list.
        KMSPlaylist playlist = KMSBaseModel.parse(new KMSPlaylist(), new JSONObject("{detailsView:'1', tags:'a, b'}"));
        assertTrue(playlist.getIsDetailsView());
        assertEquals(Arrays.asList("a", "b"), playlist.getTags());
        playlist = KMSBaseModel.parse(new KMSPlaylist(), new JSONObject("{detailsView:'true', tags:''}"));
        assertFalse(playlist.getIsDetailsView());
        assertEquals(Collections.emptyList(), playlist.getTags());

        // postCommentsAllowed alone still yields false; only together with userLoggedIn does it
        // become true.
        KMSUserAccess access = KMSBaseModel.parse(new KMSUserAccess(), new JSONObject("{postCommentsAllowed:true}"));
        assertFalse(access.isUserAllowedToPostComments());
        assertEquals(1, access.getStatus());
        access = KMSBaseModel.parse(new KMSUserAccess(), new JSONObject("{postCommentsAllowed:true, userLoggedIn:true}"));
        assertTrue(access.isUserAllowedToPostComments());
    }

    @Test
    public void playlistRoundTripAndFailures() {
        KMSPlaylistsController controller = KMS.getInstance(RuntimeEnvironment.getApplication()).getPlaylistsController();
        // A playlist created without a channel is owned by the signed-in user, Jane Doe.
        controller.createPlaylist("Trip", "", "d", "x,y", "1_aaaa0001", new KMSPlaylistsController.OnCreatePlaylistListener() {
            public void onCreatePlaylistCompleted(KMSPlaylist playlist) {
                mResult[0] = playlist;
            }

            public void onCreatePlaylistFailed() {
                mResult[0] = "failed";
            }
        });
        KMSPlaylist created = (KMSPlaylist) await();
        assertEquals("Jane Doe", created.getUserDisplayName());

        controller.updatePlaylist(created.getPlaylistId(), "Trip 2", "d2", "z", "1_aaaa0002", new KMSPlaylistsController.OnUpdatePlaylistListener() {
            public void onUpdatePlaylistCompleted() {
                mResult[0] = "updated";
            }

            public void onUpdatePlaylistFailed() {
                mResult[0] = "failed";
            }
        });
        assertEquals("updated", await());
        controller.addEntry(created.getPlaylistId(), "1_aaaa0003", addEntryListener());
        assertEquals("added", await());
        // Adding an entry to an unknown playlist id reports failure through the listener.
        controller.addEntry("unknown", "1_aaaa0003", addEntryListener());
        assertEquals("failed", await());

        controller.getPlaylist(created.getPlaylistId(), new KMSPlaylistsController.OnGetPlaylistListener() {
            public void onGetPlaylistCompleted(KMSPlaylist playlist) {
                mResult[0] = playlist;
            }

            public void onGetPlaylistFailed() {
                mResult[0] = "failed";
            }
        });
        KMSPlaylist read = (KMSPlaylist) await();
        assertEquals("Trip 2", read.getName());
        assertEquals(Collections.singletonList("z"), read.getTags());
        // The update replaced the tags and entries, and the later add appended to them, giving two
        // entries.
        assertEquals("1_aaaa0002,1_aaaa0003", read.getEntriesCsvList());
        assertEquals(2, read.getEntries().getTotalCount());
    }

    private KMSPlaylistsController.OnAddEntryListener addEntryListener() {
        return new KMSPlaylistsController.OnAddEntryListener() {
            public void onAddEntryCompleted() {
                mResult[0] = "added";
            }

            public void onAddEntryFailed() {
                mResult[0] = "failed";
            }
        };
    }

    /**
     * The slot is cleared here rather than in the listeners, so a stale result from the previous
     * call is never returned.
     */
    private Object await() {
        mResult[0] = null;
        waitFor(() -> mResult[0] != null);
        return mResult[0];
    }
}
