package cn.welvalor.lightmusic;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Properties;

import cn.welvalor.lightmusic.activity.SplashActivity.SplashActivity;
import server.LightMusicServer;

/**
 * Starts the app as a user does, with Robolectric as its Android host (README: "Start the app").
 * It starts the server replacement unless one answers at the configured address, launches
 * SplashActivity as Android starts a launcher activity, lets time pass, follows each activity the
 * app starts (the Intent handed on through a Parcel), prints each screen's name and texts, saves
 * its picture under target/screens/, and stops at the first screen that waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        URL address = new URL(configuredServer());
        if (!answers(address)) {
            LightMusicServer.start(address.getPort());
            System.out.println("server replacement started at " + address);
        }
        AppHost.bindPlayerService();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        for (int screen = 1; intent != null; screen++) {
            Activity activity = AppHost.launch(intent);
            AppHost.pass(1000);
            String name = activity.getClass().getSimpleName();
            File png = new File("target/screens/" + screen + "-" + name + ".png");
            AppHost.savePng(activity, png);
            System.out.println("== " + name + "  (" + png + ")");
            for (String text : AppHost.visibleTexts(activity)) {
                System.out.println("   " + text.replace('\n', ' '));
            }
            intent = AppHost.nextStarted();
            for (int wait = 0; intent == null && wait < 150; wait++) {
                AppHost.pass(100);
                intent = AppHost.nextStarted();
            }
            if (intent == null) {
                System.out.println("== " + name + " waits for the user");
            }
        }
    }

    private static String configuredServer() throws Exception {
        String url = System.getProperty("lightmusic.server");
        if (url == null) {
            Properties properties = new Properties();
            try (InputStream in = AppLauncher.class.getResourceAsStream("/server.properties")) {
                properties.load(in);
            }
            url = properties.getProperty("server.url");
        }
        return url;
    }

    private static boolean answers(URL address) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address.getHost(), address.getPort()), 1000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
