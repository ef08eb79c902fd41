/*
 * Screen where the user enters a phone number, an SMS code and, if needed, a password to bind a
 * phone to the account. getCode checks the number and posts it to the phone_code endpoint. When
 * that post succeeds, a 60-second CountDownTimer locks the code button and shows the remaining
 * seconds, then unlocks it with a retry label. bindPhone checks the number and code length and
 * hands the three values to toBindPhone, whose success closes the screen. onCreate relies on the
 * annotated view fields already being filled by the time super.onCreate returns.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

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
import com.lanvivio.yixueyingxiang.app.framework.utils.FormUtil;

import java.util.HashMap;
import java.util.Map;

//绑定手机
public class BindPhoneActivity extends BaseActivity {

    /**
     * Set in onCreate and used by every tip, including the ones shown from network callbacks.
     */
    private Context mContext;
    @Bind(R.id.phone)
    EditText mEdtPhone;
    @Bind(R.id.verification)
    EditText mEdtVerification;
    @Bind(R.id.rel_set_password)
    RelativeLayout mRelPsw;
    @Bind(R.id.password)
    EditText mEdtPassword;
    @Bind(R.id.get_verification)
    Button mBtnVerification;
    @Bind(R.id.title_name)
    TextView titleName;
    @Bind(R.id.from)
    TextView from;

    @OnClick(R.id.lin_back)
    void toBack() {
        // The View argument is ignored by toBackFinish, so null is passed.
        toBackFinish(null);
    }

    /**
     * Bind button handler. The phone must pass FormUtil.isValidPhone and the code must be at
     * least 4 characters; the password is sent even when empty, e.g. when its row is hidden.
     */
    @OnClick(R.id.bind)
    void bindPhone() {
        String phone = mEdtPhone.getText().toString();
        String code = mEdtVerification.getText().toString();
        String psw = mEdtPassword.getText().toString();

        // The else-if chain shows only the first failing check; for example, a valid phone with
        // code "123" (length 3) shows "验证码错误".
        if (!FormUtil.isValidPhone(phone)) {
            APP.showTip(mContext, "请检查手机号");
        } else if (code.length() < 4) {
            APP.showTip(mContext, "验证码错误");
        } else {
            toBindPhone(phone, code, psw);
        }
    }

    @OnClick(R.id.get_verification)
    void getCode() {
        String phone = mEdtPhone.getText().toString();
        boolean isEmpty = "".equals(phone);
        // The single | does not short-circuit, so both checks run; the tip shows if either the
        // format check fails or the field is empty.
        if (!FormUtil.isValidPhone(phone) | isEmpty) {
            APP.showTip(mContext, "请检查手机号");
        } else {
            getVerification(phone);
        }
    }


    /**
     * onCreate reads this extra with default false, so the password row is shown unless true is
     * passed.
     */
    public static void startAction(Context context, Boolean hasPassword) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra("hasPassword", hasPassword);
        context.startActivity(intent);
    }

    @Override
    protected ViewGroup getRootView() {
        return (ViewGroup) AppUtil.inflate(R.layout.activity_bind_phone);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        boolean hasPassword = getIntent().getBooleanExtra("hasPassword", false);
        // When the row is hidden the password field stays empty, and bindPhone still sends it as
        // an empty string.
        if (hasPassword) {
            mRelPsw.setVisibility(View.GONE);
        } else {
            mRelPsw.setVisibility(View.VISIBLE);
        }

        // Font is applied before the text, the same order CollectActivity uses for its header.
        AppUtil.resetFont(from, FontManager.Element.BUTTON_BACK);
        from.setText("返回");
        AppUtil.resetFont(titleName, FontManager.Element.TITLE);
        titleName.setText("绑定手机");

    }


    // 60 秒倒计时，每秒刷新获取验证码按钮
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59,980 ms left shows as "59s".
            int time = (int) (millisUntilFinished / 1000);
            changeCodeStatus(time);
        }

        @Override
        public void onFinish() {
            finishCodeStatus();
        }
    };

    /**
     * Called on every tick, so the button stays disabled for the whole countdown.
     */
    protected void changeCodeStatus(int time) {
        mBtnVerification.setEnabled(false);
        mBtnVerification.setText(time + "s");
    }

    /**
     * Runs once when the timer ends and is the only place that re-enables the button.
     */
    protected void finishCodeStatus() {
        mBtnVerification.setEnabled(true);
        mBtnVerification.setText("重新获取");
    }


    /**
     * The View parameter is not used; the method just closes the activity.
     */
    public void toBackFinish(View v) {
        finish();
    }

    /**
     * Success closes the screen. A failure with reason "exist_user" gets a fixed message; any
     * other reason is shown as the server sent it. A null reason is treated as an empty string.
     */
    public void toBindPhone(String phone, String code, String psw) {
        // All three keys are always sent, so the password key is present even when its value is
        // empty.
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        map.put("password", psw);

        MyRequest<BaseResp> req = new MyRequest<BaseResp>(Request.Method.POST,
                BaseResp.class,
                Constant.bindPhone,
                new Response.Listener<BaseResp>(){

                    @Override
                    public void onResponse(BaseResp response) {
                        // Success is judged by getStatus here, while getVerification checks
                        // getResult.
                        String status = response.getStatus();
                        if ("success".equals(status)) {
                            APP.showTip(mContext, "绑定成功");
                            finish();
                        } else {
                            String reason = response.getReason() == null ? "" : response.getReason();
                            switch (reason) {
                                case "exist_user":
                                    APP.showTip(mContext, "该用户已存在");
                                    break;
                                default:
                                    APP.showTip(mContext, reason);
                                    break;
                            }
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures both end here with the same generic tip, and
                        // the screen stays open.
                        error.printStackTrace();
                        APP.showTip(mContext, "请检查网络");
                    }
                }, map);
        // The request runs asynchronously; the listeners above fire later, after this method
        // returns.
        APP.getQueue().add(req);
    }

    /**
     * Sends the phone together with APP.uuid as the token field.
     */
    public void getVerification(String phone) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("token", APP.uuid);

        MyRequest<BaseResp> req = new MyRequest<BaseResp>(Request.Method.POST,
                BaseResp.class,
                Constant.phone_code,
                new Response.Listener<BaseResp>(){

                    @Override
                    public void onResponse(BaseResp resp) {
                        // Any failure reason other than invalid_phone shows nothing to the user.
                        if ("success".equals(resp.getResult())) {
                            // The button is disabled at once, before the timer's first tick
                            // updates its label.
                            mBtnVerification.setEnabled(false);
                            timer.start();
                            APP.showTip(mContext, "验证码发送成功");

                        } else if ("invalid_phone".equals(resp.getReason())) {
                            APP.showTip(mContext, "无效的手机号码");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        APP.showTip(mContext, "请检查网络");
                    }
                }, map);
        APP.getQueue().add(req);
    }

}
