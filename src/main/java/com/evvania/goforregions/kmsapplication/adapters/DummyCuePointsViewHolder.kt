/*
 * Holds the card view of a placeholder cue point row, looked up once when the holder is created.
 */
package com.evvania.goforregions.kmsapplication.adapters

import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.evvania.goforregions.kmsapplication.R

/* view holder for a dummy cue point */
class DummyCuePointsViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val dummyCuePointCardView: CardView = view.findViewById(R.id.dummy_cue_point_card_view)
}
