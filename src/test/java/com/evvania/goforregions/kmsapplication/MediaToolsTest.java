/*
 * Checks three utilities without using the server: MediaPicker's chooser intent and how it
 * resolves results, the landscape requests made by OrientationChangeListener, and the thumbnail
 * URLs ImageUtils builds from the display size. The callback given to getPickMediaIntent is stored
 * in mPicked; the assertions show that it receives the URI that getMediaUriFromResult resolves,
 * and null after a cancelled pick.
 */
package com.evvania.goforregions.kmsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evvania.goforregions.kmsapplication.utils.FileUtils;
import com.evvania.goforregions.kmsapplication.utils.ImageUtils;
import com.evvania.goforregions.kmsapplication.utils.MediaPicker;
import com.evvania.goforregions.kmsapplication.utils.OrientationChangeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaToolsTest {
    private Uri mPicked;

    @Test
    public void imagePickerOffersFileProviderOutputAndResolvesResults() {
        // Gives the package manager an activity for ACTION_IMAGE_CAPTURE, the action of the
        // capture intent that the chooser wraps.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        Intent chooser = MediaPicker.getPickMediaIntent(activity, false, FileUtils.MediaType.IMAGE, uri -> mPicked = uri);
        Intent capture = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The capture output is a content URI under the app's own package authority, not a file
        // URI.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.evvania.goforregions.kmsapplication", output.getAuthority());

        // With null data, the result resolves to the capture file prepared by getPickMediaIntent,
        // which sits in files/upload.
        Uri fileUri = MediaPicker.getMediaUriFromResult(activity, Activity.RESULT_OK, null);
        assertEquals(fileUri, mPicked);
        assertTrue(new File(fileUri.getPath()).getParentFile().getPath().endsWith("files/upload"));
        Uri returned = Uri.parse("content://media/external/images/1");
        // When the result carries data, that URI is passed through unchanged.
        assertEquals(returned, MediaPicker.getMediaUriFromResult(activity, Activity.RESULT_OK, new Intent().setData(returned)));
        // A cancelled result yields null and also passes null to the callback.
        assertNull(MediaPicker.getMediaUriFromResult(activity, Activity.RESULT_CANCELED, null));
        assertNull(mPicked);
    }

    @Test
    public void orientationListenerRequestsLandscapeOnlyWhenAllowed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a fullscreen window does not make the portrait phone's default orientation landscape
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A one-element array lets the anonymous subclass read a flag that the test flips later.
        boolean[] allowed = {false};
        OrientationChangeListener listener = new OrientationChangeListener(activity) {
            @Override
            public boolean allowOrientationChanges() {
                return allowed[0];
            }
        };
        // While changes are not allowed, a reading of 90 leaves the request unspecified; once
        // allowed, 270 gives LANDSCAPE and 90 gives REVERSE_LANDSCAPE.
        listener.onOrientationChanged(90);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        allowed[0] = true;
        listener.onOrientationChanged(270);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        listener.onOrientationChanged(90);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void thumbnailUrlPutsSizesInOrientationOrder() {
        // The expected sizes come from the system display metrics, so the test holds for any
        // configured screen.
        DisplayMetrics metrics = android.content.res.Resources.getSystem().getDisplayMetrics();
        String size = "/width/" + metrics.widthPixels + "/height/" + metrics.heightPixels + "/";
        String swapped = "/width/" + metrics.heightPixels + "/height/" + metrics.widthPixels + "/";
        // With true the URL lists width and then height; with false the two values swap places.
        assertEquals("http://localhost:8089/thumbnail/entry_id/e1" + size + "type/3", ImageUtils.getThumbnailUrl("e1", true, 3));
        assertTrue(ImageUtils.getThumbnailUrl("e1", false, 3).contains(swapped));
    }
}
