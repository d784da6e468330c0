/*
 * Drives the comment screens end to end under Robolectric against the test server that
 * LibraryHost.start brings up, tapping views as a user would and checking toasts, started intents,
 * list rows, the clipboard and the player binder. setUp runs before each test, so each one gets
 * the server and a bound player service, and keeps the binder in player. commentsFromTop50 reaches
 * a song's comment screen through the Top 50 chart and that row's menu, and send types and submits
 * a comment. server only supplies endpoint URLs, which the tests use to seed comments and read
 * pages straight from the server, so they can compare what the screen shows with what the server
 * holds.
 */
package cn.welvalor.lightmusic;

import static cn.welvalor.lightmusic.LibraryHost.follow;
import static cn.welvalor.lightmusic.LibraryHost.post;
import static cn.welvalor.lightmusic.LibraryHost.rowOf;
import static cn.welvalor.lightmusic.LibraryHost.rows;
import static cn.welvalor.lightmusic.LibraryHost.started;
import static cn.welvalor.lightmusic.LibraryHost.swipeMenu;
import static cn.welvalor.lightmusic.LibraryHost.tap;
import static cn.welvalor.lightmusic.LibraryHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import cn.welvalor.lightmusic.activity.CommentActivity.CommentActivity;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.activity.MediaPlayerActivity.MediaPlayerActivity;
import cn.welvalor.lightmusic.activity.MyCommentActivity.MyCommentActivity;
import cn.welvalor.lightmusic.activity.TopMusicActivity.TopMusicActivity;
import cn.welvalor.lightmusic.menu.RecommendListMenu.RecommendListMenu;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.service.MusicPlayerService;
import cn.welvalor.lightmusic.service.TemporaryMusicPlaybackList;

/** B15 a song's comments, B16 my comments (issue 12). */
@RunWith(RobolectricTestRunner.class)
public class LibraryCommentTest {
    /**
     * Used for string resources, the clipboard, shared preferences and intents aimed at app
     * components.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Supplies the addComment, getComment and getMyComment URLs for posts and reads that bypass
     * the UI to seed or check server state.
     */
    private final GetHttpInterface server = new GetHttpInterface();
    /**
     * Binder from LibraryHost.start; tests poll its title and playing state to see what the
     * service plays.
     */
    private MusicPlayerService.MyBinder player;

    @Before
    public void setUp() throws Exception {
        // Every media source the player is given reports an hour of sound, so playback starts and
        // stays on the chosen song.
        player = LibraryHost.start();
    }

    /** Opens the comments of a Top 50 song through its menu, as the user does. */
    private CommentActivity commentsFromTop50(String name) throws Exception {
        // rowOf waits for rows and throws if no laid-out row shows the name, so the song must be
        // among the visible rows of the chart.
        ListView chart = AppHost.launch(new Intent(app, TopMusicActivity.class)).findViewById(R.id.top_list);
        chart.getChildAt(rowOf(chart, R.id.rec_music_name, name)).findViewById(R.id.rec_music_menu).performClick();
        // follow asserts that the row menu is the next started activity, then launches it.
        ListView options = follow(RecommendListMenu.class).findViewById(R.id.list_menu);
        // Waits until the menu shows exactly five options; the one at index 3 is the option that
        // leads to CommentActivity.
        rows(options, R.id.item_text, 5);
        options.getChildAt(3).findViewById(R.id.item).performClick();
        return follow(CommentActivity.class);
    }

