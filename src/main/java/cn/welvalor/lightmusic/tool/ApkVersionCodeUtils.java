package cn.welvalor.lightmusic.tool;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkVersionCodeUtils {

    /**
     * 当前应用的版本名（X.Y.Z）。The update check splits it at the dots, so it is null only if the
     * package cannot be found.
     */
    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 当前应用的名称（应用标签）
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
