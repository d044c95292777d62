/*
 * Keeps this application object in a static field when the process starts and asks the portal SDK
 * to load its session. A lifecycle callback tracks which activity is resumed so others can ask for
 * it. The object also carries playback state between screens. setPlaylistData stores the entries
 * and start index that KMSActivity.playPlaylist reads back. setCurrentEntryList stores the list
 * that PlaylistPageActivity's play step copies from. All of this state lives in plain fields of
 * the one instance.
 */
package com.evvania.goforregions.kmsapplication;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.evvania.kaltura.kmssdk.KMS;
import com.evvania.kaltura.kmssdk.Models.KMSChannel;
import com.evvania.kaltura.kmssdk.Models.KMSEntry;
import com.evvania.kaltura.kmssdk.Models.ListResponse.KMSEntriesList;

import java.util.ArrayList;

/**
 * Loads the portal session at start, tracks the resumed activity and keeps what is to be played.
 */
public class KMSApplication extends Application {
    /**
     * Set in onCreate; get() returns null until that has run.
     */
    private static KMSApplication sInstance;
    private Activity mCurrentActivity;
    private ArrayList<KMSEntry> mPlaylistEntries;
    private int mPlaylistPosition;
    private KMSEntriesList mCurrentEntryList;

    public static KMSApplication get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        KMS.getInstance(this).loadSession();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Every resume overwrites the field, so it always names the activity resumed last.
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clears the field only if the paused activity is the one stored, so a late pause
                // of another activity cannot wipe the newer one.
                if (mCurrentActivity == activity) mCurrentActivity = null;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public int getAppColor() {
        return ContextCompat.getColor(this, R.color.app_color);
    }

    /** The activity now resumed, or null between two activities. */
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /** Keeps the entries to play and the position to start at; the other values are not read. */
    public void setPlaylistData(ArrayList<KMSEntry> entries, KMSChannel channel, int position,
                                String categoryId, String source, boolean isOffline) {
        mPlaylistEntries = entries;
        // The index is not checked here; playPlaylist uses getOrNull, so an out-of-range index
        // plays nothing.
        mPlaylistPosition = position;
    }

    public ArrayList<KMSEntry> getPlaylistEntries() {
        return mPlaylistEntries;
    }

    public int getPlaylistPosition() {
        return mPlaylistPosition;
    }

    public void setCurrentEntryList(KMSEntriesList entryList) {
        mCurrentEntryList = entryList;
    }

    public KMSEntriesList getCurrentEntryList() {
        return mCurrentEntryList;
    }
}
