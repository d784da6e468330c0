/*
 * Fills the activity's four annotated view fields by looking up their ids under a root view, and
 * clears them on unbind. The single-argument constructor uses the window's decor view as that
 * root, so it has to run after the activity's layout is set. findRequiredViewAsType throws when an
 * id is missing or has the wrong type, naming the field in its message.
 */
package cn.welvalor.lightmusic.activity.MyCommentActivity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

import com.baoyz.swipemenulistview.SwipeMenuListView;

public class MyCommentActivity_ViewBinding implements Unbinder {
  private MyCommentActivity target;

  public MyCommentActivity_ViewBinding(MyCommentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MyCommentActivity_ViewBinding(MyCommentActivity target, View source) {
    this.target = target;

    target.title_text = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title_text'", TextView.class);
    target.commentList = Utils.findRequiredViewAsType(source, R.id.comment_list, "field 'commentList'", SwipeMenuListView.class);
    target.continueLoadingText = Utils.findRequiredViewAsType(source, R.id.continue_loading, "field 'continueLoadingText'", TextView.class);
    target.emptyCue = Utils.findRequiredViewAsType(source, R.id.empty_cue, "field 'emptyCue'", TextView.class);
  }

  @Override
  public void unbind() {
    MyCommentActivity target = this.target;
    // Unbinding works once: target is cleared here, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title_text = null;
    target.commentList = null;
    target.continueLoadingText = null;
    target.emptyCue = null;
  }
}
