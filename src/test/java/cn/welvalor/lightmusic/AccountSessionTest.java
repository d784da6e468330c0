package cn.welvalor.lightmusic;

import static cn.welvalor.lightmusic.AccountStartTest.deepLink;
import static cn.welvalor.lightmusic.AccountStartTest.get;
import static cn.welvalor.lightmusic.AccountStartTest.nextOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import cn.welvalor.lightmusic.activity.AccountNumberActivity.AccountNumberActivity;
import cn.welvalor.lightmusic.activity.BrowserActivity.BrowserActivity;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.FragmentMainActivity;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.fragment.MyFragment;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.activity.MyMessageActivity.MyMessageActivity;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.tool.CodeUtils;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Jobs A17-A22: web authorization, sign-out, account switch, session check, pushed messages, unread badge. */
@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final GetHttpInterface api = new GetHttpInterface();

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.bindPlayerService();
        app.getSharedPreferences("system_info", 0).edit().putBoolean("checkAutoUpdate", false).apply();
    }

    /** A17a: a login link from the web signs in first, then authorizes the web home in the browser. */
    @Test
    public void loginLinkAuthorizesTheWebHome() throws Exception {
        AppHost.register("accweb", "web12345");
        LoginActivity login = AppHost.launch(deepLink("type=login"));
        assertEquals(View.GONE, login.findViewById(R.id.authorized_box).getVisibility());
        ((EditText) login.findViewById(R.id.username)).setText("accweb");
        ((EditText) login.findViewById(R.id.password)).setText("web12345");
        ((EditText) login.findViewById(R.id.vcode)).setText(CodeUtils.getInstance().getCode());
        login.findViewById(R.id.perform_login).performClick();
        AppHost.waitFor(() -> login.findViewById(R.id.authorized_box).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.login_box).getVisibility());
        assertEquals(app.getString(R.string.str_authorized_login), text(login, R.id.title_text));
        assertEquals("accweb", text(login, R.id.authorized_user_name));
        assertEquals(app.getString(R.string.str_type_token), text(login, R.id.authorized_type));
        assertEquals(app.getString(R.string.str_mobile_request_login), text(login, R.id.authorized_text_info));
        AppHost.waitFor(() -> {
            login.findViewById(R.id.authorized_login).performClick();
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Intent browser = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith(api.getHttpHome() + "?pwd="));
        assertTrue(login.isFinishing());
        assertTrue(get(browser.getDataString()).contains("Signed in as accweb"));

        LoginActivity again = AppHost.launch(deepLink("type=login"));
        again.findViewById(R.id.cancel_authorized_login).performClick();
        assertTrue(again.isFinishing());
    }

    /** A17b: a sign-in asked for on the web home is shown by the main screen and confirmed, or cancelled, in the app. */
    @Test
    public void webSignInRequestIsConfirmedOrCancelled() throws Exception {
        AppHost.register("accpc", "pc123456");
        AppHost.signIn("accpc", "pc123456");
        String[] buttons = {"confirm", "cancel"};
        for (String button : buttons) {
            get(api.getHttpHome() + "?pwd=&username=accpc");
            main();
            AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent ask = AppHost.parcel(nextOf(LoginActivity.class));
            String token = ask.getStringExtra("generalAuthorizedToken");
            LoginActivity login = AppHost.launch(ask);
            assertEquals(app.getString(R.string.str_type_unified), text(login, R.id.authorized_type));
            assertEquals(app.getString(R.string.str_pc_request_login), text(login, R.id.authorized_text_info));
            login.findViewById(button.equals("confirm") ? R.id.authorized_login : R.id.cancel_authorized_login).performClick();
            AppHost.waitFor(login::isFinishing);
            String page = get(api.getHttpHome() + "?pwd=&request=" + token);
            assertTrue(page, page.contains(button.equals("confirm") ? "Signed in as accpc" : "cancelled in the app"));
        }
    }

    /** A18: signing out from the drawer, and from the personal center page, clears the session and opens the account screen. */
    @Test
    public void signOutFromTheDrawerAndThePersonalCenter() throws Exception {
        AppHost.register("accbye", "bye12345");
        AppHost.signIn("accbye", "bye12345");
        FragmentMainActivity main = main().get();
        drawer(main).getMenu().performIdentifierAction(R.id.nav_switch_account, 0);
        AppHost.pass(400);
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出账号");
        assertSignedOut(main);

        AppHost.signIn("accbye", "bye12345");
        FragmentMainActivity again = main().get();
        drawer(again).getHeaderView(0).findViewById(R.id.user_center_in).performClick();
        ShadowActivity.IntentForResult request = shadowOf(again).getNextStartedActivityForResult();
        BrowserActivity page = AppHost.launch(request.intent);
        page.exitLogin();
        assertTrue(page.isFinishing());
        shadowOf(again).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertSignedOut(again);
    }

    /** A19: the drawer's switch dialog logs in another account, which the drawer then shows. */
    @Test
    public void switchAccountFromTheDrawer() throws Exception {
        AppHost.register("accfirst", "first123");
        AppHost.register("accsecond", "second12");
        AppHost.signIn("accfirst", "first123");
        ActivityController<FragmentMainActivity> controller = main();
        TextView name = drawer(controller.get()).getHeaderView(0).findViewById(R.id.sidebar_username);
        AppHost.waitFor(() -> "accfirst".contentEquals(name.getText()));
        drawer(controller.get()).getMenu().performIdentifierAction(R.id.nav_switch_account, 0);
        AppHost.pass(400);
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "登录账号");
        LoginActivity login = AppHost.launch(nextOf(LoginActivity.class));
        ((EditText) login.findViewById(R.id.username)).setText("accsecond");
        ((EditText) login.findViewById(R.id.password)).setText("second12");
        ((EditText) login.findViewById(R.id.vcode)).setText(CodeUtils.getInstance().getCode());
        login.findViewById(R.id.perform_login).performClick();
        AppHost.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        controller.pause().resume();
        AppHost.waitFor(() -> "accsecond".contentEquals(name.getText()));
    }

    /** A20: the session check fills the drawer from the server; the session cookie stays; a session the server no longer knows signs out. */
    @Test
    public void sessionCheckFillsTheDrawerOrSignsOut() throws Exception {
        AppHost.register("accdrawer", "drawer12");
        AppHost.signIn("accdrawer", "drawer12");
        FragmentMainActivity main = main().get();
        View header = drawer(main).getHeaderView(0);
        AppHost.waitFor(() -> "accdrawer".contentEquals(((TextView) header.findViewById(R.id.sidebar_username)).getText()));
        assertEquals(View.VISIBLE, header.findViewById(R.id.logged_block).getVisibility());
        assertEquals("Lv1", ((TextView) header.findViewById(R.id.user_level)).getText().toString());
        assertEquals("0", ((TextView) header.findViewById(R.id.user_fans)).getText().toString());
        assertEquals("0", userInfo().getString("is_bind_qq", null));
        assertTrue(drawer(main).getMenu().findItem(R.id.nav_change_password).isVisible());
        // The screens' requests keep a host's session cookie when a later answer sets another one.
        HttpUrl host = HttpUrl.get(api.getHttpHome());
        CookieJar cookies = main.okHttpClient.cookieJar();
        cookies.saveFromResponse(host, Collections.singletonList(Cookie.parse(host, "session=accdrawer; path=/")));
        cookies.saveFromResponse(host, Collections.singletonList(Cookie.parse(host, "lang=en; path=/")));
        cookies.saveFromResponse(host, Collections.singletonList(Cookie.parse(host, "lang=ja; path=/")));
        assertEquals("[session=accdrawer; path=/, lang=ja; path=/]", cookies.loadForRequest(host).toString());

        userInfo().edit().putString("android_token", "stale").apply();
        FragmentMainActivity expired = main().get();
        AppHost.waitFor(() -> userInfo().getString("uid", null) == null);
        assertEquals(app.getString(R.string.str_user_verification_expired), ShadowToast.getTextOfLatestToast());
        nextOf(AccountNumberActivity.class);
        assertTrue(expired.isFinishing());
    }

    /** A21: a server message becomes a notification on the message channel, with the pinned sound and the message screen. */
    @Test
    public void serverMessageBecomesANotification() throws Exception {
        AppHost.register("accpush", "push1234");
        AppHost.signIn("accpush", "push1234");
        comment("A tune worth a message");
        main();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        int id = api.getNotificationId() + 1000;
        AppHost.waitFor(() -> shadowOf(manager).getNotification(id) != null);
        Notification notification = shadowOf(manager).getNotification(id);
        assertEquals("Comment reviewed", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).contains("A tune worth a message"));
        assertEquals("message_notification", notification.getChannelId());
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/2131689472"),
                manager.getNotificationChannel("message_notification").getSound());
        assertEquals(R.raw.push_message, 2131689472);
        assertEquals(MyMessageActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** A22: the unread count from the server shows the badge on the main screen and the My tab, and hides it once read. */
    @Test
    public void unreadBadgeFollowsTheServer() throws Exception {
        AppHost.register("accbadge", "badge123");
        AppHost.signIn("accbadge", "badge123");
        comment("A tune worth a badge");
        ActivityController<FragmentMainActivity> controller = main();
        FragmentMainActivity main = controller.get();
        AppHost.waitFor(() -> main.findViewById(R.id.bubble).getVisibility() == View.VISIBLE);
        assertEquals(1, main.getMainBubbleNum());
        main.findViewById(R.id.my_bottom_button).performClick();
        AppHost.pass(200);
        TextView tab = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MyFragment)
                .findFirst().get().getView().findViewById(R.id.bubble);
        assertEquals(View.VISIBLE, tab.getVisibility());
        assertEquals("1", tab.getText().toString());

        post(api.getSystemMessages(), "page", "1");
        controller.pause().resume();
        AppHost.waitFor(() -> main.findViewById(R.id.bubble).getVisibility() == View.GONE);
        assertEquals(0, main.getMainBubbleNum());
    }

    /** The main screen as the app starts it, kept by its controller so that it can be resumed again. */
    private ActivityController<FragmentMainActivity> main() {
        return Robolectric.buildActivity(FragmentMainActivity.class,
                AppHost.parcel(new Intent(app, FragmentMainActivity.class))).setup();
    }

    private void assertSignedOut(FragmentMainActivity main) {
        assertNull(userInfo().getString("uid", null));
        assertEquals(app.getString(R.string.str_sign_up_completed), ShadowToast.getTextOfLatestToast());
        nextOf(AccountNumberActivity.class);
        assertTrue(main.isFinishing());
    }

    /** Comments on a song as the signed-in user; the server reviews it and leaves a message for its author. */
    private void comment(String content) throws Exception {
        post(api.addComment(), "music_id", "1", "content", content);
    }

    private void post(String url, String... pairs) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("uid", userInfo().getString("uid", ""))
                .add("android_token", userInfo().getString("android_token", ""));
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute().close();
    }

    private static NavigationView drawer(Activity main) {
        return main.findViewById(R.id.general_menu);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SharedPreferences userInfo() {
        return app.getSharedPreferences("user_info", 0);
    }
}
