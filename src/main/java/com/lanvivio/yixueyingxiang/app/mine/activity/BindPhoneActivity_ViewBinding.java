/*
 * Fills BindPhoneActivity's six annotated view fields from its window when constructed, and clears
 * them in unbind. This binding attaches no click listeners; the activity registers its own in
 * setListeners.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvivio.yixueyingxiang.R;

public class BindPhoneActivity_ViewBinding implements Unbinder {
    private BindPhoneActivity target;

    public BindPhoneActivity_ViewBinding(BindPhoneActivity target) {
        // Uses the window's decor view as the root for all lookups.
        this(target, target.getWindow().getDecorView());
    }

    public BindPhoneActivity_ViewBinding(BindPhoneActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view is not of the given type, naming the
        // field in the message.
        target.mEdtPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mEdtPhone'", EditText.class);
        target.mEdtVerification = Utils.findRequiredViewAsType(source, R.id.verification, "field 'mEdtVerification'", EditText.class);
        target.mRelPsw = Utils.findRequiredViewAsType(source, R.id.rel_set_password, "field 'mRelPsw'", RelativeLayout.class);
        target.mEdtPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mEdtPassword'", EditText.class);
        target.mBtnVerification = Utils.findRequiredViewAsType(source, R.id.get_verification, "field 'mBtnVerification'", Button.class);
        target.mBtnBind = Utils.findRequiredViewAsType(source, R.id.bind, "field 'mBtnBind'", Button.class);
    }

    @Override
    public void unbind() {
        BindPhoneActivity target = this.target;
        // Guards against a second unbind, since the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields releases the activity's references to its views; using them after
        // unbind would throw NullPointerException.
        target.mEdtPhone = null;
        target.mEdtVerification = null;
        target.mRelPsw = null;
        target.mEdtPassword = null;
        target.mBtnVerification = null;
        target.mBtnBind = null;

    }
}
