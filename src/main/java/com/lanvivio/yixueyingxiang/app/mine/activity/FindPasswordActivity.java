/*
 * Password recovery screen with two pages, phone and email, in a swipeable pager. The phone flow
 * first fetches a captcha key by GET. It then posts the phone, key and an MD5 checksum to request
 * an SMS code, and starts a 60-second countdown on the get-code button. The email flow posts the
 * address to get a code by mail, then reveals the code and new-password fields. Both flows end by
 * posting the code and the new password. On success, a dialog offers one confirm button that
 * closes the screen. finish cancels the countdown and sets mCancel so later ticks stop updating
 * the button.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.response.BaseResp;
import com.lanvivio.yixueyingxiang.app.bean.response.CaptchaRefreshResp;
import com.lanvivio.yixueyingxiang.app.common.adapter.IndicatorViewAdapter;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestMethod;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestModel;
import com.lanvivio.yixueyingxiang.app.framework.utils.FormUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.MD5Util;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindPasswordActivity extends CommonActivity {

    private FixedIndicatorView mIndicator;
    private IndicatorViewPager mIndicatorViewPager;
    private SViewPager mViewPager;
    /**
     * Two sections of the email page. linMailCode holds the address entry and is hidden after a
     * mail code is sent; linMailPsw is shown at that point.
     */
    private LinearLayout linMailCode, linMailPsw;
    private EditText mEdtMail, mEdtPhone, mEdtCode, mEdtMailCode, mEdtMailNewPsw, mEdtNewPsw;
    private Button getMailCode, resetMailPsw, mBtnGetCode, resetPswPhone;
    private List<View> mViews = new ArrayList<>();
    /**
     * The tab titles are phone and email. Their order must match the order in which views are
     * added to mViews: phone at index 0, email at index 1.
     */
    private String[] mTitles = new String[]{"手机号", "邮箱"};
    /**
     * Set in finish so changeCodeStatus stops touching the button once the screen is closing.
     */
    private boolean mCancel;

    /**
     * Counts down 60 seconds with a tick every second. Each tick passes the whole seconds left to
     * changeCodeStatus, and onFinish restores the button.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction. For example, 59,600 ms left gives 59, shown as
            // "59s".
            int time = (int) (millisUntilFinished / 1000);
            changeCodeStatus(time);
        }

        @Override
        public void onFinish() {
            finishCodeStatus();
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.activity_findpassword;
    }

    /**
     * Returns 0 instead of a header layout id. The screen's back action comes from
     * find_password_back, wired in setListeners.
     */
    @Override
    public int getHeadViewId() {
        return 0;
    }

    public static void startAction(Context mContext) {
        mContext.startActivity(new Intent(mContext, FindPasswordActivity.class));
    }

    @Override
    public void initBodyViews(View bodyView) {
        mViewPager = findViewById(R.id.find_password_viewpager);
        mIndicator = findViewById(R.id.find_password_indicator);
        // Selected and unselected tab colours are the same, so the tab text does not change colour
        // when switching pages.
        int selectColor = Color.WHITE;
        int unSelectColor = Color.WHITE;
        mIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor));
        mIndicatorViewPager = new IndicatorViewPager(mIndicator, mViewPager);
        LayoutInflater inflater = getLayoutInflater();
        // Both page layouts are inflated with no parent. Their fields are looked up on the
        // inflated views, not through the activity.
        View viewPager_mail = inflater.inflate(R.layout.viewpager_findpassword_mail, null);
        mEdtMail = viewPager_mail.findViewById(R.id.mail);
        linMailCode = viewPager_mail.findViewById(R.id.lin_mail_code);
        linMailPsw = viewPager_mail.findViewById(R.id.lin_mail_psw);
        mEdtMailCode = viewPager_mail.findViewById(R.id.email_code);
        mEdtMailNewPsw = viewPager_mail.findViewById(R.id.email_psw);
        getMailCode = viewPager_mail.findViewById(R.id.get_mail_code);
        resetMailPsw = viewPager_mail.findViewById(R.id.reset_mail_psw);
        View viewPager_phone = inflater.inflate(R.layout.viewpager_findpassword_phone, null);
        mEdtPhone = viewPager_phone.findViewById(R.id.phone);
        mBtnGetCode = viewPager_phone.findViewById(R.id.get_verification);
        mEdtCode = viewPager_phone.findViewById(R.id.verification_code);
        mEdtNewPsw = viewPager_phone.findViewById(R.id.set_password);
        resetPswPhone = viewPager_phone.findViewById(R.id.reset_psw_phone);
        mViews.add(viewPager_phone);
        mViews.add(viewPager_mail);
        // The adapter pairs mTitles with mViews by position, so both lists must keep the same
        // length and order.
        mIndicatorViewPager.setAdapter(new IndicatorViewAdapter(this, mTitles, mViews).setTabTextSize(16));
        // The indicator bar's thickness and width scale with Screen.SCALE. For example, a SCALE of
        // 3 gives a 6 px tall, 198 px wide bar.
        ColorBar colorBar = new ColorBar(mContext, ContextCompat.getColor(this, R.color.bg_other_indicator), (int) (2 * Screen.SCALE));
        colorBar.setWidth((int) (66 * Screen.SCALE));
        mIndicatorViewPager.setIndicatorScrollBar(colorBar);
        mViewPager.setCurrentItem(0);
        String loginAcct = LoginUserProvider.getUserAccount();
        // Any account containing "@" is treated as an email and pre-filled on the email page. Any
        // other account goes into the phone field.
        if (loginAcct.contains("@")) {
            mEdtMail.setText(loginAcct);
        } else {
            mEdtPhone.setText(loginAcct);
        }
    }

    @Override
    protected void setListeners() {
        mBtnGetCode.setOnClickListener(this);
        getMailCode.setOnClickListener(this);
        resetMailPsw.setOnClickListener(this);
        resetPswPhone.setOnClickListener(this);
        findViewById(R.id.find_password_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reset actions hide the keyboard first so the snackbar and dialog are not covered. The
     * get-code actions leave it open.
     */
    @Override
    protected void onClickEvent(int id, View v) {
        switch (id) {
            case R.id.reset_psw_phone:
                dismissSoftKeyboard();
                resetPswByPhone();
                break;
            case R.id.reset_mail_psw:
                dismissSoftKeyboard();
                resetPswByEmail();
                break;

            case R.id.get_verification:
                getVerification();
                break;
            case R.id.get_mail_code:
                sendMailCode();
                break;

        }
    }

    /**
     * Empty and malformed addresses are stopped locally with distinct messages. Only a valid
     * address reaches the server.
     */
    private void sendMailCode() {
        final String email = mEdtMail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            showSnackBar("邮箱不能为空");
            return;
        } else if (!FormUtil.isValidEmail(email)) {
            showSnackBar("请检查邮箱");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("source", "api");
        objectPostRequest(Urls.FORGET_PSW, params, BaseResp.class, new RequestCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                // The email flow reads getStatus, while the phone flow reads getResult. On
                // success, the address section is swapped for the code and new-password section.
                if ("success".equals(resp.getStatus())) {
                    linMailCode.setVisibility(View.GONE);
                    linMailPsw.setVisibility(View.VISIBLE);
                    showSnackBar("验证码已发送到您的邮箱");
                } else {
                    String msg = "";
                    // Only "no_such_user" gets a specific "email not registered" message. Every
                    // other reason, including null, shows a generic unknown error.
                    if ("no_such_user".equals(resp.getReason())) {
                        msg = "该邮箱没有注册";
                    } else {
                        msg = "未知错误";
                    }
                    showSnackBar(msg);
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    private void resetPswByEmail() {
        String code = mEdtMailCode.getText().toString();
        String newPsw = mEdtMailNewPsw.getText().toString();
        // The code is checked before the password, so when both are empty only the code message
        // appears.
        if (TextUtils.isEmpty(code)) {
            showSnackBar("验证码不能为空");
            return;
        } else if (TextUtils.isEmpty(newPsw)) {
            showSnackBar("密码不能为空");
            return;
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("code", code);
            params.put("password", newPsw);
            params.put("source", "api");
            objectPostRequest(Urls.CODE_RESET, params, BaseResp.class, new RequestCallback<BaseResp>() {
                @Override
                public void onSuccess(BaseResp resp) {
                    if ("success".equals(resp.getStatus())) {
                        // The dialog hides its cancel button and ignores back presses and outside
                        // touches. Its confirm button is the only way out, and it closes this
                        // screen so the user can log in again.
                        new CommonDialog(FindPasswordActivity.this.mContext).buildMessageDialog()
                                .setTitle("提示")
                                .setMessage("找回成功，请重新登录")
                                .setCancelBtnVisibility(View.GONE)
                                .setCancelableOnTouchOutside(false).setBackable(false)
                                .setConfirmBtnOnClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FindPasswordActivity.this.finish();
                                    }
                                });
                    } else {
                        showSnackBar(resp.getReason());
                    }
                }

                @Override
                public void onFailure(String msg) {

                }
            });


        }

    }

    private void resetPswByPhone() {
        String phoneNumber = mEdtPhone.getText().toString(),
                newPassword = mEdtNewPsw.getText().toString(),
                verification = mEdtCode.getText().toString();
        // The phone must be non-empty and pass FormUtil.isValidPhone. Either failure shows the
        // same "check phone number" message. The code and then the password are checked only after
        // that.
        if ("".equals(phoneNumber) | !FormUtil.isValidPhone(phoneNumber)) {
            showSnackBar("请检查手机号");
        } else if ("".equals(verification)) {
            showSnackBar("请输入验证码");
        } else if ("".equals(newPassword)) {
            showSnackBar("新密码不能为空");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("phone", phoneNumber);
            params.put("password", newPassword);
            params.put("code", verification);
            objectPostRequest(Urls.PHONE_RESET_PASSWORD, params, BaseResp.class, new RequestCallback<BaseResp>() {
                @Override
                public void onSuccess(BaseResp resp) {
                    if ("success".equals(resp.getResult())) {
                        new CommonDialog(FindPasswordActivity.this.mContext).buildMessageDialog()
                                .setTitle("提示")
                                .setMessage("找回成功，请重新登录")
                                .setCancelBtnVisibility(View.GONE)
                                .setCancelableOnTouchOutside(false).setBackable(false)
                                .setConfirmBtnOnClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FindPasswordActivity.this.finish();
                                    }
                                });
                    } else {
                        // A null reason is mapped to "" so the string switch does not throw. Only
                        // "no_such_user" and "invalid_code" produce a message; any other reason
                        // shows nothing.
                        switch (resp.getReason() == null ? "" : resp.getReason()) {
                            case "no_such_user":
                                showSnackBar("手机号用户不存在");
                                break;
                            case "invalid_code":
                                showSnackBar("无效的验证码");
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(String msg) {

                }
            });

        }
    }


    /**
     * 验证码获取按钮的状态
     */
    protected void changeCodeStatus(int time) {
        // Once finish has set mCancel, the button is no longer disabled or relabelled by late
        // ticks.
        if (!mCancel) {
            mBtnGetCode.setEnabled(false);
            mBtnGetCode.setText(time + "s");
        }
    }

    /**
     * Re-enables the button and relabels it "get again" when the 60-second countdown ends.
     */
    protected void finishCodeStatus() {
        mBtnGetCode.setEnabled(true);
        mBtnGetCode.setText("重新获取");
    }

    /**
     * 获取验证码按钮
     */
    private void getVerification() {
        // Only emptiness is checked here; format is validated later by the server, which can
        // answer "invalid_phone". The phone is captured as final for use in the callback.
        final String phone = mEdtPhone.getText().toString();
        if ("".equals(phone)) {
            showSnackBar("请检查手机号");
        } else {
            Map<String, Object> map = new HashMap<>();
            // Sent as a GET through RequestSender rather than objectPostRequest. The returned key
            // is required by sendVerifyCode to build its checksum.
            map.put("X-Requested-With", "XMLHttpRequest");
            RequestSender.sendRequest(new RequestModel(Urls.CAPTCHA, map, RequestMethod.GET, CaptchaRefreshResp.class, new RequestCallback<CaptchaRefreshResp>() {
                @Override
                public void onSuccess(CaptchaRefreshResp resp) {
                    sendVerifyCode(phone, resp.getKey());
                }

                @Override
                public void onFailure(String msg) {

                }
            }));
        }
    }

    /**
     * 发送验证码
     *
     * @param phoneNumber 手机号
     * @param key         验证码接口返回的 key
     */
    private void sendVerifyCode(final String phoneNumber, String key) {
        // Disabled before the request so repeated taps cannot fire duplicate SMS requests. Each
        // failure path below turns it back on.
        mBtnGetCode.setEnabled(false);

        Map map = new HashMap();
        map.put("phone", phoneNumber);
        map.put("key", key);
        String salt = "YOUR_CHECKSUM_SECRET";
        // The checksum is the MD5 of key, salt and phone joined by colons. For example, key "k1"
        // and phone "13800000000" hash the string "k1:" + salt + ":13800000000". The server
        // presumably recomputes it to verify the request.
        String md5 = MD5Util.stringMD5(key + ":" + salt + ":" + phoneNumber);
        map.put("checksum", md5);
        objectPostRequest(Urls.PHONE_CODE_NEW, map, BaseResp.class, new RequestCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                if ("success".equals(resp.getResult())) {
                    // Starting the timer keeps the button disabled with a per-second countdown
                    // until onFinish re-enables it.
                    timer.start();
                    showSnackBar("验证码发送成功");
                } else {
                    String msg = resp.getReason();
                    // Only "invalid_phone" is translated. Any other reason is shown as the server
                    // sent it.
                    if ("invalid_phone".equals(msg)) {
                        msg = "无效的手机号码";
                    }
                    showSnackBar(msg);
                    mBtnGetCode.setEnabled(true);
                }
            }

            @Override
            public void onFailure(String msg) {
               // On a network failure the button is re-enabled with no message, so the user can
               // simply tap again.
               mBtnGetCode.setEnabled(true);
            }
        });
    }

    @Override
    public void finish() {
        // Cancelling stops further ticks and setting mCancel guards any tick already queued. Both
        // run before super.finish closes the screen.
        timer.cancel();
        mCancel = true;
        super.finish();
    }
}
