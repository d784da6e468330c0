package cn.welvalor.lightmusic.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Turns headset and Bluetooth events into player commands. The service registers one instance for
 * plug/connection changes and the class as its media-button receiver; the system makes the
 * latter from the manifest, so the listener is kept in a static field that every instance reaches.
 */
public class HeadsetButtonReceiver extends BroadcastReceiver {
    private static onHeadsetListener headsetListener;

    public interface onHeadsetListener {
        // 耳机插入或蓝牙连接
        void receiverPlay();

        // 耳机拔出或蓝牙断开
        void receiverPause();

        void playOrPause();

        void playNext();

        void playPrevious();
    }

    public void setOnHeadsetListener(onHeadsetListener listener) {
        headsetListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The current plug state arrives as a sticky broadcast on registering; it is not an event.
        if (headsetListener == null || action == null || isInitialStickyBroadcast()) {
            return;
        }
        switch (action) {
            case Intent.ACTION_HEADSET_PLUG:
                if (intent.getIntExtra("state", 0) == 1) {
                    headsetListener.receiverPlay();
                } else {
                    headsetListener.receiverPause();
                }
                break;
            case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
                if (state == BluetoothAdapter.STATE_CONNECTED) {
                    headsetListener.receiverPlay();
                } else if (state == BluetoothAdapter.STATE_DISCONNECTED) {
                    headsetListener.receiverPause();
                }
                break;
            case Intent.ACTION_MEDIA_BUTTON:
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // 按键抬起时执行一次
                if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
                    return;
                }
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        headsetListener.playOrPause();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        headsetListener.receiverPlay();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        headsetListener.receiverPause();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        headsetListener.playNext();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        headsetListener.playPrevious();
                        break;
                }
                break;
        }
    }
}
