/*
 * Fills a caller-supplied list of CustomListView items from parallel arrays and shows them in a
 * RecyclerView through MainTabRecyclerViewAdapter. The constructor chosen decides which display
 * method has what it needs: the column-count constructor supplies verticalNumber for
 * showVertical's staggered grid, and the Activity constructor supplies the context for
 * showHorizontal's linear layout. The init and initNetwork methods clear and refill the list and
 * return this, so init(names).showVertical(layout, tag) fills and shows in one chain. The
 * layout-manager getters return null until the matching show method has run.
 */
package cn.welvalor.lightmusic.tool;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.welvalor.lightmusic.CustomListView;
import cn.welvalor.lightmusic.commonAdapter.MainTabRecyclerViewAdapter;

import java.util.List;

public class ShowImageTextList {
    private final RecyclerView recyclerView;
    StaggeredGridLayoutManager staggeredLayoutManager;
    LinearLayoutManager linearLayoutManager;
    /**
     * The same list object is cleared and refilled by every init method and handed to each adapter
     * created here.
     */
    private final List<CustomListView> viewCustomListViews;
    /**
     * Span count for showVertical; stays 0 when the Activity constructor is used.
     */
    private int verticalNumber;
    private final boolean clickEffect;
    /**
     * Set only by the second constructor, null otherwise.
     */
    private Activity activity;

    public ShowImageTextList(RecyclerView recyclerView, List<CustomListView> customListViews,
                             int verticalNumber, boolean clickEffect) {
        this.recyclerView = recyclerView;
        this.viewCustomListViews = customListViews;
        this.verticalNumber = verticalNumber;
        this.clickEffect = clickEffect;
    }

    public ShowImageTextList(RecyclerView recyclerView, List<CustomListView> customListViews,
                             Activity activity, boolean clickEffect) {
        this.recyclerView = recyclerView;
        this.viewCustomListViews = customListViews;
        this.activity = activity;
        this.clickEffect = clickEffect;
    }

    public void showVertical(int layout, String firmly) {
        // verticalNumber columns laid out top to bottom; setOrientation repeats the orientation
        // already given to the constructor.
        staggeredLayoutManager = new StaggeredGridLayoutManager(verticalNumber, StaggeredGridLayoutManager.VERTICAL);
        staggeredLayoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredLayoutManager);
        MainTabRecyclerViewAdapter adapter = new MainTabRecyclerViewAdapter(viewCustomListViews, layout, clickEffect, firmly);
        recyclerView.setAdapter(adapter);
    }

    public void showHorizontal(int layout) {
        // Despite the method name the items are laid out vertically; canScrollVertically returning
        // false stops the RecyclerView from scrolling on its own.
        linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        //阻止子项获取焦点
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Passes null where showVertical passes its firmly argument.
        MainTabRecyclerViewAdapter adapter = new MainTabRecyclerViewAdapter(viewCustomListViews, layout, clickEffect, null);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each name becomes one text-only item; the list is emptied first, so calling init twice does
     * not duplicate entries.
     */
    public ShowImageTextList init(String[] name) {
        viewCustomListViews.clear();
        for (String s : name) {
            CustomListView listViewItem = new CustomListView(s);
            viewCustomListViews.add(listViewItem);
        }
        return this;
    }

    /**
     * image must be at least as long as name, or indexing past its end throws
     * ArrayIndexOutOfBoundsException after the list has already been cleared and partly refilled.
     */
    public ShowImageTextList init(String[] name, int[] image) {
        viewCustomListViews.clear();
        for (int i = 0; i < name.length; i++) {
            CustomListView listViewItem = new CustomListView(name[i], image[i]);
            viewCustomListViews.add(listViewItem);
        }
        return this;
    }

    public ShowImageTextList initNetwork(String[] name, String[] photoUrl) {
        viewCustomListViews.clear();
        for(int i = 0; i < name.length; i++){
            CustomListView listViewItem = new CustomListView(name[i], photoUrl[i]);
            viewCustomListViews.add(listViewItem);
        }
        return this;
    }

    public ShowImageTextList initNetwork(String[] name, String[] photoUrl, int[] like, String[] feedBackCount, String[] bbsPostId) {
        viewCustomListViews.clear();
        for(int i = 0; i < name.length; i++){
            CustomListView listViewItem = new CustomListView(name[i], photoUrl[i], like[i], feedBackCount[i], bbsPostId[i]);
            viewCustomListViews.add(listViewItem);
        }
        return this;
    }

    /**
     * Unlike the other overloads, the item count comes from like.length, so name and photoUrl must
     * be at least that long.
     */
    public ShowImageTextList initNetwork(int[] like, String[] name, String[] photoUrl) {
        viewCustomListViews.clear();
        for(int i = 0; i < like.length; i++){
            CustomListView listViewItem = new CustomListView(like[i], name[i], photoUrl[i]);
            viewCustomListViews.add(listViewItem);
        }
        return this;
    }

    public ShowImageTextList initNetwork(String[] name, String[] photoUrl, String[] lastMessage) {
        viewCustomListViews.clear();
        for(int i = 0; i < name.length; i++){
            CustomListView listViewItem = new CustomListView(name[i], photoUrl[i], lastMessage[i]);
            viewCustomListViews.add(listViewItem);
        }
        return this;
    }

    public RecyclerView getRecyclerView(){
        return this.recyclerView;
    }

    public StaggeredGridLayoutManager getStaggeredLayoutManager(){
        return this.staggeredLayoutManager;
    }

    public LinearLayoutManager getLinearLayoutManager(){
        return this.linearLayoutManager;
    }
}
