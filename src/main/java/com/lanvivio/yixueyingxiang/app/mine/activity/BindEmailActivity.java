/*
 * Collects an email address, and a password when the user has none yet, and posts them to the
 * email-binding endpoint. startAction puts a has-password flag in the intent,
 * dealLogicBeforeInitViews reads it, and initBodyViews then hides or shows the password row. A tap
 * on the bind button reaches toBind through BindEmailActivity_ViewBinding. toBind checks the email
 * and calls toBindEmail, which adds device details and posts the request. On success the response
 * goes back to the caller as the activity result and the screen closes.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.response.BindInfoResp;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.DeviceManager;
import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.utils.FormUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class BindEmailActivity extends CommonActivity {
    /**
     * Read from the "bind_has_password" extra, which is false when the extra is absent, so the
     * password row is shown in that case.
     */
    private boolean hasPassword;
    @BindView(R.id.email)
    EditText mEdtEmail;
    @BindView(R.id.rel_set_password)
    RelativeLayout mRelPsw;
    @BindView(R.id.password)
    EditText mEdtPsw;


    /**
     * 跳转待绑定邮箱界面
     *
     * @param activity
     * @param hasPassword 是否已设置密码
     * @param requestCode 请求码
     */
    public static void startAction(Activity activity, Boolean hasPassword, int requestCode) {
        Intent intent = new Intent(activity, BindEmailActivity.class);
        intent.putExtra("bind_has_password", hasPassword);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        hasPassword = getIntent().getBooleanExtra("bind_has_password", false);
    }

    @Override
    protected void initHeadViews(View view) {
        super.initHeadViews(view);
        setTitle("绑定邮箱");
    }

    @Override
    public void initBodyViews(View view) {
        // Needs hasPassword set earlier in dealLogicBeforeInitViews; true removes the password row
        // from the layout with GONE.
        if (hasPassword) {
            mRelPsw.setVisibility(View.GONE);
        } else {
            mRelPsw.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_bind_mail;
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void onClickEvent(int viewId, View view) {

    }

    @OnClick(R.id.bind)
    void toBind() {
        //关闭软键盘
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);

        String email = mEdtEmail.getText().toString();
        // Only the email is validated. The password is read even when its row is hidden, and it is
        // sent as whatever text the field holds, possibly empty.
        String psw = mEdtPsw.getText().toString();
        if (!FormUtil.isValidEmail(email)) {
            showSnackBar("请检查邮箱");
            return;
        }
        toBindEmail(email, psw);
    }


    /**
     * Sends the email and password together with the application's registration ID as token, plus
     * the device identifier, app version, model and system version taken from DeviceManager.
     */
    public void toBindEmail(String email, String psw) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", psw);
        params.put("token", SoftApplication.getContextObject().getRegistrationID());
        params.put("identifier", DeviceManager.getDeviceInfo().getIdentifier());
        params.put("app_version", DeviceManager.getDeviceInfo().getApp_version());
        params.put("device_model", DeviceManager.getDeviceInfo().getDevice_model());
        params.put("system_version", DeviceManager.getDeviceInfo().getSystem_version());
        objectPostRequest(Urls.BIND_EMAIL, params, BindInfoResp.class, new RequestCallback<BindInfoResp>() {
            @Override
            public void onSuccess(BindInfoResp resp) {
                // Only the "success" status returns RESULT_OK with the response under "bind_info"
                // and closes the screen; any other status keeps the screen open so the user can
                // retry.
                if ("success".equals(resp.getStatus())) {
                    setResult(RESULT_OK, new Intent().putExtra("bind_info", resp));
                    finish();
                } else {
                    // The "exist_user" reason is shown as a fixed message; any other reason is
                    // shown exactly as the server sent it.
                    if ("exist_user".equals(resp.getReason())) {
                        showSnackBar("该用户已存在");
                    } else {
                        showSnackBar(resp.getReason());
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                // A failed request is only logged, and the screen stays open with no message. The
                // empty-string prefix turns a null message into "null" rather than passing null to
                // the logger.
                LogUtil.e("" + message);
            }
        });
    }
}
