/*
 * Shows a channel's playlists and media. The channel id comes from INTENT_CHANNEL_ID, or from the
 * default_channel_id string when the extra is absent. loadChannel resets the count and replaces
 * the adapter with the first page. Further pages are appended when the progress row scrolls into
 * view. The menu opens NewPlaylistActivity, and a RESULT_OK coming back reloads the channel from
 * its first page.
 */
package com.evvania.goforregions.kmsapplication.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.evvania.goforregions.kmsapplication.R
import com.evvania.goforregions.kmsapplication.adapters.ChannelEntryListAdapter
import com.evvania.goforregions.kmsapplication.utils.Utils

import kotlinx.android.synthetic.main.activity_channel_page.*

/** The launcher: a channel's playlists and media, the channel named by an extra or the setting. */
class ChannelPageActivity : KMSActivity() {
    private lateinit var mChannelId: String
    private var mAdapter: ChannelEntryListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_page)
        mChannelId = intent.getStringExtra(NewPlaylistActivity.INTENT_CHANNEL_ID)
            ?: getString(R.string.default_channel_id)

        Utils.setStatusBarColor(Utils.getAppColor(this), this)
        toolbar.setBackgroundColor(Utils.getAppColor(this))
        toolbar.inflateMenu(R.menu.channel_page)
        toolbar.setOnMenuItemClickListener {
            // Passes true while no channel entries have been loaded, for example before the first
            // page arrives or when it was empty.
            NewPlaylistActivity.startActivityFromChannel(this, mChannelId, mLoadedCount == 0)
            true
        }

        entriesRecyclerView.layoutManager = LinearLayoutManager(this)
        entriesRecyclerView.onLoadingRowShown({ it is ChannelEntryListAdapter.ProgressViewHolder }) {
            loadChannelPage(mChannelId) { channel, _, hasMore ->
                mAdapter?.addEntries(channel.entries.entries, hasMore)
            }
        }
        loadChannel()
    }

    private fun loadChannel() {
        // Resetting makes loadChannelPage ask for page 1 again; without it, a reload would
        // continue after the old entries.
        mLoadedCount = 0
        loadChannelPage(mChannelId) { channel, playlists, hasMore ->
            toolbar.title = channel.name
            toolbar.ellipsizeTitle()
            // The old adapter's download receiver is unregistered before the adapter is replaced,
            // as onDestroy does for the last one.
            mAdapter?.unregisterDownloadReceiver()
            mAdapter = ChannelEntryListAdapter(this, channel.entries.entries, channel, hasMore, mChannelId, playlists)
            entriesRecyclerView.adapter = mAdapter
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == NewPlaylistActivity.INTENT_NEW_PLAYLIST_RESULT_CODE && resultCode == Activity.RESULT_OK)
            loadChannel()
    }

    override fun onDestroy() {
        mAdapter?.unregisterDownloadReceiver()
        super.onDestroy()
    }
}
