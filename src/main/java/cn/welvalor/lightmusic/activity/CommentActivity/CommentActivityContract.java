/*
 * Declares the two interfaces through which the comment screen and its presenter talk, plus an
 * empty IView. IView holds what the presenter may do to the screen: install the adapter and
 * listeners, toggle the send button, clear the input, show the empty hint, and reach resources,
 * preferences and the Activity. IPresenter holds the requests the screen makes: fetch a page, post
 * a comment, agree with a comment, and reset the shared list and end flag. The empty view is what
 * the presenter falls back to through getEmptyView. All its setters do nothing and all its getters
 * return null, so callers must check getActivity before using it.
 */
package cn.welvalor.lightmusic.activity.CommentActivity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvalor.lightmusic.commonAdapter.CommentAdapter;
import cn.welvalor.lightmusic.mvp.LifeCycle;
import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

public class CommentActivityContract {

    /************
     *
     * 【IView】
     *
     * ****************/
    interface IView extends MvpView {

        /************
         *
         * addScrollListener 拖拽监听
         *
         * ****************/
        void addScrollListener(String musicId,String sort);

        /************
         *
         * 设置适配器
         *
         * ********************/
        void setAdapter(CommentAdapter commentAdapter);

        /************
         *
         * 得到对应语言
         *
         * *****************/
        String getLanguage(int languageId);

        /************
         *
         * 获取SharedPreferences
         *
         * ******************/
        SharedPreferences getSharedPreferences(String name);

        /**
         *
         * 设置发送评论可点击
         *
         * */
        void setSendCommentEnable(boolean isEnable);

        /**
         *
         * 设置评论输入框的文本内容
         *
         *
         * */
        void setCommentEditText(String s);

        /**
         *
         * 设置空提示的可见性
         *
         *
         * */
        void setEmptyCueVisible(int visible);

        /**
         *
         * 点击侦听事件
         *
         *
         * */
        void addClickListener();

        /**
         * Used by the presenter as the context for toasts and for building the adapter.
         */
        Activity getActivity();

    }

    /************
     *
     * 【IPresenter】
     *
     * *******************/
    interface IPresenter extends LifeCycle {

        /***************
         *
         * 初始化Presenter数据
         *
         * *******************/
        void initPresenter();

        /************
         *
         * 获取评论网络请求数据
         *
         * *******************/
        void getComment(String music_id,String page,String sort,boolean continueLoading);

        /**
         *
         * 发布评论
         *
         * */
        void sendComment(String musicId,String commentContent);

        /***************
         *
         * 赞同网络请求数据
         *
         * *******************/
        void agreeMusicComment(int commentId, ImageView imageButton, TextView agreeNumber);

        /***************
         *
         * 清除临时数据
         *
         * *******************/
        void clearCommentTempLists();

        /***************
         *
         * 设置加载数据
         *
         * *******************/
        void setLoadingComplete(boolean loadingComplete);

        /***************
         *
         * 得到加载是否到顶数据
         *
         * *******************/
        boolean getLoadingComplete();

    }

    /************
     *
     * 使用【空对象模式】 EmptyView
     *
     * *********/
    static IView emptyView = new IView() {
        // Does nothing, so a response that arrives after the screen is gone installs no listener.
        @Override
        public void addScrollListener(String musicId,String sort) {
        }

        @Override
        public void setAdapter(CommentAdapter commentAdapter) {
        }

        @Override
        public String getLanguage(int languageId) {
            // Returns null, so a toast built from it would have no text.
            return null;
        }

        @Override
        public SharedPreferences getSharedPreferences(String name) {
            return null;
        }

        @Override
        public MvpController getMvpController() {
            // Returns null; the view has no controller.
            return null;
        }

        @Override
        public void setSendCommentEnable(boolean isEnable) {

        }

        @Override
        public void setCommentEditText(String s) {

        }

        @Override
        public void setEmptyCueVisible(int visible) {

        }

        @Override
        public void addClickListener() {

        }

        @Override
        public Activity getActivity() {
            // Returns null; the presenter's error callbacks check this before showing a toast.
            return null;
        }
    };

}
