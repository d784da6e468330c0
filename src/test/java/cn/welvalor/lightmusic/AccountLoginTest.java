/*
 * Robolectric tests that drive the login, register, password-reset and change-password screens
 * against the server started by setUp, by typing into views, clicking buttons and then reading
 * toasts, result intents and the user_info preferences. The captcha field is filled from the
 * shared CodeUtils instance just before each click, since a check matches only the code drawn most
 * recently. Screens pass data to each other through activity results, so a test keeps the
 * started-for-result request and feeds the callee's result back into the caller itself. Replies
 * from the server come back after the click, so assertions on them follow an AppHost.waitFor on
 * the toast or screen state they change.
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
import android.view.KeyEvent;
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
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import cn.welvalor.lightmusic.activity.AccountNumberActivity.AccountNumberActivity;
import cn.welvalor.lightmusic.activity.ChangePasswordActivity.ChangePasswordActivity;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.FragmentMainActivity;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.activity.RegisterActivity.RegisterActivity;
import cn.welvalor.lightmusic.activity.RetrievePasswordActivity.RetrievePasswordActivity;
import cn.welvalor.lightmusic.tool.CodeUtils;

/** Jobs A10, A14, A15, A16: log in, register, reset a forgotten password, change the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    /**
     * The Robolectric application; every SharedPreferences file read or cleared in these tests
     * comes from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Calls the AppHost server and player-service helpers before each test, ahead of any screen
     * launch.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.bindPlayerService();
    }

    /** A10: the account screen's login button, the login screen, then the main screen with the session stored. */
    @Test
    public void loginFromTheAccountScreenOpensTheMainScreen() throws Exception {
        // First part: log in on a screen that is paused, stopped and destroyed right after the
        // click, to show the session still reaches user_info once the reply arrives.
        AppHost.register("acclogin", "login123");
        ActivityController<LoginActivity> left = Robolectric.buildActivity(LoginActivity.class,
                AppHost.parcel(new Intent(app, LoginActivity.class).putExtra("loginAndFinish", true))).setup();
        type(left.get(), "acclogin", "login123");
        left.get().findViewById(R.id.perform_login).performClick();
        left.pause().stop().destroy();
        AppHost.waitFor(() -> "acclogin".equals(userInfo().getString("username", null)));
        // Signed out again so the second part starts without a session.
        userInfo().edit().clear().apply();

        // The privacy protocol is marked accepted before the account screen starts.
        app.getSharedPreferences("system_info", 0).edit().putBoolean("userPrivacyProtocol", true).apply();
        AccountNumberActivity account = AppHost.launch(new Intent(app, AccountNumberActivity.class));
        account.findViewById(R.id.login_button).performClick();
        // The request is kept so its intent can carry the login result back to the account screen
        // further down.
        ShadowActivity.IntentForResult request = shadowOf(account).getNextStartedActivityForResult();
        LoginActivity login = AppHost.launch(request.intent);
        type(login, "acclogin", "login123");
        login.findViewById(R.id.perform_login).performClick();
        AppHost.waitFor(login::isFinishing);
        assertEquals(app.getString(R.string.str_login_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("acclogin", userInfo().getString("username", null));
        assertEquals("Lv1", userInfo().getString("level", null));
        // uid and android_token are issued by the server, so only their presence is checked.
        assertTrue(userInfo().getString("uid", null) != null && userInfo().getString("android_token", null) != null);

        // Delivering RESULT_OK with the login's result intent makes the account screen open the
        // main screen and finish.
        shadowOf(account).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        nextOf(FragmentMainActivity.class);
        assertTrue(account.isFinishing());
    }

    /** A10: captcha and format checks, the same account twice, and the server's refusals with the password hint. */
    @Test
    public void loginChecksAndRefusals() throws Exception {
        LoginActivity login = AppHost.launch(new Intent(app, LoginActivity.class).putExtra("loginAndFinish", true));
        // type fills the correct captcha; the next line overwrites it with "!", which CHARS in
        // CodeUtils never contains, so the captcha check fails whatever code was drawn.
        type(login, "alice", "alice123");
        ((EditText) login.findViewById(R.id.vcode)).setText("!");
        login.findViewById(R.id.perform_login).performClick();
        assertEquals(app.getString(R.string.str_verification_code_error), ShadowToast.getTextOfLatestToast());
        // Each row is username, password and the name of the expected string resource; the name is
        // resolved to an id below and also serves as the assertion message. The second row shows
        // that a password of one space is reported as missing, not as containing a space.
        String[][] cases = {{"", "abcd", "str_input_username"}, {"abcd", " ", "str_input_password"},
                {"ab cd", "abcd", "str_username_cannot_spaces"}, {"abc", "abcd", "str_username_less_then_4"},
                {"abcd", "ab cd", "str_password_cannot_spaces"}, {"abcd", "abc", "str_password_less_then_4"}};
        for (String[] c : cases) {
            // type refills the captcha every round, so only the username and password checks
            // decide the toast.
            type(login, c[0], c[1]);
            login.findViewById(R.id.perform_login).performClick();
            assertEquals(c[2], string(app.getResources().getIdentifier(c[2], "string", app.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
        // A username already in user_info makes the screen refuse with the do-not-repeat toast,
        // asserted without waiting, so it comes from the click itself; the file is cleared right
        // after.
        userInfo().edit().putString("username", "alice").apply();
        type(login, "alice", "alice123");
        login.findViewById(R.id.perform_login).performClick();
        assertEquals(app.getString(R.string.str_please_do_not_repeat_the_operation), ShadowToast.getTextOfLatestToast());
        userInfo().edit().clear().apply();

        // A wrong password for alice must bring the server's message, the hint built from
        // str_password_reminder_dynamic with "name plus 123", and the retrieve link.
        type(login, "alice", "wrong123");
        login.findViewById(R.id.perform_login).performClick();
        AppHost.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        TextView hint = login.findViewById(R.id.password_prompt);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(String.format(app.getString(R.string.str_password_reminder_dynamic), "name plus 123"), hint.getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.retrieve_password).getVisibility());
        // An unknown user leaves no uid stored and the login screen open.
        type(login, "accnobody", "wrong123");
        login.findViewById(R.id.perform_login).performClick();
        AppHost.waitFor(() -> "No such user".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(userInfo().getString("uid", null));
        assertFalse(login.isFinishing());
    }

    /** A14: register from the login screen, which gets the typed name and password back and then logs in with them. */
    @Test
    public void registerReturnsTheAccountToTheLoginScreen() throws Exception {
        // Launched without loginAndFinish; the asserts below show the register screen opens with
        // the name and password typed here.
        LoginActivity login = AppHost.launch(new Intent(app, LoginActivity.class));
        type(login, "accnew", "fresh123");
        login.findViewById(R.id.perform_register).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = AppHost.launch(request.intent);
        assertEquals("accnew", text(register, R.id.username));
        assertEquals("fresh123", text(register, R.id.password));
        ((EditText) register.findViewById(R.id.email)).setText("accnew@example.com");
        // The captcha is filled only now, after the register screen was launched, because getCode
        // reports the code drawn last.
        captcha(register);
        register.findViewById(R.id.perform_register).performClick();
        AppHost.waitFor(register::isFinishing);
        assertEquals(app.getString(R.string.str_register_successful), ShadowToast.getTextOfLatestToast());

        // Fields are emptied first, so the values asserted next can only come from the register
        // screen's result.
        type(login, "", "");
        shadowOf(login).receiveResult(request.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("accnew", text(login, R.id.username));
        assertEquals("fresh123", text(login, R.id.password));
        // Opening register again shows the login screen kept the e-mail from that result and
        // passes it on as the email extra.
        login.findViewById(R.id.perform_register).performClick();
        assertEquals("accnew@example.com", shadowOf(login).getNextStartedActivityForResult().intent.getStringExtra("email"));
        captcha(login);
        login.findViewById(R.id.perform_login).performClick();
        // Success finishes the login screen and opens the main screen with the new account stored.
        AppHost.waitFor(login::isFinishing);
        nextOf(FragmentMainActivity.class);
        assertEquals("accnew", userInfo().getString("username", null));
    }

    /** A14: captcha and e-mail checks, a taken name refused by the server, and back returning what was typed. */
    @Test
    public void registerChecksAndRefusals() throws Exception {
        // The captcha field is never filled before the first click, so it is refused on the
        // captcha alone.
        RegisterActivity register = AppHost.launch(new Intent(app, RegisterActivity.class));
        ((EditText) register.findViewById(R.id.username)).setText("alice");
        ((EditText) register.findViewById(R.id.password)).setText("other123");
        register.findViewById(R.id.perform_register).performClick();
        assertEquals(app.getString(R.string.str_verification_code_error), ShadowToast.getTextOfLatestToast());
        // Rows are the e-mail typed and the expected string resource: an empty address, then one
        // containing a space.
        String[][] cases = {{"", "str_enter_email_address"}, {"a b@example.com", "str_email_cannot_spaces"}};
        for (String[] c : cases) {
            ((EditText) register.findViewById(R.id.email)).setText(c[0]);
            captcha(register);
            register.findViewById(R.id.perform_register).performClick();
            assertEquals(string(app.getResources().getIdentifier(c[1], "string", app.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
        ((EditText) register.findViewById(R.id.email)).setText("alice2@example.com");
        // A well-formed address with the taken name alice passes the local checks and is refused
        // by the server, leaving the screen open.
        captcha(register);
        register.findViewById(R.id.perform_register).performClick();
        AppHost.waitFor(() -> "This user name is taken".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());

        // Back finishes the screen and returns what was typed, so the login screen can restore it.
        register.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(register.isFinishing());
        Intent typed = shadowOf(register).getResultIntent();
        assertEquals("alice", typed.getStringExtra("username"));
        assertEquals("alice2@example.com", typed.getStringExtra("email"));
    }

    /** A15: after a failed login, reset the password with the e-mailed code, then log in with the new one. */
    @Test
    public void forgottenPasswordIsResetByTheMailedCode() throws Exception {
        // The account exists on the server with before123, which the guessed password then misses.
        AppHost.register("accreset", "before123");
        LoginActivity login = AppHost.launch(new Intent(app, LoginActivity.class).putExtra("loginAndFinish", true));
        type(login, "accreset", "guess123");
        login.findViewById(R.id.perform_login).performClick();
        // The retrieve link is shown after the server refuses the login, so the test waits for it
        // before clicking.
        AppHost.waitFor(() -> login.findViewById(R.id.retrieve_password).getVisibility() == View.VISIBLE);
        login.findViewById(R.id.retrieve_password).performClick();
        RetrievePasswordActivity retrieve = AppHost.launch(AppHost.nextStarted());

        ((EditText) retrieve.findViewById(R.id.email)).setText("accreset@example.com");
        retrieve.findViewById(R.id.send_email).performClick();
        // The processing toast comes from the click itself; the reset controls appear and the send
        // button goes away only after the server's reply.
        assertEquals(app.getString(R.string.str_processing), ShadowToast.getTextOfLatestToast());
        AppHost.waitFor(() -> retrieve.findViewById(R.id.reset_password).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, retrieve.findViewById(R.id.send_email).getVisibility());
        // The code is read from the last line of target/server-mail.txt, which must be addressed
        // to this account.
        List<String> mail = Files.readAllLines(Paths.get("target/server-mail.txt"), StandardCharsets.UTF_8);
        String last = mail.get(mail.size() - 1);
        assertTrue(last.startsWith("[mail to accreset@example.com]"));
        // Keeps the digits after "code is": a line ending "code is 482913." gives 482913; a line
        // without that phrase is returned whole, and the reset then fails.
        String code = last.replaceAll(".*code is (\\d+).*", "$1");

        ((EditText) retrieve.findViewById(R.id.vcode)).setText(code);
        ((EditText) retrieve.findViewById(R.id.password)).setText("after123");
        ((EditText) retrieve.findViewById(R.id.password2)).setText("after123");
        retrieve.findViewById(R.id.reset_password).performClick();
        AppHost.waitFor(retrieve::isFinishing);
        // Signing in with after123 proves the reset took effect on the server.
        AppHost.signIn("accreset", "after123");
        assertEquals("accreset", userInfo().getString("username", null));
    }

    /** A15: the e-mail check, an unknown address, differing passwords and a wrong code; each lets the user retry. */
    @Test
    public void passwordResetChecksAndRefusals() throws Exception {
        // Launched directly, without a failed login first.
        RetrievePasswordActivity retrieve = AppHost.launch(new Intent(app, RetrievePasswordActivity.class));
        View send = retrieve.findViewById(R.id.send_email);
        ((EditText) retrieve.findViewById(R.id.email)).setText("not an address");
        // A malformed address is refused locally and the send button stays enabled.
        send.performClick();
        assertEquals(app.getString(R.string.str_email_format_is_incorrect), ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());
        ((EditText) retrieve.findViewById(R.id.email)).setText("nobody@example.com");
        // A valid address disables send while the request is out; it is enabled again once the
        // server says no account uses the address.
        send.performClick();
        assertFalse(send.isEnabled());
        AppHost.waitFor(send::isEnabled);
        assertEquals("No account uses this e-mail address", ShadowToast.getTextOfLatestToast());

        View reset = retrieve.findViewById(R.id.reset_password);
        ((EditText) retrieve.findViewById(R.id.email)).setText("bobby@example.com");
        ((EditText) retrieve.findViewById(R.id.password)).setText("one123");
        ((EditText) retrieve.findViewById(R.id.password2)).setText("two123");
        // Differing passwords are refused locally with str_new_password_failed.
        reset.performClick();
        assertEquals(app.getString(R.string.str_new_password_failed), ShadowToast.getTextOfLatestToast());
        ((EditText) retrieve.findViewById(R.id.vcode)).setText("000000x");
        ((EditText) retrieve.findViewById(R.id.password2)).setText("one123");
        // Matching passwords with a code the server cannot accept disable reset until the server's
        // refusal comes back.
        reset.performClick();
        assertFalse(reset.isEnabled());
        AppHost.waitFor(reset::isEnabled);
        assertEquals("The verification code is wrong or has expired", ShadowToast.getTextOfLatestToast());
        assertFalse(retrieve.isFinishing());

        // lightmusic.server gets no-api/ appended so both requests miss the API; the test only
        // checks that each button is enabled again afterwards, and finally restores the value for
        // later tests.
        String server = System.getProperty("lightmusic.server");
        System.setProperty("lightmusic.server", server + "no-api/");
        try {
            send.performClick();
            assertFalse(send.isEnabled());
            AppHost.waitFor(send::isEnabled);
            reset.performClick();
            assertFalse(reset.isEnabled());
            AppHost.waitFor(reset::isEnabled);
        } finally {
            System.setProperty("lightmusic.server", server);
        }
    }

    /** A16: the drawer's change-password entry; the old password is checked and the new one works afterwards. */
    @Test
    public void changePasswordFromTheDrawer() throws Exception {
        // Register and sign in first, because the drawer entry used below is asserted visible for
        // a signed-in user.
        AppHost.register("accchange", "old12345");
        AppHost.signIn("accchange", "old12345");
        ChangePasswordActivity change = openChangePassword();
        typeChange(change, "old12345", "new12345", "new12345");
        AppHost.waitFor(change::isFinishing);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        // Signing out and back in with new12345 proves the server stored the new password.
        userInfo().edit().clear().apply();
        AppHost.signIn("accchange", "new12345");
    }

    /** A16: captcha, a wrong old password, the new password's checks, and a refused session that signs the user out. */
    @Test
    public void changePasswordChecksAndForcedSignOut() throws Exception {
        AppHost.register("accchange2", "old12345");
        AppHost.signIn("accchange2", "old12345");
        ChangePasswordActivity change = openChangePassword();
        ((EditText) change.findViewById(R.id.vcode)).setText("!");
        // The vcode was set to "!" just above, so the captcha check refuses the click.
        change.findViewById(R.id.perform_change_password).performClick();
        assertEquals(app.getString(R.string.str_verification_code_error), ShadowToast.getTextOfLatestToast());
        // Rows are old password, new password, repeat and expected string resource: a wrong old
        // password, an empty, spaced or three-character new one, and differing repeats.
        String[][] cases = {{"wrong123", "new12345", "new12345", "str_old_password_error"},
                {"old12345", "", "", "str_input_password"}, {"old12345", "ne w", "ne w", "str_password_cannot_spaces"},
                {"old12345", "new", "new", "str_password_less_then_4"}, {"old12345", "new12345", "new54321", "str_new_password_failed"}};
        for (String[] c : cases) {
            // Toasts are cleared every round so the previous row's toast cannot satisfy the wait
            // for this row.
            ShadowToast.reset();
            typeChange(change, c[0], c[1], c[2]);
            String expected = string(app.getResources().getIdentifier(c[3], "string", app.getPackageName()));
            AppHost.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertFalse(change.isFinishing());

        // A stale android_token makes the server refuse the session: the screen finishes, the uid
        // is removed and the account screen opens.
        userInfo().edit().putString("android_token", "stale").apply();
        typeChange(change, "old12345", "new12345", "new12345");
        AppHost.waitFor(change::isFinishing);
        assertNull(userInfo().getString("uid", null));
        nextOf(AccountNumberActivity.class);
    }

    private ChangePasswordActivity openChangePassword() throws Exception {
        // Automatic update checking is switched off before the main screen starts.
        app.getSharedPreferences("system_info", 0).edit().putBoolean("checkAutoUpdate", false).apply();
        FragmentMainActivity main = AppHost.launch(new Intent(app, FragmentMainActivity.class));
        NavigationView drawer = main.findViewById(R.id.general_menu);
        // Callers sign in first; the entry must be visible in that state before it is triggered.
        assertTrue(drawer.getMenu().findItem(R.id.nav_change_password).isVisible());
        drawer.getMenu().performIdentifierAction(R.id.nav_change_password, 0);
        AppHost.pass(400);
        return AppHost.launch(nextOf(ChangePasswordActivity.class));
    }

    /**
     * Fills the three password fields and the current captcha, then clicks without waiting;
     * callers wait for the toast or finish they expect.
     */
    private static void typeChange(ChangePasswordActivity change, String old, String password, String again) {
        ((EditText) change.findViewById(R.id.old_password)).setText(old);
        ((EditText) change.findViewById(R.id.new_password)).setText(password);
        ((EditText) change.findViewById(R.id.new_password2)).setText(again);
        captcha(change);
        change.findViewById(R.id.perform_change_password).performClick();
    }

    /**
     * Does not click, so callers can still change a field, such as the captcha, before clicking.
     */
    private static void type(Activity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        captcha(activity);
    }

    /**
     * Copies the shared code at call time, so it must run after the screen under test has drawn
     * its captcha.
     */
    private static void captcha(Activity activity) {
        ((EditText) activity.findViewById(R.id.vcode)).setText(CodeUtils.getInstance().getCode());
    }

    /**
     * Resolves a string resource from the application.
     */
    private String string(int id) {
        return app.getString(id);
    }

    /**
     * Returns the current text of a TextView or EditText as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The preferences file holding the session: username, level, uid, android_token and
     * personal_card_brief are read from it, and clearing it signs the user out for the next step.
     */
    private SharedPreferences userInfo() {
        return app.getSharedPreferences("user_info", 0);
    }
}
