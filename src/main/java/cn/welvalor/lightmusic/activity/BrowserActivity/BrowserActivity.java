/*
 * Hosts a WebView screen that loads the page named in the launching intent and exposes this
 * activity to that page's JavaScript. Bundled pages can use it to open more browser windows, show
 * dialogs, read and write preferences, share, set the wallpaper, post notifications and drive the
 * music player. Many bridge methods first pass checkFromInternal, which tests the url field that
 * onPageStarted keeps current. Child windows are started for result under EXECUTE_JS and can hand
 * back a script that onActivityResult runs in this page. A bottom player bar is fed by
 * BottomMusicPlayerUtils callbacks and hidden again by a finish broadcast.
 */
package cn.welvalor.lightmusic.activity.BrowserActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import butterknife.BindView;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.activity.ChangePasswordActivity.ChangePasswordActivity;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.activity.MediaPlayerActivity.MediaPlayerActivity;
import cn.welvalor.lightmusic.activity.SplashPasswordActivity.SplashPasswordActivity;
import cn.welvalor.lightmusic.menu.MusicTemporaryList.MusicTemporaryList;
import cn.welvalor.lightmusic.menu.RecommendListMenu.RecommendListMenu;
import cn.welvalor.lightmusic.network_tools.PokemonNetworking;
import cn.welvalor.lightmusic.service.TemporaryMusicPlaybackList;
import cn.welvalor.lightmusic.tool.BottomMusicPlayerUtils;
import cn.refactor.lib.colordialog.ColorDialog;
import cn.refactor.lib.colordialog.PromptDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import me.curzbin.library.BottomDialog;
import me.curzbin.library.Item;
import me.curzbin.library.OnItemClickListener;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View side of the browser contract: the presenter built in initPresenter reaches the screen
 * through mStartActivity, getLanguage, the preference accessors and getActivity.
 */
@ViewReference(layout = R.layout.activity_browser)
public class BrowserActivity extends BaseActivity implements BrowserActivityContract.IView {

    /**
     * Request code used by startNewWindow and onCreateWindow; when the child returns RESULT_OK,
     * its "fun" extra is run here as a javascript: URL.
     */
    public static final int EXECUTE_JS = 1001;
    private static final String TAG = "【activity/BrowserActivity】";
    /**
     * Appended to getFilesDir() to form the application-cache directory set in initWebView.
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache";
    /**
     * Request code for the picker started in onShowFileChooser; its result completes the pending
     * uploadMessage callback.
     */
    public final static int REQUEST_SELECT_FILE = 1002;
    /**
     * Placeholder shown in place of the WebView when the network check in onPageStarted fails or a
     * main-frame load errors.
     */
    @BindView(R.id.empty_cue)
    RelativeLayout emptyCue;
    @BindView(R.id.web_view)
    WebView webView;
    /**
     * Title bar text: the fixed title extra when one was passed, otherwise the page title, or the
     * no-network message from onPageStarted.
     */
    @BindView(R.id.title_text)
    TextView textView;
    @BindView(R.id.progressbar)
    ProgressBar progressBar;
    @BindView(R.id.browser_option)
    RelativeLayout browserOption;
    /**
     * Toggled by onShare and closed again by onCopy and clearWebCache.
     */
    @BindView(R.id.share_panel)
    RelativeLayout sharePanel;
    /**
     * Bottom player bar; setMediaPlayerShow reveals it and PlayStateReceiver hides it when the
     * finish broadcast arrives.
     */
    @BindView(R.id.media_player_mode)
    LinearLayout media_player_mode;
    @BindView(R.id.media_music_cover)
    CircleImageView media_music_cover;
    @BindView(R.id.media_music_name)
    TextView media_music_name;
    @BindView(R.id.media_play)
    ImageView media_play;
    @BindView(R.id.top_bar)
    LinearLayout topBar;

    /**
     * Fixed title from the "title" extra; when null, onReceivedTitle shows the page's own title
     * instead.
     */
    private String overallTitle;
    /**
     * Address of the page now loading. onPageStarted writes it on the UI thread, and the bridge
     * methods read it from the WebView's JavaScript thread, which is why it is volatile.
     */
    private volatile String url;
    /**
     * Image address taken from the long-press hit test and handed to the presenter's url2bitmap.
     */
    private String picUrl;
    private boolean isClearCache;
    /**
     * When false, the option bar is hidden and the progress bar is neither shown nor updated.
     */
    private boolean showOption;
    /**
     * When true, onPageStarted checks connectivity before each page and swaps in the empty cue
     * when offline.
     */
    private boolean checkNetwork;
    /**
     * When true, long presses on the page are consumed without offering to save images;
     * transparent child windows force it on.
     */
    private boolean longClick;
    /**
     * Set when launched from the splash flow, so leaving this screen returns to
     * SplashPasswordActivity.
     */
    private boolean fromSplash;
    private boolean currentIsPlaying;
    /**
     * Last http or https page that finished loading, seeded with the start URL; used by copy,
     * reset and cache clearing.
     */
    private String currentUrl;
    /**
     * Pending file-chooser callback from the page; it must receive exactly one value, a result or
     * null, before being dropped.
     */
    private ValueCallback<Uri[]> uploadMessage;
    /**
     * Recommendation id from the launching intent, forwarded to child windows and substituted into
     * the game interface calls; 0 when absent.
     */
    private int rec_id = 0;
    private String album_name = null;
    /**
     * Id of the track the player last reported, -1 until the first onBindListenerToListView
     * callback.
     */
    private int currentMusicId = -1;
    private int currentPlayPosition;
    BottomMusicPlayerUtils bottomMusicPlayerUtils;
    /**
     * Tracks from the last addTempMusic call, in the same order as the temporary playback list, so
     * page positions index both alike.
     */
    private final List<MusicListView> musicLists = new ArrayList<>();
    private PlayStateReceiver playStateReceiver;
    private NotificationManager manager;
    BrowserActivityContract.IPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // The presenter is created before anything else, since onKeyDown, onShowCustomView and the
        // share panel all call it.
        initPresenter();
        // All options are read before initWebView, because its callbacks consult showOption,
        // checkNetwork, longClick, overallTitle and isClearCache.
        url = intent.getStringExtra("url");
        showOption = intent.getBooleanExtra("option", true);
        if (!showOption)
            browserOption.setVisibility(View.GONE);
        checkNetwork = intent.getBooleanExtra("check_network", true);
        longClick = intent.getBooleanExtra("long_click", false);
        rec_id = intent.getIntExtra("rec_id", 0);
        album_name = intent.getStringExtra("album_name");
        overallTitle = intent.getStringExtra("title");
        isClearCache = intent.getBooleanExtra("clear", false);
        fromSplash = intent.getBooleanExtra("from_splash", false);
        // A transparent window drops the top bar and uses the inherited transparent status-bar
        // setup.
        if (intent.getBooleanExtra("transparent", false)) {
            setTransparentNotificationBar();
            topBar.setVisibility(View.GONE);
        }

