/*
 * Holds a presenter's view through a WeakReference, so the presenter does not keep the screen
 * reachable. getView falls back to the subclass's empty view once the reference is unset by
 * onDestroy or cleared by the garbage collector.
 */
package cn.welvalor.lightmusic.mvp.presenter;

import cn.welvalor.lightmusic.mvp.LifeCycle;
import cn.welvalor.lightmusic.mvp.MvpView;

import java.lang.ref.WeakReference;

/**
 * Presenter或者增加弱引用的功能
 */
public abstract class PokemonMvpPresenter<T extends MvpView> implements LifeCycle {

    //弱应用
    protected WeakReference<T> weakReference;

    protected PokemonMvpPresenter(){
        //这个方法是给无参情况的数据表示兼容
    }

    /**
     * getMvpController() must return a controller here, because savePresenter is called on it at
     * once. From then on this presenter receives every event that controller passes on.
     */
    public PokemonMvpPresenter(MvpView mvpView){
        //绑定View 绑定View生命周期
        attachView(mvpView);
        mvpView.getMvpController().savePresenter(this);
    }

    @Override
    public void attachView(MvpView view) {
        // A new reference is made only when none is held or a different view is held. The cast to
        // T is unchecked.
        if (weakReference==null){
            weakReference = new WeakReference<>((T) view);
        }else {
            T heldView = weakReference.get();
            if (heldView!=view){
                weakReference = new WeakReference<>((T) view);
            }
        }
    }

    @Override
    public void onDestroy() {
        weakReference = null;
    }

    protected T getView(){
        // Null after onDestroy or once the view is collected; either case returns getEmptyView().
        T cacheView = weakReference!=null?weakReference.get():null;
        return cacheView==null?getEmptyView():cacheView;
    }

    /**
     * 提供一个空视图，在View已被回收时使用
     * @return 空View
     */
    protected abstract T getEmptyView();
}
