/*
 * Gives every LifeCycle callback except attachView and onDestroy an empty body. A concrete
 * presenter can therefore extend this, override only the events it cares about and still supply
 * getEmptyView. attachView and onDestroy keep PokemonMvpPresenter's weak-reference handling.
 */
package cn.welvalor.lightmusic.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import cn.welvalor.lightmusic.mvp.MvpView;

/**
 * 空实现的BaseMvpPresenter
 * Presenter可以两个类继承：一个有实现的BaseMvpPresenter，一个继承没有实现的PokemonMvpPresenter
 */
public abstract class BaseMvpPresenter<T extends MvpView> extends PokemonMvpPresenter<T> {
    /**
     * Passing the view up binds it and registers this presenter with the view's MvpController.
     */
    public BaseMvpPresenter(T view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent, Bundle bundle) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState, Intent intent, Bundle bundle) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onViewDestroy() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void destroyView() {

    }
}
