package cn.welvalor.lightmusic.activity.FragmentMainActivity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

import com.google.android.material.navigation.NavigationView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * ButterKnife binding for FragmentMainActivity. It fills the activity's view fields from the
 * layout and clears them again in unbind.
 */
public class FragmentMainActivity_ViewBinding implements Unbinder {
  private FragmentMainActivity target;

  /**
   * Looks the views up in the window's decor view, so the content view must already be set when
   * this runs.
   */
  public FragmentMainActivity_ViewBinding(FragmentMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FragmentMainActivity_ViewBinding(FragmentMainActivity target, View source) {
    this.target = target;

    // Every lookup is required. A missing id or a view of another type throws, and the message
    // names the field.
    target.media_player_box = Utils.findRequiredViewAsType(source, R.id.media_player_box, "field 'media_player_box'", RelativeLayout.class);
    target.media_player_mode = Utils.findRequiredViewAsType(source, R.id.media_player_mode, "field 'media_player_mode'", LinearLayout.class);
    target.media_music_name = Utils.findRequiredViewAsType(source, R.id.media_music_name, "field 'media_music_name'", TextView.class);
    target.media_music_cover = Utils.findRequiredViewAsType(source, R.id.media_music_cover, "field 'media_music_cover'", CircleImageView.class);
    target.media_play = Utils.findRequiredViewAsType(source, R.id.media_play, "field 'media_play'", ImageView.class);
    target.fragmentWindows = Utils.findRequiredViewAsType(source, R.id.fragment_windows, "field 'fragmentWindows'", FrameLayout.class);
    target.findBottomButton = Utils.findRequiredViewAsType(source, R.id.find_bottom_button, "field 'findBottomButton'", RelativeLayout.class);
    target.pokemonBbsBottomButton = Utils.findRequiredViewAsType(source, R.id.pokemon_bbs_bottom_button, "field 'pokemonBbsBottomButton'", RelativeLayout.class);
    target.myBottomButton = Utils.findRequiredViewAsType(source, R.id.my_bottom_button, "field 'myBottomButton'", RelativeLayout.class);
    target.findImg = Utils.findRequiredViewAsType(source, R.id.find_img, "field 'findImg'", ImageView.class);
    target.bbsImg = Utils.findRequiredViewAsType(source, R.id.bbs_img, "field 'bbsImg'", ImageView.class);
    target.myImg = Utils.findRequiredViewAsType(source, R.id.my_img, "field 'myImg'", ImageView.class);
    target.findText = Utils.findRequiredViewAsType(source, R.id.find_text, "field 'findText'", TextView.class);
    target.bbsText = Utils.findRequiredViewAsType(source, R.id.bbs_text, "field 'bbsText'", TextView.class);
    target.myText = Utils.findRequiredViewAsType(source, R.id.my_text, "field 'myText'", TextView.class);
    target.generalMenu = Utils.findRequiredViewAsType(source, R.id.general_menu, "field 'generalMenu'", NavigationView.class);
    target.bubble = Utils.findRequiredViewAsType(source, R.id.bubble, "field 'bubble'", TextView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
  }

  @Override
  public void unbind() {
    FragmentMainActivity target = this.target;
    // unbind may run only once; a second call throws IllegalStateException. target is cleared
    // first so the binding no longer holds the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind, the activity holds no view references. These fields must not be used until the
    // views are bound again.
    target.media_player_box = null;
    target.media_player_mode = null;
    target.media_music_name = null;
    target.media_music_cover = null;
    target.media_play = null;
    target.fragmentWindows = null;
    target.findBottomButton = null;
    target.pokemonBbsBottomButton = null;
    target.myBottomButton = null;
    target.findImg = null;
    target.bbsImg = null;
    target.myImg = null;
    target.findText = null;
    target.bbsText = null;
    target.myText = null;
    target.generalMenu = null;
    target.bubble = null;
    target.drawerLayout = null;
  }
}
