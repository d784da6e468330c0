/*
 * Exercises the bridge calls of BrowserActivity by invoking them directly on activities launched
 * through AppHost, with page, server, web, webView, load and link borrowed from BrowserJobsTest.
 * Each test first starts the server replacement and binds the player service, then opens a page
 * from the app's assets or from the server and compares what the bridge returns with the app's own
 * preferences, the clipboard, started intents and toasts. Tests that need an account register and
 * sign in a new one, so the server-side state they touch is their own.
 */
package cn.welvalor.lightmusic;

import static cn.welvalor.lightmusic.BrowserJobsTest.link;
import static cn.welvalor.lightmusic.BrowserJobsTest.load;
import static cn.welvalor.lightmusic.BrowserJobsTest.page;
import static cn.welvalor.lightmusic.BrowserJobsTest.server;
import static cn.welvalor.lightmusic.BrowserJobsTest.web;
import static cn.welvalor.lightmusic.BrowserJobsTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import cn.welvalor.lightmusic.activity.BrowserActivity.BrowserActivity;
import cn.welvalor.lightmusic.activity.ChangePasswordActivity.ChangePasswordActivity;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;

/** The bridge calls the app's pages make, and the refusal of pages that are not the app's own. */
@RunWith(RobolectricTestRunner.class)
public class BrowserBridgeTest {
    /**
     * Gives the tests the preferences and system services the bridge reads and writes, so its
     * answers can be checked against them directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs once per process; later calls keep the same server and address.
        AppHost.startServer();
        // Done before any page is launched, so the bindService calls made by the page's activity
        // reach a freshly created service.
        AppHost.bindPlayerService();
    }

    /** The personal center signs in through the login screen, then reads the account, refreshes the avatar, opens the password change and signs out. */
    @Test
    public void accountCalls() throws Exception {
        BrowserActivity page = AppHost.launch(page("file:///android_asset/userDetails/user_details.html")
                .putExtra("option", false).putExtra("long_click", true).putExtra("check_network", false));
        // Before sign-in the page reports no session, and startLogin asks for LoginActivity with
        // request code 1 and loginAndFinish set.
        assertFalse(page.checkLoginState());
        page.startLogin();
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1, login.requestCode);
        assertTrue(login.intent.getBooleanExtra("loginAndFinish", false));
        // nanoTime modulo 100000 gives a name such as brw42817, so each run most likely registers
        // a new account.
        String user = "brw" + System.nanoTime() % 100000;
        AppHost.register(user, "pass123");
        AppHost.signIn(user, "pass123");

        assertTrue(page.checkLoginState());
        SharedPreferences info = app.getSharedPreferences("user_info", 0);
        assertEquals(info.getString("uid", null), page.getUserInfo("uid"));
        assertEquals(user, page.getUserInfo("username"));
        assertEquals(user + "@example.com", page.getUserInfo("email"));
        assertEquals(info.getString("android_token", null), page.getUserInfo("androidToken"));
        // The page can read the account's fields but never its password.
        assertNull(page.getUserInfo("password"));
        // Emptying head_portrait first means the waitFor below succeeds only once
        // updateAndroidUserHeadPortrait has stored the server's avatar address.
        page.htmlEditSharedPreferences("user_info", "head_portrait", "");
        page.updateAndroidUserHeadPortrait();
        AppHost.waitFor(() -> server("media/avatar0.png").equals(info.getString("head_portrait", "")));

