/*
 * Shows a playlist opened from a list, with a shared-element transition on the thumbnail named by
 * the playlist id. The name and thumbnail from the extras appear at once. The playlist is then
 * fetched and kept in mPlaylist, and its entries go into KMSApplication as the current entry list.
 * Play copies that list into the app's playlist data at index 0 and calls playPlaylist. Edit opens
 * NewPlaylistActivity with the loaded fields and reloads the playlist when RESULT_OK comes back.
 */
package com.evvania.goforregions.kmsapplication.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat

import com.evvania.goforregions.kmsapplication.KMSApplication
import com.evvania.goforregions.kmsapplication.R
import com.evvania.goforregions.kmsapplication.utils.Utils
import com.evvania.kaltura.kmssdk.Controllers.KMSPlaylistsController
import com.evvania.kaltura.kmssdk.KMS
import com.evvania.kaltura.kmssdk.Models.KMSPlaylist
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_playlist_page.*

/** A playlist's thumbnail and description, with actions that play and edit it. */
class PlaylistPageActivity : KMSActivity() {
    companion object {
        /**
         * Only this key belongs to this class; the id and name extras use NewPlaylistActivity's
         * keys.
         */
        private const val INTENT_THUMBNAIL_URL = "thumbnailUrl"

        /** isOfflineMode switches nothing that a caller uses. */
        fun startActivity(
            activity: AppCompatActivity,
            playlistId: String,
            name: String?,
            thumbnailUrl: String?,
            options: ActivityOptionsCompat,
            isOfflineMode: Boolean
        ) {
            val intent = Intent(activity, PlaylistPageActivity::class.java)
            intent.putExtra(NewPlaylistActivity.INTENT_PLAYLIST_ID, playlistId)
            intent.putExtra(NewPlaylistActivity.INTENT_PLAYLIST_NAME, name)
            intent.putExtra(INTENT_THUMBNAIL_URL, thumbnailUrl)
            // The options bundle carries the shared-element transition for the thumbnail.
            activity.startActivity(intent, options.toBundle())
        }
    }

    private var mPlaylist: KMSPlaylist? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playlist_page)

        toolbar.setBackgroundColor(Utils.getAppColor(this))
        toolbar.title = intent.getStringExtra(NewPlaylistActivity.INTENT_PLAYLIST_NAME)
        toolbar.ellipsizeTitle()
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.close_icon, null)
        // Finishing after the transition lets the thumbnail animate back into the list row.
        toolbar.setNavigationOnClickListener { supportFinishAfterTransition() }
        toolbar.inflateMenu(R.menu.playlist_page)
        toolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.action_play) play() else edit()
            true
        }

        // Must equal the name PlaylistsAdapter gives the row thumbnail, the playlist id, for the
        // transition to match.
        ViewCompat.setTransitionName(playlistThumbnail, intent.getStringExtra(NewPlaylistActivity.INTENT_PLAYLIST_ID))
        val thumbnailUrl = intent.getStringExtra(INTENT_THUMBNAIL_URL)
        // Picasso is skipped for a null or empty URL, leaving the view as the layout set it.
        if (!thumbnailUrl.isNullOrEmpty())
            Picasso.with(this).load(thumbnailUrl).into(playlistThumbnail)

        loadPlaylist()
    }

    private fun loadPlaylist() {
        KMS.getInstance(this).playlistsController.getPlaylist(
            intent.getStringExtra(NewPlaylistActivity.INTENT_PLAYLIST_ID),
            object : KMSPlaylistsController.OnGetPlaylistListener {
                override fun onGetPlaylistCompleted(playlist: KMSPlaylist) {
                    mPlaylist = playlist
                    toolbar.title = playlist.name
                    (application as KMSApplication).setCurrentEntryList(playlist.entries)
                    playlistDescription.init(playlist)
                }

                override fun onGetPlaylistFailed() {
                    Utils.generateAlert(this@PlaylistPageActivity, R.string.unknown_error)
                }
            })
    }

    /** Plays the current entry list from its first entry. */
    private fun play() {
        val app = application as KMSApplication
        // Does nothing until an entry list has been stored.
        val entries = app.currentEntryList?.entries ?: return
        // Index 0 starts at the first entry; setPlaylistData keeps only the entries and the index.
        app.setPlaylistData(entries, null, 0, null, "Playlist", false)
        playPlaylist()
    }

    private fun edit() {
        // Edit does nothing until the playlist has loaded.
        val playlist = mPlaylist ?: return
        NewPlaylistActivity.startEditActivity(
            this, playlist.playlistId, playlist.name, playlist.description,
            playlist.tags.joinToString(","), playlist.entriesCsvList
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads after an edit so the name and description show the saved values.
        if (requestCode == NewPlaylistActivity.INTENT_EDIT_PLAYLIST_RESULT_CODE && resultCode == Activity.RESULT_OK)
            loadPlaylist()
    }
}
