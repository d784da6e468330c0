/*
 * Links the five view fields of RecommendListMenu to views found by id under a root view, and
 * clears them again on unbind. The one-argument constructor uses the window's decor view as that
 * root, so it must run after the content view is set. Each lookup demands that the view exists and
 * has the stated type, and otherwise fails with the field's name. unbind works once; a second call
 * throws because target is already null.
 */
package cn.welvalor.lightmusic.menu.RecommendListMenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

public class RecommendListMenu_ViewBinding implements Unbinder {
  private RecommendListMenu target;

  public RecommendListMenu_ViewBinding(RecommendListMenu target) {
    this(target, target.getWindow().getDecorView());
  }

  public RecommendListMenu_ViewBinding(RecommendListMenu target, View source) {
    this.target = target;

    target.music_name = Utils.findRequiredViewAsType(source, R.id.music_name, "field 'music_name'", TextView.class);
    target.list_menu = Utils.findRequiredViewAsType(source, R.id.list_menu, "field 'list_menu'", ListView.class);
    target.icon_option_image = Utils.findRequiredViewAsType(source, R.id.icon_option_image, "field 'icon_option_image'", ImageView.class);
    target.current_play_text = Utils.findRequiredViewAsType(source, R.id.current_play_text, "field 'current_play_text'", TextView.class);
    target.current_play_icon = Utils.findRequiredViewAsType(source, R.id.current_play_icon, "field 'current_play_icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    RecommendListMenu target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.music_name = null;
    target.list_menu = null;
    target.icon_option_image = null;
    target.current_play_text = null;
    target.current_play_icon = null;
  }
}
