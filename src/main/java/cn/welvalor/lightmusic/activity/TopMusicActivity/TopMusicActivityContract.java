/*
 * Declares the view and presenter sides of the top-chart screen. It also holds emptyView, a
 * do-nothing view whose getActivity and getMvpController return null, which the presenter uses as
 * its fallback view.
 */
package cn.welvalor.lightmusic.activity.TopMusicActivity;

import android.app.Activity;

import cn.welvalor.lightmusic.mvp.LifeCycle;
import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

public class TopMusicActivityContract {
    /**
     * Callers must null-check getActivity() whenever this may be the current view, as the
     * presenter's toast code does.
     */
    static IView emptyView = new IView() {
        @Override
        public void setAdapter(TopMusicAdapter adapter) {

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

    interface IView extends MvpView {
        Activity getActivity();

        void setAdapter(TopMusicAdapter adapter);
    }

    interface IPresenter extends LifeCycle {
        void initGetTopList();
    }
}
