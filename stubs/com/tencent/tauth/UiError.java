package com.tencent.tauth;

/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.UiError: the error type of IUiListener.onError.
 * The stand-in never fails, so nothing creates one.
 */
public class UiError {
}
