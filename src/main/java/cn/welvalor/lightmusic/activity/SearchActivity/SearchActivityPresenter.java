/*
 * Runs a song search against the server and turns the JSON array reply into list rows. Each row
 * object becomes a MusicListView that goes into musicListViewLists, which backs the adapter, and
 * into TemporaryMusicPlaybackList for the player. The previous adapter is emptied before parsing.
 * A failed request or an unreadable reply shows a network failure toast when a real activity is
 * present.
 */
package cn.welvalor.lightmusic.activity.SearchActivity;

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

public class SearchActivityPresenter extends BaseMvpPresenter<SearchActivityContract.IView> implements SearchActivityContract.IPresenter {
    /**
     * Reused as a scratch holder; each row gets a fresh object, so earlier rows are not
     * overwritten.
     */
    private MusicListView musicListView;
    private SearchAdapter searchAdapter;
    /**
     * Kept across searches and passed to every adapter built below.
     */
    private final List<MusicListView> musicListViewLists = new ArrayList<>();
    private final GetHttpInterface getHttpInterface = new GetHttpInterface();

    public SearchActivityPresenter(SearchActivityContract.IView view) {
        super(view);
    }

    @Override
    public void getSearchResult(String inputKey) {
        // The key is posted as a single form field, given as alternating name and value.
        new PokemonNetworking().postAsync(getHttpInterface.getSearchResult(), new String[]{"key", inputKey}, new PokemonNetworking.OnPokemonNetworkCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) throws IOException {
                try {
                    // Null before the first reply, so the first search skips the clear.
                    if (searchAdapter != null) {
                        //清空以前已缓存的数据
                        searchAdapter.clear();
                        searchAdapter.notifyDataSetChanged();
                    }
                    // Parsed after the adapter is cleared but before the temporary list is
                    // cleared. A reply that is not a JSON array therefore leaves the old playback
                    // list in place and shows the toast.
                    JSONArray jsonArray = new JSONArray(result);
                    //清空音乐临时播放列表缓存
                    TemporaryMusicPlaybackList.clearMusicTempList();
                    // An empty array adds no rows and sets no adapter, leaving the cleared one on
                    // screen.
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        musicListView = new MusicListView();
                        // A missing or mistyped field throws and ends the loop; rows added before
                        // it stay in both lists.
                        musicListView.setId(jsonObject.getInt("music_id"));
                        musicListView.setText(jsonObject.getString("name"));
                        musicListView.setPath(jsonObject.getString("src"));
                        musicListView.setCover(jsonObject.getString("cover"));
                        musicListView.setMd5(jsonObject.getString("md5"));
                        musicListView.setFileSize(jsonObject.getInt("filesize"));
                        musicListView.setLevel(jsonObject.getInt("level"));
                        musicListView.setAlbumName(jsonObject.getString("album_name"));
                        musicListView.setIsDownload(jsonObject.getInt("is_download"));
                        musicListView.setIsCopyright(jsonObject.getInt("is_copyright"));
                        musicListViewLists.add(musicListView);
                        //缓存音乐数据，方便播放器使用，不然播放器不能使用这些获取到的数据
                        TemporaryMusicPlaybackList.addMusicTempList(musicListView);
                        // A new adapter over the same list is built and set after every row, so
                        // the screen shows the rows parsed so far.
                        searchAdapter = new SearchAdapter(getView().getActivity(), R.layout.music_search_list, musicListViewLists);
                        getView().setAdapter(searchAdapter);
                    }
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
                // Shows the same failure toast as a bad reply, and skips it when the view has no
                // activity.
                if (getView().getActivity() != null) {
                    Toast.makeText(getView().getActivity(), R.string.str_network_connection_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected SearchActivityContract.IView getEmptyView() {
        return SearchActivityContract.emptyView;
    }
}
