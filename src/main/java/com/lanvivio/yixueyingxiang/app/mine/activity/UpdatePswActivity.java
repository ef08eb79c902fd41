/*
 * Lets a logged-in user change their password. It checks the old, new and repeated new passwords
 * locally, then posts the old and new values to the server. A single TextView shows every message,
 * so whichever check ran last decides what the user sees. When the server accepts the change, the
 * user is logged out and can only close the dialog. Closing it returns RESULT_OK to the caller and
 * opens the login screen.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.response.BaseResp;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.CommonDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class UpdatePswActivity extends CommonActivity {

    private EditText mEdtNewPsw;
    private EditText mEdtOldPsw;
    private EditText mEdtRenewPsw;
    private TextView mTvTip;
    private Button mUpdateBtn;

    /**
     * 上一个页面调用
     */
    static public void startAction(Activity context, int requestCode) {
        Intent intent = new Intent(context, UpdatePswActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_updatepsw;
    }

    @Override
    protected void initHeadViews(View headView) {
        super.initHeadViews(headView);
        setTitle("修改密码");
        mLeft.setText("设置");
    }

    @Override
    public void initBodyViews(View view) {
        mTvTip = (TextView) getView(R.id.tip);
        mEdtOldPsw = (EditText) getView(R.id.oldpsw);
        mEdtNewPsw = (EditText) getView(R.id.newpsw);
        mEdtRenewPsw = (EditText) getView(R.id.renewpsw);
        mUpdateBtn = (Button) getView(R.id.update);
    }

    @Override
    protected void setListeners() {
        mUpdateBtn.setOnClickListener(this);
        // Only the repeat field is watched, so editing the first new-password field does not
        // refresh the mismatch tip until the repeat field changes again.
        mEdtRenewPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strfirst = mEdtNewPsw.getText().toString();
                String strSecond = mEdtRenewPsw.getText().toString();
                // If either new-password field is empty, the tip says the password cannot be
                // empty. Otherwise it shows the mismatch message or is cleared.
                if (!TextUtils.isEmpty(strfirst) && !TextUtils.isEmpty(strSecond)) {
                    if (!strfirst.equals(strSecond)) {
                        mTvTip.setText("两次新密码输入不一致");
                    } else {
                        mTvTip.setText("");
                    }
                } else {
                    mTvTip.setText("密码不能为空");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onClickEvent(int id, View view) {
        switch (id) {
            case R.id.update:
                dismissSoftKeyboard();
                toUpdate();
                break;
        }
    }

    public void toUpdate() {
        String strOldPsw = mEdtOldPsw.getText().toString();
        String strNewPsw = mEdtNewPsw.getText().toString();
        String strReNewPsw = mEdtRenewPsw.getText().toString();

        // Every field is checked before anything is sent. When several are empty, the old-password
        // message is set last and wins. For example, all three empty shows "旧密码不能为空", not the
        // new-password message.
        if ("".equals(strNewPsw) || "".equals(strReNewPsw) || "".equals(strOldPsw)) {
            if ("".equals(strNewPsw) | "".equals(strReNewPsw)) {
                mTvTip.setText("新密码不能为空");
            }
            if ("".equals(strOldPsw)) {
                mTvTip.setText("旧密码不能为空");
            }
        } else if (!strReNewPsw.equals(strNewPsw)) {
            mTvTip.setText("两次新密码输入不一致");
        } else {
            updatePsw(strOldPsw, strNewPsw);
        }
    }

    private void updatePsw(String oldPassword, String NewPassword) {
        MobclickAgent.onEvent(mContext, "changePassword");
        Map<String, Object> params = new HashMap<>();
        params.put("oldpassword", oldPassword);
        params.put("newpassword", NewPassword);

        // The button loses focus while the request runs and gets it back in onFinish.
        findViewById(R.id.update).setFocusable(false);
        objectPostRequest(Urls.MODIFY_PSW, params, BaseResp.class, new RequestCallback<BaseResp>() {

            @Override
            public void onSuccess(BaseResp checkInResp) {
                // Only a result of exactly "success" counts. Any other result is shown through the
                // reason string.
                if ("success".equals(checkInResp.getResult())) {
                    // The local session is cleared before the dialog appears, so the user is
                    // already logged out even if the activity goes away before they tap.
                    clearLoginStatus();
                    new CommonDialog(mContext)
                            .buildMessageDialog()
                            .setTitle("提示")
                            .setMessage("成功修改密码")
                            .setCancelBtnVisibility(View.GONE)
                            .setCancelableOnTouchOutside(false)
                            .setBackable(false)
                            .setConfirmBtnOnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setResult(RESULT_OK);
                                    finish();
                                    LoginActivity.startAction(mContext);
                                }
                            });
                } else {
                    // Only this exact server reason maps to the wrong-old-password message; any
                    // other failure reason shows "未知错误".
                    if ("old password is not valid".equals(checkInResp.getReason())) {
                        mTvTip.setText("旧密码输入错误");
                    } else {
                        mTvTip.setText("未知错误");
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                showSnackBar("请检查网络");
            }

            @Override
            public void onFinish() {
                mUpdateBtn.setFocusable(true);
            }
        });
    }

    private void clearLoginStatus() {
        Intent intent = new Intent();
        // The broadcast action is the package name with "refresh_notice" appended, and the count
        // is 0, so receivers of that action can reset their notice count before logout.
        intent.setAction(SoftApplication.getContextObject().getPackageName() + "refresh_notice");
        intent.putExtra("notifyCount", 0);
        sendBroadcast(intent);
        LoginUserProvider.logout();
        MobclickAgent.onProfileSignOff();
    }
}
