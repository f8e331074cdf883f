/*
 * Runs a bottom-tab shell around an in-app browser that spots video resources and queues them for
 * download. The browser tab shows a WebView that lives in the activity layout. The other three
 * tabs swap fragments into a container. As pages load, each resource or link that
 * Common.checkAvailableDownload does not mark "novideo" is probed on a background thread for its
 * Content-Type. A video type is posted to downloadHandler on the main thread, which checks storage
 * permission and opens a naming dialog that hands a DownItem to DownManager. checkUrl is shared by
 * the probes, the handler, the permission callback and the dialog, while isShowDownloadDialog
 * keeps a single dialog open at a time.
 */
package io.dravilia.hdvideodownloader;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.readystatesoftware.viewbadger.BadgeView;

import io.dravilia.hdvideodownloader.common.Common;
import io.dravilia.hdvideodownloader.fragments.BrowserFragment;
import io.dravilia.hdvideodownloader.fragments.DownloadFragment;
import io.dravilia.hdvideodownloader.fragments.MenuFragment;
import io.dravilia.hdvideodownloader.fragments.Videos_Fragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class MainActivity extends AppCompatActivity {

    /**
     * Mode flag shared through a static field; it starts at 0, switchVideoAfterDownload sets it to
     * 1, and downloadHandler sets it to 2 when a probe finds a video.
     */
    public static int SELECTMODE = 0;
    public static final String KEY_INTERSTITIAL_COUNT = "interstital_count";

    boolean isBrowser = true;
    final String TAG_BROWSER = "browser_frag";
    final String TAG_VIDEOS = "videos_frag";
    final String TAG_DOWNLOADS = "downloads_frag";
    final String TAG_SETTINGS = "settings_frag";
    Fragment browserFragment;
    InterstitialAd mInterstitialAd;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private AdView mAdView;
    private EditText weburl;
    private Button go;
    public WebView mWebView;
    /**
     * Log tag for the permission checks, taken from BrowserFragment's simple name rather than this
     * class's.
     */
    private String TAG = BrowserFragment.class.getSimpleName();
    /**
     * Last URL handed to a probe or offered for download; the empty string means none, and both
     * dialog buttons reset it to that so the same URL can be offered again.
     */
    String checkUrl = "";
    ProgressBar mProgressBar;
    ScrollView layoutNotice;
    RelativeLayout btnHome, btnRefresh;
    View vBrowser, vVideos, vDownloads, vSettings;
    LinearLayout browser, videos, downloads, settings;
    public enum Tabs {
        BROWSER, VIDEOS, DOWNLOADS, SETTINGS
    }

    RelativeLayout browserLayout;
    FrameLayout frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // sdkInitialize runs before activateApp, which logs the app activation event through the
        // initialised SDK.
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        AppEventsLogger.activateApp(this.getApplication());

        initRemoteConfig();
        // obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);
        browser = findViewById(R.id.browser);
        videos = findViewById(R.id.videos);
        downloads = findViewById(R.id.downloads);
        settings = findViewById(R.id.settings);
        vBrowser = findViewById(R.id.v_browser);
        vVideos = findViewById(R.id.v_videos);
        vDownloads = findViewById(R.id.v_downloads);
        vSettings = findViewById(R.id.v_settings);
        browserLayout = findViewById(R.id.browsercontent);
        frame = findViewById(R.id.container);

        // The browser tab only flips visibility and never replaces a fragment, so the WebView
        // keeps its page and history across tab switches; the banner is hidden while browsing.
        browser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isBrowser = true;
                mAdView.setVisibility(View.GONE);
                browserLayout.setVisibility(View.VISIBLE);
                frame.setVisibility(View.GONE);
                setIndicator(Tabs.BROWSER);
            }
        });
        videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isBrowser = false;

                // A new Videos_Fragment is committed only when none with this tag is visible, so
                // tapping the tab again while it is shown does not rebuild the list.
                Videos_Fragment myFragment = (Videos_Fragment) getSupportFragmentManager().findFragmentByTag(TAG_VIDEOS);
                if (myFragment == null || !myFragment.isVisible()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, new Videos_Fragment(), TAG_VIDEOS);
                    transaction.commit();
                }
                setIndicator(Tabs.VIDEOS);
                mAdView.setVisibility(View.VISIBLE);
                browserLayout.setVisibility(View.GONE);
                frame.setVisibility(View.VISIBLE);
            }
        });
        downloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isBrowser = false;
                // Downloads and settings commit a fresh fragment on every tap, replacing whatever
                // the container held.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, new DownloadFragment(), TAG_DOWNLOADS);
                transaction.commit();
                setIndicator(Tabs.DOWNLOADS);
                mAdView.setVisibility(View.VISIBLE);
                browserLayout.setVisibility(View.GONE);
                frame.setVisibility(View.VISIBLE);
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isBrowser = false;
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, new MenuFragment(), TAG_SETTINGS);
                transaction.commit();
                setIndicator(Tabs.SETTINGS);
                mAdView.setVisibility(View.VISIBLE);
                browserLayout.setVisibility(View.GONE);
                frame.setVisibility(View.VISIBLE);
            }
        });
        // mAdView is looked up after the tab listeners that use it are set; those listeners only
        // run on later clicks, by which time the field is assigned.
        mAdView = findViewById(R.id.adView);
        loadBanner();

        // DownManager is initialised here, before the badge code below reads
        // DownManager.linkedList.
        DownManager.init(this);
        btnRefresh = findViewById(R.id.layout_refresh);

        layoutNotice = findViewById(R.id.layout_notice);
        btnHome = findViewById(R.id.layout_home);

        weburl = findViewById(R.id.et_weburl);

        weburl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Go action is handled; returning false lets the default editor handling
                // continue for every action.
                if (actionId == EditorInfo.IME_ACTION_GO) {

                    String url = weburl.getText().toString();
                    // YouTube and Dailymotion are matched case-insensitively anywhere in the typed
                    // text and only raise an alert, so nothing is loaded for them.
                    if (url.matches("(?i).*youtube.*")) {

                        showYoutubeAlert();
                    } else if (url.matches("(?i).*dailymotion.*")) {

                        showWarningAlert();
                    }
                    else {

                        String SCHEME = "http://";

                        // A single run of letters and digits (for example "cats"), or any text
                        // containing a space, is treated as a search query rather than an address.
                        if(url.matches("[0-9|a-z|A-Z|ㄱ-ㅎ|ㅏ-ㅣ|가-힝]*")||url.matches(".* .*")){

                            url = "http://www.google.com/m?q="+Uri.encode(url);
                        }else if(url.matches("http.*")) {
                            // already carries a scheme, load as typed
                        }else if( url.matches(".*.com") ||
                                url.matches(".*.net") ||
                                url.matches(".*.kr") ||
                                url.matches(".*.co.kr") ||
                                url.matches(".*.co") ||
                                url.matches(".*.io") ||
                                url.matches(".*.tech") ||
                                url.matches(".*.org") ||
                                url.matches(".*.or.kr") ||
                                url.matches(".*.cn") ||
                                url.matches(".*.in") ||
                                url.matches(".*.us") ||
                                url.matches(".*.me") ||
                                url.matches(".*.jp") ||
                                url.matches(".*.fr") ||
                                url.matches(".*.id") ||
                                url.matches(".*.biz") ||
                                url.matches(".*.tv") ||
                                url.matches(".*.eu") ||
                                url.matches(".*.in") ||
                                url.matches(".*.pk")){

                            url = SCHEME+url;
                        }
                        else{
                            url = "http://www.google.com/m?q="+Uri.encode(url);

                        }
                        // Common.SITE holds the requested address until onPageFinished replaces it
                        // with the URL that actually finished loading.
                        Common.SITE = url;

                        mWebView.loadUrl(Common.SITE);
                    }
                    // The keyboard is hidden in every Go branch, including the two alert cases.
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(weburl.getWindowToken(),0);

                }
                return false;
            }
        });
        initIcons();
        mProgressBar = findViewById(R.id.prg);
        mWebView = findViewById(R.id.webview);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        // MyWebViewClient carries the YouTube block, the notice and progress visibility, and the
        // video detection.
        mWebView.setWebViewClient(new MyWebViewClient());

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 and only sets the bar's value; MyWebViewClient
                // shows the bar on page start and hides it on finish.
                mProgressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh does nothing while the current site is a YouTube address.
                if(Common.SITE.matches("(?i).*youtube.*")) return;
                mWebView.loadUrl("");
                if(weburl.getText().toString().contains("http://")
                        | weburl.getText().toString().contains("https://")){
                    mWebView.loadUrl(weburl.getText().toString());
                }
                else{
                    mWebView.loadUrl("http://" + weburl.getText().toString());
                }
            }
        });


        // The badge sits on the v_badge view; the field is static, so showBadge and hideBadge act
        // on the badge built by the latest onCreate.
        badge = new BadgeView(MainActivity.this, findViewById(R.id.v_badge));

        badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        badge.setBadgeBackgroundColor(getResources().getColor(R.color.white));
        badge.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        badge.setBadgeMargin(15,0);
        // When DownManager already holds queued items at start-up, their count is shown; a null or
        // empty list leaves the badge as it was built.
        if(DownManager.linkedList != null){
            if(DownManager.linkedList.size()>0){
                showBadge(DownManager.linkedList.size());
            }
        }
    }
    /**
     * Defaults from R.xml.firebase_configs answer queries until a fetch succeeds and is activated.
     */
    private void initRemoteConfig(){
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.firebase_configs);
        // Developer mode is switched off just above, so the check below is false and fetched
        // values stay cached for up to 3600 seconds.
        long cacheExpiration = 3600; // 1 hour in seconds.
        // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // After config data is successfully fetched, it must be activated before newly fetched
                    // values are returned.
                    mFirebaseRemoteConfig.activateFetched();
                }
            }
        });
    }

    static BadgeView badge;
    /**
     * The count text is always updated, but show() runs only when the badge is currently hidden,
     * so repeated calls just change the number.
     */
    void showBadge(int count){
        Log.d("badgetest",count + " got this");
        badge.setText(String.valueOf(count));
        if(badge.getVisibility() == View.GONE || badge.getVisibility() == View.INVISIBLE){
            badge.show();
        }
    }
    void hideBadge(){
        Log.d("badgetest","hide badge");

        badge.hide();
    }
    @Override
    public void onBackPressed() {
        // Back walks the WebView history first whichever tab is showing; only when there is no
        // page to go back to does the activity handle it.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * SELECTMODE is set even when the switch is skipped because Common.NOW_LOADING is true;
     * uiChange posts to the UI thread, so this can be called from any thread.
     */
    public void switchVideoAfterDownload(){
        SELECTMODE = 1;
        if(Common.NOW_LOADING) return;
        uiChange();
    }
    /**
     * Each call builds a new interstitial and shows it as soon as it finishes loading, through the
     * listener.
     */
    private void loadFullScreenAd(){
        mInterstitialAd = new InterstitialAd(MainActivity.this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    private void showInterstitial() {
        // show() is called only once the ad reports it is loaded; otherwise the call does nothing.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
    /**
     * The banner becomes visible when an ad arrives; tab clicks and page loads change its
     * visibility afterwards.
     */
    private void loadBanner(){
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);

            }
        });
    }
    /**
     * Wires the sixteen shortcut tiles, each loading one fixed site into the WebView, and the home
     * button.
     */
    private void initIcons(){

        RelativeLayout l1 = findViewById(R.id.l1);
        l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl("https://www.facebook.com");
            }
        });
        RelativeLayout l2 = findViewById(R.id.l2);
        l2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl("https://www.instagram.com");
            }
        });
        RelativeLayout l3 = findViewById(R.id.l3);
        l3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl("https://www.tumblr.com");
            }
        });
        RelativeLayout l4 = findViewById(R.id.l4);
        l4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl("https://www.vine.co");
            }
        });
        RelativeLayout l5 = findViewById(R.id.l5);
        l5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl("http://www.funnyordie.com");
            }
        });
        RelativeLayout l6 = findViewById(R.id.l6);
        l6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl("http://vuclip.com");
            }
        });
        RelativeLayout l7 = findViewById(R.id.l7);
        l7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl("https://m.liveleak.com");
            }
        });
        RelativeLayout l8 = findViewById(R.id.l8);
        l8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl("http://www.goplay.com");
            }
        });
        RelativeLayout l9 = findViewById(R.id.l9);
        l9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl("http://m.break.com");
            }
        });
        RelativeLayout l10 = findViewById(R.id.l10);
        l10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl("http://videos.sapo.pt");
            }
        });
        RelativeLayout l11 = findViewById(R.id.l11);
        l11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl("https://tune.pk");
            }
        });
        RelativeLayout l12 = findViewById(R.id.l12);
        l12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl("http://vshow.me");
            }
        });
        RelativeLayout l13 = findViewById(R.id.l13);
        l13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl("https://cartoonhd.cc");
            }
        });
        RelativeLayout l14 = findViewById(R.id.l14);
        l14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl("http://m.ndtv.com/video");
            }
        });

        RelativeLayout l15 = findViewById(R.id.l15);
        l15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl("https://www.reddit.com");
            }
        });
        RelativeLayout l16 = findViewById(R.id.l16);
        l16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl("http://www.tubidy.mobi");
            }
        });

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Home shows the notice layout again, empties the address field and clears the
                // WebView cache and history, so Back no longer returns to earlier pages.
                layoutNotice.setVisibility(View.VISIBLE);
                weburl.setText("");
                mWebView.loadUrl("");
                mWebView.clearCache(true);
                mWebView.clearHistory();
            }
        });


    }


    /**
     * Returns true at once below API 23 or when write permission is already held; otherwise it
     * asks with request code 1 and returns false, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {
                Log.v(TAG, "Permission is revoked");
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted ans is less");
            return true;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked and the request code is not; a grant reopens the dialog
        // for checkUrl, while a denial does nothing and leaves checkUrl set.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showDownloadDialog(true,checkUrl);
        }
    }
    boolean isShowDownloadDialog = false;
    String fileName;
    /**
     * Offers url for download under an editable name; isSearch is passed through but changes
     * nothing in the shown branches.
     */
    public void showDownloadDialog(final boolean isSearch, final String url)
    {

        // The flag blocks a second dialog while one is open, for example when several probes
        // report videos in quick succession.
        if(isShowDownloadDialog == true) return;
        isShowDownloadDialog = true;

        // Default name is "HVD_" plus the current time in milliseconds plus whatever extension
        // Common.checkVideoExtension gives for the URL.
        fileName = "HVD_" + System.currentTimeMillis() + Common.checkVideoExtension(url);

        try{

            final Dialog dlg = new Dialog(this);
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_download, null);
            final EditText edt = layout.findViewById(R.id.edt_save);
            edt.setHint(fileName);
            RelativeLayout layoutCancel = layout.findViewById(R.id.layout_cancel);
            RelativeLayout layoutDownload = layout.findViewById(R.id.layout_download);
            // Not cancelable, so only the two buttons close it; both clear the flag, without which
            // every later dialog would be blocked.
            dlg.setCancelable(false);


            dlg.setContentView(layout);

            layoutCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    isShowDownloadDialog = false;
                    // Cancel queues nothing and clears checkUrl so the same URL can be probed and
                    // offered again.
                    checkUrl = "";

                    dlg.dismiss();
                }
            });

            layoutDownload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    isShowDownloadDialog = false;
                    checkUrl = "";

                    DownItem item = new DownItem();
                    // A typed name replaces the default and gets the URL's extension appended, so
                    // "clip" becomes "clip" plus that extension; an empty field keeps the default.
                    if(!edt.getText().toString().equals("")){
                        fileName = edt.getText().toString()+Common.checkVideoExtension(url);
                    }
                    item.setName(fileName);
                    item.setURL(url);
                    // New items are queued with status 0, and requestDownload is called right
                    // after each addItem.
                    item.setStatus(0);
                    DownManager.addItem(item);
                    DownManager.requestDownload();
                    dlg.dismiss();

                    if(!isSearch){
                    }
                }
            });

            dlg.show();

        }catch(Exception ex){
            // If the dialog cannot be built, the flag is cleared and the video is queued under the
            // default name without asking.
            ex.printStackTrace();
            isShowDownloadDialog = false;
            DownItem item = new DownItem();
            item.setName(fileName);
            item.setURL(url);
            item.setStatus(0);
            DownManager.addItem(item);
            DownManager.requestDownload();
        }
    }


    /**
     * Shows a warning with a single OK button whose handler does nothing beyond closing the
     * dialog.
     */
    private void showYoutubeAlert(){
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
        alert.setTitle(R.string.warning);
        alert.setMessage(R.string.alert_youtube);
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        alert.show();
    }

    private void showWarningAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
        alert.setTitle(R.string.warning);
        alert.setMessage(R.string.alert_wanning);
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        alert.show();

    }
    /**
     * Tracks page state for the notice, banner, progress bar and address field, blocks YouTube
     * loads, and probes resources and links for video content.
     */
    private class MyWebViewClient extends WebViewClient
    {
        String compareText = "";
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            // A blank page brings back the notice layout and the banner that onPageStarted hid.
            if(url.equals("about:blank")){
                layoutNotice.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.VISIBLE);
            }
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A YouTube address is stopped as soon as it starts and the alert is shown, so the
            // notice and progress bar stay as they were.
            if(url.matches("(?i).*youtube.*")){
                mWebView.stopLoading();

                showYoutubeAlert();
            }
            else{
                layoutNotice.setVisibility(View.GONE);
                mAdView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // After redirects the finished URL can differ from the requested one, and both
            // Common.SITE and the address field take the finished value.
            compareText = url;
            mProgressBar.setVisibility(View.INVISIBLE);
            Common.SITE = url;
            weburl.setText(url);


            super.onPageFinished(view, url);
        }
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }



        @Override
        public void onLoadResource(WebView view, final String url) {

            // checkUrl holds the last URL sent to a probe (or the video the handler offers), so a
            // resource that loads repeatedly is checked once per change of URL rather than on every
            // load.
            if(!Common.checkAvailableDownload(url).equals("novideo") && !checkUrl.equals(url)){
                checkUrl = url;
                // probe the resource's content type off the UI thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URLConnection conn = new URL(url).openConnection();
                            String contentType = conn.getHeaderField("Content-Type");
                            if (conn instanceof HttpURLConnection) ((HttpURLConnection) conn).disconnect();
                            // A header such as "video/mp4" matches; when the header is absent,
                            // matches throws on null, the catch swallows it and nothing is posted.
                            if(contentType.matches("video.*")){
                                downloadHandler.obtainMessage(0, url).sendToTarget();
                                Log.d("catchnow","got it " + url);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            super.onLoadResource(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url)
        {

            // A plain http link that Common.checkAvailableDownload marks "novideo" is loaded
            // straight away; every path returns true, so the WebView never follows a link by
            // itself.
            if((Common.checkAvailableDownload(url).equals("novideo")) && url.matches("http.*")){
                view.loadUrl(url);
            }
            else{
                // A link equal to checkUrl is dropped, so repeated taps on one link start no new
                // probe.
                if(checkUrl.equals(url)) {

                    return true;
                }
                checkUrl = url;

                // The thread probes the url parameter and hands it to the handler with its message.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URLConnection conn = new URL(url).openConnection();
                            String contentType = conn.getHeaderField("Content-Type");
                            if (conn instanceof HttpURLConnection) ((HttpURLConnection) conn).disconnect();
                            if(contentType.matches("video.*")){
                                downloadHandler.obtainMessage(0, url).sendToTarget();

                            }else{
                                // A link that is not video is handed back to the main thread,
                                // where downloadHandler loads it, because WebView calls must be
                                // made on the UI thread.
                                downloadHandler.obtainMessage(1, url).sendToTarget();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();


            }
            return true;
        }

    }



    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. Probe threads post here, with the probed URL, so the dialog is shown on the
     * UI thread. what == 0 (a video was found) offers the download; what == 1 from
     * shouldOverrideUrlLoading (a link that is not a video) loads the link in the WebView.
     */
    final Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Messages come from the probe threads only, with obj always holding the probed URL as
            // a String.
            if (msg.what == 0) {
                Log.d("catchnow","show here");
                SELECTMODE = 2;
                // The dialog offers the probed URL, kept in checkUrl; if permission is still
                // pending, a request is made and onRequestPermissionsResult reopens the dialog for
                // the same checkUrl once it is granted.
                checkUrl = (String) msg.obj;
                if(isStoragePermissionGranted()) {
                    showDownloadDialog(true,checkUrl);
                }
            } else if (msg.what == 1) {
                mWebView.loadUrl((String) msg.obj);
            }


        }
    };


    /**
     * Exactly one underline is made visible; the others become INVISIBLE, which keeps their layout
     * space so the tab bar does not shift.
     */
    void setIndicator(Tabs f){
        switch(f){
            case BROWSER:
                vBrowser.setVisibility(View.VISIBLE);
                vVideos.setVisibility(View.INVISIBLE);

                vDownloads.setVisibility(View.INVISIBLE);
                vSettings.setVisibility(View.INVISIBLE);
                break;
            case VIDEOS:
                vVideos.setVisibility(View.VISIBLE);
                vDownloads.setVisibility(View.INVISIBLE);
                vSettings.setVisibility(View.INVISIBLE);
                vBrowser.setVisibility(View.INVISIBLE);
                break;
            case DOWNLOADS:
                vDownloads.setVisibility(View.VISIBLE);
                vVideos.setVisibility(View.INVISIBLE);
                vSettings.setVisibility(View.INVISIBLE);
                vBrowser.setVisibility(View.INVISIBLE);
                break;
            case SETTINGS:
                vSettings.setVisibility(View.VISIBLE);
                vBrowser.setVisibility(View.INVISIBLE);
                vVideos.setVisibility(View.INVISIBLE);
                vDownloads.setVisibility(View.INVISIBLE);

                break;

        }

    }
    /**
     * commit() throws IllegalStateException once the activity's state has been saved; catching it
     * means a switch requested while the activity is stopped is just dropped.
     */
    private void uiChange() {
        runOnUiThread (new Runnable() {
            public void run() {
                try {

                    isBrowser = false;
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, new Videos_Fragment(), TAG_VIDEOS);
                    transaction.commit();
                    setIndicator(Tabs.VIDEOS);
                    mAdView.setVisibility(View.VISIBLE);
                    browserLayout.setVisibility(View.GONE);
                    frame.setVisibility(View.VISIBLE);

                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

}
