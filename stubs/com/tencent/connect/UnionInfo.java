package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stand-in for the QQ open SDK's com.tencent.connect.UnionInfo: the union id of the signed-in account,
 * made up from its open id (so stable for this device).
 */
public class UnionInfo {

    private final QQToken token;

    public UnionInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUnionId(final IUiListener listener) {
        final JSONObject info = new JSONObject();
        try {
            info.put("unionid", "UID_" + Tencent.id("unionid:" + token.getOpenId()));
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
