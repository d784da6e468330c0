/*
 * Robolectric tests that drive the main screen's Discover side against the server and player
 * service that AppHost starts before each test. Every test opens FragmentMainActivity through
 * openMain and then acts through the static helpers. Those helpers are shared with
 * MainScreenMyJobsTest: drain, started, startedOnce, tapRow and target. They rely on the queue of
 * started activities. A test drains that queue before an action, so that started() or
 * startedOnce() afterwards sees only what that action launched. Each Intent they return has been
 * passed through AppHost.parcel first.
 */
package cn.welvalor.lightmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import cn.welvalor.lightmusic.activity.FragmentMainActivity.FragmentMainActivity;
import cn.welvalor.lightmusic.sql.SqlBanner;

import org.litepal.crud.DataSupport;

/** Issue 9: the main screen's Discover side (jobs A23-A29). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * Application context for preferences, system services and the Intents the tests build.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * A static counter, so it keeps counting across the fresh instance JUnit makes for each test.
     * It keeps two accounts made within one run apart even when their nanoTime remainders match.
     */
    static int users;

    @Before
    public void setUp() throws Exception {
        // Both the server and the bound player service are set up before any test opens the main
        // screen or signs in.
        AppHost.startServer();
        AppHost.bindPlayerService();
        // The host decodes no audio: every track the player opens lasts a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // As SystemActivity stores the switch: no update offer in the way.
        app.getSharedPreferences("system_info", 0).edit().putBoolean("checkAutoUpdate", false).apply();
    }

    /** Signs in a fresh account of this run. */
    static String signIn() throws Exception {
        // The nanoTime remainder keeps at most eight digits, and the counter is appended after it.
        // For example, nanoTime 5123456789 with users 0 gives "main" + 23456789 + 0, which is
        // "main234567890".
        String user = "main" + System.nanoTime() % 100000000 + (users++);
        // Register and sign in use the same password, so the account is signed in when this
        // returns.
        AppHost.register(user, "pass1234");
        AppHost.signIn(user, "pass1234");
        return user;
    }

    FragmentMainActivity openMain() throws Exception {
        // The screen counts as ready once the nav row holds four items; feedItemsOpenTheirTargets
        // taps positions 0 to 3.
        FragmentMainActivity main = AppHost.launch(new Intent(app, FragmentMainActivity.class));
        RecyclerView nav = main.findViewById(R.id.nav_recommend);
        AppHost.waitFor(() -> nav.getAdapter() != null && nav.getAdapter().getItemCount() == 4);
        // The pause lets startup work settle. The drain then discards whatever the launch started,
        // so a test's first started() reflects only its own action.
        AppHost.pass(1000);
        drain();
        return main;
    }

    /** Forgets the activities started so far; returns the last one, through the Parcel. */
    static Intent drain() {
        // Returns null when nothing was started. Otherwise it returns the last Intent in the
        // queue, and the queue is left empty.
        Intent last = null;
        for (Intent next = AppHost.nextStarted(); next != null; next = AppHost.nextStarted()) {
            last = AppHost.parcel(next);
        }
        return last;
    }

    /** The first activity started since the last drain, as it receives its Intent. */
    static Intent started() {
        // Takes the first Intent before draining, so anything the same action started later is
        // thrown away rather than left for the next check.
        Intent first = AppHost.nextStarted();
        drain();
        return first == null ? null : AppHost.parcel(first);
    }

    /** The one activity a tap started: nothing else was started after it. */
    static Intent startedOnce() {
        Intent first = AppHost.nextStarted();
        // Fails if the action started a second activity. This catches a listener wired twice, for
        // example after a pull to refresh or a login round trip.
        assertNull(AppHost.nextStarted());
        return first == null ? null : AppHost.parcel(first);
    }

    /** A pull on the feed: the refresh layout calls its listener, as after a swipe down. */
    static void pullToRefresh(SwipeRefreshLayout refresh) throws Exception {
        // mListener is a private field of SwipeRefreshLayout. Reading it by reflection lets the
        // test call onRefresh directly without simulating a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    static String target(Intent intent) {
        // The greedy regex strips everything up to the last dot. For example,
        // ".activity.BrowserActivity" becomes "BrowserActivity".
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** A finger tap on the row at this adapter position, then time enough for it not to pair with the next one. */
    static void tapRow(RecyclerView list, int position) throws Exception {
        // The row at this position must already be laid out; otherwise
        // findViewHolderForAdapterPosition returns null.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // This is the row's center in the list's coordinates. A row with left 0 and width 200
        // gives x = 100.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up share the down time, and the up comes 50 ms later at the same point. The
        // pair reads as a single short tap, not a press or a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The wait separates this tap from the next one, so two calls in a row do not count as a
        // double tap.
        AppHost.pass(400);
    }

    /** Chooses the option at this index in the picker dialog that is open, and confirms. */
    static void pick(int index) throws Exception {
        // Relies on the dialog's layout. The first child of the content frame holds two children:
        // child 1 is the NumberPicker, and child 0 is a header group whose child 1 is the
        // confirming control.
        ViewGroup panel = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup content = (ViewGroup) panel.getChildAt(0);
        ((NumberPicker) content.getChildAt(1)).setValue(index);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        // Gives the selection time to take effect before the caller checks the list.
        AppHost.pass(100);
    }

    static String today() {
        // Uses the same yyyy-MM-dd form that the tests read from, or write to, banner_info's
        // refresh_time.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** A tap on the banner page that shows image index of count. */
    static void tapBanner(android.app.Activity main, int count, int index) throws Exception {
        // The banner view's first child is the pager being driven.
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        // Jumps far into the pager. With count 9 and index 1 the item is 901, which leaves
        // remainder 1 when divided by 9, the image the caller wants. Smooth scrolling is off so
        // the jump completes at once.
        pager.setCurrentItem(count * 100 + index, false);
        AppHost.pass(200);
        // The page on screen is the child whose left edge equals the pager's scroll offset. Other
        // pages the pager keeps have different lefts.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
                AppHost.pass(100);
                return;
            }
        }
        // Reached when no child lines up with the scroll offset after the wait.
        throw new AssertionError("no banner page shown");
    }

    /** Waits for the mini player bar to show this song playing. */
    static void waitPlaying(android.app.Activity main, String song) throws Exception {
        TextView name = main.findViewById(R.id.media_music_name);
        // Requires three things together: the song name matches, the bar is shown, and the play
        // button shows the pause icon, meaning playback is running.
        AppHost.waitFor(() -> song.equals(name.getText().toString()) && main.findViewById(R.id.media_player_mode).isShown()
                && shadowOf(((android.widget.ImageView) main.findViewById(R.id.media_play)).getDrawable())
                .getCreatedFromResId() == R.drawable.icon_media_pause);
    }

    /** A23: the bottom buttons show one tab at a time and light their own icon. */
    @Test
    public void bottomButtonsSwitchTabs() throws Exception {
        // Each bottom button is clicked and given 300 ms. The visible content and the red-or-gray
        // label colors are then checked.
        FragmentMainActivity main = openMain();
        main.findViewById(R.id.pokemon_bbs_bottom_button).performClick();
        AppHost.pass(300);
        assertTrue(main.findViewById(R.id.web_view).isShown());
        assertFalse(main.findViewById(R.id.nav_recommend).isShown());
        assertEquals(Color.RED, ((TextView) main.findViewById(R.id.bbs_text)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) main.findViewById(R.id.find_text)).getCurrentTextColor());
        main.findViewById(R.id.my_bottom_button).performClick();
        AppHost.pass(300);
        assertTrue(main.findViewById(R.id.my_menu).isShown());
        assertFalse(main.findViewById(R.id.web_view).isShown());
        assertEquals(Color.RED, ((TextView) main.findViewById(R.id.my_text)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) main.findViewById(R.id.bbs_text)).getCurrentTextColor());
        main.findViewById(R.id.find_bottom_button).performClick();
        AppHost.pass(300);
        assertTrue(main.findViewById(R.id.nav_recommend).isShown());
        assertFalse(main.findViewById(R.id.my_menu).isShown());
        assertFalse(main.findViewById(R.id.web_view).isShown());
        assertEquals(Color.RED, ((TextView) main.findViewById(R.id.find_text)).getCurrentTextColor());
        // Returning to the BBS tab a second time checks that an already created tab shows again.
        main.findViewById(R.id.pokemon_bbs_bottom_button).performClick();
        AppHost.pass(300);
        assertTrue(main.findViewById(R.id.web_view).isShown());
        assertFalse(main.findViewById(R.id.nav_recommend).isShown());
    }

    /** A24: the feed fills from the server; the day's banners are fetched once and cached; pull to refresh. */
    @Test
    public void homeFeedLoadsCachesBannersAndRefreshes() throws Exception {
        FragmentMainActivity main = openMain();
        // The section title arrives from the server, so waiting for it means the feed has loaded.
        AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("New songs this week"));
        assertTrue(AppHost.visibleTexts(main).containsAll(java.util.Arrays.asList("Help", "News", "Top", "Categories",
                "Welcome to the forum", "Adventure Mix", "Anime Hits", "Share your favourite battle theme", "Battle Theme")));
        // refresh_time set to today marks the fetched banners as the day's cache.
        assertEquals(today(), app.getSharedPreferences("banner_info", 0).getString("refresh_time", null));
        // The server's banners are stored as three SqlBanner rows, and the third row's title is
        // checked.
        assertEquals(3, DataSupport.count(SqlBanner.class));
        assertEquals("Find the towns", DataSupport.findAll(SqlBanner.class).get(2).getTitle());

        SwipeRefreshLayout refresh = main.findViewById(R.id.content_refresh);
        pullToRefresh(refresh);
        assertEquals(main.getString(R.string.str_reload), ShadowToast.getTextOfLatestToast());
        AppHost.waitFor(() -> !refresh.isRefreshing());
        // After the refresh the table still holds three rows, so refreshing added no duplicates.
        assertEquals(3, DataSupport.count(SqlBanner.class));

        // Turns the default network off through the ConnectivityManager shadow, so the next pull
        // takes the offline path.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        // Calling the listener directly does not start the spinner, so it is set on first. The
        // offline path is expected to switch it off again.
        refresh.setRefreshing(true);
        pullToRefresh(refresh);
        assertEquals(main.getString(R.string.str_network_not_available), ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());
    }

    /** A25: the day's cached banners, one of each of the nine types, each do their own thing. */
    @Test
    public void bannersActByType() throws Exception {
        // One row for each banner type from 1 to 9, each with its type value. Rows are saved in
        // order, so tapBanner index i reaches the row whose type is i + 1.
        String[][] rows = {{"1", "2"}, {"2", "http://127.0.0.1/page/help.html"}, {"3", "7"}, {"4", "1"}, {"5", ""},
                {"6", ""}, {"7", ""}, {"8", ""}, {"9", "Town"}};
        for (String[] row : rows) {
            SqlBanner banner = new SqlBanner();
            banner.setTitle("Banner " + row[0]);
            // The image path is built from the lightmusic.server system property.
            banner.setImage(System.getProperty("lightmusic.server") + "media/banner1.png");
            banner.setType(row[0]);
            banner.setType_value(row[1]);
            banner.save();
        }
        // Marks the stored rows as today's, so the screen shows these nine banners; the test waits
        // for "Banner 1" to appear.
        app.getSharedPreferences("banner_info", 0).edit().putString("refresh_time", today()).apply();
        FragmentMainActivity main = openMain();
        AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("Banner 1"));

        // Index 1 is the type-2 row, whose value is used as the browser URL.
        tapBanner(main, 9, 1);
        Intent page = started();
        assertEquals("BrowserActivity", target(page));
        assertEquals("http://127.0.0.1/page/help.html", page.getStringExtra("url"));
        assertFalse(page.getBooleanExtra("option", true));
        // Index 2 is the type-3 row, and its value 7 ends up as the song_list query parameter.
        tapBanner(main, 9, 2);
        page = started();
        assertEquals("file:///android_asset/publicSongList/song_list_detail.html?song_list=7", page.getStringExtra("url"));
        assertTrue(page.getBooleanExtra("long_click", false));
        // Index 3 is the type-4 row: its title becomes title_text, and its value 1 becomes the id
        // extra.
        tapBanner(main, 9, 3);
        Intent rec = started();
        assertEquals("RecommendActivity", target(rec));
        assertEquals("Banner 4", rec.getStringExtra("title_text"));
        assertEquals(1, rec.getIntExtra("id", 0));
        tapBanner(main, 9, 4);
        assertEquals("SystemActivity", target(started()));
        tapBanner(main, 9, 7);
        assertEquals("TopMusicActivity", target(started()));
        tapBanner(main, 9, 8);
        Intent search = started();
        assertEquals("SearchActivity", target(search));
        assertEquals("Town", search.getStringExtra("search_text"));
        // Signed out, the personal center and feedback ask for a login first.
        tapBanner(main, 9, 5);
        assertEquals("LoginActivity", target(started()));
        tapBanner(main, 9, 6);
        assertEquals("LoginActivity", target(started()));

        // The drain after signing in drops anything the sign-in started, so the next started()
        // shows only the banner tap.
        signIn();
        drain();
        tapBanner(main, 9, 5);
        Intent center = started();
        assertEquals("file:///android_asset/userDetails/user_details.html", center.getStringExtra("url"));
        assertEquals(main.getString(R.string.str_personal_center), center.getStringExtra("title"));
        assertFalse(center.getBooleanExtra("check_network", true));
        tapBanner(main, 9, 6);
        assertEquals("FeedbackActivity", target(started()));
        // Index 0 is the type-1 row with value "2"; tapping it starts playback, checked through
        // the mini bar.
        tapBanner(main, 9, 0);
        waitPlaying(main, "Battle Theme");
        // The personal center's sign-out reaches the main screen, which signs out.
        tapBanner(main, 9, 5);
        // The personal center is started for a result. Answering it with RESULT_OK plays the part
        // of the center's sign-out.
        ShadowActivity.IntentForResult exit = shadowOf(main).getNextStartedActivityForResult();
        // Drained before the result arrives, so the started() at the end sees only the account
        // screen the sign-out opens.
        drain();
        shadowOf(main).receiveResult(exit.intent, Activity.RESULT_OK, new Intent());
        assertNull(app.getSharedPreferences("user_info", 0).getString("uid", null));
        assertEquals(main.getString(R.string.str_sign_up_completed), ShadowToast.getTextOfLatestToast());
        assertEquals("AccountNumberActivity", target(started()));
    }

    /** A26: nav icons, recommended lists, posts, news and the notice open their targets. */
    @Test
    public void feedItemsOpenTheirTargets() throws Exception {
        FragmentMainActivity main = openMain();
        AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("New songs this week"));
        // Clears anything started while the feed was loading.
        drain();
        RecyclerView nav = main.findViewById(R.id.nav_recommend);
        tapRow(nav, 0);
        Intent page = startedOnce();
        assertEquals("BrowserActivity", target(page));
        assertTrue(page.getStringExtra("url").endsWith("/page/help.html"));
        tapRow(nav, 1);
        assertTrue(startedOnce().getStringExtra("url").endsWith("/page/news1.html"));
        tapRow(nav, 2);
        assertEquals("TopMusicActivity", target(startedOnce()));
        // The fourth nav item starts no activity. It moves the switchView pager to page 1, the
        // categories page.
        tapRow(nav, 3);
        AppHost.pass(300);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.switchView)).getCurrentItem());
        ((ViewPager) main.findViewById(R.id.switchView)).setCurrentItem(0);
        AppHost.pass(300);

        // Row 1 of the recommended lists is "Anime Hits", whose id is 2.
        tapRow(main.findViewById(R.id.rec_song_list), 1);
        Intent rec = startedOnce();
        assertEquals("RecommendActivity", target(rec));
        assertEquals("Anime Hits", rec.getStringExtra("title_text"));
        assertEquals(2, rec.getIntExtra("id", 0));
        tapRow(main.findViewById(R.id.rec_post_list), 1);
        Intent post = startedOnce();
        assertEquals("file:///android_asset/bbs/detail.html?id=2", post.getStringExtra("url"));
        assertFalse(post.getBooleanExtra("option", true));
        tapRow(main.findViewById(R.id.news_list), 0);
        assertTrue(startedOnce().getStringExtra("url").endsWith("/page/news1.html"));
        // performClick on the notice box is not a touch tap, so the plain started() is used.
        main.findViewById(R.id.home_notice_box).performClick();
        assertEquals("file:///android_asset/bbs/detail.html?id=1", started().getStringExtra("url"));

        // A pull to refresh wires the lists again; a tap still opens its screen once.
        SwipeRefreshLayout refresh = main.findViewById(R.id.content_refresh);
        pullToRefresh(refresh);
        AppHost.waitFor(() -> !refresh.isRefreshing());
        // The wait and drain after the refresh clear anything the reload started. The later
        // startedOnce checks then test only the rewired listeners.
        AppHost.pass(1000);
        drain();
        tapRow(nav, 2);
        assertEquals("TopMusicActivity", target(startedOnce()));
        tapRow(main.findViewById(R.id.rec_post_list), 1);
        assertEquals("file:///android_asset/bbs/detail.html?id=2", startedOnce().getStringExtra("url"));
    }

    /**
     * A27: pick a category and a sub-category, play a song, open a song's menu; back on the
     * category tab after a banner played another list, a tap plays from the category (G9).
     */
    @Test
    public void categoriesListPlayAndMenu() throws Exception {
        signIn();
        FragmentMainActivity main = openMain();
        TabLayout tabs = main.findViewById(R.id.funTab);
        // Tab 1 is the category tab; the dialog-based selectors are used here because the
        // compatibility switch is off.
        tabs.getTabAt(1).select();
        AppHost.pass(300);
        main.findViewById(R.id.select_list).performClick();
        // The first category lists four songs, and sub-category 2 narrows the list to two,
        // labelled "Town".
        pick(0);
        ListView songs = main.findViewById(R.id.music_list);
        AppHost.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 4);
        main.findViewById(R.id.select_sublist).performClick();
        pick(2);
        AppHost.waitFor(() -> songs.getAdapter().getCount() == 2);
        AppHost.pass(200);
        assertEquals("Town", ((TextView) main.findViewById(R.id.select_sublist)).getText().toString());
        assertTrue(AppHost.visibleTexts(main).containsAll(java.util.Arrays.asList("Route Theme", "Town at Dusk")));

        // The menu control of list row 1 opens RecommendListMenu with that song's id 3, its name,
        // and download flag 0.
        songs.getChildAt(1).findViewById(R.id.rec_music_menu).performClick();
        Intent menu = started();
        assertEquals("RecommendListMenu", target(menu));
        assertEquals(3, menu.getIntExtra("music_id", 0));
        assertEquals("Town at Dusk", menu.getStringExtra("music_name"));
        assertEquals(0, menu.getIntExtra("music_is_download", 1));
        // Playing from the category list is checked through the mini bar.
        songs.performItemClick(songs.getChildAt(0), 0, 0);
        waitPlaying(main, "Route Theme");

        tabs.getTabAt(0).select();
        AppHost.pass(300);
        // A banner on the Discover tab switches playback to another list.
        tapBanner(main, 3, 0);
        waitPlaying(main, "Battle Theme");
        tabs.getTabAt(1).select();
        AppHost.pass(300);
        // Tapping row 1 must then play "Town at Dusk" from the category list, not from the list
        // the banner started.
        songs.performItemClick(songs.getChildAt(1), 1, 0);
        waitPlaying(main, "Town at Dusk");
    }

    /**
     * A28: the mini player bar shows the song; a lowered bar is raised by the first tap; it plays
     * and pauses, opens the player and the queue; it hides when the service ends the list.
     */
    @Test
    public void miniPlayerBarControlsPlayback() throws Exception {
        signIn();
        // Stores play mode 5 before the screen opens.
        app.getSharedPreferences("play_mode", 0).edit().putInt("mode", 5).apply();
        // Tracks last 5 s here, so the 6000 ms wait at the end runs past the end of the song.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        FragmentMainActivity main = openMain();
        AppHost.waitFor(() -> AppHost.visibleTexts(main).contains("Battle Theme"));
        tapBanner(main, 3, 0);
        waitPlaying(main, "Battle Theme");
        // Gives the bar time to lower while the song plays.
        AppHost.pass(3500);
        View play = main.findViewById(R.id.media_play);
        // The first tap only raises the lowered bar, so the icon still shows pause. The second tap
        // pauses and the icon switches to play.
        play.performClick();
        AppHost.pass(200);
        assertEquals(R.drawable.icon_media_pause, shadowOf(((android.widget.ImageView) play).getDrawable()).getCreatedFromResId());
        play.performClick();
        AppHost.pass(200);
        assertEquals(R.drawable.icon_media_play, shadowOf(((android.widget.ImageView) play).getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.media_music_name).performClick();
        assertEquals("MediaPlayerActivity", target(started()));
        ((ViewGroup) main.findViewById(R.id.media_player_mode)).getChildAt(3).performClick();
        assertEquals("MusicTemporaryList", target(started()));

        // Single-song mode: when the song ends the service says "finish" and the bar goes.
        play.performClick();
        AppHost.pass(6000);
        assertFalse(main.findViewById(R.id.media_player_mode).isShown());
    }

    /** A29: the search box opens the search screen for a result, which finds songs on the server. */
    @Test
    public void searchBoxOpensSearch() throws Exception {
        FragmentMainActivity main = openMain();
        View box = null;
        // Finds the touchable TextView whose text is the song-search string. If several match, the
        // last one is kept.
        for (View view : main.getWindow().getDecorView().getTouchables()) {
            if (view instanceof TextView && main.getString(R.string.str_song_search).equals(((TextView) view).getText().toString())) {
                box = view;
            }
        }
        box.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("SearchActivity", target(search.intent));
        // The search screen is started for a result with request code 201.
        assertEquals(201, search.requestCode);
        // Launches the requested Intent as its own activity, so the search can run on a real
        // screen.
        android.app.Activity screen = AppHost.launch(search.intent);
        TextView key = screen.findViewById(R.id.search_key);
        key.setText("Town");
        // A key-up of Enter in the search field starts the search, and the test waits for a
        // matching song from the server.
        key.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        AppHost.waitFor(() -> AppHost.visibleTexts(screen).contains("Town at Dusk"));
    }

    /**
     * A27, A28 with the compatibility switch (system_info disabledSupport) on: spinners pick the
     * category, the sub-category spinner follows by itself, and a lowered bar acts on the first tap.
     */
    @Test
    public void compatibilitySwitchUsesSpinnersAndActsAtOnce() throws Exception {
        // Turns the compatibility switch on before the screen is built.
        app.getSharedPreferences("system_info", 0).edit().putBoolean("disabledSupport", true).apply();
        FragmentMainActivity main = openMain();
        ((TabLayout) main.findViewById(R.id.funTab)).getTabAt(1).select();
        AppHost.pass(300);
        assertTrue(main.findViewById(R.id.disabled_support).isShown());
        // With the switch on, the list selector needs no dialog. The first category, "Game", is
        // chosen and its four songs are listed.
        main.findViewById(R.id.select_list).performClick();
        ListView songs = main.findViewById(R.id.music_list);
        AppHost.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 4);
        assertEquals("Game", ((TextView) main.findViewById(R.id.select_list)).getText().toString());
        // Gives the sub-category spinner time to fill on its own before its three entries are
        // checked.
        AppHost.pass(1500);
        android.widget.Spinner second = main.findViewById(R.id.second_publish_type);
        assertEquals(3, second.getAdapter().getCount());
        // Selecting entry 1 labels the sub-category "Battle" and narrows the list to two songs.
        second.setSelection(1);
        AppHost.waitFor(() -> songs.getAdapter().getCount() == 2);
        assertEquals("Battle", ((TextView) main.findViewById(R.id.select_sublist)).getText().toString());

        // The bar is given time to lower; the queue button must then open the queue on its first
        // tap.
        AppHost.pass(3500);
        drain();
        View queue = ((ViewGroup) main.findViewById(R.id.media_player_mode)).getChildAt(3);
        queue.performClick();
        assertEquals("MusicTemporaryList", target(started()));
    }
}
