/*
 * Shows a message's time, review result and display state, read from intent extras on each resume
 * and written into three text views, each with a label prefix. onBack finishes with a slide-down
 * exit animation.
 */
package cn.welvalor.lightmusic.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 消息详细信息
 */
@ViewReference(layout = R.layout.activity_message_detail)
public class MessageDetailActivity extends BaseActivity {

    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.type)
    TextView type;
    @BindView(R.id.show)
    TextView show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setTransparentNotificationBar();

    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        // The time comes as int seconds and is widened to long, so time * 1000 is computed in long
        // milliseconds; for example, 60 becomes 60000 ms. An absent extra gives 0.
        long time = intent.getIntExtra("time", 0);
        int type = intent.getIntExtra("comment_result", 0);
        int show = intent.getIntExtra("show", 0);

        // The pattern is formatted in the device's default time zone and locale.
        String timeText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time * 1000));

        String typeText;
        // Values 0, 1 and 2 pick their own strings, and every other value falls to the default
        // case.
        switch (type) {
            case 0:// region 违规内容

                typeText = getString(R.string.str_violation_content);

                break;

            // endregion
            case 1:// region 审批状态1

                typeText = getString(R.string.str_approval_status_1);

                break;

            // endregion
            case 2:// region 审批状态2

                typeText = getString(R.string.str_approval_status_2);

                break;

            // endregion
            default:// region 审批状态3

                typeText = getString(R.string.str_approval_status_3);

                break;

            // endregion
        }

        String showText = null;
        // Only 0 and 1 set a text; any other value leaves showText null.
        switch (show) {
            case 0:// region 显示状态1

                showText = getString(R.string.str_show_status_1);

                break;

            // endregion
            case 1:// region 显示状态2

                showText = getString(R.string.str_show_status_2);

                break;

            // endregion
        }

        // The locals share the field names, so the views are reached through this.
        this.time.setText(getString(R.string.str_types_status_1) + timeText);
        this.type.setText(getString(R.string.str_types_status_2) + typeText);
        this.show.setText(getString(R.string.str_types_status_3) + showText);

    }

    public void onBack(View v) {
        finish();

        // An enter animation of 0 means none for the screen being revealed, while this screen
        // leaves with activity_slip_bottom_close; it is called right after finish so that it
        // applies to this transition.
        overridePendingTransition(0, R.anim.activity_slip_bottom_close);

    }

}
