/*
 * Shows a transparent loading dialog whose behaviour is picked by the "loading_type" intent extra.
 * A value of 0 closes it at once, while 1 spins an image, shows the "loading_text" extra and
 * starts a one-second countdown. durationFinish and the handler call each other once per second,
 * lowering count until it reaches zero; then a toast is shown and the activity finishes. onDestroy
 * drops pending messages so the countdown stops with the activity.
 */
package cn.welvalor.lightmusic.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;

/**
 * 显示弹窗
 */
@ViewReference(layout = R.layout.activity_alert_window)
public class AlertWindowActivity extends BaseActivity {

    // region 空闲计时

    /**
     * 空闲计时
     */
    private static final int DURATION_FINISH = 1;

    // endregion

    @BindView(R.id.loading_img)
    ImageView loading_img;
    @BindView(R.id.loading_text)
    TextView loading_text;

    // region 变量

    /**
     * 次数
     */
    private int count = 10;

    /**
     * Set on the first resume; any later resume finishes the activity, so the dialog content is
     * started only once.
     */
    private boolean isActivation = false;

    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setTransparentNotificationBar();

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isActivation) {
            finish();
            return;
        }

        isActivation = true;

        Intent intent = getIntent();

        int type = intent.getIntExtra("loading_type", 0);
        String text = intent.getStringExtra("loading_text");

        // Types other than 0 and 1 match no case, so the window stays open with nothing started.
        switch (type) {
            case 0:// region 关闭弹窗

                finish();

                break;

            // endregion
            case 1:// region 显示提示框

                Animation animation = new RotateAnimation(0f, 359f
                        , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 设置中心点
                animation.setDuration(1200);// 设置动画持续时间
                // A repeat count of 10 means the 1.2 s turn plays 11 times, and fill-after keeps
                // the last frame afterwards.
                animation.setRepeatCount(10);
                animation.setFillAfter(true);
                animation.setInterpolator(new LinearInterpolator());

                loading_img.startAnimation(animation);
                loading_text.setText(text);

                durationFinish();

                break;

            // endregion
        }

    }

    // region 空闲计时

    /**
     * 结束空闲计时
     * <p>
     * 次数递减
     */
    private void durationFinish() {
        // The decrement happens before posting, so from a start of 10 the handler sees 9, 8 down
        // to 0. It finishes on the tenth message, about ten seconds after onResume.
        -- this.count;

        handler.sendEmptyMessageDelayed(DURATION_FINISH, 1000);
    }

    /**
     * 空闲计时处理，次数用完后提示并关闭
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DURATION_FINISH:// region 空闲计时

                    // Count reaches zero only after durationFinish has run ten times in total.
                    if (count <= 0) {
                        Toast.makeText(AlertWindowActivity.this, getString(R.string.str_no_update_detected)
                                , Toast.LENGTH_SHORT).show();

                        finish();
                    }
                    else {
                        durationFinish();
                    }

                    break;

                // endregion
            }
        }
    };

    // endregion

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Passing null removes every pending message, so no DURATION_FINISH arrives after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);

    }

}
