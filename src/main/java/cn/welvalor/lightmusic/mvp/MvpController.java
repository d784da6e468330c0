/*
 * Passes host lifecycle events on to the registered presenters. PokemonMvpPresenter's one-argument
 * constructor registers a presenter through savePresenter. Each LifeCycle method here then loops
 * over the stored presenters and makes the same call on every entry, with the same arguments.
 * onCreate and onActivityCreated are the exceptions: they first swap null arguments for empty
 * ones.
 */
package cn.welvalor.lightmusic.mvp;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

//将控制器的生命周期和Activity生命周期绑定的类
public class MvpController implements LifeCycle {
    /**
     * A HashSet, so the order in which presenters hear an event is not defined, and a presenter
     * equal to one already stored is kept once.
     */
    private Set<LifeCycle> lifeCycles = new HashSet<>();

    /**
     * 存储生命周期
     *
     * @param lifeCycle 生命周期对象
     */
    public void savePresenter(LifeCycle lifeCycle) {
        lifeCycles.add(lifeCycle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent, Bundle bundle) {
        // On the first pass a null intent or bundle is replaced by an empty one, so every
        // presenter gets non-null values and all of them share the same instances.
        // savedInstanceState is passed through unchanged. With no presenters stored, nothing is
        // created.
        for (LifeCycle lifeCycle : lifeCycles) {
            if (intent == null) {
                intent = new Intent();
            }
            if (bundle == null) {
                bundle = new Bundle();
            }
            lifeCycle.onCreate(savedInstanceState, intent, bundle);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState, Intent intent, Bundle bundle) {
        // Same null replacement as onCreate, for the same reason.
        for (LifeCycle lifeCycle : lifeCycles) {
            if (intent == null) {
                intent = new Intent();
            }
            if (bundle == null) {
                bundle = new Bundle();
            }
            lifeCycle.onActivityCreated(savedInstanceState, intent, bundle);
        }
    }

    @Override
    public void onDestroy() {
        // Presenters are told first and only then is the set emptied. Later events reach nobody
        // until savePresenter is called again; no other method here clears it.
        for (LifeCycle lifeCycle : lifeCycles) {
            lifeCycle.onDestroy();
        }
        lifeCycles.clear();
    }

    @Override
    public void onViewDestroy() {
        for (LifeCycle lifeCycle : lifeCycles) {
            lifeCycle.onViewDestroy();
        }
    }

    @Override
    public void onResume() {
        for (LifeCycle lifeCycle : lifeCycles) {
            lifeCycle.onResume();
        }
    }

    @Override
    public void onPause() {
        for (LifeCycle lifeCycle : lifeCycles) {
            lifeCycle.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        for (LifeCycle lifeCycle : lifeCycles) {
            lifeCycle.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (LifeCycle lifeCycle : lifeCycles) {
            lifeCycle.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void attachView(MvpView view) {
        for (LifeCycle lifeCycle : lifeCycles) {
            lifeCycle.attachView(view);
        }
    }

    @Override
    public void destroyView() {
        for (LifeCycle lifeCycle : lifeCycles) {
            lifeCycle.destroyView();
        }
    }

    @Override
    public void onStart() {
        for (LifeCycle lifeCycle : lifeCycles) {
            lifeCycle.onStart();
        }
    }

    @Override
    public void onStop() {
        for (LifeCycle lifeCycle : lifeCycles) {
            lifeCycle.onStop();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (LifeCycle lifeCycle : lifeCycles) {
           lifeCycle.onNewIntent(intent);
        }
    }
}
