/*
 * An image view that shows an entry's thumbnail as its preview.
 */
package com.evvania.goforregions.kmsapplication.views.preview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.evvania.goforregions.kmsapplication.utils.ImageUtils;
import com.evvania.kaltura.kmssdk.Models.KMSEntry;

/** Shows an entry's thumbnail. */
public class PreviewMediaView extends AppCompatImageView implements Viewable {
    public PreviewMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(KMSEntry entry) {
        // Clearing first keeps a reused view from showing the previous entry's picture before the
        // new thumbnail arrives.
        setImageDrawable(null);
        ImageUtils.postShowThumbnail(getContext(), this, entry.getId());
    }
}
