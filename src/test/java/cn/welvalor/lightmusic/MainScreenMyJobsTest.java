/*
 * Robolectric tests of the main screen's BBS tab, My tab, drawer and exit paths, built on the
 * static helpers of MainScreenJobsTest. setUp registers a fresh account for each test. openMain
 * optionally signs that account in, then builds FragmentMainActivity and keeps its
 * ActivityController. The controller lets tests replay lifecycle steps (pause, resume, stop,
 * restart), which is how the screen picks up sign-in changes made elsewhere. Result-based flows
 * are driven by hand: the test reads the request with getNextStartedActivityForResult, launches or
 * fakes the other screen, and hands the result back through receiveResult.
 */
package cn.welvalor.lightmusic;

import static cn.welvalor.lightmusic.MainScreenJobsTest.drain;
import static cn.welvalor.lightmusic.MainScreenJobsTest.started;
import static cn.welvalor.lightmusic.MainScreenJobsTest.startedOnce;
import static cn.welvalor.lightmusic.MainScreenJobsTest.tapRow;
import static cn.welvalor.lightmusic.MainScreenJobsTest.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import cn.welvalor.lightmusic.activity.FragmentMainActivity.FragmentMainActivity;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.fragment.BbsFragment;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.tool.CodeUtils;

/** Issue 9: the main screen's BBS and My tabs and its drawer (jobs A30-A38). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenMyJobsTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can drive lifecycle steps on the same activity after setup.
     */
    ActivityController<FragmentMainActivity> controller;
    FragmentMainActivity main;
    String user;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.bindPlayerService();
        app.getSharedPreferences("system_info", 0).edit().putBoolean("checkAutoUpdate", false).apply();
        // "my" plus a nanoTime remainder of at most eight digits. There is only one account per
        // test, so no counter is appended.
        user = "my" + System.nanoTime() % 100000000;
        AppHost.register(user, "pass1234");
    }

    void openMain(boolean signedIn) throws Exception {
        if (signedIn) {
            AppHost.signIn(user, "pass1234");
        }
        // The launch Intent goes through AppHost.parcel first, and setup() takes the activity from
        // creation through to resumed and visible.
        controller = Robolectric.buildActivity(FragmentMainActivity.class,
                AppHost.parcel(new Intent(app, FragmentMainActivity.class))).setup();
        main = controller.get();
        if (signedIn) {
            // The drawer's username is filled in after launch, so only a signed-in open waits for
            // it to match.
            AppHost.waitFor(() -> user.equals(((TextView) drawer(R.id.sidebar_username)).getText().toString()));
        }
        AppHost.pass(500);
        // Clears whatever the launch started, so each test's first started() sees only its own
        // action.
        drain();
    }

    View drawer(int id) {
        // The drawer's profile widgets sit in the NavigationView's first header view.
        return ((NavigationView) main.findViewById(R.id.general_menu)).getHeaderView(0).findViewById(id);
    }

    void tab(int button) throws Exception {
        main.findViewById(button).performClick();
        AppHost.pass(300);
    }

    View my(int id) {
        // Takes the first MyFragment attached. get() throws if none is attached, so the My tab
        // must have been opened with tab(...) before this is called.
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof cn.welvalor.lightmusic.activity.FragmentMainActivity.fragment.MyFragment)
                .findFirst().get().getView().findViewById(id);
    }

    /** Signs in on the login screen the app started for a result, and hands the result back. */
    void logInFor(ShadowActivity.IntentForResult request) throws Exception {
        // Launches the requested login screen itself and fills in the account, its password and
        // the code CodeUtils currently holds.
        Activity login = AppHost.launch(request.intent);
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText("pass1234");
        ((EditText) login.findViewById(R.id.vcode)).setText(CodeUtils.getInstance().getCode());
        login.findViewById(R.id.perform_login).performClick();
        // Once the login screen is finishing, its result code and Intent are passed back to main
        // as the answer to this request.
        AppHost.waitFor(login::isFinishing);
        shadowOf(main).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        AppHost.pass(300);
    }

    static void assertPage(Intent page, String url, String title) {
        assertEquals("BrowserActivity", target(page));
        assertEquals(url, page.getStringExtra("url"));
        assertEquals(title, page.getStringExtra("title"));
        // A missing option extra defaults to true here, so the check fails unless the page Intent
        // sets option to false.
        assertFalse(page.getBooleanExtra("option", true));
    }

    /**
     * A30: the BBS tab shows bbs.html with the bridge, opens init.html once, reloads after a
     * login, runs a child window's callback (G4), and shows the offline cue.
     */
    @Test
    public void bbsTabHostsTheForum() throws Exception {
        openMain(false);
        tab(R.id.pokemon_bbs_bottom_button);
        WebView web = main.findViewById(R.id.web_view);
        // The tab loads bbs.html with file access off in the WebView settings.
        assertEquals("file:///android_asset/bbs/bbs.html", shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getAllowFileAccess());
        // The first time the tab is shown it starts init.html. Switching away and back starts
        // nothing more.
        Intent init = started();
        assertEquals("file:///android_asset/bbs/init.html", init.getStringExtra("url"));
        assertFalse(init.getBooleanExtra("option", true));
        tab(R.id.my_bottom_button);
        tab(R.id.pokemon_bbs_bottom_button);
        assertNull(AppHost.nextStarted());
        // Back on the BBS tab moves the task to the back and shows a toast instead of finishing.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertEquals(main.getString(R.string.str_background_for_execution), ShadowToast.getTextOfLatestToast());

        // The fragment itself is registered on the WebView as the "pokemonBgm" bridge, so its
        // methods are called directly here as the page would call them.
        BbsFragment bbs = (BbsFragment) shadowOf(web).getJavascriptInterface("pokemonBgm");
        assertEquals(2, bbs.getBrowserType());
        // The bridge's getInterface("getBanner") must return the same value as GetHttpInterface's
        // getBanner.
        assertEquals(new GetHttpInterface().getBanner(), bbs.getInterface("getBanner"));
        assertFalse(bbs.checkLoginState());
        // startLogin starts the login screen without asking for a result, so it is read from the
        // plain started queue.
        bbs.startLogin();
        Intent login = AppHost.nextStarted();
        assertEquals("LoginActivity", target(login));
        Activity screen = AppHost.launch(login);
        ((EditText) screen.findViewById(R.id.username)).setText(user);
        ((EditText) screen.findViewById(R.id.password)).setText("pass1234");
        ((EditText) screen.findViewById(R.id.vcode)).setText(CodeUtils.getInstance().getCode());
        screen.findViewById(R.id.perform_login).performClick();
        AppHost.waitFor(screen::isFinishing);
        // Replays stop and restart so the screen notices the new sign-in. It answers by loading
        // the page-reload javascript URL.
        controller.pause().stop().restart().start().resume();
        assertEquals("javascript:window.location.reload();", shadowOf(web).getLastLoadedUrl());
        assertTrue(bbs.checkLoginState());
        assertEquals(user, bbs.getUserInfo("username"));

        // My was added after the BBS tab: the window's result must still reach the page.
        tab(R.id.pokemon_bbs_bottom_button);
        // The child window is started for a result with EXECUTE_JS. The "fun" extra in its result
        // is run on the page as a javascript: URL.
        bbs.startNewWindow("file:///android_asset/bbs/detail.html?id=1");
        ShadowActivity.IntentForResult window = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BbsFragment.EXECUTE_JS, window.requestCode);
        assertEquals("file:///android_asset/bbs/detail.html?id=1", window.intent.getStringExtra("url"));
        shadowOf(main).receiveResult(window.intent, Activity.RESULT_OK, new Intent().putExtra("fun", "refresh()"));
        assertEquals("javascript:refresh()", shadowOf(web).getLastLoadedUrl());

        // With the network off, the reset button keeps the empty cue showing, hides the WebView
        // and sets the network message as the title.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        main.findViewById(R.id.empty_cue_reset).performClick();
        assertTrue(main.findViewById(R.id.empty_cue).isShown());
        assertFalse(web.isShown());
        assertEquals(main.getString(R.string.str_network_not_available),
                ((TextView) bbs.getView().findViewById(R.id.title_text)).getText().toString());
    }

    /** A31: the drawer and the My header open the personal center; its sign-out result signs out. */
    @Test
    public void personalCenterOpensAndSignsOut() throws Exception {
        openMain(true);
        // The personal center is started for a result with request code 2, from both the drawer
        // and the My tab header.
        drawer(R.id.user_center_in).performClick();
        ShadowActivity.IntentForResult center = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, center.requestCode);
        Intent page = AppHost.parcel(center.intent);
        assertPage(page, "file:///android_asset/userDetails/user_details.html", main.getString(R.string.str_personal_center));
        assertFalse(page.getBooleanExtra("check_network", true));
        assertTrue(page.getBooleanExtra("long_click", false));

        tab(R.id.my_bottom_button);
        my(R.id.subpage_02_top).performClick();
        center = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, center.requestCode);
        assertEquals("file:///android_asset/userDetails/user_details.html", center.intent.getStringExtra("url"));
        // Drained before the sign-out result arrives, so started() afterwards sees only the
        // account screen it opens.
        drain();
        shadowOf(main).receiveResult(center.intent, Activity.RESULT_OK, new Intent());
        assertNull(app.getSharedPreferences("user_info", 0).getString("uid", null));
        assertEquals(main.getString(R.string.str_sign_up_completed), ShadowToast.getTextOfLatestToast());
        assertEquals("AccountNumberActivity", target(started()));
        // Signing out also finishes the main screen.
        assertTrue(main.isFinishing());
    }

    /** A32: the drawer shows the server's following and fans counts and opens both lists. */
    @Test
    public void followingAndFansLists() throws Exception {
        openMain(true);
        // The uid stored at sign-in is embedded in both list URLs.
        String uid = app.getSharedPreferences("user_info", 0).getString("uid", null);
        // A freshly registered account has zero following and zero fans.
        assertEquals("0", ((TextView) drawer(R.id.user_focus)).getText().toString());
        assertEquals("0", ((TextView) drawer(R.id.user_fans)).getText().toString());
        drawer(R.id.user_focus_box).performClick();
        assertPage(started(), "file:///android_asset/personalCard/my_focus.html?uid=" + uid + "&type=focus",
                main.getString(R.string.str_focus));
        drawer(R.id.user_fans_box).performClick();
        assertPage(started(), "file:///android_asset/personalCard/my_focus.html?uid=" + uid + "&type=fans",
                main.getString(R.string.str_fans));
    }

    /**
     * A33: the drawer's points and the My tab open the sign-in page; signed out, the My tab asks
     * for a login and opens the page after it, though BBS was added after My (G4).
     */
    @Test
    public void dailySignInPage() throws Exception {
        openMain(false);
        // Opens My, then BBS, then My again, so the BBS fragment is added after My before the
        // signed-out tap.
        tab(R.id.my_bottom_button);
        tab(R.id.pokemon_bbs_bottom_button);
        tab(R.id.my_bottom_button);
        drain();
        // Signed out, the sign-in entry asks for a login with request code 101. After logInFor the
        // sign-in page opens.
        my(R.id.pokemon_sign_in).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("LoginActivity", target(login.intent));
        assertEquals(101, login.requestCode);
        drain();
        logInFor(login);
        Intent page = started();
        assertPage(page, "file:///android_asset/signIn/signIn.html", main.getString(R.string.str_pokemon_sign_in));
        assertTrue(page.getBooleanExtra("long_click", false));

        my(R.id.pokemon_sign_in).performClick();
        assertPage(started(), "file:///android_asset/signIn/signIn.html", main.getString(R.string.str_pokemon_sign_in));
        // A pause and resume makes the drawer pick up the sign-in. The test waits until the points
        // box has a click listener before tapping it.
        controller.pause().resume();
        AppHost.waitFor(() -> drawer(R.id.user_num_points_box).hasOnClickListeners());
        drawer(R.id.user_num_points_box).performClick();
        assertPage(started(), "file:///android_asset/signIn/signIn.html", main.getString(R.string.str_pokemon_sign_in));
    }

    /** A34: the level from the server, in the drawer and on the My tab, opens the experience page. */
    @Test
    public void levelOpensExperiencePage() throws Exception {
        openMain(true);
        // The expected URL comes from GetHttpInterface for the stored uid. Both the drawer's level
        // and the My tab's level must open it.
        String experience = new GetHttpInterface().getExperience(app.getSharedPreferences("user_info", 0).getString("uid", null));
        // A new account shows level "Lv1".
        assertEquals("Lv1", ((TextView) drawer(R.id.user_level)).getText().toString());
        drawer(R.id.user_level).performClick();
        Intent page = started();
        assertEquals(experience, page.getStringExtra("url"));
        assertFalse(page.getBooleanExtra("option", true));
        tab(R.id.my_bottom_button);
        assertEquals("Lv1", ((TextView) my(R.id.user_level)).getText().toString());
        my(R.id.user_level).performClick();
        assertEquals(experience, started().getStringExtra("url"));
    }

    /** A35: my messages sit in the drawer only when signed in, and open the message list. */
    @Test
    public void myMessagesFromDrawer() throws Exception {
        openMain(false);
        NavigationView menu = main.findViewById(R.id.general_menu);
        // The messages item is hidden while signed out. After signing in through AppHost, a pause
        // and resume makes it visible.
        assertFalse(menu.getMenu().findItem(R.id.nav_message).isVisible());
        AppHost.signIn(user, "pass1234");
        controller.pause().resume();
        assertTrue(menu.getMenu().findItem(R.id.nav_message).isVisible());
        drain();
        menu.getMenu().performIdentifierAction(R.id.nav_message, 0);
        // Lets time pass after the menu action before the started activity is read.
        AppHost.pass(400);
        assertEquals("MyMessageActivity", target(started()));
    }

    /** A36: the drawer and the My tab's menu open my business card. */
    @Test
    public void businessCard() throws Exception {
        openMain(true);
        drawer(R.id.user_personal_card).performClick();
        assertEquals("FansActivity", target(started()));
        tab(R.id.my_bottom_button);
        RecyclerView menu = (RecyclerView) my(R.id.my_menu);
        // Signed in, the My menu has five rows, and the last one, at position 4, opens the
        // business card.
        assertEquals(5, menu.getAdapter().getItemCount());
        tapRow(menu, 4);
        assertEquals("FansActivity", target(startedOnce()));
    }

    /**
     * A37: the My tab's library entries and feature pages; signed out, only two entries, pages
     * behind a login, none after a cancelled one; signed out elsewhere, the login prompt is back.
     */
    @Test
    public void myTabLibraryAndPages() throws Exception {
        openMain(false);
        tab(R.id.my_bottom_button);
        RecyclerView menu = (RecyclerView) my(R.id.my_menu);
        // Signed out, the My menu has only two entries.
        assertEquals(2, menu.getAdapter().getItemCount());
        // The atlas entry asks for a login with request code 103.
        my(R.id.pokemon_atlas).performClick();
        ShadowActivity.IntentForResult atlas = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(103, atlas.requestCode);
        drain();
        Activity cancelled = AppHost.launch(atlas.intent);
        // Back on the login screen cancels it. Its result goes back to main, and nothing may be
        // started afterwards.
        cancelled.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(cancelled.isFinishing());
        shadowOf(main).receiveResult(atlas.intent, shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent());
        AppHost.pass(300);
        assertNull(AppHost.nextStarted());
        // The song list entry asks for a login with request code 105, which this time is
        // completed.
        my(R.id.my_song_list).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(105, login.requestCode);
        drain();
        // The login round trip wires the menu again; a tap still opens one screen.
        logInFor(login);
        // A pause and resume refreshes the tab after the login. The drain clears anything those
        // steps started before the rows are tapped.
        controller.pause().resume();
        AppHost.pass(300);
        drain();
        assertEquals(user, ((TextView) my(R.id.nickname)).getText().toString());
        String[] screens = {"LocalMusicActivity", "RecentlyPlayedActivity", "MyCollectActivity", "MyCommentActivity"};
        // Rows 0 to 3 of the signed-in menu each open one screen, in the order of screens.
        for (int i = 0; i < screens.length; i++) {
            tapRow(menu, i);
            assertEquals(screens[i], target(startedOnce()));
        }
        int[][] pages = {{R.id.pokemon_bbs, R.string.str_pokemon_bbs}, {R.id.public_song_list, R.string.str_public_song_list},
                {R.id.pokemon_theatre, R.string.str_pokemon_theatre}, {R.id.my_song_list, R.string.str_my_song_list},
                {R.id.pokemon_cartoon, R.string.str_pokemon_cartoon}, {R.id.pokemon_atlas, R.string.str_pokemon_atlas},
                {R.id.pokemon_points_store, R.string.str_pokemon_points_store}};
        String[] urls = {"bbs/bbs.html", "publicSongList/song_list.html", "pokemonTheatre/pokemon_theatre.html",
                "mySongList/my_song_list.html", "pokemonCartoon/pokemon_cartoon.html", "pokemonAtlas/pokemon_atlas.html",
                "pointsStore/points_store.html"};
        // pages and urls line up by index. Each entry opens BrowserActivity at its asset URL,
        // titled with its string.
        for (int i = 0; i < pages.length; i++) {
            my(pages[i][0]).performClick();
            Intent page = started();
            assertPage(page, "file:///android_asset/" + urls[i], main.getString(pages[i][1]));
            // Only the atlas lets a long press save its images; the theatre skips the network check.
            assertEquals(i != 0 && i != 5, page.getBooleanExtra("long_click", false));
            assertEquals(i != 2, page.getBooleanExtra("check_network", true));
        }

        // Signed out in another screen: back on the tab, the header gives way to the login prompt.
        app.getSharedPreferences("user_info", 0).edit().clear().commit();
        controller.pause().resume();
        assertFalse(my(R.id.subpage_02_top).isShown());
        assertTrue(my(R.id.subpage_02_top_not_landed).isShown());
    }

    /** A38: back sends the app to the background, or with background play off exits on a second press; the drawer exits. */
    @Test
    public void exitTheApp() throws Exception {
        openMain(false);
        // Clears the record of killed processes, so the wasKilled checks below reflect only this
        // test.
        ShadowProcess.clearKilledProcesses();
        // With background play left at its default, back moves the task to the back and does not
        // finish the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());

        // With backstagePlay off, the first back only shows a toast. The second kills the process
        // and finishes the activity.
        app.getSharedPreferences("system_info", 0).edit().putBoolean("backstagePlay", false).apply();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.str_again_exit_program), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(main.isFinishing());

        ShadowProcess.clearKilledProcesses();
        // A fresh main screen is opened so the drawer's exit item can be checked on its own. It
        // kills the process and finishes the screen.
        openMain(false);
        ((NavigationView) main.findViewById(R.id.general_menu)).getMenu().performIdentifierAction(R.id.nav_exit, 0);
        AppHost.pass(400);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(main.isFinishing());
    }
}
