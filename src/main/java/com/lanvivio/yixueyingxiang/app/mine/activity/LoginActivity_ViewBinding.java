/*
 * Finds the login screen's two input fields, three third-party login icons, forget link and login
 * and register buttons by id, and assigns them to LoginActivity's fields. unbind clears them
 * again. The one-argument constructor searches the activity's whole window decor view.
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

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    public LoginActivity_ViewBinding(LoginActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the id is not found or the view is not of the
        // given type.
        target.etUser = Utils.findRequiredViewAsType(source, R.id.user, "field 'etUser'", EditText.class);
        target.etPsw = Utils.findRequiredViewAsType(source, R.id.psw, "field 'etPsw'", EditText.class);
        target.wxLogin = Utils.findRequiredViewAsType(source, R.id.wx_login, "field 'wxLogin'", ImageView.class);
        target.weiboLogin = Utils.findRequiredViewAsType(source, R.id.weibo_login, "field 'weiboLogin'", ImageView.class);
        target.yxyLogin = Utils.findRequiredViewAsType(source, R.id.yxy_login, "field 'yxyLogin'", ImageView.class);
        target.forget = Utils.findRequiredViewAsType(source, R.id.forget, "field 'forget'", TextView.class);
        target.login = Utils.findRequiredViewAsType(source, R.id.login, "field 'login'", Button.class);
        target.register = Utils.findRequiredViewAsType(source, R.id.register, "field 'register'", TextView.class);
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // unbind works once only; target is nulled below, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etUser = null;
        target.etPsw = null;
        target.wxLogin = null;
        target.weiboLogin = null;
        target.yxyLogin = null;
        target.forget = null;
        target.login = null;
        target.register = null;
    }
}
