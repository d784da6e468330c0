/*
 * Sets up each activity that extends it: onCreate records the system night state once per process,
 * applies the saved night-mode choice, registers with ActivityCollector, locks portrait
 * orientation on most paths, inflates the layout named by the class's ViewReference annotation and
 * binds views with ButterKnife, and onDestroy unregisters. attachBaseContext runs before onCreate
 * and swaps in a context for the language saved under system_info. Each instance builds its own
 * OkHttpClient, but all of them share one static cookie map keyed by host, so a cookie received
 * through one activity is sent by the others.
 */
package cn.welvalor.lightmusic.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import butterknife.ButterKnife;

import cn.welvalor.lightmusic.ActivityCollector;
import cn.welvalor.lightmusic.ContextWrapper;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.mvp.view.PokemonMvpActivity;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.tool.CheckNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class BaseActivity extends PokemonMvpActivity {

    private final static String TAG = "【activity/BaseActivity】";
    /**
     * Maps a host name to its merged cookies. It is static, so every activity's client reads and
     * writes the same sessions, and both jar methods synchronize on the map itself.
     */
    public static final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();
    public SharedPreferences userInfo;
    public SharedPreferences systemInfo;
    public int ThemeColor = R.color.app_theme_color;
    public static boolean isAppNight;
    public static boolean isSystemNight;
    public static boolean isSystemNightLock = false;
    public OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .cookieJar(new WelvalorCookieJar())
            .build();
    public GetHttpInterface getHttpInterface = new GetHttpInterface();

    static class WelvalorCookieJar implements CookieJar {
        @Override
        public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
            // Merges into the host's list: a new cookie replaces a stored one of the same name, and
            // the others stored for that host stay. Clients on other threads share the map, so
            // it is locked.
            synchronized (cookieStore) {
                // Keyed by name, a LinkedHashMap keeps the stored order while a later put replaces
                // an entry in place: stored [a=1, b=2] and response [b=3, c=4] give [a=1, b=3,
                // c=4].
                Map<String, Cookie> cookies = new LinkedHashMap<>();
                List<Cookie> stored = cookieStore.get(httpUrl.host());
                if (stored != null) {
                    for (Cookie cookie : stored) {
                        cookies.put(cookie.name(), cookie);
                    }
                }
                for (Cookie cookie : list) {
                    cookies.put(cookie.name(), cookie);
                }
                // Puts in a new list instead of editing the old one, so a list already handed to a
                // request never changes under it.
                cookieStore.put(httpUrl.host(), new ArrayList<>(cookies.values()));
                Log.v(TAG, "SESSION写入 => " + cookies.size());
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl httpUrl) {
            List<Cookie> cookies;
            synchronized (cookieStore) {
                cookies = cookieStore.get(httpUrl.host());
            }
            Log.v(TAG, "SESSION读取 => " + (cookies == null ? 0 : cookies.size()));
            return cookies != null ? cookies : new ArrayList<>();
        }
    }

    /**
     * Reopens user_info on each call and caches it in userInfo, so that field stays null until
     * this or setUserInfo runs.
     */
    public SharedPreferences getUserInfo() {
        this.userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
        return userInfo;
    }

    public void setUserInfo(SharedPreferences userInfo) {
        this.userInfo = userInfo;
    }

    public SharedPreferences getSystemInfo() {
        this.systemInfo = getSharedPreferences("system_info", MODE_PRIVATE);
        return systemInfo;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "当前启动了活动：" + this.getClass().getSimpleName());
        // Only the first onCreate in the process reads the system state, before setAppNight can
        // force a mode; afterwards an activity's own configuration may show the forced mode rather
        // than the system's.
        if (!isSystemNightLock) {
            isSystemNight = isNightMode(this);
            isSystemNightLock = true;
        }
        setAppNight();
        ActivityCollector.addActivity(this);
        // Only on API 26 do the activities named below skip the portrait lock; every other version
        // locks all of them. Matching is by simple class name, so a renamed class falls back under
        // the lock.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            switch (this.getClass().getSimpleName()) {
                case "SplashActivity":
                case "MediaPlaybackInterface":
                case "MusicTemporaryList":
                case "AlertWindowActivity":
                case "LocalMusicListMenu":
                case "RecommendListMenu":
                case "MessageDetailActivity":
                    // 这些活动不锁定竖屏
                    break;
                default:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // ViewReference has no @Inherited, so getAnnotation finds it only on the concrete class
        // and each subclass needs its own annotation.
        ViewReference reference = getClass().getAnnotation(ViewReference.class);

        if (reference == null) {

            throw new RuntimeException("layout = null");
        }
        int layoutId = reference.layout();

        // Zero is rejected along with the default -1, so a subclass annotated without a layout
        // value fails here.
        if (layoutId > 0) {

            setContentView(layoutId);
        } else {

            throw new RuntimeException("layout  < 0");
        }
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // In multi-window mode the activity shows the system UI's own "can't dock" text and
            // then finishes. finish() runs even when the system UI package or its text isn't
            // found.
            if (isInMultiWindowMode()) {
                try {
                    Context systemui = createPackageContext("com.android.systemui", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                    int resId = systemui.getResources().getIdentifier("dock_non_resizeble_failed_to_dock_text", "string", systemui.getPackageName());
                    Toast.makeText(this, systemui.getResources().getString(resId), Toast.LENGTH_SHORT).show();
                } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                finish();
            }
        }
    }

    /**
     * Masking keeps only the night bits of uiMode; UI_MODE_NIGHT_UNDEFINED counts as day.
     */
    public static boolean isNightMode(Context context) {
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        Log.d(TAG, "关闭了活动：" + this.getClass().getSimpleName());
    }

    public void setTransparentNotificationBar() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(option);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Reads from newBase because this activity has no base context yet; 0 and any value
        // outside 1 to 4 fall back to the device's default locale.
        SharedPreferences systemInfo = newBase.getSharedPreferences("system_info", Context.MODE_PRIVATE);
        int appLanguage = systemInfo.getInt("appLanguage", 0);
        Locale locale;
        if (appLanguage == 0) {
            locale = Locale.getDefault();
        } else if (appLanguage == 1) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (appLanguage == 2) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (appLanguage == 3) {
            locale = Locale.ENGLISH;
        } else if (appLanguage == 4) {
            locale = Locale.JAPAN;
        } else {
            locale = Locale.getDefault();
        }
        // The ContextWrapper here is the app's own class, imported from cn.welvalor.lightmusic,
        // and its result becomes the base context.
        super.attachBaseContext(ContextWrapper.wrap(newBase, locale));
    }

    public void setAppNight() {
        int appNight = getSharedPreferences("system_info", Context.MODE_PRIVATE).getInt("appNight", 0);
        // Cases 1 and 2 change the global default only when this activity shows the opposite mode,
        // so a matching mode keeps the earlier default. A value outside 0 to 2 changes nothing
        // here.
        switch (appNight) {
            case 0:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            case 1:
                if (isNightMode(this)) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
                break;
            case 2:
                if (!isNightMode(this)) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }
                break;
        }
        // 1为日间，2为夜间，否则跟随系统
        if (appNight == 1) {
            isAppNight = false;
        } else if (appNight == 2) {
            isAppNight = true;
        } else {
            // 跟随系统，则判断系统的状态
            isAppNight = isNightMode(this);
        }
    }

    /**
     * Forces day or night without writing the appNight preference or updating isAppNight.
     */
    public void setAppNight(boolean isAppNight) {
        if (isAppNight) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }


    // 检查网络
    public boolean checkNetwork(Context context) {
        return CheckNetwork.isNetworkAvailable(context);
    }

    // 检查当前网络是否是移动网络
    public boolean checkNetworkMobile(Context context) {
        return CheckNetwork.isMobile(context);
    }

}
