/*
 * Turns each message row into a list item showing its one-based number and its text, reusing
 * recycled item views through a holder kept in the view's tag. It reads from the list passed to
 * the constructor, so changes to that list appear after notifyDataSetChanged.
 */
package cn.welvalor.lightmusic.activity.MyMessageActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.welvalor.lightmusic.MyMessageListView;
import cn.welvalor.lightmusic.R;

import java.util.List;

/**
 * 我的消息列表适配器
 */

public class MyMessageAdapter extends ArrayAdapter<MyMessageListView> {
    /**
     * Kept so each new item can be inflated from the same layout id that was passed to the
     * superclass.
     */
    private final int resourceId;

    /**
     * 适配器的构造函数，把要适配的数据传入这里
     * @param context
     * @param textViewResourceId
     * @param objects
     */
    public MyMessageAdapter(Context context, int textViewResourceId, List<MyMessageListView> objects){
        super(context,textViewResourceId,objects);
        resourceId = textViewResourceId;
    }

    /**
     * 当ListView被滑入视线范围的时候就会调用这个方法
     * @param position 当前位置
     * @param convertView 缓存的视图
     * @param parent 父控件
     * @return View
     */

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //获取当前位置的实例对象
        MyMessageListView myMessageListView = getItem(position);

        View view;
        ViewHolder viewHolder;

        //利用缓存提升性能
        if (convertView == null){
            // Inflated against parent for its layout params but not attached, since the list adds
            // the returned view itself.
            view = LayoutInflater.from(getContext()).inflate(resourceId,parent,false);
            viewHolder = new ViewHolder();


            // 排序
            viewHolder.messageSort = view.findViewById(R.id.message_sort);
            // 消息内容
            viewHolder.messageContent = view.findViewById(R.id.message_content);

            // Storing the holder on the view lets a recycled view skip the findViewById lookups.
            view.setTag(viewHolder);
        }else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // 排序
        viewHolder.messageSort.setText(String.valueOf(position + 1));
        // 设置消息内容
        viewHolder.messageContent.setText(myMessageListView.getText());

        //最后把布局个重构完毕的view返回，
        return view;
    }

    private static class ViewHolder{
        //排序
        TextView messageSort;
        // 内容
        TextView messageContent;
    }
}
