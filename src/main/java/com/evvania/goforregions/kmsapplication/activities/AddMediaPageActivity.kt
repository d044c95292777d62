/*
 * Picks entries of a channel for a playlist and returns their ids to the caller. startActivity
 * always opens this screen for a result. The first channel page builds an AddMediaListAdapter.
 * Each time the adapter's progress row is attached, the next page is appended. Paging counts on
 * KMSActivity.loadChannelPage keeping the loaded-entry count. The menu selects all, clears the
 * selection, or returns the selected ids under INTENT_ENTRIES_IDS with RESULT_OK.
 */
package com.evvania.goforregions.kmsapplication.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.evvania.goforregions.kmsapplication.R
import com.evvania.goforregions.kmsapplication.adapters.AddMediaListAdapter
import com.evvania.goforregions.kmsapplication.utils.Utils

import kotlinx.android.synthetic.main.activity_add_media.*

/** Picks entries of a channel; done returns their ids, comma-joined. */
class AddMediaPageActivity : KMSActivity() {
    companion object {
        const val REQUEST_CODE = 5458

        fun startActivity(activity: Activity, channelId: String) {
            val intent = Intent(activity, AddMediaPageActivity::class.java)
            intent.putExtra(NewPlaylistActivity.INTENT_CHANNEL_ID, channelId)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    private var mAdapter: AddMediaListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_media)
        // Throws if the channel id extra is missing; startActivity always puts it.
        val channelId = intent.getStringExtra(NewPlaylistActivity.INTENT_CHANNEL_ID)!!

        toolbar.setBackgroundColor(Utils.getAppColor(this))
        toolbar.setTitle(R.string.add_media)
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.close_icon, null)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.inflateMenu(R.menu.add_media)
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_select_all -> mAdapter?.selectAll()
                R.id.action_unselect_all -> mAdapter?.unselectAll()
                R.id.action_done -> {
                    // Selected ids "a" and "b" become "a,b". If the first page has not arrived,
                    // mAdapter is null and the result carries a null extra.
                    val ids = mAdapter?.getSelectedEntriesIds()?.joinToString(",")
                    setResult(Activity.RESULT_OK, Intent().putExtra(NewPlaylistActivity.INTENT_ENTRIES_IDS, ids))
                    finish()
                }
            }
            true
        }

        mediaRecyclerView.layoutManager = LinearLayoutManager(this)
        // loadChannelPage ignores calls while a page is in flight, so the progress row attaching
        // again does not fetch twice.
        mediaRecyclerView.onLoadingRowShown({ it is AddMediaListAdapter.ProgressViewHolder }) {
            loadChannelPage(channelId) { channel, _, hasMore ->
                mAdapter?.addEntries(ArrayList(channel.entries.entries), hasMore)
            }
        }
        // mLoadedCount is still 0 here, so this asks for page 1 and creates the adapter the paging
        // callback above appends to.
        loadChannelPage(channelId) { channel, _, hasMore ->
            mAdapter = AddMediaListAdapter(ArrayList(channel.entries.entries), hasMore)
            mediaRecyclerView.adapter = mAdapter
        }
    }
}
