/*
 * A row holder that finds its SwipeLayout by the swipe_layout id. GeneralListAdapter closes that
 * layout each time the row is bound. The two bottom wrapper fields are not assigned here.
 */
package com.evvania.goforregions.kmsapplication.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evvania.goforregions.kmsapplication.R;
import com.evvania.goforregions.kmsapplication.views.SwipeLayout;

/** A row that slides open to show the buttons in its bottom wrappers. */
public class GeneralViewHolder extends RecyclerView.ViewHolder {
    protected SwipeLayout swipeLayout;
    protected View bottomWrapper1;
    protected View bottomWrapper2;

    public GeneralViewHolder(View itemView) {
        super(itemView);
        swipeLayout = itemView.findViewById(R.id.swipe_layout);
    }

    /**
     * getAdapterPosition gives NO_POSITION (-1) while the holder has no bound position.
     */
    protected int getCurrentAdapterPosition() {
        return getAdapterPosition();
    }
}
