/*
 * Connects AccountBindActivity's header, primary-account row and four binding rows to its fields,
 * and routes clicks on the four bind buttons and the back area to the activity's methods. bind
 * runs top to bottom: it looks up each required view by id, casts it to the field's type and
 * stores it. The four bind buttons also get a debounced click listener. unbind nulls all thirteen
 * stored fields but leaves the listeners on the views.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;

public class AccountBindActivity$$ViewBinder<T extends AccountBindActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws with the quoted description when the id is missing, so each id
        // must be present in the bound views.
        view = finder.findRequiredView(source, R.id.title_name, "field 'titleName'");
        target.titleName = finder.castView(view, R.id.title_name, "field 'titleName'");
        view = finder.findRequiredView(source, R.id.from, "field 'from'");
        target.from = finder.castView(view, R.id.from, "field 'from'");
        view = finder.findRequiredView(source, R.id.icon_account, "field 'mIvAccountIcon'");
        // castView casts to the declared field type, here ImageView; a view of another type makes
        // binding fail with the same description.
        target.mIvAccountIcon = finder.castView(view, R.id.icon_account, "field 'mIvAccountIcon'");
        view = finder.findRequiredView(source, R.id.name_account, "field 'mTvAccountName'");
        target.mTvAccountName = finder.castView(view, R.id.name_account, "field 'mTvAccountName'");
        view = finder.findRequiredView(source, R.id.button_account, "field 'mTvAccountText'");
        target.mTvAccountText = finder.castView(view, R.id.button_account, "field 'mTvAccountText'");
        view = finder.findRequiredView(source, R.id.rel_account_phone, "field 'mRelAccountPhone'");
        target.mRelAccountPhone = finder.castView(view, R.id.rel_account_phone, "field 'mRelAccountPhone'");
        view = finder.findRequiredView(source, R.id.rel_account_email, "field 'mRelAccountEmail'");
        target.mRelAccountEmail = finder.castView(view, R.id.rel_account_email, "field 'mRelAccountEmail'");
        view = finder.findRequiredView(source, R.id.rel_account_wechat, "field 'mRelAccountWechat'");
        target.mRelAccountWechat = finder.castView(view, R.id.rel_account_wechat, "field 'mRelAccountWechat'");
        view = finder.findRequiredView(source, R.id.rel_account_weibo, "field 'mRelAccountWeibo'");
        target.mRelAccountWeibo = finder.castView(view, R.id.rel_account_weibo, "field 'mRelAccountWeibo'");
        // One lookup serves both the field and the click method, which is why the description
        // names both; the same view object then receives the listener below.
        view = finder.findRequiredView(source, R.id.button_account_phone, "field 'mBtnBindPhone' and method 'bindPhone'");
        target.mBtnBindPhone = finder.castView(view, R.id.button_account_phone, "field 'mBtnBindPhone'");
        // DebouncingOnClickListener ignores further clicks until its posted reset runs on the main
        // thread, so a double tap inside that window calls bindPhone once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.bindPhone();
            }
        });
        view = finder.findRequiredView(source, R.id.button_account_email, "field 'mBtnBindEmail' and method 'bindEmail'");
        target.mBtnBindEmail = finder.castView(view, R.id.button_account_email, "field 'mBtnBindEmail'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.bindEmail();
            }
        });
        view = finder.findRequiredView(source, R.id.button_account_wechat, "field 'mBtnBindWechat' and method 'bindWechat'");
        target.mBtnBindWechat = finder.castView(view, R.id.button_account_wechat, "field 'mBtnBindWechat'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.bindWechat();
            }
        });
        view = finder.findRequiredView(source, R.id.button_account_weibo, "field 'mBtnBindWeibo' and method 'bindWeibo'");
        target.mBtnBindWeibo = finder.castView(view, R.id.button_account_weibo, "field 'mBtnBindWeibo'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.bindWeibo();
            }
        });
        // The back area has no field, so it only gets a listener and unbind has nothing to clear
        // for it.
        view = finder.findRequiredView(source, R.id.lin_back, "method 'toBack'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toBack();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Listeners set in bind stay attached; only the field references are dropped here.
        target.titleName = null;
        target.from = null;
        target.mIvAccountIcon = null;
        target.mTvAccountName = null;
        target.mTvAccountText = null;
        target.mRelAccountPhone = null;
        target.mRelAccountEmail = null;
        target.mRelAccountWechat = null;
        target.mRelAccountWeibo = null;
        target.mBtnBindPhone = null;
        target.mBtnBindEmail = null;
        target.mBtnBindWechat = null;
        target.mBtnBindWeibo = null;
    }
}
