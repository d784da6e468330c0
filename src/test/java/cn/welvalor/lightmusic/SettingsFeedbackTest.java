/*
 * Drives the feedback flow through the settings, login and feedback screens against the test
 * server that AppHost starts before each test. The first test follows a signed-out user: settings
 * asks for a login with a request for result, the test fills in and submits the login, hands its
 * result back to settings by hand, then opens the feedback screen that settings starts next. The
 * second test signs in up front and checks each refusal by its toast. A helper clears old toasts
 * before each submit, so only the new answer is counted.
 */
package cn.welvalor.lightmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


import cn.welvalor.lightmusic.activity.FeedbackActivity.FeedbackActivity;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.activity.SystemActivity.SystemActivity;
import cn.welvalor.lightmusic.tool.CodeUtils;

/** Feedback A47, from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFeedbackTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Every test needs a live server, because registration, login and feedback all make real
        // network calls.
        AppHost.startServer();
    }

    /** A47: signed out, feedback first opens the login; after it the feedback is sent and the server thanks. */
    @Test
    public void feedbackAfterLoginIsSent() throws Exception {
        // The suffix of up to six digits makes a fresh account name likely on each run, so
        // registration does not hit a name that already exists.
        String user = "fb" + System.nanoTime() % 1000000;
        AppHost.register(user, "feedback1");
        SystemActivity settings = AppHost.launch(new Intent(app, SystemActivity.class));
        settings.findViewById(R.id.feedback).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        // Settings must start the login for a result with request code 101, because that result is
        // what sends it on to the feedback screen.
        assertEquals(101, asked.requestCode);
        LoginActivity login = AppHost.launch(asked.intent);
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText("feedback1");
        ((EditText) login.findViewById(R.id.vcode)).setText(CodeUtils.getInstance().getCode());
        login.findViewById(R.id.perform_login).performClick();
        // Login answers asynchronously, so the test waits until the screen has finished itself
        // before reading its result.
        AppHost.waitFor(login::isFinishing);
        // Robolectric does not deliver results between activities by itself, so the login's result
        // code and intent are passed to settings by hand, as the framework would do.
        shadowOf(settings).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        FeedbackActivity feedback = AppHost.launch(AppHost.nextStarted());
        String words = "Please add a sleep timer to the player.";
        ((EditText) feedback.findViewById(R.id.content)).setText(words);
        // The counter shows how many of the 200 allowed characters are left: the text has 39
        // characters, so it must show 161.
        assertEquals(String.format(feedback.getString(R.string.str_you_can_enter_characters), 200 - words.length()),
                ((TextView) feedback.findViewById(R.id.cue)).getText().toString());
        feedback.findViewById(R.id.submit).performClick();
        AppHost.waitFor(feedback::isFinishing);
        // The server's thanks arrives as a toast only after the feedback screen has closed.
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());

        // Now that the user is signed in, a second tap must open feedback directly, with no login
        // in between.
        settings.findViewById(R.id.feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    /**
     * A47 refusals: under 15 characters nothing is sent; the server refuses blank padding and a
     * stale session; with no server to answer, the user is told.
     */
    @Test
    public void shortBlankOrStaleFeedbackIsRefused() throws Exception {
        String user = "fs" + System.nanoTime() % 1000000;
        AppHost.register(user, "feedback2");
        AppHost.signIn(user, "feedback2");
        FeedbackActivity feedback = AppHost.launch(new Intent(app, FeedbackActivity.class));
        EditText content = feedback.findViewById(R.id.content);
        // "fourteen chars" is exactly 14 characters, one under the minimum of 15, so the screen
        // refuses it locally and no request is sent.
        content.setText("fourteen chars");
        feedback.findViewById(R.id.submit).performClick();
        assertEquals(String.format(feedback.getString(R.string.str_less_then_characters), 15),
                ShadowToast.getTextOfLatestToast());

        String unknown = feedback.getString(R.string.str_unknown_mistake);
        // A text of spaces only passes the local length check, so the refusal can only come from
        // the server.
        content.setText("               ");
        submitAndWaitForToast(feedback);
        assertEquals(unknown, ShadowToast.getTextOfLatestToast());
        // Swapping the saved token for one the server never issued makes the next submit carry an
        // unknown session. The commit is synchronous, so the value is stored before the click.
        app.getSharedPreferences("user_info", 0).edit().putString("android_token", "stale").commit();
        content.setText("A session the server no longer knows.");
        submitAndWaitForToast(feedback);
        assertEquals(unknown, ShadowToast.getTextOfLatestToast());
        // A refused submit must leave the screen open, so the user can change the text and try
        // again.
        assertFalse(feedback.isFinishing());

        // With the server gone, the failure has to come from the network layer, which gives a
        // different toast from the server's refusal.
        AppHost.withoutServer(() -> submitAndWaitForToast(feedback));
        assertEquals(feedback.getString(R.string.str_network_connection_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    private static void submitAndWaitForToast(FeedbackActivity feedback) throws Exception {
        // Without this reset, an earlier toast would satisfy the wait at once, and the assertion
        // would read a stale answer.
        ShadowToast.reset();
        feedback.findViewById(R.id.submit).performClick();
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }
}
