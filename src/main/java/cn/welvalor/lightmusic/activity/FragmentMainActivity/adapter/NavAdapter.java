/*
 * Binds the navigation row of the main screen: each RecyclerView entry shows an icon and a label.
 * Tapping the icon acts on the entry's position, not on its content. Positions 0 and 1 open the
 * entry's URL in BrowserActivity, 2 opens TopMusicActivity and 3 switches the given ViewPager to
 * index 2. Any other position ignores the tap. Network icons are loaded through Glide,
 * center-cropped and then passed through GlideCircleTransform.
 */
package cn.welvalor.lightmusic.activity.FragmentMainActivity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.welvalor.lightmusic.CustomListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.activity.BrowserActivity.BrowserActivity;
import cn.welvalor.lightmusic.activity.TopMusicActivity.TopMusicActivity;
import cn.welvalor.lightmusic.control.GlideCircleTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.List;
import java.util.Objects;

public class NavAdapter extends RecyclerView.Adapter<NavAdapter.ViewHolder> {
    private final List<CustomListView> mItemList;
    private final int layout;
    private final Activity activity;
    /**
     * Pager owned by the host screen. Only the tap at position 3 uses it.
     */
    private final ViewPager viewPager;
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

    public NavAdapter(List<CustomListView> itemList, int layout, Activity activity, ViewPager viewPager) {
        mItemList = itemList;
        this.layout = layout;
        this.activity = activity;
        this.viewPager = viewPager;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        CustomListView item = mItemList.get(position);
        holder.itemImage.setContentDescription("焦点辅助");
        holder.itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looked up at click time with the position captured at bind. Only its URL is
                // used, and only for positions 0 and 1.
                CustomListView mainList = mItemList.get(position);
                // The action depends on the slot index alone, so reordering the list changes what
                // each icon does.
                switch (position) {
                    case 0:
                    case 1:
                        if (!Objects.equals(mainList.getUrl(), "") && !Objects.equals(mainList.getUrl(), "null")) {
                            Intent intent = new Intent(activity, BrowserActivity.class);
                            intent.putExtra("url", mainList.getUrl());
                            activity.startActivity(intent);
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.str_no_content), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        //排行榜
                        activity.startActivity(new Intent(activity, TopMusicActivity.class));
                        break;
                    case 3:
                        // Switches the existing pager in place to its third page instead of
                        // starting a new activity.
                        viewPager.setCurrentItem(2);
                        break;
                }
            }
        });
        // A null network id means the entry has a bundled drawable, which is set at once.
        if (item.getNetworkImageId() == null) {
            holder.itemImage.setImageResource(item.getImageId());
        } else {
            // CenterCrop runs before the circle transform. DiskCacheStrategy.ALL keeps both the
            // source and the transformed image on disk, and crossFade fades the result in.
            Glide.with(holder.rowView.getContext())
                    .load(item.getNetworkImageId())
                    .transform(new CenterCrop(holder.rowView.getContext()), new GlideCircleTransform(holder.rowView.getContext()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(holder.itemImage);
        }
        holder.itemText.setText(item.getText());
        // The row itself has no click handler; only the icon reacts to taps.
        holder.rowView.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }
}
