/*
 * Static helpers that the screens share: reading the app colour, hiding the keyboard, showing
 * alerts and share choosers, formatting durations, finding entries in a list, marking 360 entries
 * and preparing the upload folder. None of them keeps state; colour and downloads are handed to
 * the application object and to DownloadListHolder.
 */
package com.evvania.goforregions.kmsapplication.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evvania.goforregions.kmsapplication.KMSApplication;
import com.evvania.goforregions.kmsapplication.R;
import com.evvania.goforregions.kmsapplication.data.DownloadListHolder;
import com.evvania.kaltura.kmssdk.Models.KMSEntry;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class Utils {

    public static int getAppColor(Context context) {
        // The application context must be a KMSApplication, or the cast throws ClassCastException.
        return ((KMSApplication) context.getApplicationContext()).getAppColor();
    }

    public static void closeKeyboard(Activity activity) {
        // The decor view's window token serves whatever view has focus, so the focused view never
        // has to be found.
        View view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void setStatusBarColor(int color, Activity activity) {
        activity.getWindow().setStatusBarColor(color);
    }

    public static void generateAlert(Context context, int messageRes) {
        // A null listener on the OK button just lets the dialog dismiss.
        new AlertDialog.Builder(context)
                .setMessage(messageRes)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /** Sets the text with its web links clickable. */
    public static void setTextWithLinks(TextView textView, String text) {
        textView.setText(text);
        // Linkify works on the text already set, so it has to follow setText; a later setText
        // replaces the linked text.
        Linkify.addLinks(textView, Linkify.WEB_URLS);
    }

    /** 75 gives "1:15", 3725 gives "1:02:05". */
    public static String secondsToFormattedTime(int seconds) {
        // Below an hour the minutes are not wrapped, so 3599 gives "59:59"; from 3600 up the
        // minutes are taken modulo 60.
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** The list may hold a trailing null (the loading row). */
    public static KMSEntry getEntryById(List<KMSEntry> entries, String entryId) {
        for (KMSEntry entry : entries) {
            // The first match is returned; with no match the loop ends and null is returned.
            if (entry != null && entry.getId().equals(entryId)) return entry;
        }
        return null;
    }

    public static boolean downloadAllowed(Activity activity, KMSEntry entry) {
        // Only the media URL decides: a null or empty URL forbids the download.
        return !TextUtils.isEmpty(entry.getMediaUrl());
    }

    public static void onShareClick(Activity activity, KMSEntry entry) {
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, entry.getName())
                .putExtra(Intent.EXTRA_TEXT, entry.getShareUrl());
        // The chooser asks the user for a target app each time, titled with the share string.
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share)));
    }

    /** Shows a 360 mark beside the duration of an entry tagged 360, and clears it otherwise. */
    public static void set360Icon(Context context, KMSEntry entry, TextView durationView) {
        // The tag must equal "360" exactly; tags are trimmed when parsed, so " 360" in the
        // server's list still matches.
        boolean is360 = entry.getTags() != null && entry.getTags().contains("360");
        durationView.setCompoundDrawablesWithIntrinsicBounds(0, 0, is360 ? R.drawable.icon_360 : 0, 0);
    }

    public static void startDownloadFile(Activity activity, String filePath, KMSEntry entry) {
        DownloadListHolder.getInstance().startDownload(activity, filePath, entry);
    }

    /** A folder in the app's files for media to upload; it is made when missing. */
    public static String getUploadMediaPath(Context context) {
        File folder = new File(context.getFilesDir(), "upload");
        // mkdirs leaves an existing folder as it is, and the path is returned either way.
        folder.mkdirs();
        return folder.getPath();
    }
}
