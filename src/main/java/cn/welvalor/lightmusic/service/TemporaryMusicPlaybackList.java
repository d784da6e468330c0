/*
 * Holds two static, process-wide lists of MusicListView: the playback list, and a temporary list
 * that is filled first and then copied over. copyTempListToList replaces the playback list once
 * and locks it, so later copies do nothing until unLock is called. The getters return the live
 * lists, not copies.
 */
package cn.welvalor.lightmusic.service;

import android.util.Log;

import cn.welvalor.lightmusic.MusicListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放列表控制
 */
public class TemporaryMusicPlaybackList {
    private static final String TAG = "【service/" + "TemporaryMusicPlayback】";
    private static final List<MusicListView> list = new ArrayList<>();
    private static final List<MusicListView> tempList = new ArrayList<>();
    /**
     * True after a copy, and blocks further copies until unLock.
     */
    private static boolean lockList = false;

    public static List<MusicListView> getMusicList() {
        return list;
    }

    /**
     * Unlike the other members this is an instance method, though it writes the same static list.
     */
    public void addMusicList(MusicListView musicListView) {
        list.add(musicListView);
    }

    public static void clearMusicList() {
        list.clear();
    }

    //根据position删除list中的MusicListView对象
    public static void deleteListMusic(int position) {
        // Removes the entry at position when it lies in 0..size-1; any other position leaves the
        // list unchanged.
        for (int i = 0; i < list.size(); i++) {
            if (position == i) {
                list.remove(i);
                break;
            }
        }
    }

    //临时列表相关
    public static List<MusicListView> getMusicTempList() {
        return tempList;
    }

    public static void addMusicTempList(MusicListView musicListView) {
        tempList.add(musicListView);
    }

    public static void addMusicTempListAll(List<MusicListView> list) {
        tempList.addAll(list);
        Log.v(TAG, "重新装载临时列表");
    }

    public static void clearMusicTempList() {
        tempList.clear();
        Log.v(TAG, "临时列表-->清空");
    }

    //将临时列表拷贝到播放列表
    public static void copyTempListToList() {
        if (!lockList) {
            list.clear();
            list.addAll(tempList);
            lockList = true;
            Log.v(TAG, "已清空播放列表，临时列表-->列表，上锁");
        }
    }

    //解锁
    public static void unLock() {
        lockList = false;
    }
}
