package com.baoyz.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview 1.3.0, not served by any registry here).
 * A ListView whose rows, swiped to the left, slide aside to show the menu the creator built for them;
 * a tap on a menu item calls the listener with the row, the menu and the item's index, and closes the
 * menu unless the listener returns true. A touch anywhere else closes an open menu.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private Row touchRow;
    private Row openRow;
    private float downX;
    private float downY;
    private int startOffset;
    private boolean decided;
    private boolean swiping;
    private boolean swallowing;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // Rows made after this call get their menu from the creator.
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            decided = swiping = false;
            int position = pointToPosition((int) downX, (int) downY);
            View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            touchRow = child instanceof Row ? (Row) child : null;
            startOffset = touchRow == null ? 0 : touchRow.offset;
            // A touch anywhere but on the open menu closes it, and the rest of that gesture is dropped.
            swallowing = openRow != null && (openRow != touchRow || downX < openRow.getRight() - openRow.menuWidth);
            if (swallowing) {
                openRow.settle(0);
                openRow = null;
            }
        }
        return swallowing || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && !swiping && isSwipe(ev)) {
            // The list lets go of the gesture: no click, long press or scroll comes of it.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            touchRow.swipe(startOffset + (int) (downX - ev.getX()));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Past half its width the menu opens fully, otherwise it closes.
            boolean open = touchRow.offset > touchRow.menuWidth / 2;
            touchRow.settle(open ? touchRow.menuWidth : 0);
            openRow = open ? touchRow : null;
        }
        return true;
    }

    // The first move past the touch slop decides: sideways on a row with a menu is a swipe.
    private boolean isSwipe(MotionEvent ev) {
        if (!decided && touchRow != null && touchRow.menuWidth > 0) {
            float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
            if (dx > touchSlop || dy > touchSlop) {
                decided = true;
                swiping = dx > dy;
            }
        }
        return swiping;
    }

    private void onMenuItemClick(Row row, int index) {
        if (menuItemClickListener == null || !menuItemClickListener.onMenuItemClick(row.position, row.menu, index)) {
            row.settle(0);
            if (openRow == row) {
                openRow = null;
            }
        }
    }

    // A row: the adapter's view, with the menu to its right, out of sight until swiped in.
    private class Row extends FrameLayout {

        private final LinearLayout menuView;
        private View content;
        private ValueAnimator animator;
        SwipeMenu menu;
        int position;
        int menuWidth;
        int offset;

        Row(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        }

        void bind(View view, int position) {
            if (view != content) {
                removeView(content);
                content = view;
                addView(view, 0);
            }
            this.position = position;
            if (menu == null && menuCreator != null) {
                menu = new SwipeMenu();
                menuCreator.create(menu);
                for (int i = 0; i < menu.items.size(); i++) {
                    final int index = i;
                    View item = menu.items.get(i).createView();
                    item.setOnClickListener(v -> onMenuItemClick(this, index));
                    menuView.addView(item);
                    menuWidth += menu.items.get(i).getWidth();
                }
            }
            if (openRow == this) {
                openRow = null;
            }
            if (animator != null) {
                animator.cancel();
            }
            swipe(0);
        }

        void swipe(int to) {
            offset = Math.max(0, Math.min(to, menuWidth));
            content.setTranslationX(-offset);
            menuView.setTranslationX(menuWidth - offset);
        }

        void settle(int to) {
            animator = ValueAnimator.ofInt(offset, to).setDuration(200);
            animator.addUpdateListener(a -> swipe((Integer) a.getAnimatedValue()));
            animator.start();
        }
    }

    // Hands out the adapter's rows wrapped in Rows, and passes everything else through.
    private class MenuAdapter extends BaseAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            row.bind(adapter.getView(position, row.content, parent), position);
            return row;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
