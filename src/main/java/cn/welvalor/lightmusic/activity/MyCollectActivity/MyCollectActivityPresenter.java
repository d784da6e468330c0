/*
 * Loads the signed-in user's collected songs from the server, shows them in a swipe list, and lets
 * the user delete them or move them up and down. Every request is posted asynchronously, and
 * deletes and moves change local rows only after the reply's code is "1". One list of rows feeds
 * the adapter built on load, and TemporaryMusicPlaybackList is kept in step with it after each
 * load, delete and swap. initGetCollectList reads uid and token from the "user_info" preferences
 * itself, while delete and move take them as arguments. Delete and move read rows and notify the
 * adapter that the load creates, so the load must finish first.
 */
package cn.welvalor.lightmusic.activity.MyCollectActivity;

import android.content.SharedPreferences;
import android.widget.Toast;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.mvp.presenter.BaseMvpPresenter;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.network_tools.PokemonNetworking;
import cn.welvalor.lightmusic.service.TemporaryMusicPlaybackList;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivityPresenter extends BaseMvpPresenter<MyCollectActivityContract.IView> implements MyCollectActivityContract.IPresenter {
    //初始化歌单变量
    private MusicListView musicListView ;
    //初始化列表变量
    private SwipeMenuListView collectList;
    /**
     * Rows in the order the server returned them, then reordered by confirmed swaps; this same
     * list object is handed to the adapter, and each change is followed by notifyDataSetChanged.
     */
    private final List<MusicListView> musicListViewLists = new ArrayList<>();
    /**
     * Created inside the load callback once the JSON has been parsed; the delete and move
     * callbacks notify this instance.
     */
    private CollectMusicAdapter collectMusicAdapter;
    //初始化网络接口
    private final GetHttpInterface getHttpInterface = new GetHttpInterface();
    //初始化配置管理
    private SharedPreferences userInfo;
    private SharedPreferences.Editor userEditor;

    /**
     * Both preference handles are fetched through the view once, here, so the load reads whatever
     * was saved under "user_info" when the presenter was built.
     */
    public MyCollectActivityPresenter(MyCollectActivityContract.IView view) {
        super(view);
        userInfo = getView().getSharedPreferences("user_info");
        userEditor = getView().getSharedPreferencesEditor("user_info");
    }

    @Override
    protected MyCollectActivityContract.IView getEmptyView() {
        return MyCollectActivityContract.emptyView;
    }

    @Override
    public void initGetCollectList() {
        //读取配置信息
        String uid = userInfo.getString("uid",null);
        String android_token = userInfo.getString("android_token",null);
        PokemonNetworking pokemonNetworking = new PokemonNetworking();
        // Parameters go as one flat array of alternating name and value, e.g. {"uid", uid,
        // "android_token", token}.
        pokemonNetworking.postAsync(getHttpInterface.getMyCollect(), new String[]{"uid", uid, "android_token", android_token}, new PokemonNetworking.OnPokemonNetworkCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) throws IOException {
                //将json结果转换为jsonArray
                try {
                    // The body must be a top-level JSON array; anything else, or a missing or
                    // mistyped field below, jumps to the catch and shows the network failure cue.
                    JSONArray jsonArray = new JSONArray(result);
                    //清空缓存list
                    TemporaryMusicPlaybackList.clearMusicTempList();
                    // Each element becomes one row in both the screen list and the playback cache,
                    // in array order.
                    for(int i = 0 ; i < jsonArray.length() ; i++ ){
                        //遍历此JSONArray
                        JSONObject object = jsonArray.getJSONObject(i);
                        //将数据插入list中
                        musicListView = new MusicListView(
                                object.getInt("music_id") , object.getString("name") , object.getString("src") , object.getString("cover") ,
                                object.getString("md5") , object.getInt("filesize") , object.getInt("level") , object.getInt("is_download") ,
                                object.getInt("is_copyright")
                        );
                        musicListViewLists.add(musicListView);
                        TemporaryMusicPlaybackList.addMusicTempList(musicListView);//添加至缓存列表
                    }
                    // The adapter is built only after the loop, so it starts with every parsed
                    // row.
                    collectMusicAdapter = new CollectMusicAdapter( getView().getActivity() , R.layout.music_horizontal_list_collect , musicListViewLists);
                    getView().setAdapter(collectMusicAdapter);
                    // An empty array shows the cue with no text, while a parse failure passes the
                    // network failure string instead.
                    if( musicListViewLists.size() <= 0 ){
                        getView().setShowEmptyCue(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getView().setShowEmptyCue(getView().getLanguage(R.string.str_network_connection_failed));
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                // Transport failures (no connection, timeout) show the same cue text as a bad
                // body.
                getView().setShowEmptyCue(getView().getLanguage(R.string.str_network_connection_failed));
            }
        });

    }
    //删除我收藏的音乐
    @Override
    public void deleteCollectMusic(String uid,String android_token,int music_id,int position){
        // The row is taken now, while position still names it, and removed by itself on success.
        final MusicListView musicListView = musicListViewLists.get(position);
        PokemonNetworking pokemonNetworking = new PokemonNetworking();
        // music_id is sent as text alongside the credentials; the row to remove locally is the one
        // fetched above, not looked up by this id.
        pokemonNetworking.postAsync(getHttpInterface.deleteMyCollectMusic(), new String[]{"uid", uid, "android_token", android_token,"music_id",String.valueOf(music_id)}, new PokemonNetworking.OnPokemonNetworkCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any other code leaves both lists untouched, but the server's msg is still
                    // shown below.
                    if( "1".equals(jsonObject.getString("code")) ){
                        // Rows may have moved or gone since the delete started, so removal goes
                        // by the row taken then, not by its old index.
                        musicListViewLists.remove(musicListView);
                        // The same object is removed from the shared playback cache so playback no
                        // longer offers the deleted song.
                        TemporaryMusicPlaybackList.getMusicTempList().remove(musicListView);
                        collectMusicAdapter.notifyDataSetChanged();
                    }
                    // The server's msg is shown on success and on refusal alike.
                    Toast.makeText(getView().getActivity(),jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A closed screen leaves the empty view, which has no activity to show a toast on.
                    if( getView().getActivity() != null ){
                        Toast.makeText(getView().getActivity(),getView().getLanguage(R.string.str_network_connection_failed),Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                // A failed request changes nothing locally.
                Toast.makeText(getView().getActivity(),getView().getLanguage(R.string.str_network_connection_failed),Toast.LENGTH_SHORT).show();
            }
        });
    }
    //通过网络接口设置音乐向下
    @Override
    public void moveDown(final int position, String uid, String android_token) {
        // With 5 rows, position 4 gives 5 > 4 and shows the bottom toast; position 3 gives 4 > 4,
        // false, so it swaps with row 4.
        if( position + 1 > musicListViewLists.size() - 1 ){
            Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_reached_the_bottom), Toast.LENGTH_SHORT).show();
        }else{
            // The two ids sent are the row and its lower neighbour as they stand when the tap is
            // made.
            int music_id = musicListViewLists.get(position).getId();
            int music_id2 = musicListViewLists.get(position + 1).getId();

            //将顺序往下一位的接口
            PokemonNetworking pokemonNetworking = new PokemonNetworking();
            pokemonNetworking.postAsync(getHttpInterface.collectMoveDown(), new String[]{"uid", uid, "android_token", android_token, "music_id", String.valueOf(music_id), "music_id2", String.valueOf(music_id2)}, new PokemonNetworking.OnPokemonNetworkCallback() {
                @Override
                public void onSuccess(String result, Call call, Response response) throws IOException {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (("1").equals(jsonObject.getString("code"))) {
                            // The swap happens only after the server confirms it, so the local
                            // order follows the server order. The item is read when the response
                            // arrives, so a second tap sent before it swaps back, as the server does.
                            MusicListView musicListView = musicListViewLists.get(position);
                            musicListViewLists.set( position , musicListViewLists.get(position + 1) );
                            musicListViewLists.set( position + 1 , musicListView );
                            collectMusicAdapter.notifyDataSetChanged();
                            // The adapter is set again after notifying it, so the list view
                            // rebinds to it.
                            getView().setAdapter(collectMusicAdapter);
                            //更新缓存歌单
                            TemporaryMusicPlaybackList.clearMusicTempList();
                            // The cache is rebuilt from the swapped list so playback order matches
                            // the new order on screen.
                            TemporaryMusicPlaybackList.addMusicTempListAll(musicListViewLists);
                        }else{
                            // Unlike delete, a refused move shows the generic network failure
                            // text, not the server's msg.
                            Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_network_connection_failed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_network_connection_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    //通过网络接口将音乐顺序往上
    @Override
    public void moveUp(final int position, String uid, String android_token) {
        // Position 0 has no row above it, so only the top toast is shown and no request is sent.
        if( position - 1 < 0 ){
            Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_already_to_the_top), Toast.LENGTH_SHORT).show();
        }else{
            int music_id = musicListViewLists.get(position).getId();
            // The neighbour sent is the row directly above, i.e. index position - 1.
            int music_id2 = musicListViewLists.get(position - 1).getId();

            //将顺序往上一位的接口
            PokemonNetworking pokemonNetworking = new PokemonNetworking();
            pokemonNetworking.postAsync(getHttpInterface.collectMoveUp(), new String[]{"uid", uid, "android_token", android_token, "music_id", String.valueOf(music_id), "music_id2", String.valueOf(music_id2)}, new PokemonNetworking.OnPokemonNetworkCallback() {
                @Override
                public void onSuccess(String result, Call call, Response response) throws IOException {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (("1").equals(jsonObject.getString("code"))) {
                            // As in moveDown, the item is read when the response arrives, not
                            // when the request is made.
                            MusicListView musicListView = musicListViewLists.get(position);
                            musicListViewLists.set( position , musicListViewLists.get(position - 1) );
                            // After these two sets the tapped row sits at position - 1 and its
                            // former neighbour at position.
                            musicListViewLists.set( position - 1 , musicListView );
                            collectMusicAdapter.notifyDataSetChanged();
                            getView().setAdapter(collectMusicAdapter);
                            //更新缓存歌单
                            TemporaryMusicPlaybackList.clearMusicTempList();
                            // The cache is replaced wholesale with the new order, as in moveDown.
                            TemporaryMusicPlaybackList.addMusicTempListAll(musicListViewLists);
                        }else{
                            Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_network_connection_failed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    // On a failed request the list keeps its old order.
                    Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_network_connection_failed), Toast.LENGTH_SHORT).show();
                }
            });

        }
    }
}
