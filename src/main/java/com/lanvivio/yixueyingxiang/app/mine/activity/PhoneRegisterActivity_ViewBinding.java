/*
 * Connects the views of the phone registration screen to the matching fields of
 * PhoneRegisterActivity, and later disconnects them. The constructor looks up each widget by its
 * layout id inside a source view and assigns it, with its type cast, to the activity field.
 * unbind() clears those fields and drops the target reference, so a binding can be released only
 * once.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvivio.yixueyingxiang.R;

public class PhoneRegisterActivity_ViewBinding implements Unbinder {
    private PhoneRegisterActivity target;

    /**
     * Uses the window's decor view as the search root, so the whole content tree is searched. The
     * content view must therefore already be set when this runs.
     */
    public PhoneRegisterActivity_ViewBinding(PhoneRegisterActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PhoneRegisterActivity_ViewBinding(PhoneRegisterActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view has another type. The quoted field
        // name only labels that error message.
        target.mEdtNick = Utils.findRequiredViewAsType(source, R.id.nick, "field 'mEdtNick'", EditText.class);
        target.mEdtPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mEdtPhone'", EditText.class);
        target.mBtnGetCode = Utils.findRequiredViewAsType(source, R.id.get_verification, "field 'mBtnGetCode'", Button.class);
        target.mEdtVerification = Utils.findRequiredViewAsType(source, R.id.verification_code, "field 'mEdtVerification'", EditText.class);
        target.mEdtPsw = Utils.findRequiredViewAsType(source, R.id.set_password, "field 'mEdtPsw'", EditText.class);
        target.register = Utils.findRequiredViewAsType(source, R.id.register, "field 'register'", Button.class);
        target.agreement = Utils.findRequiredViewAsType(source, R.id.agreement, "field 'agreement'", TextView.class);
        target.wxLogin = Utils.findRequiredViewAsType(source, R.id.wx_login, "field 'wxLogin'", ImageView.class);
        target.weiboLogin = Utils.findRequiredViewAsType(source, R.id.weibo_login, "field 'weiboLogin'", ImageView.class);
        target.yxyLogin = Utils.findRequiredViewAsType(source, R.id.yxy_login, "field 'yxyLogin'", ImageView.class);
    }

    @Override
    public void unbind() {
        PhoneRegisterActivity target = this.target;
        // A second unbind call lands here because the target was nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before its views, so the local copy is what gets nulled below.
        this.target = null;

        target.mEdtNick = null;
        target.mEdtPhone = null;
        target.mBtnGetCode = null;
        target.mEdtVerification = null;
        target.mEdtPsw = null;
        target.register = null;
        target.agreement = null;
        target.wxLogin = null;
        target.weiboLogin = null;
        target.yxyLogin = null;
    }
}
