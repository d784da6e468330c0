/*
 * Fetches the user's comments page by page and deletes single comments through asynchronous POST
 * requests whose form fields are alternating name/value strings. Each page's rows are appended to
 * one list that the adapter shares, so a first load creates the adapter and later loads only
 * notify it. The reply decides what the view shows: rows, a "reached the bottom" toast, or the
 * empty cue with a connection-failure message. Callbacks reach the screen only through getView(),
 * and getEmptyView supplies the contract's do-nothing view.
 */
package cn.welvalor.lightmusic.activity.MyCommentActivity;

import android.view.View;
import android.widget.Toast;

import cn.welvalor.lightmusic.MyCommentListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.mvp.presenter.BaseMvpPresenter;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.network_tools.PokemonNetworking;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCommentActivityPresenter extends BaseMvpPresenter<MyCommentActivityContract.IView> implements MyCommentActivityContract.IPresenter {

    private final GetHttpInterface getHttpInterface = new GetHttpInterface();
    /**
     * Holds only the last parsed row; each row is added to commentTempLists as soon as it is
     * built.
     */
    private MyCommentListView myCommentListView;
    /**
     * Null until a successful first load finds at least one row.
     */
    private MyCommentAdapter myCommentAdapter;
    /**
     * Final and never reassigned, so the adapter and the activity always see this same list
     * instance.
     */
    private final List<MyCommentListView> commentTempLists = new ArrayList<>();

    public MyCommentActivityPresenter(MyCommentActivityContract.IView view) {
        super(view);
    }

    @Override
    public void getMyComment(String uid, String android_token, String page, Boolean continueLoading) {
        PokemonNetworking pokemonNetworking = new PokemonNetworking();
        // Fields are key then value: "uid", uid, "android_token", token, "page", page.
        pokemonNetworking.postAsync(getHttpInterface.getMyComment(),
                new String[]{"uid", uid, "android_token", android_token, "page", page},
                new PokemonNetworking.OnPokemonNetworkCallback() {
            @Override
            public void onSuccess(final String result, final Call call, final Response response) throws IOException{
                try {
                    // The body must be a JSON array; any other body, or a row lacking a field,
                    // throws into the catch. Rows parsed before a failing one stay in the list.
                    JSONArray jsonArray = new JSONArray(result);
                    for(int i=0; i<jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        //将取出的数据存入临时列表里
                        myCommentListView =
                                new MyCommentListView(jsonObject.getInt("id"), jsonObject.getString("content"),
                                        jsonObject.getInt("state"), jsonObject.getString("user_name"),
                                        jsonObject.getString("head_portrait"), jsonObject.getString("music_name"),
                                        jsonObject.getString("cover"), jsonObject.getInt("music_id"),
                                        jsonObject.getString("src"), jsonObject.getString("music_md5"),
                                        jsonObject.getInt("music_level"), jsonObject.getInt("music_filesize"),
                                        jsonObject.getInt("music_is_download"), jsonObject.getInt("music_is_copyright"),
                                        jsonObject.getInt("send_time"), jsonObject.getInt("show"));
                        commentTempLists.add(myCommentListView);
                    }
                    // Example: a later page returns [] while 15 rows are held, so loading is
                    // marked complete. A first load returning [] leaves the list empty and falls
                    // to the last branch, which shows the failure cue even though the request
                    // succeeded.
                    if(jsonArray.length()<=0 && commentTempLists.size()>0) {
                        getView().setLoadingComplete(true);
                        Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_reached_the_bottom), Toast.LENGTH_SHORT).show();
                    } else if(commentTempLists.size()>0){
                        // True reuses the adapter created on the first load, whose list already
                        // holds the new rows.
                        if(continueLoading){
                            myCommentAdapter.notifyDataSetChanged();
                        } else {
                            myCommentAdapter = new MyCommentAdapter(getView().getActivity(),
                                    R.layout.mycomment_horizontal_list, commentTempLists);
                            getView().setAdapter(myCommentAdapter);
                        }
                    } else {
                        getView().setShowEmptyCue(View.VISIBLE, getView().getLanguage(R.string.str_network_connection_failed));
                    }
                    // Runs after every reply that parses, including empty ones, re-attaching the
                    // screen's listeners each time.
                    getView().bindOptionEvent();
                } catch (Exception e) {
                    // Parse errors show the same cue as a network failure.
                    e.printStackTrace();
                    getView().setShowEmptyCue(View.VISIBLE, getView().getLanguage(R.string.str_network_connection_failed));
                }
            }
            @Override
            public void onError(final Call call, final IOException e) {
                getView().setShowEmptyCue(View.VISIBLE,
                        getView().getLanguage(R.string.str_network_connection_failed));
            }
        });
    }

    @Override
    public void deleteComment(int id, String uid, String android_token, String page) {
        PokemonNetworking pokemonNetworking = new PokemonNetworking();
        // The comment id goes into the URL; the body repeats uid, token and page.
        pokemonNetworking.postAsync(getHttpInterface.deleteMyComment(String.valueOf(id)),
                new String[]{"uid", uid, "android_token", android_token, "page", page},
                new PokemonNetworking.OnPokemonNetworkCallback() {
            @Override
            public void onSuccess(final String result, final Call call, final Response response) throws IOException{
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Code "1" shows the server's own msg, any other code a generic error text; a
                    // body that fails to parse shows nothing.
                    if("1".equals(jsonObject.getString("code"))){
                        Toast.makeText(getView().getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_unknown_mistake), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(final Call call, final IOException e) {
                // A closed screen leaves the empty view, which has no activity to show a toast on.
                if (getView().getActivity() != null) {
                    Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_network_connection_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public List<MyCommentListView> getCommentTempLists() {
        // The list itself, not a copy, so callers' removals change what the adapter shows.
        return commentTempLists;
    }

    @Override
    public MyCommentAdapter getMyCommentAdapter() {
        return myCommentAdapter;
    }

    @Override
    protected MyCommentActivityContract.IView getEmptyView() {
        return MyCommentActivityContract.emptyView;
    }

}
