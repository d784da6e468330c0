package cn.welvalor.lightmusic.commonAdapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.welvalor.lightmusic.CommentListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.activity.CommentActivity.CommentActivityPresenter;
import cn.welvalor.lightmusic.tool.TimeFormat;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Rows of the music comment list. It wraps the presenter's list itself, so later pages appended to
 * it show after notifyDataSetChanged. The agree button of a row calls the presenter's
 * agreeMusicComment with that row's icon and count.
 */
public class CommentAdapter extends ArrayAdapter<CommentListView> {
    /**
     * Layout inflated for each new row; it must contain user_head_portrait, username, send_time,
     * comment_content, agree_icon (ImageView) and agree_number (TextView).
     */
    private final int resourceId;
    private CommentActivityPresenter presenter;

    public CommentAdapter(Context context, int resource, List<CommentListView> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    public void setPresenter(CommentActivityPresenter presenter) {
        this.presenter = presenter;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final CommentListView comment = getItem(position);
        View view;
        final ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.userHeadPortrait = view.findViewById(R.id.user_head_portrait);
            viewHolder.username = view.findViewById(R.id.username);
            viewHolder.sendTime = view.findViewById(R.id.send_time);
            viewHolder.commentContent = view.findViewById(R.id.comment_content);
            viewHolder.agreeIcon = view.findViewById(R.id.agree_icon);
            viewHolder.agreeNumber = view.findViewById(R.id.agree_number);
            // The layout's own icon and colour, restored on every bind since an agreed row may be
            // reused for another comment.
            viewHolder.agreeIconDefault = viewHolder.agreeIcon.getDrawable();
            viewHolder.agreeNumberColor = viewHolder.agreeNumber.getTextColors();
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        Glide.with(getContext())
                .load(comment.getHeadPortrait())
                .asBitmap()
                .into(viewHolder.userHeadPortrait);
        viewHolder.username.setText(comment.getUserName());
        viewHolder.sendTime.setText(TimeFormat.formatToCurrentDate(comment.getSendTime()));
        viewHolder.commentContent.setText(comment.getText());
        viewHolder.agreeIcon.setImageDrawable(viewHolder.agreeIconDefault);
        viewHolder.agreeNumber.setTextColor(viewHolder.agreeNumberColor);
        // No agrees shows an empty count, which the presenter reads as 0.
        viewHolder.agreeNumber.setText(comment.getAgree() == 0 ? "" : String.valueOf(comment.getAgree()));
        viewHolder.agreeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.agreeMusicComment(comment.getId(), viewHolder.agreeIcon, viewHolder.agreeNumber);
            }
        });
        return view;
    }

    //ViewHolder类优化列表性能
    private static class ViewHolder {
        ImageView userHeadPortrait;
        TextView username;
        TextView sendTime;
        TextView commentContent;
        ImageView agreeIcon;
        TextView agreeNumber;
        Drawable agreeIconDefault;
        ColorStateList agreeNumberColor;
    }
}
