/*
 * Contract between the settings screen and its presenter: the presenter runs the update check and
 * takes the text to show when no update is found, while the view offers navigation, string lookup
 * and its Activity. emptyView is an IView whose methods do nothing and whose getters return null.
 */
package cn.welvalor.lightmusic.activity.SystemActivity;

import android.app.Activity;
import android.content.Intent;

import cn.welvalor.lightmusic.mvp.LifeCycle;
import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

public class SystemActivityContract {

    /**
     * The view calls setNotUpdatedTextToast before getAppUpdate.
     */
    public interface IPresenter extends LifeCycle {
        void setNotUpdatedTextToast(String text);

        void getAppUpdate();
    }

    public interface IView extends MvpView {
        void finish();

        /**
         * 跳转页面 传入类对象
         */
        void mStartActivity(Class<?> cls);

        /**
         * 跳转页面 传入Intent
         */
        void mStartActivity(Intent intent);

        /**
         * 获取当前配置语言的字符串
         * @param code 字符串索引
         */
        String getLanguage(int code);

        Activity getActivity();
    }

    /**
     * Callers of getLanguage, getActivity or getMvpController on this view always get null.
     */
    static IView emptyView = new IView() {
        @Override
        public void finish() {

        }

        @Override
        public void mStartActivity(Class<?> cls) {

        }

        @Override
        public void mStartActivity(Intent intent) {

        }

        @Override
        public String getLanguage(int code) {
            return null;
        }

        @Override
        public Activity getActivity() {
            return null;
        }

        @Override
        public MvpController getMvpController() {
            return null;
        }
    };
}
