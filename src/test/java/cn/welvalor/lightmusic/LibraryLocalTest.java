/*
 * Exercises the downloaded-music screen and its song menu, the ringtone setting and the play
 * history under Robolectric, against the test server and player service that LibraryHost.start
 * brings up. downloaded writes a song's file under WelvalorBgm/music and saves its SqlLocalMusic
 * row, so the local screen finds the song without a real download. setUp records every
 * ShadowMediaPlayer created, so a test can check which file the player was given, and grants
 * storage writes. MediaStoreHost is registered under the media authority and receives what the
 * ringtone code inserts, so the test can check the inserted rows and the default-ringtone uris.
 */
package cn.welvalor.lightmusic;

import static cn.welvalor.lightmusic.LibraryHost.rows;
import static cn.welvalor.lightmusic.LibraryHost.started;
import static cn.welvalor.lightmusic.LibraryHost.swipeMenu;
import static cn.welvalor.lightmusic.LibraryHost.tap;
import static cn.welvalor.lightmusic.LibraryHost.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.welvalor.lightmusic.activity.CommentActivity.CommentActivity;
import cn.welvalor.lightmusic.activity.LocalMusicActivity.LocalMusicActivity;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.activity.RecentlyPlayedActivity.RecentlyPlayedActivity;
import cn.welvalor.lightmusic.activity.TopMusicActivity.TopMusicActivity;
import cn.welvalor.lightmusic.menu.LocalMusicListMenu.LocalMusicListMenu;
import cn.welvalor.lightmusic.service.MusicPlayerService;
import cn.welvalor.lightmusic.sql.SqlHistoricalRecord;
import cn.welvalor.lightmusic.sql.SqlLocalMusic;

/** B11 local music, B12 its song menu, B13 ringtones, B17 recently played (issue 12). */
@RunWith(RobolectricTestRunner.class)
public class LibraryLocalTest {
    /**
     * Used for resources, system services, permissions and intents aimed at app components.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener in setUp, in creation order.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Binder of the player service; tests wait on its title and playing state.
     */
    private MusicPlayerService.MyBinder player;

