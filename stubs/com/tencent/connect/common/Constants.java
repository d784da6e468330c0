package com.tencent.connect.common;

/*
 * Stand-in for the QQ open SDK's com.tencent.connect.common.Constants: the request code of QQ sign-in
 * (a case label in the app, so a compile-time constant).
 */
public class Constants {

    public static final int REQUEST_LOGIN = 11101;
}
