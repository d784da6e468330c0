/*
 * Robolectric tests for QQ sign-in: each test gives the device its own id, taps the QQ button on
 * the account screen and captures the bind offer that follows for an unbound QQ account. From that
 * offer a test binds the QQ account by a direct HTTP call, through the bind-local screen or by
 * creating an account, then checks the toast, the main screen started next and the session written
 * to user_info. Refusals are checked through the server's message and the screen staying open.
 */
package cn.welvalor.lightmusic;

import static cn.welvalor.lightmusic.AccountStartTest.nextOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.welvalor.lightmusic.activity.AccountNumberActivity.AccountNumberActivity;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.FragmentMainActivity;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.activity.QQBindActivity.QqBindActivity;
import cn.welvalor.lightmusic.activity.QQBindActivity.QqBindCreateActivity;
import cn.welvalor.lightmusic.activity.QQBindActivity.QqBindLocalActivity;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.tool.MD5;
import cn.welvalor.lightmusic.tool.SHA1;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Jobs A11-A13: QQ sign-in through the QQ stand-in and the server. The stand-in makes the QQ
 * account up from the device id, so each test sets its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountQqTest {
    /**
     * The Robolectric application whose preferences and content resolver the tests use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every test reaches the account screen through qqBindOffer, so the privacy protocol is
     * accepted here for all of them.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.bindPlayerService();
        app.getSharedPreferences("system_info", 0).edit().putBoolean("userPrivacyProtocol", true).apply();
    }

    /** A11: an unbound QQ account is offered binding; once bound, QQ signs in from the account and login screens. */
    @Test
    public void qqSignInOnceBound() throws Exception {
        // The first QQ sign-in for this device finds no bound account, so the offer is captured
        // along with its QQ ids.
        Intent offer = qqBindOffer("acc-qq-login");
        assertEquals("This QQ account is not bound yet", ShadowToast.getTextOfLatestToast());
        AppHost.register("accqqlogin", "qqlogin1");
        // The bind goes straight to the server: the password is sent as SHA1 of the MD5 of the
        // plain text, with android_token set to "setup" and the offer's QQ ids.
        FormBody bind = new FormBody.Builder().add("username", "accqqlogin")
                .add("password", SHA1.stringSHA1(MD5.stringMD5("qqlogin1"))).add("android_token", "setup")
                .add("qq_open_id", offer.getStringExtra("qq_open_id")).add("qq_union_id", offer.getStringExtra("qq_union_id")).build();
        Request request = new Request.Builder().url(new GetHttpInterface().qqBindAccount()).post(bind).build();
        // A reply code of "1" is taken as success.
        assertEquals("1", new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getString("code"));

        // Once bound, the QQ button on the account screen signs in, finishes that screen and opens
        // the main one.
        AccountNumberActivity account = AppHost.launch(new Intent(app, AccountNumberActivity.class));
        account.findViewById(R.id.qq_login_button).performClick();
        AppHost.waitFor(account::isFinishing);
        assertEquals(app.getString(R.string.str_login_successful), ShadowToast.getTextOfLatestToast());
        nextOf(FragmentMainActivity.class);
        assertEquals("accqqlogin", userInfo().getString("username", null));
        // The token must be one issued by the QQ sign-in, not the "setup" value sent with the
        // bind.
        String token = userInfo().getString("android_token", null);
        assertFalse(token == null || token.equals("setup"));

        userInfo().edit().clear().apply();
        // With loginAndFinish, QQ sign-in on the login screen finishes it with RESULT_OK.
        LoginActivity login = AppHost.launch(new Intent(app, LoginActivity.class).putExtra("loginAndFinish", true));
        login.findViewById(R.id.qq_login_button).performClick();
        AppHost.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("accqqlogin", userInfo().getString("username", null));

        userInfo().edit().clear().apply();
        // The account screen is destroyed right after the click; the session must still reach
        // user_info.
        ActivityController<AccountNumberActivity> left = Robolectric.buildActivity(AccountNumberActivity.class,
                AppHost.parcel(new Intent(app, AccountNumberActivity.class))).setup();
        left.get().findViewById(R.id.qq_login_button).performClick();
        left.pause().stop().destroy();
        AppHost.waitFor(() -> "accqqlogin".equals(userInfo().getString("username", null)));
    }

    /** A12: the bind screen shows the QQ nickname; binding an existing account signs it in and opens the main screen. */
    @Test
    public void qqBindsAnExistingAccount() throws Exception {
        AppHost.register("accqqbind", "qqbind12");
        QqBindActivity offer = AppHost.launch(qqBindOffer("acc-qq-bind"));
        assertTrue(((TextView) offer.findViewById(R.id.nickname)).getText().toString().startsWith("QQ"));
        // bind_local_account opens the screen that takes an existing name and password.
        offer.findViewById(R.id.bind_local_account).performClick();
        QqBindLocalActivity bind = AppHost.launch(nextOf(QqBindLocalActivity.class));
        ((EditText) bind.findViewById(R.id.username)).setText("accqqbind");
        ((EditText) bind.findViewById(R.id.password)).setText("qqbind12");
        bind.findViewById(R.id.bind).performClick();
        AppHost.waitFor(bind::isFinishing);
        assertEquals(app.getString(R.string.str_login_successful), ShadowToast.getTextOfLatestToast());
        nextOf(FragmentMainActivity.class);
        assertEquals("accqqbind", userInfo().getString("username", null));
        // Binding also stores personal_card_brief as an empty string, not a missing key.
        assertEquals("", userInfo().getString("personal_card_brief", null));
    }

    /** A13: creating a new account from QQ signs it in and opens the main screen. */
    @Test
    public void qqCreatesAnAccount() throws Exception {
        QqBindActivity offer = AppHost.launch(qqBindOffer("acc-qq-create"));
        // create_account opens the screen whose name and password become the new account.
        offer.findViewById(R.id.create_account).performClick();
        QqBindCreateActivity create = AppHost.launch(nextOf(QqBindCreateActivity.class));
        ((EditText) create.findViewById(R.id.username)).setText("accqqnew");
        ((EditText) create.findViewById(R.id.password)).setText("qqnew123");
        create.findViewById(R.id.bind_create).performClick();
        AppHost.waitFor(create::isFinishing);
        assertEquals(app.getString(R.string.str_login_successful), ShadowToast.getTextOfLatestToast());
        nextOf(FragmentMainActivity.class);
        assertEquals("accqqnew", userInfo().getString("username", null));
        userInfo().edit().clear().apply();
        // Signing in again with qqnew123 proves the server created the account with that password.
        AppHost.signIn("accqqnew", "qqnew123");
    }

    /** A12, A13: a wrong password and a taken name are refused with the server's message; back does not leave a bind screen. */
    @Test
    public void qqBindRefusals() throws Exception {
        Intent offer = qqBindOffer("acc-qq-refused");
        // The bind screens are opened directly with the offer's extras, skipping the offer screen.
        QqBindLocalActivity bind = AppHost.launch(new Intent(app, QqBindLocalActivity.class).putExtras(offer));
        ((EditText) bind.findViewById(R.id.username)).setText("alice");
        ((EditText) bind.findViewById(R.id.password)).setText("wrong123");
        bind.findViewById(R.id.bind).performClick();
        AppHost.waitFor(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
        // Back is consumed: onKeyDown returns true and the screen stays open.
        assertTrue(bind.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(bind.isFinishing());

        QqBindCreateActivity create = AppHost.launch(new Intent(app, QqBindCreateActivity.class).putExtras(offer));
        ((EditText) create.findViewById(R.id.username)).setText("alice");
        ((EditText) create.findViewById(R.id.password)).setText("other123");
        // alice already exists on the server, so creating it is refused.
        create.findViewById(R.id.bind_create).performClick();
        AppHost.waitFor(() -> "This user name is taken".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());
        // Neither refusal leaves a session behind.
        assertNull(userInfo().getString("uid", null));
    }

    /** Signs in with QQ on the account screen of a device whose QQ account is not bound; returns the bind offer. */
    private Intent qqBindOffer(String device) throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        AccountNumberActivity account = AppHost.launch(new Intent(app, AccountNumberActivity.class));
        account.findViewById(R.id.qq_login_button).performClick();
        // Waits for any started screen, since the offer only comes after the server answers; the
        // next line takes it as the QQ bind screen.
        AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent offer = AppHost.parcel(nextOf(QqBindActivity.class));
        // The account screen stays open while the offer is shown.
        assertFalse(account.isFinishing());
        return offer;
    }

    /**
     * The same user_info file the app keeps its session in.
     */
    private SharedPreferences userInfo() {
        return app.getSharedPreferences("user_info", 0);
    }
}
