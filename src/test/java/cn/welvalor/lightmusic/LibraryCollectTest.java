/*
 * Robolectric tests for collecting songs from the song menu and the player's heart, and for the
 * my-collection screen, checked against the test server. LibraryHost.start prepares each test and
 * returns the player binder. The tests then act through the LibraryHost helpers (follow, rows,
 * rowOf, tap, swipeMenu, toast) and check the UI against the server's own replies, which post
 * fetches from GetHttpInterface endpoints. The server's replies are matched as raw JSON text, for
 * example "\"state\":\"1\"".
 */
package cn.welvalor.lightmusic;

import static cn.welvalor.lightmusic.LibraryHost.follow;
import static cn.welvalor.lightmusic.LibraryHost.post;
import static cn.welvalor.lightmusic.LibraryHost.rowOf;
import static cn.welvalor.lightmusic.LibraryHost.rows;
import static cn.welvalor.lightmusic.LibraryHost.swipeMenu;
import static cn.welvalor.lightmusic.LibraryHost.tap;
import static cn.welvalor.lightmusic.LibraryHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cn.welvalor.lightmusic.activity.MediaPlayerActivity.MediaPlayerActivity;
import cn.welvalor.lightmusic.activity.MyCollectActivity.MyCollectActivity;
import cn.welvalor.lightmusic.activity.TopMusicActivity.TopMusicActivity;
import cn.welvalor.lightmusic.menu.RecommendListMenu.RecommendListMenu;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.service.MusicPlayerService;

