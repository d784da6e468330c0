/*
 * Binds the time, type and show text views of MessageDetailActivity by id and releases them in
 * unbind. The one-argument constructor searches the window's decor view.
 */
package cn.welvalor.lightmusic.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

/**
 * 消息详细信息
 */
public class MessageDetailActivity_ViewBinding implements Unbinder {

    private MessageDetailActivity target;

    public MessageDetailActivity_ViewBinding(MessageDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MessageDetailActivity_ViewBinding(MessageDetailActivity target, View source) {
        this.target = target;

        // Each lookup throws if its id is absent from the layout or the view is not a TextView,
        // naming the field in the message.
        target.time = Utils.findRequiredViewAsType(source, R.id.time
                , "field 'time'", TextView.class);
        target.type = Utils.findRequiredViewAsType(source, R.id.type
                , "field 'type'", TextView.class);
        target.show = Utils.findRequiredViewAsType(source, R.id.show
                , "field 'show'", TextView.class);
    }

    @Override
    public void unbind() {
        MessageDetailActivity target = this.target;

        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing target first makes any later unbind throw, and the view fields are nulled so
        // the activity no longer holds them.
        this.target = null;
        target.time = null;
        target.type = null;
        target.show = null;
    }

}
