package cn.welvalor.lightmusic;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动管理器：BaseActivity adds itself in onCreate and removes itself in onDestroy, so the list
 * holds the live activities and finishAll can close them all at once.
 */
public class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every tracked activity. Works on a copy, since each finish leads to onDestroy and
     * removeActivity later.
     */
    public static void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
