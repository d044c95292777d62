package com.evvania.goforregions.kmsapplication.views.preview;

/** Gives the preview view bound at an adapter position, or null. */
public interface PreviewProvider {
    /**
     * Returns null for a position with no bound preview, so callers must check.
     */
    Viewable getPreviewChild(int position);
}
