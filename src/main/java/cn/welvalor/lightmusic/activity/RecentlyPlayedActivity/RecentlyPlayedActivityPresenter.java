/*
 * Loads the play history, most-played first, and builds MusicListView rows from it. It feeds each
 * row to its own list and to TemporaryMusicPlaybackList's temp list in the same order. It then
 * gives the view an adapter and the delete-menu hookup, or shows the empty hint when there is no
 * history.
 */
package cn.welvalor.lightmusic.activity.RecentlyPlayedActivity;

import android.view.View;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.mvp.presenter.BaseMvpPresenter;
import cn.welvalor.lightmusic.service.TemporaryMusicPlaybackList;
import cn.welvalor.lightmusic.sql.SqlHistoricalRecord;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

//最近播放
public class RecentlyPlayedActivityPresenter extends BaseMvpPresenter<RecentlyPlayedActivityContract.IView> implements RecentlyPlayedActivityContract.IPresenter {

    public RecentlyPlayedActivityPresenter(RecentlyPlayedActivityContract.IView view) {
        super(view);
    }

    //存有每条音乐信息的List
    private final List<MusicListView> recentlyPlayedLists = new ArrayList<>();

    private MusicListView musicListView;

    //读取播放次数排序降序的历史播放内容
    @Override
    public void getHistoricalRecord() {

        // Sorting by play_more descending puts the most-played track first, at rank 1.
        List<SqlHistoricalRecord> sqlHistoricalRecords = DataSupport.order("play_more desc").find(SqlHistoricalRecord.class);
        // With no records, the temp list is left as it was and only the empty hint is shown.
        if (!sqlHistoricalRecords.isEmpty()) {
            // Cleared before refilling so that positions in the temp list match positions in
            // recentlyPlayedLists.
            TemporaryMusicPlaybackList.clearMusicTempList();
            for (SqlHistoricalRecord sqlRecord : sqlHistoricalRecords) {
                musicListView = new MusicListView(sqlRecord.getMusic_id(), sqlRecord.getMusic_name(), sqlRecord.getMusic_network_src(), sqlRecord.getCover_network_src(), sqlRecord.getFile_md5(),
                        0, 1, 1, 1);
                recentlyPlayedLists.add(musicListView);
                TemporaryMusicPlaybackList.addMusicTempList(musicListView);
            }

            // getActivity on the real view returns the activity itself, which serves as the
            // adapter's context.
            RecentlyPlayedMusicAdapter adapter = new RecentlyPlayedMusicAdapter(getView().getActivity(), R.layout.music_horizontal_list_recently, recentlyPlayedLists);
            getView().setAdapter(adapter);
            getView().addMenuItemListener(adapter, recentlyPlayedLists);
        } else {
            getView().showEmptyVisibility(View.VISIBLE);
        }
    }

    @Override
    protected RecentlyPlayedActivityContract.IView getEmptyView() {
        return RecentlyPlayedActivityContract.emptyView;
    }

}
