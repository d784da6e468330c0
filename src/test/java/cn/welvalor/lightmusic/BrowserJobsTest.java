/*
 * Robolectric tests that drive the in-app browser and the main screen's BBS tab the way their
 * pages do. Each test launches a browser intent with url, option, title and other extras, then
 * fires WebView client callbacks by hand through ShadowWebView. It then checks what the activity
 * shows, copies, starts, broadcasts, posts or answers back. Before every test, setUp starts the
 * AppHost server and binds the player service, and several tests fetch real files from that
 * server. The chromium helper swaps a proxy WebView provider into a static field for one action
 * and always clears it afterwards, even when the action throws.
 */
package cn.welvalor.lightmusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.activity.BrowserActivity.BrowserActivity;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.FragmentMainActivity;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.fragment.BbsFragment;
import cn.welvalor.lightmusic.activity.SplashPasswordActivity.SplashPasswordActivity;
import cn.welvalor.lightmusic.menu.RecommendListMenu.RecommendListMenu;
import cn.welvalor.lightmusic.service.MusicPlayerService;
import cn.welvalor.lightmusic.tool.PathConstant;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Jobs A49-A57: the in-app browser, driven as its pages drive it through the bridge "pokemonBgm". */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {
    /**
     * Robolectric's application, used for system services, permissions, shared preferences and the
     * shadows that record broadcasts and started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bound once per test; playSongsFromPage asks it for its binder to learn which music id is
     * playing.
     */
    private MusicPlayerService service;

    @Before
    public void setUp() throws Exception {
        // The server has to be up before any test runs, because server() and fetch() address it
        // and the pages under test load from it.
        AppHost.startServer();
        service = AppHost.bindPlayerService();
    }

    /** The intent a post row (PostListAdapter) sends: bbs/detail.html?id=..., option=false. */
    static Intent post(int id) {
        return new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("option", false)
                .putExtra("url", (Serializable) PathConstant.generateLegalPath("file:///android_asset/bbs/detail.html",
                        new String[]{"id", String.valueOf(id)}));
    }

    static Intent page(String url) {
        // Only the url extra is set, so every other option takes the activity's default;
        // pageOptions relies on this to find a clickable browser_option bar.
        return new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", url);
    }

    static String server(String path) {
        // The path is appended as is, so "page/news1.html" joins the property's value directly; an
        // unset property gives a string starting with "null".
        return System.getProperty("lightmusic.server") + path;
    }

    static WebView webView(Activity activity) {
        // Returns null if the activity's layout has no R.id.web_view, and each helper below would
        // then fail.
        return activity.findViewById(R.id.web_view);
    }

    static ShadowWebView web(Activity activity) {
        // The shadow exposes what the real WebView hides: the last loaded url, the installed
        // clients and bridges, the hit-test result and back-navigation counts.
        return shadowOf(webView(activity));
    }

    static View dialogView() {
        // Only valid once the code under test has shown a dialog; with none shown, getLatestDialog
        // is null and this throws.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The page loads: the WebView calls the app back as it starts and finishes. */
    static void load(Activity page) {
        // The same url goes to both callbacks, so the activity sees a complete load of the page it
        // asked for; in pageOptions this is the step that makes an offline page show the empty
        // cue.
        String url = web(page).getLastLoadedUrl();
        web(page).getWebViewClient().onPageStarted(webView(page), url, null);
        web(page).getWebViewClient().onPageFinished(webView(page), url);
    }

    /** A long press on the page, as the WebView passes it on to the app's listener. */
    static boolean longPress(Activity page) {
        // Passes back the listener's return value: saveImageRules expects true when the page was
        // launched with long_click and false for a press on a link.
        return shadowOf(webView(page)).getOnLongClickListener().onLongClick(webView(page));
    }

    /**
     * Runs the action with Android's WebView provider in place for FileChooserParams.parseResult, which
     * Robolectric lacks: it answers as Chromium does, with the picked item's Uri on RESULT_OK, else null.
     */
    static void chromium(Runnable action) throws Exception {
        // The static provider field is reached by reflection, because
        // FileChooserParams.parseResult looks up the provider there.
        Field instance = Class.forName("android.webkit.WebViewFactory").getDeclaredField("sProviderInstance");
        instance.setAccessible(true);
        Class<?> provider = Class.forName("android.webkit.WebViewFactoryProvider");
        Class<?> statics = Class.forName("android.webkit.WebViewFactoryProvider$Statics");
        // The statics proxy treats args[0] as the result code and args[1] as the data intent. With
        // RESULT_OK and an intent holding image it returns {image}; with RESULT_CANCELED or no
        // intent it returns null.
        Object parser = Proxy.newProxyInstance(statics.getClassLoader(), new Class<?>[]{statics}, (proxy, method, args) ->
                (int) args[0] == Activity.RESULT_OK && args[1] != null ? new Uri[]{((Intent) args[1]).getData()} : null);
        // Every method of the provider proxy returns the statics proxy, so any statics lookup
        // reaches the parser above.
        instance.set(null, Proxy.newProxyInstance(provider.getClassLoader(), new Class<?>[]{provider},
                (proxy, method, args) -> parser));
        try {
            action.run();
        } finally {
            // Clearing the field in finally keeps the proxy provider from leaking into later code,
            // even when the action throws.
            instance.set(null, null);
        }
    }

    /** What a page's script fetches from an address. */
    static String fetch(String url) throws Exception {
        // A blocking call on the test thread; the whole body is read into a string whatever the
        // HTTP status is.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** A link the page's WebView asks the app about. */
    static WebResourceRequest link(String url) {
        // Every field is fixed except the url: a main-frame GET with a user gesture, no redirect
        // and no headers, so the outcome depends on the link alone.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** A49: a post opens in the browser with the bridge; the page's title shows; the back key walks its history. */
    @Test
    public void viewPage() throws Exception {
        BrowserActivity page = AppHost.launch(post(7));
        assertEquals("file:///android_asset/bbs/detail.html?id=7", web(page).getLastLoadedUrl());
        // The activity itself is registered as the "pokemonBgm" bridge, so pages call its public
        // methods directly.
        assertSame(page, web(page).getJavascriptInterface("pokemonBgm"));
        assertFalse(webView(page).getSettings().getAllowFileAccess());
        assertFalse(webView(page).getSettings().getAllowFileAccessFromFileURLs());
        // The post intent sets option to false, which hides the option bar.
        assertEquals(View.GONE, page.findViewById(R.id.browser_option).getVisibility());
        load(page);
        web(page).getWebChromeClient().onReceivedTitle(webView(page), "Post 7");
        assertEquals("Post 7", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.VISIBLE, webView(page).getVisibility());
        // With history to go back to, the back key must call goBack once and leave the activity
        // open; without it, back would end the page.
        web(page).setCanGoBack(true);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web(page).getGoBackInvocations());
        assertFalse(page.isFinishing());
    }

    /**
     * A49 options: the toolbar panel (news rows send no option extra) copies the page's link, reloads the web page
     * it has moved on to;
     * a title extra wins over the page's; a transparent window hides the bar; offline, a checked page shows the
     * empty cue; a page opened from the splash goes back to the access-password screen.
     */
    @Test
    public void pageOptions() throws Exception {
        String news = server("page/news1.html");
        BrowserActivity page = AppHost.launch(page(news));
        View share = page.findViewById(R.id.share_panel);
        ((ViewGroup) page.findViewById(R.id.browser_option)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, share.getVisibility());
        AppHost.clickText(share, page.getString(R.string.lbl_copy_link));
        assertEquals(news, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals(page.getString(R.string.str_copy_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, share.getVisibility());
        String help = server("page/help.html");
        // Only onPageFinished gets the new url, so onReset must reload the page last finished
        // (help.html), not the url the page was launched with.
        web(page).getWebViewClient().onPageFinished(webView(page), help);
        page.onReset(null);
        assertEquals(help, web(page).getLastLoadedUrl());

        // The "Welcome" title extra must survive the page's own "init" title, and the transparent
        // extra hides the whole top bar.
        page = AppHost.launch(page("file:///android_asset/bbs/init.html").putExtra("title", "Welcome")
                .putExtra("transparent", true));
        web(page).getWebChromeClient().onReceivedTitle(webView(page), "init");
        assertEquals("Welcome", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.top_bar).getVisibility());

        // The network stays inactive for the rest of this test, so the check_network=false launch
        // below shows that skipping the check keeps the page visible even while offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        page = AppHost.launch(page(news).putExtra("from_splash", true));
        load(page);
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_cue).getVisibility());
        assertEquals(View.GONE, webView(page).getVisibility());
        assertEquals(page.getString(R.string.str_network_not_available),
                ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        // Because this page came from the splash, back starts the access-password activity and
        // finishes itself rather than only closing.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(SplashPasswordActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertTrue(page.isFinishing());

        page = AppHost.launch(page(news).putExtra("check_network", false));
        load(page);
        assertEquals(View.GONE, page.findViewById(R.id.progressbar).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.empty_cue).getVisibility());
        assertEquals(View.VISIBLE, webView(page).getVisibility());
    }

    /** A50: the page's share panel copies its link or shares it to QQ; each reports "操作成功". */
    @Test
    public void sharePage() throws Exception {
        BrowserActivity page = AppHost.launch(post(3));
        String link = server("page/news1.html");
        // The arguments are a title, a text, the link and an image url; each call shows a new
        // share dialog, which dialogView reads.
        page.onClickSharePanel("New songs", "This week", link, server("media/news1.png"));
        AppHost.clickText(dialogView(), page.getString(R.string.lbl_copy_link));
        assertEquals(link, page.getClipboard());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        page.onClickSharePanel("New songs", "This week", link, server("media/news1.png"));
        // Choosing the share target closes the dialog; the count of 2 means one toast per action
        // in this test.
        AppHost.clickText(dialogView(), "QZone");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /** A51: a long press on a page's image saves it, downloaded from the server, and hands it to the media scanner. */
    @Test
    public void saveImage() throws Exception {
        // Saving writes to external storage, so the permission is granted before the press.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BrowserActivity page = AppHost.launch(page("file:///android_asset/pokemonAtlas/pokemon_atlas.html")
                .putExtra("option", false));
        // The long-press listener decides by the hit-test result, so the test sets an image result
        // pointing at the server's cover2.png.
        web(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                server("media/cover2.png")));
        longPress(page);
        AppHost.clickText(dialogView(), page.getString(R.string.str_button_save));
        // The download and save run off the main thread, so the test polls until a toast appears.
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(String.format(page.getString(R.string.str_save_success_path), "内部存储空间/WelvalorBgm/web/image/"),
                ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is the media-scanner request, and its data path locates the
        // saved file.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        // The saved name keeps the server file name after an added prefix and an underscore,
        // inside a folder named "image".
        assertTrue(saved.getName().endsWith("_cover2.png"));
        assertEquals("image", saved.getParentFile().getName());
        assertTrue(saved.length() > 0);
    }

    /** A51 rules: pages that disable long press, and presses off an image, save nothing; a failed download says so. */
    @Test
    public void saveImageRules() throws Exception {
        // This page opts out through the long_click extra: the press is consumed (true) but no
        // save dialog opens.
        BrowserActivity page = AppHost.launch(page("file:///android_asset/mySongList/my_song_list.html")
                .putExtra("long_click", true));
        web(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                server("media/cover2.png")));
        assertTrue(longPress(page));
        assertNull(ShadowDialog.getLatestDialog());

        page = AppHost.launch(post(2));
        // A press on a link anchor is not consumed (false), which leaves the WebView's own
        // handling in place, and no dialog opens.
        web(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
                server("page/news1.html")));
        assertFalse(longPress(page));
        assertNull(ShadowDialog.getLatestDialog());
        // missing.png is not on the server, so the save runs through its failure path and shows
        // the save-failed toast.
        web(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                server("media/missing.png")));
        longPress(page);
        AppHost.clickText(dialogView(), page.getString(R.string.str_button_save));
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(page.getString(R.string.str_save_failed), ShadowToast.getTextOfLatestToast());
    }

    /** A52: a page's image, loaded from the server, becomes the wallpaper. */
    @Test
    public void setWallpaper() throws Exception {
        BrowserActivity page = AppHost.launch(page("file:///android_asset/pokemonAtlas/pokemon_atlas.html"));
        // Called as a page would call it through the bridge; the image is fetched in the
        // background, so the test waits for a system wallpaper bitmap to appear.
        page.setWallpaper(server("media/splash.png"));
        WallpaperManager wallpaper = WallpaperManager.getInstance(app);
        AppHost.waitFor(() -> shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertEquals(page.getString(R.string.str_set_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(360, shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
    }

    /** A53: a post's song list is staged from the server, a song played, another song's menu opened. */
    @Test
    public void playSongsFromPage() throws Exception {
        // nanoTime modulo 100000 adds up to five digits (for example "br5304217"), so repeated
        // runs against the same server register a fresh user.
        String user = "br53" + System.nanoTime() % 100000;
        AppHost.register(user, "pass123");
        AppHost.signIn(user, "pass123");
        // Every media source reports a 60000 ms duration and a delay of 0, so playback can begin
        // without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        BrowserActivity page = AppHost.launch(post(1));
        // getInterface returns a url that already carries a query, so the ids are appended with
        // "&"; the JSON reply stages songs 1 and 2.
        page.addTempMusic(fetch(page.getInterface("getBbsPostDetailMusicInfo") + "&music_id_str=1,2"));
        page.playMusic(0);
        // Playback starts through the service asynchronously; the pause lets the service pick up
        // song 1 before its binder is asked.
        AppHost.pass(500);
        assertEquals(1, ((MusicPlayerService.MyBinder) service.onBind(null)).getMusicId());
        assertEquals(View.VISIBLE, page.findViewById(R.id.media_player_mode).getVisibility());
        assertEquals("Route Theme", ((TextView) page.findViewById(R.id.media_music_name)).getText().toString());
        // Index 1 refers to the second staged song, so the menu intent carries id 2 and its name.
        page.startMusicMenu(1);
        Intent menu = AppHost.nextStarted();
        assertEquals(RecommendListMenu.class.getName(), menu.getComponent().getClassName());
        assertEquals(2, menu.getIntExtra("music_id", 0));
        assertEquals("Battle Theme", menu.getStringExtra("music_name"));
    }

    /** G8: after a page stages a second list, the song menu opens on that list's song (browser and BBS tab). */
    @Test
    public void songMenuFollowsTheLastStagedList() throws Exception {
        BrowserActivity page = AppHost.launch(post(1));
        String info = page.getInterface("getBbsPostDetailMusicInfo");
        page.addTempMusic(fetch(info + "&music_id_str=1,2"));
        // The second reply replaces the first list instead of adding to it, so index 0 now maps to
        // music id 5.
        page.addTempMusic(fetch(info + "&music_id_str=5"));
        page.startMusicMenu(0);
        assertEquals(5, AppHost.nextStarted().getIntExtra("music_id", 0));

        BbsFragment bbs = bbsTab();
        bbs.addTempMusic(fetch(info + "&music_id_str=1,2"));
        bbs.addTempMusic(fetch(info + "&music_id_str=5"));
        while (AppHost.nextStarted() != null) ;
        bbs.startMusicMenu(0);
        assertEquals(5, AppHost.nextStarted().getIntExtra("music_id", 0));
    }

    /** The main screen's BBS tab, shown. */
    static BbsFragment bbsTab() throws Exception {
        FragmentMainActivity main = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), FragmentMainActivity.class));
        // The tab is added by a fragment transaction, and the short pass lets it attach before the
        // fragments are listed.
        main.findViewById(R.id.pokemon_bbs_bottom_button).performClick();
        AppHost.pass(200);
        BbsFragment bbs = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // If more than one BbsFragment is attached, the last one listed wins; with none, null
            // comes back.
            if (fragment instanceof BbsFragment) bbs = (BbsFragment) fragment;
        }
        return bbs;
    }

    /** A chooser for an image file, as a page's file input asks for one. */
    static class FileInput extends WebChromeClient.FileChooserParams implements ValueCallback<Uri[]> {
        /**
         * Starts as {Uri.EMPTY} rather than null, so a later null proves the browser answered with
         * nothing.
         */
        Uri[] picked = {Uri.EMPTY};
        /**
         * Counts answers, which separates a pending answer (0) from a delivered null (1).
         */
        int answers;

        public void onReceiveValue(Uri[] value) { picked = value; answers++; }
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
    }

    /** A54: a page's file input opens an image chooser; the picked image goes back to the page. */
    @Test
    public void uploadImage() throws Exception {
        BrowserActivity page = AppHost.launch(post(2));
        FileInput input = new FileInput();
        web(page).getWebChromeClient().onShowFileChooser(webView(page), input, input);
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(BrowserActivity.REQUEST_SELECT_FILE, chooser.requestCode);
        assertEquals("image/*", chooser.intent.getType());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The result is delivered inside chromium so that parseResult turns RESULT_OK and the data
        // intent into {image}.
        chromium(() -> shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image)));
        assertArrayEquals(new Uri[]{image}, input.picked);
    }

    /**
     * A54 rules: a cancelled pick answers the page with nothing when the browser resumes; a new input drops the old one;
     * in the BBS tab too.
     */
    @Test
    public void uploadImageCancelled() throws Exception {
        // A controller, unlike AppHost.launch, lets the test pause and resume the activity around
        // the result.
        ActivityController<BrowserActivity> controller =
                Robolectric.buildActivity(BrowserActivity.class, AppHost.parcel(post(2))).setup();
        BrowserActivity page = controller.get();
        FileInput first = new FileInput(), second = new FileInput();
        web(page).getWebChromeClient().onShowFileChooser(webView(page), first, first);
        // Opening a second input answers the first with null right away, as the next assertion
        // shows.
        web(page).getWebChromeClient().onShowFileChooser(webView(page), second, second);
        assertNull(first.picked);
        controller.pause();
        // A cancel arriving while the activity is paused is held back: the second input stays
        // unanswered until resume.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, second.answers);
        controller.resume();
        // On resume the held cancel reaches the page exactly once, as null.
        assertNull(second.picked);
        assertEquals(1, second.answers);

        BbsFragment bbs = bbsTab();
        WebView tab = bbs.getView().findViewById(R.id.web_view);
        FileInput input = new FileInput();
        shadowOf(tab).getWebChromeClient().onShowFileChooser(tab, input, input);
        ShadowActivity.IntentForResult chooser = shadowOf(bbs.getActivity()).getNextStartedActivityForResult();
        // In the BBS tab a cancel is answered at once with null and exactly once, with no resume
        // needed.
        shadowOf(bbs.getActivity()).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(input.picked);
        assertEquals(1, input.answers);
    }

    /** A55: a page's video goes full screen in landscape over the window and comes back in portrait. */
    @Test
    public void watchVideoFullScreen() throws Exception {
        BrowserActivity page = AppHost.launch(page("file:///android_asset/pokemonTheatre/pokemon_theatre.html")
                .putExtra("option", false).putExtra("long_click", true).putExtra("check_network", false));
        View video = new View(page);
        boolean[] hidden = {false};
        // The callback flips hidden[0], which proves onHideCustomView notifies the page when full
        // screen ends.
        web(page).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        View screen = (View) video.getParent();
        // The video is wrapped in a container attached straight to the window's decor view, so it
        // covers the whole window.
        assertSame(page.getWindow().getDecorView(), screen.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        web(page).getWebChromeClient().onHideCustomView();
        // Hiding detaches the container, restores portrait orientation and clears the full-screen
        // flag.
        assertNull(screen.getParent());
        assertTrue(hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** A55 rules: the back key leaves full screen first, a volume key does not; when the app's theme differs from the system's, the page offers to switch, and restarts. */
    @Test
    public void videoRules() throws Exception {
        BrowserActivity page = AppHost.launch(page("file:///android_asset/pokemonTheatre/pokemon_theatre.html"));
        View video = new View(page);
        web(page).getWebChromeClient().onShowCustomView(video, () -> { });
        View screen = (View) video.getParent();
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertSame(page.getWindow().getDecorView(), screen.getParent());
        // A volume key leaves the video showing, while back is consumed (true) and only leaves
        // full screen; the activity keeps running.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(screen.getParent());
        assertFalse(page.isFinishing());

        // isSystemNight is a shared static, so its value is saved here and restored in finally for
        // later tests.
        boolean systemNight = BaseActivity.isSystemNight;
        try {
            BaseActivity.isSystemNight = false;
            RuntimeEnvironment.setQualifiers("+night");
            // A night system configuration together with appNight set to 2 makes the app's theme
            // differ from the system's, which is the case that triggers the dialog.
            app.getSharedPreferences("system_info", 0).edit().putInt("appNight", 2).commit();
            page = AppHost.launch(page("file:///android_asset/pokemonTheatre/pokemon_theatre.html"));
            web(page).getWebChromeClient().onShowCustomView(new View(page), () -> { });
            assertTrue(AppHost.findText(dialogView(), page.getString(R.string.str_system_theme_video)) != null);
            assertTrue(AppHost.findText(dialogView(), "切换") != null);
            // The chosen button restarts the browser with the same url extra and finishes the
            // current instance.
            AppHost.clickText(dialogView(), "取消");
            assertEquals(page.getIntent().getStringExtra("url"), AppHost.nextStarted().getStringExtra("url"));
            assertTrue(page.isFinishing());
        } finally {
            BaseActivity.isSystemNight = systemNight;
        }
    }

    /** A56: an intent:// link opens the other app that can show it, as a browsable link only. */
    @Test
    public void openOtherApp() throws Exception {
        Intent scan = new Intent(Intent.ACTION_VIEW, Uri.parse("zxing://scan/")).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.example.scanner";
        scanner.activityInfo.name = "com.example.scanner.ScanActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(scan, scanner);
        BrowserActivity page = AppHost.launch(post(4));
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(webView(page),
                link("intent://scan/#Intent;scheme=zxing;component=com.example.scanner/.Other;end")));
        Intent started = AppHost.nextStarted();
        assertEquals(Uri.parse("zxing://scan/"), started.getData());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        // The link names a component, yet the started intent has none and keeps the browsable
        // category.
        assertNull(started.getComponent());
    }

    /**
     * A56 rules: an intent:// link no app shows is dropped; another scheme asks first, then hands it to the system
     * or says the app is missing; web links stay in the page; a page's window.open opens a new browser for its result.
     */
    @Test
    public void linkRules() throws Exception {
        BrowserActivity page = AppHost.launch(post(4));
        // No activity resolves the "nobody" scheme, so the link is consumed (true) and nothing
        // starts.
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(webView(page),
                link("intent://scan/#Intent;scheme=nobody;end")));
        assertNull(AppHost.nextStarted());
        // An http link returns false, so the WebView loads it in place.
        assertFalse(web(page).getWebViewClient().shouldOverrideUrlLoading(webView(page), link(server("page/help.html"))));

        // Other schemes are consumed and ask first; allowing starts a plain VIEW intent for the
        // link.
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(webView(page), link("weixin://dl/scan")));
        assertTrue(AppHost.findText(dialogView(), page.getString(R.string.str_evoke_app)) != null);
        AppHost.clickText(dialogView(), "允许");
        Intent started = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("weixin://dl/scan"), started.getData());
        // With activity checking on, starting an unresolved intent fails, and the activity turns
        // that failure into the not-installed toast; the check is switched off again afterwards.
        shadowOf(app).checkActivities(true);
        web(page).getWebViewClient().shouldOverrideUrlLoading(webView(page), link("weixin://dl/scan"));
        AppHost.clickText(dialogView(), "允许");
        assertEquals(page.getString(R.string.str_app_is_not_installed), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        WebView.WebViewTransport transport = webView(page).new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // The WebViewTransport message is where the activity places the new WebView, so the test
        // reads the popup back from it.
        assertTrue(web(page).getWebChromeClient().onCreateWindow(webView(page), false, true, message));
        WebView popup = transport.getWebView();
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, link("file:///android_asset/bbs/detail.html?id=9"));
        // The popup does not load the link itself: it starts a browser for result with EXECUTE_JS,
        // the url and option=false.
        ShadowActivity.IntentForResult window = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(BrowserActivity.EXECUTE_JS, window.requestCode);
        assertEquals("file:///android_asset/bbs/detail.html?id=9", window.intent.getStringExtra("url"));
        assertFalse(window.intent.getBooleanExtra("option", true));
    }

    /** A57: a page's notification is posted on its channel and opens the page it names. */
    @Test
    public void showNotification() throws Exception {
        BrowserActivity page = AppHost.launch(post(5));
        String reply = "file:///android_asset/bbs/detail.html?id=5";
        page.createNotification("New reply", "Someone answered you", reply, 3);
        // The notification id is the passed 3 plus 19960706, i.e. 19960709.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3 + 19960706);
        assertEquals("message_notification", notification.getChannelId());
        assertEquals("New reply", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Someone answered you", notification.extras.getString(Notification.EXTRA_TEXT));
        // The saved content intent is launched as is, which shows that tapping the notification
        // opens the reply url.
        BrowserActivity opened = AppHost.launch(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(reply, web(opened).getLastLoadedUrl());
    }
}
