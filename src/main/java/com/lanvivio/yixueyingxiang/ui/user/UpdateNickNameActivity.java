/*
 * Lets a logged-in user change their nickname: the screen is opened for a result, prefilled from
 * the stored author_name preference, and on save the trimmed text is checked locally and posted to
 * the modifyName endpoint. A success result stores the new name, returns it under the nickName
 * extra with RESULT_OK and closes the screen, while any other result shows a tip in mTvTip. A
 * request error either clears the login (HTTP status 400 or above) or asks the user to check the
 * network. The loading dialog is a static field set by initLoadingDialog in onCreate, so
 * showDialog and hideDialog act on whichever instance created it last.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.OnClick;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.app.AppUtil;
import com.lanvivio.yixueyingxiang.app.BaseActivity;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.BaseResp;
import com.lanvivio.yixueyingxiang.app.framework.utils.FormUtil;
import com.lanvivio.yixueyingxiang.utils.PreUtils;
import com.lanvivio.yixueyingxiang.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class UpdateNickNameActivity extends BaseActivity {
    private Context mContext;
    private EditText mTvNickname;
    private TextView mTvTip;

    @OnClick(R.id.lin_back)
    void toBack() {
        toBackFinish(null);
    }

    @OnClick(R.id.save)
    void toSave() {
        toUpdateName(null);
    }


    /**
     * The cast requires the context to be an Activity; the from text is shown in the R.id.from
     * view, and the caller later receives reqCode in its onActivityResult.
     */
    public static void start4Result(Context context, String from, int reqCode) {
        Intent intent = new Intent(context, UpdateNickNameActivity.class);
        intent.putExtra("from", from);
        ((Activity) context).startActivityForResult(intent, reqCode);
    }

    @Override
    protected ViewGroup getRootView() {
        return (ViewGroup) AppUtil.inflate(R.layout.activity_updatename);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        String from = this.getIntent().getStringExtra("from");
        TextView fromTv = (TextView) this.findViewById(R.id.from);
        fromTv.setText(from);
        mTvNickname = (EditText) this.findViewById(R.id.nickname);
        mTvTip = (TextView) this.findViewById(R.id.tip);
        String name = PreUtils.loadString("author_name", "");
        mTvNickname.setText(name);
        // Places the cursor after the prefilled name; for example, a stored name of length 4 puts
        // it after the fourth character.
        mTvNickname.setSelection(name.length());
        // Asks the input method to show the keyboard for the nickname field 100 ms after onCreate,
        // on the Handler held by this activity.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mTvNickname, 0);
            }
        }, 100);
        // Until this runs, showDialog does nothing or acts on a dialog left by an earlier
        // instance, because the field is static.
        this.initLoadingDialog();
    }


    public void toBackFinish(View v) {
        finish();
    }

    public void toUpdateName(View v) {
        // The appended empty string changes nothing; trim removes surrounding spaces, so "  ab "
        // becomes "ab" before validation.
        final String newName = mTvNickname.getText().toString().trim() + "";

        // Checks run in order: format through FormUtil.isValidNickName, then login state, then
        // emptiness. An empty name therefore reaches the empty-name tip only if isValidNickName
        // accepts it.
        if (FormUtil.isValidNickName(newName)) {
            if (APP.isLogin()) {
                if (!"".equals(newName)) {
                    updateNickName(newName);
                } else {
                    mTvTip.setText("昵称不能为空");
                }
            } else {
                // When the user is not logged in, this opens the login screen and leaves the
                // current screen open underneath.
                LoginActivity.startAction(mContext);
            }
        } else {
            APP.showTip(mContext, "用户名只允许数字、字母和汉字");
        }

    }

    /**
     * Bound to the looper of the thread that constructs the activity, so the delayed keyboard
     * runnable runs on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Sends the name as the username POST parameter through the shared Volley queue; the dialog
     * shown here is hidden again in both the response and error callbacks.
     */
    private void updateNickName(final String newName) {
        Map<String, String> params = new HashMap<>();
        params.put("username", newName);
        showDialog();
        MyRequest<BaseResp> req = new MyRequest<>(com.android.volley.Request.Method.POST, BaseResp.class, Constant.modifyName, new Response.Listener<BaseResp>() {

            @Override
            public void onResponse(BaseResp baseResp) {

                hideDialog();
                String result = baseResp.getResult();
                // Only the exact string success counts; any other value, including null, is
                // reported as a name that already exists.
                if ("success".equals(result)) {
                    PreUtils.saveString("author_name", newName);
                    Intent intent = new Intent();
                    intent.putExtra("nickName", newName);
                    UpdateNickNameActivity.this.setResult(RESULT_OK, intent);
                    finish();
                } else {
                    mTvTip.setText("昵称已存在");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // statusCode stays 0 when the error carries no response, which leads to the
                // network tip. Any HTTP status of 400 or above, for example 401 or 500, shows the
                // expired-identity tip and clears the login.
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
     * Static, so it outlives the activity and is shared by all instances; each call to
     * initLoadingDialog replaces it.
     */
    private static LoadingDialog mProgressDialog;

    /**
     * Null-guarded, and repeated calls while the dialog is already visible do nothing.
     */
    public static void showDialog() {
        System.out.println("show");
        if (mProgressDialog != null) {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * Called from both request callbacks; does nothing if the dialog was never created or is
     * already hidden.
     */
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
