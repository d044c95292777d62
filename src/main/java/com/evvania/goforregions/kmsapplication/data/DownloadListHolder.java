/*
 * Downloads entries' media on background threads through one shared instance. startDownload
 * registers a cancel receiver and marks the entry as downloading. Its thread copies the media URL
 * into a .part file, sending a progress broadcast each time the percentage changes, and renames
 * the file when done. Every run ends by deleting an unfinished part file, unmarking the entry,
 * unregistering the receiver and sending the finished broadcast. Downloaded means the file at
 * DownloadUtils.getDownloadFile exists. Downloading means the id is in the in-memory set.
 */
package com.evvania.goforregions.kmsapplication.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evvania.goforregions.kmsapplication.utils.DownloadUtils;
import com.evvania.kaltura.kmssdk.Models.KMSEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads entries' media in the background and knows which are downloading or downloaded. It
 * sends the progress and finished broadcasts and stops a download on its cancel broadcast.
 */
public class DownloadListHolder {
    public static final String ACTION_PROGRESS = "com.kaltura.DownloadEntryProgressBroadcast";
    public static final String ACTION_FINISHED = "com.kaltura.DownloadEntryFinishedBroadcast";
    public static final String ACTION_CANCEL = "com.kaltura.DownloadEntryCancelBroadcast";
    private static final DownloadListHolder sInstance = new DownloadListHolder();
    /**
     * Synchronized because the calling thread adds ids and download threads remove them.
     */
    private final Set<String> mDownloading = Collections.synchronizedSet(new HashSet<>());

    public static DownloadListHolder getInstance() {
        return sInstance;
    }

    public boolean isDownloading(String entryId) {
        return mDownloading.contains(entryId);
    }

    public boolean isDownloaded(Context context, KMSEntry entry) {
        return DownloadUtils.getDownloadFile(context, entry).exists();
    }

    public void deleteDownloadedEntry(Context context, KMSEntry entry) {
        DownloadUtils.getDownloadFile(context, entry).delete();
    }

    /** Downloads into filePath + ".part" and renames it to filePath once complete. */
    public void startDownload(Context context, String filePath, KMSEntry entry) {
        Context appContext = context.getApplicationContext();
        String entryId = entry.getId();
        // Set by the receiver on the main thread and read by the worker thread.
        AtomicBoolean cancelled = new AtomicBoolean();
        BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every download hears each cancel broadcast; comparing the EntryId extra stops
                // only the matching one.
                if (entryId.equals(intent.getStringExtra("EntryId"))) cancelled.set(true);
            }
        };
        appContext.registerReceiver(cancelReceiver, new IntentFilter(ACTION_CANCEL));
        // Added before the thread starts, so isDownloading is true as soon as this returns.
        mDownloading.add(entryId);
        new Thread(() -> {
            File part = new File(filePath + ".part");
            boolean complete = false;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(entry.getMediaUrl()).openConnection();
                // Is -1 when the server gives no length, and progress then stays 0.
                long total = connection.getContentLength();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    long read = 0;
                    int lastProgress = -1;
                    // Cancellation is checked before each read, so a cancel stops the copy within
                    // one 8192-byte buffer.
                    for (int n; !cancelled.get() && (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        read += n;
                        // Computed in long so 100 * read cannot overflow. For example, 500000 of
                        // 2000000 bytes gives 25.
                        int progress = total > 0 ? (int) (100 * read / total) : 0;
                        // Broadcasting only on change sends at most one message per percent.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            appContext.sendBroadcast(new Intent(ACTION_PROGRESS)
                                    .putExtra("EntryId", entryId).putExtra("DownloadProgress", progress));
                        }
                    }
                }
                // A cancel that lands after the last read still skips the rename; a failed rename
                // also counts as incomplete.
                complete = !cancelled.get() && part.renameTo(new File(filePath));
            } catch (IOException e) {
                // a failed download ends like a cancelled one
            }
            // Runs after success, cancellation and IOException alike, so a part file is left
            // behind only when the delete itself fails.
            if (!complete) part.delete();
            mDownloading.remove(entryId);
            // The receiver stays registered until its download ends, on whichever path it ends.
            appContext.unregisterReceiver(cancelReceiver);
            appContext.sendBroadcast(new Intent(ACTION_FINISHED).putExtra("EntryId", entryId));
        }).start();
    }
}
