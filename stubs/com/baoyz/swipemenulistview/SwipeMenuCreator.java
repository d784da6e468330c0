package com.baoyz.swipemenulistview;

/*
 * Stand-in for SwipeMenuListView's SwipeMenuCreator (com.baoyz.swipemenulistview, not served by any
 * registry here): fills the menu of each row with its items.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
