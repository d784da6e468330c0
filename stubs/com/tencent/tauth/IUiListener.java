package com.tencent.tauth;

/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (the SDK is a vendor jar no registry
 * serves). The callback of every SDK request; the stand-in only ever calls onComplete.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();

    void onWarning(int code);
}
