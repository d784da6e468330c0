package cn.welvalor.lightmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import cn.welvalor.lightmusic.activity.AccountNumberActivity.AccountNumberActivity;
import cn.welvalor.lightmusic.activity.BrowserActivity.BrowserActivity;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.FragmentMainActivity;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.activity.RecommendActivity.RecommendActivity;
import cn.welvalor.lightmusic.activity.SplashActivity.SplashActivity;
import cn.welvalor.lightmusic.activity.SplashPasswordActivity.SplashPasswordActivity;
import cn.welvalor.lightmusic.control.SplashBanner;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Jobs A1-A9: splash, deep links, access gate, agreement, guest and kept sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final GetHttpInterface api = new GetHttpInterface();

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.bindPlayerService();
    }

    /** A1: the launcher opens the splash with the server's picture and text, counts down, then opens the gate. */
    @Test
    public void splashShowsServerTextCountsDownAndOpensTheGate() throws Exception {
        JSONObject splash = new JSONObject(get(api.getSplashBackground()));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        SplashActivity activity = splash(launcher);
        String skip = app.getString(R.string.str_splash_skip);
        assertEquals("3 " + skip, text(activity, R.id.skip));
        AppHost.waitFor(() -> splash.getString("text").equals(text(activity, R.id.splash_text)));
        SplashBanner banner = activity.findViewById(R.id.banner);
        Bitmap picture = ((BitmapDrawable) banner.getDrawable()).getBitmap();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width * picture.getHeight() / picture.getWidth(), banner.getLayoutParams().height);
        SplashBanner built = new SplashBanner(activity);
        built.setBackground(activity.getDrawable(R.drawable.splash_background));
        built.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        Drawable background = built.getBackground();
        assertEquals(width * background.getIntrinsicHeight() / background.getIntrinsicWidth(), built.getMeasuredHeight());
        AppHost.pass(1000);
        assertEquals("2 " + skip, text(activity, R.id.skip));
        AppHost.pass(4500);
        assertStarted(SplashPasswordActivity.class, AppHost.nextStarted());
        assertTrue(activity.isFinishing());

        // Opened in split screen, on a system UI without its "can't dock" text, the splash closes.
        PackageInfo systemUi = new PackageInfo();
        systemUi.packageName = "com.android.systemui";
        systemUi.applicationInfo = new ApplicationInfo();
        systemUi.applicationInfo.packageName = systemUi.packageName;
        shadowOf(app.getPackageManager()).installPackage(systemUi);
        ActivityController<SplashActivity> split = Robolectric.buildActivity(SplashActivity.class, AppHost.parcel(launcher));
        shadowOf(split.get()).setInMultiWindowMode(true);
        SplashActivity closed = split.setup().get();
        assertTrue(closed.isFinishing());
        AppHost.waitFor(() -> ((ImageView) closed.findViewById(R.id.banner)).getDrawable() != null);
    }

    /** A2: the splash picture opens the server's link; back from that page goes on to the gate. */
    @Test
    public void splashPictureOpensServerLinkThenTheGate() throws Exception {
        String url = new JSONObject(get(api.getSplashBackground())).getString("url");
        SplashActivity splash = splash(new Intent(app, SplashActivity.class));
        View banner = splash.findViewById(R.id.banner);
        AppHost.waitFor(banner::hasOnClickListeners);
        banner.performClick();
        Intent started = AppHost.nextStarted();
        assertStarted(BrowserActivity.class, started);
        assertEquals(url, started.getStringExtra("url"));
        assertTrue(splash.isFinishing());
        BrowserActivity page = AppHost.launch(started);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(get(url).contains("<h1>"));
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertStarted(SplashPasswordActivity.class, AppHost.nextStarted());
    }

    /** A3: each cold start renews the stored token with the server; a token the server no longer knows stays as it is. */
    @Test
    public void coldStartRenewsTheToken() throws Exception {
        AppHost.register("acctoken", "token123");
        AppHost.signIn("acctoken", "token123");
        String old = userInfo().getString("android_token", null);
        SplashActivity splash = splash(new Intent(app, SplashActivity.class));
        AppHost.waitFor(() -> app.getString(R.string.str_token_updated).equals(text(splash, R.id.token_text)));
        assertNotEquals(old, userInfo().getString("android_token", null));

        userInfo().edit().putString("android_token", old).apply();
        SplashActivity again = splash(new Intent(app, SplashActivity.class));
        AppHost.pass(4000);
        assertEquals(old, userInfo().getString("android_token", null));
        assertEquals("", text(again, R.id.token_text));
    }

    /** A4: lightmusic://open links reach the splash through the manifest and open each type's screen. */
    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        Intent started = deepLink("type=user_center");
        assertStarted(LoginActivity.class, started);
        assertEquals(app.getString(R.string.str_is_not_logged), ShadowToast.getTextOfLatestToast());
        assertTrue(deepLink("type=login").getBooleanExtra("formUrlAuthorized", false));
        started = deepLink("type=post&id=3");
        assertStarted(BrowserActivity.class, started);
        assertEquals("file:///android_asset/bbs/detail.html?id=3", started.getStringExtra("url"));
        started = deepLink("type=song_rec&id=2&title=Daily");
        assertStarted(RecommendActivity.class, started);
        assertEquals("Daily", started.getStringExtra("title_text"));
        assertEquals(2, started.getIntExtra("id", 0));
        started = deepLink("type=sign_in");
        assertEquals("file:///android_asset/signIn/signIn.html", started.getStringExtra("url"));
        assertEquals(app.getString(R.string.str_pokemon_sign_in), started.getStringExtra("title"));
        started = deepLink("type=song_list&id=5");
        assertEquals("file:///android_asset/publicSongList/song_list_detail.html?song_list=5", started.getStringExtra("url"));
        assertStarted(FragmentMainActivity.class, deepLink("type=music"));

        userInfo().edit().putString("uid", "1").putString("android_token", "t").apply();
        started = deepLink("type=user_center");
        assertStarted(BrowserActivity.class, started);
        assertEquals("file:///android_asset/userDetails/user_details.html?exit=no", started.getStringExtra("url"));
        assertEquals(app.getString(R.string.str_personal_center), started.getStringExtra("title"));

        for (String query : new String[]{"id=2", "type=song_rec&title=Daily", "type=song_rec&id=two&title=Daily"}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lightmusic://open?" + query)).setClass(app, SplashActivity.class);
            assertTrue(splash(link).isFinishing());
            assertNull(AppHost.nextStarted());
        }
    }

    /** A5: the gate refuses a wrong access password, remembers the right one and passes it by itself later. */
    @Test
    public void accessGateRemembersTheAcceptedPassword() throws Exception {
        System.setProperty("lightmusic.access_password", "letmein");
        try {
            SplashPasswordActivity gate = AppHost.launch(new Intent(app, SplashPasswordActivity.class));
            String refused = app.getString(R.string.str_validation_failed);
            AppHost.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            ((EditText) gate.findViewById(R.id.access_password)).setText("wrong");
            AppHost.clickText(gate.getWindow().getDecorView(), app.getString(R.string.str_confirm));
            AppHost.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
            assertNull(AppHost.nextStarted());

            ((EditText) gate.findViewById(R.id.access_password)).setText("letmein");
            AppHost.clickText(gate.getWindow().getDecorView(), app.getString(R.string.str_confirm));
            AppHost.waitFor(gate::isFinishing);
            assertStarted(AccountNumberActivity.class, AppHost.nextStarted());

            SplashPasswordActivity next = AppHost.launch(new Intent(app, SplashPasswordActivity.class));
            AppHost.waitFor(next::isFinishing);
            assertStarted(AccountNumberActivity.class, AppHost.nextStarted());
            assertEquals("letmein", app.getSharedPreferences("access_password", 0).getString("password", null));

            SplashPasswordActivity exit = AppHost.launch(new Intent(app, SplashPasswordActivity.class));
            AppHost.clickText(exit.getWindow().getDecorView(), app.getString(R.string.lbl_exit));
            assertTrue(exit.isFinishing());
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            System.clearProperty("lightmusic.access_password");
        }
    }

    /** A6, A8: login, QQ login and guest use wait for the agreement; the tick is kept; back twice leaves. */
    @Test
    public void agreementGatesLoginQqAndGuest() throws Exception {
        AccountNumberActivity account = AppHost.launch(new Intent(app, AccountNumberActivity.class));
        String confirm = String.format(app.getString(R.string.str_user_privacy_protocol_confirm),
                app.getString(R.string.str_user_agreement), app.getString(R.string.str_privacy_policy));
        assertTrue(ShadowToast.showedToast(confirm));
        for (int id : new int[]{R.id.login_button, R.id.qq_login_button, R.id.skip_button}) {
            ShadowToast.reset();
            account.findViewById(id).performClick();
            assertEquals(confirm, ShadowToast.getTextOfLatestToast());
        }
        AppHost.pass(500);
        assertNull(AppHost.nextStarted());

        account.findViewById(R.id.agree).performClick();
        assertTrue(app.getSharedPreferences("system_info", 0).getBoolean("userPrivacyProtocol", false));
        account.findViewById(R.id.skip_button).performClick();
        assertStarted(FragmentMainActivity.class, AppHost.nextStarted());
        assertTrue(account.isFinishing());

        AccountNumberActivity again = AppHost.launch(new Intent(app, AccountNumberActivity.class));
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.agree)).isChecked());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        again.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(app.getString(R.string.str_exit_the_program), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        again.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(again.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** A7: the agreement and the privacy policy open the server's pages in the app's browser. */
    @Test
    public void agreementAndPolicyOpenTheServerPages() throws Exception {
        AccountNumberActivity account = AppHost.launch(new Intent(app, AccountNumberActivity.class));
        int[][] links = {{R.id.user_agreement_btn, R.string.str_user_agreement}, {R.id.privacy_policy_btn, R.string.str_privacy_policy}};
        String[] urls = {api.getUserAgreement(), api.getUserPrivacyProtocol()};
        for (int i = 0; i < links.length; i++) {
            account.findViewById(links[i][0]).performClick();
            Intent started = AppHost.nextStarted();
            assertEquals(app.getString(links[i][1]), started.getStringExtra("title"));
            BrowserActivity page = AppHost.launch(started);
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
            assertTrue(get(urls[i]).contains("<h1>"));
        }
    }

    /** A9: with the agreement ticked and a stored session, the account screen goes straight to the main screen. */
    @Test
    public void storedSessionSkipsTheAccountScreen() throws Exception {
        app.getSharedPreferences("system_info", 0).edit().putBoolean("userPrivacyProtocol", true).apply();
        userInfo().edit().putString("uid", "1").putString("username", "alice").putString("android_token", "t").apply();
        AccountNumberActivity account = AppHost.launch(new Intent(app, AccountNumberActivity.class));
        assertStarted(FragmentMainActivity.class, AppHost.nextStarted());
        assertTrue(account.isFinishing());
    }

    /** Opens the link as a browser hands it to Android, which picks the app's screen from the manifest. */
    static Intent deepLink(String query) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lightmusic://open?" + query)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
        assertTrue(splash(link.setClassName(target.activityInfo.packageName, target.activityInfo.name)).isFinishing());
        return AppHost.parcel(AppHost.nextStarted());
    }

    /**
     * Launches the splash and waits for its picture. Glide keeps a load whose answer a test's end
     * dropped from the main looper, and later loads of that picture would wait on it for ever.
     */
    static SplashActivity splash(Intent intent) throws Exception {
        SplashActivity splash = AppHost.launch(intent);
        AppHost.waitFor(() -> ((ImageView) splash.findViewById(R.id.banner)).getDrawable() != null);
        return splash;
    }

    private SharedPreferences userInfo() {
        return app.getSharedPreferences("user_info", 0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** The next started intent for this screen, passing over others started before it. */
    static Intent nextOf(Class<?> screen) {
        for (Intent intent = AppHost.nextStarted(); intent != null; intent = AppHost.nextStarted()) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    static String get(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }
}
