/*
 * Binds the activity's three view fields to views found by id, and clears them again. The
 * one-argument constructor searches from the window's decor view. The two-argument one looks up
 * each id under source and fails if a view is missing or of another type. unbind sets the fields
 * to null and may run only once, since a second call finds target already null and throws.
 */
package cn.welvalor.lightmusic.activity.MyMessageActivity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

import com.baoyz.swipemenulistview.SwipeMenuListView;

public class MyMessageActivity_ViewBinding implements Unbinder {
  private MyMessageActivity target;

  public MyMessageActivity_ViewBinding(MyMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MyMessageActivity_ViewBinding(MyMessageActivity target, View source) {
    this.target = target;

    target.title_text = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title_text'", TextView.class);
    target.messageList = Utils.findRequiredViewAsType(source, R.id.message_list, "field 'messageList'", SwipeMenuListView.class);
    target.emptyCue = Utils.findRequiredViewAsType(source, R.id.empty_cue, "field 'emptyCue'", TextView.class);
  }

  @Override
  public void unbind() {
    MyMessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title_text = null;
    target.messageList = null;
    target.emptyCue = null;
  }
}
