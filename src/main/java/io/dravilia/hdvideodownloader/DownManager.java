/*
 * Keeps a static queue of DownItem objects and runs at most one transfer at a time.
 * requestDownload claims the shared Common.NOW_DOWNLOAD flag and starts a thread for the first
 * item with status 0, and download streams that URL to a file. Its UI-thread callback then marks
 * or drops the item, clears the flag and calls requestDownload again, so the queue drains in
 * order. init must run before addItem or requestDownload, since both use the list and the activity
 * it sets.
 */
package io.dravilia.hdvideodownloader;

import android.content.Context;

import io.dravilia.hdvideodownloader.common.Common;
import io.dravilia.hdvideodownloader.common.DownloadAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;

/**
 * The download queue. Items are fetched one at a time, off the UI thread, into
 * Common.getVideoDir(); the list, the badge and the activity are updated on the UI thread.
 */
public class DownManager {

    /**
     * Null until init. The UI thread and the worker thread share it without locking.
     */
    public static LinkedList<DownItem> linkedList;
    /** The adapter that the Downloads tab shows; DownloadFragment sets it. */
    public static DownloadAdapter adapter;
    private static MainActivity activity;

    /**
     * One shared Runnable, posted with runOnUiThread so that adapter updates happen on the UI
     * thread. It does nothing until DownloadFragment has set the adapter.
     */
    private static final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) adapter.refresh();
        }
    };

    /** Takes the activity; a list that already holds items is kept. */
    public static void init(Context context) {
        // The context must be a MainActivity, or this cast throws ClassCastException.
        activity = (MainActivity) context;
        if (linkedList == null) linkedList = new LinkedList<>();
    }

    public static void addItem(DownItem item) {
        linkedList.add(item);
        // The badge counts every item in the list, finished ones included, because only failed
        // items are removed.
        activity.showBadge(linkedList.size());
    }

    /** Starts the first queued item, unless a download is already running. */
    public static void requestDownload() {
        // The flag is set on the calling thread before the worker starts, so a second call right
        // after this one returns at once and no parallel download starts.
        if (Common.NOW_DOWNLOAD) return;
        for (final DownItem item : linkedList) {
            if (item.getStatus() == 0) {
                Common.NOW_DOWNLOAD = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        download(item);
                    }
                }).start();
                return;
            }
        }
    }

    private static void download(final DownItem item) {
        final MainActivity main = activity;
        // The name is appended to the directory string with no separator added.
        File file = new File(Common.getVideoDir(main) + item.getName());
        boolean completed = false;
        try {
            URLConnection conn = new URL(item.getURL()).openConnection();
            // -1 when the server sends no length.
            long length = conn.getContentLengthLong();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                item.setSize(Math.max(length, 0));
                // Example: a length of -1 gives size 0 and status 3; a length of 12 gives size 12
                // and status 1.
                item.setStatus(length > 0 ? 1 : 3);
                main.runOnUiThread(refresh);
                byte[] buffer = new byte[8192];
                long read = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    // A refresh is posted only when the whole percent changes, so a file causes at
                    // most about 100 posts. A 12-byte body read in one chunk goes from 0 to 100 in
                    // a single step.
                    if (length <= 0) {
                        item.setSize(read);
                    } else if (read * 100 / length != item.getProgress()) {
                        item.setProgress((int) (read * 100 / length));
                        main.runOnUiThread(refresh);
                    }
                }
                item.setSize(read);
            }
            completed = true;
        } catch (IOException e) {
            e.printStackTrace();
            // Deletes the partial file. Any IOException lands here, including the one
            // HttpURLConnection's getInputStream throws for an error status such as 404.
            file.delete();
        }
        // completed is reassigned, so the anonymous Runnable needs a final copy.
        final boolean done = completed;
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    item.setProgress(100);
                    item.setStatus(2);
                } else {
                    // A failed item leaves the list, so the queue goes on with the next one.
                    linkedList.remove(item);
                    if (linkedList.isEmpty()) main.hideBadge();
                    else main.showBadge(linkedList.size());
                }
                refresh.run();
                // Cleared before requestDownload; otherwise that call would return at once and the
                // queue would stall.
                Common.NOW_DOWNLOAD = false;
                // Runs only for a finished file, and before the next queued item is started.
                if (done) main.switchVideoAfterDownload();
                requestDownload();
            }
        });
    }
}
