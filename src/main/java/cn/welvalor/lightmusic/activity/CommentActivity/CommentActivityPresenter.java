/*
 * Fetches, accumulates and displays a song's comments and handles posting and agreeing, all
 * through asynchronous POST requests whose JSON replies are handled in callbacks. Each comment
 * page is parsed into CommentListView items and appended to one list that persists across pages.
 * The first page of a sort builds a new adapter on that list, and later pages only notify it. An
 * empty page after items have loaded sets loadingComplete, which the activity's scroll listener
 * checks before asking for more. The activity resets the list and the flag through
 * clearCommentTempLists and setLoadingComplete when the sort changes. Posting and agreeing send
 * the uid and android_token from the user_info preferences, so initPresenter must have run first.
 */
package cn.welvalor.lightmusic.activity.CommentActivity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welvalor.lightmusic.CommentListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.commonAdapter.CommentAdapter;
import cn.welvalor.lightmusic.mvp.presenter.BaseMvpPresenter;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.network_tools.PokemonNetworking;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivityPresenter extends BaseMvpPresenter<CommentActivityContract.IView> implements CommentActivityContract.IPresenter {

    /**
     * The list every adapter is built on; each page appends to it, and it is emptied only by
     * clearCommentTempLists.
     */
    private final List<CommentListView> commentTempLists = new ArrayList<>();
    /**
     * Null until a first fresh page with items arrives; a continued load notifies whichever
     * adapter was built last.
     */
    private CommentAdapter commentAdapter;
    /**
     * Overwritten for each parsed comment; only the list keeps the items.
     */
    private CommentListView commentListView;
    private final GetHttpInterface getHttpInterface = new GetHttpInterface();
    private SharedPreferences userInfo;
    /**
     * Set true when a page comes back empty after items already loaded; reset to false by the
     * activity on each sort change.
     */
    private boolean loadingComplete = false;

    public CommentActivityPresenter(CommentActivityContract.IView view) {
        super(view);
    }

    @Override
    protected CommentActivityContract.IView getEmptyView() {
        return CommentActivityContract.emptyView;
    }

    @Override
    public void initPresenter() {
        // userInfo is read by sendComment and agreeMusicComment, so this must run before either.
        userInfo = getView().getSharedPreferences("user_info");
    }

    /************
     *
     * 获取评论
     *
     * **************/
    @Override
    public void getComment(final String music_id,String page,final String sort,final boolean continueLoading) {

        PokemonNetworking pokemonNetworking = new PokemonNetworking();
        // Parameters go as alternating name and value strings: music_id, page and sort.
        pokemonNetworking.postAsync(getHttpInterface.getComment(), new String[]{"music_id", music_id, "page", page, "sort", sort}, new PokemonNetworking.OnPokemonNetworkCallback() {
            @Override
            public void onSuccess(String jsonData, Call call, Response response) throws IOException {
                try {
                    JSONArray jsonArray = new JSONArray(jsonData);
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each object must carry all eight keys; a missing key throws
                        // JSONException, caught below, so items parsed before it stay in the list
                        // but the adapter and listeners are not updated for that response.
                        commentListView = new CommentListView(jsonObject.getInt("id"),jsonObject.getString("content"),jsonObject.getString("user_name"),
                                jsonObject.getString("head_portrait"),jsonObject.getInt("send_time"),jsonObject.getInt("show"),jsonObject.getInt("uid"),jsonObject.getInt("agree"));
                        commentTempLists.add(commentListView);
                    }

                    // An empty page with items already loaded marks the end, for example page 4
                    // returning [] after 30 comments; an empty list overall shows the empty hint;
                    // any other case updates the display.
                    if(jsonArray.length() <= 0 && commentTempLists.size() > 0){
                        loadingComplete = true;
                        Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_reached_the_bottom),Toast.LENGTH_SHORT).show();
                    }else if(commentTempLists.size() <= 0 ){
                        getView().setEmptyCueVisible(View.VISIBLE);
                    }else{
                        // Continued pages only refresh the existing adapter; a fresh first page
                        // replaces it with one built on the same list.
                        if(continueLoading) {
                            commentAdapter.notifyDataSetChanged();
                        }else {
                            commentAdapter = new CommentAdapter(getView().getActivity(), R.layout.comment_horizontal_list, commentTempLists);
                            // The adapter is given this presenter.
                            commentAdapter.setPresenter(CommentActivityPresenter.this);
                            getView().setAdapter(commentAdapter);
                        }
                    }
                    // Re-registered after every parsed response, including empty ones, so paging
                    // keeps the current music id and sort.
                    getView().addScrollListener(music_id,sort);
                    getView().addClickListener();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Call call, IOException e) {
                // Once the screen is closed the empty view stands in, with no activity for a toast.
                if(getView().getActivity() != null) {
                    Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_network_connection_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     *
     * 发布评论
     *
     * @param musicId 音乐id
     * @param commentContent 评论内容
     *
     * */
    @Override
    public void sendComment(String musicId, String commentContent) {
        // Both values are null when the user has not logged in, and they are sent as they are.
        final String uid = userInfo.getString("uid", null);
        final String android_token = userInfo.getString("android_token", null);

        PokemonNetworking pokemonNetworking = new PokemonNetworking();
        pokemonNetworking.postAsync(getHttpInterface.addComment(),
                new String[]{"music_id",musicId,
                "content",commentContent,
                "uid",uid,
                "android_token",android_token},
                new PokemonNetworking.OnPokemonNetworkCallback() {
                    @Override
                    public void onSuccess(String jsonData, Call call, Response response) throws IOException {
                        try{
                            JSONObject jsonObject = new JSONObject(jsonData);
                            String code = jsonObject.getString("code");
                            // Every code shows the server's message and re-enables the send
                            // button, so the user can try again. Only code "1" clears the input.
                            Toast.makeText(getView().getActivity(),jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                            // Only code "1" clears the input; the toast and the re-enabled button
                            // happen for every code.
                            if("1".equals(code)){
                                getView().setCommentEditText("");
                            }
                            // Re-enables the button that the activity disabled when the send was
                            // tapped.
                            getView().setSendCommentEnable(true);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                        // Once the screen is closed the empty view stands in, with no activity for
                        // a toast.
                        if(getView().getActivity() != null) {
                            Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_network_connection_failed), Toast.LENGTH_SHORT).show();
                        }
                        // Re-enables the button even after a network failure, so the user can
                        // retry.
                        getView().setSendCommentEnable(true);
                    }
                });

    }

    /************
     *
     * 给评论赞同数据
     *
     **********/
    @Override
    public void agreeMusicComment(int commentId, final ImageView imageButton, final TextView agreeNumber) {

        // Both are read at call time, so a login made while the screen is open is picked up.
        String uid = userInfo.getString("uid", null);
        String android_token = userInfo.getString("android_token", null);

        PokemonNetworking pokemonNetworking = new PokemonNetworking();
        pokemonNetworking.postAsync(getHttpInterface.agreeMusicComment(), new String[]{"comment_id", String.valueOf(commentId),
                "uid",uid,
                "android_token",android_token},
                new PokemonNetworking.OnPokemonNetworkCallback() {
            @Override
            public void onSuccess(String jsonData, Call call, Response response) throws IOException {

                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String code = jsonObject.getString("code");
                    // On code "1" the row shows the clicked icon in red and its count goes up by
                    // one; other codes only show the server's message.
                    if("1".equals(code)){
                        imageButton.setImageResource(R.drawable.icon_comment_agree_click);
                        agreeNumber.setTextColor(Color.RED);
                        // An empty count is treated as 0, so "" becomes 1 and "12" becomes 13.
                        String numberString = agreeNumber.getText().equals("")?"0": (String) agreeNumber.getText();
                        int number = Integer.parseInt(numberString);
                        agreeNumber.setText(String.valueOf(number+1));
                    }else{
                        Toast.makeText(getView().getActivity(),jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A network failure while agreeing leaves the row unchanged and shows nothing.
            @Override
            public void onError(Call call, IOException e) {

            }
        });
    }

    /************
     *
     * 清楚临时数据
     *
     * ************/
    @Override
    public void clearCommentTempLists() {
        // Clears only the list; the adapter is replaced when the next fresh page with items
        // arrives.
        commentTempLists.clear();
    }

    /************
     *
     * 设置加载数据
     *
     * ****************/
    @Override
    public void setLoadingComplete(boolean loadingComplete) {
        // The activity passes false on each sort change, so scrolling can request more pages
        // again.
        this.loadingComplete = loadingComplete;
    }

    /************
     *
     * 得到加载是否到顶数据
     *
     * ****************/
    @Override
    public boolean getLoadingComplete() {
        // Read by the activity's scroll listener before each bottom-of-list request.
        return loadingComplete;
    }

}
