/*
 * Declares the search screen's view and presenter roles, plus a no-op view whose getActivity
 * returns null. SearchActivityPresenter checks for that null before it shows a toast.
 */
package cn.welvalor.lightmusic.activity.SearchActivity;

import android.app.Activity;

import cn.welvalor.lightmusic.mvp.LifeCycle;
import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

public class SearchActivityContract {
    static IView emptyView = new IView() {
        @Override
        public MvpController getMvpController() {
            return null;
        }

        @Override
        public void setAdapter(SearchAdapter searchAdapter) {

        }

        @Override
        public Activity getActivity() {
            return null;
        }
    };

    interface IView extends MvpView {
        void setAdapter(SearchAdapter searchAdapter);

        Activity getActivity();
    }

    /**
     * Takes the raw key; SearchActivity filters out blank keys before calling.
     */
    interface IPresenter extends LifeCycle {
        void getSearchResult(String key);
    }
}
