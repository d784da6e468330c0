package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (a vendor jar no registry serves; the app
 * only carries the placeholder app id). It signs in and shares with no network and no QQ app: login
 * completes at once through its listener with an account made up for this device, and a share reports
 * completion. It never claims anything beyond a plain QQ sign-in.
 */
public class Tencent {

    private final Context context;
    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.context = context.getApplicationContext();
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /*
     * The real SDK opens QQ's sign-in page and hands its result back through onActivityResultData;
     * here the made-up account is delivered to the listener straight away, on the UI thread.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String openId = id("openid:" + token.getAppId() + ":" + (device != null ? device : Build.FINGERPRINT));
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", openId);
            response.put("access_token", id("token:" + openId));
            response.put("expires_in", "7776000");
            response.put("nickname", "QQ用户" + openId.substring(0, 4));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setOpenId(openId);
        setAccessToken(response.optString("access_token"), response.optString("expires_in"));
        activity.runOnUiThread(() -> listener.onComplete(response));
        return 0;
    }

    // Login completes inside login(), so no activity result ever carries one to hand over.
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    // Nothing is sent anywhere: the share reports completion with ret 0.
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        activity.runOnUiThread(() -> listener.onComplete(response));
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    // A 32-digit upper-case hex id, stable for the same seed (the form QQ's ids take).
    public static String id(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "").toUpperCase();
    }
}
