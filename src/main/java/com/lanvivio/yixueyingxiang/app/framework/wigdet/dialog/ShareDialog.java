/*
 * Bottom share sheet that sends a prepared ShareMessage to WeChat chat, WeChat Moments, Weibo or
 * the system share chooser. The constructor inflates the layout, wires the five buttons to this
 * dialog and sizes the window. A click dismisses the dialog, then routes by button id. Each
 * channel reads its own ShareBean and falls back to mShareMsg.getDefaults() one field at a time.
 * The WeChat paths first load a thumbnail asynchronously, then sendWXShare builds the request, and
 * WXRespHandler reports the outcome through CallBack. setShareMsg must be called before a click,
 * otherwise the click only closes the sheet.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.ShareBean;
import com.lanvivio.yixueyingxiang.app.bean.ShareMessage;
import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.profile.ProfileVariablesImpl;
import com.lanvivio.yixueyingxiang.weibo.WeiboShareActivity;
import com.lanvivio.yixueyingxiang.wxapi.WXRespHandler;

import java.util.HashMap;
import java.util.Map;

public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Null until setShareMsg; onClick returns right after dismissing while it is null.
     */
    private ShareMessage mShareMsg;//分享内容
    private Context mContext;
    private View mShareView;
    private ShareType mShareType;
    /**
     * The WeChat paths call it directly, for "not installed" notices and share results, so set one
     * through setListener(CallBack) before sharing.
     */
    private CallBack mListener;
    private String mShareKey;
    private String mShareValue;

    /**
     * getName supplies the "shareType" value passed to Weibo sharing and to analytics maps.
     */
    public enum ShareType {
        POSTS("posts"),
        CHALLENGE("challenge"),
        APP("app"),
        INVITEFRIENDS("invitefriends"),
        DUIBA("duiba"),
        COURSEWARE("courseware"),
        VIDEO("video");
        private String name;

        ShareType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public interface CallBack {
        void showMsg(String channel, String msg);
    }

    /**
     * 构造方法
     *
     * @param context
     */
    public ShareDialog(Context context, ShareType shareType) {
        // Empty key and value mean no extra identifiers are passed to Weibo or WeChat.
        this(context, shareType, "", "");
    }

    /**
     * 构造方法
     *
     * @param context
     */
    public ShareDialog(Context context, ShareType shareType, String shareKey, String shareValue) {
        super(context, R.style.dialog);
        mContext = context;
        mShareType = shareType;
        mShareKey = shareKey;
        mShareValue = shareValue;
        // Runs before setParams, so the x/y set here are later replaced by setParams' own
        // coordinates.
        windowDeploy(0, 0);
        mShareView = View.inflate(mContext, R.layout.dialog_share, null);
        setListener();
        setContentView(mShareView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setParams();
    }

    public ShareDialog setShareMsg(ShareMessage msg) {
        mShareMsg = msg;
        return this;
    }

    /**
     * 分享按钮监听
     */
    private void setListener() {
        mShareView.findViewById(R.id.wechat).setOnClickListener(this);
        mShareView.findViewById(R.id.moments).setOnClickListener(this);
        mShareView.findViewById(R.id.weibo).setOnClickListener(this);
        mShareView.findViewById(R.id.other).setOnClickListener(this);
        mShareView.findViewById(R.id.cancel).setOnClickListener(this);
    }

    /**
     * 设置dialog样式
     */
    private void setParams() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full screen width with y offset Screen.HEIGHT; this is the final window position because
        // it runs last in the constructor.
        lp.width = Screen.WIDTH;
        lp.x = 0;
        lp.y = Screen.HEIGHT;

        dialogWindow.setAttributes(lp);
    }

    private void windowDeploy(int x, int y) {
        Window window = getWindow(); // 得倒当前窗体
        window.setWindowAnimations(R.style.dialogWindowAnim); // 设置窗口弹出动画
        window.setBackgroundDrawableResource(R.color.vifrification);
        android.view.WindowManager.LayoutParams wl = window.getAttributes(); // 得到当前窗体的属性

        wl.x = x; // 设置窗口弹出的位置坐标
        wl.y = y;
        window.setAttributes(wl);
    }

    public ShareDialog setListener(CallBack listener) {
        mListener = listener;
        return this;
    }


    /**
     * 判断图片可用性
     */
    private boolean imageAvailable(ShareBean shareBean) {
        // False for a null bean or an empty image, which makes callers fall back to the default
        // bean; the three checks below follow the same rule for text, url and title.
        if (shareBean != null && !TextUtils.isEmpty(shareBean.image)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断文本可用性
     */
    private boolean textAvailable(ShareBean shareBean) {
        if (shareBean != null && !TextUtils.isEmpty(shareBean.text)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断链接可用性
     */
    private boolean urlAvailable(ShareBean shareBean) {
        if (shareBean != null && !TextUtils.isEmpty(shareBean.url)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断标题可用性
     */
    private boolean titleAvailable(ShareBean shareBean) {
        if (shareBean != null && !TextUtils.isEmpty(shareBean.title)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 分享渠道点击
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dismisses before any channel work, so even the cancel button and an unset message close
        // the sheet.
        dismiss();
        if (mShareMsg == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.wechat:
                // A fresh API instance is created and registered on every click; flag 0 in
                // wechatShare selects chat.
                IWXAPI api1 = WXAPIFactory.createWXAPI(mContext, new ProfileVariablesImpl().getWeixinAppkey(), false);
                api1.registerApp(new ProfileVariablesImpl().getWeixinAppkey());
                if (api1.isWXAppInstalled()) {
                    wechatShare(0);
                } else {
                    // No share is attempted when WeChat is missing; only the callback message is
                    // sent.
                    mListener.showMsg("WXSession", "未安装微信");
                }
                break;
            case R.id.moments:
                IWXAPI api2 = WXAPIFactory.createWXAPI(mContext, new ProfileVariablesImpl().getWeixinAppkey(), false);
                api2.registerApp(new ProfileVariablesImpl().getWeixinAppkey());
                if (api2.isWXAppInstalled()) {
                    // Flag 1 selects Moments, both for choosing the bean and for the request
                    // scene.
                    wechatShare(1);
                } else {
                    mListener.showMsg("WXSession", "未安装微信");
                }

                break;
            case R.id.weibo:
                String weiboWords;
                // Text and image fall back to the defaults independently, so a Weibo bean with
                // only text still gets the default image.
                ShareBean shareBean = mShareMsg.getWeibo();
                if (textAvailable(shareBean)) {
                    weiboWords = shareBean.text;
                } else {
                    weiboWords = mShareMsg.getDefaults().text;
                }
                String weiboImage;
                if (imageAvailable(shareBean)) {
                    weiboImage = shareBean.image;
                } else {
                    weiboImage = mShareMsg.getDefaults().image;
                }
                // Hands off to the Weibo activity with the type name and the key/value
                // identifiers; this dialog gets no result back for Weibo.
                WeiboShareActivity.startAction(mContext, mShareType.getName(), mShareKey, mShareValue, weiboWords, weiboImage);
                break;
            case R.id.other:
                Map<String, String> otherParams = new HashMap<String, String>();
                otherParams.put("channel", "other");
                otherParams.put("shareType", mShareType.getName());
                if (mShareType.getName().equals("")) {
                    MobclickAgent.onEvent(mContext, "shareChallenge", otherParams);
                }
                String smsWords;
                shareBean = mShareMsg.getSms();
                // Only text is shared here, so the link has to be inside the SMS or default text.
                if (textAvailable(shareBean)) {
                    smsWords = shareBean.text;
                } else {
                    smsWords = mShareMsg.getDefaults().text;
                }
                Intent intent = new Intent(Intent.ACTION_SEND); // 启动分享发送的属性
                intent.setType("text/plain"); // 分享发送的数据类型
                intent.putExtra(Intent.EXTRA_SUBJECT, "共享软件"); // 分享的主题
                intent.putExtra(Intent.EXTRA_TEXT, smsWords); // 分享的内容
                // Needed because mContext may not be an Activity, and starting an activity from a
                // non-Activity context requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(Intent.createChooser(intent, "选择分享类型")); // 目标应用选择对话框的标题
                break;
            case R.id.cancel:

                break;
            default:
                break;
        }
    }

    /**
     * Resolves the thumbnail URL, then defers sending until the image load ends in any way, so
     * sharing goes ahead even when the load fails or is cancelled.
     */
    private void wechatShare(final int flag) {
        ShareBean shareBean;

        if (flag == 0) {
            shareBean = mShareMsg.getWechat();
        } else {
            shareBean = mShareMsg.getMoments();
        }
        String imageUrl;
        if (imageAvailable(shareBean)) {
            imageUrl = shareBean.image;
        } else {
            imageUrl = mShareMsg.getDefaults().image;
        }

        // Swaps the suffix to request the avatar variant, for example ".../p1-index" becomes
        // ".../p1-avatar"; URLs with other endings are left as they are.
        if (imageUrl != null && imageUrl.endsWith("-index")) {
            imageUrl = imageUrl.replace("-index", "-avatar");
        }

        ImageLoader.loadImage(imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Failure and cancel pass a null bitmap, which sendWXShare replaces with the app
                // launcher icon.
                sendWXShare(flag, null, shareBean);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                sendWXShare(flag, loadedImage, shareBean);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                sendWXShare(flag, null, shareBean);
            }
        });
    }

    /**
     * Builds a WeChat webpage message from shareBean, filling each empty field from the defaults,
     * and sends it through WXRespHandler keyed by mShareKey.
     */
    private void sendWXShare(final int flag, Bitmap bmp, ShareBean shareBean) {
        WXWebpageObject webpage = new WXWebpageObject();
        // URL and title are resolved before the bean may be swapped below, so only the description
        // depends on that swap.
        if (urlAvailable(shareBean)) {
            webpage.webpageUrl = shareBean.url;
        } else {
            webpage.webpageUrl = mShareMsg.getDefaults().url;
        }
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if (titleAvailable(shareBean)) {
            msg.title = shareBean.title;
        } else {
            msg.title = mShareMsg.getDefaults().title;
        }
        if (!textAvailable(shareBean)) {
            // Replaces the whole bean, but by this point only its text is still read.
            shareBean = mShareMsg.getDefaults();
        }
        msg.description = shareBean.text;
        // Carries mShareValue inside the message as extra data.
        msg.messageExt = mShareValue;
        if (bmp == null) {
            bmp = BitmapFactory.decodeResource(SoftApplication.getContextObject().getResources(), R.mipmap.ic_launcher);
        }
        msg.setThumbImage(bmp);

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Flag 0 posts to a chat session; any other value posts to the Moments timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        WXRespHandler.getInstance().sendReq(mContext, mShareKey, req, new WXRespHandler.OnWXFinishedListener() {
            @Override
            public void onWXFinish(String status, String msg) {
                // The channel label follows the same flag rule as the scene, so the callback can
                // tell which target the result belongs to.
                String tmpChannel = "WXTimeline";
                if (flag == 0) {
                    tmpChannel = "WXSession";
                }
                String msgTmp = "";
                // Known statuses map to their own messages; any other status is reported as a
                // generic failure.
                switch (status) {
                    case "success":
                        msgTmp = "分享成功";
                        Map<String, String> mapSuccess = new HashMap<String, String>();
                        mapSuccess.put("channel", tmpChannel);
                        mapSuccess.put("shareType", mShareType.getName());
                        break;
                    case "fail":
                        msgTmp = "分享被拒绝";
                        break;
                    case "cancel":
                        msgTmp = "分享取消";
                        break;
                    default:
                        msgTmp = "分享失败";
                        break;
                }
                mListener.showMsg(tmpChannel, msgTmp);
            }
        });
    }
}
