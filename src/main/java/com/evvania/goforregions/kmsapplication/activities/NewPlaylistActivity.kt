/*
 * Runs a form that either creates a playlist or edits one, chosen by the edit-mode flag each
 * companion launcher puts in the intent. In create mode the save control sends the title,
 * description and comma-joined tags to the playlists controller. When opened from a channel
 * flagged as not empty, it first opens the media picker and creates the playlist once picked entry
 * IDs come back through onActivityResult. A created playlist may then get one entry added, and its
 * ID, name and URL are returned to the caller. Edit mode prefills the fields from the intent,
 * enables saving only after a change, and sends an update that returns no data.
 */
package com.evvania.goforregions.kmsapplication.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.evvania.goforregions.kmsapplication.R
import com.evvania.goforregions.kmsapplication.adapters.TagsSuggestionsAdapter
import com.evvania.goforregions.kmsapplication.chip.ChipLayout
import com.evvania.goforregions.kmsapplication.utils.Utils
import com.evvania.kaltura.kmssdk.Controllers.KMSPlaylistsController
import com.evvania.kaltura.kmssdk.KMS
import com.evvania.kaltura.kmssdk.Models.KMSPlaylist

import kotlinx.android.synthetic.main.activity_new_playlists.*

import org.apache.commons.lang3.StringUtils

class NewPlaylistActivity : KMSActivity() {
    companion object {
        private const val INTENT_PLAYLIST_EDIT_MODE = "playlistEditMode"
        private const val INTENT_PLAYLIST_TAGS = "playlistTags"
        private const val INTENT_PLAYLIST_ENTRIES_IDS = "playlistEntriesIds"
        private const val INTENT_PLAYLIST_DESCRIPTION = "playlistDescription"
        const val INTENT_ENTRY_ID = "entryId"
        const val INTENT_PLAYLIST_ID = "playlistId"
        const val INTENT_PLAYLIST_NAME = "playlistName"
        const val INTENT_PLAYLIST_URL = "playlistUrl"
        const val INTENT_CHANNEL_ID = "channelId"
        const val INTENT_IS_EMPTY_CHANNEL = "isEmptyChannel"
        const val INTENT_ENTRIES_IDS = "entriesIds"
        /**
         * The caller tells create and edit results apart by these request codes, since the edit
         * result carries no extras.
         */
        const val INTENT_NEW_PLAYLIST_RESULT_CODE = 5456
        const val INTENT_EDIT_PLAYLIST_RESULT_CODE = 5457

        /**
         * Create mode for adding one entry: after the playlist is created, this entry ID is added
         * to it before the activity finishes.
         */
        fun startActivity(activity: AppCompatActivity, entryId: String?) {
            val intent = Intent(activity, NewPlaylistActivity::class.java)
            intent.putExtra(INTENT_ENTRY_ID, entryId)
            intent.putExtra(INTENT_PLAYLIST_EDIT_MODE, false)
            activity.startActivityForResult(intent, INTENT_NEW_PLAYLIST_RESULT_CODE)
        }

        /**
         * Create mode tied to a channel; a channel flagged as not empty sends the user to the
         * media picker before anything is created.
         */
        fun startActivityFromChannel(
            activity: AppCompatActivity,
            channelId: String,
            isEmptyChannel: Boolean
        ) {
            val intent = Intent(activity, NewPlaylistActivity::class.java)
            intent.putExtra(INTENT_CHANNEL_ID, channelId)
            intent.putExtra(INTENT_IS_EMPTY_CHANNEL, isEmptyChannel)
            intent.putExtra(INTENT_PLAYLIST_EDIT_MODE, false)
            activity.startActivityForResult(intent, INTENT_NEW_PLAYLIST_RESULT_CODE)
        }

        /**
         * Edit mode; tags come as one comma-separated string, and entriesIds is passed unchanged
         * to the update call.
         */
        fun startEditActivity(
            activity: AppCompatActivity,
            playlistId: String,
            name: String,
            description: String,
            tags: String,
            entriesIds: String
        ) {
            val intent = Intent(activity, NewPlaylistActivity::class.java)
            intent.putExtra(INTENT_PLAYLIST_EDIT_MODE, true)
            intent.putExtra(INTENT_PLAYLIST_ID, playlistId)
            intent.putExtra(INTENT_PLAYLIST_NAME, name)
            intent.putExtra(INTENT_PLAYLIST_DESCRIPTION, description)
            intent.putExtra(INTENT_PLAYLIST_TAGS, tags)
            intent.putExtra(INTENT_PLAYLIST_ENTRIES_IDS, entriesIds)
            activity.startActivityForResult(intent, INTENT_EDIT_PLAYLIST_RESULT_CODE)
        }
    }

