/*
 * Queries and toggles whether a music item is collected for the signed-in user by posting to
 * server endpoints from GetHttpInterface. Both selectCollectState and collect read uid and
 * android_token from the user_info preferences and post them with the music id through the
 * inherited okHttpClient. They report back on the UI thread via runOnUiThread. A missing uid or
 * token calls onNotLanded instead of sending anything. The matching listener must be set first,
 * because both result paths call it without a null check.
 */
package cn.welvalor.lightmusic.tool;

import android.content.Context;
import android.content.SharedPreferences;

import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CollectUtils extends BaseActivity {
    private final Context context;
    private OnCollectListener onCollectListener;
    private OnAddCollectListener onAddCollectListener;

    public CollectUtils(Context context) {
        this.context = context;
    }

    public void selectCollectState(int musicId) {
        // Both values must be present; if either one is missing, the user counts as not signed in.
        SharedPreferences userInfo = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String uid = userInfo.getString("uid", null);
        String appToken = userInfo.getString("android_token", null);
        if (uid != null && appToken != null) {
            GetHttpInterface getHttpInterface = new GetHttpInterface();
            FormBody formBody = new FormBody.Builder()
                    .add("uid", uid)
                    .add("android_token", appToken)
                    .add("music_id", String.valueOf(musicId))
                    .build();
            Request request = new Request.Builder()
                    .url(getHttpInterface.getSelectCollectState())
                    .post(formBody)
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                // A network failure reports nothing to the listener.
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Read on the OkHttp thread, because parsing and the callback happen in the
                    // Runnable posted to the UI thread.
                    String res = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(res);
                                // The listener hears back only when code is "1". Any other code, a
                                // missing key or bad JSON ends in the catch or silently, with no
                                // callback.
                                if ("1".equals(jsonObject.getString("code"))) {
                                    // A state of "1" means collected; any other state value means
                                    // not collected.
                                    if ("1".equals(jsonObject.getString("state"))) {
                                        onCollectListener.onCollectState(true);
                                    } else {
                                        onCollectListener.onCollectState(false);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } else {
            // The not-signed-in case is also posted through runOnUiThread, so every callback from
            // this method runs on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCollectListener.onNotLanded();
                }
            });
        }
    }

    public void setOnCollectStateListener(OnCollectListener onCollectListener) {
        this.onCollectListener = onCollectListener;
    }

    /**
     * Uses the same request shape as selectCollectState but posts to setCollect; the reply's state
     * reaches onCollect as true only when it is "1".
     */
    public void collect(int musicId) {
        SharedPreferences userInfo = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String uid = userInfo.getString("uid", null);
        String appToken = userInfo.getString("android_token", null);
        if (uid != null && appToken != null) {
            GetHttpInterface getHttpInterface = new GetHttpInterface();
            FormBody formBody = new FormBody.Builder()
                    .add("uid", uid)
                    .add("android_token", appToken)
                    .add("music_id", String.valueOf(musicId))
                    .build();
            Request request = new Request.Builder()
                    .url(getHttpInterface.setCollect())
                    .post(formBody)
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                // As in selectCollectState, failures and replies whose code is not "1" give no
                // callback.
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String res = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(res);
                                if ("1".equals(jsonObject.getString("code"))) {
                                    if ("1".equals(jsonObject.getString("state"))) {
                                        onAddCollectListener.onCollect(true);
                                    } else {
                                        onAddCollectListener.onCollect(false);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onAddCollectListener.onNotLanded();
                }
            });
        }
    }

    public void setOnAddCollectStateListener(OnAddCollectListener onAddCollectListener) {
        this.onAddCollectListener = onAddCollectListener;
    }

    /**
     * Used by selectCollectState: onCollectState carries the current status, and onNotLanded fires
     * when no credentials are stored.
     */
    public interface OnCollectListener {
        void onCollectState(boolean isCollect);

        void onNotLanded();
    }

    /**
     * Used by collect and set through setOnAddCollectStateListener.
     */
    public interface OnAddCollectListener {
        void onCollect(boolean state);

        void onNotLanded();
    }
}
