package com.lanvivio.yixueyingxiang.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lanvivio.yixueyingxiang.profile.ProfileVariablesImpl;

/**
 * Sends a request (login, bind or share) to WeChat and hands its answer, which WXEntryActivity
 * receives, back to the screen that sent it.
 */
public class WXRespHandler {

    public interface OnWXFinishedListener {
        /**
         * status is "success", "cancel", "fail" (denied) or "error"; msg is the auth code of a
         * successful login or bind, else WeChat's error text.
         */
        void onWXFinish(String status, String msg);
    }

    /**
     * False from sendReq until WeChat's answer is handled. A screen that finds it still false in
     * onResume came back without an answer, so it clears its loading dialog and sets it back to
     * true.
     */
    public static boolean isWXResp = true;

    /**
     * Made lazily by getInstance; the synchronized getter makes only one.
     */
    private static WXRespHandler sInstance;

    /**
     * Single slot: a new request replaces the listener of one still waiting.
     */
    private OnWXFinishedListener mListener;

    public static synchronized WXRespHandler getInstance() {
        if (sInstance == null) {
            sInstance = new WXRespHandler();
        }
        return sInstance;
    }

    public void sendReq(Context context, BaseReq req, OnWXFinishedListener listener) {
        // Without a key, "" is passed.
        sendReq(context, "", req, listener);
    }

    /**
     * key names what is shared (for example "pid"); the shared value itself travels in the
     * message's messageExt.
     */
    public void sendReq(Context context, String key, BaseReq req, OnWXFinishedListener listener) {
        String appId = new ProfileVariablesImpl().getWeixinAppkey();
        // A new API object per request, registered with the app id before the request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, false);
        api.registerApp(appId);
        // The listener and the flag are set before sending, so the answer, which comes through
        // WXEntryActivity, finds them.
        mListener = listener;
        isWXResp = false;
        api.sendReq(req);
    }

    /**
     * 处理微信返回结果，由WXEntryActivity调用
     */
    void handleResp(BaseResp resp) {
        // Taken and cleared first: each listener gets at most one answer, and an answer with no
        // request waiting is dropped.
        OnWXFinishedListener listener = mListener;
        mListener = null;
        if (listener == null) {
            return;
        }
        // Only the three known codes set isWXResp back to true.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                isWXResp = true;
                // Only a login or bind answer carries a code; a successful share passes "".
                String code = resp instanceof SendAuth.Resp ? ((SendAuth.Resp) resp).code : "";
                listener.onWXFinish("success", code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                isWXResp = true;
                listener.onWXFinish("cancel", resp.errStr);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                isWXResp = true;
                listener.onWXFinish("fail", resp.errStr);
                break;
            default:
                // isWXResp stays false, so the waiting screen clears its dialog when it resumes.
                listener.onWXFinish("error", resp.errStr);
                break;
        }
    }
}
