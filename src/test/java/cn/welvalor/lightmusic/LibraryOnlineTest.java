/*
 * Tests for the online song screens: the recommend list, Top 50, the song menu (download, add to
 * song list, share, comments), search, and the same actions from the player screen. setUp starts
 * the player service through LibraryHost, and the resulting binder is kept in `player` so tests
 * can see what plays. The helpers chain: menuFromTop50 opens a Top 50 screen and follows its menu
 * button into a RecommendListMenu. option then clicks a row of that menu by position, and the rows
 * used here are 1 for add to song list, 2 for download, 3 for comments and 4 for share. failed()
 * collects download-failure notifications from the shadow NotificationManager.
 */
package cn.welvalor.lightmusic;

import static cn.welvalor.lightmusic.LibraryHost.follow;
import static cn.welvalor.lightmusic.LibraryHost.rowOf;
import static cn.welvalor.lightmusic.LibraryHost.rows;
import static cn.welvalor.lightmusic.LibraryHost.started;
import static cn.welvalor.lightmusic.LibraryHost.tap;
import static cn.welvalor.lightmusic.LibraryHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.welvalor.lightmusic.activity.BrowserActivity.BrowserActivity;
import cn.welvalor.lightmusic.activity.CommentActivity.CommentActivity;
import cn.welvalor.lightmusic.activity.LocalMusicActivity.LocalMusicActivity;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.activity.MediaPlayerActivity.MediaPlayerActivity;
import cn.welvalor.lightmusic.activity.RecentlyPlayedActivity.RecentlyPlayedActivity;
import cn.welvalor.lightmusic.activity.RecommendActivity.RecommendActivity;
import cn.welvalor.lightmusic.activity.SearchActivity.SearchActivity;
import cn.welvalor.lightmusic.activity.TopMusicActivity.TopMusicActivity;
import cn.welvalor.lightmusic.menu.RecommendListMenu.RecommendListMenu;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.service.MusicPlayerService;
import cn.welvalor.lightmusic.sql.SqlLocalMusic;
import cn.welvalor.lightmusic.sql.SqlRecommendMusic;
import cn.welvalor.lightmusic.tool.MD5;

