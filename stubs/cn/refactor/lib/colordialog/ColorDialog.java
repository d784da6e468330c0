package cn.refactor.lib.colordialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
 * Stand-in for ColorDialog of the ColorDialog library (cn.refactor.lib.colordialog), which no registry
 * here serves. A dialog built in code: a title bar in the dialog's colour, the content text, and a
 * negative and a positive button, each shown once its listener is set. A button calls its listener with
 * the dialog; the listener dismisses it.
 */
public class ColorDialog extends Dialog {

    public interface OnPositiveListener {
        void onClick(ColorDialog dialog);
    }

    public interface OnNegativeListener {
        void onClick(ColorDialog dialog);
    }

    private final TextView titleView;
    private final TextView contentView;
    private final Button negativeButton;
    private final Button positiveButton;

    public ColorDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = panel(this);
        titleView = text(context, 18, Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        contentView = text(context, 15, Color.DKGRAY);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        negativeButton = button(context, Color.GRAY);
        positiveButton = button(context, Color.GRAY);
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        panel.addView(titleView);
        panel.addView(contentView);
        panel.addView(buttons);
        setContentView(panel);
        setColor("#3f9ae0");
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public ColorDialog setContentText(CharSequence text) {
        contentView.setText(text);
        return this;
    }

    // The colour of the title bar and of the positive button's text, as "#rrggbb".
    public ColorDialog setColor(String color) {
        int c = Color.parseColor(color);
        float r = 8 * getContext().getResources().getDisplayMetrics().density;
        GradientDrawable bar = new GradientDrawable();
        bar.setColor(c);
        bar.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        titleView.setBackground(bar);
        positiveButton.setTextColor(c);
        return this;
    }

    public ColorDialog setPositiveListener(CharSequence text, final OnPositiveListener listener) {
        positiveButton.setText(text);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setOnClickListener(v -> listener.onClick(this));
        return this;
    }

    public ColorDialog setNegativeListener(CharSequence text, final OnNegativeListener listener) {
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(v -> listener.onClick(this));
        return this;
    }

    // A white rounded panel 280dp wide on a transparent window; shared with PromptDialog.
    static LinearLayout panel(Dialog dialog) {
        Context context = dialog.getContext();
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setMinimumWidth((int) (280 * dp));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * dp);
        panel.setBackground(background);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return panel;
    }

    static TextView text(Context context, int sizeSp, int color) {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView text = new TextView(context);
        text.setTextSize(sizeSp);
        text.setTextColor(color);
        text.setPadding(pad, pad, pad, pad / 2);
        text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return text;
    }

    // A borderless button, hidden until its listener is set.
    static Button button(Context context, int color) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setTextColor(color);
        button.setAllCaps(false);
        button.setVisibility(View.GONE);
        return button;
    }
}
