/*
 * Declares the player screen's presenter-view contract. IPresenter holds the user actions and
 * queries the screen forwards: play mode, seeking, previous and next, play, collect, share,
 * download and cache checks, and deleting a downloaded song. IView holds the UI setters and
 * Android accessors the presenter calls back on. emptyView implements IView with bodies that do
 * nothing and getters that give null or false, so code holding it runs without touching any real
 * widget.
 */
package cn.welvalor.lightmusic.activity.MediaPlayerActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.mvp.LifeCycle;
import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

import com.kd.easybarrage.Barrage;

/**
 * Only groups the two interfaces and the empty view; it holds no state of its own.
 */
public class MediaPlayerActivityContract {
    /**
     * 播放界面 p 层接口
     */
    interface IPresenter extends LifeCycle {

        void initPresenter();

        // 初始化QQ互联
        void initTencent();

        // 获取连接
        MediaPlayerActivityPresenter.MyConnection getConnection();

        /**
         * playMode is passed as a plain int; which values are valid is decided by the
         * implementation, not by this contract.
         */
        void onSwitchPlayMode(int playMode);    // 用户操作 - 切换播放模式

        /**
         * progress comes from the seek bar whose range the presenter sets through
         * IView.setMusicProgressMax.
         */
        void seekTo(int progress);  // 用户操作 - 手动滚动音乐进度条

        boolean isPlaying();    // 获取播放状态

        // 检查是否下载了音乐
        void checkDownload();

        // 点了收藏按钮
        void collect();

        // 创建分享链接
        void createShareLink(String type, MusicListView music);

        // 检查数据库有无该歌的缓存音频
        void checkAsync();

        // 分享到QQ
        void shareToQQ(boolean isQzone, String title, String summary, String pageLink, String photoLink,
                       String shareUrl);

        void getScrollText(int musicId);   // 获取滚动文本

        // 发出事件 - 点击了上一曲按钮
        void onBackward();

        // 发出事件 - 点击了下一曲按钮
        void onForward();

        void onPlay();  // 发出事件 - 点击了播放按钮

        /**
         * Gives an index into a list, while currentPositionMusic gives the song itself; both
         * describe the song shown on this screen.
         */
        int currentPosition(); // 获取在播放界面的歌曲所在列表中的位置

        MusicListView currentPositionMusic();  // 获取在播放界面的歌曲

        void startSelectCollectState(); // 开始时设置收藏状态

        // 删除已经下载的音乐
        // String path 音乐文件路径
        // int musicId 音乐id
        // String name 音乐名称
        void deleteMusic(String path, int musicId, String name);
    }

    /**
     * 音乐 MediaPlayerActivity V层接口
     */
    interface IView extends MvpView {

        // 获取语言字符串资源
        String getLanguage(int key);

        // 获取SharedPreferences对象
        SharedPreferences getSharedPreferences(String name);

        // 获取SharedPreferences.Editor对象
        SharedPreferences.Editor getSharedPreferencesEditor(String name);

        // 将滚动文本添加进弹幕视图
        void setMusicScrollText(Barrage barrage);

        // 设置音乐进度条最大值
        void setMusicProgressMax(int max);

        // 设置音乐进度条当前值
        void setMusicProgressCurrent(int current);

        // 设置当前进度文本
        void setCurrentTimeText(String time);

        // 设置完整时长文本
        void setTotalTimeText(String time);

        // 设置功能按钮 下载 的背景
        void setFunctionDownloadBackgroundResource(int res);

        // 设置播放按钮图片
        void setMediaPlayerBtnResource(int res);

        // 随机更新背景图片
        void setBackgroundDeficiency(int position);

        // 设置音乐标题
        void setMusicTitle(String title);

        // 设置播放界面图片
        void setCoverImageResource(int resId);

        // 设置播放界面图片加入圆角之类的
        void setCoverImageDrawable(String url);

        // 设置收藏状态显示为红色
        void setCollectStateRed(boolean collected);

        // 按 action（"start"、"clear"、"resume"）开始、暂停或继续封面旋转
        // boolean state 为 true 时只在旋转状态改变时执行
        void updateCoverImage(boolean state, String action);

        // 启动某Activity
        void mStartActivity(Class<?> cls);

        // 启动某Activity
        void mStartActivity(Intent intent);

        // 检测有无SD卡以及内存是否不足
        boolean checkSDcardPower();

        // 获取Activity
        Activity getActivity();
    }

    /**
     * 一个初始的空实现的IView实例
     */
    static IView emptyView = new IView() {

        @Override
        public String getLanguage(int key) { // 获取语言
            // Returns null, so any caller that formats or compares the result must handle null
            // while emptyView is the view.
            return null;
        }

        @Override
        public SharedPreferences getSharedPreferences(String name) { // 获取SharedPreferences
            // No SharedPreferences object comes from the empty view; reading through the result
            // would throw NullPointerException.
            return null;
        }

        @Override
        public SharedPreferences.Editor getSharedPreferencesEditor(String name) {
            // Same as above for the editor: null, never an editor to commit.
            return null;
        }

        // The setters below all ignore their argument, so updates sent before a real view is
        // attached are lost rather than queued.
        @Override
        public void setMusicScrollText(Barrage barrage) { // 设置滚动文本
        }

        @Override
        public void setMusicProgressMax(int max) { // 设置音乐进度条最大值
        }

        @Override
        public void setMusicProgressCurrent(int current) { // 设置音乐进度条当前值

        }

        @Override
        public void setCurrentTimeText(String time) { // 设置当前播放时间文本
        }

        @Override
        public void setTotalTimeText(String time) { // 设置总时间文本
        }

        @Override
        public void setFunctionDownloadBackgroundResource(int res) {// 设置功能 下载 背景图片
        }

        @Override
        public void setMediaPlayerBtnResource(int res) { // 设置播放按钮
        }

        @Override
        public void setBackgroundDeficiency(int position) { // 设置背景图片
        }

        @Override
        public void setMusicTitle(String title) { // 设置音乐标题
        }

        @Override
        public void setCoverImageResource(int resId) { // 设置封面图片
        }

        @Override
        public void setCoverImageDrawable(String url) { // 设置封面图片的形状边框颜色之类的
        }

        @Override
        public void setCollectStateRed(boolean collected) {
        }

        // Ignores both state and action, so no cover animation starts, pauses or resumes.
        @Override
        public void updateCoverImage(boolean state, String action) { // 更新封面
        }

        // Navigation requests are dropped; no Activity starts.
        @Override
        public void mStartActivity(Class<?> cls) {

        }

        @Override
        public void mStartActivity(Intent intent) {

        }

        @Override
        public boolean checkSDcardPower() {
            // Reports false, so a storage check made against the empty view always reads as no
            // usable SD card or not enough space.
            return false;
        }

        @Override
        public Activity getActivity() {
            // null, so anything needing a Context or Activity from the view gets none.
            return null;
        }

        @Override
        public MvpController getMvpController() {
            // Also null; the empty view has no MvpController to hand out.
            return null;
        }
    };
}
