/*
 * Tests the update check from the settings screen and from the main screen against the test
 * server's update offer. Each check starts a checking popup (loading_type 1) and later a second
 * popup intent that closes it (loading_type 0). waitForUpdateDialog asserts the first intent,
 * waits for a new dialog and keeps the second in closer. Because answers arrive in real time,
 * passUntil moves the main looper forward in 100 ms steps until a condition holds. The tests also
 * play the download manager's part, write files into the public Download folder, and fake the
 * installed version to check how versions are compared.
 */
package cn.welvalor.lightmusic;

import static cn.welvalor.lightmusic.SettingsJobsTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import cn.welvalor.lightmusic.activity.FragmentMainActivity.FragmentMainActivity;
import cn.welvalor.lightmusic.activity.SystemActivity.SystemActivity;
import cn.welvalor.lightmusic.dialog.AlertWindowActivity;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Update check A46 (by hand and on the main screen), its switch A41 and its popup B26. */
@RunWith(RobolectricTestRunner.class)
public class SettingsUpdateTest {
    /**
     * The MIME type that both the download request and the install intent must carry.
     */
    private static final String APK = "application/vnd.android.package-archive";
    private final Application app = RuntimeEnvironment.getApplication();
    /** The popup intent that closes the checking popup, as the last check started it. */
    private Intent closer;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.bindPlayerService();
        // As on a device, the public Download folder lies in external storage's root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /** A46: check by hand, download through DownloadManager, then install the downloaded package. */
    @Test
    public void checkDownloadAndInstallUpdate() throws Exception {
        // With the permission granted up front, the download starts without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The offer is read straight from the server, so the dialog text, URL, name and version
        // can be compared with it.
        JSONObject offer = new JSONObject(get(new GetHttpInterface().getAppUpdate()));
        SystemActivity settings = AppHost.launch(new Intent(app, SystemActivity.class));
        Dialog update = checkForUpdate(settings);
        assertTrue(texts(update).contains(settings.getString(R.string.str_software_update_detected)));
        // The dialog shows the update-content label and the offer's content joined by a newline.
        assertTrue(texts(update).contains(settings.getString(R.string.str_update_content) + "\n" + offer.getString("content")));
        AppHost.clickText(update.getWindow().getDecorView(), settings.getString(R.string.str_download_updates));
        assertEquals(settings.getString(R.string.str_please_check_the_notification_bar), ShadowToast.getTextOfLatestToast());

        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        // Exactly one download must be queued, and the later install step must not add another.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        // The package is saved under the offer's name in the public Download folder.
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                offer.getString("name"));
        assertEquals(offer.getString("url"), request.getUri().toString());
        assertEquals(Uri.fromFile(target), request.getDestination());
        assertEquals(offer.getString("name"), request.getTitle().toString());
        assertTrue(request.getDescription().toString().endsWith(settings.getString(R.string.str_updating)));
        assertEquals(APK, request.getMimeType().toString());

