package cn.welvalor.lightmusic.activity.FragmentMainActivity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.welvalor.lightmusic.CustomListView;
import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.activity.BrowserActivity.BrowserActivity;
import cn.welvalor.lightmusic.activity.FeedbackActivity.FeedbackActivity;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.MainFrame;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.adapter.MainTab3ClassMusicAdapter;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.adapter.NavAdapter;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.adapter.NewsListAdapter;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.adapter.PostListAdapter;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.adapter.RecSongListAdapter;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.adapter.RecyclerItemClickExternalListener;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.activity.MediaPlayerActivity.MediaPlayerActivity;
import cn.welvalor.lightmusic.activity.RecommendActivity.RecommendActivity;
import cn.welvalor.lightmusic.activity.SearchActivity.SearchActivity;
import cn.welvalor.lightmusic.activity.SystemActivity.SystemActivity;
import cn.welvalor.lightmusic.activity.TopMusicActivity.TopMusicActivity;
import cn.welvalor.lightmusic.control.GlideRoundTransform;
import cn.welvalor.lightmusic.menu.MusicTemporaryList.MusicTemporaryList;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.network_tools.PokemonNetworking;
import cn.welvalor.lightmusic.service.TemporaryMusicPlaybackList;
import cn.welvalor.lightmusic.sql.SqlBanner;
import cn.welvalor.lightmusic.tool.BottomMusicPlayerUtils;
import cn.welvalor.lightmusic.tool.CheckNetwork;
import cn.welvalor.lightmusic.tool.Download;
import cn.welvalor.lightmusic.tool.PathConstant;

import com.airsaid.pickerviewlibrary.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.android.material.tabs.TabLayout;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

// 主界面 Fragment
@SuppressWarnings({"unchecked", "EmptyMethod"})
public class HomeFragment extends Fragment {
    private static final String TAG = "【activity/MainActivity】";
    private final List<CustomListView> view1CustomListViews = new ArrayList<>();
    private final List<CustomListView> view1RecSongList = new ArrayList<>();
    private final List<CustomListView> view1RecPostList = new ArrayList<>();
    private final List<CustomListView> view1NewsList = new ArrayList<>();
    View view;
    View view1;
    View view2;
    //设置要填充的三个view
    View view3;
    private JSONArray classificationListMusicInfo;
    private MusicListView musicListView;
    private final GetHttpInterface getHttpInterface = new GetHttpInterface();
    ViewPager viewPager;
    PagerAdapter pagerAdapter;
    List<View> viewList = new ArrayList<>();
    TabLayout funTab;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int BACK_RELOAD_CLASSIFICATION = 201;

    private Banner banner;  // Banner 控件

    private ArrayList<String> bannerListPath;   // 图片路径 List
    private ArrayList<String> bannerListTitle;  // 图片标题 List

    private ArrayList<String> bannerListType;   // 图片 type List
    private ArrayList<String> bannerListTypeValue;   // 图片 typeValue List

    CircleImageView media_music_cover;
    TextView media_music_name;
    ImageView media_play;   // 下方播放按钮

    private ListView musicList; // 分类列表
    private final List<MusicListView> musicLists = new ArrayList<>();   // 分类列表

    private final ArrayList<String> classFirst = new ArrayList<>();
    private final ArrayList<String> classFirstId = new ArrayList<>();
    private final ArrayList<String> classSecond = new ArrayList<>();
    private final ArrayList<String> classSecondId = new ArrayList<>();

    private String selectListPosition = null;
    private String selectSublistPosition = null;

    BottomMusicPlayerUtils bottomMusicPlayerUtils;  //  底部的音乐控制器

    // The handler is used only to post delayed work on the thread that created it, and it handles
    // no messages itself.
    Handler handler = new Handler() {  //创建主线程变量，接收工作线程的消息
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    boolean disabledSupportState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_home, container, false);

        viewPager = view.findViewById(R.id.switchView);
        funTab = view.findViewById(R.id.funTab);
        media_play = view.findViewById(R.id.media_play);
        media_music_name = view.findViewById(R.id.media_music_name);
        media_music_cover = view.findViewById(R.id.media_music_cover);

        // initTabFrame inflates view1 and view3, so it must run before anything below that looks
        // up children of view3 or view1.
        initTabFrame();
        musicList = view3.findViewById(R.id.music_list);

        view1Block();
        view3Block();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        // The classification list is rebuilt from the last response each time the fragment becomes
        // visible, and only when hosted by MainFrame. This also refills the temporary playback
        // list.
        super.onStart();
        // 重新加载到View上
        if (getActivity() instanceof MainFrame)
            reloadToView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // bottomMusicPlayerUtils is created in onCreateView through view3Block, so this call
        // depends on the view having been created.
        bottomMusicPlayerUtils.onDestroy();
        // Passing null drops every pending callback, including the delayed performClick posted
        // from the first-level spinner.
        handler.removeCallbacksAndMessages(null);
    }

    private void initTabFrame() {
        TabListener tabListener = new TabListener();
        funTab.addOnTabSelectedListener(tabListener);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(funTab));
        //监听事件绑定
        LayoutInflater mainLi = getActivity().getLayoutInflater();
        // Each page is inflated once and kept in viewList. The pager adds and removes these same
        // instances and never re-inflates them.
        view1 = mainLi.inflate(R.layout.subpage_01_find, null);
        view3 = mainLi.inflate(R.layout.subpage_03_classify, null);
        initTab1Page();
        //初始化监听事件
        viewList.add(view1);
        viewList.add(view3);