    /**
     * Resolved once, on first use in setupToolbar.
     */
    private val mAppColor: Int by lazy { Utils.getAppColor(this) }

    private var mIsEditMode = false
    /**
     * Entry IDs returned by the media picker; stays null unless the picker path ran, and is then
     * sent as an empty string.
     */
    private var entriesIds: String? = null
    // set once the playlist exists, so that a retry after a failed entry add does not create it again
    private var mCreatedPlaylist: KMSPlaylist? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_playlists)

        // Read before the setup calls, since the toolbar title, save label and listeners all
        // branch on it.
        mIsEditMode = intent.getBooleanExtra(INTENT_PLAYLIST_EDIT_MODE, false)

        setupToolbar()
        setContentTexts()
        setupTitle(mIsEditMode)

        // Runs after setupTitle, so the title is already filled in when the edit-mode watchers are
        // attached.
        if (mIsEditMode)
            setupEditData()

        initializeFocus()
    }

    /**
     * Wires the title field and the save control for the chosen mode; in both modes saving starts
     * disabled and only the listeners enable it.
     */
    private fun setupTitle(editMode: Boolean) {

        if (!editMode) {
            // Shows the clear icon only while the title is focused and not blank.
            titleEditText.onFocusChangeListener =
                View.OnFocusChangeListener { _, hasFocus ->
                    toggleVisibilityClearTitleImage(hasFocus && !titleEditText.text.isNullOrBlank())
                }

            // In create mode a non-blank title is the only condition for saving, e.g. typing only
            // spaces keeps saving disabled.
            titleEditText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    val hasText = s.isNotBlank()
                    saveText.isEnabled = hasText
                    toggleVisibilityClearTitleImage(hasText)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            clearTitleImage.setOnClickListener { titleEditText.setText("") }
            saveText.setOnClickListener {

                // Same test as the save label in setupToolbar: a missing channel extra, or a
                // missing empty-channel flag (default true), saves directly; otherwise the picker
                // opens and creation continues in onActivityResult.
                val channelId = intent.getStringExtra(INTENT_CHANNEL_ID)
                val isEmptyChannel = intent.getBooleanExtra(INTENT_IS_EMPTY_CHANNEL, true)
                if (channelId == null || isEmptyChannel)
                    savePlaylist()
                else
                    AddMediaPageActivity.startActivity(this, channelId)
            }

        } else {
            // Set before setupEditData attaches its title watcher, so this prefill does not fire
            // it.
            titleEditText.setText(intent.getStringExtra(INTENT_PLAYLIST_NAME))
            titleEditText.isEnabled = true
            saveText.setOnClickListener {
                updatePlaylist()
            }
        }
        // Runs after any setText above, so each mode opens with saving disabled until the user
        // edits.
        saveText.isEnabled = false
    }

    /**
     * Prefills description and tags from the intent, then attaches listeners that enable saving
     * once a field differs from its original value and the title is not blank. The fields are
     * filled before the listeners are added, so prefilling alone leaves saving disabled. Only a
     * blank title disables saving again; reverting a change does not.
     */
    private fun setupEditData() {
        val playlistDescription = intent.getStringExtra(INTENT_PLAYLIST_DESCRIPTION)
        val playlistTags = intent.getStringExtra(INTENT_PLAYLIST_TAGS)
        val name = intent.getStringExtra(INTENT_PLAYLIST_NAME)
        descriptionEditText.setText(playlistDescription)

        tagsView.setAdapter(TagsSuggestionsAdapter(this))
        // Tags arrive as one comma-joined string; "news,sport" becomes two chips, and an empty
        // string adds none.
        playlistTags.let {
            if (it.isNotEmpty())
                tagsView.setText(it.split(","))
        }

        // Enables saving when the description differs from the original and a title is present.
        descriptionEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (playlistDescription != s.toString() && !titleEditText.text.isNullOrBlank()) {
                    saveText.isEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Compares all three fields against the intent values, so a title edit enables saving if
        // any field is still changed.
        titleEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A blank title can't be saved; restoring the original title keeps the other changes.
                if (s.isNullOrBlank())
                    saveText.isEnabled = false
                else if (name != s.toString() || descriptionEditText.text.toString() != playlistDescription ||
                    tagsView.text.joinToString(",") != playlistTags) {
                    saveText.isEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        tagsView.setOnChipItemChangeListener(object :
            ChipLayout.ChipItemChangeListener {
            // Tags are compared as the chips joined by commas against the original string; with
            // original "a,b", removing "b" gives "a", which differs and enables saving.
            override fun onChipRemoved(pos: Int, txt: String?) {
                if (tagsView.text.joinToString(",") != playlistTags && !titleEditText.text.isNullOrBlank()) {
                    saveText.isEnabled = true
                }
            }

            override fun onChipAdded(pos: Int, txt: String?) {
                if (tagsView.text.joinToString(",") != playlistTags && !titleEditText.text.isNullOrBlank()) {
                    saveText.isEnabled = true
                }
            }

        })


    }

    /**
     * Leaves no input focused when the screen opens: closes the keyboard, clears each field, hides
     * the clear icon directly and parks focus on focusableView.
     */
    private fun initializeFocus() {
        Utils.closeKeyboard(this)
        titleEditText.clearFocus()
        toggleVisibilityClearTitleImage(false)
        descriptionEditText.clearFocus()
        tagsView.clearFocus()
        focusableView.requestFocus()
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's layout space reserved while it toggles.
     */
    private fun toggleVisibilityClearTitleImage(show: Boolean) {
        if (show)
            clearTitleImage.visibility = View.VISIBLE
        else
            clearTitleImage.visibility = View.INVISIBLE
    }

    private fun setupToolbar() {
        Utils.setStatusBarColor(mAppColor, this)

        toolbar.title = StringUtils.upperCase(getString(if (mIsEditMode) R.string.edit_playlist else R.string.create_playlist))
        toolbar.ellipsizeTitle()
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        toolbar.navigationIcon =
            ResourcesCompat.getDrawable(resources, R.drawable.close_icon, null)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // The label reads next only for a channel flagged as not empty, matching the branch in the
        // save click listener.
        saveText.text =
            if (intent.getStringExtra(INTENT_CHANNEL_ID) == null ||
                intent.getBooleanExtra(INTENT_IS_EMPTY_CHANNEL, true)
            )
                StringUtils.capitalize(getString(R.string.save))
            else StringUtils.capitalize(getString(R.string.next))
    }

    private fun setContentTexts() {
        titleText.text = StringUtils.capitalize(getString(R.string.title_asterisk))
        titleEditText.hint = StringUtils.capitalize(getString(R.string.playlist_title_hint))

        descriptionText.text = StringUtils.capitalize(getString(R.string.description))
        descriptionEditText.hint = StringUtils.capitalize(getString(R.string.playlist_description_hint))

        tagsText.text = StringUtils.capitalize(getString(R.string.tags))
        tagsView.setHint(StringUtils.capitalize(getString(R.string.playlist_tags_hint)))
    }

    /**
     * Creates the playlist from the current form values, or repeats only the entry add when one
     * was already created. Success reaches finish(playlist) either directly or through
     * saveEntryToPlaylist; failure hides the progress bar and shows an alert, leaving the form
     * open for another save.
     */
    private fun savePlaylist() {
        Utils.closeKeyboard(this)

        progressBar.visibility = View.VISIBLE

        // Returns before reading the form, so edits made after creation are not sent.
        mCreatedPlaylist?.let {
            saveEntryToPlaylist(it, intent.getStringExtra(INTENT_ENTRY_ID)!!)
            return
        }

        val controller = KMS.getInstance(this).playlistsController

        val name = titleEditText.text.toString()

        val channelId = intent.getStringExtra(INTENT_CHANNEL_ID)
        // A missing channel is sent as an empty string.
        val id = channelId ?: ""

        val description = descriptionEditText.text.toString()

        // Chips joined with commas, e.g. "news" and "sport" give "news,sport", the same format
        // edit mode splits back into chips.
        val tags = tagsView.text.joinToString(",")

        // Local value shadows the field; null, when no picker ran, becomes an empty string.
        val entriesIds = entriesIds?:""

        val listener = object : KMSPlaylistsController.OnCreatePlaylistListener {
            override fun onCreatePlaylistCompleted(playlist: KMSPlaylist) {
                mCreatedPlaylist = playlist
                val entryId: String? = intent.getStringExtra(INTENT_ENTRY_ID)
                // With no entry ID extra, as from the channel launcher, the activity finishes at
                // once; otherwise it finishes only after the entry is added.
                if (entryId.isNullOrEmpty())
                    finish(playlist)
                else
                    saveEntryToPlaylist(playlist, entryId)
            }

            override fun onCreatePlaylistFailed() {
                progressBar.visibility = View.GONE
                Utils.generateAlert(this@NewPlaylistActivity, R.string.failed_to_create_playlist)
            }
        }

        controller.createPlaylist(name, id, description, tags, entriesIds, listener)
    }

    /**
     * Sends the edited title, description and tags together with the entry IDs the caller passed
     * in the intent.
     */
    private fun updatePlaylist() {

        val playlistId = intent.getStringExtra(INTENT_PLAYLIST_ID)

        val playlistEntriesIds = intent.getStringExtra(INTENT_PLAYLIST_ENTRIES_IDS)
        progressBar.visibility = View.VISIBLE

        val controller = KMS.getInstance(this).playlistsController ?: return
        controller.updatePlaylist(playlistId, titleEditText.text.toString(), descriptionEditText.text.toString(), tagsView.text.joinToString(","), playlistEntriesIds, object :
            KMSPlaylistsController.OnUpdatePlaylistListener {
                override fun onUpdatePlaylistCompleted() {
                progressBar.visibility = View.GONE
                finish(null)
            }

            // Failure only hides the progress bar; the screen stays open with its edits and no
            // alert is shown.
            override fun onUpdatePlaylistFailed() {
                progressBar.visibility = View.GONE
            }

        })

    }

    /**
     * Adds one entry to the new playlist and finishes with that playlist on success; on failure
     * mCreatedPlaylist stays set, so the next save repeats only this call.
     */
    private fun saveEntryToPlaylist(playlist: KMSPlaylist, entryId: String) {
        KMS.getInstance(this).playlistsController
            .addEntry(playlist.playlistId, entryId,
                object : KMSPlaylistsController.OnAddEntryListener {
                    override fun onAddEntryCompleted() {
                        finish(playlist)
                    }

                    override fun onAddEntryFailed() {
                        progressBar.visibility = View.GONE
                        Utils.generateAlert(this@NewPlaylistActivity, R.string.unknown_error)
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // entries picked for the new playlist before it is created
        if (resultCode == Activity.RESULT_OK &&
            requestCode == AddMediaPageActivity.REQUEST_CODE
        ) {
            // Only an OK result for the picker's request code stores the IDs and starts creation;
            // any other result leaves the form open with nothing created.
            entriesIds = data?.getStringExtra(INTENT_ENTRIES_IDS)
            savePlaylist()
        }

    }

    /**
     * The keyboard is closed after super.onBackPressed, which finishes without this code setting a
     * result.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Utils.closeKeyboard(this)
    }

    /**
     * Edit mode returns RESULT_OK with no data; create mode returns the playlist's ID, name and
     * URL under the public extra keys, each null if playlist is null.
     */
    private fun finish(playlist: KMSPlaylist?) {
        if (mIsEditMode)
            setResult(Activity.RESULT_OK)
        else
            setResult(
                Activity.RESULT_OK,
                Intent()
                    .putExtra(INTENT_PLAYLIST_ID, playlist?.playlistId)
                    .putExtra(INTENT_PLAYLIST_NAME, playlist?.name)
                    .putExtra(INTENT_PLAYLIST_URL, playlist?.url)
            )
        finish()

    }
}
