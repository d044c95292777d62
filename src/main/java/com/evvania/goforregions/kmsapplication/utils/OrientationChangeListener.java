/*
 * Turns sensor angles into one of four screen quadrants and, when the subclass allows it, requests
 * the matching activity orientation. onOrientationChanged buckets the angle and reports only
 * quadrant changes. reportOrientationChanged maps the quadrant through the device's default
 * orientation, which the constructor finds once by comparing the display rotation with the current
 * configuration. Subclasses decide through allowOrientationChanges whether a change is applied at
 * all.
 */
package com.evvania.goforregions.kmsapplication.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.evvania.goforregions.kmsapplication.KMSApplication;

import java.util.concurrent.locks.ReentrantLock;

public abstract class OrientationChangeListener extends OrientationEventListener {
    private final int mDefaultOrientation;
    /**
     * Last quadrant seen, or -1 for none yet or an angle outside every band.
     */
    private int mPrevOrientation = -1;
    private Activity mActivity;
    private volatile int mDefaultScreenOrientation = CONFIGURATION_ORIENTATION_UNDEFINED;
    private ReentrantLock mLock = new ReentrantLock(true);
    private static final int CONFIGURATION_ORIENTATION_UNDEFINED = 0;

    public abstract boolean allowOrientationChanges();

    public OrientationChangeListener(Activity activity) {
        super(activity, SensorManager.SENSOR_DELAY_NORMAL);

        mActivity = activity;
        mDefaultOrientation = getDeviceDefaultOrientation();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        int newOrientation = -1;

        // Each quadrant spans 60 degrees around 0, 90, 180 or 270 degrees, for example 95 gives 1.
        // The 30-degree gaps between bands give -1, so a reading near a diagonal makes no change.
        if ((orientation >= 330) || (orientation < 30)) {
            newOrientation = 0;

        } else if ((orientation >= 60) && (orientation < 120)) {
            newOrientation = 1;
        } else if ((orientation >= 150) && (orientation < 210)) {
            newOrientation = 2;
        } else if ((orientation >= 240) && (orientation < 300)) {
            newOrientation = 3;
        }


        // A gap still updates mPrevOrientation to -1, so coming back from a gap into the same
        // quadrant reports it again.
        if ((mPrevOrientation != newOrientation) && (orientation != ORIENTATION_UNKNOWN)) {
            mPrevOrientation = newOrientation;
            if (newOrientation != -1) {
                reportOrientationChanged(newOrientation);

            }

        }

    }

    private void reportOrientationChanged(int orientation) {
        int newOrientation;

        // Quadrants 0 and 2 keep the device's default orientation, while 1 and 3 swap it.
        if (orientation == 0 || orientation == 2) {
            newOrientation = mDefaultOrientation;
        } else {
            newOrientation = (mDefaultOrientation == Configuration.ORIENTATION_LANDSCAPE) ?
                    Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        }

        if (allowOrientationChanges()) {
            if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                // restore the locked state afterwards if the orientation was locked before
                boolean isLocked = mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LOCKED;
                // Quadrant 3 maps to SCREEN_ORIENTATION_LANDSCAPE and quadrant 1 to
                // REVERSE_LANDSCAPE.
                if (orientation == 3) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }

                if (isLocked) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                }
            } else {
                boolean isLocked = mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LOCKED;
                // Portrait is requested only for quadrant 0 and only when unlocked; quadrant 2,
                // upside down, requests nothing.
                if (!isLocked && newOrientation == Configuration.ORIENTATION_PORTRAIT && orientation == 0) {
                    mActivity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    /**
     * The value is computed lazily under the fair lock. A result of 0, which happens when no
     * WindowManager is found, leaves it undefined, so a later call would compute it again.
     */
    private int getDeviceDefaultOrientation() {
        if (mDefaultScreenOrientation == CONFIGURATION_ORIENTATION_UNDEFINED) {
            mLock.lock();
            mDefaultScreenOrientation = initDeviceDefaultOrientation(mActivity);
            mLock.unlock();
        }

        return mDefaultScreenOrientation;
    }

    private int initDeviceDefaultOrientation(Context context) {
        int result = CONFIGURATION_ORIENTATION_UNDEFINED;
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            int rotation = display.getRotation();

            // This reads the configuration of the application's current activity, not the one
            // passed in, and it requires a current activity to be non-null.
            Configuration config = KMSApplication.get().getCurrentActivity().getResources().getConfiguration();
            boolean isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;

            // Example: a phone held upright has rotation 0 and a portrait configuration, so true
            // differs from false and the result is portrait. Turned sideways, it has rotation 90
            // and a landscape configuration, so false differs from true and the result is still
            // portrait.
            boolean isNaturalRotation = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;

            // landscape when the natural rotation and the current landscape state agree, portrait otherwise
            result = (isNaturalRotation == isLandscape) ?
                    Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        }

        return result;
    }
}
