/*
 * Drives the real download path against a local HTTP server. WebViewClient hooks probe candidate
 * URLs, the save dialog queues an item, and DownManager fetches it on its worker thread. The tests
 * then wait on the main looper for status 2 before checking files, the badge and the visible tab.
 * The server routes decide what each probe sees: video content, an HTML page or a 404. Static
 * helpers build URLs on the server's port and reach the latest dialog and its name field.
 */
package io.dravilia.hdvideodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import io.dravilia.hdvideodownloader.common.Common;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTest {

    /**
     * Body of every video response. Tests compare saved files with it byte for byte, and item
     * sizes with its length.
     */
    static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
    static HttpServer server;
    /**
     * Counts only /page.mp4 requests, so a test can tell when the probe has reached the server.
     */
    static final AtomicInteger pageHits = new AtomicInteger();

    /** Serves /clip.mp4 and /b.mp4 as video/mp4, /page.mp4 as text/html; anything else is a 404. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean video = path.equals("/clip.mp4") || path.equals("/b.mp4");
            if (path.equals("/page.mp4")) pageHits.incrementAndGet();
            byte[] body = video ? VIDEO : "<html></html>".getBytes();
            exchange.getResponseHeaders().set("Content-Type", video ? "video/mp4" : "text/html");
            // The content length is the exact body size. /page.mp4 gets 200 with HTML, and any
            // other path, such as /missing.mp4 or /next.mp4, gets a 404.
            exchange.sendResponseHeaders(video || path.equals("/page.mp4") ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    static String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Lets the save dialog open without going through the runtime permission request.
     */
    void grantStorage() {
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The most recent dialog Robolectric saw, or null if none was shown.
     */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static EditText nameField() {
        return dialog().findViewById(R.id.edt_save);
    }

    /**
     * An HTML response leads to no dialog, and a video response leads to the save dialog. The
     * dialog keeps the first video URL even though another candidate arrives while its message is
     * still pending.
     */
    @Test
    public void videoResourceOpensTheDialog() throws Exception {
        launch();
        grantStorage();
        WebViewClient client = shadowOf(a.mWebView).getWebViewClient();
        client.onLoadResource(a.mWebView, url("/page.mp4"));
        waitFor(() -> pageHits.get() > 0);
        // the probe posts nothing for a page; give it time to read the header, then run the looper
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog());

        client.onLoadResource(a.mWebView, url("/clip.mp4"));
        // another candidate loads after the probe has posted and before its message is handled
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        // Sent while the probe's result for clip.mp4 is still queued. The loop above waited, up to
        // about five seconds, for the looper to stop being idle.
        client.onLoadResource(a.mWebView, url("/next.mp4"));
        waitFor(() -> dialog() != null && dialog().isShowing());
        dialog().findViewById(R.id.layout_download).performClick();
        // The queued item carries clip.mp4, not next.mp4, which arrived later and answers 404.
        assertEquals(url("/clip.mp4"), DownManager.linkedList.getFirst().getURL());
        // the finished download brings the videos tab up in place of the browser
        waitFor(() -> a.frame.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.browserLayout.getVisibility());

        // A URL without a video extension is loaded straight away and is still reported as
        // handled.
        assertTrue(client.shouldOverrideUrlLoading(a.mWebView, "http://example.com/news"));
        assertEquals("http://example.com/news", shadowOf(a.mWebView).getLastLoadedUrl());
        // a candidate link that is not a video loads once probed
        assertTrue(client.shouldOverrideUrlLoading(a.mWebView, url("/page.mp4")));
        waitFor(() -> url("/page.mp4").equals(shadowOf(a.mWebView).getLastLoadedUrl()));
    }

    /**
     * Without the storage grant, the probe asks for WRITE_EXTERNAL_STORAGE and holds the dialog
     * back. A granted result with request code 1 then shows the dialog at once.
     */
    @Test
    public void dialogWaitsForTheStoragePermission() throws Exception {
        launch();
        shadowOf(a.mWebView).getWebViewClient().onLoadResource(a.mWebView, url("/clip.mp4"));
        waitFor(() -> shadowOf(a).getLastRequestedPermission() != null);
        assertNull(dialog());
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);

        grantStorage();
        a.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(dialog().isShowing());
        dialog().findViewById(R.id.layout_download).performClick();
        assertEquals(url("/clip.mp4"), DownManager.linkedList.getFirst().getURL());
        // Reaching status 2 shows that the file was fetched after the permission flow.
        waitFor(() -> DownManager.linkedList.getFirst().getStatus() == 2);
    }

    /**
     * The hint is HVD_ plus digits plus .mp4. Cancel queues nothing, an empty field saves under
     * the hint, and a typed name gets .mp4 appended.
     */
    @Test
    public void dialogNamesTheFile() throws Exception {
        launch();
        a.showDownloadDialog(true, url("/clip.mp4"));
        String hint = nameField().getHint().toString();
        assertTrue(hint, hint.matches("HVD_\\d+\\.mp4"));
        dialog().findViewById(R.id.layout_cancel).performClick();
        assertFalse(dialog().isShowing());
        assertTrue(DownManager.linkedList.isEmpty());

        a.showDownloadDialog(true, url("/clip.mp4"));
        hint = nameField().getHint().toString();
        dialog().findViewById(R.id.layout_download).performClick();
        assertEquals(hint, DownManager.linkedList.getLast().getName());
        waitFor(() -> DownManager.linkedList.getLast().getStatus() == 2);

        a.showDownloadDialog(true, url("/clip.mp4"));
        nameField().setText("clip");
        dialog().findViewById(R.id.layout_download).performClick();
        assertEquals("clip.mp4", DownManager.linkedList.getLast().getName());
        waitFor(() -> DownManager.linkedList.getLast().getStatus() == 2);
    }

    /**
     * Builds an unqueued item whose URL points at the given path on the test server.
     */
    static DownItem item(String name, String path) {
        DownItem item = new DownItem();
        item.setName(name);
        item.setURL(url(path));
        return item;
    }

    /**
     * Three items are queued, and the middle one gets a 404. That item is removed, the badge drops
     * from 3 to 2, and both other files are saved with full size and progress.
     */
    @Test
    public void queueDownloadsOneAfterAnother() throws Exception {
        launch();
        a.downloads.performClick();
        waitFor(() -> DownManager.adapter != null);
        AtomicInteger refreshes = new AtomicInteger();
        DownManager.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes.incrementAndGet();
            }
        });
        DownItem first = item("first.mp4", "/clip.mp4");
        DownItem second = item("second.mp4", "/b.mp4");
        DownManager.addItem(first);
        DownManager.addItem(item("missing.mp4", "/missing.mp4"));
        DownManager.addItem(second);
        assertEquals("3", MainActivity.badge.getText().toString());
        DownManager.requestDownload();
        // Returns at once because the first call set NOW_DOWNLOAD, so only one worker runs.
        DownManager.requestDownload();
        // Waiting for the flag as well ensures the last callback ran in full, including its
        // requestDownload that found nothing queued.
        waitFor(() -> second.getStatus() == 2 && !Common.NOW_DOWNLOAD);

        assertEquals(2, DownManager.linkedList.size());
        assertEquals("2", MainActivity.badge.getText().toString());
        for (DownItem done : DownManager.linkedList) {
            // The size equals the bytes read, 12 here.
            assertEquals(VIDEO.length, done.getSize());
            assertEquals(100, done.getProgress());
            File file = new File(Common.getVideoDir(a) + done.getName());
            assertArrayEquals(VIDEO, Files.readAllBytes(file.toPath()));
        }
        // The failed item's file was deleted.
        assertFalse(new File(Common.getVideoDir(a) + "missing.mp4").exists());
        assertTrue(refreshes.get() > 0);
        // After the downloads the activity has switched to the videos tab.
        assertEquals(View.VISIBLE, a.vVideos.getVisibility());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag(a.TAG_VIDEOS).isAdded());
    }

    /**
     * As these cases show, checkVideoExtension prefers an extension in the query over the one in
     * the path and falls back to .mp4. checkAvailableDownload also prefers the query, but answers
     * "novideo" for types that are not video, such as .mp3.
     */
    @Test
    public void extensionRules() {
        assertEquals(".3gp", Common.checkVideoExtension("http://x/a.mp4?f=b.3gp"));
        assertEquals(".avi", Common.checkVideoExtension("http://x/a.avi"));
        assertEquals(".mp4", Common.checkVideoExtension("http://x/page"));
        assertEquals(".mp4", Common.checkAvailableDownload("http://x/a.flv?f=b.mp4"));
        assertEquals(".mkv", Common.checkAvailableDownload("http://x/a.mkv"));
        assertEquals("novideo", Common.checkAvailableDownload("http://x/a.mp3"));
    }
}
