/*
 * Binds the splash screen's skip, banner, splash text and token text views into SplashActivity's
 * fields, and unbind clears them once.
 */
package cn.welvalor.lightmusic.activity.SplashActivity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.control.SplashBanner;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target) {
    // The decor view serves as the lookup root when none is given.
    this(target, target.getWindow().getDecorView());
  }

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.skip = Utils.findRequiredViewAsType(source, R.id.skip, "field 'skip'", TextView.class);
    // The banner view must be of the custom SplashBanner class, or this lookup throws.
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", SplashBanner.class);
    target.splashText = Utils.findRequiredViewAsType(source, R.id.splash_text, "field 'splashText'", TextView.class);
    target.tokenText = Utils.findRequiredViewAsType(source, R.id.token_text, "field 'tokenText'", TextView.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes a second unbind throw instead of running twice.
    this.target = null;

    target.skip = null;
    target.banner = null;
    target.splashText = null;
    target.tokenText = null;
  }
}
