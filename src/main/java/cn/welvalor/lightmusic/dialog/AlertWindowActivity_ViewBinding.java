/*
 * Binds the loading image and text of AlertWindowActivity to views found by id, and clears those
 * fields again in unbind.
 */
package cn.welvalor.lightmusic.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

/**
 * 显示弹窗
 */
public class AlertWindowActivity_ViewBinding implements Unbinder {

    private AlertWindowActivity target;

    public AlertWindowActivity_ViewBinding(AlertWindowActivity target) {
        // Searches the whole window through its decor view.
        this(target, target.getWindow().getDecorView());
    }

    public AlertWindowActivity_ViewBinding(AlertWindowActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the field, when the id is missing or the view has
        // another type.
        target.loading_img = Utils.findRequiredViewAsType(source, R.id.loading_img
                , "field 'loading_img'", ImageView.class);
        target.loading_text = Utils.findRequiredViewAsType(source, R.id.loading_text
                , "field 'loading_text'", TextView.class);
    }

    @Override
    public void unbind() {
        AlertWindowActivity target = this.target;

        // A second unbind finds target already null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        target.loading_img = null;
        target.loading_text = null;
    }

}
