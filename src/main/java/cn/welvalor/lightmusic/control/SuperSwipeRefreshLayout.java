/*
 * Extends the swipe-to-refresh layout so that a mostly horizontal drag is left to the child views
 * instead of starting a pull-to-refresh. onInterceptTouchEvent records the down point, and on each
 * move it compares the travel on both axes with the system touch slop. Once a drag is judged
 * horizontal, the flag keeps interception off until the gesture ends.
 */
package cn.welvalor.lightmusic.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 下拉刷新布局控件
 */
public class SuperSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Scaled system distance, in pixels, a finger must travel before a move counts as a drag.
     */
    private final int mTouchSlop;
    private float startX;
    private float startY;
    /**
     * Set once a gesture is judged horizontal and cleared on down, up and cancel, so the decision
     * lasts for the rest of that gesture.
     */
    private boolean mIsVpDragger;

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        mTouchSlop = viewConfiguration.getScaledTouchSlop();

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                startX = ev.getX();
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_UP:
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsVpDragger) {
                    return false;
                }

                final float endY = ev.getY();
                final float endX = ev.getX();
                float distanceX = Math.abs(endX - startX);
                final float distanceY = Math.abs(endY - startY);
                // A drag is horizontal only when the x travel beats both the slop and the y
                // travel. With a slop of 24, dx 30 and dy 10 goes to the children, while dx 30 and
                // dy 40 stays with the refresh logic.
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    mIsVpDragger = true;
                    return false;
                }

                break;
        }

        // Down, up, cancel and vertical moves fall through, so the parent keeps tracking the
        // gesture and can still start a refresh.
        return super.onInterceptTouchEvent(ev);

    }

}