        // The download manager's part: fetch the package to its destination and complete.
        byte[] apk = new OkHttpClient().newCall(new Request.Builder().url(request.getUri().toString()).build())
                .execute().body().bytes();
        Files.write(target.toPath(), apk);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // A second check finds the finished file, so tapping download now offers direct
        // installation instead of queueing a new request.
        AppHost.clickText(checkForUpdate(settings).getWindow().getDecorView(), settings.getString(R.string.str_download_updates));
        Dialog ready = ShadowDialog.getLatestDialog();
        assertTrue(texts(ready).contains(settings.getString(R.string.str_direct_installation)));
        AppHost.clickText(ready.getWindow().getDecorView(), "安装");
        assertEquals(1, downloads.getRequestCount());
        Intent install = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getType());
        // The package is handed over as a content URI whose authority is the app's package name,
        // with read permission granted to the installer.
        assertEquals("cn.welvalor.lightmusic", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the URI must report the downloaded file's name and exact size, which proves it
        // points at the file just written.
        try (Cursor file = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(target.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /**
     * A46 without storage permission: the app asks for it (code 1); denied gives a toast, granted
     * runs the check again; a damaged earlier download is fetched anew.
     */
    @Test
    public void downloadAsksForPermissionAndRefetchesDamagedFile() throws Exception {
        // The storage permission is not granted here, so tapping download must ask for it.
        SystemActivity settings = AppHost.launch(new Intent(app, SystemActivity.class));
        AppHost.clickText(checkForUpdate(settings).getWindow().getDecorView(), settings.getString(R.string.str_download_updates));
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Calling onRequestPermissionsResult directly stands in for the user's answer. A denial
        // gives the two reminder strings joined by a space.
        settings.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(settings.getString(R.string.str_insufficient_permissions_reminder) + " "
                + settings.getString(R.string.str_download_failed), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is recorded before the callback, so the check that runs again sees the
        // permission.
        settings.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The new check started a new checking popup, whose intent is taken here.
        Dialog update = waitForUpdateDialog(settings, AppHost.nextStarted());
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                new JSONObject(get(new GetHttpInterface().getAppUpdate())).getString("name"));
        target.getParentFile().mkdirs();
        // A short text file is left where the package should be, standing in for a damaged earlier
        // download.
        Files.write(target.toPath(), "damaged".getBytes("UTF-8"));
        AppHost.clickText(update.getWindow().getDecorView(), settings.getString(R.string.str_download_updates));
        // Instead of offering to install, the app deletes the damaged file and queues a fresh
        // download.
        assertEquals(1, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
        assertFalse(target.exists());
    }

    /** G1: an offer no newer than the installed version is no update, whatever its lower parts. */
    @Test
    public void olderOrEqualOfferIsNoUpdate() throws Exception {
        String[] offered = new JSONObject(get(new GetHttpInterface().getAppUpdate())).getString("version").split("\\.");
        int major = Integer.parseInt(offered[0]), minor = Integer.parseInt(offered[1]);
        // For an offer of 1.2.3 the installed versions tried are 2.0.0, 1.3.0 and 1.2.3. A higher
        // first or second part wins whatever the lower parts say, and an equal version is no
        // update either.
        for (String installed : new String[]{(major + 1) + ".0.0", major + "." + (minor + 1) + ".0",
                String.join(".", offered)}) {
            // Changing versionName in the shadow package manager makes the app read this as its
            // installed version.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = installed;
            SystemActivity settings = AppHost.launch(new Intent(app, SystemActivity.class));
            Dialog before = ShadowDialog.getLatestDialog();
            ShadowToast.reset();
            settings.findViewById(R.id.check_update).performClick();
            // Waits for whichever comes first, a toast or a new dialog, so a wrong update offer is
            // caught rather than timed out.
            passUntil(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() != before);
            assertTrue(installed + " is offered an update", before == ShadowDialog.getLatestDialog());
            assertEquals(settings.getString(R.string.str_checking_completed), ShadowToast.getTextOfLatestToast());
        }
    }

    /** A41, A46: the main screen checks by itself and offers the update while the switch is on, not once it is off. */
    @Test
    public void mainScreenChecksWhileAutoUpdateIsOn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentMainActivity main = AppHost.launch(new Intent(app, FragmentMainActivity.class));
        String title = main.getString(R.string.str_software_update_detected);
        // With auto-update on by default, the main screen checks by itself and must show exactly
        // one update dialog.
        passUntil(() -> updateDialogs(title).size() == 1);
        AppHost.clickText(updateDialogs(title).get(0).getWindow().getDecorView(), main.getString(R.string.str_download_updates));
        assertEquals(1, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());

        SystemActivity settings = AppHost.launch(new Intent(app, SystemActivity.class));
        settings.findViewById(R.id.check_auto_update_switch).performClick();
        assertFalse(app.getSharedPreferences("system_info", 0).getBoolean("checkAutoUpdate", true));
        AppHost.launch(new Intent(app, FragmentMainActivity.class));
        // Real time is allowed for any network answer, then looper time so a queued check can run.
        // The count must stay at one.
        Thread.sleep(3000);
        AppHost.pass(2000);
        assertEquals(1, updateDialogs(title).size());
    }

    /** B26: the popup spins with its text, closes when the check answers, and gives up after ten seconds. */
    @Test
    public void checkingPopupClosesOnAnswerOrAfterTenSeconds() throws Exception {
        SystemActivity settings = AppHost.launch(new Intent(app, SystemActivity.class));
        settings.findViewById(R.id.check_update).performClick();
        Intent shown = AppHost.nextStarted();
        // Waiting here lets the check answer before the popup exists, so the closer is already
        // recorded.
        waitForUpdateDialog(settings, shown);
        // Shown only now, so that its own ten seconds start here.
        ActivityController<AlertWindowActivity> popup = popup(shown);
        assertEquals(settings.getString(R.string.str_checking),
                ((TextView) popup.get().findViewById(R.id.loading_text)).getText().toString());
        // A popup built from the closing intent finishes at once.
        assertTrue(popup(closer).get().isFinishing());
        // Once a closer has been delivered, the spinning popup finishes when it returns to the
        // foreground.
        popup.pause().resume();
        assertTrue(popup.get().isFinishing());
        popup.pause().stop().destroy();
        // A new popup from the same intent gets no closer, so only its timeout can end it.
        AlertWindowActivity unanswered = popup(shown).get();
        // Five seconds are not enough for it to give up.
        AppHost.pass(5000);
        assertFalse(unanswered.isFinishing());
        ShadowToast.reset();
        // Eleven seconds in all pass the ten-second limit, so the popup reports no update and
        // finishes.
        AppHost.pass(6000);
        assertEquals(settings.getString(R.string.str_no_update_detected), ShadowToast.getTextOfLatestToast());
        assertTrue(unanswered.isFinishing());
    }

    private static ActivityController<AlertWindowActivity> popup(Intent intent) {
        // setup runs the activity through create, start and resume, so the popup is showing once
        // this returns.
        return Robolectric.buildActivity(AlertWindowActivity.class, AppHost.parcel(intent)).setup();
    }

    /** Taps "check update" and returns the update dialog, after the checking popup opened and was closed. */
    private Dialog checkForUpdate(SystemActivity settings) throws Exception {
        settings.findViewById(R.id.check_update).performClick();
        // The intent started by the tap must be the checking popup, and it is checked before
        // waiting for the answer.
        return waitForUpdateDialog(settings, AppHost.nextStarted());
    }

    private Dialog waitForUpdateDialog(SystemActivity settings, Intent popup) throws Exception {
        assertEquals(AlertWindowActivity.class.getName(), popup.getComponent().getClassName());
        // Type 1 is the spinning popup shown while the check runs. Type 0, checked below, is the
        // intent that closes it.
        assertEquals(1, popup.getIntExtra("loading_type", -1));
        assertEquals(settings.getString(R.string.str_checking), popup.getStringExtra("loading_text"));
        // The newest dialog is recorded first, so the wait ends only when a different dialog
        // appears.
        Dialog before = ShadowDialog.getLatestDialog();
        passUntil(() -> ShadowDialog.getLatestDialog() != before);
        // The closing popup is started after the answer arrives, so it is the next intent. It is
        // kept for the popup test.
        closer = AppHost.nextStarted();
        assertEquals(0, closer.getIntExtra("loading_type", -1));
        return ShadowDialog.getLatestDialog();
    }

    private static List<Dialog> updateDialogs(String title) {
        // Picks out, among all dialogs shown so far, those whose texts include the title, so
        // dialogs from earlier checks are counted too.
        return ShadowDialog.getShownDialogs().stream().filter(d -> texts(d).contains(title)).collect(Collectors.toList());
    }

    /** Lets time pass on the main looper until the condition holds (answers arrive in real time). */
    private static void passUntil(Callable<Boolean> condition) throws Exception {
        // Allows up to sixty seconds of real time, because the server answers on other threads.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            AppHost.pass(100);
        }
        // Checks the condition once more after the loop, so a timeout fails with a message instead
        // of letting the test go on.
        assertTrue("condition not met in time", condition.call());
    }

    private static String get(String url) throws Exception {
        // Makes a blocking GET and returns the body as a string. The tests use it to read the
        // update offer.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }
}
