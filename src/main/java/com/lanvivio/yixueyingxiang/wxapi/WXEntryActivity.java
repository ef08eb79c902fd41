package com.lanvivio.yixueyingxiang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lanvivio.yixueyingxiang.profile.ProfileVariablesImpl;

/**
 * 微信回调页面：WeChat starts it with the answer to a request; it passes the answer to
 * WXRespHandler and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same app id that WXRespHandler's sendReq registers.
        mApi = WXAPIFactory.createWXAPI(this, new ProfileVariablesImpl().getWeixinAppkey(), false);
        // handleIntent calls onReq or onResp for an intent that comes from WeChat.
        if (!mApi.handleIntent(getIntent(), this)) {
            // An intent that is not from WeChat closes the screen.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent so a later getIntent sees this intent, not the first one.
        setIntent(intent);
        if (!mApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not served; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The answer goes to the handler before the screen closes.
        WXRespHandler.getInstance().handleResp(resp);
        finish();
    }
}
