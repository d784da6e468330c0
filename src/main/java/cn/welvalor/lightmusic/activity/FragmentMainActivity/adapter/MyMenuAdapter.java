/*
 * Binds a RecyclerView of menu entries, each an image and a label, and turns a tap on the image
 * into a screen change. onCreateViewHolder inflates the layout passed in. onBindViewHolder fills
 * the label, shows a local drawable or a Glide-loaded bitmap, and installs the click handler. The
 * handler compares the entry's text with five string resources from the held activity and starts
 * the matching activity; text that matches none of them does nothing. The list is held as given,
 * so getItemCount and every bind read the caller's list directly.
 */
package cn.welvalor.lightmusic.activity.FragmentMainActivity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.welvalor.lightmusic.CustomListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.activity.FansActivity.FansActivity;
import cn.welvalor.lightmusic.activity.LocalMusicActivity.LocalMusicActivity;
import cn.welvalor.lightmusic.activity.MyCollectActivity.MyCollectActivity;
import cn.welvalor.lightmusic.activity.MyCommentActivity.MyCommentActivity;
import cn.welvalor.lightmusic.activity.RecentlyPlayedActivity.RecentlyPlayedActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.List;

public class MyMenuAdapter extends RecyclerView.Adapter<MyMenuAdapter.ViewHolder> {
    /**
     * Backing list shared with the caller. Items are read by position when bound and again when
     * clicked.
     */
    private final List<CustomListView> mItemList;
    private final int layout;
    /**
     * Used both to resolve the compared string resources and to start the target activities.
     */
    private final Activity activity;

    /**
     * Caches the image, the label and the row root so that binding skips repeated lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView itemImage;
        TextView itemText;
        View rowView;

        ViewHolder(View view) {
            super(view);
            rowView = view;
            itemImage = view.findViewById(R.id.icon_option_image);
            itemText = view.findViewById(R.id.icon_option_text);
        }
    }

    public MyMenuAdapter(List<CustomListView> itemList, int layout, Activity activity) {
        mItemList = itemList;
        this.layout = layout;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        CustomListView item = mItemList.get(position);
        holder.itemImage.setContentDescription("焦点辅助");
        // A new listener is set on each bind, replacing the one a recycled holder carried.
        holder.itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is fetched again at click time with the position captured at bind. The
                // branch therefore follows whatever the list holds at that index at the moment of
                // the tap.
                CustomListView customListView = mItemList.get(position);
                // Matching is by displayed text against the localized strings, checked in order,
                // and the first match wins. A label that equals none of the five resources makes
                // the tap do nothing.
                if (customListView.getText().equals(activity.getString(R.string.str_local_music))) {
                    activity.startActivity(new Intent(activity, LocalMusicActivity.class));
                } else if (customListView.getText().equals(activity.getString(R.string.str_recently_played))) {
                    activity.startActivity(new Intent(activity, RecentlyPlayedActivity.class));
                } else if (customListView.getText().equals(activity.getString(R.string.str_my_collect))) {
                    activity.startActivity(new Intent(activity, MyCollectActivity.class));
                } else if (customListView.getText().equals(activity.getString(R.string.str_my_comment))) {
                    activity.startActivity(new Intent(activity, MyCommentActivity.class));
                } else if (customListView.getText().equals(activity.getString(R.string.str_personal_business_card))) {
                    activity.startActivity(new Intent(activity, FansActivity.class));
                }
            }
        });
        // A null network image means the local drawable id is shown. Otherwise the bitmap is
        // loaded by Glide. The tag names the image this row shows now.
        holder.itemImage.setTag(item.getNetworkImageId());
        if (item.getNetworkImageId() == null) {
            holder.itemImage.setImageResource(item.getImageId());
        } else {
            // Loaded as a plain bitmap with no transform, caching option or cross-fade. It is set
            // on the captured holder once it is ready, unless the row was bound to another item
            // meanwhile.
            Glide.with(holder.rowView.getContext())
                    .load(item.getNetworkImageId())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The tag is compared against the id captured for this bind.
                            if (item.getNetworkImageId().equals(holder.itemImage.getTag())) {
                                holder.itemImage.setImageBitmap(bitmap);
                            }
                        }
                    });
        }
        holder.itemText.setText(item.getText());
        // The row itself has no click handler; only the image reacts to taps.
        holder.rowView.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }
}
