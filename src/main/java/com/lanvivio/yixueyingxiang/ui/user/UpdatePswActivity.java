/*
 * Lets a user change their password: the screen reads the old password and the new one twice,
 * checks them locally, and posts oldpassword and newpassword to the modifyPsw endpoint. A success
 * result wipes the stored author id, name and cookies, closes this screen and opens the login
 * screen. Other results show a tip chosen from the server's reason. A watcher on the repeat field
 * keeps the tip in step with whether the two new entries match. onCreate uses titleName and from
 * right after super.onCreate, so they must already be bound by then.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.app.AppUtil;
import com.lanvivio.yixueyingxiang.app.BaseActivity;
import com.lanvivio.yixueyingxiang.app.FontManager;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.BaseResp;
import com.lanvivio.yixueyingxiang.utils.PreUtils;
import com.lanvivio.yixueyingxiang.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class UpdatePswActivity extends BaseActivity {

    private Context mContext;

    @Bind(R.id.title_name) TextView titleName;
    @Bind(R.id.from) TextView from;

    @OnClick(R.id.lin_back)
    void toBack() {
        toBackFinish(null);
    }

    @OnClick(R.id.update)
    void toUpdate() {
        toUpdate(null);
    }

    /**
     * Starts the screen as a plain activity, so no result is returned to the caller.
     */
    public static void startAction(Context context) {
        Intent intent = new Intent(context, UpdatePswActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected ViewGroup getRootView() {
        return (ViewGroup) AppUtil.inflate(R.layout.activity_updatepsw);
    }

    private EditText mEdtOldPsw;
    private EditText mEdtNewPsw;
    private EditText mEdtRenewPsw;
    private TextView mTvTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;

        // Both labels are fixed here: the back text reads 设置 and the title reads 修改密码.
        AppUtil.resetFont(from, FontManager.Element.BUTTON_BACK);
        from.setText("设置");

        AppUtil.resetFont(titleName, FontManager.Element.TITLE);
        titleName.setText("修改密码");

        mTvTip = (TextView) this.findViewById(R.id.tip);
        mEdtOldPsw = (EditText) this.findViewById(R.id.oldpsw);
        mEdtNewPsw = (EditText) this.findViewById(R.id.newpsw);
        mEdtRenewPsw = (EditText) this.findViewById(R.id.renewpsw);
        this.initLoadingDialog();
        // Only the repeat field has this watcher, so editing the first new-password field alone
        // does not refresh the tip. For example, with new "abc" and repeat "ab" the mismatch tip
        // shows, and typing "c" clears it.
        mEdtRenewPsw.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newPsw = mEdtNewPsw.getText().toString();
                String renewPsw = mEdtRenewPsw.getText().toString();
                if ("".equals(newPsw) || "".equals(renewPsw)) {
                    mTvTip.setText("密码不能为空");
                } else {
                    if (!newPsw.equals(renewPsw)) {
                        mTvTip.setText("两次新密码输入不一致");
                    } else {
                        mTvTip.setText("");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    public void toBackFinish(View v) {
        finish();
    }

    /**
     * Passwords are not trimmed, so spaces count as characters, and submission needs all three
     * fields non-empty and both new entries equal.
     */
    public void toUpdate(View v) {
        final String oldPsw = mEdtOldPsw.getText().toString();
        final String newPsw = mEdtNewPsw.getText().toString();
        final String renewPsw = mEdtRenewPsw.getText().toString();
        if (!"".equals(newPsw) && !"".equals(renewPsw) && !"".equals(oldPsw)) {
            if (!renewPsw.equals(newPsw)) {
                mTvTip.setText("两次新密码输入不一致");
            } else {
                updatePsw(oldPsw, newPsw);
            }
        } else {
            // When the old field and a new field are both empty, the old-password setText runs
            // last, so that tip is the one left showing.
            if ("".equals(renewPsw) | "".equals(newPsw)) {
                mTvTip.setText("新密码不能为空");
            }
            if ("".equals(oldPsw)) {
                mTvTip.setText("旧密码不能为空");
            }
        }
    }

    private void updatePsw(final String oldPsw, final String newPsw) {
        Map<String, String> params = new HashMap<>();
        params.put("oldpassword", oldPsw);
        params.put("newpassword", newPsw);
        // Makes the update button non-focusable while the request is pending; the failure branch
        // and the error callback restore it, and the success branch closes the screen instead.
        findViewById(R.id.update).setFocusable(false);
        showDialog();
        MyRequest<BaseResp> req = new MyRequest<>(Request.Method.POST, BaseResp.class, Constant.modifyPsw, new Response.Listener<BaseResp>() {

            @Override
            public void onResponse(BaseResp baseResp) {
                hideDialog();
                String result = baseResp.getResult();
                if ("success".equals(result)) {
                    // Wipes the stored author id, name and cookies before closing and opening the
                    // login screen, so the user must sign in again with the new password.
                    PreUtils.saveInt("author_id", 0);
                    PreUtils.saveString("author_name", "");
                    PreUtils.saveString("localCookies", "");
                    String content = "密码修改成功，请重新登录。";
                    APP.showTip(mContext, content);
                    UpdatePswActivity.this.finish();
                    LoginActivity.startAction(mContext);
                } else {
                    findViewById(R.id.update).setFocusable(true);
                    String reason = baseResp.getReason();
                    // Only this exact server reason maps to the wrong-old-password tip; any other
                    // reason, or none, shows the unknown-error tip.
                    if ("old password is not valid".equals(reason)) {
                        mTvTip.setText("旧密码输入错误");
                    } else {
                        mTvTip.setText("未知错误");
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                findViewById(R.id.update).setFocusable(true);
                error.printStackTrace();
                // Without a response, statusCode stays 0 and the network tip appears; an HTTP
                // status of 400 or above, such as 401 or 500, clears the login instead.
                int statusCode = 0;
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                if (statusCode >= 400) {
                    APP.showTip(mContext, "身份信息失效，请重新登陆");
                    APP.clearLogin();
                } else {
                    APP.showTip(mContext, "请检查网络");
                }
                hideDialog();
            }
        }, params);
        APP.getQueue().add(req);
    }

    /**
     * Static and shared across instances; initLoadingDialog in onCreate replaces it, and both
     * request callbacks hide it.
     */
    private static LoadingDialog mProgressDialog;

    public static void showDialog() {
        System.out.println("show");
        if (mProgressDialog != null) {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    public static void hideDialog() {
        System.out.println("hide");
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * 初始化LoadingDialog
     */
    public void initLoadingDialog() {
        mProgressDialog = new LoadingDialog(this);
    }

}
