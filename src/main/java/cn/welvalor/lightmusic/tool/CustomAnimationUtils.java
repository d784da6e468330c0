/*
 * Builds the two slide animations that hide a view by sliding it down and bring it back up. Both
 * move only vertically, measure distance as a fraction of the view's own height, last 500 ms and
 * keep their end position through setFillAfter.
 */
package cn.welvalor.lightmusic.tool;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class CustomAnimationUtils {

    private static final String TAG = "CustomAnimationUtils";

    /**
     * 向下移动到底部
     * @return 动画
     */
    public static TranslateAnimation moveToViewBottom() {
        // Y moves from 0 to 0.85 of the view's height, so a 200 px view ends 170 px lower and its
        // top 30 px stay in place on screen.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.85f);
        mHiddenAction.setDuration(500);
        mHiddenAction.setFillAfter(true);
        return mHiddenAction;
    }
    /**
     * 从底部移回原位置
     * @return 动画
     */
    public static TranslateAnimation moveToViewLocation() {
        // Starts one full height below (1.0) and ends at 0, so the view returns to its layout
        // position even from the 0.85 end point of the hide animation.
        TranslateAnimation mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);
        mShowAction.setFillAfter(true);
        return mShowAction;
    }
}
