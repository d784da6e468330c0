package cn.welvalor.lightmusic.network_tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * Every address the app asks its server for. All of them are built from one base address: the
 * system property "lightmusic.server" if it is set, else the key "server.url" of the class-path
 * resource /server.properties (here it points at stubs/server, which answers every path below).
 * <p>
 * Arguments go inside the URL, because GET requests send no parameters. The bundled pages reach
 * the public String methods by name through BrowserActivity.getInterface.
 */
public class GetHttpInterface {
    private static String fileUrl;

    public GetHttpInterface() {
    }

    /**
     * The base address, ending with "/". The system property is read on every call, so a test can
     * point the app at a server started on a free port.
     */
    private static String base() {
        String url = System.getProperty("lightmusic.server");
        if (url == null) {
            url = fileUrl();
        }
        return url.endsWith("/") ? url : url + "/";
    }

    private static synchronized String fileUrl() {
        if (fileUrl == null) {
            Properties properties = new Properties();
            try (InputStream in = GetHttpInterface.class.getResourceAsStream("/server.properties")) {
                if (in != null) {
                    properties.load(in);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileUrl = properties.getProperty("server.url");
            if (fileUrl == null) {
                throw new IllegalStateException("server.url is missing from /server.properties");
            }
        }
        return fileUrl;
    }

    private static String api(String name) {
        return base() + "api/" + name;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Suffix of every broadcast action the app sends and receives ("finish", "play", ...). It must
     * be the same for every instance, because senders and receivers are different objects.
     */
    public String getBroadcastSuffix() {
        return "cn.welvalor.lightmusic.broadcast";
    }

    /**
     * Id of the player notification; message notifications take ids from this + 1000.
     */
    public int getNotificationId() {
        return 1210;
    }

    // region Splash, access gate and account

    public String getSplashBackground() {
        return api("getSplashBackground");
    }

    public String checkAccessPassword() {
        return api("checkAccessPassword");
    }

    public String getLogin() {
        return api("getLogin");
    }

    public String getRegister() {
        return api("getRegister");
    }

    public String updateAppToken() {
        return api("updateAppToken");
    }

    public String retrievePassword() {
        return api("retrievePassword");
    }

    public String resetPassword() {
        return api("resetPassword");
    }

    public String getPasswordVerification() {
        return api("getPasswordVerification");
    }

    public String getChangePassword() {
        return api("getChangePassword");
    }

    public String authenticateUsers() {
        return api("authenticateUsers");
    }

    public String generateAuthorizationCode() {
        return api("generateAuthorizationCode");
    }

    public String getUnreadNum() {
        return api("getUnreadNum");
    }

    public String getUserInfo() {
        return api("getUserInfo");
    }

    public String checkQQBind() {
        return api("checkQQBind");
    }

    public String qqBindAccount() {
        return api("qqBindAccount");
    }

    public String qqBindCreateAccount() {
        return api("qqBindCreateAccount");
    }

    // endregion

    // region Home, categories and recommend lists

    public String getNavRecommendList() {
        return api("getNavRecommendList");
    }

    public String getBanner() {
        return api("getBanner");
    }

    public String getHomeNotice() {
        return api("getHomeNotice");
    }

    public String getSongRecommendList() {
        return api("getSongRecommendList");
    }

    public String getPostRecommendList() {
        return api("getPostRecommendList");
    }

    public String getNews() {
        return api("getNews");
    }

    public String getClassFirst() {
        return api("getClassFirst");
    }

    public String getClassSecond(String listID) {
        return api("getClassSecond?list_id=" + encode(listID));
    }

    public String getClassMusic(String listID, String sublistID) {
        return api("getClassMusic?list_id=" + encode(listID) + "&sublist_id=" + encode(sublistID));
    }

    public String getSongRecommendBanner(int listId) {
        return api("getSongRecommendBanner?id=" + listId);
    }

    public String getRecommendContentList(int listId) {
        return api("getRecommendContentList?id=" + listId);
    }

    /**
     * Already holds a query, because the caller appends "&music_id_str=" and the ids.
     */
    public String getBbsPostDetailMusicInfo() {
        return api("getBbsPostDetailMusicInfo?from=app");
    }

    public String getTopMusic() {
        return api("getTopMusic");
    }

    public String getSearchResult() {
        return api("getSearchResult");
    }

    // endregion

    // region Comments, collects, messages and the player

    public String getComment() {
        return api("getComment");
    }

    public String addComment() {
        return api("addComment");
    }

    public String agreeMusicComment() {
        return api("agreeMusicComment");
    }

    public String getMyComment() {
        return api("getMyComment");
    }

    /**
     * Deletes the caller's comment id, or its system message id when the body has no "page".
     */
    public String deleteMyComment(String id) {
        return api("deleteMyComment?id=" + encode(id));
    }

    public String getCommentScrollText() {
        return api("getCommentScrollText");
    }

    public String getSelectCollectState() {
        return api("getSelectCollectState");
    }

    public String setCollect() {
        return api("setCollect");
    }

    public String getMyCollect() {
        return api("getMyCollect");
    }

    public String deleteMyCollectMusic() {
        return api("deleteMyCollectMusic");
    }

    public String collectMoveUp() {
        return api("collectMoveUp");
    }

    public String collectMoveDown() {
        return api("collectMoveDown");
    }

    public String setPlayCount() {
        return api("setPlayCount");
    }

    public String createShareMusic() {
        return api("createShareMusic");
    }

    public String getSystemMessages() {
        return api("getSystemMessages");
    }

    public String feedback() {
        return api("feedback");
    }

    public String getAppUpdate() {
        return api("getAppUpdate");
    }

    // endregion

    // region Guess-the-song game of a recommend list (called by name from its bundled page)

    public String gameRecommendGuessSong(String recId) {
        return api("gameRecommendGuessSong?rec_id=" + encode(recId));
    }

    public String gameRecommendGuessSongGenerate(String recId) {
        return api("gameRecommendGuessSongGenerate?rec_id=" + encode(recId));
    }

    public String gameRecommendGuessSongCorrection(String recId) {
        return api("gameRecommendGuessSongCorrection?rec_id=" + encode(recId));
    }

    // endregion

    // region Bundled pages' own data (called by name through getInterface; the pages post their arguments)

    // Forum: posts, a post, the user's collected posts, notifications and chats

    public String getBbsPostList() {
        return api("getBbsPostList");
    }

    public String getBbsPostDetail() {
        return api("getBbsPostDetail");
    }

    public String getMyCollectPost() {
        return api("getMyCollectPost");
    }

    public String getMyNotification() {
        return api("getMyNotification");
    }

    public String getMyChatList() {
        return api("getMyChatList");
    }

    // Users: follow lists, blacklist, search

    public String getFollowList() {
        return api("getFollowList");
    }

    public String getMyBlacklist() {
        return api("getMyBlacklist");
    }

    public String removeBlacklist() {
        return api("removeBlacklist");
    }

    public String searchUser() {
        return api("searchUser");
    }

    // Song lists: public and own lists, one list, a new list, a song added to a list

    public String getPublicSongList() {
        return api("getPublicSongList");
    }

    public String getMySongList() {
        return api("getMySongList");
    }

    public String getSongListDetail() {
        return api("getSongListDetail");
    }

    public String createSongList() {
        return api("createSongList");
    }

    public String addSongListMusic() {
        return api("addSongListMusic");
    }

    // Points: daily sign-in, the points store

    public String getSignInInfo() {
        return api("getSignInInfo");
    }

    public String pointsSignIn() {
        return api("pointsSignIn");
    }

    public String getPointsStore() {
        return api("getPointsStore");
    }

    public String buyPointsItem() {
        return api("buyPointsItem");
    }

    // Atlas, theatre (videos) and cartoon (comics)

    public String getAtlasList() {
        return api("getAtlasList");
    }

    public String getTheatreList() {
        return api("getTheatreList");
    }

    public String getCartoonList() {
        return api("getCartoonList");
    }

    // endregion

    // region Pages opened in the browser

    public String getUserAgreement() {
        return base() + "page/agreement.html";
    }

    public String getUserPrivacyProtocol() {
        return base() + "page/privacy.html";
    }

    public String getExperience(String uid) {
        return base() + "page/experience?uid=" + encode(uid);
    }

    public String myProps(String uid, String androidToken) {
        return base() + "page/props?uid=" + encode(uid) + "&android_token=" + encode(androidToken);
    }

    /**
     * Has no query: the caller appends "?pwd=...&token=...".
     */
    public String getHttpHome() {
        return base() + "web/home";
    }

    // endregion
}
