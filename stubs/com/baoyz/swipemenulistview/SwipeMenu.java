package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for SwipeMenuListView's SwipeMenu (com.baoyz.swipemenulistview, not served by any registry
 * here): the items of one row's menu, in the order they were added (that order is their index).
 */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
