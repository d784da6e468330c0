/*
 * Loads one recommended list's banner, brief and songs and pushes them to the view. initGetNetwork
 * compares a per-list date in "recommend_info" with today. On the first visit of a day it fetches
 * banner and songs from the network; otherwise it reads the cached banner file, the cached brief
 * text and the LitePal rows. Songs from either source are appended to recommendLists, copied into
 * TemporaryMusicPlaybackList for playback and shown through a new MainTab3ClassMusicAdapter.
 * initPresenter must run before initGetNetwork, because it sets the preferences, and
 * initGetNetwork sets the refresh view that getListContent's callbacks use.
 */
package cn.welvalor.lightmusic.activity.RecommendActivity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.adapter.MainTab3ClassMusicAdapter;
import cn.welvalor.lightmusic.mvp.presenter.BaseMvpPresenter;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.network_tools.PokemonNetworking;
import cn.welvalor.lightmusic.service.TemporaryMusicPlaybackList;
import cn.welvalor.lightmusic.sql.SqlRecommendMusic;
import cn.welvalor.lightmusic.tool.DeleteFile;
import cn.welvalor.lightmusic.tool.Download;
import cn.welvalor.lightmusic.tool.MD5;
import cn.welvalor.lightmusic.tool.WriteTextToCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class RecommendActivityPresenter extends BaseMvpPresenter<RecommendActivityContract.IView> implements RecommendActivityContract.IPresenter {
    private int listId;
    /**
     * Taken from the activity in initGetNetwork; getListContent's callbacks stop its spinner.
     */
    private SwipeRefreshLayout content_refresh;
    private SharedPreferences recommendInfo;
    private SharedPreferences.Editor recommendInfoEditor;
    /**
     * Shared with the view through bindOnRefresh and with every adapter built here; this class
     * itself only appends to it.
     */
    private final List<MusicListView> recommendLists = new ArrayList<>();
    /**
     * Scratch reference reused for each row; every new song object ends up in recommendLists.
     */
    private MusicListView musicListView;
    private final GetHttpInterface getHttpInterface = new GetHttpInterface();

    public RecommendActivityPresenter(RecommendActivityContract.IView view) {
        super(view);
    }

    public void initPresenter(){
        // Both handles point at the same private "recommend_info" file.
        recommendInfo = getView().getSharedPreferences("recommend_info");
        recommendInfoEditor = getView().getSharedPreferencesEditor("recommend_info");
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public void initGetNetwork() {
        //绑定刷新函数
        getView().bindOnRefresh(recommendLists);

        //设置刷新器的引用
        content_refresh = getView().getActivity().findViewById(R.id.content_refresh);

        //网络获取的部分
        String last_refresh_date = recommendInfo.getString("refresh_date_" + listId, null);
        // Example: for listId 7 the key is "refresh_date_7". If it is missing or differs from
        // today formatted as yyyy-MM-dd, the network branch runs.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date this_date = new Date(System.currentTimeMillis());
        if (!Objects.equals(last_refresh_date, simpleDateFormat.format(this_date))) { //若今天没有进入过
            // The spinner started here is stopped only by getListContent's callbacks.
            content_refresh.setRefreshing(true); //开启刷新
            getAlbumCache(listId, true); //重新获取头部
            MainTab3ClassMusicAdapter adapter = new MainTab3ClassMusicAdapter(getView().getActivity(), R.layout.music_horizontal_list, recommendLists);
            adapter.clear();
            getListContent(listId);
            // The date is stored at once, before any reply arrives, so a failed load still counts
            // as today's visit and a later entry today takes the cached path.
            recommendInfoEditor.putString("refresh_date_" + listId, simpleDateFormat.format(this_date)); //修改为新的日期
            recommendInfoEditor.apply();
        } else {
            // On the cached path the banner and brief come from cache and the songs from the
            // database, which falls back to the network if it holds no rows for this list.
            getAlbumCache(listId, false); //获取头部
            getSqlRecommendList(listId);
        }
    }

    /**
     * 获取列表缓存数据
     * @param listId 推荐列表 id
     * @param isDownNew 是否下载新的
     * @return void
     **/
    public void getAlbumCache(int listId, boolean isDownNew) {
        //加载网络图片
        String cache_file_path_md5 = new Download(getView().getActivity(), null, "recommend")
                .getCachePathFileMD5("recommend_banner_" + listId); //获取专辑封面
        // The cached banner is used only when a file exists and isDownNew is false, so a refresh
        // always goes to the network. For listId 7 the file is keyed "recommend_banner_7".
        if (cache_file_path_md5 != null && !isDownNew) {
            Bitmap bitmap = BitmapFactory.decodeFile(cache_file_path_md5);
            BitmapDrawable drawable = new BitmapDrawable(getView().getActivity().getResources(), bitmap);
            getView().setBannerBackground(drawable);
        } else {
            getAlbumBanner(listId);
        }

        //缓存主页头部
        String head_text = new WriteTextToCache(getView().getActivity(), "recommend").load("brief_text"+listId);
        if (head_text != null) {
            getView().setBannerText(head_text);
        } else {
            // A missing brief also calls getAlbumBanner, separately from the image check above, so
            // a missing banner and a missing brief together issue two requests.
            getAlbumBanner(listId);
        }
    }

    /**
     * 获取专辑头部
     * @param listId 推荐列表ID
     * @return void
     **/
    public void getAlbumBanner(final int listId) {
        String url = getHttpInterface.getSongRecommendBanner(listId);
        PokemonNetworking pokemonNetworking = new PokemonNetworking();
        pokemonNetworking.getAsync(url, false, new PokemonNetworking.OnPokemonNetworkCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws if either key is absent; that lands in the catch and leaves
                    // banner and brief unchanged.
                    final String imgSrc = jsonObject.getString("banner");
                    final String textBrief = jsonObject.getString("brief");
                    final Drawable drawable;
                    // An empty or "null" banner address means there is no image: nothing is
                    // streamed, and the stored banner file for this id is deleted so the cached
                    // path cannot show it again.
                    if (!Objects.equals(imgSrc, "") && !Objects.equals(imgSrc, "null")) {
                        // The image is read inside the callback before runOnUiThread, so only the
                        // view updates are posted to the UI thread.
                        InputStream is = (InputStream) new URL(imgSrc).getContent();
                        drawable = Drawable.createFromStream(is, "src");
                        is.close();
                    } else {
                        drawable = null;
                        String path;
                        // Uses the app's external "recommend" directory when external storage is
                        // mounted or not removable, otherwise the internal "recommend" path; the
                        // file is deleted from whichever one is chosen.
                        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                                !Environment.isExternalStorageRemovable()){
                            //获取外部存储空间
                            path = Objects.requireNonNull(getView().getActivity().getExternalFilesDir("recommend")).getPath();
                        } else {
                            //获取内存空间
                            path = getView().getActivity().getFileStreamPath("recommend").getPath();
                        }
                        // The file name is the MD5 of "recommend_banner_" plus the id, the same
                        // key used by getCachePathFileMD5 and downloadMusicToCache.
                        DeleteFile deleteFile = new DeleteFile(path + "/" + MD5.stringMD5("recommend_banner_" + listId));
                        deleteFile.delete();
                    }

                    getView().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For a real address the decoded drawable is shown and the image is
                            // downloaded again into the cache under "recommend_banner_" plus
                            // listId for the next cached visit.
                            if (!Objects.equals(imgSrc, "null") && !Objects.equals(imgSrc, "")) {
                                getView().setBannerBackground(drawable);
                                Download download = new Download(getView().getActivity(),
                                        imgSrc, "recommend");
                                download.downloadMusicToCache("recommend_banner_" + listId);
                            } else {
                                getView().setBannerBackground(R.mipmap.icon_recommend_default_banner);
                            }
                            // A brief of "null" leaves the shown text and the cache untouched; any
                            // other value, empty included, is shown and saved under "brief_text"
                            // plus listId.
                            if (!Objects.equals(textBrief, "null")) {
                                getView().setBannerText(textBrief);
                                WriteTextToCache writeTextToCache = new WriteTextToCache(getView().getActivity(), "recommend");
                                writeTextToCache.save(textBrief, "brief_text"+listId);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A network failure here is ignored, and the banner keeps whatever was set before.
            @Override
            public void onError(Call call, IOException e) {

            }
        });
    }

    /**
     * 获取推荐列表
     * @param listId 列表 id
     * @return void
     **/
    public void getSqlRecommendList(int listId) {
        // LitePal query by list_id; the rows come from an earlier save in getListContent.
        List<SqlRecommendMusic> sqlRecommendMusicLists = DataSupport.where("list_id = ?", String.valueOf(listId)).find(SqlRecommendMusic.class);
        if(!sqlRecommendMusicLists.isEmpty()) {
            // Clears the temporary playback list before recommendLists is added to it.
            TemporaryMusicPlaybackList.clearMusicTempList();

            for(SqlRecommendMusic sqlRecommendMusic : sqlRecommendMusicLists) {
                musicListView = new MusicListView(
                        sqlRecommendMusic.getMusic_id(),
                        sqlRecommendMusic.getMusic_name(),
                        sqlRecommendMusic.getMusic_network_src(),
                        sqlRecommendMusic.getCover_network_src(),
                        sqlRecommendMusic.getMd5(),
                        sqlRecommendMusic.getFile_size(),
                        sqlRecommendMusic.getLevel(),
                        sqlRecommendMusic.getIs_download(),
                        sqlRecommendMusic.getIs_copyright()
                );
                recommendLists.add(musicListView);
            }

            // Adds the whole shared list and then copies it into the play list, so playback order
            // matches the adapter's rows.
            TemporaryMusicPlaybackList.addMusicTempListAll(recommendLists);
            TemporaryMusicPlaybackList.copyTempListToList();

            MainTab3ClassMusicAdapter adapter = new MainTab3ClassMusicAdapter(getView().getActivity(), R.layout.music_horizontal_list, recommendLists);
            getView().setAdapter(adapter);
        } else { //数据库中没有缓存时从网络获取
            // When the table has no rows for this id, the songs come from the network, which also
            // refills the table.
            getListContent(listId);
        }
    }

    /**
     * 获取不同列表的内容
     * @param listId 列表 ID 号
     * @return void
     **/
    public void getListContent(final int listId) {
        PokemonNetworking pokemonNetworking = new PokemonNetworking();
        pokemonNetworking.getAsync(
            getHttpInterface.getRecommendContentList(listId), new PokemonNetworking.OnPokemonNetworkCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                // Stored rows for this list are deleted before parsing, so a reply that is not a
                // JSON array leaves none for this id, and the next cached visit goes back to the
                // network.
                DataSupport.deleteAll(SqlRecommendMusic.class, "list_id = ?", String.valueOf(listId)); //删除指定列表

                try {
                    // Expects an array of objects with id, name, src, cover, md5, filesize, level,
                    // is_download and is_copyright. A missing key throws JSONException and stops
                    // the loop, keeping the rows already saved and the songs already appended.
                    JSONArray jsonArray = new JSONArray(result);
                    TemporaryMusicPlaybackList.clearMusicTempList();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objectJson = jsonArray.getJSONObject(i);
                        musicListView = new MusicListView(
                                        objectJson.getInt("id"),
                                        objectJson.getString("name"),
                                        objectJson.getString("src"),
                                        objectJson.getString("cover"),
                                        objectJson.getString("md5"),
                                        objectJson.getInt("filesize"),
                                        objectJson.getInt("level"),
                                        objectJson.getInt("is_download"),
                                        objectJson.getInt("is_copyright"));
                        // Each song is added to the in-memory list and also saved as a
                        // SqlRecommendMusic row tagged with listId, which getSqlRecommendList
                        // reads later.
                        recommendLists.add(musicListView);

                        //========向数据库添加歌曲信息========
                        SqlRecommendMusic sqlRecommendMusic = new SqlRecommendMusic();
                        sqlRecommendMusic.setList_id(listId);
                        sqlRecommendMusic.setMusic_id(objectJson.getInt("id"));
                        sqlRecommendMusic.setMusic_name(objectJson.getString("name"));
                        sqlRecommendMusic.setMusic_network_src(objectJson.getString("src"));
                        sqlRecommendMusic.setCover_network_src(objectJson.getString("cover"));
                        sqlRecommendMusic.setMd5(objectJson.getString("md5"));
                        sqlRecommendMusic.setFile_size(objectJson.getInt("filesize"));
                        sqlRecommendMusic.setLevel(objectJson.getInt("level"));
                        sqlRecommendMusic.setIs_download(objectJson.getInt("is_download"));
                        sqlRecommendMusic.setIs_copyright(objectJson.getInt("is_copyright"));
                        sqlRecommendMusic.save();
                    }

                    TemporaryMusicPlaybackList.addMusicTempListAll(recommendLists);
                    TemporaryMusicPlaybackList.copyTempListToList();

                    MainTab3ClassMusicAdapter adapter = new MainTab3ClassMusicAdapter(getView().getActivity(), R.layout.music_horizontal_list, recommendLists);
                    getView().setAdapter(adapter);
                    // The spinner is stopped here on success, below on a bad reply and in onError.
                    content_refresh.setRefreshing(false); //取消刷新
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A closed screen leaves the empty view, which has no activity to show a toast on.
                    if (getView().getActivity() != null) {
                        Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_network_connection_failed), Toast.LENGTH_SHORT).show();
                    }
                    content_refresh.setRefreshing(false); //取消刷新
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                // On a network failure this shows the connection-failed toast, with text read
                // through getLanguage, and stops the spinner; the list stays as it was.
                Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_network_connection_failed), Toast.LENGTH_SHORT).show();
                content_refresh.setRefreshing(false); //取消刷新
            }
        });
    }

    @Override
    protected RecommendActivityContract.IView getEmptyView() {
        return RecommendActivityContract.emptyView;
    }
}
