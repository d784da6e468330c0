/*
 * Connects RetrievePasswordActivity's seven view fields to the views found by id, and clears them
 * again, in the ButterKnife Unbinder form. The one-argument constructor searches the window's
 * decor view; the two-argument one searches any root it is given. unbind may run only once, and
 * afterwards the fields are null.
 */
package cn.welvalor.lightmusic.activity.RetrievePasswordActivity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

public class RetrievePasswordActivity_ViewBinding implements Unbinder {
    private RetrievePasswordActivity target;

    public RetrievePasswordActivity_ViewBinding(RetrievePasswordActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public RetrievePasswordActivity_ViewBinding(RetrievePasswordActivity target, View source) {
        this.target = target;

        // Each lookup fails, with the field name in its message, if the id is missing or the view
        // has another type.
        target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
        target.emailEdit = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailEdit'", EditText.class);
        target.vcodeEdit = Utils.findRequiredViewAsType(source, R.id.vcode, "field 'vcodeEdit'", EditText.class);
        target.passwordEdit = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordEdit'", EditText.class);
        target.password2Edit = Utils.findRequiredViewAsType(source, R.id.password2, "field 'password2Edit'", EditText.class);
        target.sendEmailBtn = Utils.findRequiredViewAsType(source, R.id.send_email, "field 'sendEmailBtn'", Button.class);
        target.resetPasswordBtn = Utils.findRequiredViewAsType(source, R.id.reset_password, "field 'resetPasswordBtn'", Button.class);
    }

    @Override
    public void unbind() {
        RetrievePasswordActivity target = this.target;
        // target is nulled before the fields, so a second unbind throws here instead of clearing
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Leaves no view reachable through the activity's fields.
        target.titleText = null;
        target.emailEdit = null;
        target.vcodeEdit = null;
        target.passwordEdit = null;
        target.password2Edit = null;
        target.sendEmailBtn = null;
        target.resetPasswordBtn = null;
    }
}
