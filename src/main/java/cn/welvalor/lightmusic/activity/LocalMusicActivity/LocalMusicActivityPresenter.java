/*
 * Reads SqlLocalMusic rows through LitePal's DataSupport, turns each into a MusicListView, and
 * adds it to localLists (which backs the adapter) and to the TemporaryMusicPlaybackList temp list,
 * then copies the temp list into the play list. initList loads every row, getSearchResult loads
 * rows whose name contains the keyword, checkFormat resets to the full list when the keyword is
 * blank, and deleteItem removes a song from both lists in memory. Each load builds a new adapter
 * over the same localLists and passes it to the view together with the menu hook.
 */
package cn.welvalor.lightmusic.activity.LocalMusicActivity;

import android.view.View;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.mvp.presenter.BaseMvpPresenter;
import cn.welvalor.lightmusic.service.TemporaryMusicPlaybackList;
import cn.welvalor.lightmusic.sql.SqlLocalMusic;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class LocalMusicActivityPresenter extends BaseMvpPresenter<LocalMusicActivityContract.IView> implements LocalMusicActivityContract.IPresenter{

    /**
     * Backs every adapter built here; its order must match the temp list, because the activity
     * looks up the play list by row position.
     */
    private final List<MusicListView> localLists = new ArrayList<>();
    private LocalMusicAdapter localMusicAdapter;
    /**
     * Reused as the loop variable in both loading methods.
     */
    private MusicListView musicListView;

    public LocalMusicActivityPresenter(LocalMusicActivityContract.IView iView){
        super(iView);
    }

    @Override
    public void initList() {
        List<SqlLocalMusic> sqlLocalMusics = DataSupport.findAll(SqlLocalMusic.class);
        // An empty table shows the empty cue and leaves the temp list untouched.
        if(!sqlLocalMusics.isEmpty()) {
            TemporaryMusicPlaybackList.clearMusicTempList();

            for (SqlLocalMusic sqlLocalMusic : sqlLocalMusics) {
                musicListView = new MusicListView(
                        sqlLocalMusic.getMusic_id(),
                        sqlLocalMusic.getMusic_name(),
                        sqlLocalMusic.getMusic_network_src(),
                        sqlLocalMusic.getCover_network_src(),
                        sqlLocalMusic.getFile_md5(),
                        0,
                        0,
                        1,
                        1
                );

                localLists.add(musicListView);
                TemporaryMusicPlaybackList.addMusicTempList(musicListView);
            }

            TemporaryMusicPlaybackList.copyTempListToList();
            localMusicAdapter = new LocalMusicAdapter(getView().getActivity(), R.layout.music_horizontal_list_local, localLists);
            getView().setAdapter(localMusicAdapter);
            getView().onClickItemMenuListener(localMusicAdapter, localLists);

        } else {

            getView().showVisibility(View.VISIBLE);

        }
    }

    @Override
    public boolean checkFormat(String keyword) {
        // Removes only spaces: "   " becomes "" and reloads the list, while " a b" passes, and the
        // keyword is used with its spaces kept.
        String formatKeyword = keyword.replace(" ","");
        if(formatKeyword.equals("")) {
            // The adapter was built over localLists, so clearing it empties that list; without
            // this, initList would append every song a second time.
            if (localMusicAdapter != null) {
                localMusicAdapter.clear();
            }
            initList();

            return false;
        }

        return true;
    }

    @Override
    public void deleteItem(MusicListView musicListView) {
        // Removes the song from both lists by equals; the temp list is what the play list is
        // copied from on the next row tap.
        localLists.remove(musicListView);
        TemporaryMusicPlaybackList.getMusicTempList().remove(musicListView);
        localMusicAdapter.notifyDataSetChanged();
        if(localLists.size() <=0) {
            getView().showVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getSearchResult(String keyword) {
        // Matches the keyword anywhere in the name, so "love" finds "My Love Song".
        List<SqlLocalMusic> sqlLocalMusics = DataSupport.where("music_name like ?","%" + keyword + "%")
                .find(SqlLocalMusic.class);

        // Empties localLists, through the adapter, before the matches are appended.
        if (localMusicAdapter != null) {
            localMusicAdapter.clear();
        }
        if(!sqlLocalMusics.isEmpty()) {
            TemporaryMusicPlaybackList.clearMusicTempList();

            for (SqlLocalMusic sqlLocalMusic : sqlLocalMusics) {
                musicListView = new MusicListView();
                musicListView.setId(sqlLocalMusic.getMusic_id());
                musicListView.setText(sqlLocalMusic.getMusic_name());
                musicListView.setPath(sqlLocalMusic.getMusic_network_src());
                musicListView.setCover(sqlLocalMusic.getCover_network_src());
                musicListView.setMd5(sqlLocalMusic.getFile_md5());
                musicListView.setIsDownload(1);
                musicListView.setIsCopyright(1);

                localLists.add(musicListView);
                TemporaryMusicPlaybackList.addMusicTempList(musicListView);
            }
        }
        TemporaryMusicPlaybackList.copyTempListToList();
        localMusicAdapter = new LocalMusicAdapter(getView().getActivity(), R.layout.music_horizontal_list_local, localLists);
        getView().setAdapter(localMusicAdapter);
        getView().onClickItemMenuListener(localMusicAdapter, localLists);
    }

    @Override
    protected LocalMusicActivityContract.IView getEmptyView() {
        return LocalMusicActivityContract.emptyView;
    }
}
