package cn.refactor.lib.colordialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
 * Stand-in for PromptDialog of the ColorDialog library (cn.refactor.lib.colordialog), which no registry
 * here serves. A dialog built in code: a header in the colour of its type with the type's icon, the title,
 * the content text and one button that calls its listener with the dialog (the listener dismisses it).
 */
public class PromptDialog extends Dialog {

    // The library's type values (callers also pass them as plain ints: 0 info, 2 wrong).
    public static final int DIALOG_TYPE_INFO = 0;
    public static final int DIALOG_TYPE_WRONG = 2;

    // Colour and icon of each type: info, help, wrong, success, warning.
    private static final int[] COLORS = {0xff3f9ae0, 0xff7e57c2, 0xffe95a4d, 0xff4caf50, 0xffff9800};
    private static final int[] ICONS = {android.R.drawable.ic_dialog_info, android.R.drawable.ic_menu_help,
            android.R.drawable.ic_delete, android.R.drawable.checkbox_on_background,
            android.R.drawable.ic_dialog_alert};

    public interface OnPositiveListener {
        void onClick(PromptDialog dialog);
    }

    private final LinearLayout panel;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView contentView;
    private final Button positiveButton;
    private boolean animationEnable;

    public PromptDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = context.getResources().getDisplayMetrics().density;
        panel = ColorDialog.panel(this);
        iconView = new ImageView(context);
        iconView.setPadding(0, (int) (20 * dp), 0, (int) (20 * dp));
        iconView.setColorFilter(Color.WHITE);
        titleView = ColorDialog.text(context, 18, Color.BLACK);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        contentView = ColorDialog.text(context, 15, Color.DKGRAY);
        contentView.setGravity(Gravity.CENTER);
        positiveButton = ColorDialog.button(context, Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) (16 * dp), (int) (8 * dp), (int) (16 * dp), (int) (16 * dp));
        positiveButton.setLayoutParams(params);
        panel.addView(iconView);
        panel.addView(titleView);
        panel.addView(contentView);
        panel.addView(positiveButton);
        setContentView(panel);
        setDialogType(DIALOG_TYPE_INFO);
    }

    public PromptDialog setDialogType(int type) {
        float r = 8 * getContext().getResources().getDisplayMetrics().density;
        GradientDrawable header = new GradientDrawable();
        header.setColor(COLORS[type]);
        header.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        iconView.setBackground(header);
        iconView.setImageResource(ICONS[type]);
        GradientDrawable button = new GradientDrawable();
        button.setColor(COLORS[type]);
        button.setCornerRadius(r);
        positiveButton.setBackground(button);
        return this;
    }

    // Whether the dialog grows into place when shown.
    public PromptDialog setAnimationEnable(boolean enable) {
        animationEnable = enable;
        return this;
    }

    public PromptDialog setTitleText(CharSequence text) {
        titleView.setText(text);
        return this;
    }

    public PromptDialog setContentText(CharSequence text) {
        contentView.setText(text);
        return this;
    }

    public PromptDialog setPositiveListener(CharSequence text, final OnPositiveListener listener) {
        positiveButton.setText(text);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setOnClickListener(v -> listener.onClick(this));
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (animationEnable) {
            panel.setScaleX(0.6f);
            panel.setScaleY(0.6f);
            panel.setAlpha(0f);
            panel.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(200).start();
        }
    }
}
