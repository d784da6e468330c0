/*
 * Connects SystemActivity's view fields to views in a layout by resource ID, and disconnects them
 * again. The constructors look each view up in a source view, by default the activity window's
 * decor view, and assign it to the matching field. unbind clears every field the constructor set
 * and may be called only once per binding.
 */
package cn.welvalor.lightmusic.activity.SystemActivity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

public class SystemActivity_ViewBinding implements Unbinder {
  private SystemActivity target;

  @UiThread
  public SystemActivity_ViewBinding(SystemActivity target) {
    // The decor view is the root of the whole window, so every ID below can be found once the
    // content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SystemActivity_ViewBinding(SystemActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is absent under source or the view is not the
    // requested class; the quoted field text names the field in that error.
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
    target.clearCache = Utils.findRequiredViewAsType(source, R.id.clear_cache, "field 'clearCache'", LinearLayout.class);
    target.clearWebCache = Utils.findRequiredViewAsType(source, R.id.clear_web_cache, "field 'clearWebCache'", LinearLayout.class);
    target.cacheSize = Utils.findRequiredViewAsType(source, R.id.cache_size, "field 'cacheSize'", TextView.class);
    target.backstagePlaySwitch = Utils.findRequiredViewAsType(source, R.id.backstage_play_switch, "field 'backstagePlaySwitch'", Switch.class);
    target.checkAutoUpdateSwitch = Utils.findRequiredViewAsType(source, R.id.check_auto_update_switch, "field 'checkAutoUpdateSwitch'", Switch.class);
    // The IDs music_scroll_text and disabled_support are bound to fields with differently spelled
    // names; renaming either side needs the other kept in step.
    target.musicScrollTextSwitch = Utils.findRequiredViewAsType(source, R.id.music_scroll_text, "field 'musicScrollTextSwitch'", Switch.class);
    target.disabledSupportSwitch = Utils.findRequiredViewAsType(source, R.id.disabled_support, "field 'disabledSupportSwitch'", Switch.class);
    target.languageSwitch = Utils.findRequiredViewAsType(source, R.id.language_switch, "field 'languageSwitch'", LinearLayout.class);
    target.languageShow = Utils.findRequiredViewAsType(source, R.id.language_show, "field 'languageShow'", TextView.class);
    target.nightSwitch = Utils.findRequiredViewAsType(source, R.id.night_switch, "field 'nightSwitch'", LinearLayout.class);
    target.nightShow = Utils.findRequiredViewAsType(source, R.id.night_show, "field 'nightShow'", TextView.class);
    target.checkUpdate = Utils.findRequiredViewAsType(source, R.id.check_update, "field 'checkUpdate'", LinearLayout.class);
    target.feedback = Utils.findRequiredViewAsType(source, R.id.feedback, "field 'feedback'", LinearLayout.class);
    target.aboutSoftware = Utils.findRequiredViewAsType(source, R.id.about_software, "field 'aboutSoftware'", LinearLayout.class);
    target.aboutText = Utils.findRequiredViewAsType(source, R.id.about_text, "field 'aboutText'", TextView.class);
    target.versionCode = Utils.findRequiredViewAsType(source, R.id.version_code, "field 'versionCode'", TextView.class);
    target.userAgreementBtn = Utils.findRequiredViewAsType(source, R.id.user_agreement_btn, "field 'userAgreementBtn'", TextView.class);
    target.privacyPolicyBtn = Utils.findRequiredViewAsType(source, R.id.privacy_policy_btn, "field 'privacyPolicyBtn'", TextView.class);
    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
  }

  @Override
  public void unbind() {
    SystemActivity target = this.target;
    // A second call, or a call after the target was cleared, throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the stored target before the fields marks this binding as used, which the check
    // above relies on.
    this.target = null;

    // Nulling each field drops the activity's references to the views; any later access to these
    // fields sees null.
    target.titleText = null;
    target.clearCache = null;
    target.clearWebCache = null;
    target.cacheSize = null;
    target.backstagePlaySwitch = null;
    target.checkAutoUpdateSwitch = null;
    target.musicScrollTextSwitch = null;
    target.disabledSupportSwitch = null;
    target.languageSwitch = null;
    target.languageShow = null;
    target.nightSwitch = null;
    target.nightShow = null;
    target.checkUpdate = null;
    target.feedback = null;
    target.aboutSoftware = null;
    target.aboutText = null;
    target.versionCode = null;
    target.userAgreementBtn = null;
    target.privacyPolicyBtn = null;
    target.version = null;
  }
}
