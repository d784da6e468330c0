package cn.welvalor.lightmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.service.MusicPlayerService;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** What the library tests (issue 12) share: the host, accounts, the rows and views they tap. */
final class LibraryHost {
    private static int accounts;

    private LibraryHost() {
    }

    /** A new account of this run, signed in through the login screen. */
    static void signInNew() throws Exception {
        String name = "lib" + System.currentTimeMillis() % 100000000 + "n" + ++accounts;
        AppHost.register(name, "secret12");
        AppHost.signIn(name, "secret12");
    }

    /** Posts to the server as the signed-in user (setup and checks through the server's interface). */
    static String post(String url, String... pairs) throws Exception {
        SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0);
        FormBody.Builder form = new FormBody.Builder().add("uid", user.getString("uid", ""))
                .add("android_token", user.getString("android_token", ""));
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /**
     * The host of a test: the server, the player service behind bindService (its binder is
     * returned), and an hour of sound in every source the player is given.
     */
    static MusicPlayerService.MyBinder start() throws Exception {
        AppHost.startServer();
        MusicPlayerService.MyBinder player = (MusicPlayerService.MyBinder) AppHost.bindPlayerService().onBind(new Intent());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        return player;
    }

    /** The texts of the rows' view textId, once the list shows count rows. */
    static List<String> rows(ListView list, int textId, int count) throws Exception {
        AppHost.waitFor(() -> list.getChildCount() == count && list.getAdapter().getCount() == count);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The row whose textId view shows text. */
    static int rowOf(ListView list, int textId, String text) throws Exception {
        AppHost.waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void tap(ListView list, int row) {
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
    }

    /** A long press on a row, as the list reports it to its listener. */
    static void longPress(ListView list, int row) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, list.getItemIdAtPosition(row));
    }

    /** Taps item index of the swipe menu of a SwipeMenuListView row (the menu sits beside the row's view). */
    static void swipeMenu(ListView list, int row, int index) {
        ((ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(1)).getChildAt(index).performClick();
    }

    static byte[] bytes(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    static String get(String url) throws Exception {
        return new String(bytes(url), "UTF-8");
    }

    /** A track as the server's Top 50 lists it. */
    static JSONObject track(String name) throws Exception {
        JSONArray top = new JSONArray(get(new GetHttpInterface().getTopMusic()));
        for (int i = 0; i < top.length(); i++) {
            if (top.getJSONObject(i).getString("name").equals(name)) {
                return top.getJSONObject(i);
            }
        }
        throw new AssertionError("no track " + name);
    }

    /** Waits for a toast with this text, then forgets the toasts shown so far. */
    static void toast(String text) throws Exception {
        AppHost.waitFor(() -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }

    /** Waits for the next activity the app starts. */
    static Intent started() throws Exception {
        AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return AppHost.nextStarted();
    }

    /** Checks the next activity the app starts and starts it as Android does. */
    static <T extends Activity> T follow(Class<T> expected) throws Exception {
        Intent intent = started();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return AppHost.launch(intent);
    }
}
