/*
 * Shows a playlist's header, which the user can expand and collapse. After the layout is inflated,
 * init fills the creator line, the description with links, the media count and the tags from a
 * KMSPlaylist. It then sets one click listener on both the description container and the
 * description text. Each click switches between a collapsed state (one description line, tags
 * hidden, arrow at 0°) and an expanded state (full description, creator line and tags shown, arrow
 * at 180°). The expanded line count is measured once inside init, from descriptionText's width at
 * that moment.
 */
package com.evvania.goforregions.kmsapplication.views

import android.content.Context
import android.text.StaticLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.evvania.goforregions.kmsapplication.R
import com.evvania.goforregions.kmsapplication.utils.Tag
import com.evvania.goforregions.kmsapplication.utils.Utils
import com.evvania.kaltura.kmssdk.Models.KMSPlaylist

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.playlist_description_layout.view.*

import org.apache.commons.lang3.StringUtils

private const val DESCRIPTION_COLLAPSED_NUM_OF_LINES = 1

class PlaylistDescriptionView : ConstraintLayout {
    /**
     * Holds the toggle state. It starts collapsed and is flipped after every click.
     */
    internal var mIsDescriptionExpanded = false
    private val mCreatedDateFormat = "MMM dd, yyyy"

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.playlist_description_layout, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.playlist_description_layout, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.playlist_description_layout, this)
    }

    fun init(playlist: KMSPlaylist?) {
        playlist?.let {
            // This is measured here rather than in the listener, so later clicks reuse the line
            // count for the width the view had when init ran.
            val descriptionMaxLines: Int = calculateDescriptionMaxLines(it.description)
            val hasDescription = !it.description.isNullOrBlank()

            val dateFormatter = SimpleDateFormat(mCreatedDateFormat, Locale.getDefault())
            val dateString: String =
                dateFormatter.format(Date(it.createdAt * 1000))

            // Playlists owned by the internal channel user get a fixed label instead of an owner
            // name and date.
            if (it.userDisplayName == KMSPlaylist.INTERNAL_CHANNEL_PLAYLIST_USER) {
                createdByText.text = context.getString(R.string.channel_playlist)
            } else {
                createdByText.text = context.getString(
                    R.string.playlist_creation_details,
                    it.userDisplayName,
                    dateString
                )
            }

            // Sets the initial collapsed state: the creator line is shown only when there is no
            // blank-free description, and the arrow appears if there are tags or a description.
            createdByText.visibility = if (hasDescription) View.GONE else View.VISIBLE
            descriptionText.visibility = if (hasDescription) View.VISIBLE else View.GONE
            toggleDescriptionImage.visibility =
                if (it.tags != null && !it.tags.isEmpty() || hasDescription) View.VISIBLE else View.GONE

            Utils.setTextWithLinks(descriptionText, it.description)

            mediaCountText.visibility = if (getTotalCount(it) > 0) View.VISIBLE else View.GONE
            mediaCountText.text = StringUtils.capitalize(
                context.getString(
                    R.string.x_medias,
                    getTotalCount(it)
                )
            )

            setupTagView(it)

            // The listener keeps hasDescription and descriptionMaxLines from this init call, so
            // collapsing restores the creator line to the same rule used above.
            val listener = OnClickListener { _ ->
                if (mIsDescriptionExpanded) {
                    descriptionText.maxLines = DESCRIPTION_COLLAPSED_NUM_OF_LINES
                    createdByText.isVisible = !hasDescription
                    tagView.visibility = View.GONE
                    toggleDescriptionImage.animate().rotation(0f).start()
                } else {
                    descriptionText.maxLines = descriptionMaxLines
                    createdByText.isVisible = true
                    tagView.visibility =
                        if (it.tags != null && !it.tags.isEmpty()) View.VISIBLE else View.GONE
                    toggleDescriptionImage.animate().rotation(180f).start()
                }
                // The flag is flipped after the views change, so the next click takes the opposite
                // branch.
                mIsDescriptionExpanded = !mIsDescriptionExpanded
            }

            descriptionContainer.setOnClickListener(listener)
            descriptionText.setOnClickListener(listener)
        }
    }

    // Counts the lines the whole description needs at the current view width, with its line
    // breaks and word wrap.
    private fun calculateDescriptionMaxLines(description: String): Int {
        return StaticLayout.Builder.obtain(description, 0, description.length, descriptionText.paint,
            descriptionText.width).build().lineCount
    }

    private fun setupTagView(it: KMSPlaylist) {
        // The mask drops the alpha byte and the format writes six hex digits, so 0xFF888888
        // becomes "#888888".
        val tagTextColor =
            String.format(
                "#%06X",
                0xFFFFFF and ContextCompat.getColor(context, R.color.grayscale2)
            )
        val tags = mutableListOf<Tag>()
        for (item in it.tags) {
            tags.add(Tag(item, tagTextColor))
        }

        tagView.adapter.setTagTextSize(14)
        tagView.setTagBackgroundRes(R.drawable.playlist_tag_shape_dark)
        tagView.setTagList(tags)
    }

    /**
     * Counts the non-empty comma-separated entries: "a,,b," gives 2, and an empty string gives 0.
     */
    private fun getTotalCount(playlist: KMSPlaylist) =
        if (TextUtils.isEmpty(playlist.entriesCsvList)) 0 else playlist.entriesCsvList.split(",")
            .filter { it.isNotEmpty() }.size

}
