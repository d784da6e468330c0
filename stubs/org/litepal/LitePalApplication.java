package org.litepal;

import android.app.Application;
import android.content.Context;

/*
 * Stand-in for LitePal 1.x's LitePalApplication (org.litepal, not served by any registry here): the
 * application class the manifest names, keeping the application context that DataSupport opens its
 * database with.
 */
public class LitePalApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("LitePal: the manifest's application must be org.litepal.LitePalApplication");
        }
        return context;
    }
}
