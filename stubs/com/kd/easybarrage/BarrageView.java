package com.kd.easybarrage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/*
 * Stand-in for EasyBarrage's BarrageView (com.kd.easybarrage; only its R.java is in the tree, the
 * library is served by no registry here). Each added Barrage flies from the right edge to the left one
 * along a row of its own, in its colour (random colours instead if random_color), bordered in
 * border_color when it asks for it, at a text size between min_text_size and max_text_size. At most
 * `size` fly at once; the others wait their turn, and a row takes a new text once the last one has
 * fully come in. Unless allow_repeat, a text already waiting or flying is not added again. Its XML
 * attributes are read through com.kd.easybarrage.R, whose ids the build pins.
 */
public class BarrageView extends FrameLayout {

    private final boolean allowRepeat;
    private final int borderColor;
    private final int lineHeight;
    private final int maxTextSize;
    private final int minTextSize;
    private final boolean randomColor;
    private final int size;
    private final float speed;
    private final Random random = new Random();
    private final List<Barrage> waiting = new ArrayList<>();
    private final List<TextView> flying = new ArrayList<>();
    private long[] rowFreeAt = new long[0];
    private final Runnable launcher = this::launch;

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BarrageView);
        allowRepeat = a.getBoolean(R.styleable.BarrageView_allow_repeat, false);
        borderColor = a.getColor(R.styleable.BarrageView_border_color, 0xffff7171);
        lineHeight = a.getDimensionPixelSize(R.styleable.BarrageView_line_height, (int) (30 * dp));
        maxTextSize = a.getInt(R.styleable.BarrageView_max_text_size, 18);
        minTextSize = Math.min(a.getInt(R.styleable.BarrageView_min_text_size, 14), maxTextSize);
        randomColor = a.getBoolean(R.styleable.BarrageView_random_color, false);
        size = a.getInt(R.styleable.BarrageView_size, 10);
        a.recycle();
        speed = 80 * dp / 1000f;   // px per ms
    }

    public void addBarrage(Barrage barrage) {
        if (!allowRepeat && isShowing(barrage.content)) {
            return;
        }
        waiting.add(barrage);
        launch();
    }

    // Removes every barrage, flying or waiting.
    public void destroy() {
        removeCallbacks(launcher);
        waiting.clear();
        List<TextView> views = new ArrayList<>(flying);
        flying.clear();
        for (TextView view : views) {
            view.animate().cancel();
        }
        removeAllViews();
        rowFreeAt = new long[0];
    }

    private boolean isShowing(String content) {
        for (Barrage barrage : waiting) {
            if (barrage.content.equals(content)) {
                return true;
            }
        }
        for (TextView view : flying) {
            if (view.getText().toString().equals(content)) {
                return true;
            }
        }
        return false;
    }

    // Sends off waiting texts while there is room, on the row that has been free the longest.
    private void launch() {
        removeCallbacks(launcher);
        if (getWidth() == 0) {
            return;   // onSizeChanged launches them
        }
        int rows = Math.max(1, getHeight() / lineHeight);
        if (rowFreeAt.length != rows) {
            rowFreeAt = new long[rows];
        }
        while (!waiting.isEmpty() && flying.size() < size) {
            int row = 0;
            for (int i = 1; i < rows; i++) {
                if (rowFreeAt[i] < rowFreeAt[row]) {
                    row = i;
                }
            }
            long wait = rowFreeAt[row] - SystemClock.uptimeMillis();
            if (wait > 0) {
                postDelayed(launcher, wait);
                return;
            }
            fly(waiting.remove(0), row);
        }
    }

    private void fly(Barrage barrage, int row) {
        float dp = getResources().getDisplayMetrics().density;
        final TextView view = new TextView(getContext());
        view.setText(barrage.content);
        view.setSingleLine();
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(minTextSize + random.nextInt(maxTextSize - minTextSize + 1));
        view.setTextColor(randomColor ? Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256))
                : getResources().getColor(barrage.colorRes, getContext().getTheme()));
        if (barrage.showBorder) {
            GradientDrawable border = new GradientDrawable();
            border.setStroke((int) Math.max(1, dp), borderColor);
            border.setCornerRadius(lineHeight / 2f);
            view.setBackground(border);
            view.setPadding((int) (8 * dp), 0, (int) (8 * dp), 0);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, lineHeight);
        params.topMargin = row * lineHeight;
        addView(view, params);
        int width = (int) view.getPaint().measureText(barrage.content) + view.getPaddingLeft() + view.getPaddingRight();
        long now = SystemClock.uptimeMillis();
        rowFreeAt[row] = now + (long) ((width + 20 * dp) / speed);
        flying.add(view);
        view.setTranslationX(getWidth());
        view.animate().translationX(-width).setDuration((long) ((getWidth() + width) / speed))
                .setInterpolator(new LinearInterpolator())
                .withEndAction(() -> {
                    removeView(view);
                    if (flying.remove(view)) {
                        launch();
                    }
                }).start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(launcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        destroy();
        super.onDetachedFromWindow();
    }
}
