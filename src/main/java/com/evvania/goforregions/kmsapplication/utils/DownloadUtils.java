/*
 * Places each entry's download at downloads/<entry id> under the app's files directory.
 * validateDownload fails with a string resource id when the entry has no media URL, or when that
 * folder is missing and cannot be created. Otherwise it passes the file path to the listener.
 */
package com.evvania.goforregions.kmsapplication.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evvania.goforregions.kmsapplication.R;
import com.evvania.kaltura.kmssdk.Models.KMSEntry;

import java.io.File;

public class DownloadUtils {

    public interface OnValidateDownloadListener {
        void onValidateDownloadSucceeded(String filePath);

        /** errorCode is the string resource that tells why. */
        void onValidateDownloadFailed(int errorCode);
    }

    /** Where an entry's download is kept, in the app's own files. */
    public static File getDownloadFile(Context context, KMSEntry entry) {
        // The same path is used for existence checks, deletion and validation, so they always
        // agree.
        return new File(new File(context.getFilesDir(), "downloads"), entry.getId());
    }

    public static void validateDownload(KMSEntry entry, Context context, OnValidateDownloadListener listener) {
        File file = getDownloadFile(context, entry);
        if (TextUtils.isEmpty(entry.getMediaUrl())) {
            listener.onValidateDownloadFailed(R.string.download_no_media);
        } else if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
            listener.onValidateDownloadFailed(R.string.download_folder_error);
        } else {
            listener.onValidateDownloadSucceeded(file.getPath());
        }
    }
}
