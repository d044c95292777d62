package com.evvania.goforregions.kmsapplication.activities

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.evvania.goforregions.kmsapplication.KMSApplication
import com.evvania.goforregions.kmsapplication.R
import com.evvania.goforregions.kmsapplication.utils.Utils
import com.evvania.kaltura.kmssdk.Controllers.KMSChannelsController
import com.evvania.kaltura.kmssdk.KMS
import com.evvania.kaltura.kmssdk.Models.KMSChannel
import com.evvania.kaltura.kmssdk.Models.KMSPlaylist
import com.google.android.material.snackbar.Snackbar

/** Base of the app's screens. */
open class KMSActivity : AppCompatActivity() {
    /** How many entries of the channel the paged list holds. */
    protected var mLoadedCount = 0
    /**
     * One channel request at a time: calls made while one is in flight are dropped, not queued.
     */
    private var mLoadingPage = false

    fun hasConnection(): Boolean {
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, activeNetworkInfo is null and this is false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun showNoConnectionSnackbar() {
        Snackbar.make(findViewById<View>(android.R.id.content), R.string.no_connection, Snackbar.LENGTH_LONG).show()
    }

    /** Opens the entry at the position set by KMSApplication.setPlaylistData with the device's player. */
    fun playPlaylist() {
        val app = application as KMSApplication
        // Returns without starting anything when no list is set or the position is out of range.
        val entry = app.playlistEntries?.getOrNull(app.playlistPosition) ?: return
        // Types 2 and 5 open as image and audio; every other type, unknown ones included, opens as
        // video.
        val type = when (entry.mediaType) {
            2 -> "image/*"
            5 -> "audio/*"
            else -> "video/*"
        }
        startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(entry.mediaUrl), type))
    }

    /**
     * Fetches the channel page that follows the mLoadedCount entries already listed; onPage gets
     * the channel with that page, its playlists and whether more entries follow.
     */
    protected fun loadChannelPage(
        channelId: String,
        onPage: (KMSChannel, ArrayList<KMSPlaylist>, Boolean) -> Unit
    ) {
        if (mLoadingPage) return
        mLoadingPage = true
        // Integer division: with a page size of 30, 0 listed entries ask for page 1 and 60 ask for
        // page 3.
        val page = mLoadedCount / KMSChannelsController.PAGE_SIZE + 1
        KMS.getInstance(this).channelsController.getChannel(channelId, page,
            object : KMSChannelsController.OnGetChannelListener {
                override fun onGetChannelCompleted(channel: KMSChannel, playlists: ArrayList<KMSPlaylist>) {
                    mLoadingPage = false
                    // Example: 70 entries in pages of 30, 30 and 10 give counts 30, 60, 70, and
                    // more is false only after the third.
                    mLoadedCount += channel.entries.entries.size
                    onPage(channel, playlists, mLoadedCount < channel.entries.totalCount)
                }

                override fun onGetChannelFailed() {
                    // Cleared on failure too, so the loading row can retry when it is attached
                    // again.
                    mLoadingPage = false
                    Utils.generateAlert(this@KMSActivity, R.string.unknown_error)
                }
            })
    }

    /** Calls load each time a row that isLoadingRow accepts comes into view. */
    protected fun RecyclerView.onLoadingRowShown(
        isLoadingRow: (RecyclerView.ViewHolder) -> Boolean,
        load: () -> Unit
    ) {
        addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                // Fires on every attach, including when the row scrolls back into view, so load
                // can be called many times.
                if (isLoadingRow(getChildViewHolder(view))) load()
            }

            override fun onChildViewDetachedFromWindow(view: View) {}
        })
    }
}

/** Makes the toolbar's title a single line that ends in an ellipsis. */
fun Toolbar.ellipsizeTitle() {
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        // Finds the title view by its text, so this must run after the title is set; any other
        // child with the same text is changed too.
        if (child is TextView && child.text == title) {
            child.setSingleLine()
            child.ellipsize = TextUtils.TruncateAt.END
        }
    }
}
