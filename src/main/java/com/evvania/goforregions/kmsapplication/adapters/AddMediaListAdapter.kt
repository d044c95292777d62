/*
 * Shows media entries in a RecyclerView, with a null item at the end that is drawn as a loading
 * row while more pages exist. Each click on an entry row adds or removes its id in a selection
 * set. Every bind reads that set, so selection survives row reuse. The image view of each bound
 * row is kept in a SparseArray keyed by adapter position, and getPreviewChild reads it from there.
 * addEntries removes the last item without checking it, so call it only while the list still ends
 * with the null placeholder.
 */
package com.evvania.goforregions.kmsapplication.adapters

import android.graphics.PorterDuff
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvania.goforregions.kmsapplication.R
import com.evvania.goforregions.kmsapplication.utils.Utils
import com.evvania.goforregions.kmsapplication.views.preview.PreviewMediaView
import com.evvania.goforregions.kmsapplication.views.preview.PreviewProvider
import com.evvania.goforregions.kmsapplication.views.preview.Viewable
import com.evvania.kaltura.kmssdk.Models.KMSEntry

/**
 * The caller's list is changed in place, because the null placeholder and later pages are appended
 * to it directly.
 */
class AddMediaListAdapter(private val entries: ArrayList<KMSEntry?>, hasMore: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PreviewProvider {
    private val VIEW_ITEM = 1
    private val VIEW_PROGRESS = 2

    /**
     * Maps adapter position to a bound row's image view. bind adds to it, onViewRecycled removes
     * from it, and getPreviewChild reads it.
     */
    private val mViews = SparseArray<Viewable>()
    /**
     * Because this is a set, selectAll can add ids that are already selected without creating
     * duplicates.
     */
    internal val mSelectedEntriesIds = mutableSetOf<String>()

    init {
        if(hasMore)
            entries.add(null) // add progress bar as null item
    }

    fun getSelectedEntriesIds(): Set<String> {
        return mSelectedEntriesIds
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_ITEM) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.add_media_item_layout, parent, false)
            EntryViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.progress_item, parent, false)
            ProgressViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Any null slot is the loading placeholder, not an entry.
        return if (entries[position] != null) VIEW_ITEM else VIEW_PROGRESS
    }

    override fun getItemCount(): Int {
        return entries.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EntryViewHolder) {
            holder.bind(entries[position])
        } else if (holder is ProgressViewHolder) {
            holder.bind()
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)

        // remove recycled view from the views list
        if (holder is EntryViewHolder) {
            // The lookup is by view, not by key, because the position the view was stored under
            // can differ from the holder's current position.
            val index = mViews.indexOfValue(holder.itemView.findViewById<PreviewMediaView>(R.id.entry_image))
            if (index != -1) mViews.removeAt(index)
        }
    }

    override fun getPreviewChild(position: Int): Viewable? {
        return mViews.get(position)
    }

    fun unselectAll() {
        mSelectedEntriesIds.clear()
        notifyDataSetChanged()
    }

    fun selectAll() {
        // filterNotNull skips the placeholder. Ids are added to the existing selection rather than
        // replacing it.
        entries.filterNotNull().forEach { mSelectedEntriesIds.add(it.id) }
        notifyDataSetChanged()
    }

    // remove progress bar and add new
    fun addEntries(items: ArrayList<KMSEntry?>, hasMore: Boolean) {
        // For example, entries [a,b,null] with items [c,d] and hasMore true: removing null leaves
        // size 2, so position 2 is reported removed. start is 2 and count goes from 2 to 3, giving
        // [a,b,c,d,null] with positions 2 to 4 reported inserted.
        entries.removeAt(entries.size - 1)
        notifyItemRemoved(entries.size)

        val start = entries.size
        var count = items.size

        entries.addAll(items)

        if(hasMore) {
            entries.add(null)
            count++
        }

        notifyItemRangeInserted(start, count)
    }

    inner class EntryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(entry: KMSEntry?) {
            entry?.let { entry ->
                if (mViews.indexOfValue(itemView.findViewById<PreviewMediaView>(R.id.entry_image)) == -1)
                    mViews.put(adapterPosition, itemView.findViewById(R.id.entry_image))

                itemView.findViewById<PreviewMediaView>(R.id.entry_image).init(entry)

                itemView.findViewById<TextView>(R.id.entry_title).text = entry.name
                itemView.findViewById<TextView>(R.id.entry_author).text = entry.displayName

                if (entry.duration > 0) {
                    itemView.findViewById<TextView>(R.id.entry_duration).text = Utils.secondsToFormattedTime(entry.duration)
                    itemView.findViewById<TextView>(R.id.entry_duration).visibility = View.VISIBLE
                } else
                    itemView.findViewById<TextView>(R.id.entry_duration).visibility = View.INVISIBLE

                // The overlay is reset from the set on every bind, because a reused holder may
                // still show the previous entry's state.
                itemView.findViewById<FrameLayout>(R.id.selectContainer).visibility = if (mSelectedEntriesIds.contains(entry.id)) View.VISIBLE else View.INVISIBLE

                // The listener holds onto this entry and updates only this row's overlay. No
                // notify call is made.
                itemView.setOnClickListener {
                    // toggle selection
                    if (mSelectedEntriesIds.contains(entry.id)) {
                        mSelectedEntriesIds.remove(entry.id)
                        itemView.findViewById<FrameLayout>(R.id.selectContainer).visibility = View.INVISIBLE
                    } else {
                        mSelectedEntriesIds.add(entry.id)
                        itemView.findViewById<FrameLayout>(R.id.selectContainer).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    inner class ProgressViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun bind() {
            itemView.findViewById<ProgressBar>(R.id.progressBar).isIndeterminate = true

            // The spinner is tinted with the app color returned by Utils.
            itemView.findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable
                    .setColorFilter(Utils.getAppColor(itemView.context), PorterDuff.Mode.SRC_ATOP)
        }
    }
}
