/*
 * Declares the contract between the browser screen and its presenter. IView gives the presenter
 * the activity, localized strings, preferences, navigation and web-view visibility. IPresenter
 * gives the screen fullscreen custom-view handling, QQ sharing and image saving. emptyView is a
 * do-nothing IView that the presenter supplies as its empty view.
 */
package cn.welvalor.lightmusic.activity.BrowserActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebChromeClient;

import cn.welvalor.lightmusic.mvp.LifeCycle;
import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

public class BrowserActivityContract {

    /**
     * Every void method here does nothing and every getter returns null, so code that receives
     * this view gets a null Activity, preferences, controller and strings instead of a live
     * screen.
     */
    static IView emptyView = new IView(){

        @Override
        public void setWebViewVisible(int visibility) {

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
        public MvpController getMvpController() {
            return null;
        }

        @Override
        public Activity getActivity() {
            return null;
        }

        @Override
        public String getLanguage(int stringSource) {
            return null;
        }

        @Override
        public void mStartActivity(Intent intent) {

        }

        /**
         * 打开指定的Activity
         *
         * @param targetPageClass 指定页面的Class对象
         */
        @Override
        public void mStartActivity(Class<?> targetPageClass) {

        }
    };

    interface IView extends MvpView {

        Activity getActivity();

        /**
         * The presenter passes R.string resource ids here and uses the returned text in toasts,
         * and once as a String.format pattern.
         */
        String getLanguage(int stringSource);

        // 获取SharedPreferences
        SharedPreferences getSharedPreferences(String name);

        // 获取SharedPreferences Editor
        SharedPreferences.Editor getSharedPreferencesEditor(String name);

        /**
         * 打开指定的Activity
         *
         * @param targetPageClass 指定页面的Class对象
         */
        void mStartActivity(Class<?> targetPageClass);

        /**
         * 打开指定的Activity
         *
         * @param intent 要打开Activity的Intent
         */
        void mStartActivity(Intent intent);

        /**
         * 设置网页显示的属性
         *
         * @param visible 是否显示
         */
        void setWebViewVisible(int visible);
    }


    /**
     * Besides the LifeCycle callbacks it inherits, the presenter owns a fullscreen video view, the
     * QQ client and the image-saving work.
     */
    interface IPresenter extends LifeCycle {

        /**
         * 获取自定义的视图
         *
         * @return 自定义的视图
         */
        View getCustomView();

        /**
         * 显示自定义的视图
         *
         * @param customView         自定义的视图
         * @param customViewCallback 自定义视图的回调
         */
        void showCustomView(View customView, WebChromeClient.CustomViewCallback customViewCallback);

        /**
         * Must be called before shareToQQ, because shareToQQ uses the client created here without
         * checking it.
         */
        void initTencent();

        /**
         * In the presenter, isQZone true sets the flag that opens Qzone automatically, and false
         * hides the Qzone item in the share dialog.
         */
        void shareToQQ(boolean isQZone, String title, String text, String url, String imgUrl);

        /**
         * 隐藏自定义的视图
         */
        void hideCustomView();

        /**
         * 将图片url转换成图片
         * @param picUrl 图片地址
         */
        void url2bitmap(String picUrl);
    }

}
