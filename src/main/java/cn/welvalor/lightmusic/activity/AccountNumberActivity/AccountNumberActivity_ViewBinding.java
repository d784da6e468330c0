/*
 * Binds the account screen's seven views by id into the activity's fields and clears them again.
 * Each lookup uses ButterKnife's findRequiredViewAsType, which throws with the quoted field name
 * when the id is missing from the layout or the view has another type.
 */
package cn.welvalor.lightmusic.activity.AccountNumberActivity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

public class AccountNumberActivity_ViewBinding implements Unbinder {
  private AccountNumberActivity target;

  public AccountNumberActivity_ViewBinding(AccountNumberActivity target) {
    // Uses the window's decor view as the root, so the lookups search the activity's whole view
    // tree.
    this(target, target.getWindow().getDecorView());
  }

  public AccountNumberActivity_ViewBinding(AccountNumberActivity target, View source) {
    this.target = target;

    target.agree = Utils.findRequiredViewAsType(source, R.id.agree, "field 'agree'", CheckBox.class);
    target.userAgreement = Utils.findRequiredViewAsType(source, R.id.user_agreement, "field 'userAgreement'", TextView.class);
    target.userAgreementBtn = Utils.findRequiredViewAsType(source, R.id.user_agreement_btn, "field 'userAgreementBtn'", TextView.class);
    target.privacyPolicyBtn = Utils.findRequiredViewAsType(source, R.id.privacy_policy_btn, "field 'privacyPolicyBtn'", TextView.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'loginButton'", Button.class);
    target.skipButton = Utils.findRequiredViewAsType(source, R.id.skip_button, "field 'skipButton'", TextView.class);
    target.qqLoginButton = Utils.findRequiredViewAsType(source, R.id.qq_login_button, "field 'qqLoginButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    AccountNumberActivity target = this.target;
    // unbind works once: target is cleared first, so a second call throws instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.agree = null;
    target.userAgreement = null;
    target.userAgreementBtn = null;
    target.privacyPolicyBtn = null;
    target.loginButton = null;
    target.skipButton = null;
    target.qqLoginButton = null;
  }
}
