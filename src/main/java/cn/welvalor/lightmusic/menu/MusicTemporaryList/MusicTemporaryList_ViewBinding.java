/*
 * Looks up the four views MusicTemporaryList uses under a root view, stores them in its fields,
 * and clears them again on unbind.
 */
package cn.welvalor.lightmusic.menu.MusicTemporaryList;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

public class MusicTemporaryList_ViewBinding implements Unbinder {
  private MusicTemporaryList target;

  public MusicTemporaryList_ViewBinding(MusicTemporaryList target) {
    // Without an explicit root, views are looked up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public MusicTemporaryList_ViewBinding(MusicTemporaryList target, View source) {
    this.target = target;

    target.deleteAll = Utils.findRequiredViewAsType(source, R.id.delete_all, "field 'deleteAll'", ImageButton.class);
    target.modeIcon = Utils.findRequiredViewAsType(source, R.id.mode_icon, "field 'modeIcon'", ImageView.class);
    target.modeText = Utils.findRequiredViewAsType(source, R.id.mode_text, "field 'modeText'", TextView.class);
    target.temp_list = Utils.findRequiredViewAsType(source, R.id.temp_list, "field 'temp_list'", ListView.class);
  }

  @Override
  public void unbind() {
    MusicTemporaryList target = this.target;
    // A second unbind throws, because target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deleteAll = null;
    target.modeIcon = null;
    target.modeText = null;
    target.temp_list = null;
  }
}
