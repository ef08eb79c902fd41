/*
 * Lets the user type feedback and post it to the server. The header's right-hand "send" button is
 * styled as active while the text box has any characters, and shows grey with no background while
 * it is empty. Tapping it runs sendFeedback, which rejects whitespace-only text, then posts the
 * text under the "data" key. The screen closes only when the response result is "success".
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.response.BaseResp;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends CommonActivity {


    /**
     * Filled by FeedbackActivity_ViewBinding. It stays null until binding runs and again after
     * unbind, and setListeners dereferences it.
     */
    @BindView(R.id.feedback)
    public EditText mEdtFeed;

    /**
     * No NEW_TASK flag is set here, unlike ContactUsActivity, so the context passed in should be
     * an Activity.
     */
    public static void startAction(Context mContext) {
        mContext.startActivity(new Intent(mContext, FeedbackActivity.class));
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initHeadViews(View headView) {
        super.initHeadViews(headView);
        // mRight is the inherited header button, relabelled "send" and made visible. It is hidden
        // unless shown here.
        setTitle("意见反馈");
        mRight.setText("发送");
        mRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void initBodyViews(View bodyView) {

    }

    @Override
    protected void setListeners() {
        // The activity itself is the click listener. onClickEvent below matches the id against
        // mRight.
        mRight.setOnClickListener(this);
        mEdtFeed.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                LogD("onTextChanged " + s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                LogD("beforeTextChanged " + s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This checks the raw length, not the trimmed text. For example, "   " has length
                // 3 and styles the button as active, yet sendFeedback still rejects it. Passing 0
                // to setBackgroundResource removes the background.
                if (s.length() > 0) {
                    mRight.setTextColor(Color.parseColor("#FFFFFF"));
                    mRight.setBackgroundResource(R.drawable.nav_bg_btn_login);
                } else {
                    mRight.setTextColor(Color.parseColor("#666666"));
                    mRight.setBackgroundResource(0);
                }
            }
        });
    }

    @Override
    protected void onClickEvent(int id, View v) {
        if (id == mRight.getId()) {
            sendFeedback();
        }
    }

    private void sendFeedback() {
        String content = mEdtFeed.getText().toString();
        // Trimming rejects both empty and whitespace-only input with a snackbar, so no request is
        // sent for them.
        if (TextUtils.isEmpty(content.trim())) {
            showSnackBar("反馈内容不能为空");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("data", content);
            objectPostRequest(Urls.SUGGEST, params, BaseResp.class, new RequestCallback<BaseResp>() {
                @Override
                public void onSuccess(BaseResp resp) {
                    // Success is read from getResult. Any other result shows the server's reason
                    // text and keeps the screen open so the user can retry.
                    if ("success".equals(resp.getResult())) {
                        showSnackBar("反馈成功");
                        finish();
                    } else {
                        showSnackBar(resp.getReason());
                    }
                }

                @Override
                public void onFailure(String msg) {
                    // Network failure is only logged, so the user sees nothing and the screen
                    // stays open.
                    LogD(msg);
                }
            });

        }
    }
}
