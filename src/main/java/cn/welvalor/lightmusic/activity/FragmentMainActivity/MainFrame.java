package cn.welvalor.lightmusic.activity.FragmentMainActivity;

import android.content.SharedPreferences;

/**
 * Operations the main frame exposes: user prefs, unread count, graded-data state, night mode,
 * music listener and media-state updates.
 */
public interface MainFrame {

    SharedPreferences getFragmentUserInfo();
    int getMainBubbleNum();//获取新消息数量
    boolean getClassificationLoaded();//是否加载分级数据
    boolean getNightState();//获取当前为日夜间模式
    void setClassificationLoaded(boolean classificationLoaded,boolean searchStart);//设置已加载分级数据
    void onDestroyBefore();//在退出之前执行的操作
    void setMusicListener(int musicId);//设置音乐监听状态
    void setNightState(boolean isNight);//刷新日夜间模式
    //当音乐状态发生改变
    void onUpdateMediaState(boolean show,String music_name,String media_cover,boolean playState);

}
