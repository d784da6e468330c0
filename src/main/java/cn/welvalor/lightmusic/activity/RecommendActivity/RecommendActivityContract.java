/*
 * Declares the contract between RecommendActivity, which implements IView, and
 * RecommendActivityPresenter, which implements IPresenter, plus a do-nothing IView. The presenter
 * drives the screen only through IView and returns emptyView from getEmptyView for
 * BaseMvpPresenter to fall back on.
 */
package cn.welvalor.lightmusic.activity.RecommendActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.adapter.MainTab3ClassMusicAdapter;
import cn.welvalor.lightmusic.mvp.LifeCycle;
import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

import java.util.List;

public class RecommendActivityContract {
    /**
     * finish() is met by the Activity method that RecommendActivity inherits; the other methods
     * are written out there.
     */
    interface IView extends MvpView {
        void setBannerBackground(Drawable drawable);
        void setBannerBackground(int source);
        void setBannerText(String text);
        void bindOnRefresh(List<MusicListView> recommendLists);
        void setAdapter(MainTab3ClassMusicAdapter adapter);
        void mStartActivity(Class<?> cls);
        void mStartActivity(Intent intent);
        void finish();
        String getLanguage(int res);
        SharedPreferences getSharedPreferences (String name);
        SharedPreferences.Editor getSharedPreferencesEditor(String name);
        Activity getActivity();
    }

    /**
     * The activity calls initPresenter, setListId and initGetNetwork in that order; the refresh
     * listener later calls getAlbumCache and getListContent.
     */
    interface IPresenter extends LifeCycle {
        void setListId(int listId);
        void initGetNetwork();
        void initPresenter();
        void getAlbumCache(int listId, boolean isDownNew);
        void getAlbumBanner(final int listId);
        void getSqlRecommendList(int listId);
        void getListContent(final int listId);
    }

    /**
     * Every method does nothing, and those that return a value return null, so callers of
     * getActivity, getLanguage or the preference methods get null.
     */
    static RecommendActivityContract.IView emptyView = new RecommendActivityContract.IView() {

        @Override
        public void setBannerBackground(Drawable drawable) {

        }

        @Override
        public void setBannerBackground(int source) {

        }

        @Override
        public void setBannerText(String text) {

        }

        @Override
        public void bindOnRefresh(List<MusicListView> recommendLists) {

        }

        @Override
        public void setAdapter(MainTab3ClassMusicAdapter adapter) {

        }

        @Override
        public void mStartActivity(Class<?> cls) {

        }

        @Override
        public void mStartActivity(Intent intent) {

        }

        @Override
        public String getLanguage(int res) {
            return null;
        }

        @Override
        public SharedPreferences getSharedPreferences(String name) {
            return null;
        }

        @Override
        public SharedPreferences.Editor getSharedPreferencesEditor(String name) {
            return null;
        }

        @Override
        public Activity getActivity() {
            return null;
        }

        @Override
        public void finish() {

        }

        @Override
        public MvpController getMvpController() {
            return null;
        }
    };
}
