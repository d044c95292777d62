package com.evvania.goforregions.kmsapplication.views.preview;

import com.evvania.kaltura.kmssdk.Models.KMSEntry;

/** A view that previews an entry. */
public interface Viewable {
    /**
     * Implementations should drop what an earlier entry left, as PreviewMediaView does.
     */
    void init(KMSEntry entry);
}
