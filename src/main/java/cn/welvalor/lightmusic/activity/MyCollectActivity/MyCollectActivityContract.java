/*
 * Declares the collect screen's presenter-view contract. IPresenter loads the list and moves or
 * deletes a row using uid and token. IView gives the presenter Android access and the setters that
 * show the list or the empty cue. emptyView is an IView whose methods do nothing and whose getters
 * return null.
 */
package cn.welvalor.lightmusic.activity.MyCollectActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.welvalor.lightmusic.mvp.LifeCycle;
import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

public class MyCollectActivityContract{

    /**
     * 收藏界面 p 层接口
     */
    interface IPresenter extends LifeCycle {
        // 初始化列表
        void initGetCollectList();
        // 音乐上移
        void moveUp(int position, String uid, String androidToken);
        // 音乐下移
        void moveDown(int position, String uid, String androidToken);
        // 删除收藏
        void deleteCollectMusic(String uid, String androidToken, int musicId, int position);
    }

    /**
     * 收藏界面 V层接口
     */
    interface IView extends MvpView{
        /**
         * Lets the presenter reach the hosting Activity; MyCollectActivity returns itself.
         */
        Activity getActivity();
        // 获取字符串资源
        String getLanguage(int id);
        // 获取SharedPreferences
        SharedPreferences getSharedPreferences(String name);
        // 获取SharedPreferences Editor
        SharedPreferences.Editor getSharedPreferencesEditor(String name);
        // 启动跳转页面活动
        void mStartActivity(Class<?> cls);

        /**
         * Overload for an Intent the caller has already built, rather than a bare class.
         */
        void mStartActivity(Intent intent);

        // 显示歌单为空
        void setShowEmptyCue(String content);
        // 传值显示列表
        void setAdapter(CollectMusicAdapter collectMusicAdapter);
        // 结束该界面
        void finish();
    }

    /**
     * 一个初始的空实现的IView实例
     */
    static IView emptyView = new IView() {
        @Override
        public Activity getActivity() {
            // Every getter in the empty view returns null, so a presenter bound to it must check
            // for null before use.
            return null;
        }

        @Override
        public String getLanguage(int id) {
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
        public void mStartActivity(Class<?> cls) {

        }

        @Override
        public void mStartActivity(Intent intent) {

        }

        @Override
        public void setShowEmptyCue(String content) {

        }

        @Override
        public void setAdapter(CollectMusicAdapter collectMusicAdapter) {

        }

        // finish does nothing, so a request to close the screen has no effect while no real view
        // is attached.
        @Override
        public void finish() {

        }

        @Override
        public MvpController getMvpController() {
            return null;
        }

    };
}