/** B14 download, B18 recommend list, B19 Top 50, B20 song menu, B21 song list, B22 share, B23 search (issue 12). */
@RunWith(RobolectricTestRunner.class)
public class LibraryOnlineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set anew in setUp for every test, so no test sees a binder from an earlier one.
     */
    private MusicPlayerService.MyBinder player;

    @Before
    public void setUp() throws Exception {
        player = LibraryHost.start();
    }

    /** The host's network: Wi-Fi or mobile data. */
    private void network(int transport) {
        // Gives the active network a capabilities object that carries only the given transport.
        // Download tests use cellular to bring up the confirm dialog before a download, and Wi-Fi
        // where no dialog is clicked.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    private static void option(Activity menu, int row) throws Exception {
        ListView options = menu.findViewById(R.id.list_menu);
        // The rows are read with the adapter's full count before getChildAt, so the row to click
        // is checked to be laid out first.
        rows(options, R.id.item_text, options.getAdapter().getCount());
        options.getChildAt(row).findViewById(R.id.item).performClick();
    }

    /** Opens the song menu of a Top 50 row as its menu button does. */
    private RecommendListMenu menuFromTop50(String name) throws Exception {
        ListView chart = AppHost.launch(new Intent(app, TopMusicActivity.class)).findViewById(R.id.top_list);
        // rowOf finds the row by song name, so the test does not depend on where play counts place
        // the song in the chart.
        chart.getChildAt(rowOf(chart, R.id.rec_music_name, name)).findViewById(R.id.rec_music_menu).performClick();
        return follow(RecommendListMenu.class);
    }

    /** B18: a recommend list shows its banner, blurb and songs, keeps them for the day, refreshes, plays, opens its game. */
    @Test
    public void recommendListShowsCachesRefreshesAndPlays() throws Exception {
        LibraryHost.signInNew();
        Intent intent = new Intent(app, RecommendActivity.class).putExtra("title_text", "Adventure Mix").putExtra("id", 1);
        RecommendActivity screen = AppHost.launch(intent);
        ListView list = screen.findViewById(R.id.album_list);
        List<String> songs = Arrays.asList("Route Theme", "Battle Theme", "Town at Dusk", "Champion Theme");
        assertEquals(songs, rows(list, R.id.rec_music_name, 4));
        TextView brief = screen.findViewById(R.id.rec_brief);
        AppHost.waitFor(() -> brief.getText().toString().startsWith("Songs for the road"));
        AppHost.waitFor(() -> screen.findViewById(R.id.rec_banner).getBackground() instanceof BitmapDrawable);
        byte[] image = LibraryHost.bytes(new JSONObject(LibraryHost.get(new GetHttpInterface().getSongRecommendBanner(1))).getString("banner"));
        // The banner cache file is named by the MD5 of "recommend_banner_1". The wait holds until
        // its length equals the size of the image the server serves.
        File banner = new File(app.getExternalFilesDir("recommend"), MD5.stringMD5("recommend_banner_1"));
        AppHost.waitFor(() -> banner.length() == image.length);
        assertEquals("Adventure Mix", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());

        // the same day: songs from the database, banner text (with its line break) from the cache
        RecommendActivity again = AppHost.launch(intent);
        assertEquals(songs, rows(again.findViewById(R.id.album_list), R.id.rec_music_name, 4));
        TextView cachedBrief = again.findViewById(R.id.rec_brief);
        AppHost.waitFor(() -> cachedBrief.getText().length() > 0);
        assertEquals("Songs for the road,\nfrom the first route to the last battle.", cachedBrief.getText().toString());
        // The highest stored row id before the refresh. A refresh that stores the songs again
        // gives them larger ids, which the wait below relies on.
        long stored = DataSupport.max(SqlRecommendMusic.class, "id", Long.class);

        // pull to refresh: the songs are fetched and stored again
        SwipeRefreshLayout refresh = again.findViewById(R.id.content_refresh);
        // Every event uses the same timestamp. The moves go from y 120 to 1000 in steps of 40,
        // which makes 23 moves, far enough down to pass the refresh trigger.
        long at = android.os.SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 1000; y += 40) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_UP, 100, 1000, 0));
        assertTrue(refresh.isRefreshing());
        // the spinner's animation ends (Robolectric draws no frames to run it)
        Field spinner = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        spinner.setAccessible(true);
        ((Animation.AnimationListener) spinner.get(refresh)).onAnimationEnd(null);
        // Both conditions must hold: the songs were stored again and the spinner has stopped.
        AppHost.waitFor(() -> DataSupport.max(SqlRecommendMusic.class, "id", Long.class) > stored && !refresh.isRefreshing());
        assertEquals(songs, rows(again.findViewById(R.id.album_list), R.id.rec_music_name, 4));

        tap(again.findViewById(R.id.album_list), 0);
        AppHost.waitFor(() -> player.getMusicTitle() != null);
        assertEquals("Route Theme", player.getMusicTitle());
        AppHost.clickText(again.getWindow().getDecorView(), app.getString(R.string.str_guessing_songs));
        Intent game = started();
        assertEquals(BrowserActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("file:///android_asset/gameGuess/game_guess_song.html", game.getStringExtra("url"));
        // The game page receives the list's id and title from the launching intent. Its option
        // flag must be false.
        assertEquals(1, game.getIntExtra("rec_id", 0));
        assertEquals("Adventure Mix", game.getStringExtra("album_name"));
        assertFalse(game.getBooleanExtra("option", true));
    }

    /** B19: Top 50 lists the songs by play count, plays a row and opens its menu. */
    @Test
    public void top50ListsByPlayCountPlaysAndOpensMenu() throws Exception {
        LibraryHost.signInNew();
        Activity screen = AppHost.launch(new Intent(app, TopMusicActivity.class));
        ListView list = screen.findViewById(R.id.top_list);
        List<String> names = rows(list, R.id.rec_music_name, 6);
        List<String> counts = rows(list, R.id.rec_play_count, 6);
        for (int i = 0; i < 6; i++) {
            // Play counts must not increase down the list. For counts 9, 7, 7 each check passes,
            // and row 0 has nothing before it to compare with.
            assertTrue(i == 0 || Integer.parseInt(counts.get(i - 1)) >= Integer.parseInt(counts.get(i)));
            // A shown count never exceeds the server's current count for that song.
            assertTrue(LibraryHost.track(names.get(i)).getInt("play_count") >= Integer.parseInt(counts.get(i)));
        }
        // The count is captured before the tap so the server can be checked for an increase caused
        // by this play.
        int before = Integer.parseInt(counts.get(1));
        tap(list, 1);
        AppHost.waitFor(() -> names.get(1).equals(player.getMusicTitle()) && player.isPlaying());
        AppHost.waitFor(() -> LibraryHost.track(names.get(1)).getInt("play_count") > before);
        list.getChildAt(2).findViewById(R.id.rec_music_menu).performClick();
        Intent menu = started();
        JSONObject third = LibraryHost.track(names.get(2));
        assertEquals(RecommendListMenu.class.getName(), menu.getComponent().getClassName());
        // The menu intent carries the third song's id, source, file size and level from the
        // server's track record.
        assertEquals(third.getInt("id"), menu.getIntExtra("music_id", -1));
        assertEquals(third.getString("src"), menu.getStringExtra("music_path"));
        assertEquals(third.getInt("filesize"), menu.getIntExtra("music_filesize", 0));
        assertEquals(third.getInt("level"), menu.getIntExtra("music_level", -1));
    }

    /** B20: the song menu tells what plays and opens the song's comments. */
    @Test
    public void songMenuTellsWhatPlaysAndOpensComments() throws Exception {
        LibraryHost.signInNew();
        TextView line = menuFromTop50("Route Theme").findViewById(R.id.current_play_text);
        // Before anything plays, the menu for any song shows the not-played text.
        AppHost.waitFor(() -> app.getString(R.string.str_not_played).equals(line.getText().toString()));
        ListView chart = AppHost.launch(new Intent(app, TopMusicActivity.class)).findViewById(R.id.top_list);
        tap(chart, rowOf(chart, R.id.rec_music_name, "Route Theme"));
        AppHost.waitFor(player::isPlaying);
        TextView same = menuFromTop50("Route Theme").findViewById(R.id.current_play_text);
        // With this song playing, its own menu shows the plain playing text.
        AppHost.waitFor(() -> app.getString(R.string.str_playing).equals(same.getText().toString()));
        RecommendListMenu menu = menuFromTop50("Battle Theme");
        TextView other = menu.findViewById(R.id.current_play_text);
        // Another song's menu names the playing song after the str_playing2 prefix.
        AppHost.waitFor(() -> (app.getString(R.string.str_playing2) + "Route Theme").equals(other.getText().toString()));
        // The player is playing at this point, and the next check expects the paused text. So
        // play() here toggles the song into the paused state.
        player.play();
        TextView paused = menuFromTop50("Battle Theme").findViewById(R.id.current_play_text);
        AppHost.waitFor(() -> (app.getString(R.string.str_paused) + "Route Theme").equals(paused.getText().toString()));

        option(menu, 3);
        Intent comments = started();
        JSONObject battle = LibraryHost.track("Battle Theme");
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        // The comment screen receives music_id as a String, while the menu passes it as an int, as
        // checked in the Top 50 test.
        assertEquals("2", comments.getStringExtra("music_id"));
        assertEquals(battle.getString("src"), comments.getStringExtra("music_src"));
        assertEquals(battle.getInt("filesize"), comments.getIntExtra("music_file_size", 0));
        assertFalse(comments.getBooleanExtra("fromMediaPlaybackInterface", false));
    }

    /** B14: the song menu downloads a song to the device after sign-in and storage permission, then deletes it; failed downloads say so. */
    @Test
    public void songMenuDownloadsAndDeletesTheCopy() throws Exception {
        // Without sign-in, download opens the login screen instead of downloading.
        RecommendListMenu menu = menuFromTop50("Opening Song");
        option(menu, 2);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        LibraryHost.signInNew();
        menu = menuFromTop50("Opening Song");
        option(menu, 2);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The menu must have asked for storage permission. Answering with request code 1 and a
        // denial must produce the failure toast.
        assertTrue(Arrays.asList(shadowOf(menu).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(storage)));
        menu.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        toast(app.getString(R.string.str_download_music_failed));

        shadowOf(app).grantPermissions(storage);
        // On mobile data the download first asks for confirmation in a dialog, which is confirmed
        // here.
        network(NetworkCapabilities.TRANSPORT_CELLULAR);
        option(menu, 2);
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续");
        toast(app.getString(R.string.str_start_download) + "Opening Song");
        AppHost.waitFor(() -> DataSupport.count(SqlLocalMusic.class) == 1);
        File file = new File(Environment.getExternalStorageDirectory(), "WelvalorBgm/music/Opening Song.mp3");
        // The saved file must match the server's MD5. equalsIgnoreCase allows either hex case.
        assertTrue(LibraryHost.track("Opening Song").getString("md5").equalsIgnoreCase(MD5.fileMD5(file.getPath())));
        // Keeps the last notification titled download complete. If there is none, `done` stays
        // null and the next line fails the test.
        Notification done = null;
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (app.getString(R.string.str_download_complete).equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                done = notification;
            }
        }
        assertEquals(LocalMusicActivity.class.getName(), shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());

        // Download on a song that is already saved offers deletion. Confirming it removes both the
        // file and the SqlLocalMusic row.
        option(menu, 2);
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续");
        toast(app.getString(R.string.str_deleted) + " Opening Song");
        assertFalse(file.exists());
        assertEquals(0, DataSupport.count(SqlLocalMusic.class));

        // A track the server has no file for (404), and one whose connection drops midway, fail
        // with a notification that can be dismissed, and leave neither file nor row.
        String[] broken = {System.getProperty("lightmusic.server") + "media/missing.ogg",
                AppHost.droppedDownload(LibraryHost.track("Opening Song").getInt("filesize"), 4096)};
        for (int i = 0; i < broken.length; i++) {
            // Copies the menu's launching intent and replaces only music_path, so the id, size and
            // level stay those of "Opening Song".
            option(AppHost.launch(new Intent(menu.getIntent()).putExtra("music_path", broken[i])), 2);
            AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续");
            // The loop index is not effectively final, so a final copy goes into the lambda. The
            // wait expects 1 failure notification after the first URL and 2 after the second.
            int failures = i + 1;
            AppHost.waitFor(() -> failed().size() == failures);
        }
        for (Notification failed : failed()) {
            // A failed download's notification must not be ongoing, so it can be dismissed. Its
            // progress max must be 0, which means no progress bar is left.
            assertEquals(0, failed.flags & Notification.FLAG_ONGOING_EVENT);
            assertEquals(0, failed.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        }
        assertFalse(file.exists());
        assertEquals(0, DataSupport.count(SqlLocalMusic.class));
    }

    /** The notifications of failed downloads. */
    private List<Notification> failed() {
        // Scans every posted notification and keeps those titled str_download_failed, in the order
        // the shadow reports them.
        List<Notification> failed = new ArrayList<>();
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (app.getString(R.string.str_download_failed).equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                failed.add(notification);
            }
        }
        return failed;
    }

    /** B21: the song menu opens the add-to-song-list page for a signed-in user. */
    @Test
    public void songMenuOpensAddToSongListPage() throws Exception {
        RecommendListMenu menu = menuFromTop50("Battle Theme");
        // Option 1 is add to song list. Without sign-in it shows the not-logged toast and opens
        // the login screen.
        option(menu, 1);
        toast(app.getString(R.string.str_is_not_logged));
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        LibraryHost.signInNew();
        option(menuFromTop50("Battle Theme"), 1);
        Intent page = AppHost.parcel(started());
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // "Battle Theme" has id 2, which the page URL carries.
        assertEquals("file:///android_asset/mySongList/add_to_song_list.html?id=2", page.getStringExtra("url"));
        assertFalse(page.getBooleanExtra("option", true));
    }

    /** B22: the song menu shares to QQ and QZone through the QQ SDK and copies the song's link. */
    @Test
    public void songMenuSharesAndCopiesLink() throws Exception {
        RecommendListMenu menu = menuFromTop50("Route Theme");
        // Both share targets are picked from the same share dialog, and each must reach the ready
        // toast.
        for (String target : new String[]{"QQ", "QZone"}) {
            option(menu, 4);
            AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), target);
            toast("Share ready");
        }
        option(menu, 4);
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.lbl_copy_link));
        toast(app.getString(R.string.str_copy_successfully));
        String link = app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        // The link is passed as the failure message so a mismatch shows the copied text. "Route
        // Theme" has music_id 1.
        assertTrue(link, link.endsWith("/page/share?music_id=1"));
        assertTrue(LibraryHost.get(link).contains("Route Theme"));
    }

    /** B23: search finds songs by name from the typed key or the one handed over, plays them and opens their menu. */
    @Test
    public void searchFindsPlaysAndOpensMenu() throws Exception {
        LibraryHost.signInNew();
        // A search_text extra starts the search on launch. "Theme" matches three songs, in the
        // order shown.
        SearchActivity screen = AppHost.launch(new Intent(app, SearchActivity.class).putExtra("search_text", "Theme"));
        ListView list = screen.findViewById(R.id.search_list);
        assertEquals(Arrays.asList("Route Theme", "Battle Theme", "Champion Theme"), rows(list, R.id.rec_music_name, 3));
        assertEquals("Journey", ((TextView) list.getChildAt(0).findViewById(R.id.rec_album_name)).getText().toString());
        EditText key = screen.findViewById(R.id.search_key);
        // A blank key typed with Enter must not replace the results, so after waiting the list
        // still has 3 rows.
        key.setText("   ");
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppHost.pass(500);
        assertEquals(3, list.getAdapter().getCount());
        // Lowercase "town" finds "Town at Dusk", so the name match ignores case.
        key.setText("town");
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(Arrays.asList("Town at Dusk"), rows(list, R.id.rec_music_name, 1));
        tap(list, 0);
        AppHost.waitFor(() -> "Town at Dusk".equals(player.getMusicTitle()));
        list.getChildAt(0).findViewById(R.id.rec_music_menu).performClick();
        Intent menu = started();
        assertEquals(3, menu.getIntExtra("music_id", -1));
        assertEquals("Town at Dusk", menu.getStringExtra("music_name"));
    }

    /** B14, B21, B22 from the player: the playing song goes to a song list, is shared and downloaded from its cache, or else from the server. */
    @Test
    public void playerAddsToSongListSharesAndDownloads() throws Exception {
        LibraryHost.signInNew();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity idle = AppHost.launch(new Intent(app, MediaPlayerActivity.class));
        // The add-to-song-list button is the view right after R.id.comment in the same parent. It
        // is found by sibling index, not by an id.
        View comment = idle.findViewById(R.id.comment);
        ((ViewGroup) comment.getParent()).getChildAt(((ViewGroup) comment.getParent()).indexOfChild(comment) + 1).performClick();
        toast(app.getString(R.string.str_no_track_is_currently_playing));
        idle.finish();

        ListView chart = AppHost.launch(new Intent(app, TopMusicActivity.class)).findViewById(R.id.top_list);
        tap(chart, rowOf(chart, R.id.rec_music_name, "Battle Theme"));
        // The playback cache file is named by the MD5 of the song title. The wait holds until it
        // is as long as the server's file size.
        File cache = new File(app.getExternalFilesDir("music"), MD5.stringMD5("Battle Theme"));
        int size = LibraryHost.track("Battle Theme").getInt("filesize");
        AppHost.waitFor(() -> player.isPlaying() && cache.length() == size);
        Activity screen = AppHost.launch(new Intent(app, MediaPlayerActivity.class));
        // Gives the player screen time to load the current song before its buttons are used.
        AppHost.pass(600);
        View list = screen.findViewById(R.id.comment);
        ((ViewGroup) list.getParent()).getChildAt(((ViewGroup) list.getParent()).indexOfChild(list) + 1).performClick();
        assertEquals("file:///android_asset/mySongList/add_to_song_list.html?id=2", AppHost.parcel(started()).getStringExtra("url"));

        screen.findViewById(R.id.media_function_share).performClick();
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.lbl_copy_link));
        toast(app.getString(R.string.str_copy_successfully));
        assertTrue(app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString().endsWith("/page/share?music_id=2"));

        View download = screen.findViewById(R.id.media_function_download);
        download.performClick();
        // With a full cache, download copies the cached file. The saved file already has the full
        // size, with no wait, and the button switches to the complete icon.
        toast(app.getString(R.string.str_reading_cache) + "Battle Theme");
        File file = new File(Environment.getExternalStorageDirectory(), "WelvalorBgm/music/Battle Theme.mp3");
        assertEquals(size, file.length());
        assertEquals(R.drawable.icon_media_download_complete, shadowOf(download.getBackground()).getCreatedFromResId());
        AppHost.waitFor(() -> DataSupport.count(SqlLocalMusic.class) == 1);
        download.performClick();
        // Pressing download on a saved song asks to delete it. Confirming with 删除 removes the file
        // and the row.
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        AppHost.waitFor(() -> !file.exists() && DataSupport.count(SqlLocalMusic.class) == 0);

        // Played from Recently played, whose rows carry no file size, and with no cache left, the
        // song downloads over the network.
        ListView history = AppHost.launch(new Intent(app, RecentlyPlayedActivity.class)).findViewById(R.id.recently_list);
        tap(history, rowOf(history, R.id.rec_music_name, "Battle Theme"));
        AppHost.waitFor(player::isPlaying);
        assertTrue(cache.delete());
        network(NetworkCapabilities.TRANSPORT_WIFI);
        AppHost.launch(new Intent(app, MediaPlayerActivity.class)).findViewById(R.id.media_function_download).performClick();
        AppHost.waitFor(() -> DataSupport.count(SqlLocalMusic.class) == 1);
        assertEquals(size, file.length());
    }

    /** S8: songs above the user's level cannot be downloaded from the Top 50 or search menus either. */
    @Test
    public void top50AndSearchMenusKeepTheDownloadLevelCheck() throws Exception {
        LibraryHost.signInNew();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // "Champion Theme" is above a new user's level. Download refuses from the Top 50 menu and
        // from the search menu alike, and no local row is created.
        option(menuFromTop50("Champion Theme"), 2);
        toast(app.getString(R.string.str_can_not_download));
        ListView results = AppHost.launch(new Intent(app, SearchActivity.class).putExtra("search_text", "champion"))
                .findViewById(R.id.search_list);
        rows(results, R.id.rec_music_name, 1);
        results.getChildAt(0).findViewById(R.id.rec_music_menu).performClick();
        option(follow(RecommendListMenu.class), 2);
        toast(app.getString(R.string.str_can_not_download));
        assertEquals(0, DataSupport.count(SqlLocalMusic.class));
    }
}
