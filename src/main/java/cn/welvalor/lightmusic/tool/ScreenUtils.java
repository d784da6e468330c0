/*
 * Returns the display width in pixels from the context's resource display metrics.
 */
package cn.welvalor.lightmusic.tool;

import android.content.Context;

public class ScreenUtils {

    /**
     * 屏幕宽度，单位px
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
