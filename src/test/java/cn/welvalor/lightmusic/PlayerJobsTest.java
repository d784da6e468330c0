package cn.welvalor.lightmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import cn.welvalor.lightmusic.activity.CommentActivity.CommentActivity;
import cn.welvalor.lightmusic.activity.MediaPlayerActivity.MediaPlayerActivity;
import cn.welvalor.lightmusic.activity.RecentlyPlayedActivity.RecentlyPlayedActivity;
import cn.welvalor.lightmusic.activity.RecommendActivity.RecommendActivity;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.service.MusicPlayerService;
import cn.welvalor.lightmusic.service.TemporaryMusicPlaybackList;
import cn.welvalor.lightmusic.tool.MD5;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Jobs B1-B8 of issue 11: play from a list and the mini player, the player screen, play modes, the
 * queue sheet, the playback engine, the notification, headset and media buttons, the barrage.
 * The songs come from the server's recommend lists: Adventure Mix (1) is Route Theme, Battle Theme,
 * Town at Dusk, Champion Theme (level 3); Anime Hits (2) is Opening Song, Lost Broadcast (no
 * copyright), Battle Theme. Each test signs in a fresh account (level 1).
 * The host's part: the audio decoder (every source a 10 s track, ready 200 ms after prepare),
 * display frames as time passes, taps on the notification, headset and Bluetooth broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    private static final int TRACK_MS = 10000;
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowMediaPlayer media;
    private MusicPlayerService.MyBinder service;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 200));
        service = (MusicPlayerService.MyBinder) AppHost.bindPlayerService().onBind(new Intent());
        String user = "pl" + System.nanoTime() % 100000000;
        AppHost.register(user, "secret1");
        AppHost.signIn(user, "secret1");
        // Frames come as time passes: run at once, the record's 100 s turn would jump the clock.
        ShadowChoreographer.setPaused(true);
    }

    /** B1: a list row plays its song; the bottom bar shows and pauses it; the playing row opens the player. */
    @Test
    public void playFromListAndDriveFromMiniPlayer() throws Exception {
        RecommendActivity list = openList(1, "Adventure Mix");
        View bar = list.findViewById(R.id.media_player_mode);
        assertEquals(View.GONE, bar.getVisibility());
        tapRow(list, R.id.album_list, 1);
        AppHost.pass(3000);
        assertTrue(playing());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Battle Theme", text(list, R.id.media_music_name));
        ImageView play = list.findViewById(R.id.media_play);
        assertEquals(R.drawable.icon_media_pause, drawn(play.getDrawable()));
        assertNotNull(notification());
        play.performClick();
        AppHost.pass(200);
        assertFalse(playing());
        assertEquals(R.drawable.icon_media_play, drawn(play.getDrawable()));
        play.performClick();
        AppHost.pass(200);
        tapRow(list, R.id.album_list, 1);
        assertEquals(MediaPlayerActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertTrue(playing());
    }

    /** B2 and S1: the player shows title, times and a turning cover; it pauses, seeks, and Next/Previous go their way. */
    @Test
    public void playerScreenPlaysPausesSeeksAndSkips() throws Exception {
        RecommendActivity list = openList(1, "Adventure Mix");
        tapRow(list, R.id.album_list, 1);
        MediaPlayerActivity screen = openPlayer(list);
        AppHost.pass(1500);
        assertEquals("Battle Theme", text(screen, R.id.media_music_name_top));
        assertEquals("00:10", text(screen, R.id.total_time));
        // the times read the same in a zone half an hour off the hour
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            AppHost.pass(600);
            assertEquals("00:10", text(screen, R.id.total_time));
        } finally {
            TimeZone.setDefault(zone);
        }
        View cover = screen.findViewById(R.id.music_cover);
        assertTrue(cover.getRotation() > 0);
        SeekBar progress = screen.findViewById(R.id.music_progress);
        assertEquals(TRACK_MS, progress.getMax());
        shadowOf(progress).getOnSeekBarChangeListener().onProgressChanged(progress, 7000, true);
        AppHost.pass(600);
        assertEquals("00:07", text(screen, R.id.current_time));
        assertTrue(progress.getProgress() >= 7000);
        View play = screen.findViewById(R.id.media_play);
        play.performClick();
        AppHost.pass(600);
        assertFalse(playing());
        assertEquals(R.drawable.icon_media_playback_play, drawn(play.getBackground()));
        float still = cover.getRotation();
        AppHost.pass(1000);
        assertEquals(still, cover.getRotation(), 0f);
        play.performClick();
        AppHost.pass(300);
        assertTrue(playing());
        screen.findViewById(R.id.media_next).performClick();
        AppHost.pass(1200);
        assertEquals("Town at Dusk", text(screen, R.id.media_music_name_top));
        screen.findViewById(R.id.media_last).performClick();
        AppHost.pass(1200);
        assertEquals("Battle Theme", text(screen, R.id.media_music_name_top));
        assertTrue(playing());
    }

    /** B3: the mode button cycles the five modes, on the player and on the queue sheet; each rules the end of a song. */
    @Test
    public void playModeRulesTheEndOfTrack() throws Exception {
        RecommendActivity list = openList(2, "Anime Hits");
        tapRow(list, R.id.album_list, 2);
        MediaPlayerActivity screen = openPlayer(list);
        View mode = screen.findViewById(R.id.switch_play_mode);
        assertEquals(R.drawable.icon_media_mode1, drawn(mode.getBackground()));
        AppHost.pass(TRACK_MS);
        assertEquals("Opening Song", service.getMusicTitle());
        mode.performClick();
        assertEquals(2, app.getSharedPreferences("play_mode", 0).getInt("mode", 1));
        assertEquals(R.drawable.icon_media_mode2, drawn(mode.getBackground()));
        AppHost.pass(TRACK_MS);
        assertEquals("Opening Song", service.getMusicTitle());
        assertTrue(playing());
        mode.performClick();
        AppHost.pass(TRACK_MS);
        assertTrue(playing());
        assertNotEquals("Lost Broadcast", service.getMusicTitle());
        mode.performClick();
        AppHost.pass(2 * TRACK_MS);
        assertFalse(playing());
        assertEquals(app.getString(R.string.str_media_player_music_name), service.getMusicTitle());
        assertTrue(screen.isFinishing());
        assertEquals(View.GONE, list.findViewById(R.id.media_player_mode).getVisibility());
        assertNull(notification());

        tapRow(list, R.id.album_list, 0);
        Activity sheet = openQueue(list);
        assertTrue(AppHost.visibleTexts(sheet).contains(app.getString(R.string.str_play_mode_4)));
        ((View) sheet.findViewById(R.id.mode_text).getParent()).performClick();
        assertEquals(app.getString(R.string.str_play_mode_5), text(sheet, R.id.mode_text));
        AppHost.pass(TRACK_MS);
        assertFalse(playing());
        assertEquals(app.getString(R.string.str_media_player_music_name), service.getMusicTitle());
        ((View) sheet.findViewById(R.id.mode_text).getParent()).performClick();
        assertEquals(1, app.getSharedPreferences("play_mode", 0).getInt("mode", 1));
    }

    /** B4: the queue sheet lists the queue; a tap plays a row, the delete buttons edit it, delete-all stops everything. */
    @Test
    public void queueSheetPlaysAndEditsTheQueue() throws Exception {
        RecommendActivity list = openList(1, "Adventure Mix");
        tapRow(list, R.id.album_list, 0);
        Activity sheet = openQueue(list);
        assertTrue(AppHost.visibleTexts(sheet).containsAll(Arrays.asList(
                "Route Theme", "Battle Theme", "Town at Dusk", "Champion Theme", app.getString(R.string.str_play_mode_1))));
        tapRow(sheet, R.id.temp_list, 1);
        assertEquals("Battle Theme", service.getMusicTitle());
        deleteRow(sheet, 3);
        deleteRow(sheet, 1);
        assertEquals("Town at Dusk", service.getMusicTitle());
        assertTrue(playing());
        assertEquals(Arrays.asList("Route Theme", "Town at Dusk"), queue());
        sheet.findViewById(R.id.delete_all).performClick();
        AppHost.pass(300);
        assertFalse(playing());
        assertTrue(queue().isEmpty());
        assertTrue(sheet.isFinishing());
        assertEquals(View.GONE, list.findViewById(R.id.media_player_mode).getVisibility());
        assertNull(notification());
    }

    /** S7: emptying the queue row by row from the player leaves no track behind for the player to read. */
    @Test
    public void emptyingTheQueueFromThePlayerLeavesNoTrackBehind() throws Exception {
        RecommendActivity list = openList(1, "Adventure Mix");
        tapRow(list, R.id.album_list, 0);
        MediaPlayerActivity screen = openPlayer(list);
        ViewGroup controls = (ViewGroup) screen.findViewById(R.id.media_next).getParent();
        controls.getChildAt(controls.getChildCount() - 1).performClick();
        Activity sheet = start(AppHost.nextStarted()).get();
        assertEquals(View.GONE, sheet.findViewById(R.id.delete_all).getVisibility());
        for (int i = 0; i < 4; i++) {
            deleteRow(sheet, 0);
        }
        AppHost.pass(1000);
        assertFalse(playing());
        screen.findViewById(R.id.comment).performClick();
        assertEquals(app.getString(R.string.str_no_track_is_currently_playing), ShadowToast.getTextOfLatestToast());
    }

    /** S6: a player closed while the next song buffers is let go; later track changes leave it alone. */
    @Test
    public void playerClosedWhileTheNextSongBuffersIsLetGo() throws Exception {
        RecommendActivity list = openList(1, "Adventure Mix");
        tapRow(list, R.id.album_list, 0);
        list.findViewById(R.id.media_music_name).performClick();
        ActivityController<MediaPlayerActivity> player = start(AppHost.nextStarted());
        MediaPlayerActivity screen = player.get();
        screen.findViewById(R.id.media_next).performClick();
        ((ViewGroup) screen.findViewById(R.id.media_music_name_top).getParent()).getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
        player.pause().stop().destroy();
        AppHost.pass(600);
        assertEquals("Battle Theme", service.getMusicTitle());
        tapNotification(R.id.mini_next);
        assertEquals("Town at Dusk", service.getMusicTitle());
        assertTrue(playing());
    }

    /** B5: at the end of a song the next one plays; each play goes to the history and the server's counter. */
    @Test
    public void engineAdvancesAndRecordsEachPlay() throws Exception {
        int before = playCount(1);
        RecommendActivity list = openList(1, "Adventure Mix");
        tapRow(list, R.id.album_list, 0);
        await(() -> ShadowToast.showedToast("Experience +1"));
        assertEquals(before + 1, playCount(1));
        AppHost.pass(TRACK_MS);
        assertEquals("Battle Theme", service.getMusicTitle());
        assertTrue(playing());
        Activity history = AppHost.launch(new Intent(app, RecentlyPlayedActivity.class));
        AppHost.pass(300);
        List<String> texts = AppHost.visibleTexts(history);
        assertTrue(texts.contains("Route Theme"));
        assertTrue(texts.indexOf("Battle Theme") < texts.indexOf("Route Theme"));
    }

    /** B5 and S2: a song without copyright is skipped past with its toast; one above the user's level is refused. */
    @Test
    public void refusedSongsAreSkippedWithTheirToasts() throws Exception {
        RecommendActivity anime = openList(2, "Anime Hits");
        tapRow(anime, R.id.album_list, 0);
        AppHost.pass(TRACK_MS);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.str_no_play)));
        assertEquals("Battle Theme", service.getMusicTitle());
        tapRow(anime, R.id.album_list, 1);
        assertEquals("Battle Theme", service.getMusicTitle());
        assertTrue(playing());
        RecommendActivity adventure = openList(1, "Adventure Mix");
        tapRow(adventure, R.id.album_list, 3);
        assertEquals(app.getString(R.string.str_can_not_play, "Champion Theme", 3), ShadowToast.getTextOfLatestToast());
        assertEquals("Battle Theme", service.getMusicTitle());
        tapRow(adventure, R.id.album_list, 2);
        AppHost.pass(TRACK_MS + 1000);
        assertEquals("Route Theme", service.getMusicTitle());
        assertTrue(playing());
    }

    /** B5: a downloaded file with the right MD5 comes first, then the app's cache, then the stream; failed streams cache nothing; a bad file is deleted; offline nothing streams. */
    @Test
    public void songsPlayFromFileThenCacheThenStream() throws Exception {
        RecommendActivity list = openList(1, "Adventure Mix");
        tapRow(list, R.id.album_list, 1);
        MusicListView song = TemporaryMusicPlaybackList.getMusicList().get(1);
        assertEquals(DataSource.toDataSource(song.getPath()), media.getDataSource());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.str_buffering_wait)));
        File cached = new File(app.getExternalFilesDir("music"), MD5.stringMD5("Battle Theme"));
        AppHost.waitFor(() -> cached.exists() && song.getMd5().equalsIgnoreCase(MD5.fileMD5(cached.getPath())));
        replay(list, 1);
        assertEquals(DataSource.toDataSource(cached.getPath()), media.getDataSource());

        // A song whose file the server lacks (404), or whose connection drops midway, leaves no cache file.
        MusicListView dusk = TemporaryMusicPlaybackList.getMusicList().get(2);
        File duskCache = new File(app.getExternalFilesDir("music"), MD5.stringMD5("Town at Dusk"));
        dusk.setPath(System.getProperty("lightmusic.server") + "media/missing.ogg");
        tapRow(list, R.id.album_list, 2);
        AppHost.pass(1000);
        assertFalse(duskCache.exists());
        dusk.setPath(AppHost.droppedDownload(dusk.getFileSize(), 4096));
        replay(list, 2);
        AppHost.pass(1000);
        assertFalse(duskCache.exists());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File download = new File(Environment.getExternalStorageDirectory(), "WelvalorBgm/music/Battle Theme.mp3");
        download.getParentFile().mkdirs();
        Files.copy(cached.toPath(), download.toPath());
        replay(list, 1);
        assertEquals(DataSource.toDataSource(download.getPath()), media.getDataSource());
        Files.write(download.toPath(), new byte[]{1});
        replay(list, 1);
        assertFalse(download.exists());
        assertEquals(DataSource.toDataSource(cached.getPath()), media.getDataSource());

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tapRow(list, R.id.album_list, 2);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.str_network_not_available)));
        assertEquals(DataSource.toDataSource(cached.getPath()), media.getDataSource());
    }

    /** B6: the notification shows the song; its buttons pause, skip, open comments and the player, and close the app. */
    @Test
    public void notificationControlsThePlayer() throws Exception {
        RecommendActivity list = openList(1, "Adventure Mix");
        tapRow(list, R.id.album_list, 1);
        assertEquals("music_media_play", notification().getChannelId());
        View shown = notification().contentView.apply(app, new FrameLayout(app));
        assertEquals("Battle Theme", ((TextView) shown.findViewById(R.id.mini_title)).getText().toString());
        tapNotification(R.id.mini_play);
        assertFalse(playing());
        assertEquals(R.drawable.icon_media_play, drawn(((ImageView) list.findViewById(R.id.media_play)).getDrawable()));
        tapNotification(R.id.mini_play);
        assertTrue(playing());
        tapNotification(R.id.mini_next);
        assertEquals("Town at Dusk", service.getMusicTitle());
        tapNotification(R.id.mini_prev);
        assertEquals("Battle Theme", service.getMusicTitle());
        tapNotification(R.id.mini_comment);
        Intent comments = AppHost.parcel(AppHost.nextStarted());
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("2", comments.getStringExtra("music_id"));
        assertEquals("Battle Theme", comments.getStringExtra("music_name"));
        assertTrue(comments.getBooleanExtra("fromMediaPlaybackInterface", false));
        tapNotification(R.id.mini_cover);
        assertEquals(MediaPlayerActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        AppHost.pass(1000);
        notification().contentView.apply(app, new FrameLayout(app)).findViewById(R.id.mini_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notification());
        assertTrue(list.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** B7: unplugging the headset or losing Bluetooth pauses, plugging in resumes; media buttons toggle and skip. */
    @Test
    public void headsetBluetoothAndMediaButtonsDriveThePlayer() throws Exception {
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(-1, service.getPlayPosition());
        RecommendActivity list = openList(1, "Adventure Mix");
        tapRow(list, R.id.album_list, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        AppHost.pass(200);
        assertFalse(playing());
        assertEquals(R.drawable.icon_media_play, drawn(((ImageView) list.findViewById(R.id.media_play)).getDrawable()));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        AppHost.pass(200);
        assertTrue(playing());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED));
        AppHost.pass(200);
        assertFalse(playing());
        mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(playing());
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Town at Dusk", service.getMusicTitle());
        mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Battle Theme", service.getMusicTitle());
    }

    /** B8: the song's comments fly over the player, the user's own framed; pause clears them; with the setting off the title scrolls instead. */
    @Test
    public void barrageShowsTheSongsComments() throws Exception {
        postComment(3, "Dusk comment of mine");
        RecommendActivity list = openList(1, "Adventure Mix");
        tapRow(list, R.id.album_list, 2);
        MediaPlayerActivity screen = openPlayer(list);
        await(() -> flying(screen, "Dusk comment of mine") != null);
        assertNotNull(flying(screen, "Dusk comment of mine").getBackground());
        View play = screen.findViewById(R.id.media_play);
        play.performClick();
        AppHost.pass(600);
        assertTrue(barrage(screen).isEmpty());
        play.performClick();
        await(() -> flying(screen, "Dusk comment of mine") != null);
        screen.findViewById(R.id.media_last).performClick();
        await(() -> flying(screen, "Best battle music ever!") != null);
        assertNull(flying(screen, "Best battle music ever!").getBackground());
        assertNull(flying(screen, "Dusk comment of mine"));
        // Back from the song's comments, the player still follows the service to the next song.
        screen.findViewById(R.id.comment).performClick();
        start(AppHost.nextStarted()).pause().stop().destroy();
        tapNotification(R.id.mini_next);
        await(() -> flying(screen, "Dusk comment of mine") != null);
        assertNull(flying(screen, "Best battle music ever!"));

        app.getSharedPreferences("system_info", 0).edit().putBoolean("musicScrollText", false).commit();
        MediaPlayerActivity quiet = openPlayer(list);
        AppHost.pass(1500);
        assertTrue(barrage(quiet).isEmpty());
        assertTrue(quiet.findViewById(R.id.media_music_name_top).isSelected());
    }

    private RecommendActivity openList(int id, String title) throws Exception {
        RecommendActivity screen = AppHost.launch(new Intent(app, RecommendActivity.class)
                .putExtra("title_text", title).putExtra("id", id));
        ListView rows = screen.findViewById(R.id.album_list);
        await(() -> rows.getAdapter() != null && !rows.getAdapter().isEmpty());
        AppHost.pass(300);
        return screen;
    }

    /**
     * Lets time pass at the pace of the wall clock until the condition holds, for answers from the
     * server (frames are paused, so a pending layout holds the queue until time passes).
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(16);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static void tapRow(Activity screen, int listId, int row) throws Exception {
        ListView list = screen.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        AppHost.pass(400);
    }

    /** Plays the row again after another one, so the row's song starts anew. */
    private static void replay(Activity screen, int row) throws Exception {
        tapRow(screen, R.id.album_list, row == 0 ? 1 : 0);
        tapRow(screen, R.id.album_list, row);
    }

    private static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        Intent delivered = AppHost.parcel(intent);
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(delivered.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, delivered).setup();
        AppHost.pass(600);
        return controller;
    }

    /** The bottom bar's title opens the player. */
    private static MediaPlayerActivity openPlayer(Activity list) throws Exception {
        list.findViewById(R.id.media_music_name).performClick();
        return (MediaPlayerActivity) start(AppHost.nextStarted()).get();
    }

    /** The bottom bar's last button opens the queue sheet. */
    private static Activity openQueue(Activity list) throws Exception {
        ViewGroup bar = list.findViewById(R.id.media_player_mode);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        return start(AppHost.nextStarted()).get();
    }

    /** Taps the delete button of a row of the queue sheet. */
    private static void deleteRow(Activity sheet, int row) throws Exception {
        ListView list = sheet.findViewById(R.id.temp_list);
        list.getAdapter().getView(row, null, list).findViewById(R.id.rec_music_delete).performClick();
        AppHost.pass(400);
    }

    private boolean playing() {
        return media.getState() == ShadowMediaPlayer.State.STARTED;
    }

    private static List<String> queue() {
        List<String> titles = new ArrayList<>();
        for (MusicListView song : TemporaryMusicPlaybackList.getMusicList()) {
            titles.add(song.getText());
        }
        return titles;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int drawn(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private Notification notification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(new GetHttpInterface().getNotificationId());
    }

    /** The system shows the notification's views and sends the broadcast of the tapped button. */
    private void tapNotification(int viewId) throws Exception {
        notification().contentView.apply(app, new FrameLayout(app)).findViewById(viewId).performClick();
        AppHost.pass(400);
    }

    /** The system hands a media button to the receiver the manifest declares for it. */
    private void mediaButton(int keyCode) throws Exception {
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(press, 0).get(0);
        ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, press);
        AppHost.pass(400);
    }

    private static List<TextView> barrage(Activity screen) {
        ViewGroup view = screen.findViewById(R.id.barrageView);
        List<TextView> texts = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            texts.add((TextView) view.getChildAt(i));
        }
        return texts;
    }

    private static TextView flying(Activity screen, String text) {
        for (TextView view : barrage(screen)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /** The song's play count as the server's Top 50 shows it. */
    private static int playCount(int musicId) throws Exception {
        Request request = new Request.Builder().url(new GetHttpInterface().getTopMusic()).build();
        org.json.JSONArray top = new org.json.JSONArray(new OkHttpClient().newCall(request).execute().body().string());
        for (int i = 0; i < top.length(); i++) {
            if (top.getJSONObject(i).getInt("id") == musicId) {
                return top.getJSONObject(i).getInt("play_count");
            }
        }
        throw new AssertionError("no song " + musicId);
    }

    /** A comment of the signed-in user, sent as the comment screen sends it. */
    private void postComment(int musicId, String content) throws Exception {
        SharedPreferences user = app.getSharedPreferences("user_info", 0);
        FormBody form = new FormBody.Builder().add("music_id", String.valueOf(musicId)).add("content", content)
                .add("uid", user.getString("uid", "")).add("android_token", user.getString("android_token", "")).build();
        new OkHttpClient().newCall(new Request.Builder().url(new GetHttpInterface().addComment()).post(form).build()).execute().close();
    }
}
