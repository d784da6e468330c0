package cn.welvalor.lightmusic.tool;

public class PathConstant {
    /**
     * main
     */
    public static final String BBS_HOME = "file:///android_asset/bbs/bbs.html";
    //tab
    public static final String PERSONAL_CARD_MY_POST = "file:///android_asset/personalCard/my_post.html";
    public static final String PERSONAL_CARD_MY_COMMENT = "file:///android_asset/personalCard/my_comment.html";
    public static final String PERSONAL_CARD_MY_NOTIFICATION = "file:///android_asset/personalCard/my_notification.html";
    public static final String PERSONAL_CARD_MY_CHAT_LIST = "file:///android_asset/personalCard/my_chat.html";
    public static final String PERSONAL_CARD_MY_FOCUS = "file:///android_asset/personalCard/my_focus.html";
    public static final String PERSONAL_CARD_DATA_CARD = "file:///android_asset/personalCard/data_card.html";
    public static final String PERSONAL_CARD_SEARCH_USER = "file:///android_asset/personalCard/search_user.html";
    public static final String PERSONAL_CARD_MY_COLLECT_POST = "file:///android_asset/personalCard/my_collect_post.html";
    public static final String PERSONAL_CARD_MY_BLACKLIST = "file:///android_asset/personalCard/my_blacklist.html";

    public static final String BBS_POST_DETAIL = "file:///android_asset/bbs/detail.html";
    public static final String BBS_INIT = "file:///android_asset/bbs/init.html";


    public static final String POKEMON_ATLAS = "file:///android_asset/pokemonAtlas/pokemon_atlas.html";
    public static final String POKEMON_ATLAS_DETAIL = "file:///android_asset/pokemonAtlas/pokemon_atlas_detail.html";

    public static final String POKEMON_THEATRE = "file:///android_asset/pokemonTheatre/pokemon_theatre.html";

    public static final String POKEMON_CARTOON = "file:///android_asset/pokemonCartoon/pokemon_cartoon.html";

    public static final String USER_CENTER = "file:///android_asset/userDetails/user_details.html";

    public static final String PUBLIC_SONG_LIST = "file:///android_asset/publicSongList/song_list.html";
    public static final String PUBLIC_SONG_LIST_DETAIL = "file:///android_asset/publicSongList/song_list_detail.html";
    public static final String MY_SONG_LIST_DETAIL = "file:///android_asset/publicSongList/my_song_list_detail.html";

    public static final String MY_SONG_LIST = "file:///android_asset/mySongList/my_song_list.html";
    public static final String ADD_TO_MY_SONG_LIST = "file:///android_asset/mySongList/add_to_song_list.html";

    public static final String GUESSING_SONGS = "file:///android_asset/gameGuess/game_guess_song.html";


    public static final String POINTS_STORE = "file:///android_asset/pointsStore/points_store.html";

    public static final String POINTS_SIGN_IN = "file:///android_asset/signIn/signIn.html";

    /**
     * @param pagePath 页面地址
     * @param param key-value形式
     * @return 构造好的地址stringBuilder
     */
    public static StringBuilder generateLegalPath(String pagePath, String[] param) {
        // The '?' is appended unconditionally, so an empty param array yields "page.html?".
        StringBuilder stringBuilder = new StringBuilder(pagePath).append("?");
        for (int i = 0; i < param.length; i++) {
            // Even indexes are keys and get '='; odd indexes are values and get '&' unless they
            // are last. {"id","7","t","x"} on "a.html" gives "a.html?id=7&t=x". With an odd count
            // the last key is left as "key=" with no value. Keys and values are appended as given,
            // without URL encoding.
            if ((i & 1) == 0) {
                stringBuilder.append(param[i]).append("=");
            } else {
                if (i == param.length - 1) {
                    stringBuilder.append(param[i]);
                } else {
                    stringBuilder.append(param[i]).append("&");
                }
            }
        }
        return stringBuilder;
    }

}
