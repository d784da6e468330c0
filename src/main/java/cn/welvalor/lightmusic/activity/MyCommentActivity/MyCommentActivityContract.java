/*
 * Defines how the comment screen and its presenter talk: IView lists what the presenter may ask of
 * the screen, IPresenter what the screen asks of the presenter. emptyView is an IView whose void
 * methods do nothing and whose getActivity, getLanguage and getMvpController return null; the
 * presenter hands it out from getEmptyView.
 */
package cn.welvalor.lightmusic.activity.MyCommentActivity;

import android.app.Activity;
import android.content.Intent;

import cn.welvalor.lightmusic.MyCommentListView;
import cn.welvalor.lightmusic.mvp.LifeCycle;
import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

import java.util.List;

public class MyCommentActivityContract {
    interface IView extends MvpView{

        void bindOptionEvent();
        void setAdapter(MyCommentAdapter myCommentAdapter);
        void mStartActivity(Class<?> cls);
        void mStartActivity(Intent intent);
        Activity getActivity();
        String getLanguage(int language);
        /**
         * Passing true stops all further bottom-of-list page requests.
         */
        void setLoadingComplete(boolean flag);
        /**
         * visibility takes a View visibility value such as View.VISIBLE.
         */
        void setShowEmptyCue(int visibility, String emptyCue);

    }

    interface IPresenter extends LifeCycle {
        /**
         * page is a decimal string. continueLoading true relies on an adapter built by an earlier
         * first load; false builds a new one.
         */
        void getMyComment(String uid, String android_token, String page, Boolean continueLoading);
        void deleteComment(int id, String uid, String android_token, String page);
        /**
         * Returns the live list that backs the adapter, so a removal shows after
         * notifyDataSetChanged.
         */
        List<MyCommentListView> getCommentTempLists();
        MyCommentAdapter getMyCommentAdapter();

    }

    /**
     * Because getActivity and getLanguage return null here, callers that may get this view have to
     * check for null before using them, as deleteComment's onError does.
     */
    static IView emptyView = new IView() {

        @Override
        public void bindOptionEvent() {

        }

        @Override
        public void setAdapter(MyCommentAdapter myCommentAdapter) {

        }

        @Override
        public void mStartActivity(Class<?> cls) {

        }

        @Override
        public void mStartActivity(Intent intent) {

        }

        @Override
        public Activity getActivity() {
            return null;
        }

        @Override
        public String getLanguage(int language) {
            return null;
        }

        @Override
        public void setLoadingComplete(boolean flag) {

        }

        @Override
        public MvpController getMvpController() {
            return null;
        }

        @Override
        public void setShowEmptyCue(int visibility, String emptyCue) {

        }
    };

}
