/*
 * Declares the lifecycle, view-binding, state-saving and activity-result callbacks a presenter
 * receives; MvpController implements the same interface, so one call on it is passed on to each
 * registered presenter.
 */
package cn.welvalor.lightmusic.mvp;

import android.content.Intent;
import android.os.Bundle;

public interface LifeCycle {
    void attachView(MvpView view);

    void onCreate(Bundle savedInstanceState, Intent intent, Bundle bundle);

    void onActivityCreated(Bundle savedInstanceState, Intent intent, Bundle bundle);

    void onDestroy();

    void onViewDestroy();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onNewIntent(Intent intent);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 界面销毁时移除相关的监听
     */
    void destroyView();
}
