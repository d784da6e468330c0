package cn.welvalor.lightmusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Engine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ContentHandler;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.service.MusicPlayerService;
import cn.welvalor.lightmusic.tool.CodeUtils;
import cn.welvalor.lightmusic.tool.MD5;
import cn.welvalor.lightmusic.tool.SHA1;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.LightMusicServer;

/**
 * Does the part of Android's host that Robolectric leaves to the caller, for the tests and the
 * launcher: the server replacement the app is pointed at, the player service behind bindService,
 * intents handed on through a Parcel as the system server does, time passing on the main looper
 * while answers arrive from the network, and what a screen shows.
 */
public final class AppHost {
    private static LightMusicServer server;

    private AppHost() {
    }

    /**
     * Starts the server replacement on a free port once per process and points the app at it. As on
     * Android, URL.getContent hands over the stream whatever the type (the JVM would decode an image).
     */
    public static synchronized void startServer() throws IOException {
        if (server == null) {
            server = LightMusicServer.start(0);
            System.setProperty("lightmusic.server", "http://127.0.0.1:" + server.getPort() + "/");
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        }
    }

    /**
     * Creates an account on the server as the registration screen sends it, so that a test owns
     * the server-side state it changes. Returns the server's reply.
     */
    public static String register(String username, String password) throws Exception {
        FormBody form = new FormBody.Builder().add("username", username)
                .add("password", SHA1.stringSHA1(MD5.stringMD5(password)))
                .add("email", username + "@example.com").build();
        Request request = new Request.Builder().url(new GetHttpInterface().getRegister()).post(form).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** Signs in through the login screen, with its captcha, and waits for the stored session. */
    public static void signIn(String username, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity login = launch(new Intent(app, LoginActivity.class).putExtra("loginAndFinish", true));
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((EditText) login.findViewById(R.id.vcode)).setText(CodeUtils.getInstance().getCode());
        login.findViewById(R.id.perform_login).performClick();
        waitFor(() -> app.getSharedPreferences("user_info", 0).getString("uid", null) != null);
    }

    /**
     * The running player service, handed to every bindService of the app as the system would. Each
     * test is a fresh start of the app, but Glide's requests and images outlive it here: they go first,
     * with the images of requests already collected as garbage, which Glide keeps as active until the
     * collector clears them (an image found there would reach the new service at once).
     */
    public static MusicPlayerService bindPlayerService() throws ReflectiveOperationException {
        Field engine = Glide.class.getDeclaredField("engine");
        Field active = Engine.class.getDeclaredField("activeResources");
        engine.setAccessible(true);
        active.setAccessible(true);
        ((Map<?, ?>) active.get(engine.get(Glide.get(RuntimeEnvironment.getApplication())))).clear();
        Glide.with(RuntimeEnvironment.getApplication()).onDestroy();
        Glide.get(RuntimeEnvironment.getApplication()).clearMemory();
        ServiceController<MusicPlayerService> controller = Robolectric.buildService(MusicPlayerService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerService.class),
                controller.get().onBind(new Intent()));
        return controller.get();
    }

    /**
     * The address of one answer that announces length bytes of audio and sends the first sent of
     * them, then the connection drops, as when the network breaks down during a download.
     */
    public static String droppedDownload(int length, int sent) throws IOException {
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread answer = new Thread(() -> {
            try (ServerSocket closing = listener; Socket client = closing.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                }
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: audio/ogg\r\nContent-Length: " + length + "\r\n\r\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                out.write(new byte[sent]);
                out.flush();
            } catch (IOException ignored) {
            }
        });
        answer.setDaemon(true);
        answer.start();
        return "http://127.0.0.1:" + listener.getLocalPort() + "/media/dropped.ogg";
    }

    /** Steps that may throw, as a test writes them. */
    public interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the app pointed at a port where no server answers, then points it back. */
    public static void withoutServer(Steps steps) throws Exception {
        String address = System.getProperty("lightmusic.server");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("lightmusic.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        try {
            steps.run();
        } finally {
            System.setProperty("lightmusic.server", address);
        }
    }

    /** The intent as the started activity receives it: written to a Parcel and read back. */
    public static Intent parcel(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Starts the activity the intent names, after the Parcel, and brings it to the resumed state. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Intent delivered = parcel(intent);
        Class<T> type = (Class<T>) Class.forName(delivered.getComponent().getClassName());
        return Robolectric.buildActivity(type, delivered).setup().get();
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets this much time pass on the main looper, in steps that leave room for network answers. */
    public static void pass(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 100) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds of real time. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts of the shown TextViews (buttons and fields included), in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first shown TextView (button, label) under root whose text is text, or null. */
    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the shown view under root whose text is text, or the nearest ancestor that listens. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no view " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Draws the activity's window into a PNG (needs Robolectric's native graphics). */
    public static void savePng(Activity activity, File file) throws IOException {
        View view = activity.getWindow().getDecorView();
        int width = view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getResources().getDisplayMetrics().heightPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