        page.changeUserPassword();
        assertEquals(ChangePasswordActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        // Signing out ends the page with RESULT_OK and finishes it.
        page.exitLogin();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    /** A page opens a child window, which closes with a callback the opener then runs; a window for a result has no options. */
    @Test
    public void windowCalls() throws Exception {
        BrowserActivity bbs = AppHost.launch(page("file:///android_asset/bbs/bbs.html").putExtra("option", false));
        // The true argument is sent on as the transparent extra, and the window is opened for a
        // result with the EXECUTE_JS request code.
        bbs.startNewWindow("file:///android_asset/bbs/detail.html?id=1", true, "Post");
        ShadowActivity.IntentForResult opened = shadowOf(bbs).getNextStartedActivityForResult();
        assertEquals(BrowserActivity.EXECUTE_JS, opened.requestCode);
        assertEquals("Post", opened.intent.getStringExtra("title"));
        assertTrue(opened.intent.getBooleanExtra("transparent", false));
        assertTrue(opened.intent.getBooleanExtra("long_click", false));
        assertFalse(opened.intent.getBooleanExtra("option", true));

        // The child is started from the intent as it comes back out of a Parcel, as the system
        // would deliver it.
        BrowserActivity post = AppHost.launch(opened.intent);
        post.closeCurrentWindow("refresh()");
        assertTrue(post.isFinishing());
        // Hands the child's result to the opener, which loads the script given to
        // closeCurrentWindow as a javascript: URL.
        shadowOf(bbs).receiveResult(opened.intent, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        assertEquals("javascript:refresh()", web(bbs).getLastLoadedUrl());

        // A window opened for a result keeps the caller's request code, here 7.
        bbs.startNewWindowForResult("file:///android_asset/bbs/detail.html?id=2", 7);
        opened = shadowOf(bbs).getNextStartedActivityForResult();
        assertEquals(7, opened.requestCode);
        assertFalse(opened.intent.getBooleanExtra("option", true));
        bbs.closeCurrentWindow();
        assertTrue(bbs.isFinishing());
    }

    /** Server addresses by name (the guess game always with its album), the pages' own preferences, clipboard, network and night mode. */
    @Test
    public void interfaceAndDeviceCalls() throws Exception {
        // rec_id 4 and album_name are what the guess-game calls hand back to the page.
        BrowserActivity game = AppHost.launch(page("file:///android_asset/gameGuess/game_guess_song.html")
                .putExtra("option", false).putExtra("rec_id", 4).putExtra("album_name", "Journey"));
        GetHttpInterface urls = new GetHttpInterface();
        assertEquals(urls.getTopMusic(), game.getInterface("getTopMusic"));
        assertEquals(urls.getClassSecond("1"), game.getInterface("getClassSecond", "1"));
        assertEquals(urls.gameRecommendGuessSong("4"), game.getInterface("gameRecommendGuessSong"));
        // The passed 9 is ignored; the address is built from the intent's album id 4.
        assertEquals(urls.gameRecommendGuessSongGenerate("4"), game.getInterface("gameRecommendGuessSongGenerate", "9"));
        assertNull(game.getInterface("noSuchInterface"));
        assertEquals("4", game.getRecommendAlbumId());
        assertEquals("Journey", game.getAlbumName());

        game.htmlEditSharedPreferences("game", "best", "12");
        assertEquals("12", game.htmlGetSharedPreferences("game", "best"));
        game.htmlDeleteSharedPreferences("game");
        assertNull(game.htmlGetSharedPreferences("game", "best"));

        game.copyText("first");
        assertEquals("first", game.getClipboard());
        game.copyToClipboard("second");
        assertEquals("second", game.getClipboard());

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Fake Wi-Fi capabilities on the active network make it count as connected but not mobile;
        // turning the default network off below makes jsCheckNetworkState false.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        assertTrue(game.jsCheckNetworkState());
        assertFalse(game.jsCheckNetworkIsMobile());
        shadowOf(connectivity).setDefaultNetworkActive(false);
        assertFalse(game.jsCheckNetworkState());

        assertFalse(game.jsIsNightMode());
        // jsIsNightMode is read first in the default day configuration.
        assertEquals(1, game.getBrowserType());
        // The +night qualifier applies only to activities launched after this call, so the night
        // check needs a newly launched page.
        RuntimeEnvironment.setQualifiers("+night");
        assertTrue(((BrowserActivity) AppHost.launch(page("file:///android_asset/bbs/bbs.html"))).jsIsNightMode());
    }

    /**
     * A page from elsewhere, opened or reached by a link from the app's own page, gets no server addresses, account,
     * preferences or clipboard: the window says so and closes; open calls still answer.
     */
    @Test
    public void foreignPagesAreRefused() throws Exception {
        // A signed-in account and a primed clipboard give the foreign page something it could read
        // or change, so the empty answers below show refusal rather than missing data.
        String user = "brf" + System.nanoTime() % 100000;
        AppHost.register(user, "pass123");
        AppHost.signIn(user, "pass123");
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(null, "mine"));
        BrowserActivity page = AppHost.launch(page(server("page/news1.html")));
        // Baseline for the toast count: each refused call from getInterface through getClipboard
        // shows one toast, eleven in all, while checkLoginState answers without one.
        int toasts = ShadowToast.shownToastCount();
        assertEquals("error: blocked", page.getInterface("getTopMusic"));
        assertEquals(page.getString(R.string.str_browser_interface), ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        assertEquals("error: blocked", page.getUserInfo("androidToken"));
        assertEquals("error: blocked", page.getRecommendAlbumId());
        assertNull(page.htmlGetSharedPreferences("user_info", "android_token"));
        page.htmlDeleteSharedPreferences("user_info");
        page.htmlEditSharedPreferences("user_info", "uid", "1");
        page.copyText("stolen");
        page.startNewWindow("file:///android_asset/bbs/bbs.html");
        page.startLogin();
        page.setWallpaper(server("media/splash.png"));
        // Neither startNewWindow nor startLogin started an activity.
        assertNull(shadowOf(page).getNextStartedActivityForResult());
        assertEquals("", page.getClipboard());
        // Still signed in and uid untouched, so the delete and edit of user_info were refused.
        assertTrue(page.checkLoginState());
        assertFalse(app.getSharedPreferences("user_info", 0).getString("uid", "").equals("1"));
        assertEquals(toasts + 11, ShadowToast.shownToastCount());

        // The app's own asset page still gets the account after loading.
        BrowserActivity post = AppHost.launch(page("file:///android_asset/bbs/detail.html?id=1"));
        load(post);
        assertEquals(user, post.getUserInfo("username"));
        String news = server("page/news1.html");
        // The link to the server page stays in the same WebView, so the check has to come from
        // onPageStarted, after which the account is withheld and the window finishes.
        assertFalse(web(post).getWebViewClient().shouldOverrideUrlLoading(webView(post), link(news)));
        web(post).getWebViewClient().onPageStarted(webView(post), news, null);
        assertEquals("error: blocked", post.getUserInfo("androidToken"));
        assertTrue(post.isFinishing());
    }
}
