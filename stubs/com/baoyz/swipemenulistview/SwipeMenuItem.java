package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
 * Stand-in for SwipeMenuListView's SwipeMenuItem (com.baoyz.swipemenulistview, not served by any
 * registry here): one button of a row's menu, with its background, width (px), title, title size (sp)
 * and title colour.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private int width;
    private String title;
    private int titleSize = 14;
    private int titleColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    // The view the menu shows for this item.
    TextView createView() {
        TextView view = new TextView(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        view.setBackground(background);
        view.setText(title);
        view.setTextSize(titleSize);
        view.setTextColor(titleColor);
        return view;
    }

    int getWidth() {
        return width;
    }
}