    @Before
    public void setUp() throws Exception {
        // The listener is set before start, so no player created from then on is missed.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        player = LibraryHost.start();
        // Granted because the song files and ringtone copies are written to external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A song downloaded before: its file in WelvalorBgm/music and its SqlLocalMusic row, as a download leaves them. */
    private File downloaded(String name) throws Exception {
        // The Top 50 entry supplies the id, src, cover and md5, so the file and the row describe
        // the same track.
        JSONObject track = LibraryHost.track(name);
        File file = new File(Environment.getExternalStorageDirectory(), "WelvalorBgm/music/" + name + ".mp3");
        // Creates the music folder on first use; if it already exists, nothing changes.
        file.getParentFile().mkdirs();
        // The bytes are the server's file at src, fetched in full before writing.
        Files.write(file.toPath(), LibraryHost.bytes(track.getString("src")));
        SqlLocalMusic row = new SqlLocalMusic();
        row.setMusic_id(track.getInt("id"));
        row.setMusic_name(name);
        row.setMusic_network_src(track.getString("src"));
        row.setCover_network_src(track.getString("cover"));
        row.setFile_md5(track.getString("md5"));
        // Saved through LitePal, which is where the local screen and later DataSupport counts read
        // from.
        row.save();
        return file;
    }

    /**
     * The key event is sent after the text, so the search runs on the new query.
     */
    private static void enter(EditText box, String text) {
        box.setText(text);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** B11: the downloaded songs are listed, searched and played from their files; a row's menu opens. */
    @Test
    public void localMusicListsSearchesAndPlaysDownloads() throws Exception {
        // Route Theme is saved first, so it is listed in row 0.
        downloaded("Route Theme");
        File battle = downloaded("Battle Theme");
        LocalMusicActivity screen = AppHost.launch(new Intent(app, LocalMusicActivity.class));
        ListView list = screen.findViewById(R.id.local_list);
        assertEquals(Arrays.asList("Route Theme", "Battle Theme"), rows(list, R.id.rec_music_name, 2));
        EditText search = screen.findViewById(R.id.search_music);
        // "batt" matches "Battle Theme", so the search ignores letter case.
        enter(search, "batt");
        assertEquals(Arrays.asList("Battle Theme"), rows(list, R.id.rec_music_name, 1));
        // A query of only spaces brings both rows back.
        enter(search, "  ");
        rows(list, R.id.rec_music_name, 2);
        tap(list, 1);
        AppHost.waitFor(player::isPlaying);
        assertEquals("Battle Theme", player.getMusicTitle());
        // The player got the downloaded file's path, not the network src.
        assertEquals(DataSource.toDataSource(battle.getPath()), players.get(0).getDataSource());
        // The playback bar appears once a song plays.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.media_player_mode).getVisibility());

        list.getChildAt(0).findViewById(R.id.rec_music_menu).performClick();
        Intent menu = AppHost.nextStarted();
        assertEquals(LocalMusicListMenu.class.getName(), menu.getComponent().getClassName());
        // The menu intent carries the server's id for Route Theme, which is 1, and its name.
        assertEquals(1, menu.getIntExtra("music_id", -1));
        assertEquals("Route Theme", menu.getStringExtra("music_name"));
    }

    /** B12: the menu of a downloaded song collects it, opens its comments and deletes it. */
    @Test
    public void localSongMenuCollectsShowsCommentsAndDeletes() throws Exception {
        File route = downloaded("Route Theme");
        LocalMusicActivity screen = AppHost.launch(new Intent(app, LocalMusicActivity.class));
        ListView list = screen.findViewById(R.id.local_list);
        rows(list, R.id.rec_music_name, 1);
        list.getChildAt(0).findViewById(R.id.rec_music_menu).performClick();
        Intent sent = AppHost.nextStarted();
        Activity menu = AppHost.launch(sent);
        ListView options = menu.findViewById(R.id.list_menu);
        // The local song menu has four options: collect, comments, ringtone and delete, in that
        // order.
        rows(options, R.id.item_text, 4);
        options.getChildAt(0).findViewById(R.id.item).performClick();
        // Collecting while signed out starts LoginActivity instead.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

        LibraryHost.signInNew();
        options.getChildAt(0).findViewById(R.id.item).performClick();
        // After sign-in, the same option collects the song.
        toast(app.getString(R.string.str_collection_successful));
        options.getChildAt(1).findViewById(R.id.item).performClick();
        Intent comments = started();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("1", comments.getStringExtra("music_id"));
        assertEquals("Route Theme", comments.getStringExtra("music_name"));
        // The comments intent carries the flag fromMediaPlaybackInterface set to true.
        assertTrue(comments.getBooleanExtra("fromMediaPlaybackInterface", false));

        options.getChildAt(3).findViewById(R.id.item).performClick();
        // The delete option asks first; the dialog's button is found and clicked by its text.
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        toast(app.getString(R.string.str_delete_success));
        assertFalse(route.exists());
        // Deleting removes both the file and its SqlLocalMusic row.
        assertEquals(0, DataSupport.count(SqlLocalMusic.class));
        assertTrue(menu.isFinishing());
        // The menu's result and data are handed to the local screen by hand, as Android would on
        // return, so the list reloads empty.
        shadowOf(screen).receiveResult(sent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        rows(list, R.id.rec_music_name, 0);
        // With no rows, the empty cue shows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_cue).getVisibility());
    }

    /** The media store's part of the host: keeps what is inserted and gives audio its type. */
    public static class MediaStoreHost extends ContentProvider {
        /**
         * Every ContentValues passed to insert, in order.
         */
        final List<ContentValues> inserted = new ArrayList<>();
        /**
         * The uri returned for each insert. Its id is the count after adding, so the first insert
         * returns the given uri with id 1 appended.
         */
        final List<Uri> uris = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            uris.add(ContentUris.withAppendedId(uri, inserted.size()));
            return uris.get(uris.size() - 1);
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports audio/mpeg.
            return "audio/mpeg";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Nothing is queried in these tests, so no cursor is returned.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Opens the menu directly with song 2's extras; option index 2 shows the ringtone panel, which
     * must become visible.
     */
    private LocalMusicListMenu ringtoneMenu() throws Exception {
        LocalMusicListMenu menu = AppHost.launch(new Intent(app, LocalMusicListMenu.class)
                .putExtra("music_id", 2).putExtra("music_name", "Battle Theme"));
        ListView options = menu.findViewById(R.id.list_menu);
        rows(options, R.id.item_text, 4);
        options.getChildAt(2).findViewById(R.id.item).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ring_tone).getVisibility());
        return menu;
    }

    /** B13: a downloaded song becomes the ringtone, after the user grants the settings access. */
    @Test
    public void downloadedSongBecomesRingtoneAndAlarm() throws Exception {
        File battle = downloaded("Battle Theme");
        // Registers the provider under the "media" authority, so media store inserts made by the
        // app land here.
        MediaStoreHost media = Robolectric.setupContentProvider(MediaStoreHost.class, "media");
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // MODE_IGNORED leaves write-settings access ungranted, so setting a ringtone first asks
        // the user to grant it.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        LocalMusicListMenu menu = ringtoneMenu();
        menu.findViewById(R.id.set_telephone).performClick();
        // Going on from the dialog opens the system screen for this package's write-settings
        // access.
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.str_go_delegating));
        Intent settings = started();
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // With the access now allowed, a fresh menu sets the ringtone straight away.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ringtoneMenu().findViewById(R.id.set_telephone).performClick();
        toast(String.format(app.getString(R.string.str_set_ringtone), "Battle Theme", app.getString(R.string.str_ringtone_telephone)));
        File copy = new File(Environment.getExternalStorageDirectory(), "WelvalorBgm/ringtone/Battle Theme.mp3");
        // The ringtone is a byte-for-byte copy of the downloaded file, kept in
        // WelvalorBgm/ringtone.
        assertArrayEquals(Files.readAllBytes(battle.toPath()), Files.readAllBytes(copy.toPath()));
        // The first insert points DATA at the copy and marks it as a ringtone.
        assertEquals(copy.getPath(), media.inserted.get(0).getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(media.inserted.get(0).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        // The phone ringtone default is the uri of that first insert.
        assertEquals(media.uris.get(0), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // custom: no type checked is refused; ringtone and alarm set both
        menu = ringtoneMenu();
        // Opens the custom choice and confirms with no type checked.
        AppHost.clickText(menu.getWindow().getDecorView(), app.getString(R.string.lbl_custom));
        AppHost.clickText(menu.getWindow().getDecorView(), app.getString(R.string.str_confirm));
        toast(app.getString(R.string.str_no_ringtone_type_selected));
        ((CheckBox) menu.findViewById(R.id.select_telephone)).setChecked(true);
        ((CheckBox) menu.findViewById(R.id.select_alarm_clock)).setChecked(true);
        AppHost.clickText(menu.getWindow().getDecorView(), app.getString(R.string.str_confirm));
        toast(String.format(app.getString(R.string.str_set_ringtone), "Battle Theme", app.getString(R.string.str_ringtone_tel_clock)));
        // A second insert is made for the custom choice, and its uri becomes both the alarm and
        // the ringtone default.
        assertEquals(media.uris.get(1), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        assertEquals(media.uris.get(1), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    /**
     * Taps each name on the chart in turn, waiting until the player reports that title before the
     * next tap, so the history receives the songs in the order given.
     */
    private void playFromTop50(String... names) throws Exception {
        ListView chart = AppHost.launch(new Intent(app, TopMusicActivity.class)).findViewById(R.id.top_list);
        for (String name : names) {
            tap(chart, LibraryHost.rowOf(chart, R.id.rec_music_name, name));
            AppHost.waitFor(() -> name.equals(player.getMusicTitle()));
        }
    }

    /** B17: played songs are listed most recent first, played again and deleted from the history. */
    @Test
    public void recentlyPlayedListsPlaysAndDeletes() throws Exception {
        LibraryHost.signInNew();
        playFromTop50("Opening Song", "Route Theme");
        Activity screen = AppHost.launch(new Intent(app, RecentlyPlayedActivity.class));
        ListView list = screen.findViewById(R.id.recently_list);
        // The most recent song is listed first: Route Theme was played last.
        assertEquals(Arrays.asList("Route Theme", "Opening Song"), rows(list, R.id.rec_music_name, 2));
        tap(list, 1);
        AppHost.waitFor(() -> "Opening Song".equals(player.getMusicTitle()) && player.isPlaying());
        // The first swipe item of row 0 removes Route Theme from the list and from the
        // SqlHistoricalRecord table.
        swipeMenu(list, 0, 0);
        assertEquals(Arrays.asList("Opening Song"), rows(list, R.id.rec_music_name, 1));
        assertEquals(1, DataSupport.count(SqlHistoricalRecord.class));
    }

    /** S4: after a row is deleted, a tap plays the song shown on the row tapped. */
    @Test
    public void deletedRowsNoLongerShiftLocalAndRecentTaps() throws Exception {
        downloaded("Route Theme");
        downloaded("Battle Theme");
        LocalMusicActivity local = AppHost.launch(new Intent(app, LocalMusicActivity.class));
        ListView list = local.findViewById(R.id.local_list);
        rows(list, R.id.rec_music_name, 2);
        list.getChildAt(0).findViewById(R.id.rec_music_menu).performClick();
        // The menu is never opened; a RESULT_OK carrying delete=true is fed back as the result of
        // the menu intent from row 0.
        shadowOf(local).receiveResult(AppHost.nextStarted(), Activity.RESULT_OK, new Intent().putExtra("delete", true));
        rows(list, R.id.rec_music_name, 1);
        tap(list, 0);
        AppHost.waitFor(() -> player.getMusicTitle() != null);
        // Row 0 now shows Battle Theme, and that is what plays.
        assertEquals("Battle Theme", player.getMusicTitle());

        LibraryHost.signInNew();
        playFromTop50("Opening Song", "Route Theme");
        ListView history = AppHost.launch(new Intent(app, RecentlyPlayedActivity.class)).findViewById(R.id.recently_list);
        // Three history rows: Route Theme, Opening Song, then Battle Theme from the local play.
        rows(history, R.id.rec_music_name, 3);
        swipeMenu(history, 0, 0);
        rows(history, R.id.rec_music_name, 2);
        // After Route Theme's row is deleted, row 1 shows Battle Theme.
        tap(history, 1);
        // Waits for the title to move off Route Theme, the song last played from the chart.
        AppHost.waitFor(() -> !"Route Theme".equals(player.getMusicTitle()));
        assertEquals("Battle Theme", player.getMusicTitle());
    }
}
