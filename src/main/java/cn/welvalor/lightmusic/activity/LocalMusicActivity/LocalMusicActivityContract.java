/*
 * Sets out the two sides of the local music screen: IView, which the activity implements to show
 * the empty cue, install the adapter and attach the row menu hook, and IPresenter, which loads,
 * searches and deletes songs. It also holds a view that does nothing, for the presenter to fall
 * back on.
 */
package cn.welvalor.lightmusic.activity.LocalMusicActivity;

import android.app.Activity;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.mvp.LifeCycle;
import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

import java.util.List;

public class LocalMusicActivityContract {

    /**
     * Each method does nothing, and both getters return null, so code that calls getActivity on
     * this view gets null.
     */
    static IView emptyView = new IView() {
        @Override
        public void showVisibility(int visibility) {
        }

        @Override
        public void setAdapter(LocalMusicAdapter localMusicAdapter) {
        }

        @Override
        public void onClickItemMenuListener(LocalMusicAdapter localMusicAdapter, List<MusicListView> localLists) {
        }

        @Override
        public MvpController getMvpController() {
            return null;
        }

        @Override
        public Activity getActivity() {
            return null;
        }
    };

    interface IView extends MvpView {
        void showVisibility(int visibility);
        void setAdapter(LocalMusicAdapter localMusicAdapter);
        void onClickItemMenuListener(LocalMusicAdapter localMusicAdapter, List<MusicListView> localLists);
        Activity getActivity();
    }

    /**
     * checkFormat both checks the keyword and, when it is blank, reloads the full list.
     */
    interface IPresenter extends LifeCycle {
        void initList();
        boolean checkFormat(String keyword);
        void deleteItem(MusicListView musicListView);
        void getSearchResult(String keyword);
    }
}