        // With the clear extra this clears storage and calls finish, but onCreate still runs on,
        // so the receiver and music service below are still set up and onDestroy can release them.
        initWebView(url);
        registerPlayStateReceiver();
        initMusicService();

    }

    private void initPresenter() {
        mPresenter = new BrowserActivityPresenter(this);
        mPresenter.initTencent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onActivityResult runs before onResume, so a callback still pending here came from a
        // chooser that returned without RESULT_OK; answering null resolves the page's request as
        // cancelled.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }

        // Lets the player helper refresh the bar state after returning from other screens.
        bottomMusicPlayerUtils.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            // 先从父布局移除，再销毁
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
        }

        // Destroyed only after leaving its parent, as the comment above requires.
        webView.destroy();
        webView = null;

        bottomMusicPlayerUtils.onDestroy();
        // Pairs with registerPlayStateReceiver in onCreate.
        unregisterReceiver(playStateReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in order: first leave fullscreen video, then go back in page history,
        // and only then leave the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mPresenter.getCustomView() != null) {
            mPresenter.hideCustomView();
            return true;
        }

        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        } else {
            // With no history left, a window opened from the splash flow goes back to
            // SplashPasswordActivity instead of just closing, and the key is consumed.
            if (fromSplash) {
                Intent intent = new Intent(this, SplashPasswordActivity.class);
                startActivity(intent);
                finish();
                return true;
            } else
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only EXECUTE_JS and REQUEST_SELECT_FILE are acted on. Other codes fall through with no
        // effect, such as 1 from startLogin, 100 from onShowTemporaryList or any code passed to
        // startNewWindowForResult.
        switch (requestCode) {
            case EXECUTE_JS:
                if (resultCode == RESULT_OK) {
                    // For example, a child that calls closeCurrentWindow("refresh()") makes this
                    // page load "javascript:refresh()".
                    String fun = intent.getStringExtra("fun");
                    webView.loadUrl("javascript:" + fun);
                }
                break;
            case REQUEST_SELECT_FILE:
                if (resultCode == RESULT_OK) {
                    // Nothing to deliver when no chooser request is pending.
                    if (null == uploadMessage) {
                        return;
                    }
                    // parseResult turns the picker's returned intent into the Uri array the page
                    // expects; clearing the field keeps onResume from answering the same callback
                    // again with null.
                    uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    uploadMessage = null;
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView(String url) {
        // Seeded with the start URL so copy, reset and cache clearing have an address even before
        // any http page finishes, including for asset pages.
        currentUrl = url;
        webView.loadUrl(url);
        // Every public @JavascriptInterface method of this activity becomes callable from any page
        // this WebView loads, which is why many of them call checkFromInternal first.
        webView.addJavascriptInterface(this, "pokemonBgm");
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.setOnLongClickListener(new ImgLongClickListener());

        //获取WebView参数
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Together with setSupportMultipleWindows below, this lets window.open reach
        // onCreateWindow, which moves the new window into a fresh BrowserActivity.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        //扩大比例的缩放
        webSettings.setUseWideViewPort(true);
        //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportMultipleWindows(true);
        // Lets pages start audio or video without a tap first.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        //允许http和https混合加载
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //开启 database storage API 功能
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowContentAccess(true);
        // 设置 缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //设置缓存目录
        webSettings.setAppCachePath(getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME);
        //开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true);

        //允许缩放
        webSettings.setSupportZoom(true);
        //显示缩放控制器
        webSettings.setBuiltInZoomControls(true);
        //隐藏缩放控制器
        webSettings.setDisplayZoomControls(false);

        // Cache-clearing mode: the screen clears storage and closes straight away without being
        // used for browsing.
        if (isClearCache) {
            clearWebCache();
            finish();
        }
    }

    @Override
    public void setWebViewVisible(int visible) {
        webView.setVisibility(visible);
    }

    @Override
    public void mStartActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    @Override
    public void mStartActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public String getLanguage(int id) {
        return getString(id);
    }

    /**
     * Overload for the presenter that always opens the named preferences file in private mode.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name) {
        return getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public SharedPreferences.Editor getSharedPreferencesEditor(String name) {
        return getSharedPreferences(name, Context.MODE_PRIVATE).edit();
    }

    private void initMusicService() {
        // The helper must be built and its service started before the listener is attached;
        // onResume and onDestroy assume it is not null.
        bottomMusicPlayerUtils = new BottomMusicPlayerUtils(this);
        bottomMusicPlayerUtils.initMusicService();
        bottomMusicPlayerUtils.setOnMusicPlayerListener(new BottomMusicPlayerUtils.OnMusicPlayerListener() {
            @Override
            public void onBindListenerToListView(int musicId, boolean isPlaying, int position) {
                // Cached so playMusic can tell whether a tapped row is the track already loaded,
                // and whether it is playing.
                currentMusicId = musicId;
                currentIsPlaying = isPlaying;
                currentPlayPosition = position;
            }

            @Override
            public void onUpdatePlayState(boolean isPlay, final String music_name, String music_cover, boolean isPlaying) {
                // Updates arrive with isPlay false when there is nothing to show, and the bar is
                // then left unchanged.
                if (isPlay) {
                    // The name is only reset when it changes, and selecting the view lets a
                    // marquee TextView scroll; resetting on every update would restart the scroll.
                    if (!Objects.equals(music_name, media_music_name.getText().toString())) {
                        media_music_name.setText(music_name);
                        media_music_name.setSelected(true);
                    }
                    // A null cover address falls back to the bundled default icon.
                    if (music_cover != null) {
                        Glide.with(BrowserActivity.this)
                                .load(music_cover)
                                .asBitmap()
                                .into(media_music_cover);
                    } else {
                        Glide.with(BrowserActivity.this)
                                .load(R.mipmap.icon_default_music)
                                .asBitmap()
                                .into(media_music_cover);
                    }
                    // A paused state only swaps the icon; it does not hide a bar already shown.
                    if (isPlaying) {
                        media_play.setImageResource(R.drawable.icon_media_pause);
                        setMediaPlayerShow();
                    } else {
                        media_play.setImageResource(R.drawable.icon_media_play);
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the given address starts with the android_asset prefix. For anything
     * else, such as an https page, it shows a toast, finishes the screen and returns false, so
     * gated bridge calls do nothing except close the window.
     */
    private boolean checkFromInternal(String url) {
        if (url.startsWith("file:///android_asset"))
            return true;
        else {
            Toast.makeText(this, getString(R.string.str_browser_interface), Toast.LENGTH_SHORT).show();
            finish();
        }

        return false;
    }

    @JavascriptInterface
    public void toastMsg(String msg) {
        // Bridge toast, shown only for bundled asset pages.
        if (checkFromInternal(url))
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void popup(String msg) {
        // One-argument form: empty labels and scripts yield a single default button that only
        // dismisses.
        if (checkFromInternal(url))
            popup(msg, "", "", "", "");
    }

    @JavascriptInterface
    public void popup(final String msg, String btn_text1, String btn_text2, final String jsFun1, final String jsFun2) {
        if (checkFromInternal(url)) {
            String btn_text;
            if (btn_text1.equals(""))
                btn_text = getString(R.string.str_I_know);
            else
                btn_text = btn_text1;

            ColorDialog dialog = new ColorDialog(this);
            dialog.setTitle(getString(R.string.str_reminder_title));
            dialog.setContentText(msg);
            dialog.setColor("#ff7171");
            if (!btn_text2.equals("")) {
                dialog.setPositiveListener(btn_text, new ColorDialog.OnPositiveListener() {

                    @Override
                    public void onClick(ColorDialog dialog) {
                        // Bridge calls arrive off the UI thread and WebView must be used on its
                        // own thread, so the script load is posted with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:" + jsFun1);
                            }
                        });
                        dialog.dismiss();
                    }
                }).setNegativeListener(btn_text2, new ColorDialog.OnNegativeListener() {
                    @Override
                    public void onClick(ColorDialog dialog) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:" + jsFun2);
                            }
                        });
                        dialog.dismiss();
                    }
                }).show();
            } else {
                dialog.setNegativeListener(btn_text, new ColorDialog.OnNegativeListener() {
                    @Override
                    public void onClick(ColorDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
            }

        }
    }

    @JavascriptInterface
    public void dialogYes(String title, String content) {
        // Info-style single-button notice; dialogNo below is the same with the error style.
        // Neither checks the page origin.
        PromptDialog dialog = new PromptDialog(this);
        dialog.setDialogType(PromptDialog.DIALOG_TYPE_INFO)
                .setAnimationEnable(true)
                .setTitleText(title)
                .setContentText(content)
                .setPositiveListener(getString(R.string.str_I_know), new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @JavascriptInterface
    public void dialogNo(String title, String content) {
        PromptDialog dialog = new PromptDialog(this);
        dialog.setDialogType(PromptDialog.DIALOG_TYPE_WRONG)
                .setAnimationEnable(true)
                .setTitleText(title)
                .setContentText(content)
                .setPositiveListener(getString(R.string.str_I_know), new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @JavascriptInterface
    public void onClickSharePanel(final String title, final String sumary, final String pageLink, final String coverLink) {
        // Bottom sheet built from menu_share; picking the copy item puts pageLink on the
        // clipboard, and the other two call the presenter's share with a false or true first
        // argument.
        new BottomDialog(this)
                .title("分享到")
                .layout(1)
                .orientation(LinearLayout.VERTICAL)
                .inflateMenu(R.menu.menu_share)
                .itemClick(new OnItemClickListener() {
                    @Override
                    public void click(Item item) {
                        switch (item.getId()) {
                            case R.id.share_to_link:
                                copyText(pageLink);
                                break;
                            case R.id.share_to_qq:
                                mPresenter.shareToQQ(false, title, sumary, pageLink, coverLink);
                                break;
                            case R.id.share_to_qzone:
                                mPresenter.shareToQQ(true, title, sumary, pageLink, coverLink);
                                break;
                        }

                        // Shown after any item click, whichever branch ran.
                        Toast.makeText(BrowserActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                    }
                }).show();
    }

    @JavascriptInterface
    public void startNewWindow(String url) {
        // Defaults to a normal window with no fixed title.
        startNewWindow(url, false);
    }

    @JavascriptInterface
    public void startNewWindow(String url, boolean transparent) {
        startNewWindow(url, transparent, "");
    }

    @JavascriptInterface
    public void startNewWindow(String url, boolean transparent, String title) {
        // Gated on this page's address, not on the target url, so an asset page can open any
        // address in a child window.
        if (checkFromInternal(this.url)) {
            Intent intent = new Intent(this, BrowserActivity.class);
            if (!title.equals(""))
                intent.putExtra("title", title);
            // A transparent child always suppresses the long-press image dialog; otherwise it
            // inherits this window's setting.
            boolean longClick = this.longClick;
            if (transparent)
                longClick = true;
            // The child inherits option, network-check and rec_id settings but not album_name or
            // from_splash, so getAlbumName there returns null.
            intent.putExtra("url", url);
            intent.putExtra("option", showOption);
            intent.putExtra("check_network", checkNetwork);
            intent.putExtra("long_click", longClick);
            intent.putExtra("rec_id", rec_id);
            intent.putExtra("transparent", transparent);
            // Started under EXECUTE_JS so a script the child hands back through
            // closeCurrentWindow(fun) runs in this page.
            startActivityForResult(intent, EXECUTE_JS);
        }
    }

    @JavascriptInterface
    public void startNewWindowForResult(String url, int requestCode) {
        // Only the address is passed and the option bar is turned off; the child's other extras
        // fall back to the defaults read in onCreate, so rec_id is 0 there.
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("option", false);
        startActivityForResult(intent, requestCode);
    }

    @JavascriptInterface
    public void closeCurrentWindow() {
        if (checkFromInternal(this.url))
            finish();
    }

    @JavascriptInterface
    public void closeCurrentWindow(String fun) {
        if (checkFromInternal(this.url)) {
            // The "fun" extra is added to this screen's own launch intent, which is returned as
            // the result; the parent's EXECUTE_JS branch runs it.
            Intent intent = getIntent();
            intent.putExtra("fun", fun);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @JavascriptInterface
    public void copyText(String text) {
        if (checkFromInternal(this.url)) {
            // Stores the text as a plain clip with a null label.
            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            //noinspection ConstantConditions
            cmb.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    @JavascriptInterface
    public void setWallpaper(String url) {
        if (checkFromInternal(this.url)) {
            // Glide's into() is called on the UI thread, so the load is posted there; the
            // wallpaper is set once the bitmap is ready.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.with(BrowserActivity.this)
                            .load(url)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    WallpaperManager wpm = WallpaperManager.getInstance(BrowserActivity.this);
                                    try {
                                        wpm.setBitmap(resource);
                                        Toast.makeText(BrowserActivity.this, getString(R.string.str_set_successfully), Toast.LENGTH_SHORT).show();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            });
        }
    }

    @JavascriptInterface
    public boolean checkLoginState() {
        // Logged in means a uid is stored in user_info; the page origin is not checked.
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        String uid = sharedPreferences.getString("uid", null);
        return uid != null;
    }

    @JavascriptInterface
    public String getInterface(String methods) {
        // Delegates with an empty parameter, which picks the no-argument form unless the method
        // name is one of the game calls.
        if (checkFromInternal(this.url))
            return getInterface(methods, "");
        else
            return "error: blocked";
    }

    @JavascriptInterface
    public String getInterface(String methods, String parameter) {
        if (checkFromInternal(this.url)) {

            // The three game calls always get rec_id as their argument, replacing whatever the
            // page passed.
            switch (methods) {
                case "gameRecommendGuessSong":
                case "gameRecommendGuessSongCorrection":
                case "gameRecommendGuessSongGenerate":
                    parameter = String.valueOf(rec_id);
                    break;
            }

            String response = null;
            try {
                // The parameter decides the method form by reflection on getHttpInterface. For
                // example, "gameRecommendGuessSong" with rec_id 42 calls the one-String method
                // with "42", while another name with "" calls a no-argument method. The result is
                // cast to String.
                if (!parameter.equals("")) {
                    Method method = getHttpInterface.getClass().getMethod(methods, String.class);
                    response = (String) method.invoke(getHttpInterface, parameter);
                } else {
                    Method method = getHttpInterface.getClass().getMethod(methods);
                    response = (String) method.invoke(getHttpInterface, (Object[]) null);
                }
                Log.d(TAG, "getInterface: " + response);

            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }

            return response;

        } else {
            return "error: blocked";
        }
    }

    @JavascriptInterface
    public String getRecommendAlbumId() {
        // Returned as text, so an absent extra gives "0".
        if (checkFromInternal(this.url))
            return String.valueOf(rec_id);
        else
            return "error: blocked";

    }

    @JavascriptInterface
    public String getUserInfo(String data) {
        if (checkFromInternal(this.url)) {
            SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
            String result = null;

            // Maps the page's camelCase keys to the snake_case keys in user_info. Missing entries
            // and unknown keys give null, except vEmail, which defaults to "0".
            switch (data) {
                case "uid":
                    result = sharedPreferences.getString("uid", null);
                    break;
                case "username":
                    result = sharedPreferences.getString("username", null);
                    break;
                case "email":
                    result = sharedPreferences.getString("email", null);
                    break;
                case "vEmail":
                    result = sharedPreferences.getString("v_email", "0");
                    break;
                case "level":
                    result = sharedPreferences.getString("level", null);
                    break;
                case "headPortrait":
                    result = sharedPreferences.getString("head_portrait", null);
                    break;
                case "registerTime":
                    result = sharedPreferences.getString("register_time", null);
                    break;
                case "registerIp":
                    result = sharedPreferences.getString("register_ip", null);
                    break;
                case "isBindQQ":
                    result = sharedPreferences.getString("is_bind_qq", null);
                    break;
                case "personalCardArea":
                    result = sharedPreferences.getString("personal_card_area", null);
                    break;
                case "personalCardSex":
                    result = sharedPreferences.getString("personal_card_sex", null);
                    break;
                case "personalCardAge":
                    result = sharedPreferences.getString("personal_card_age", null);
                    break;
                case "personalCardBrief":
                    result = sharedPreferences.getString("personal_card_brief", null);
                    break;
                case "personalCardProvinces":
                    result = sharedPreferences.getString("personal_card_provinces", null);
                    break;
                case "personalCardCities":
                    result = sharedPreferences.getString("personal_card_cities", null);
                    break;
                case "androidToken":
                    result = sharedPreferences.getString("android_token", null);
                    break;
            }
            return result;
        } else {
            return "error: blocked";
        }
    }

    @JavascriptInterface
    public String getAlbumName() {
        // Null when the window was opened without an album_name extra.
        if (checkFromInternal(this.url))
            return album_name;
        else
            return "error: blocked";
    }

    @JavascriptInterface
    public void startLogin() {
        if (checkFromInternal(this.url)) {
            // Started with request code 1, which onActivityResult does not handle; the extra asks
            // the login screen to finish after logging in.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("loginAndFinish", true);
            startActivityForResult(intent, 1);
        }
    }

    @JavascriptInterface
    public void exitLogin() {
        if (checkFromInternal(this.url)) {
            // Returns RESULT_OK with an empty intent and closes this window.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @JavascriptInterface
    public void changeUserPassword() {
        if (checkFromInternal(this.url))
            mStartActivity(new Intent(this, ChangePasswordActivity.class));
    }

    @JavascriptInterface
    public void addTempMusic(String jsonArr) {
        if (checkFromInternal(this.url)) {
            try {
                // If the text is not a JSON array, the parse throws before anything is cleared and
                // both lists keep their old contents.
                JSONArray jsonArray = new JSONArray(jsonArr);
                // Both lists are emptied together so their indexes stay aligned. A bad element
                // later in the array stops the loop, leaving only the entries built before it.
                TemporaryMusicPlaybackList.clearMusicTempList();
                musicLists.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MusicListView musicListView = new MusicListView(
                            jsonObject.getInt("id"),
                            jsonObject.getString("name"),
                            jsonObject.getString("src"),
                            jsonObject.getString("cover"),
                            jsonObject.getString("md5"),
                            jsonObject.getInt("filesize"),
                            jsonObject.getInt("level"),
                            jsonObject.getInt("is_download"),
                            jsonObject.getInt("is_copyright")
                    );
                    // Added to both lists in the same order, so a position from the page selects
                    // the same track in playMusic and startMusicMenu.
                    musicLists.add(musicListView);
                    TemporaryMusicPlaybackList.addMusicTempList(musicListView);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void playMusic(final int position) {
        if (checkFromInternal(this.url)) {
            // Runs on the UI thread because it can start activities and change the player bar.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlocks the temporary list and copies it into the playback list before
                    // reading it, so the tracks from addTempMusic become the active queue.
                    TemporaryMusicPlaybackList.unLock();
                    TemporaryMusicPlaybackList.copyTempListToList();

                    List<MusicListView> musicList = TemporaryMusicPlaybackList.getMusicList();
                    // An empty queue does nothing; otherwise the position must be a valid index or
                    // get throws.
                    if (musicList.size() != 0) {
                        MusicListView musicListView = musicList.get(position);
                        bottomMusicPlayerUtils.setCurrentPlayMusic(musicListView.getId());
                        // The same track at the same position that is already playing opens the
                        // full player instead of restarting. The same track at another position,
                        // or paused, is played again, and a different track is played and reveals
                        // the bar.
                        if (musicListView.getId() == currentMusicId) {
                            if (currentPlayPosition != position) {
                                bottomMusicPlayerUtils.playNewMusic(position);
                            } else {
                                if (currentIsPlaying) {
                                    mStartActivity(new Intent(BrowserActivity.this, MediaPlayerActivity.class));
                                    overridePendingTransition(R.anim.activity_slip_bottom_show, 0);
                                } else {
                                    bottomMusicPlayerUtils.playNewMusic(position);
                                }
                            }
                        } else {
                            bottomMusicPlayerUtils.playNewMusic(position);
                            setMediaPlayerShow();
                        }
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void startMusicMenu(int position) {
        if (checkFromInternal(this.url)) {
            // Indexes the activity's own musicLists, so addTempMusic must have run in this window
            // first.
            MusicListView musicListView = musicLists.get(position);
            Intent intent = new Intent(BrowserActivity.this, RecommendListMenu.class);
            intent.putExtra("music_id", musicListView.getId());
            intent.putExtra("music_name", musicListView.getText());
            intent.putExtra("music_cover", musicListView.getCover());
            intent.putExtra("music_path", musicListView.getPath());
            intent.putExtra("music_md5", musicListView.getMd5());
            intent.putExtra("music_filesize", musicListView.getFileSize());
            intent.putExtra("music_level", musicListView.getLevel());
            intent.putExtra("music_is_download", musicListView.getIsDownload());
            intent.putExtra("music_is_copyright", musicListView.getIsCopyright());
            mStartActivity(intent);
        }
    }

    @JavascriptInterface
    public void updateAndroidUserHeadPortrait() {
        // Runs only when a uid is stored and does not check the page origin.
        SharedPreferences sharedPreferences = super.getUserInfo();
        final String uid = sharedPreferences.getString("uid", null);

        if (uid != null) {
            String android_token = sharedPreferences.getString("android_token", null);
            // This local url is the profile endpoint from getHttpInterface and shadows the
            // page-address field.
            String url = getHttpInterface.getUserInfo();
            // Request body as alternating key and value entries for postAsync.
            String[] client_data = {"uid", uid, "android_token", android_token};
            new PokemonNetworking().postAsync(url, client_data, new PokemonNetworking.OnPokemonNetworkCallback() {
                @Override
                public void onSuccess(String result, Call call, Response response) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.getString("code");
                        // Only a response with code "1" is read; its data field is itself a JSON
                        // string and is parsed a second time.
                        if (code.equals("1")) {
                            String data = jsonObject.getString("data");
                            JSONObject dataJsonObject = new JSONObject(data);
                            String head_portrait = dataJsonObject.getString("head_portrait");
                            // An empty head_portrait keeps the stored value.
                            if (!head_portrait.equals("")) {
                                SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("head_portrait", head_portrait);
                                editor.apply();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Network failures are ignored, and the stored portrait stays as it was.
                @Override
                public void onError(Call call, IOException e) {

                }
            });
        }
    }

    @JavascriptInterface
    public void htmlEditSharedPreferences(String name, String key, String value) {
        if (checkFromInternal(this.url)) {
            // The page chooses both the preferences file and the key; apply writes in the
            // background.
            SharedPreferences sharedPreferences = getSharedPreferences(name, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    @JavascriptInterface
    public void htmlDeleteSharedPreferences(String name) {
        if (checkFromInternal(this.url)) {
            SharedPreferences sharedPreferences = getSharedPreferences(name, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Removes every key in the named file, not one entry.
            editor.clear();
            editor.apply();
        }
    }

    @JavascriptInterface
    public String htmlGetSharedPreferences(String name, String key) {
        if (checkFromInternal(this.url)) {
            SharedPreferences sharedPreferences = getSharedPreferences(name, MODE_PRIVATE);
            // Null when the key is absent or stored as a non-string, and also when the page is not
            // internal.
            return sharedPreferences.getString(key, null);
        } else {
            return null;
        }
    }

    @JavascriptInterface
    public boolean jsCheckNetworkState() {
        // Connectivity helpers delegate to inherited checks and are not gated on the page origin.
        return checkNetwork(this);
    }

    @JavascriptInterface
    public boolean jsCheckNetworkIsMobile() {
        return checkNetworkMobile(this);
    }

    @JavascriptInterface
    public void createNotification(String title, String content, String openUrl, int windowId) {
        // The manager is stored in a field because createNotificationChannel reads it, so it must
        // be set first.
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("url", openUrl);
        // The window id is carried in the intent offset by 10000.
        intent.putExtra("windowCode", windowId + 10000);

        // The window id is also the PendingIntent request code. Extras do not make two
        // PendingIntents distinct, so different ids keep separate entries, and FLAG_UPDATE_CURRENT
        // replaces the url of an earlier notification with the same id.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, windowId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        // Android 8 and later require a channel, so one is created first; older versions set
        // priority on the compat builder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "message_notification";
            String name = "消息通知";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Created on every call; creating a channel that already exists with the same id is
            // allowed by the platform.
            createNotificationChannel(id, name, importance);

            Notification.Builder builder = new Notification.Builder(this, id);
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setChannelId(id)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            notification = builder.build();

        } else {
            //noinspection deprecation
            notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
        }

        // For example, window id 3 posts under 19960709; a later call with id 3 replaces that
        // notification instead of adding another.
        manager.notify(windowId + 19960706, notification);
    }

    private void createNotificationChannel(String id, String name, int importance) {
        // The channel is silent because its sound is cleared; the manager field must already be
        // set by createNotification.
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setSound(null, null);
        manager.createNotificationChannel(channel);
    }

    @JavascriptInterface
    public boolean jsIsNightMode() {
        // Night-mode query delegated to the inherited check.
        return isNightMode(this);
    }

    @JavascriptInterface
    public void copyToClipboard(String text) {
        // Used by onCopy as well as by pages; it stores a clip labelled "Label" and does not check
        // the page origin.
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        //noinspection ConstantConditions
        cmb.setPrimaryClip(ClipData.newPlainText("Label", text));
    }

    @JavascriptInterface
    public String getClipboard() {
        String content = "";
        ClipboardManager cmb = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty clipboard, a non-text clip or a page that is not internal all give an empty
        // string; null lookups are caught by the broad catch.
        try {
            //noinspection ConstantConditions
            if (checkFromInternal(this.url))
                content = cmb.getPrimaryClip().getItemAt(0).getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Long-press handler that offers to save images unless the window suppresses long presses.
     */
    private class ImgLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            final WebView.HitTestResult hitTestResult = webView.getHitTestResult();

            // Consumed without action, so the WebView shows no default long-press behaviour
            // either.
            if (longClick)
                return true;

            // 如果是图片类型或者是带有图片链接的类型
            if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                    hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                PromptDialog dialog = new PromptDialog(BrowserActivity.this);
                dialog.setDialogType(PromptDialog.DIALOG_TYPE_INFO)
                        .setAnimationEnable(true)
                        .setTitleText(getString(R.string.str_save_pictures_to_local))
                        .setPositiveListener(getString(R.string.str_button_save), new PromptDialog.OnPositiveListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                // The image address is read only when Save is pressed, from the
                                // hit test taken at the press.
                                picUrl = hitTestResult.getExtra();
                                // url2bitmap runs on a new thread so the UI thread is not blocked
                                // while the image is fetched.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPresenter.url2bitmap(picUrl);
                                    }
                                }).start();
                                dialog.dismiss();
                            }
                        }).show();
                return true;
            }
            // Other targets, such as text, fall back to the WebView's default long-press handling.
            return false;
        }
    }

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Updated at each page start, so checkFromInternal judges the page now loading,
            // including pages reached through links.
            BrowserActivity.this.url = url;
            if (showOption)
                progressBar.setVisibility(View.VISIBLE);

            // The network state is tested once per page start; a page started while offline shows
            // the cue until a later load succeeds.
            if (checkNetwork) {
                if (!checkNetwork(BrowserActivity.this)) {
                    textView.setText(getString(R.string.str_network_not_available));
                    webView.setVisibility(View.GONE);
                    emptyCue.setVisibility(View.VISIBLE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                    emptyCue.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);

            // Only web pages are recorded, so copy, reset and clear keep using the last web
            // address after visits to asset or other pages.
            if (url.startsWith("http:")||url.startsWith("https:")){
                currentUrl = url;
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            String url = request.getUrl().toString();

            try {
                // Intent URIs are parsed and then launched only as browsable activities; a parse
                // failure falls through to the custom-scheme dialog below.
                if (url.startsWith("intent://")) {

                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // 仅允许可浏览的页面，并清除显式组件与选择器
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // With component and selector cleared, the system resolves the intent by
                        // its action, data and category alone.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        PackageManager packageManager = getPackageManager();
                        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                        // Launched only if some activity resolves; the load is consumed either
                        // way, so the WebView never tries to open the intent URI itself.
                        if (activities.size() > 0) {
                            startActivity(intent);
                        }
                        return true;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                // Any scheme not starting with "http" or "file" needs the user's consent before
                // ACTION_VIEW is sent. Https and asset addresses pass the prefix test and load in
                // place.
                if (!url.startsWith("http") && !url.startsWith("file")) {
                    Log.e("唤起APP", "处理自定义scheme-->" + url);

                    ColorDialog dialog = new ColorDialog(BrowserActivity.this);
                    dialog.setTitle(getString(R.string.str_evoke_app));
                    dialog.setContentText(getString(R.string.str_evoke_app_content));
                    dialog.setColor("#ff7171");
                    dialog.setPositiveListener("允许", new ColorDialog.OnPositiveListener() {

                        @Override
                        public void onClick(ColorDialog dialog) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(view.getContext(), getString(R.string.str_app_is_not_installed), Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeListener("取消", new ColorDialog.OnNegativeListener() {
                        @Override
                        public void onClick(ColorDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returning false lets the WebView load http, https and file addresses itself.
            return false;
        }

        /**
         * @param view    当前显示的WebView
         * @param handler handler.proceed()、handler.cancel()
         * @param error   出错参数信息
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();//证书错误停止加载
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Null means the WebView fetches every resource normally.
            return null;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            super.onReceivedError(view, request, error);
            // Only a main-frame failure swaps in the empty cue; failed subresources leave the page
            // visible.
            if (request.isForMainFrame()) {
                view.setVisibility(View.GONE);
                emptyCue.setVisibility(View.VISIBLE);
            }
        }
    };

    private final WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public View getVideoLoadingProgressView() {
            // An empty full-size layout replaces the default progress view shown while video
            // loads.
            FrameLayout frameLayout = new FrameLayout(BrowserActivity.this);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Fullscreen video is only entered when the app and system night settings agree. When
            // they differ, a dialog offers to switch, and both of its buttons relaunch this screen
            // from its own intent.
            ColorDialog dialog = new ColorDialog(BrowserActivity.this);
            dialog.setTitle(getString(R.string.str_reminder_title));
            dialog.setContentText(getString(R.string.str_system_theme_video));
            dialog.setColor("#ff7171");
            dialog.setNegativeListener("取消", new ColorDialog.OnNegativeListener() {
                @Override
                public void onClick(ColorDialog dialog) {
                    startActivity(getIntent());
                    finish();
                    dialog.dismiss();
                }
            });
            // The cancel listener set above is shown only in these two branches; when the modes
            // agree, no dialog appears.
            if (isSystemNight && !isAppNight) {
                dialog.setPositiveListener("切换", new ColorDialog.OnPositiveListener() {
                    @Override
                    public void onClick(ColorDialog dialog) {
                        SharedPreferences sharedPreferences = getSharedPreferences("system_info", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // 2 is stored together with setAppNight(true), and 1 in the branch below
                        // together with setAppNight(false).
                        editor.putInt("appNight", 2);
                        editor.apply();
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        BrowserActivity.this.setAppNight(true);
                        startActivity(getIntent());
                        finish();
                        dialog.dismiss();
                    }
                }).show();
            } else if (!isSystemNight && isAppNight) {
                dialog.setPositiveListener("切换", new ColorDialog.OnPositiveListener() {
                    @Override
                    public void onClick(ColorDialog dialog) {
                        SharedPreferences sharedPreferences = getSharedPreferences("system_info", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("appNight", 1);
                        editor.apply();
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        BrowserActivity.this.setAppNight(false);
                        startActivity(getIntent());
                        finish();
                        dialog.dismiss();
                    }
                }).show();
            } else {
                // The presenter hosts the video view, and the screen turns landscape; onKeyDown
                // and onHideCustomView undo both.
                mPresenter.showCustomView(view, callback);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

        @Override
        public void onHideCustomView() {
            mPresenter.hideCustomView();
            // Returns to portrait after the presenter removes the fullscreen view.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //将javascript中alert的fun()显示为android上的alert
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setMessage(message)
                    .setPositiveButton(getString(R.string.str_confirm), null);
            b.setCancelable(false);
            b.create().show();
            // The alert is confirmed at once, so the script continues without waiting for the
            // dialog to be dismissed.
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A fixed title from the intent always wins over the page title.
            if (overallTitle != null)
                textView.setText(overallTitle);
            else
                textView.setText(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress is drawn only when the option bar is enabled, matching onPageStarted.
            if (showOption)
                progressBar.setProgress(newProgress);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The new WebView is never attached to the layout. Its first navigation is caught and
            // opened as a new BrowserActivity with this window's settings, and the stub is
            // returned through the transport message.
            WebView newWebView = new WebView(view.getContext());
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String href = request.getUrl().toString();
                    Intent intent = new Intent(BrowserActivity.this, BrowserActivity.class);
                    intent.putExtra("url", href);
                    intent.putExtra("option", showOption);
                    intent.putExtra("check_network", checkNetwork);
                    intent.putExtra("long_click", longClick);
                    intent.putExtra("rec_id", rec_id);
                    startActivityForResult(intent, EXECUTE_JS);
                    return true;
                }
            });
            // The transport must get a WebView and the message must be sent, or the page's
            // window.open request is never completed.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Any earlier request still pending is answered with null first so it is not left
            // open.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            uploadMessage = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            // The picker always asks for images, whatever types the page requested.
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_SELECT_FILE);
            return true;
        }
    };

    /**
     * Shows the bottom player bar; it is hidden again only by PlayStateReceiver.
     */
    public void setMediaPlayerShow() {
        media_player_mode.setVisibility(View.VISIBLE);
    }

    public void onPlay(View view) {
        bottomMusicPlayerUtils.onPlay();
    }

    public void onShowTemporaryList(View view) {
        Intent intent = new Intent(this, MusicTemporaryList.class);
        // Request code 100 is not handled in onActivityResult.
        startActivityForResult(intent, 100);
    }

    public void onShowPlaybackInterface(View view) {
        mStartActivity(new Intent(this, MediaPlayerActivity.class));
        overridePendingTransition(R.anim.activity_slip_bottom_show, 0);
    }

    /**
     * Closes without stepping back through page history, unlike the back key.
     */
    public void onBack(View view) {
        if (fromSplash)
            mStartActivity(new Intent(this, SplashPasswordActivity.class));
        finish();
    }

    public void onShare(View view) {
        if (sharePanel.getVisibility() == View.VISIBLE)
            sharePanel.setVisibility(View.GONE);
        else
            sharePanel.setVisibility(View.VISIBLE);
    }

    /**
     * A null currentUrl still goes to the clipboard call, but the toast reports failure.
     */
    public void onCopy(View view) {
        copyToClipboard(currentUrl);
        sharePanel.setVisibility(View.GONE);
        if (currentUrl != null)
            Toast.makeText(BrowserActivity.this, getString(R.string.str_copy_successfully), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(BrowserActivity.this, getString(R.string.str_copy_failed), Toast.LENGTH_SHORT).show();
    }

    public void onClear(View view) {
        clearWebCache();
    }

    /**
     * Clears the HTTP cache, all cookies and web storage, then reloads currentUrl; onCreate's
     * clear mode finishes the screen right after.
     */
    private void clearWebCache() {
        webView.clearCache(true);
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        WebStorage.getInstance().deleteAllData();
        webView.loadUrl(currentUrl);
        sharePanel.setVisibility(View.GONE);
        Toast.makeText(BrowserActivity.this, getString(R.string.str_web_cache_emptied), Toast.LENGTH_SHORT).show();
    }

    public void onReset(View view) {
        webView.loadUrl(currentUrl);
    }

    /**
     * Hides the player bar and cancels the player notification when the finish action with the
     * configured suffix arrives.
     */
    public class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The action has to match the one registered in registerPlayStateReceiver.
            if (("finish" + getHttpInterface.getBroadcastSuffix()).equals(action)) {
                media_player_mode.setVisibility(View.GONE);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                //noinspection ConstantConditions
                manager.cancel(getHttpInterface.getNotificationId());
            }
        }
    }

    private void registerPlayStateReceiver() {
        // The receiver is kept in a field so onDestroy can unregister the same instance.
        playStateReceiver = new PlayStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish" + getHttpInterface.getBroadcastSuffix());
        registerReceiver(playStateReceiver, filter);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Constant that pages can read through the bridge; it needs no origin check.
     */
    @JavascriptInterface
    public int getBrowserType() {
        return 1;
    }

}
