/*
 * Converts dp to pixels by the display density, rounded: 10 dp at density 2.75 gives (int)(27.5 +
 * 0.5) = 28 px.
 */
package cn.welvalor.lightmusic.tool;

import android.content.Context;

public class DensityUtils {

    /**
     * 根据屏幕密度将dp转换为px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
