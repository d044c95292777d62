package com.evvania.goforregions.kmsapplication.adapters;

import android.util.SparseArray;

import androidx.recyclerview.widget.RecyclerView;

import com.evvania.goforregions.kmsapplication.activities.KMSActivity;
import com.evvania.goforregions.kmsapplication.views.preview.PreviewProvider;
import com.evvania.goforregions.kmsapplication.views.preview.Viewable;
import com.evvania.kaltura.kmssdk.Models.KMSEntry;

import java.util.ArrayList;

/** Base of the entry lists: the entries, the preview views bound by position, the row tapped. */
public abstract class GeneralListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements PreviewProvider {
    protected ArrayList<KMSEntry> mEntryList;
    protected KMSActivity mActivity;
    /**
     * Keyed by adapter position, not by entry.
     */
    protected final SparseArray<Viewable> mViews = new SparseArray<>();
    protected int mCurrentPosition;

    /** The part of binding shared by entry rows: a recycled row comes back closed. */
    protected void onBindViewHolder(KMSEntry entry, RecyclerView.ViewHolder holder) {
        // Rows that are not GeneralViewHolder are left as they are.
        if (holder instanceof GeneralViewHolder) {
            ((GeneralViewHolder) holder).swipeLayout.close(false);
        }
    }
}
