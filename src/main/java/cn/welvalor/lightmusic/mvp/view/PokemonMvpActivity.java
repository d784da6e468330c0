package cn.welvalor.lightmusic.mvp.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

/**
 * 绑定了生命周期的Activity基类
 * Every activity callback is forwarded to the controller, and from there to every presenter saved
 * with it. The constructor takes no context, so helpers may still be made with new.
 */
public class PokemonMvpActivity extends AppCompatActivity implements MvpView {

    // One controller per activity, ready before any presenter saves itself in onCreate.
    private final MvpController mvpController = new MvpController();

    @Override
    public MvpController getMvpController() {
        return mvpController;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mvpController.onCreate(savedInstanceState, intent, intent == null ? null : intent.getExtras());
    }

    @Override
    protected void onStart() {
        super.onStart();
        mvpController.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mvpController.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mvpController.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mvpController.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mvpController.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mvpController.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mvpController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 界面销毁时先移除监听，再通知销毁；控制器随后清空它保存的presenter
        mvpController.destroyView();
        mvpController.onDestroy();
    }
}
