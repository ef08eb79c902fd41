/*
 * Runs the settings screen, with rows for feedback, password change, cache clearing, account
 * binding and logout; each tap is routed through onClickEvent by view id. Row visibility depends
 * on the login state. The bind row is switched on when logged in, logout shows only when logged
 * in, and the password row shows only when the stored LOGIN_TYPE is 0. Logout asks for
 * confirmation, notifies the server, revokes the Weibo token when LOGIN_TYPE is 2, clears local
 * login state and closes with RESULT_OK. A successful password change also closes this screen.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.MessageEvent;
import com.lanvivio.yixueyingxiang.app.bean.response.BaseResp;
import com.lanvivio.yixueyingxiang.app.common.service.NoticeService;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.DeviceManager;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.ToastUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.CellView;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.CommonDialog;
import com.lanvivio.yixueyingxiang.weibo.AccessTokenKeeper;
import com.lanvivio.yixueyingxiang.weibo.Constants;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ConfigActivity extends CommonActivity {

    /**
     * Request code for UpdatePswActivity, which onActivityResult matches to close this screen
     * after a successful change.
     */
    private static final int REQUEST_UPDATE_PSW = 3;
    private CellView mCelFeedback;
    private CellView mCelUpdatePsw;
    private CellView mCelCache;
    private TextView mLogout;
    private CellView mCelBind;

    public static void startAction(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ConfigActivity.class), requestCode);
    }

    public static void startAction(Fragment fragment, int requestCode) {
        fragment.startActivity(new Intent(fragment.getContext(), ConfigActivity.class));
    }

    @Override
    protected void initHeadViews(View view) {
        super.initHeadViews(view);
        setTitle("设置");
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_config;
    }

    @Override
    public void initBodyViews(View view) {
        // Records a "settings" analytics event each time the body views are set up.
        MobclickAgent.onEvent(mContext, "settings");

        mCelFeedback = (CellView) getView(R.id.config_feedback);
        mCelUpdatePsw = (CellView) getView(R.id.config_update_psw);
        mCelCache = (CellView) getView(R.id.config_cache);
        mLogout = (TextView) getView(R.id.config_logout);
        mCelBind = (CellView) getView(R.id.config_bind);

        // Only switched on when logged in; otherwise the row keeps whatever visibility the layout
        // gives it.
        if (LoginUserProvider.isLogin()) {
            mCelBind.setVisibility(View.VISIBLE);
        }
        updateStatus();
        changeCacheValue();
    }

    @Override
    protected void setListeners() {
        mCelFeedback.setOnClickListener(this);
        mCelUpdatePsw.setOnClickListener(this);
        mCelCache.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        mCelBind.setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(int id, View v) {
        switch (id) {
            case R.id.config_feedback:
                FeedbackActivity.startAction(mContext);
                break;
            case R.id.config_update_psw:
                UpdatePswActivity.startAction(this, REQUEST_UPDATE_PSW);
                break;
            case R.id.config_cache:
                // The size is recomputed right after clearing so that the row shows the new value.
                SoftApplication.clearCache();
                changeCacheValue();
                ToastUtil.show("已清理到最佳状态");
                break;
            case R.id.config_logout:
                new CommonDialog(mContext).buildMessageDialog().setTitle("提示").setMessage("确认要退出登录吗？").
                        setConfirmBtnOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The server logout request and the Weibo revoke are built before
                                // clearLoginStatus runs LoginUserProvider.logout. Neither is
                                // awaited, so the local logout completes whatever the server
                                // answers.
                                logout();
                                int loginType = PreUtil.loadInt("LOGIN_TYPE", -1);
                                // LOGIN_TYPE 2 triggers the Weibo revoke; the default of -1, used
                                // when the key was never stored, skips it.
                                if (loginType == 2) {
                                    logoutWeibo();      //退出微博
                                }
                                clearLoginStatus();
                                ToastUtil.show("退出成功");
                                // RESULT_OK reaches the caller only when this screen was started
                                // for a result, as startAction(Activity, int) does.
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                break;
            case R.id.config_bind:
                AccountBindActivity.startAction(this);
                break;
        }
    }

    private void changeCacheValue() {
        double size = SoftApplication.calculateCacheSize();
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        // Divides by 1024 twice and casts to int, which drops the fraction before formatting:
        // 5,767,168 gives 5.5, cut to 5, shown as "5M".
        String result = decimalFormat.format((float) ((int) (size / 1024 / 1024)));
        mCelCache.setValue(result + "M");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the password screen closes settings; a cancel leaves it
        // open.
        if (requestCode == REQUEST_UPDATE_PSW && resultCode == RESULT_OK) {
            finish();   //修改密码成功
        }
    }


    /**
     * 更新标签显示状态
     */
    private void updateStatus() {
        if (LoginUserProvider.isLogin()) {
            int loginType = PreUtil.loadInt("LOGIN_TYPE", -1);
            // Only LOGIN_TYPE 0 shows the password row. Any other value hides it, including the -1
            // default and 2, the type that triggers the Weibo revoke.
            if (loginType == 0) {
                mCelUpdatePsw.setVisibility(View.VISIBLE);
            } else {
                mCelUpdatePsw.setVisibility(View.GONE);
            }
            mLogout.setVisibility(View.VISIBLE);
        } else {
            mCelUpdatePsw.setVisibility(View.GONE);
            mLogout.setVisibility(View.GONE);
        }
    }

    /**
     * 退出登录
     */
    private void logout() {
        MobclickAgent.onEvent(mContext, "signOut");
        // The map named header is sent as the post parameters: registration ID, device identifier
        // and app version. Either outcome is only logged.
        Map<String, Object> header = new HashMap<>();
        header.put("token", SoftApplication.getContextObject().getRegistrationID());
        header.put("identifier", DeviceManager.getDeviceInfo().getIdentifier());
        header.put("app_version", DeviceManager.getDeviceInfo().getApp_version());
        objectPostRequest(Urls.LOGOUT, header, BaseResp.class, new RequestCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                LogD("退出成功");
            }

            @Override
            public void onFailure(String message) {
                LogD("退出失败");
            }
        });
    }

    /**
     * 退出登录时的登录信息清理-- 停止通知服务+通知回调
     */
    private void clearLoginStatus() {
        //退出时停止消息通知服务
        try {
            // Stopping the notice service is wrapped in try/catch, so a failure there is printed
            // and the rest of the cleanup still runs.
            Intent intent = new Intent(SoftApplication.getContextObject(), NoticeService.class);
            stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //退出时发送回调
        Intent intent = new Intent();
        // The action is the package name with "refresh_notice" appended directly, and receivers of
        // that action get a notifyCount of 0.
        intent.setAction(SoftApplication.getContextObject().getPackageName() + "refresh_notice");
        intent.putExtra("notifyCount", 0);
        sendBroadcast(intent);

        LoginUserProvider.logout(); //清除登陆用户信息
        MobclickAgent.onProfileSignOff();//友盟统计账户退出登录
        // After the local user info is cleared, a LOGOUT MessageEvent is posted on the default
        // EventBus for any subscribers.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.LOGOUT, ""));
    }

    /**
     * 退出微博登录
     */
    private void logoutWeibo() {
        Map<String, Object> params = new HashMap<>();
        // Reads the stored Weibo access token and posts it with the app key to Weibo's OAuth
        // revoke endpoint; the result is only logged.
        String token = AccessTokenKeeper.readAccessToken(mContext).getToken();
        params.put("access_token", token);
        params.put("appkey", Constants.APP_KEY);
        objectPostRequest("https://api.weibo.com/oauth2/revokeoauth2", params, BaseResp.class, new RequestCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                LogD("微博登出:" + resp.getResult());
            }

            @Override
            public void onFailure(String message) {
                LogE(message);
            }
        });
    }


}
