/*
 * Fetches the top chart over HTTP, turns each JSON entry into a MusicListView, and hands the
 * results both to TemporaryMusicPlaybackList and to a TopMusicAdapter set on the view. The shared
 * temporary list is cleared before parsing and copied into the playback list afterward, so the
 * copy holds the entries in response order. A failed request or a failed parse ends in a toast
 * instead of an adapter.
 */
package cn.welvalor.lightmusic.activity.TopMusicActivity;

import android.widget.Toast;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.mvp.presenter.BaseMvpPresenter;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.network_tools.PokemonNetworking;
import cn.welvalor.lightmusic.service.TemporaryMusicPlaybackList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopMusicActivityPresenter extends BaseMvpPresenter<TopMusicActivityContract.IView> implements TopMusicActivityContract.IPresenter {
    /**
     * Grows with every parsed entry and becomes the adapter's backing list.
     */
    private final List<MusicListView> topMusicLists = new ArrayList<>();
    /**
     * Used as a scratch reference inside the parse loop; each entry gets a new instance, so items
     * already in the lists are not overwritten.
     */
    private MusicListView musicListView;
    private final GetHttpInterface getHttpInterface = new GetHttpInterface();


    /**
     * The view is handed to BaseMvpPresenter; getView() below reads it back, with getEmptyView
     * supplying the fallback.
     */
    public TopMusicActivityPresenter(TopMusicActivityContract.IView view) {
        super(view);
    }

    @Override
    protected TopMusicActivityContract.IView getEmptyView() {
        return TopMusicActivityContract.emptyView;
    }

    public void initGetTopList() {
        PokemonNetworking networking = new PokemonNetworking();
        networking.getAsync(getHttpInterface.getTopMusic(), new PokemonNetworking.OnPokemonNetworkCallback() {
            @Override
            public void onSuccess(String responseText, Call call, Response response) throws IOException {
                try {
                    //解析排行榜歌曲信息
                    JSONArray jsonData = new JSONArray(responseText);
                    // Clearing before the loop drops any earlier chart, so the temporary list
                    // holds only this response's entries in order; for example, index 0 is the
                    // first JSON object.
                    TemporaryMusicPlaybackList.clearMusicTempList();
                    for (int i = 0; i < jsonData.length(); i++) {
                        // Every key is required. A missing key or a wrong type throws
                        // JSONException, which is caught below. The temporary list is then left
                        // partly filled, no adapter is set and a toast tells of the failure.
                        JSONObject data = jsonData.getJSONObject(i);
                        musicListView = new MusicListView();
                        musicListView.setId(data.getInt("id"));
                        musicListView.setText(data.getString("name"));
                        musicListView.setPath(data.getString("src"));
                        musicListView.setCover(data.getString("cover"));
                        musicListView.setMd5(data.getString("md5"));
                        musicListView.setFileSize(data.getInt("filesize"));
                        musicListView.setPlayCount(data.getInt("play_count"));
                        musicListView.setLevel(data.getInt("level"));
                        musicListView.setIsDownload(data.getInt("is_download"));
                        musicListView.setIsCopyright(data.getInt("is_copyright"));

                        topMusicLists.add(musicListView);
                        TemporaryMusicPlaybackList.addMusicTempList(musicListView);
                    }
                    // Reached only after every entry has parsed, so a parse failure leaves the
                    // playback list as it was.
                    TemporaryMusicPlaybackList.copyTempListToList();
                    // The view's activity supplies the context, and each row is inflated from
                    // music_horizontal_list_topmusic.
                    TopMusicAdapter topMusicAdapter = new TopMusicAdapter(getView().getActivity(), R.layout.music_horizontal_list_topmusic, topMusicLists);
                    getView().setAdapter(topMusicAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A closed screen leaves the empty view, which has no activity to show a toast on.
                    if (getView().getActivity() != null) {
                        Toast.makeText(getView().getActivity(), R.string.str_network_connection_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                if (getView().getActivity() != null) {
                    Toast.makeText(getView().getActivity(), R.string.str_network_connection_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
