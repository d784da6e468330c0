/*
 * Connects the login screen's views to the fields of a LoginActivity and later disconnects them. A
 * constructor looks up each view by id under a root view and stores it in the activity's field;
 * unbind() then sets those same fields back to null. The activity's layout must already be set
 * before construction, and unbind() may run only once per binding.
 */
package cn.welvalor.lightmusic.activity.LoginActivity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind(); a null here marks the bindings as cleared.
   */
  private LoginActivity target;

  /**
   * Uses the window's decor view as the root, so every id is searched across the whole window; if
   * the content view has not been set yet, the required lookups fail.
   */
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * ButterKnife's findRequiredViewAsType throws if an id is absent under source or the view is not
   * of the given class; the quoted field name only labels that error.
   */
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.authorizedBox = Utils.findRequiredViewAsType(source, R.id.authorized_box, "field 'authorizedBox'", RelativeLayout.class);
    target.userHeadPortrait = Utils.findRequiredViewAsType(source, R.id.user_head_portrait, "field 'userHeadPortrait'", ImageView.class);
    target.authorizedUserName = Utils.findRequiredViewAsType(source, R.id.authorized_user_name, "field 'authorizedUserName'", TextView.class);
    target.authorizedTextInfo = Utils.findRequiredViewAsType(source, R.id.authorized_text_info, "field 'authorizedTextInfo'", TextView.class);
    target.authorizedType = Utils.findRequiredViewAsType(source, R.id.authorized_type, "field 'authorizedType'", TextView.class);
    target.authorizedLogin = Utils.findRequiredViewAsType(source, R.id.authorized_login, "field 'authorizedLogin'", Button.class);
    target.cancelAuthorizedLogin = Utils.findRequiredViewAsType(source, R.id.cancel_authorized_login, "field 'cancelAuthorizedLogin'", Button.class);
    target.loginBox = Utils.findRequiredViewAsType(source, R.id.login_box, "field 'loginBox'", RelativeLayout.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.perform_login, "field 'loginButton'", Button.class);
    target.registerButton = Utils.findRequiredViewAsType(source, R.id.perform_register, "field 'registerButton'", Button.class);
    target.usernameEditText = Utils.findRequiredViewAsType(source, R.id.username, "field 'usernameEditText'", EditText.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordEditText'", EditText.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
    target.vcode = Utils.findRequiredViewAsType(source, R.id.vcode, "field 'vcode'", EditText.class);
    target.vcode_image = Utils.findRequiredViewAsType(source, R.id.vcode_image, "field 'vcode_image'", ImageView.class);
    target.passwordPrompt = Utils.findRequiredViewAsType(source, R.id.password_prompt, "field 'passwordPrompt'", TextView.class);
    target.retrievePssword = Utils.findRequiredViewAsType(source, R.id.retrieve_password, "field 'retrievePssword'", TextView.class);
    target.qqLoginButton = Utils.findRequiredViewAsType(source, R.id.qq_login_button, "field 'qqLoginButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Copying to a local before clearing lets the rest of the method null out the activity's
    // fields after this.target is already null.
    LoginActivity target = this.target;
    // A second unbind() call throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping each view reference lets the views be released with the window; any activity code
    // that reads these fields after unbind() gets null.
    target.authorizedBox = null;
    target.userHeadPortrait = null;
    target.authorizedUserName = null;
    target.authorizedTextInfo = null;
    target.authorizedType = null;
    target.authorizedLogin = null;
    target.cancelAuthorizedLogin = null;
    target.loginBox = null;
    target.loginButton = null;
    target.registerButton = null;
    target.usernameEditText = null;
    target.passwordEditText = null;
    target.titleText = null;
    target.vcode = null;
    target.vcode_image = null;
    target.passwordPrompt = null;
    target.retrievePssword = null;
    target.qqLoginButton = null;
  }
}
