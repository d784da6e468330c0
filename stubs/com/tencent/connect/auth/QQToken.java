package com.tencent.connect.auth;

/*
 * Stand-in for the QQ open SDK's com.tencent.connect.auth.QQToken: the signed-in account (app id, open
 * id, access token and its expiry) that Tencent hands to UserInfo and UnionInfo.
 */
public class QQToken {

    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresAt;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    // expiresIn is in seconds from now, as the sign-in result gives it.
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }
}
