package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stand-in for the QQ open SDK's com.tencent.connect.UserInfo: the profile of the signed-in account,
 * made up like the account itself (Tencent.login): its nickname and an empty avatar.
 */
public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject info = new JSONObject();
        try {
            info.put("ret", 0);
            info.put("nickname", "QQ用户" + token.getOpenId().substring(0, 4));
            info.put("figureurl_2", "");
            info.put("figureurl_qq_2", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // On the UI thread, as the SDK answers.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onComplete(info);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(info));
        }
    }
}
