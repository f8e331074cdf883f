/*
 * Checks MainActivity's browser side with Robolectric's WebView shadow. The tests cover the
 * startup layout and badge, how the address bar turns typed text into a URL, the site shortcuts,
 * the home, refresh and back buttons, the page callbacks and the device admin receiver in the
 * manifest. Each test launches the activity itself after the base class has reset the shared
 * static state. Results are read back from the shadow's last loaded URL, Common.SITE and the
 * newest alert dialog.
 */
package io.dravilia.hdvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.dravilia.hdvideodownloader.common.Common;
import io.dravilia.hdvideodownloader.common.DeviceAdmin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    /**
     * Shadow of the activity's WebView, which records loads, back calls and cache and history
     * clears instead of rendering.
     */
    ShadowWebView web() {
        return shadowOf(a.mWebView);
    }

    /**
     * Sets the address bar text and fires the GO editor action, the same path as pressing go on
     * the keyboard.
     */
    void go(String typed) {
        EditText bar = a.findViewById(R.id.et_weburl);
        bar.setText(typed);
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    /**
     * Message of the most recent AlertDialog. It throws a NullPointerException if no alert was
     * shown.
     */
    String lastAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void start() {
        // A queue set before launch survives DownManager.init, so the badge shows its size, 2.
        DownManager.linkedList = new LinkedList<>(Arrays.asList(new DownItem(), new DownItem()));
        launch();
        assertEquals(View.VISIBLE, a.browserLayout.getVisibility());
        assertEquals(View.GONE, a.frame.getVisibility());
        assertEquals(View.VISIBLE, a.layoutNotice.getVisibility());
        assertEquals(View.VISIBLE, a.vBrowser.getVisibility());
        assertEquals(View.INVISIBLE, a.vDownloads.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.badge.getVisibility());
        assertEquals("2", MainActivity.badge.getText().toString());
        assertEquals(2, DownManager.linkedList.size());
        // The fetched remote config was activated once the fetch completed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FirebaseRemoteConfig.getInstance().activateFetched());
    }

    @Test
    public void addressBarGo() {
        launch();
        String[][] cases = {
                {"cats", "http://www.google.com/m?q=cats"},
                {"funny cats", "http://www.google.com/m?q=funny%20cats"},
                {"example.com", "http://example.com"},
                {"https://example.org/a", "https://example.org/a"},
                {"foo.xyz", "http://www.google.com/m?q=foo.xyz"},
                {"", "http://www.google.com/m?q="},
        };
        for (String[] c : cases) {
            go(c[0]);
            assertEquals(c[1], web().getLastLoadedUrl());
            assertEquals(c[1], Common.SITE);
        }
        // Blocked sites show an alert instead of loading, so the last loaded URL stays the empty
        // search from the cases above.
        go("https://m.youtube.com/watch");
        assertEquals(a.getString(R.string.alert_youtube), lastAlert());
        go("dailymotion.com/video");
        assertEquals(a.getString(R.string.alert_wanning), lastAlert());
        assertEquals("http://www.google.com/m?q=", web().getLastLoadedUrl());
    }

    @Test
    public void shortcutsLoadTheirSites() {
        launch();
        Set<String> loaded = new LinkedHashSet<>();
        // Shortcut views are looked up by the resource names l1 to l16. The set shows that all 16
        // load different URLs, kept in click order.
        for (int i = 1; i <= 16; i++) {
            a.findViewById(a.getResources().getIdentifier("l" + i, "id", a.getPackageName())).performClick();
            loaded.add(web().getLastLoadedUrl());
        }
        assertEquals(16, loaded.size());
        assertEquals("https://www.facebook.com", loaded.iterator().next());
        assertEquals("http://www.tubidy.mobi", web().getLastLoadedUrl());
    }

    /**
     * Home clears the bar, loads an empty URL, clears the WebView's cache and history, and shows
     * the notice layout again.
     */
    @Test
    public void home() {
        launch();
        go("example.com");
        a.layoutNotice.setVisibility(View.GONE);
        a.btnHome.performClick();
        assertEquals(View.VISIBLE, a.layoutNotice.getVisibility());
        assertEquals("", ((EditText) a.findViewById(R.id.et_weburl)).getText().toString());
        assertEquals("", web().getLastLoadedUrl());
        assertTrue(web().wasClearCacheCalled());
        assertTrue(web().wasClearHistoryCalled());
    }

    @Test
    public void refresh() {
        launch();
        EditText bar = a.findViewById(R.id.et_weburl);
        bar.setText("example.com/page");
        a.btnRefresh.performClick();
        assertEquals("http://example.com/page", web().getLastLoadedUrl());
        bar.setText("https://example.com/b");
        a.btnRefresh.performClick();
        assertEquals("https://example.com/b", web().getLastLoadedUrl());
        Common.SITE = "https://m.youtube.com/";
        bar.setText("example.com/c");
        a.btnRefresh.performClick();
        assertEquals("https://example.com/b", web().getLastLoadedUrl());
    }

    /**
     * Back steps through the WebView history while there is any, and finishes the activity only
     * when there is none.
     */
    @Test
    public void backWalksHistoryThenLeaves() {
        launch();
        web().setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        assertFalse(a.isFinishing());
        web().setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /**
     * Starting a page hides the notice and shows the progress bar, and chrome progress values feed
     * that bar. Finishing a page hides the bar and writes the final URL to SITE and the address
     * bar. A blank page brings the notice back, and starting a blocked site raises its alert.
     */
    @Test
    public void pageEvents() {
        launch();
        WebViewClient client = web().getWebViewClient();
        ProgressBar progress = a.findViewById(R.id.prg);
        client.onPageStarted(a.mWebView, "http://example.com/", null);
        assertEquals(View.GONE, a.layoutNotice.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        web().getWebChromeClient().onProgressChanged(a.mWebView, 40);
        assertEquals(40, progress.getProgress());
        client.onPageFinished(a.mWebView, "http://example.com/final");
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals("http://example.com/final", Common.SITE);
        assertEquals("http://example.com/final",
                ((EditText) a.findViewById(R.id.et_weburl)).getText().toString());
        client.onPageCommitVisible(a.mWebView, "about:blank");
        assertEquals(View.VISIBLE, a.layoutNotice.getVisibility());
        client.onPageStarted(a.mWebView, "https://www.youtube.com/watch", null);
        assertEquals(a.getString(R.string.alert_youtube), lastAlert());
    }

    /**
     * The manifest must register DeviceAdmin for the admin-enabled broadcast with
     * BIND_DEVICE_ADMIN. DeviceAdminInfo's constructor parses the receiver's metadata and throws
     * if that is missing or invalid.
     */
    @Test
    public void deviceAdmin() throws Exception {
        launch();
        Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(a.getPackageName());
        ResolveInfo receiver = a.getPackageManager()
                .queryBroadcastReceivers(enabled, PackageManager.GET_META_DATA).get(0);
        assertEquals(DeviceAdmin.class.getName(), receiver.activityInfo.name);
        assertEquals(android.Manifest.permission.BIND_DEVICE_ADMIN, receiver.activityInfo.permission);
        new DeviceAdminInfo(a, receiver);
        // onDisableRequested returns fixed warning text.
        assertEquals("hoooooooo", new DeviceAdmin().onDisableRequested(a, enabled));
    }
}
