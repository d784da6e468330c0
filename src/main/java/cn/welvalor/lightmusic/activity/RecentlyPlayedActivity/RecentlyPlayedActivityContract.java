/*
 * Defines the view and presenter interfaces for the recently played screen. It also provides
 * emptyView, a do-nothing IView that the presenter returns from getEmptyView; its getActivity and
 * getMvpController return null.
 */
package cn.welvalor.lightmusic.activity.RecentlyPlayedActivity;

import android.app.Activity;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.mvp.LifeCycle;
import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

import java.util.List;

//最近播放
public class RecentlyPlayedActivityContract {

    interface IView extends MvpView {

        void showEmptyVisibility(int visibility);

        void setAdapter(RecentlyPlayedMusicAdapter adapter);

        /**
         * Receives the adapter together with the list it wraps, so the view can delete rows from
         * both.
         */
        void addMenuItemListener(RecentlyPlayedMusicAdapter adapter, List<MusicListView> recentlyPlayedLists);

        Activity getActivity();
    }

    interface IPresenter extends LifeCycle {

        void getHistoricalRecord();

    }


    /**
     * Its methods have empty bodies, and its getters return null, so a caller must not rely on
     * getActivity from it.
     */
    static IView emptyView = new IView() {
        @Override
        public MvpController getMvpController() {
            return null;
        }

        @Override
        public void showEmptyVisibility(int visibility) {

        }

        @Override
        public void setAdapter(RecentlyPlayedMusicAdapter adapter) {

        }

        @Override
        public void addMenuItemListener(RecentlyPlayedMusicAdapter adapter, List<MusicListView> recentlyPlayedLists) {

        }

        @Override
        public Activity getActivity() {
            return null;
        }
    };
}
