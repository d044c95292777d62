package com.evvania.goforregions.kmsapplication.interfaces;

import android.net.Uri;

/** Gets the picked or recorded media, or null when nothing was picked. */
public interface OnGetVideoListener {
    /**
     * mediaUri is null when nothing was picked.
     */
    void OnGetMediaFinished(Uri mediaUri);
}