    /**
     * Sets the text, then taps send; the outcome only shows as a toast or a cleared box, which the
     * caller waits for.
     */
    private static void send(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.comment_edit_text)).setText(text);
        // Tapping send is enough here because validation and the post both start from this click.
        screen.findViewById(R.id.send_comment).performClick();
    }

    /** B15: comments are read by page and sort, posted after sign-in, agreed with and copied. */
    @Test
    public void songCommentsReadPostAgreeAndCopy() throws Exception {
        // A per-run prefix keeps this run's comments apart on the shared song; for example,
        // nanoTime 123456789 gives 123456789 % 100000 = 56789 and the key "c56789 ".
        String key = "c" + System.nanoTime() % 100000 + " ";
        CommentActivity screen = commentsFromTop50("Route Theme");
        ListView list = screen.findViewById(R.id.comment_list);
        // The input bar stays hidden until a user is signed in.
        assertEquals(View.GONE, screen.findViewById(R.id.comment_bottom).getVisibility());
        screen.findViewById(R.id.login_block).performClick();
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Signs in through AppHost. The login result is then delivered by hand, as when
        // LoginActivity returns RESULT_OK, and only after that does the bar appear.
        LibraryHost.signInNew();
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.comment_bottom).getVisibility());

        // Blank text and text under three characters are refused with the app's own toasts, and
        // the button stays usable.
        send(screen, "   ");
        toast(app.getString(R.string.str_content_cannot_be_empty));
        send(screen, "ab");
        toast(String.format(app.getString(R.string.str_content_cannot_be_less_then), 3));
        assertTrue(screen.findViewById(R.id.send_comment).isEnabled());
        // Ten comments posted directly, plus the one sent next, fill newest-first page one with
        // this run's comments only.
        for (int i = 1; i <= 10; i++) {
            post(server.addComment(), "music_id", "1", "content", key + i);
        }
        send(screen, key + "posted here");
        toast("Comment sent");
        // A successful send clears the input box.
        assertEquals("", ((EditText) screen.findViewById(R.id.comment_edit_text)).getText().toString());
        // a comment the server refuses (it counts no spaces) and a post that reaches no server give the button back
        send(screen, "a  ");
        toast("The comment needs at least 3 characters");
        assertTrue(screen.findViewById(R.id.send_comment).isEnabled());
        // withoutServer runs the block while no server answers, so the post fails with the network
        // toast.
        AppHost.withoutServer(() -> {
            send(screen, key + "offline");
            toast(app.getString(R.string.str_network_connection_failed));
        });
        assertTrue(screen.findViewById(R.id.send_comment).isEnabled());

        // newest first, ten a page; the next page comes at the bottom of the list, then "no more"
        screen.findViewById(R.id.newest).performClick();
        // Choosing newest reloads page one; the wait holds until the adapter has exactly ten rows.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        assertEquals(key + "posted here", ((TextView) list.getChildAt(0).findViewById(R.id.comment_content)).getText());
        // Expected total after paging: ten plus the length of page two read from the server. For
        // example, if page two holds 2 comments, the total is 12.
        int total = 10 + new JSONArray(LibraryHost.get(server.getComment() + "?music_id=1&page=2")).length();
        // Selecting index 9 reaches the bottom row, which loads page two into the same adapter.
        list.setSelection(9);
        AppHost.waitFor(() -> list.getAdapter().getCount() == total);

        // agree with the newest comment once; a second time the server refuses
        AppHost.waitFor(() -> list.getChildCount() > 0);
        // Scroll back to the top and let a moment pass, so that row 0's view shows the newest
        // comment again before it is read.
        list.setSelection(0);
        AppHost.pass(200);
        // Held before the tap so the wait watches this same view; it reaches "1" because this new
        // account is the first to agree.
        TextView count = list.getChildAt(0).findViewById(R.id.agree_number);
        list.getChildAt(0).findViewById(R.id.agree_icon).performClick();
        AppHost.waitFor(() -> "1".equals(count.getText().toString()));
        // A second agree from the same account is refused by the server with a toast.
        list.getChildAt(0).findViewById(R.id.agree_icon).performClick();
        toast("You have already agreed");
        // most agreed first: the seed's comment agreed twice, then this one
        screen.findViewById(R.id.hottest).performClick();
        // Waits for the hottest page to reload to ten rows with this run's comment in row 1,
        // behind the seed comment that has more agrees.
        AppHost.waitFor(() -> list.getAdapter().getCount() == 10 && list.getChildCount() > 1
                && ((TextView) list.getChildAt(1).findViewById(R.id.comment_content)).getText().toString().equals(key + "posted here"));
        assertEquals("This takes me back.", ((TextView) list.getChildAt(0).findViewById(R.id.comment_content)).getText().toString());

        // longPress calls the list's long-click listener directly; the screen answers by copying
        // that row's text.
        LibraryHost.longPress(list, 1);
        toast(app.getString(R.string.str_copy_successfully));
        assertEquals(key + "posted here", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** S3: playing from the comment screen keeps the queue it was opened over, once. */
    @Test
    public void playingFromCommentsDoesNotDoubleTheQueue() throws Exception {
        LibraryHost.signInNew();
        CommentActivity screen = commentsFromTop50("Battle Theme");
        // Queue length at open. Each tap must leave the play list at that same length, so repeated
        // taps never append the queue again.
        int queue = TemporaryMusicPlaybackList.getMusicTempList().size();
        for (int tap = 0; tap < 2; tap++) {
            screen.findViewById(R.id.music_cover_play).performClick();
            AppHost.waitFor(() -> "Battle Theme".equals(player.getMusicTitle()));
            // Each tap also opens the player screen.
            assertEquals(MediaPlayerActivity.class.getName(), started().getComponent().getClassName());
            assertEquals(queue, TemporaryMusicPlaybackList.getMusicList().size());
        }
        // a tap before the screen is connected to the player service is let pass
        ActivityController<CommentActivity> early = Robolectric.buildActivity(CommentActivity.class, AppHost.parcel(screen.getIntent()));
        early.create().start().postCreate(null).resume();
        early.get().findViewById(R.id.music_cover_play).performClick();
        // That early tap starts no activity.
        assertNull(AppHost.nextStarted());
    }

    /** B16: my comments are listed with their songs, opened, copied and deleted. */
    @Test
    public void myCommentsListOpenCopyAndDelete() throws Exception {
        LibraryHost.signInNew();
        // Two comments by the new account, on songs 4 and then 3; the later one is listed first.
        post(server.addComment(), "music_id", "4", "content", "Sing along, everyone");
        post(server.addComment(), "music_id", "3", "content", "Quiet and warm");
        Activity screen = AppHost.launch(new Intent(app, MyCommentActivity.class));
        ListView list = screen.findViewById(R.id.comment_list);
        assertEquals(Arrays.asList("Quiet and warm", "Sing along, everyone"), rows(list, R.id.comment_content, 2));
        // Row 0's song block names song 3's track.
        assertEquals("Town at Dusk", ((TextView) list.getChildAt(0).findViewById(R.id.music_name)).getText().toString());

        // Row 1 is the comment on song 4, so its comments screen gets that song's id, name and
        // source.
        tap(list, 1);
        Intent comments = started();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertTrue(comments.getBooleanExtra("fromMyCommentActivity", false));
        assertEquals("4", comments.getStringExtra("music_id"));
        assertEquals("Opening Song", comments.getStringExtra("music_name"));
        // The source extra must equal the src of the server's Top 50 entry for the same song.
        assertEquals(LibraryHost.track("Opening Song").getString("src"), comments.getStringExtra("music_src"));
        CommentActivity song = AppHost.launch(comments);
        song.findViewById(R.id.music_cover_play).performClick();
        AppHost.waitFor(() -> "Opening Song".equals(player.getMusicTitle()));
        // Playing from a screen opened from my comments queues just that one song.
        assertEquals(1, TemporaryMusicPlaybackList.getMusicList().size());

        LibraryHost.longPress(list, 0);
        toast(app.getString(R.string.str_copy_successfully));
        assertEquals("Quiet and warm", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        // The first item of row 0's swipe menu deletes that comment.
        swipeMenu(list, 0, 0);
        toast("Comment deleted");
        assertEquals(Arrays.asList("Sing along, everyone"), rows(list, R.id.comment_content, 1));
        // The server's own page 1 of my comments no longer contains the deleted text.
        assertFalse(post(server.getMyComment(), "page", "1").contains("Quiet and warm"));

        // carol's seed comment is on a song no longer in the catalogue: no song block, also in a
        // row that showed one before, as a scroll hands it over
        app.getSharedPreferences("user_info", 0).edit().clear().commit();
        // Clearing user_info signs the previous account out before the seeded account signs in.
        AppHost.signIn("carol", "carol123");
        // A new comment on song 3 puts a row with a song block first and the seed comment second.
        post(server.addComment(), "music_id", "3", "content", "Calm enough to read by");
        ListView carol = AppHost.launch(new Intent(app, MyCommentActivity.class)).findViewById(R.id.comment_list);
        rows(carol, R.id.comment_content, 2);
        assertEquals(View.VISIBLE, carol.getChildAt(0).findViewById(R.id.music_block).getVisibility());
        // getView is given row 0's view as convertView, as a scrolling ListView reuses rows; row 1
        // must hide the block that row 0 showed.
        View reused = carol.getAdapter().getView(1, carol.getChildAt(0), carol);
        assertEquals("Miss this one since it left.", ((TextView) reused.findViewById(R.id.comment_content)).getText().toString());
        assertEquals(View.GONE, reused.findViewById(R.id.music_block).getVisibility());
    }
}
