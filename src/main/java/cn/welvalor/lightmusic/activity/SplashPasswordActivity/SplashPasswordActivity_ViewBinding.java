/*
 * Binds the access_password EditText into SplashPasswordActivity.accessPassword, and clears that
 * field again on unbind.
 */
package cn.welvalor.lightmusic.activity.SplashPasswordActivity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

public class SplashPasswordActivity_ViewBinding implements Unbinder {
    private SplashPasswordActivity target;

    public SplashPasswordActivity_ViewBinding(SplashPasswordActivity target) {
        // When no root view is given, searches the Activity's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public SplashPasswordActivity_ViewBinding(SplashPasswordActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is not found or the view is not an EditText.
        target.accessPassword = Utils.findRequiredViewAsType(source, R.id.access_password, "field 'accessPassword'", EditText.class);
    }

    @Override
    public void unbind() {
        SplashPasswordActivity target = this.target;
        // target is set to null by the first unbind, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.accessPassword = null;
    }
}
