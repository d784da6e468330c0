/*
 * Adapts the shared list of MusicListView items to list rows. Each row shows a 1-based rank and
 * the track's text. Views from recycled rows are reused through a ViewHolder kept in the row's
 * tag, so findViewById runs only when a row is first inflated.
 */
package cn.welvalor.lightmusic.activity.RecentlyPlayedActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;

import java.util.List;

//音乐适配器（最近播放）
public class RecentlyPlayedMusicAdapter extends ArrayAdapter<MusicListView> {

    private final int resourceId;

    public RecentlyPlayedMusicAdapter(Context context, int textViewResourceId, List<MusicListView> objects) {
        super(context, textViewResourceId, objects);
        // The stored layout id is inflated for every new row.
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MusicListView musicListView = getItem(position);
        ViewHolder viewHolder;
        //判断父布局View是否有缓存，如果没有缓存，采用显式方法实例化父布局View
        if (convertView == null) {
            //如果没有缓存的父布局，实例化子布局，把该布局注册为子布局的父布局的内部布局
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            //新建一个ViewHolder对象
            viewHolder = new ViewHolder();
            //将子布局中的内部布局试图放进ViewHolder对象中
            viewHolder.recMusicSort = convertView.findViewById(R.id.rec_music_sort);
            // The holder keeps both TextViews, so later calls for a recycled row skip these
            // lookups.
            viewHolder.recMusicName = convertView.findViewById(R.id.rec_music_name);
            //设置一个父布局与ViewHolder的绑定
            convertView.setTag(viewHolder);
        } else {
            //如果父布局有缓存的子布局及其内部布局
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //数据源的数据给子布局的textView赋值
        viewHolder.recMusicSort.setText(String.valueOf(position + 1));
        // The rank is position + 1, so position 0 shows "1". Because the list is sorted by play
        // count, that is the most-played track.
        viewHolder.recMusicName.setText(musicListView.getText());

        return convertView;
    }

    //内部类，目的是将子布局内部的内部布局设置为全局变量，为其他方法提供条件
    private static class ViewHolder {

        /**
         * Set once when the row is inflated, then reused for every item bound to that row.
         */
        TextView recMusicSort;
        TextView recMusicName;
    }
}