/** B9 collect a song, B10 my collection (issue 12). */
@RunWith(RobolectricTestRunner.class)
public class LibraryCollectTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Provides the endpoint urls (collect state, set collect, my collect) that post sends requests
     * to.
     */
    private final GetHttpInterface server = new GetHttpInterface();
    /**
     * Lets tests wait for playback and read the current title.
     */
    private MusicPlayerService.MyBinder player;

    @Before
    public void setUp() throws Exception {
        player = LibraryHost.start();
    }

    private String collectState(int musicId) throws Exception {
        // Returns the raw reply text for one music id; the tests only search it for
        // "\"state\":\"1\"" or "\"state\":\"0\"".
        return post(server.getSelectCollectState(), "music_id", String.valueOf(musicId));
    }

    /** B9: the song menu of Top 50 and the player's heart collect the song on the server. */
    @Test
    public void collectFromSongMenuAndPlayerHeart() throws Exception {
        Activity top = AppHost.launch(new Intent(app, TopMusicActivity.class));
        ListView list = top.findViewById(R.id.top_list);
        // rowOf finds the row by its title, so the test does not depend on the order of the Top 50
        // list.
        int route = rowOf(list, R.id.rec_music_name, "Route Theme");
        list.getChildAt(route).findViewById(R.id.rec_music_menu).performClick();
        Activity menu = follow(RecommendListMenu.class);
        ListView options = menu.findViewById(R.id.list_menu);
        // The 5 passed to rows is the number of option rows expected; the first row is the collect
        // action.
        rows(options, R.id.item_text, 5);
        options.getChildAt(0).findViewById(R.id.item).performClick();
        toast(app.getString(R.string.str_is_not_logged));
        // When signed out, collecting only prompts: a toast, then the login screen with
        // loginAndFinish set.
        assertTrue(AppHost.nextStarted().getBooleanExtra("loginAndFinish", false));

        LibraryHost.signInNew();
        // The same menu, still open, is tapped again after sign-in; success closes it.
        options.getChildAt(0).findViewById(R.id.item).performClick();
        toast(app.getString(R.string.str_collection_successful));
        assertTrue(menu.isFinishing());
        assertTrue(collectState(1).contains("\"state\":\"1\""));
        list.getChildAt(route).findViewById(R.id.rec_music_menu).performClick();
        options = follow(RecommendListMenu.class).findViewById(R.id.list_menu);
        rows(options, R.id.item_text, 5);
        options.getChildAt(0).findViewById(R.id.item).performClick();
        // Collecting song 1 a second time is refused with the collect-failed toast.
        toast(app.getString(R.string.str_collect_failed));

        // the heart: nothing playing, then the playing song toggled on and off
        Activity idle = AppHost.launch(new Intent(app, MediaPlayerActivity.class));
        // With nothing playing, the heart only reports that no track is playing.
        idle.findViewById(R.id.collect).performClick();
        toast(app.getString(R.string.str_no_track_is_currently_playing));
        idle.finish();
        int battle = rowOf(list, R.id.rec_music_name, "Battle Theme");
        tap(list, battle);
        // The player screen is opened only once playback is active, so its heart acts on Battle
        // Theme (music id 2).
        AppHost.waitFor(player::getActivatePlayer);
        top.findViewById(R.id.media_music_name).performClick();
        Activity screen = follow(MediaPlayerActivity.class);
        AppHost.pass(1000);
        screen.findViewById(R.id.collect).performClick();
        // The heart updates asynchronously; its background drawable resource shows the state,
        // collected first and plain again on the second click.
        AppHost.waitFor(() -> shadowOf(screen.findViewById(R.id.collect).getBackground()).getCreatedFromResId()
                == R.drawable.icon_media_collect_complete);
        assertTrue(collectState(2).contains("\"state\":\"1\""));
        screen.findViewById(R.id.collect).performClick();
        AppHost.waitFor(() -> shadowOf(screen.findViewById(R.id.collect).getBackground()).getCreatedFromResId()
                == R.drawable.icon_media_collect);
        assertTrue(collectState(2).contains("\"state\":\"0\""));
    }

    /** B10: my collection lists the server's collects in order, plays a row, moves and removes rows. */
    @Test
    public void myCollectionListsPlaysMovesAndRemoves() throws Exception {
        LibraryHost.signInNew();
        for (int id : new int[]{1, 2, 4}) {
            // Collects are added in the order 1, 2, 4, and the list is expected to show them in
            // that same order.
            post(server.setCollect(), "music_id", String.valueOf(id));
        }
        Activity screen = AppHost.launch(new Intent(app, MyCollectActivity.class));
        ListView list = screen.findViewById(R.id.collect_list);
        assertEquals(Arrays.asList("Route Theme", "Battle Theme", "Opening Song"), rows(list, R.id.rec_music_name, 3));
        tap(list, 1);
        AppHost.waitFor(() -> "Battle Theme".equals(player.getMusicTitle()) && player.isPlaying());

        // The last argument chooses the swipe action: 0 moves up, 1 moves down and 2 removes, as
        // the toasts and orders below show.
        swipeMenu(list, 0, 0);
        toast(app.getString(R.string.str_already_to_the_top));
        swipeMenu(list, 2, 1);
        toast(app.getString(R.string.str_reached_the_bottom));
        // Order goes Route, Battle, Opening, then Route, Opening, Battle after moving row 2 up,
        // then Opening, Route, Battle after moving row 0 down.
        swipeMenu(list, 2, 0);
        AppHost.waitFor(() -> rows(list, R.id.rec_music_name, 3).get(1).equals("Opening Song"));
        swipeMenu(list, 0, 1);
        AppHost.waitFor(() -> rows(list, R.id.rec_music_name, 3).get(0).equals("Opening Song"));
        swipeMenu(list, 2, 2);
        toast("Removed from collects");
        assertEquals(Arrays.asList("Opening Song", "Route Theme"), rows(list, R.id.rec_music_name, 2));
        String mine = post(server.getMyCollect());
        // The server's list is checked too: Opening before Route and no Battle, with the reply
        // text used as the failure message.
        assertTrue(mine, mine.indexOf("Opening Song") < mine.indexOf("Route Theme") && !mine.contains("Battle"));

        // a row moved down twice before the first reply: the second reply moves it back, as on the server
        int[] replies = {0};
        // The counter sits in an array so the anonymous observer can change it; each server reply
        // raises exactly one onChanged.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                replies[0]++;
            }
        });
        swipeMenu(list, 0, 1);
        swipeMenu(list, 0, 1);
        // Waiting for two changes ensures both moves have been answered before the order is read,
        // since both swipes addressed row 0 as it was first shown.
        AppHost.waitFor(() -> replies[0] == 2);
        assertEquals(Arrays.asList("Opening Song", "Route Theme"), rows(list, R.id.rec_music_name, 2));
        // both rows removed before the first reply: each reply removes its own row
        swipeMenu(list, 0, 2);
        swipeMenu(list, 1, 2);
        // Four changes in all means both removals have been answered; the list and the server's
        // collection are then both empty.
        AppHost.waitFor(() -> replies[0] == 4);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("[]", post(server.getMyCollect()));
    }

    /** S4: after a row is removed, taps and the next removal still address the rows shown. */
    @Test
    public void removedRowNoLongerShiftsTapsAndIds() throws Exception {
        LibraryHost.signInNew();
        for (int id : new int[]{1, 2, 4}) {
            post(server.setCollect(), "music_id", String.valueOf(id));
        }
        ListView list = AppHost.launch(new Intent(app, MyCollectActivity.class)).findViewById(R.id.collect_list);
        rows(list, R.id.rec_music_name, 3);
        // Removing row 0 (Route) leaves Battle and Opening, so tapping row 1 must play Opening
        // Song, not a row shifted by the removal.
        swipeMenu(list, 0, 2);
        rows(list, R.id.rec_music_name, 2);
        tap(list, 1);
        AppHost.waitFor(() -> player.getMusicTitle() != null);
        assertEquals("Opening Song", player.getMusicTitle());
        swipeMenu(list, 0, 2);
        assertEquals(Arrays.asList("Opening Song"), rows(list, R.id.rec_music_name, 1));
        // The server now holds only music id 4, the Opening Song, so the second removal dropped
        // Battle as shown.
        assertTrue(post(server.getMyCollect()).matches("\\[\\{\"music_id\":4,.*"));
    }
}
