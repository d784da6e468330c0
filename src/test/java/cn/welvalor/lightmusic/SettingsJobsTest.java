/*
 * Exercises each entry on the settings screen: cache size and clearing, background play, scrolling
 * song text, compatibility mode, language, night mode and the about dialogs. Most tests tap a
 * view, answer the dialog it opens by finding a button by its text, then check the saved
 * "system_info" preferences, the labels and the next intent started. The pick, text, texts and
 * find helpers walk dialog view trees depth first, and SettingsUpdateTest uses texts as well.
 * AppCompat keeps a static list of live activity delegates and recreates all of them when the
 * night mode changes. keepOnlyActivity trims that list by reflection, so screens from earlier
 * steps or tests are not recreated.
 */
package cn.welvalor.lightmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.FragmentMainActivity;
import cn.welvalor.lightmusic.activity.SystemActivity.SystemActivity;

/** Settings screen jobs A39-A45, A48 and B27, from the screen the drawer's settings item opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        // The player service is bound before each test as well as the server, because several
        // tests also launch the main screen.
        AppHost.bindPlayerService();
    }

    @After
    public void tearDown() throws Exception {
        // Passing null empties AppCompat's delegate list, so activities from this test are not
        // recreated when a later test changes the mode.
        keepOnlyActivity(null);
        // The default night mode is static and outlives the test, so it is reset to avoid leaking
        // a forced mode into the next test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** A39, B27: the size label, "clean" empties the app's files, then the browser screen wipes the web data. */
    @Test
    public void clearCacheEmptiesFilesAndWebData() throws Exception {
        File song = new File(app.getExternalFilesDir("music"), "song");
        // 1536 × 1024 bytes is exactly 1.5 MiB, which the size label must show as "1.5M".
        Files.write(song.toPath(), new byte[1536 * 1024]);
        // A cookie is planted so the later null check proves the browser screen wiped the web
        // data.
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "session=1");
        SystemActivity settings = openSettings();
        assertEquals("1.5M", text(settings, R.id.cache_size));

        settings.findViewById(R.id.clear_cache).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask).contains(settings.getString(R.string.str_clear_cache_reminder)));
        AppHost.clickText(ask.getWindow().getDecorView(), "清理");
        assertFalse(song.exists());
        // After cleaning, the label is worked out again from the now empty folders, giving "0.0M".
        assertEquals("0.0M", text(settings, R.id.cache_size));
        assertEquals(settings.getString(R.string.str_clean_success_reminder), ShadowToast.getTextOfLatestToast());

        // Cleaning also starts a browser screen on "about:blank", which clears the web cache and
        // cookies and then finishes itself.
        Intent cleaner = AppHost.nextStarted();
        assertEquals("about:blank", cleaner.getStringExtra("url"));
        BaseActivity browser = AppHost.launch(cleaner);
        // True only if the web view's cache was cleared with its disk files included.
        assertTrue(shadowOf((WebView) browser.findViewById(R.id.web_view)).didClearCacheIncludeDiskFiles());
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
        assertEquals(browser.getString(R.string.str_web_cache_emptied), ShadowToast.getTextOfLatestToast());
        assertTrue(browser.isFinishing());
    }

    /** B27 shows a small non-empty cache as 0.01M; the web-cache entry leaves the app's files alone. */
    @Test
    public void smallCacheShowsAsOneHundredthAndWebClearKeepsFiles() throws Exception {
        File banner = new File(app.getExternalFilesDir("banner"), "banner.png");
        // 2000 bytes is about 0.002 MiB, so rounding alone would give "0.00M". The test requires
        // any non-empty cache to show at least "0.01M".
        Files.write(banner.toPath(), new byte[2000]);
        SystemActivity settings = openSettings();
        assertEquals("0.01M", text(settings, R.id.cache_size));
        settings.findViewById(R.id.clear_web_cache).performClick();
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "清理");
        // The web-cache entry starts the browser screen with "clear" set to true, and leaves the
        // app's own files and the size label untouched.
        assertTrue(AppHost.nextStarted().getBooleanExtra("clear", false));
        assertTrue(banner.exists());
        assertEquals("0.01M", text(settings, R.id.cache_size));
    }

    /** A40: with background play off, back on the main screen asks for a second press; on, it does not. */
    @Test
    public void backgroundPlaySwitchDecidesWhatBackDoesOnMainScreen() throws Exception {
        SystemActivity settings = openSettings();
        // The switch starts checked, so one click stores false. The default of true in the read
        // makes a stored false the only way to pass.
        settings.findViewById(R.id.backstage_play_switch).performClick();
        assertFalse(prefs().getBoolean("backstagePlay", true));
        FragmentMainActivity main = AppHost.launch(new Intent(app, FragmentMainActivity.class));
        // onKeyDown is called directly, so the main screen's own back handling runs without any
        // dispatch.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.str_again_exit_program), ShadowToast.getTextOfLatestToast());

        settings = openSettings();
        Switch play = settings.findViewById(R.id.backstage_play_switch);
        assertFalse(play.isChecked());
        play.performClick();
        assertTrue(prefs().getBoolean("backstagePlay", false));
        // The toast from the first back press is cleared, so the null check below covers only the
        // second press.
        ShadowToast.reset();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(ShadowToast.getTextOfLatestToast());
        // With background play on, back neither asks for a second press nor finishes the main
        // screen.
        assertFalse(main.isFinishing());
    }

    /**
     * A42 saves the song-text switch; A43 forces it off, refuses it while on, and restarts the main
     * screen, whose category page then shows the compatibility pickers.
     */
    @Test
    public void compatibilityModeForcesScrollTextOffAndRestartsMainScreen() throws Exception {
        SystemActivity settings = openSettings();
        Switch scroll = settings.findViewById(R.id.music_scroll_text);
        // The first click turns scrolling text off and the second turns it back on, so both stored
        // values are checked.
        scroll.performClick();
        assertFalse(prefs().getBoolean("musicScrollText", true));
        scroll.performClick();
        assertTrue(prefs().getBoolean("musicScrollText", false));

        // Turning compatibility mode on opens the restart dialog at once, and also forces
        // scrolling text off in both the preference and the switch.
        settings.findViewById(R.id.disabled_support).performClick();
        Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(prefs().getBoolean("disabledSupport", false));
        assertFalse(prefs().getBoolean("musicScrollText", true));
        assertFalse(scroll.isChecked());
        // While compatibility mode is on, switching scrolling text back on is refused with a
        // toast, and neither the switch nor the stored value changes.
        scroll.performClick();
        assertEquals(settings.getString(R.string.str_unable_to_open), ShadowToast.getTextOfLatestToast());
        assertFalse(scroll.isChecked());
        assertFalse(prefs().getBoolean("musicScrollText", true));

        assertTrue(texts(restart).contains(settings.getString(R.string.str_language_take_effect)));
        // Confirming the restart starts a fresh main screen in a new task. restartedMainScreen
        // checks those flags before the screen is launched.
        AppHost.clickText(restart.getWindow().getDecorView(), "生效");
        FragmentMainActivity main = AppHost.launch(restartedMainScreen());
        // Once restarted in compatibility mode, the main screen shows its compatibility pickers.
        assertEquals(View.VISIBLE, main.findViewById(R.id.disabled_support).getVisibility());
    }

    /** A44: the chosen language is saved and shown, and the restarted main screen speaks it. */
    @Test
    public void chosenLanguageShowsAfterRestart() throws Exception {
        SystemActivity settings = openSettings();
        settings.findViewById(R.id.language_switch).performClick();
        // Index 4 is Japanese in the order checked by eachLanguageIndexPicksItsResources.
        pick(4);
        assertEquals(settings.getString(R.string.str_language_japan), text(settings, R.id.language_show));
        assertEquals(4, prefs().getInt("appLanguage", 0));
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "生效");
        FragmentMainActivity main = AppHost.launch(restartedMainScreen());
        // The tab label is read from Japanese resources built by in(), so a match means the
        // restarted screen loaded Japanese strings.
        assertTrue(AppHost.visibleTexts(main).contains(in(Locale.JAPAN).getString(R.string.lbl_tab_find)));
    }

    /** Each saved language index gives the screens its resources: device default, zh-CN, zh-TW, en, ja. */
    @Test
    public void eachLanguageIndexPicksItsResources() throws Exception {
        // The array follows the saved index order: 0 is the device default, then simplified
        // Chinese, traditional Chinese, English and Japanese.
        Locale[] locales = {Locale.getDefault(), Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE,
                Locale.ENGLISH, Locale.JAPAN};
        List<String> searches = new ArrayList<>();
        for (int i = 0; i < locales.length; i++) {
            // commit writes synchronously, so the settings screen opened next reads this index.
            prefs().edit().putInt("appLanguage", i).commit();
            SystemActivity settings = openSettings();
            assertEquals(in(locales[i]).getString(R.string.str_system_setting), text(settings, R.id.title_text));
            searches.add(settings.getString(R.string.str_song_search));
        }
        // Five indices give only four distinct texts, so the device default's text must equal one
        // of the other four.
        assertEquals(4, searches.stream().distinct().count());
    }

    /** A45: night mode "on" is saved, applied, and the next screen opens at night; "follow the system" then follows it. */
    @Test
    public void nightModeChoiceAppliesToNextScreen() throws Exception {
        SystemActivity settings = openSettings();
        settings.findViewById(R.id.night_switch).performClick();
        // Index 2 is the "on" choice, as the label checked next shows.
        pick(2);
        assertEquals(settings.getString(R.string.str_night_yes), text(settings, R.id.night_show));
        assertEquals(2, prefs().getInt("appNight", 0));
        // Only this screen is left in AppCompat's list before the mode is applied, so only it is
        // recreated.
        keepOnlyActivity(settings);
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "生效");
        // Applying the mode finishes this settings screen, and the next one opened must already be
        // in night mode.
        assertTrue(settings.isFinishing());
        SystemActivity next = openSettings();
        assertTrue(BaseActivity.isNightMode(next));
        assertEquals(next.getString(R.string.str_night_yes), text(next, R.id.night_show));

        next.findViewById(R.id.night_switch).performClick();
        // Index 0 is "follow the system", which must reset AppCompat's default mode to
        // MODE_NIGHT_FOLLOW_SYSTEM.
        pick(0);
        assertEquals(0, prefs().getInt("appNight", -1));
        keepOnlyActivity(next);
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "生效");
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    /** A48: the about dialog, the copyright line's notice, and the version label. */
    @Test
    public void aboutSoftwareShowsDialogsAndVersion() throws Exception {
        SystemActivity settings = openSettings();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The version label is "V " followed by the package's versionName.
        assertEquals("V " + version, text(settings, R.id.version_code));
        settings.findViewById(R.id.about_software).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(texts(about).contains(settings.getString(R.string.str_about_software_content)));
        AppHost.clickText(about.getWindow().getDecorView(), settings.getString(R.string.str_I_know));
        assertFalse(about.isShowing());
        assertTrue(text(settings, R.id.version).contains(settings.getString(R.string.app_name)));
        settings.findViewById(R.id.version).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice != about && notice.isShowing());
        assertTrue(texts(notice).contains(settings.getString(R.string.str_about_software)));
    }

    private SystemActivity openSettings() throws Exception {
        return AppHost.launch(new Intent(app, SystemActivity.class));
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE. The settings screen stores its switches and choices in
        // this "system_info" file.
        return app.getSharedPreferences("system_info", 0);
    }

    /** The main screen the settings restart, checked to drop the old task. */
    private static Intent restartedMainScreen() {
        Intent intent = AppHost.nextStarted();
        // Both flags are needed: a new task that clears the old one drops every screen above it,
        // so the restarted main screen stands alone.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(FragmentMainActivity.class.getName(), intent.getComponent().getClassName());
        // Masking checks only these two flags, so the intent may carry other flags as well.
        assertEquals(flags, intent.getFlags() & flags);
        return intent;
    }

    /**
     * A mode change recreates every live AppCompat activity: on a device that is this test's
     * screen, here also those earlier tests left behind, which AppCompat is told to forget.
     */
    @SuppressWarnings("unchecked")
    private static void keepOnlyActivity(AppCompatActivity keep) throws Exception {
        // sActivityDelegates is a private static field of AppCompatDelegate, so it can only be
        // reached by reflection.
        Field field = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        field.setAccessible(true);
        ((Collection<WeakReference<AppCompatDelegate>>) field.get(null))
                .removeIf(delegate -> keep == null || delegate.get() != keep.getDelegate());
    }

    private Resources in(Locale locale) {
        // The app's configuration is copied and only the copy's locale is changed, so the app's
        // own resources keep their language.
        Configuration configuration = new Configuration(app.getResources().getConfiguration());
        configuration.setLocale(locale);
        return app.createConfigurationContext(configuration).getResources();
    }

    /** Turns the picker dialog's wheel to the option and confirms. */
    static void pick(int option) {
        // Only the newest dialog is used, so the picker must be the last dialog shown.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) find(picker.getWindow().getDecorView(), v -> v instanceof NumberPicker)).setValue(option);
        // The confirm button is found by its label "确定", and clicking it saves the chosen index.
        AppHost.clickText(picker.getWindow().getDecorView(), "确定");
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts a dialog shows. */
    static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        // The predicate always returns false, so find visits the whole tree and never stops early.
        // It collects each visible TextView, buttons included. Only each view's own visibility is
        // checked.
        find(dialog.getWindow().getDecorView(), v -> {
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) v).getText().toString());
            }
            return false;
        });
        return texts;
    }

    /**
     * Searches depth first, testing a view before its children and children in order, and returns
     * the first match or null.
     */
    static View find(View view, java.util.function.Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        // The instanceof test sits in the loop condition, so a plain view that failed the test
        // ends the search with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
