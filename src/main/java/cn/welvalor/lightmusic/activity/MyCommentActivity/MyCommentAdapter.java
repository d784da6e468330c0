/*
 * Renders each comment row: the avatar through Glide, the user name, the comment text, a formatted
 * send time and, when the comment has one, the song's name. Rows are recycled through a ViewHolder
 * kept in the view's tag, so the view lookups run only when a row is first inflated.
 */
package cn.welvalor.lightmusic.activity.MyCommentActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvalor.lightmusic.MyCommentListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.tool.TimeFormat;

import com.bumptech.glide.Glide;

import java.util.List;

public class MyCommentAdapter extends ArrayAdapter<MyCommentListView> {

    /**
     * Row layout id from the constructor; the presenter passes mycomment_horizontal_list.
     */
    private final int resourceId;

    public MyCommentAdapter(Context context, int textViewResourceId, List<MyCommentListView> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        MyCommentListView musicCommentListView = getItem(position);
        View view;
        ViewHolder viewHolder;
        if(convertView==null){
            // Passing parent with false applies the parent's layout params without attaching the
            // row; the ListView attaches it itself.
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.username = view.findViewById(R.id.username);
            viewHolder.userHeadPortrait = view.findViewById(R.id.user_head_portrait);
            viewHolder.sendTime = view.findViewById(R.id.send_time);
            viewHolder.commentContent = view.findViewById(R.id.comment_content);
            viewHolder.musicBlock = view.findViewById(R.id.music_block);
            viewHolder.musicName = view.findViewById(R.id.music_name);
            view.setTag(viewHolder);
        }else{
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Every field is set on each call, because a recycled row still holds the previous item's
        // values.
        Glide.with(getContext())
                .load(musicCommentListView.getHeadPortrait())
                .asBitmap()
                .into(viewHolder.userHeadPortrait);
        viewHolder.username.setText(musicCommentListView.getUserName());
        viewHolder.commentContent.setText(musicCommentListView.getText());
        viewHolder.sendTime.setText(TimeFormat.formatToCurrentDate(musicCommentListView.getSendTime()));
        //musicName不是"null"时才显示音乐块
        if(!musicCommentListView.getMusicName().equals("null")) {
            viewHolder.musicName.setText(musicCommentListView.getMusicName());
            viewHolder.musicBlock.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE frees the block's space, and hiding it here clears a
            // block left visible on a recycled row.
            viewHolder.musicBlock.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Caches a row's child views so rebinding skips findViewById.
     */
    private static class ViewHolder{
        TextView username;
        ImageView userHeadPortrait;
        TextView sendTime;
        TextView commentContent;
        LinearLayout musicBlock;
        TextView musicName;
    }
}
