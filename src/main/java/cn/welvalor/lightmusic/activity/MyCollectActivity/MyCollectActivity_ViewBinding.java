/*
 * Connects the views of the collection screen's layout to MyCollectActivity's fields by resource
 * id, and later disconnects them. The one-argument constructor searches the window's decor view,
 * and the two-argument one searches any given root. unbind nulls every field and forgets the
 * activity, so it can run only once.
 */
package cn.welvalor.lightmusic.activity.MyCollectActivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyCollectActivity_ViewBinding implements Unbinder {
  private MyCollectActivity target;

  public MyCollectActivity_ViewBinding(MyCollectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MyCollectActivity_ViewBinding(MyCollectActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is of a different type, naming
    // the field in the message.
    target.title_text = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title_text'", TextView.class);
    target.collectList = Utils.findRequiredViewAsType(source, R.id.collect_list, "field 'collectList'", SwipeMenuListView.class);
    target.media_play = Utils.findRequiredViewAsType(source, R.id.media_play, "field 'media_play'", ImageView.class);
    target.media_music_name = Utils.findRequiredViewAsType(source, R.id.media_music_name, "field 'media_music_name'", TextView.class);
    target.media_music_cover = Utils.findRequiredViewAsType(source, R.id.media_music_cover, "field 'media_music_cover'", CircleImageView.class);
    target.media_player_mode = Utils.findRequiredViewAsType(source, R.id.media_player_mode, "field 'media_player_mode'", LinearLayout.class);
    target.emptyCue = Utils.findRequiredViewAsType(source, R.id.empty_cue, "field 'emptyCue'", TextView.class);
  }

  @Override
  public void unbind() {
    MyCollectActivity target = this.target;
    // A second unbind finds target already null and fails here rather than silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to the views.
    target.title_text = null;
    target.collectList = null;
    target.media_play = null;
    target.media_music_name = null;
    target.media_music_cover = null;
    target.media_player_mode = null;
    target.emptyCue = null;
  }
}
