/*
 * Tests for the system message list (B24) and the personal business card (B25), run under
 * Robolectric against the test server that setUp starts before each test. Each test signs in a
 * fresh user through LibraryHost and posts or reads data with the same GetHttpInterface URLs the
 * app uses. It then launches the screens through AppHost and checks their views and the intents
 * they start against what the server returned. The shared `server` builds URLs and holds no
 * per-test state.
 */
package cn.welvalor.lightmusic;

import static cn.welvalor.lightmusic.LibraryHost.post;
import static cn.welvalor.lightmusic.LibraryHost.rows;
import static cn.welvalor.lightmusic.LibraryHost.started;
import static cn.welvalor.lightmusic.LibraryHost.swipeMenu;
import static cn.welvalor.lightmusic.LibraryHost.tap;
import static cn.welvalor.lightmusic.LibraryHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import cn.welvalor.lightmusic.activity.BrowserActivity.BrowserActivity;
import cn.welvalor.lightmusic.activity.FansActivity.FansActivity;
import cn.welvalor.lightmusic.activity.MyMessageActivity.MyMessageActivity;
import cn.welvalor.lightmusic.dialog.MessageDetailActivity;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;

/** B24 my system messages, B25 the personal business card (issue 12). */
@RunWith(RobolectricTestRunner.class)
public class LibraryMessageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final GetHttpInterface server = new GetHttpInterface();

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    /**
     * Reads the text of a TextView by id. The cast fails the test if the id names some other kind
     * of view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * B24: the review results of my comments are listed, shown in detail and deleted; a screen left
     * early takes its late reply quietly; with no server, failures are told.
     */
    @Test
    public void systemMessagesListShowAndDelete() throws Exception {
        LibraryHost.signInNew();
        post(server.addComment(), "music_id", "2", "content", "First one here");
        post(server.addComment(), "music_id", "4", "content", "Second one here");
        // Fetching the messages from the server before the screen opens gives the expected
        // contents and order. Each posted comment yields one message, so the list holds two.
        JSONArray messages = new JSONArray(post(server.getSystemMessages()));
        Activity screen = AppHost.launch(new Intent(app, MyMessageActivity.class));
        ListView list = screen.findViewById(R.id.message_list);
        // The screen shows the messages in the server's order. Element 0 is the newer comment, as
        // the next assertion checks.
        assertEquals(Arrays.asList(messages.getJSONObject(0).getString("content"), messages.getJSONObject(1).getString("content")),
                rows(list, R.id.message_content, 2));
        assertTrue(messages.getJSONObject(0).getString("content").contains("Second one here"));

        tap(list, 0);
        Activity detail = AppHost.launch(started());
        assertEquals(MessageDetailActivity.class, detail.getClass());
        // The server's "time" is in seconds, and Date takes milliseconds. For example, a time of
        // 1700000000 becomes 1700000000000 ms before it is formatted.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(messages.getJSONObject(0).getLong("time") * 1000));
        assertEquals(app.getString(R.string.str_types_status_1) + time, text(detail, R.id.time));
        assertEquals(app.getString(R.string.str_types_status_2) + app.getString(R.string.str_approval_status_1), text(detail, R.id.type));
        assertEquals(app.getString(R.string.str_types_status_3) + app.getString(R.string.str_show_status_2), text(detail, R.id.show));
        // Menu option 0 on row 1 opens the detail screen again, so the swipe menu and the tap
        // reach the same activity.
        swipeMenu(list, 1, 0);
        assertEquals(MessageDetailActivity.class.getName(), started().getComponent().getClassName());

        // Option 1 on row 0 deletes the newest message. Only the older one, messages[1], should
        // remain both on screen and on the server.
        swipeMenu(list, 0, 1);
        toast("Message deleted");
        assertEquals(Arrays.asList(messages.getJSONObject(1).getString("content")), rows(list, R.id.message_content, 1));
        assertFalse(post(server.getSystemMessages()).contains("Second one here"));

        // Left before the list arrives: the late reply fills nothing and breaks nothing.
        Robolectric.buildActivity(MyMessageActivity.class, AppHost.parcel(new Intent(app, MyMessageActivity.class)))
                .create().destroy();
        AppHost.pass(1000);

        // With no server to answer, a delete and the list itself say so.
        AppHost.withoutServer(() -> {
            swipeMenu(list, 0, 1);
            toast(app.getString(R.string.str_network_connection_failed));
            AppHost.launch(new Intent(app, MyMessageActivity.class));
            toast(app.getString(R.string.str_network_connection_failed));
        });
    }

    /** B25: the card shows the user, follow and fan counts and the unread bubbles (hidden at 0), and opens its pages. */
    @Test
    public void businessCardShowsCountsAndOpensPages() throws Exception {
        LibraryHost.signInNew();
        // Mode 0 is MODE_PRIVATE. signInNew leaves uid, username and android_token in this file,
        // and the later steps read them from here.
        SharedPreferences user = app.getSharedPreferences("user_info", 0);
        String uid = user.getString("uid", null);
        FansActivity screen = AppHost.launch(new Intent(app, FansActivity.class));
        assertEquals(user.getString("username", null), text(screen, R.id.user_name));
        // The counts arrive after the screen opens, so the test waits for the follow count before
        // it checks the fan count. A new user has 0 of each.
        AppHost.waitFor(() -> text(screen, R.id.focus_num).equals(app.getString(R.string.str_focus) + " 0"));
        assertEquals(app.getString(R.string.str_fans) + " 0", text(screen, R.id.fans_num));
        // Gives the unread-count reply time to land. Both bubbles must stay hidden when the counts
        // are 0.
        AppHost.pass(500);
        assertEquals(View.GONE, screen.findViewById(R.id.chat_bubble).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.notification_bubble).getVisibility());

        // Each row holds a view id name, the URL the browser must receive and a string resource
        // name. The names are turned into ids at runtime with getIdentifier.
        String[][] pages = {
                {"focus_num", "file:///android_asset/personalCard/my_focus.html?uid=" + uid + "&type=focus", "str_focus"},
                {"fans_num", "file:///android_asset/personalCard/my_focus.html?uid=" + uid + "&type=fans", "str_fans"},
                {"chat_list", "file:///android_asset/personalCard/my_chat.html", "str_chat"},
                {"new_message", "file:///android_asset/personalCard/my_notification.html", "str_new_news"},
                {"open_my_props", server.myProps(uid, user.getString("android_token", null)), "str_my_props"}};
        for (String[] page : pages) {
            screen.findViewById(app.getResources().getIdentifier(page[0], "id", app.getPackageName())).performClick();
            Intent browser = AppHost.parcel(started());
            assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
            assertEquals(page[1], browser.getStringExtra("url"));
            assertEquals(app.getString(app.getResources().getIdentifier(page[2], "string", app.getPackageName())), browser.getStringExtra("title"));
            assertTrue(browser.getBooleanExtra("long_click", false));
        }
        // pages[4][1] is the props URL. Fetching it directly shows that a new user has no props.
        assertTrue(LibraryHost.get(pages[4][1]).contains("You have no props yet."));

        // alice has one unread chat and one unread forum notification on the server
        user.edit().clear().commit();
        AppHost.signIn("alice", "alice123");
        FansActivity alice = AppHost.launch(new Intent(app, FansActivity.class));
        AppHost.waitFor(() -> alice.findViewById(R.id.chat_bubble).getVisibility() == View.VISIBLE);
        assertEquals("1", text(alice, R.id.chat_bubble));
        assertEquals(View.VISIBLE, alice.findViewById(R.id.notification_bubble).getVisibility());
        assertEquals("1", text(alice, R.id.notification_bubble));
    }
}
