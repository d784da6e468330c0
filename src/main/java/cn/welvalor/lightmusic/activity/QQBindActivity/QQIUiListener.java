/*
 * Adapts the Tencent SDK listener so subclasses override only doComplete and receive the response
 * already cast to JSONObject; error, cancel and warning do nothing.
 */
package cn.welvalor.lightmusic.activity.QQBindActivity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQIUiListener implements IUiListener {
    @Override
    public void onComplete(Object response) {
        // A response that is not a JSONObject throws ClassCastException here.
        doComplete((JSONObject) response);
    }

    protected void doComplete(JSONObject values) {

    }

    @Override
    public void onError(UiError e) {
    }

    @Override
    public void onCancel() {
    }
    @Override
    public void onWarning(int code){

    }
}
