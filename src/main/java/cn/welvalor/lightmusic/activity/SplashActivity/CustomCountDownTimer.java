package cn.welvalor.lightmusic.activity.SplashActivity;

import android.os.Handler;
import android.os.Looper;

/**
 * 启动页倒计时：calls onTicker once a second on the main thread with the seconds left (time down to
 * 1), then onFinish. cancel stops it, so neither runs afterwards.
 */
public class CustomCountDownTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int time;
    private final ICountDownHandler countDownHandler;
    private int remaining;

    public interface ICountDownHandler {
        void onTicker(int seconds);

        void onFinish();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remaining > 0) {
                countDownHandler.onTicker(remaining--);
                handler.postDelayed(this, 1000);
            } else {
                countDownHandler.onFinish();
            }
        }
    };

    public CustomCountDownTimer(int time, ICountDownHandler countDownHandler) {
        this.time = time;
        this.countDownHandler = countDownHandler;
    }

    public void start() {
        handler.removeCallbacks(tick);
        remaining = time;
        handler.post(tick);
    }

    public void cancel() {
        handler.removeCallbacks(tick);
    }
}
