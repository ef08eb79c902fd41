/*
 * Collects a phone number, an SMS code and, when the user has none yet, a password, then posts
 * them to the phone-binding endpoint. Getting a code takes two requests: a GET for a captcha key,
 * then a post of the phone, key and checksum that asks for the SMS. A successful send starts a
 * 60-second CountDownTimer. The timer shows the remaining seconds on the code button and
 * re-enables it at the end. finish cancels the timer and sets mCancel so that late ticks leave the
 * button alone.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.response.BaseResp;
import com.lanvivio.yixueyingxiang.app.bean.response.BindInfoResp;
import com.lanvivio.yixueyingxiang.app.bean.response.CaptchaRefreshResp;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.DeviceManager;
import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestMethod;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestModel;
import com.lanvivio.yixueyingxiang.app.framework.utils.FormUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.MD5Util;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneActivity extends CommonActivity {
    /**
     * From the "bind_has_password" extra, false if absent. initBodyViews needs it set first and
     * hides the password row when it is true.
     */
    private boolean hasPassword;
    @BindView(R.id.phone)
    EditText mEdtPhone;
    @BindView(R.id.verification)
    EditText mEdtVerification;
    @BindView(R.id.rel_set_password)
    RelativeLayout mRelPsw;
    @BindView(R.id.password)
    EditText mEdtPassword;
    @BindView(R.id.get_verification)
    Button mBtnVerification;
    @BindView(R.id.bind)
    Button mBtnBind;

    /**
     * Gates changeCodeStatus. finish sets it to true so that a tick arriving after that does not
     * touch the button; each successful code send sets it back to false.
     */
    private boolean mCancel;
    /**
     * Counts down 60 s in 1 s steps. Each tick turns the remaining milliseconds into whole seconds
     * by integer division: for example, 42,700 ms gives 42 and the button reads "42s".
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            int second = (int) (millisUntilFinished / 1000);
            changeCodeStatus(second);
        }

        @Override
        public void onFinish() {
            finishCodeStatus();
        }
    };



    /**
     * 跳转待绑定手机号界面
     *
     * @param activity
     * @param hasPassword 是否已有密码 若有 则不会设置新密码
     * @param requestCode 跳转请求码
     */
    public static void startAction(Activity activity, Boolean hasPassword, int requestCode) {
        Intent intent = new Intent(activity, BindPhoneActivity.class);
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
        setTitle("绑定手机");
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void initBodyViews(View view) {
        if (hasPassword) {
            mRelPsw.setVisibility(View.GONE);
        } else {
            mRelPsw.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListeners() {
        // Both buttons use the activity itself as their click listener, and onClickEvent tells
        // them apart by view id.
        mBtnVerification.setOnClickListener(this);
        mBtnBind.setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(int id, View v) {
        dismissSoftKeyboard();  //关闭键盘
        switch (id) {
            case R.id.bind:
                //绑定手机号
                String phone = mEdtPhone.getText().toString();
                String code = mEdtVerification.getText().toString();
                String psw = mEdtPassword.getText().toString();
                // The checks run in order and stop at the first failure: phone format, then a
                // non-empty code, then a code of at least four characters. For example, "123" is
                // rejected and "1234" goes through. The password is not checked and may be empty.
                if (!FormUtil.isValidPhone(phone)) {
                    showSnackBar("请检查手机号");
                } else if (TextUtils.isEmpty(code)) {
                    showSnackBar("请输入验证码");
                } else if (code.length() < 4) {
                    showSnackBar("验证码错误");
                } else {
                    toBindPhone(phone, code, psw);
                }
                break;
            case R.id.get_verification:
                getVerification();
                break;
        }
    }

    /**
     * 改变验证码按钮的状态
     */
    protected void changeCodeStatus(int s) {
        if (!mCancel) {
            mBtnVerification.setEnabled(false);
            String string = s + "s";
            mBtnVerification.setText(string);
        }
    }

    /**
     * 复原验证码按钮的状态
     */
    protected void finishCodeStatus() {
        // Runs when the countdown ends and does not look at mCancel, so it re-enables the button
        // for another request.
        mBtnVerification.setEnabled(true);
        mBtnVerification.setText("重新获取");
    }


    /**
     * 绑定手机号
     *
     * @param phone    手机号
     * @param code     验证码
     * @param password 密码 可为空
     */
    private void toBindPhone(String phone, String code, String password) {
        // Uses the same device fields as the email bind. The password is sent even when its row is
        // hidden.
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", password);
        params.put("token", SoftApplication.getContextObject().getRegistrationID());
        params.put("identifier", DeviceManager.getDeviceInfo().getIdentifier());
        params.put("app_version", DeviceManager.getDeviceInfo().getApp_version());
        params.put("device_model", DeviceManager.getDeviceInfo().getDevice_model());
        params.put("system_version", DeviceManager.getDeviceInfo().getSystem_version());
        objectPostRequest(Urls.BIND_PHONE, params, BindInfoResp.class, new RequestCallback<BindInfoResp>() {
            @Override
            public void onSuccess(BindInfoResp resp) {
                // Only the "success" status closes the screen with RESULT_OK and the response
                // under "bind_info". Otherwise the translated or raw reason is shown and the
                // screen stays open.
                if ("success".equals(resp.getStatus())) {
                    setResult(RESULT_OK, new Intent().putExtra("bind_info", resp));
                    finish();
                } else {
                    if ("exist_user".equals(resp.getReason())) {
                        showSnackBar("该用户已存在");
                    } else {
                        showSnackBar(resp.getReason());
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                // Failures are only logged, and the user sees no message; the empty-string prefix
                // turns a null message into "null".
                LogUtil.e("" + message);
            }
        });
    }

    /**
     * 获取验证码--先获取图形验证码
     */
    private void getVerification() {
        // Captured as final when the button is tapped, so the callback sends the number that was
        // checked even if the field is edited while the captcha request is still running.
        final String phone = mEdtPhone.getText().toString();
        if ("".equals(phone) | !FormUtil.isValidPhone(phone)) {
            showSnackBar("请检查手机号");
            return;
        }
        Map<String, Object> headers = new HashMap<>();
        headers.put("X-Requested-With", "XMLHttpRequest");
        // Built as a GET RequestModel with the header and sent through RequestSender; on success
        // the returned key goes straight to sendVerifyCode. The failure branch is empty, so on
        // failure no code is requested and the user sees no message.
        RequestModel requestModel = new RequestModel(Urls.CAPTCHA, headers, RequestMethod.GET, CaptchaRefreshResp.class, new RequestCallback<CaptchaRefreshResp>() {
            @Override
            public void onSuccess(CaptchaRefreshResp resp) {
                sendVerifyCode(phone, resp.getKey());
            }

            @Override
            public void onFailure(String message) {

            }
        });
        RequestSender.sendRequest(requestModel);
    }


    /**
     * 发送手机验证码
     *
     * @param phone 手机号
     * @param key   图片校验码
     */
    private void sendVerifyCode(String phone, String key) {
        Map params = new HashMap<>();
        params.put("phone", phone);
        params.put("token", SoftApplication.getContextObject().getRegistrationID());
        params.put("key", key);
        // The checksum is the MD5 of the captcha key, a fixed middle segment and the phone joined
        // by colons, so it changes with both the key and the number.
        String checksum = MD5Util.stringMD5(key + ":YOUR_CHECKSUM_SECRET:" + phone);
        params.put("checksum", checksum);
        objectPostRequest(Urls.PHONE_CODE_NEW, params, BaseResp.class, new RequestCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                // This response is read through getResult, not getStatus as in the bind call.
                if ("success".equals(resp.getResult())) {
                    // Disabling the button here, as well as on each tick, keeps it off from the
                    // moment the send succeeds.
                    mBtnVerification.setEnabled(false);
                    timer.start();
                    mCancel = false;
                    showSnackBar("验证码发送成功");
                } else {
                    String reason = resp.getReason();
                    // Only "invalid_phone" is translated; any other reason is shown as received.
                    if ("invalid_phone".equals(reason)) {
                        reason = "无效的手机号码";
                    }
                    showSnackBar(reason);
                }
            }

            @Override
            public void onFailure(String message) {
                LogUtil.e("" + message);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        timer.cancel();
        mCancel = true;
    }
}
