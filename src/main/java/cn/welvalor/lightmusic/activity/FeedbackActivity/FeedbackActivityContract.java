/*
 * Defines what the feedback activity and its presenter offer each other. The view supplies
 * strings, named preferences and its Activity, and the presenter loads its state and then sends
 * feedback.
 */
package cn.welvalor.lightmusic.activity.FeedbackActivity;

import android.app.Activity;
import android.content.SharedPreferences;

import cn.welvalor.lightmusic.mvp.LifeCycle;
import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

public class FeedbackActivityContract {

    interface IView extends MvpView{
        String getLanguage(int languageId);
        SharedPreferences getSharedPreferences(String name);
        Activity getActivity();
    }

    interface IPresenter extends LifeCycle{
        void initPresenter();
        void sendFeedback(String content);
    }

    /**
     * A single static view that holds no state; each of its four methods returns null, so callers
     * must check what they get back.
     */
    static IView emptyView = new IView() {
        @Override
        public String getLanguage(int languageId) {
            return null;
        }

        @Override
        public SharedPreferences getSharedPreferences(String name) {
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
