/*
 * The setters only store state and return this for chaining. show() builds a new Dialog and new
 * views from that state on each call, so a setter called after show() changes only later shows.
 * inflateMenu appends, so inflating two menus lists the visible items of both. Any layout value
 * other than GRID gives the list. The listener field is read when an item is tapped, not when
 * show() runs.
 */
package me.curzbin.library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for BottomDialog (me.curzbin.library, its API before 1.0.5; not served by any registry here).
 * A dialog at the bottom of the screen with a title over the items of a menu resource, laid out as a
 * list or a grid (4 to a row) in the given orientation; tapping an item closes the dialog and calls the
 * listener with that item.
 */
public class BottomDialog {

    private static final int LINEAR = 0;
    private static final int GRID = 1;

    private final Context context;
    private final List<Item> items = new ArrayList<>();
    private String title;
    private int layout = LINEAR;
    private int orientation = LinearLayout.VERTICAL;
    private OnItemClickListener listener;

    public BottomDialog(Context context) {
        this.context = context;
    }

    public BottomDialog title(String title) {
        this.title = title;
        return this;
    }

    // LINEAR (0) or GRID (1).
    public BottomDialog layout(int layout) {
        this.layout = layout;
        return this;
    }

    // LinearLayout.HORIZONTAL or VERTICAL.
    public BottomDialog orientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    // Adds the visible items of a <menu> resource.
    public BottomDialog inflateMenu(int menuRes) {
        Menu menu = new PopupMenu(context, new View(context)).getMenu();
        new MenuInflater(context).inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                items.add(new Item(item.getItemId(), item.getTitle(), item.getIcon()));
            }
        }
        return this;
    }

    public BottomDialog itemClick(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * dp);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(pad, pad, pad, pad);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(16);
            titleView.setTextColor(Color.BLACK);
            titleView.setPadding(0, 0, 0, pad);
            panel.addView(titleView);
        }
        ViewGroup list;
        if (layout == GRID) {
            GridLayout grid = new GridLayout(context);
            grid.setOrientation(orientation == LinearLayout.VERTICAL ? GridLayout.HORIZONTAL : GridLayout.VERTICAL);
            if (orientation == LinearLayout.VERTICAL) {
                grid.setColumnCount(4);
            } else {
                grid.setRowCount(4);
            }
            list = grid;
        } else {
            LinearLayout linear = new LinearLayout(context);
            linear.setOrientation(orientation);
            list = linear;
        }
        for (final Item item : items) {
            View view = itemView(item, layout == GRID, dp);
            view.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.click(item);
                }
            });
            list.addView(view);
        }
        panel.addView(list);
        dialog.setContentView(panel);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    // An item's icon with its title beside it (list) or under it (grid).
    private View itemView(Item item, boolean grid, float dp) {
        int pad = (int) (8 * dp);
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(grid ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, pad, pad, pad);
        if (item.icon != null) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(item.icon);
            view.addView(icon, new LinearLayout.LayoutParams((int) (48 * dp), (int) (48 * dp)));
        }
        TextView text = new TextView(context);
        text.setText(item.title);
        text.setTextColor(Color.DKGRAY);
        text.setGravity(Gravity.CENTER);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        view.addView(text);
        if (grid && orientation == LinearLayout.VERTICAL) {
            // columns share the width
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f);
            params.width = 0;
            view.setLayoutParams(params);
        }
        return view;
    }
}
