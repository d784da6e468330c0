package me.curzbin.library;

import android.graphics.drawable.Drawable;

/*
 * Stand-in for BottomDialog's Item (me.curzbin.library, not served by any registry here): one entry of
 * the menu resource the dialog inflated, with that entry's id, title and icon.
 */
public class Item {

    private final int id;
    final CharSequence title;
    final Drawable icon;

    Item(int id, CharSequence title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }
}
