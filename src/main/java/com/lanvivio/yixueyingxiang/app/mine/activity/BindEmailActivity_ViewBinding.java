/*
 * Connects BindEmailActivity's three annotated view fields to views in its window and routes taps
 * on the bind button to toBind. The constructor must run before those fields are used. unbind may
 * be called once; it drops the view references and the listener.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvivio.yixueyingxiang.R;

public class BindEmailActivity_ViewBinding implements Unbinder {
    private BindEmailActivity target;

    /**
     * Kept so that unbind can remove the click listener from the same view it was set on.
     */
    private View bindButtonView;

    public BindEmailActivity_ViewBinding(BindEmailActivity target) {
        // Uses the window's decor view as the search root, so the ids are looked up anywhere in
        // the activity's window.
        this(target, target.getWindow().getDecorView());
    }

    public BindEmailActivity_ViewBinding(final BindEmailActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view is of another type, naming the field
        // in the message.
        target.mEdtEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEdtEmail'", EditText.class);
        target.mRelPsw = Utils.findRequiredViewAsType(source, R.id.rel_set_password, "field 'mRelPsw'", RelativeLayout.class);
        target.mEdtPsw = Utils.findRequiredViewAsType(source, R.id.password, "field 'mEdtPsw'", EditText.class);
        bindButtonView = Utils.findRequiredView(source, R.id.bind, "method 'toBind'");
        // The debouncing listener ignores a tap that arrives while an earlier tap is still being
        // handled, so a fast double tap does not start two bind requests.
        bindButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.toBind();
            }
        });
    }

    @Override
    public void unbind() {
        BindEmailActivity target = this.target;
        // A second call throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEdtEmail = null;
        target.mRelPsw = null;
        target.mEdtPsw = null;

        bindButtonView.setOnClickListener(null);
        bindButtonView = null;

    }
}