//      添加后显示
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The view is removed but stays in viewList, so the next instantiateItem adds back
                // the same object with its state intact.
                container.removeView(viewList.get(position));
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View pager = viewList.get(position);

                container.addView(pager);

                return pager;
            }

            @Override
            public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
                // Identity comparison works because instantiateItem returns the page view itself
                // as the key.
                return arg0 == arg1;
            }
        };
        viewPager.setAdapter(pagerAdapter);
    }

    @SuppressLint({"StaticFieldLeak", "SimpleDateFormat"})
    public void initTab1Page() {
        String classBanner = getActivity().getSharedPreferences("banner_info", Context.MODE_PRIVATE).getString("refresh_time", null);
//        判断是否是同一天的
//        // 实例化SimpleDateFormat设置日期格式
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());   //当前时间
        // refresh_time holds today's date as "yyyy-MM-dd" in the device's local zone. A missing
        // value (null) or any earlier day forces a network banner fetch, and later opens on the
        // same day read the SQL cache. The date is written before the fetch finishes, so a failed
        // fetch still counts as today's refresh.
        if (!Objects.equals(classBanner, simpleDateFormat.format(date))) { // 开启轮播图刷新
            Log.v(TAG, "自动刷新轮播图");
            initGetNetwork(true);   //初始化网络(自动刷新轮播图)
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("banner_info", Context.MODE_PRIVATE).edit();
            editor.putString("refresh_time", simpleDateFormat.format(date));
            editor.apply();
        } else {//不刷新轮播图
            Log.v(TAG, "读取轮播图缓存");
            initGetNetwork();   //初始化网络(读取轮播图缓存)
        }

        // 下拉刷新控件
        final SwipeRefreshLayout swipeRefreshLayout = view1.findViewById(R.id.content_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.app_theme_color);
        // The spinner starts on and is cleared only by closeSwipeRefreshLayout, which the nav,
        // banner, song and news callbacks call. A nav failure clears it through
        // networkUnavailable.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (!CheckNetwork.isNetworkAvailable(getActivity())) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.str_network_not_available), Toast.LENGTH_SHORT).show();
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.str_reload), Toast.LENGTH_SHORT).show();

                            View navRefresh = view.findViewById(R.id.navRefresh);
                            View recommendRefresh = view.findViewById(R.id.recommendRefresh);

                            // The placeholders are hidden before refetching. They reappear only if
                            // the nav request fails again and networkUnavailable runs.
                            navRefresh.setVisibility(View.GONE);
                            recommendRefresh.setVisibility(View.GONE);

                            initGetNetwork(true);
                        }
                    }
                }
        );

        ScrollView scroll_p1 = view1.findViewById(R.id.page_1_scroll);
        scroll_p1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Pull-to-refresh is enabled only while the page is scrolled to the very top, so a
                // downward drag inside scrolled content scrolls back instead of triggering a
                // refresh.
                if (view.getScrollY() == 0)
                    swipeRefreshLayout.setEnabled(true);
                else
                    swipeRefreshLayout.setEnabled(false);
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls
                // normally.
                return false;
            }
        });
    }// End Of initTab1Page

    // Banner 初始化监听
    public void initBanner
    (ArrayList<String> title, ArrayList<String> path, ArrayList<String> type, ArrayList<String> type_value) {

        // The four lists are rebuilt on every call, so a click position always indexes the current
        // images. They must have equal length and matching order, because one position reads all
        // four.
        banner = view1.findViewById(R.id.banner);
        // 图片路径 List
        bannerListPath = new ArrayList<>();
        // 图片标题 List
        bannerListTitle = new ArrayList<>();
        // 图片 type List
        bannerListType = new ArrayList<>();
        // 图片 typeValue List
        bannerListTypeValue = new ArrayList<>();

        // 添加图片相关内容
        bannerListTitle.addAll(title);
        bannerListPath.addAll(path);
        bannerListType.addAll(type);
        bannerListTypeValue.addAll(type_value);

        // setDelayTime(10000) below is 10 000 ms, the ten seconds stated in the content
        // description.
        banner.setBannerStyle(5);
        banner.setContentDescription("轮播图，十秒自动切换");
        //设置图片加载器
        banner.setImageLoader(new MyLoader());
        //设置图片集合
        banner.setImages(bannerListPath);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.ZoomOutSlide);
        //设置标题集合（当banner样式有显示title时）
        banner.setBannerTitles(bannerListTitle);
        banner.setSelected(true);
        //设置轮播时间
        banner.setDelayTime(10000);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6).setOnBannerListener(new OnBannerListener() {
            // The type values "1" to "9" pick the action. Any other type does nothing except the
            // log line at the end.
            public void OnBannerClick(int position) {
                // 获取点击类型
                String type = bannerListType.get(position);
                // 获取跳转传递的 id
                String typeValue = bannerListTypeValue.get(position);
                // 获取标题内容
                String bannerTitle = bannerListTitle.get(position);
                // 获取用户 uid
                SharedPreferences userInfo = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                String userHeader = userInfo.getString("uid", null);

                switch (type) {
                    // 播放音乐
                    case "1":
                        getMusicAndPlay(typeValue);
                        break;
                    //打开网页
                    case "2":
//                        创建意图加载
                        Intent intent = new Intent(getActivity(), BrowserActivity.class);
                        intent.putExtra("url", typeValue);
//                        设置禁止长按
                        intent.putExtra("option", false);
                        startActivity(intent);
                        break;
                    // 打开专辑
                    case "3":
                        Intent intentList = new Intent(getActivity(), BrowserActivity.class);
                        Serializable listUrl = PathConstant.generateLegalPath(
                                "file:///android_asset/publicSongList/song_list_detail.html",
                                new String[]{"song_list", typeValue});
                        intentList.putExtra("url", listUrl);
                        intentList.putExtra("option", false);
                        intentList.putExtra("long_click", true);
                        startActivity(intentList);
                        break;
                    // 打开推荐
                    case "4":
                        // 跳转到推荐列表
                        Intent intentRec = new Intent(getActivity(), RecommendActivity.class);
                        intentRec.putExtra("title_text", bannerTitle);
                        // typeValue must be a decimal integer for type "4". Otherwise parseInt
                        // throws NumberFormatException inside the click handler.
                        intentRec.putExtra("id", Integer.parseInt(typeValue));

                        startActivity(intentRec);
                        break;
                    // 打开系统设置
                    case "5":
                        startActivity(new Intent(getActivity(), SystemActivity.class));
                        break;
                    // 打开个人中心
                    case "6":
                        // A logged-in user is one with a "uid" in user_info. Without it, types "6"
                        // and "7" open login with loginAndFinish set.
                        if (userHeader != null) {
                            Intent systemIntent = new Intent(getActivity(), BrowserActivity.class);  //新建意图加载
                            systemIntent.putExtra("url", "file:///android_asset/userDetails/user_details.html");
                            systemIntent.putExtra("option", false);
                            systemIntent.putExtra("check_network", false);
                            systemIntent.putExtra("long_click", true);
                            systemIntent.putExtra("title", getActivity().getString(R.string.str_personal_center));
                            // Started from the activity with code 2 (EXIT_LOGIN there), which signs
                            // out on the page's result; onActivityResult below ignores the login results.
                            getActivity().startActivityForResult(systemIntent, 2);
                        } else {
                            Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                            intent1.putExtra("loginAndFinish", true);
                            startActivityForResult(intent1, 1);
                        }
                        break;
                    // 打开意见反馈
                    case "7":
                        if (userHeader != null)
                            startActivity(new Intent(getActivity(), FeedbackActivity.class));
                        else {
                            Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                            intent2.putExtra("loginAndFinish", true);
                            startActivityForResult(intent2, 1);
                        }
                        break;
                    // 打开排行榜
                    case "8":
                        startActivity(new Intent(getActivity(), TopMusicActivity.class));
                        break;
                    // 打开搜索
                    case "9":
                        // 跳转到搜索
                        Intent intentSearch = new Intent(getActivity(), SearchActivity.class);
                        intentSearch.putExtra("search_text", typeValue);

                        startActivity(intentSearch);
                        break;
                }

                Log.i(TAG, "用户点了第" + position + "张轮播图");
            } //end of OnBannerClick
        }).start();
    }

    // 判断活动是否被释放
    public static boolean isDestroy(Activity mActivity) {
        // A null activity counts as destroyed, so callers need no separate null check.
        return mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed();
    }

    // Banner 加载类
    private static class MyLoader extends ImageLoader {
        // 加载图片的逻辑
        @Override
        public void displayImage(final Context context, Object path, ImageView imageView) {
            // The loader casts the context to Activity, so the banner must be created from an
            // Activity context. Loading is skipped once that activity is finishing or destroyed,
            // because Glide rejects a destroyed activity.
            if (!isDestroy(((Activity) context))) {
                Glide.with(context)
                        .load(path)
                        .transform(new CenterCrop(context), new GlideRoundTransform(context, 12))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .crossFade()
                        .into(imageView);
            }
        }
    }

    //选项卡监听
    class TabListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Selecting a tab moves the pager. The TabLayoutOnPageChangeListener registered in
            // initTabFrame moves the tab on swipe, so the two stay in step.
            int position = tab.getPosition();
            //当有选中选项卡时设置当前ViewPager的item为选中的tab的position
            viewPager.setCurrentItem(position);

            if (position == 1) {
                //标记缓存列表为未使用
                TemporaryMusicPlaybackList.clearMusicTempList();
                //将网络歌单列表添加到缓存列表标记为未使用
                TemporaryMusicPlaybackList.addMusicTempListAll(musicLists);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }

    // 首页部分 Block
    private void view1Block() {
        initTab1Page();
    }

    // 分类歌单 Block
    private void view3Block() {
        LinearLayout disabledSupportLayout = view3.findViewById(R.id.disabled_support);

        // 读取不支持的设备类型
        disabledSupportState = getActivity().getSharedPreferences("system_info", Context.MODE_PRIVATE)
                .getBoolean("disabledSupport",
                        false);

        final TextView selectList = view3.findViewById(R.id.select_list);
        final TextView selectSublist = view3.findViewById(R.id.select_sublist);

        final Spinner firstPublishType = view3.findViewById(R.id.first_publish_type);
        final Spinner secondPublishType = view3.findViewById(R.id.second_publish_type);

        // The disabledSupport flag from system_info picks Spinner-based pickers. Otherwise
        // OptionsPickerView dialogs are used, and the two branches must keep the same selection
        // state.
        if (disabledSupportState) {
            disabledSupportLayout.setVisibility(View.VISIBLE);

            selectList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The adapter is rebuilt on every click from the current classFirst, so
                    // categories fetched after the first click still show up.
                    final ArrayAdapter<String> video_type = new ArrayAdapter<>(getActivity(),
                            R.layout.video_type_item_select, classFirst);
                    video_type.setDropDownViewResource(R.layout.video_type_item_dropdown);

                    firstPublishType.setPrompt("请选择专辑分类");
                    //将adapter 添加到spinner中
                    firstPublishType.setAdapter(video_type);
                    //设置默认选择项，此处为默认选择第0个值
                    firstPublishType.setSelection(0);
                    //添加监听器
                    firstPublishType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            //获取选中的值
                            String data = classFirst.get(i);

                            selectList.setText(data);
                            selectSublist.setText(getActivity().getString(R.string.str_select_class_second));
                            // Choosing a first-level category resets the sublist id to "0" and
                            // loads that category's subcategories, which then loads its music.
                            getClassSecond(classFirstId.get(i), "0", secondPublishType);
                            selectListPosition = classFirstId.get(i);
                            selectSublistPosition = "0";

                            // After 1000 ms the sublist picker opens by itself. TimerTask is used
                            // here only as a Runnable for the handler.
                            handler.postDelayed(new TimerTask() {

                                @Override
                                public void run() {
                                    selectSublist.performClick();
                                }
                            }, 1000);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                }
            });

            selectSublist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ArrayAdapter<String> video_type = new ArrayAdapter<>(getActivity(),
                            R.layout.video_type_item_select, classSecond);
                    video_type.setDropDownViewResource(R.layout.video_type_item_dropdown);

                    secondPublishType.setPrompt("请选择子分类");
                    //将adapter 添加到spinner中
                    secondPublishType.setAdapter(video_type);
                    //设置默认选择项，此处为默认选择第0个值
                    secondPublishType.setSelection(0);
                    //添加监听器
                    secondPublishType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            //获取选中的值
                            String data = classSecond.get(i);

                            selectSublist.setText(data);

                            // Music is requested only once a first-level id exists. getClassFirst
                            // sets it to "0" on its first success.
                            if (selectListPosition != null)
                                getClassMusic(selectListPosition, classSecondId.get(i));

                            selectSublistPosition = classSecondId.get(i);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                }
            });
        } else {
            disabledSupportLayout.setVisibility(View.GONE);

            selectList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OptionsPickerView pvOptions = new OptionsPickerView(getActivity());

                    //选项 1
                    pvOptions.setPicker(classFirst);
                    //设置选择的三级单位
                    pvOptions.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            //返回的分别是三个级别的选中位置
                            String data = classFirst.get(options1);

                            selectList.setText(data);
                            selectSublist.setText(getActivity().getString(R.string.str_select_class_second));
                            // This matches the Spinner branch, except that the sublist picker is
                            // not opened automatically.
                            getClassSecond(classFirstId.get(options1), "0", secondPublishType);
                            selectListPosition = classFirstId.get(options1);
                            selectSublistPosition = "0";
                        }
                    });

                    pvOptions.show();
                }
            });

            selectSublist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OptionsPickerView pvOptions = new OptionsPickerView(getActivity());

                    //选项 1
                    pvOptions.setPicker(classSecond);
                    //设置选择的三级单位
                    pvOptions.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            //返回的分别是三个级别的选中位置
                            String data = classSecond.get(options1);

                            selectSublist.setText(data);

                            // The same first-level guard as the Spinner branch.
                            if (selectListPosition != null)
                                getClassMusic(selectListPosition, classSecondId.get(options1));

                            selectSublistPosition = classSecondId.get(options1);
                        }
                    });

                    pvOptions.show();
                }
            });
        }

        classifyMusicService();
    }

    private void classifyMusicService() {
        bottomMusicPlayerUtils = new BottomMusicPlayerUtils(getActivity());
        bottomMusicPlayerUtils.initMusicService();
//        监听
        bottomMusicPlayerUtils.setOnMusicPlayerListener(new BottomMusicPlayerUtils.OnMusicPlayerListener() {
            // The item click listener is rebound on every callback, so the click logic always sees
            // the latest current id, play state and position captured here.
            @Override
            public void onBindListenerToListView(final int currentMusicId, final boolean isPlaying, final int currentPlayTemporaryPosition) {
                //设置歌曲列表单击事件
                musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int temporaryPositon, long id) {
                        //标记为未使用
                        TemporaryMusicPlaybackList.unLock();
                        //将网络歌单列表添加到缓存列表标记为未使用
                        //(包含标记为未使用内部检测,若使用即复制)
                        TemporaryMusicPlaybackList.copyTempListToList();
                        //获取点击的歌曲ID
                        MusicListView muschangeList = TemporaryMusicPlaybackList.getMusicList().get(temporaryPositon);
                        //存储歌曲的ID edit：值存储正在播放的歌曲的ID
                        bottomMusicPlayerUtils.setCurrentPlayMusic(muschangeList.getId());

                        // Tapping the song that is already current at the same position opens the
                        // player while it plays and resumes it while paused. Any other tap starts
                        // playback at the tapped position.
                        if (muschangeList.getId() == currentMusicId) {
                            if (currentPlayTemporaryPosition != temporaryPositon)
                                bottomMusicPlayerUtils.playNewMusic(temporaryPositon);
                            else {
                                if (isPlaying) {
                                    startActivity(new Intent(getActivity(), MediaPlayerActivity.class));
                                    getActivity().overridePendingTransition(R.anim.activity_slip_bottom_show, 0);
                                } else
                                    bottomMusicPlayerUtils.playNewMusic(temporaryPositon);
                            }
                        } else {
                            //播放音乐
                            bottomMusicPlayerUtils.playNewMusic(temporaryPositon);
                        }
                    }
                });
            }

            @Override
            public void onUpdatePlayState(final boolean isPlaying, String title, String cover, boolean coverState) {
                if (getActivity() instanceof MainFrame)
                    ((MainFrame) getActivity()).onUpdateMediaState(isPlaying, title, cover, coverState);
            }
        });
    }

    // Block 02 Nav 推荐
    public void bindNavRecommendEvent
    (String[] navTitle, String[] navImg, String[] navBrief) {
        //        创建RecycleView适配器
        RecyclerView recyclerView = view1.findViewById(R.id.nav_recommend);

        // The arrays must all be at least as long as navTitle, or the loop throws an index error.
        view1CustomListViews.clear();
//        添加内容
        for (int i = 0; i < navTitle.length; i++) {
//            循环添加内容
            CustomListView customListView = new CustomListView(navTitle[i], navImg[i], navBrief[i]);
            view1CustomListViews.add(customListView);
        }

//        创建布局
        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
//        创建内容
        // 设置RecyclerView布局管理器为4列垂直排布
        staggeredGridLayoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
//        加载适配器
        NavAdapter navAdapter = new NavAdapter(
                view1CustomListViews, R.layout.control_circle_image, getActivity(), viewPager);
        recyclerView.setAdapter(navAdapter);

//        添加监听事件
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickExternalListener(getActivity(), new RecyclerItemClickExternalListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        CustomListView customListView = view1CustomListViews.get(position);

                        // Positions 0 and 1 open their url, 2 opens the charts, and 3 switches the
                        // pager. Any further items do nothing on click.
                        switch (position) {
                            case 0:
                            case 1:
                                // Android's JSONObject.getString turns a JSON null into the text
                                // "null", so both an empty and a "null" url mean there is nothing
                                // to open.
                                if (Objects.equals(customListView.getUrl(), "") || Objects.equals(customListView.getUrl(), "null"))
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.str_no_content), Toast.LENGTH_SHORT).show();
                                else {
                                    Intent intent = new Intent(getActivity(), BrowserActivity.class);
                                    intent.putExtra("url", customListView.getUrl());
                                    getActivity().startActivity(intent);
                                }
                                break;
                            case 2:
                                getActivity().startActivity(new Intent(getActivity(), TopMusicActivity.class));
                                break;
                            case 3:
                                viewPager.setCurrentItem(2);
                                break;
                        }
                    }
                }));
        // Nested scrolling is off so the list scrolls with the outer ScrollView instead of on its
        // own.
        recyclerView.setNestedScrollingEnabled(false);  //禁止滚动
    }

    // Block 02 Nav 歌单推荐
    public void bindSongListRecommendEvent(String[] recTitle, String[] recImg, int[] recId, String[] recType, String[] recBrief) {
        //        创建RecycleView适配器
        RecyclerView recyclerView = view1.findViewById(R.id.rec_song_list);

        view1RecSongList.clear();
//        添加内容
        for (int i = 0; i < recTitle.length; i++) {
//            循环添加内容
            CustomListView customListView = new CustomListView(recTitle[i], recImg[i], recId[i], recType[i], recBrief[i]);
            view1RecSongList.add(customListView);
        }

//        创建布局
        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
//        创建内容
        // 设置RecyclerView布局管理器为3列垂直排布
        staggeredGridLayoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
//        加载适配器
        RecSongListAdapter recSongListAdapter = new RecSongListAdapter(
                view1RecSongList, R.layout.control_round_square_image, getActivity());
        recyclerView.setAdapter(recSongListAdapter);

//        添加监听事件
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickExternalListener(getActivity(), new RecyclerItemClickExternalListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        CustomListView customListView = view1RecSongList.get(position);
                        // For "song_list" the brief carries the list id passed to the detail page.
                        // For "song_rec" the numeric id is used. Other types are ignored.
                        if (customListView.getType().equals("song_list")) {
                            Intent intentList = new Intent(getActivity(), BrowserActivity.class);
                            Serializable listUrl = PathConstant.generateLegalPath(
                                    "file:///android_asset/publicSongList/song_list_detail.html",
                                    new String[]{"song_list", customListView.getBrief()});
                            intentList.putExtra("url", listUrl);
                            intentList.putExtra("option", false);
                            intentList.putExtra("long_click", true);
                            getActivity().startActivity(intentList);
                        } else if (customListView.getType().equals("song_rec")) {
                            Intent intentRec = new Intent(getActivity(), RecommendActivity.class);
                            intentRec.putExtra("title_text", customListView.getText());
                            intentRec.putExtra("id", customListView.getId());

                            getActivity().startActivity(intentRec);
                        }
                    }
                }));
        recyclerView.setNestedScrollingEnabled(false);  //禁止滚动
    }

    // Block 02 Post 帖子推荐
    public void bindPostListRecommendEvent(int[] recId, String[] recImg, String[] recTitle) {
        //        创建RecycleView适配器
        RecyclerView recyclerView = view1.findViewById(R.id.rec_post_list);

        view1RecPostList.clear();
//        添加内容
        for (int i = 0; i < recId.length; i++) {
//            循环添加内容
            CustomListView customListView = new CustomListView(recId[i], recImg[i], recTitle[i]);
            view1RecPostList.add(customListView);
        }

//        创建布局
        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
//        创建内容
        // 设置RecyclerView布局管理器为2列垂直排布
        staggeredGridLayoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
//        加载适配器
        PostListAdapter postListAdapter = new PostListAdapter(
                view1RecPostList, R.layout.post_horizontal_list, getActivity());
        recyclerView.setAdapter(postListAdapter);

//        添加监听事件
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickExternalListener(getActivity(), new RecyclerItemClickExternalListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The post id becomes the id query value of the bundled detail page.
                        CustomListView customListView = view1RecPostList.get(position);
                        Intent intentRec = new Intent(getActivity(), BrowserActivity.class);
                        Serializable postUrl = PathConstant.generateLegalPath(
                                "file:///android_asset/bbs/detail.html",
                                new String[]{"id", String.valueOf(customListView.getId())});
                        intentRec.putExtra("url", postUrl);
                        intentRec.putExtra("option", false);

                        startActivity(intentRec);
                    }
                }));
        recyclerView.setNestedScrollingEnabled(false);  //禁止滚动
    }

    // 关闭推荐歌单标题行
    public void closeRecommendMusicTitle(boolean status) {
        TextView recommendMusicTitle = view1.findViewById(R.id.rec_title_text);

        // Despite the name, true shows the title and false hides it. Callers pass whether the list
        // is non-empty.
        if (status)
            recommendMusicTitle.setVisibility(View.VISIBLE);
        else
            recommendMusicTitle.setVisibility(View.GONE);
    }

    // 关闭推荐乐评标题行
    public void closeRecommendPostTitle(boolean status) {
        TextView recommendMusicTitle = view1.findViewById(R.id.rec_post_title_text);

        if (status)
            recommendMusicTitle.setVisibility(View.VISIBLE);
        else
            recommendMusicTitle.setVisibility(View.GONE);
    }

    // Block 02 News
    public void bindNewsEvent(String[] recTitle, String[] recImg, String[] recUrl) {
        //        创建RecycleView适配器
        RecyclerView recyclerView = view1.findViewById(R.id.news_list);

        view1NewsList.clear();
//        添加内容
        for (int i = 0; i < recTitle.length; i++) {
//            循环添加内容
            CustomListView customListView = new CustomListView(recTitle[i], recImg[i], recUrl[i]);
            view1NewsList.add(customListView);
        }

//        创建布局
        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
//        创建内容
        // 设置RecyclerView布局管理器为1列垂直排布
        staggeredGridLayoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
//        加载适配器
        NewsListAdapter newsListAdapter = new NewsListAdapter(
                view1NewsList, R.layout.control_news, getActivity());
        recyclerView.setAdapter(newsListAdapter);

//        添加监听事件
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickExternalListener(getActivity(), new RecyclerItemClickExternalListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        CustomListView customListView = view1NewsList.get(position);

                        // 打开新闻
                        Intent intentNews = new Intent(getActivity(), BrowserActivity.class);
                        intentNews.putExtra("url", customListView.getUrl());

                        startActivity(intentNews);
                    }
                }));
        recyclerView.setNestedScrollingEnabled(false);  //禁止滚动
    }

    // 关闭 News 标题行
    public void closeNewsTitle(boolean status) {
        TextView newsTitle = view1.findViewById(R.id.news_title_text);

        if (status)
            newsTitle.setVisibility(View.VISIBLE);
        else
            newsTitle.setVisibility(View.GONE);
    }

    // 网络不可用状态
    public void networkUnavailable() {
        final View navRefresh = view1.findViewById(R.id.navRefresh);
        final View recommendRefresh = view1.findViewById(R.id.recommendRefresh);
        final View newsRefresh = view1.findViewById(R.id.newsRefresh);

        navRefresh.setVisibility(View.VISIBLE);
        recommendRefresh.setVisibility(View.VISIBLE);
        newsRefresh.setVisibility(View.VISIBLE);

        closeSwipeRefreshLayout();
    }

    // 关闭 SwipeRefreshLayout
    public void closeSwipeRefreshLayout() {
        final SwipeRefreshLayout swipeRefreshLayout = view1.findViewById(R.id.content_refresh);
        swipeRefreshLayout.setRefreshing(false);
    }

    // 这里是播放器按钮触发事件
    public void onShowPlaybackInterface(View view) {
        startActivity(new Intent(getActivity(), MediaPlayerActivity.class));
        getActivity().overridePendingTransition(R.anim.activity_slip_bottom_show, 0);
    }

    public void onShowTemporaryList(final View view) {
        startActivity(new Intent(getActivity(), MusicTemporaryList.class));
        getActivity().overridePendingTransition(R.anim.activity_slip_bottom_show, 0);

    }

    // 这里是搜索框实现
    public void onSearchClick(final View view) {
        startActivity(new Intent(getActivity(), SearchActivity.class));
    }

    //网络刷新
    public void initGetNetwork() {
//        索引到菜单
        getNavRecommend(false);
    }

    //网络刷新
    public void initGetNetwork(boolean isForce) {
//        索引到菜单
        getNavRecommend(isForce);
    }

    // Nav 推荐
    private void getNavRecommend(final boolean isForce) {
//        读取json数据
        PokemonNetworking pokemonNetworking = new PokemonNetworking();
        pokemonNetworking.getAsync(getHttpInterface.getNavRecommendList()
                , new PokemonNetworking.OnPokemonNetworkCallback() {
                    @Override
                    public void onSuccess(String responseString, Call call, Response response) throws IOException {
                        try {
                            JSONArray jsonArray = new JSONArray(responseString);
//                            声明变量
                            String[] navTitle = new String[jsonArray.length()];
                            String[] navImg = new String[jsonArray.length()];
                            String[] navBrief = new String[jsonArray.length()];
//                            动态循环内容
                            for (int i = 0; i < jsonArray.length(); i++) {   //for循环遍历数组
                                JSONObject object = jsonArray.getJSONObject(i);
//                                读取标题
                                navTitle[i] = object.getString("name");
//                                读取图片
                                navImg[i] = object.getString("image");
//                                读取链接
                                navBrief[i] = object.getString("brief");
                            }
                            // Every other home section (banner, notice, song lists, posts,
                            // first-level categories, news) is requested only after the nav list
                            // parses. If this request fails, none of them load this round.
                            bindNavRecommendEvent(navTitle, navImg, navBrief);  //加载内容
                            // 关闭 SwipeRefreshLayout
                            closeSwipeRefreshLayout();
//                            缓存轮播图
                            if (isForce)
                                getBanner();
                            else
                                getCacheBanner();
                            // 获得首页公告
                            getHomeNotice(getHttpInterface.getHomeNotice());
//                            获得歌单推荐列表
                            getSongListRecommend(getHttpInterface.getSongRecommendList());
//                            获得帖子推荐列表
                            getPostListRecommend(getHttpInterface.getPostRecommendList());
//                            设置分类列表
                            getClassFirst();
//                            获得新闻列表
                            getNewsList(getHttpInterface.getNews());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            // A reply that is no nav list counts as a failure, as in onError.
                            networkUnavailable();
                            getCacheBanner();
                        }
                    }

                    // Only a nav failure shows the retry placeholders. The banner then falls back
                    // to the SQL cache, which itself fetches from the network when the cache is
                    // empty.
                    @Override
                    public void onError(Call call, IOException e) {
                        networkUnavailable();
//                        获取轮播图缓存
                        getCacheBanner();
                    }
                });
    }

    // 首页公告
    @SuppressLint("SetTextI18n")
    private void getHomeNotice(String Url) {
        final RelativeLayout homeNoticeBox = view1.findViewById(R.id.home_notice_box);
        final TextView homeNotice = view1.findViewById(R.id.home_notice);

        PokemonNetworking pokemonNetworking = new PokemonNetworking();
        pokemonNetworking.getAsync(Url
                , new PokemonNetworking.OnPokemonNetworkCallback() {
                    @Override
                    public void onSuccess(String responseString, Call call, Response response) throws IOException {
                        try {
                            JSONObject homeNoticeJsonObject = new JSONObject(responseString);
//                            声明变量
                            boolean status = homeNoticeJsonObject.getBoolean("show");
                            final String id = homeNoticeJsonObject.getString("id");
                            final String title = homeNoticeJsonObject.getString("title");

                            // "show" decides visibility. When false, the box is hidden and the
                            // previous click listener stays attached but cannot be reached.
                            if (status) {
                                homeNoticeBox.setVisibility(View.VISIBLE);
                                homeNotice.setText(title);
                                homeNoticeBox.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // 打开公告
                                        Intent intentNews = new Intent(getActivity(), BrowserActivity.class);
                                        Serializable noticeUrl = PathConstant.generateLegalPath(
                                                "file:///android_asset/bbs/detail.html",
                                                new String[]{"id", id});
                                        intentNews.putExtra("url", noticeUrl);
                                        intentNews.putExtra("option", false);

                                        startActivity(intentNews);
                                    }
                                });
                            } else {
                                homeNoticeBox.setVisibility(View.GONE);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) {

                    }
                });
    }

    // 读取 Banner 图像缓存
    private void getCacheBanner() {
        // An empty cache table falls through to a network fetch, so the banner is never left
        // without a source attempt.
        if (DataSupport.count(SqlBanner.class) != 0) {
            ArrayList<String> bannerTitle = new ArrayList<>();
            ArrayList<String> bannerImg = new ArrayList<>();
            ArrayList<String> bannerType = new ArrayList<>();
            ArrayList<String> bannerTypeValue = new ArrayList<>();

            for (SqlBanner t_sql : DataSupport.findAll(SqlBanner.class)) {
//                向图片加载组添加内容
                bannerTitle.add(t_sql.getTitle());
                bannerImg.add(t_sql.getImage());
                bannerType.add(t_sql.getType());
                bannerTypeValue.add(t_sql.getType_value());
            }
//            初始化banner
            initBanner(bannerTitle, bannerImg, bannerType, bannerTypeValue);
        } else {
            getBanner();
        }
    }

    // Block 01 Banner
    private void getBanner() {
        PokemonNetworking pokemonNetworking = new PokemonNetworking();
        pokemonNetworking.getAsync(getHttpInterface.getBanner()
                , new PokemonNetworking.OnPokemonNetworkCallback() {
                    @Override
                    public void onSuccess(String responseString, Call call, Response response) throws IOException {
                        try {
                            // Cached banner rows are matched by title. When the cached row count
                            // differs from the response length, every row is deleted first, which
                            // also clears rows whose titles are no longer served. Example: 3
                            // cached rows and a 3-item response with one new title leave 4 rows,
                            // so the next fetch sees 4 ≠ 3 and rebuilds from scratch. Duplicate
                            // titles in one response collapse into one row, so the counts keep
                            // differing and the table is wiped on every fetch.
                            JSONArray jsonArray = new JSONArray(responseString);
                            ArrayList<String> bannerTitle = new ArrayList<>();
                            ArrayList<String> bannerImg = new ArrayList<>();
                            ArrayList<String> bannerType = new ArrayList<>();
                            ArrayList<String> bannerTypeValue = new ArrayList<>();
                            //数量不一致时删除所有缓存内容
                            if (DataSupport.count(SqlBanner.class) != jsonArray.length())
                                DataSupport.deleteAll(SqlBanner.class);
                            for (int i = 0; i < jsonArray.length(); i++) {   //for循环遍历数组
                                JSONObject object = jsonArray.getJSONObject(i);
                                bannerTitle.add(object.getString("title"));
                                bannerImg.add(object.getString("image"));
                                bannerType.add(object.getString("type"));
                                bannerTypeValue.add(object.getString("type_value"));
//                                缓存图片
                                Download download = new Download(
                                        getActivity(), object.getString("image"), "banner");
                                // A failed image download is caught per item, so the remaining
                                // banners are still cached and shown.
                                try {
                                    download.downloadMusicToCache(object.getString("image"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
//                                添加到缓存
                                List<SqlBanner> sqlBanners = DataSupport.
                                        where("title = ?", object.getString("title")).find(SqlBanner.class);
                                // An existing title is updated in place with updateAll on the
                                // title, and a new title is inserted. The title is the only key
                                // linking a response item to its cached row.
                                SqlBanner sqlBanner = new SqlBanner();
                                if (!sqlBanners.isEmpty()) {
//                                    存在数据则刷新数据
                                    sqlBanner.setImage(object.getString("image"));
                                    sqlBanner.setType(object.getString("type"));
                                    sqlBanner.setType_value(object.getString("type_value"));
                                    sqlBanner.updateAll("title = ?", object.getString("title"));
                                } else {
//                                    不存在则新加载数据
                                    sqlBanner.setTitle(object.getString("title"));
                                    sqlBanner.setImage(object.getString("image"));
                                    sqlBanner.setType(object.getString("type"));
                                    sqlBanner.setType_value(object.getString("type_value"));
                                    sqlBanner.save();
                                }
                            }
//                            初始化banner
                            initBanner(bannerTitle, bannerImg, bannerType, bannerTypeValue);
                            closeSwipeRefreshLayout();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) {

                    }
                });
    }

    // Block 02 Song Recommend
    private void getSongListRecommend(String Url) {
        PokemonNetworking pokemonNetworking = new PokemonNetworking();
        pokemonNetworking.getAsync(Url
                , new PokemonNetworking.OnPokemonNetworkCallback() {
                    @Override
                    public void onSuccess(String responseString, Call call, Response response) throws IOException {
                        try {
                            JSONArray jsonArray = new JSONArray(responseString);
//                            声明变量
                            String[] recTitle = new String[jsonArray.length()];
                            String[] recImg = new String[jsonArray.length()];
                            String[] recType = new String[jsonArray.length()];
                            String[] recBrief = new String[jsonArray.length()];
                            int[] recId = new int[jsonArray.length()];
//                            动态循环内容
                            for (int i = 0; i < jsonArray.length(); i++) {   //for循环遍历数组
                                JSONObject object = jsonArray.getJSONObject(i);
                                recId[i] = object.getInt("id");
                                recTitle[i] = object.getString("name");
                                recImg[i] = object.getString("image");
                                recType[i] = object.getString("type");
                                recBrief[i] = object.getString("brief");
                            }
                            bindSongListRecommendEvent(recTitle, recImg, recId, recType, recBrief);  //加载内容
                            // 关闭 SwipeRefreshLayout
                            closeSwipeRefreshLayout();
                            // An empty response hides the section title, and one or more items
                            // show it.
                            closeRecommendMusicTitle(jsonArray.length() >= 1);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                        // 关闭 SwipeRefreshLayout
                        closeSwipeRefreshLayout();
                    }
                });
    }

    // Block 02 Post Recommend
    private void getPostListRecommend(String Url) {
        PokemonNetworking pokemonNetworking = new PokemonNetworking();
        pokemonNetworking.getAsync(Url
                , new PokemonNetworking.OnPokemonNetworkCallback() {
                    @Override
                    public void onSuccess(String responseString, Call call, Response response) throws IOException {
                        try {
                            JSONArray jsonArray = new JSONArray(responseString);
//                            声明变量
                            String[] recTitle = new String[jsonArray.length()];
                            String[] recImg = new String[jsonArray.length()];
                            String[] recType = new String[jsonArray.length()];
                            int[] recId = new int[jsonArray.length()];
//                            动态循环内容
                            for (int i = 0; i < jsonArray.length(); i++) {   //for循环遍历数组
                                JSONObject object = jsonArray.getJSONObject(i);
                                recId[i] = object.getInt("id");
                                // The post's "title" field is stored in recType, which is passed
                                // as the title argument of bindPostListRecommendEvent.
                                recImg[i] = object.getString("cover1");
                                recType[i] = object.getString("title");
                            }
                            bindPostListRecommendEvent(recId, recImg, recType);  //加载内容
                            closeRecommendPostTitle(jsonArray.length() >= 1);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                        // 关闭 SwipeRefreshLayout
                        closeSwipeRefreshLayout();
                    }
                });
    }

    // Block 02 News
    private void getNewsList(String Url) {
        PokemonNetworking pokemonNetworking = new PokemonNetworking();
        pokemonNetworking.getAsync(Url
                , new PokemonNetworking.OnPokemonNetworkCallback() {
                    @Override
                    public void onSuccess(String responseString, Call call, Response response) throws IOException {
                        try {
                            JSONArray jsonArray = new JSONArray(responseString);
//                            声明变量
                            String[] recTitle = new String[jsonArray.length()];
                            String[] recImg = new String[jsonArray.length()];
                            String[] recType = new String[jsonArray.length()];
//                            动态循环内容
                            for (int i = 0; i < jsonArray.length(); i++) {   //for循环遍历数组
                                JSONObject object = jsonArray.getJSONObject(i);
                                recTitle[i] = object.getString("title");
                                recImg[i] = object.getString("image");
                                recType[i] = object.getString("url");
                            }
                            bindNewsEvent(recTitle, recImg, recType);  //加载内容
                            // 关闭 SwipeRefreshLayout
                            closeSwipeRefreshLayout();
                            closeNewsTitle(jsonArray.length() >= 1);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                        // 关闭 SwipeRefreshLayout
                        closeSwipeRefreshLayout();
                    }
                });
    }

    // 设置 Fragment 3 分类列表
    public void getClassFirst() {
        // 获取分类列表
        PokemonNetworking pokemonNetworking = new PokemonNetworking();
        pokemonNetworking.getAsync(getHttpInterface.getClassFirst(), new PokemonNetworking.OnPokemonNetworkCallback() {
            @Override
            public void onSuccess(String responseString, Call call, Response response) throws IOException {
                // Both lists are cleared together so names and ids stay index-aligned.
                classFirst.clear();
                classFirstId.clear();
                try {
                    JSONArray classificationListInfo = new JSONArray(responseString);

                    for (int i = 0; i < classificationListInfo.length(); i++) {
                        JSONObject object = classificationListInfo.getJSONObject(i);

                        classFirst.add(object.getString("name"));
                        classFirstId.add(object.getString("id"));
                    }

                    // The placeholder entry is added only on the first success, when no
                    // first-level id exists yet. Later refreshes do not duplicate it.
                    if (selectListPosition == null) {
                        selectListPosition = "0";
                        classSecond.add(getActivity().getString(R.string.str_select_class_first));
                        classSecondId.add("0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, IOException e) {

            }
        });
    }

    // 设置 Fragment 3 二级分类并接着获取分类歌单列表
    public void getClassSecond(String listID, final String sublistID, final Spinner secondPublishType) {
        PokemonNetworking pokemonNetworking = new PokemonNetworking();
        pokemonNetworking.getAsync(getHttpInterface.getClassSecond(listID), new PokemonNetworking.OnPokemonNetworkCallback() {
            @Override
            public void onSuccess(String responseString, Call call, Response response) throws IOException {
                try {
                    // Index 0 of classSecondId is always "0", the "nothing selected" entry. Real
                    // subcategories start at index 1.
                    classSecond.clear();
                    classSecondId.clear();

                    JSONArray classificationListInfo = new JSONArray(responseString);

                    classSecondId.add("0");
                    classSecond.add(getActivity().getString(R.string.str_no_selected));

                    if (classificationListInfo.length() > 0) {
                        for (int i = 0; i < classificationListInfo.length(); i++) {
                            JSONObject object = classificationListInfo.getJSONObject(i);

                            classSecond.add(object.getString("name"));
                            classSecondId.add(object.getString("id"));
                        }
                    } else {
                        // With no subcategories only the display text is replaced, and both lists
                        // hold one entry, so index 0 still maps to id "0".
                        classSecond.clear();
                        if (disabledSupportState) {
                            classSecond.add(getActivity().getString(R.string.str_no_drop_down));
                            secondPublishType.setSelection(0);
                        } else {
                            classSecond.add(getActivity().getString(R.string.str_select_class_second));
                        }
                    }

                    // The music request uses the sublistID passed in, which is "0" when called
                    // after a first-level selection.
                    getClassMusic(listID, sublistID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, IOException e) {

            }
        });
    }

    // 更新分类列表内的内容
    public void getClassMusic(String listID, String sublistID) {
        PokemonNetworking pokemonNetworking = new PokemonNetworking();
        pokemonNetworking.getAsync(getHttpInterface.getClassMusic(listID, sublistID), new PokemonNetworking.OnPokemonNetworkCallback() {
            @Override
            public void onSuccess(String responseString, Call call, Response response) throws IOException {
                try {
                    // The response is kept in a field, so reloadToView in onStart can rebuild the
                    // list without a new request.
                    classificationListMusicInfo = new JSONArray(responseString);

                    reloadToView();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The loaded flag is set even when parsing failed, because this call sits outside
                // the try block.
                if (getActivity() instanceof MainFrame)
                    ((MainFrame) getActivity()).setClassificationLoaded(true, false);
            }

            @Override
            public void onError(Call call, IOException e) {

            }
        });
    }

    public void reloadToView() {
        //加载歌曲列表
        Log.v("【HomeFragment】", "重新加载缓存列表");
        // A parse error partway through keeps the entries added so far but skips setAdapter, so
        // the old adapter stays on screen.
        try {
//            清空列表变量用于更新列表
            musicLists.clear();

            JSONArray classificationListInfo = classificationListMusicInfo;

//            清空缓存歌单列表
            TemporaryMusicPlaybackList.clearMusicTempList();

            // A null response leaves musicLists and the temporary list empty, so the view is bound
            // to an empty adapter.
            if (classificationListInfo != null)
                for (int i = 0; i < classificationListInfo.length(); i++) {
                    JSONObject object = classificationListInfo.getJSONObject(i);
                    musicListView = new MusicListView(object.getInt("id"), object.getString("name"), object.getString("src")
                            , object.getString("cover"), object.getString("md5"), object.getInt("filesize")
                            , object.getInt("level"), object.getInt("is_download"), object.getInt("is_copyright"));
                    musicLists.add(musicListView);
                    //为底部标签缓存列表添加播放列表(未使用则创建)
                    TemporaryMusicPlaybackList.addMusicTempList(musicListView);
                }

            // Each reload binds a new adapter over the shared musicLists.
            MainTab3ClassMusicAdapter musicListAdapter = new MainTab3ClassMusicAdapter(
                    getActivity(), R.layout.music_horizontal_list, musicLists);
            musicList.setAdapter(musicListAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 播放音乐
    public void getMusicAndPlay(final String musicId) {
//        获取分享的音乐列表
        PokemonNetworking pokemonNetworking = new PokemonNetworking();
        // The music id is appended as the music_id_str query parameter.
        pokemonNetworking.getAsync(getHttpInterface.getBbsPostDetailMusicInfo() + "&music_id_str=" + musicId
                , new PokemonNetworking.OnPokemonNetworkCallback() {
                    @Override
                    public void onSuccess(String responseString, Call call, Response response) throws IOException {
                        try {
                            int iterator;
                            JSONArray jsonArray = new JSONArray(responseString);

                            //清空列表对象
                            TemporaryMusicPlaybackList.clearMusicTempList();
                            // The temporary list is cleared and unlocked before filling, so
                            // copyTempListToList copies only these tracks.
                            TemporaryMusicPlaybackList.unLock();

                            for (iterator = 0; iterator < jsonArray.length(); iterator++) {
                                JSONObject object = jsonArray.getJSONObject(iterator);

                                musicListView = new MusicListView(object.getInt("id"), object.getString("name"), object.getString("src")
                                        , object.getString("cover"), object.getString("md5"), object.getInt("filesize")
                                        , object.getInt("level"), object.getInt("is_download"), object.getInt("is_copyright"));
                                //为播放列表添加
                                TemporaryMusicPlaybackList.addMusicTempList(musicListView);
                            }

                            // The copy must come before playMusic, which reads the first entry of
                            // the copied list.
                            TemporaryMusicPlaybackList.copyTempListToList();
                            playMusic();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) {

                    }
                });
    }

    // 这里是播放实现
    public void playMusic() {
        //获取歌曲列表
        List<MusicListView> musicList = TemporaryMusicPlaybackList.getMusicList();
        // An empty list plays nothing. Otherwise only the first track is handed to MainFrame, and
        // only when the host is MainFrame.
        if (musicList.size() != 0) {
            MusicListView musicListView = musicList.get(0);
            if (getActivity() instanceof MainFrame)
                ((MainFrame)getActivity()).setMusicListener(musicListView.getId());
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
