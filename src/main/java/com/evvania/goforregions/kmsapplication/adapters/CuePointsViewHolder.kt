/*
 * Holds a cue point row's timestamp text, active-state circle, cue point image and chapter image.
 * Each is looked up once, when the holder is created.
 */
package com.evvania.goforregions.kmsapplication.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvania.goforregions.kmsapplication.R

/* view holder for a cue point */
class CuePointsViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val cuePointTimeStampView: TextView = view.findViewById(R.id.cue_point_time_stamp_view)
    val activeCircleIcon: View = view.findViewById(R.id.active_circle_icon)
    val cuePointImageView: ImageView = view.findViewById(R.id.cue_point_image_view)
    val chapterImageView: ImageView = view.findViewById(R.id.chapter_image_view)
}
