package me.curzbin.library;

/*
 * Stand-in for BottomDialog's OnItemClickListener (me.curzbin.library, not served by any registry here):
 * told which menu item was tapped.
 */
public interface OnItemClickListener {

    void click(Item item);
}
