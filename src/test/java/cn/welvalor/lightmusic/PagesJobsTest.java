package cn.welvalor.lightmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import cn.welvalor.lightmusic.activity.BrowserActivity.BrowserActivity;
import cn.welvalor.lightmusic.activity.FansActivity.FansActivity;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Issue 14: the app's own pages in assets/. Robolectric's WebView runs no script, so this checks
 * that every page the code names opens from the app's assets, and that what the pages load and
 * ask getInterface for is there; the pages' behaviour is shown in headless Chromium (issue note).
 */
@RunWith(RobolectricTestRunner.class)
public class PagesJobsTest {
    private static final String ASSET = "file:///android_asset/";

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.bindPlayerService();
    }

    @Test
    public void everyPageTheCodeNamesOpensFromTheAssets() throws Exception {
        Set<String> named = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                Matcher m = Pattern.compile(Pattern.quote(ASSET) + "([\\w/]+\\.html)").matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                while (m.find()) named.add(m.group(1));
            }
        }
        assertEquals(25, named.size());

        // The personal card screen opens its pages with the url its rows put in the intent; the
        // other pages are opened with their plain address.
        AppHost.register("pages1", "pages123");
        AppHost.signIn("pages1", "pages123");
        Activity card = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), FansActivity.class));
        int[] rows = {R.id.chat_list, R.id.icon_image, R.id.focus_num, R.id.fans_num, R.id.open_my_post, R.id.new_message,
                R.id.open_my_comment, R.id.open_my_collect_post, R.id.open_my_blacklist, R.id.open_search_user};
        Set<String> opened = new TreeSet<>();
        for (int id : rows) {
            card.findViewById(id).performClick();
            opened.add(open(shadowOf(card).getNextStartedActivity()));
        }
        for (String page : named) {
            if (!opened.contains(page)) {
                open(new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", ASSET + page));
            }
        }
    }

    /**
     * Opens the intent's page in BrowserActivity and checks that the WebView loads it and that the
     * asset, the files it links and the getInterface names its scripts ask for all exist, and that
     * the server answers those. Returns the page's path in the assets.
     */
    private static String open(Intent intent) throws Exception {
        BrowserActivity browser = AppHost.launch(intent);
        String url = AppHost.parcel(intent).getStringExtra("url");
        assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl());
        String page = URI.create(url).getPath().replaceFirst("^/android_asset/", "");
        String html = asset(browser, page);
        Matcher link = Pattern.compile("(?:src|href)=\"([^\"]+)\"").matcher(html);
        while (link.find()) {
            String linked = URI.create(ASSET + page).resolve(link.group(1)).getPath().replaceFirst("^/android_asset/", "");
            html += asset(browser, linked);
        }
        Matcher method = Pattern.compile("(?:call|getInterface)\\('(\\w+)'").matcher(html);
        while (method.find()) {
            // as BrowserActivity.getInterface: the game's methods with the list id, the others bare;
            // and the server answers the address (an empty form, as a page posts)
            String name = method.group(1);
            Method getter = name.startsWith("gameRecommendGuessSong")
                    ? GetHttpInterface.class.getMethod(name, String.class) : GetHttpInterface.class.getMethod(name);
            Object address = getter.getParameterCount() == 0 ? getter.invoke(new GetHttpInterface())
                    : getter.invoke(new GetHttpInterface(), "1");
            Request post = new Request.Builder().url((String) address).post(new FormBody.Builder().build()).build();
            try (Response answer = new OkHttpClient().newCall(post).execute()) {
                assertEquals(page + ": " + name, 200, answer.code());
            }
        }
        browser.finish();
        return page;
    }

    private static String asset(Activity activity, String path) throws IOException {
        try (InputStream in = activity.getAssets().open(path); Scanner scanner = new Scanner(in, "UTF-8")) {
            String text = scanner.useDelimiter("\\A").next();
            assertTrue(path, text.length() > 0);
            return text;
        }
    }
}
