/*
 * Shows a text label for an entry's media type: image for type 2, audio for type 5 and video for
 * anything else.
 */
package com.evvania.goforregions.kmsapplication.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.evvania.goforregions.kmsapplication.R;
import com.evvania.kaltura.kmssdk.Models.KMSEntry;

/** Marks an entry's media type: video (1), image (2) or audio (5). */
public class MediaIndicatorView extends AppCompatTextView {
    public MediaIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEntry(KMSEntry entry) {
        switch (entry.getMediaType()) {
            case 2:
                setText(R.string.media_image);
                break;
            case 5:
                setText(R.string.media_audio);
                break;
            // Covers type 1 and any other value not listed above.
            default:
                setText(R.string.media_video);
        }
    }
}
