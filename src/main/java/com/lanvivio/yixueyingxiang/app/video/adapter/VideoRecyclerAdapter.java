/*
 * Renders each video row of a list: expert header, cover, title, counters and duration. It wires
 * four actions. The comment button and the cover open either a browser page or
 * VideoDetailActivity, depending on the item's iframe flag. The favorite and share buttons act
 * only after LoginUtilActivity.checkLogin invokes its callback. Favoriting sends a PUT or DELETE
 * and then writes the server's count back into the same VideoBean and button. Sharing reuses one
 * ShareDialog per adapter, shows it at once with no message, and fills it in when the share
 * request returns.
 */
package com.lanvivio.yixueyingxiang.app.video.adapter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.ShareMessage;
import com.lanvivio.yixueyingxiang.app.bean.VideoBean;
import com.lanvivio.yixueyingxiang.app.bean.response.VideoCollectResp;
import com.lanvivio.yixueyingxiang.app.framework.activity.NormalActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestMethod;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestModel;
import com.lanvivio.yixueyingxiang.app.framework.utils.DateTimeUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.ToastUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.UserInfoView;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.ShareDialog;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;
import com.lanvivio.yixueyingxiang.app.video.activity.BrowserActivity;
import com.lanvivio.yixueyingxiang.app.video.activity.VideoDetailActivity;

import java.util.List;

/**
 * Binds VideoBean items into R.layout.layout_video_video_item. mContext is inherited from the base
 * adapter and is used for analytics, navigation and dialogs.
 */
public class VideoRecyclerAdapter extends CommonAdapter<VideoBean> {
    /**
     * Created on the first share click and reused for later ones, so at most one dialog exists per
     * adapter; the share callback fills whichever instance this field holds.
     */
    private ShareDialog mShareDialog;

    /**
     * The list is handed to the base adapter, which owns and displays it; this class keeps no copy
     * of its own.
     */
    public VideoRecyclerAdapter(List<VideoBean> data) {
        super(R.layout.layout_video_video_item, data);
    }

    /**
     * Runs on every bind, including recycled rows, so all text, selection states and click
     * listeners are reset each time. Each listener captures the current item, so clicks never act
     * on a previously bound item.
     */
    @Override
    protected void convert(BaseViewHolder helper, final VideoBean item) {
        UserInfoView userInfoView = helper.getView(R.id.video_video_user);
        userInfoView.setName(item.getExpert());
        userInfoView.clearTitle();
        userInfoView.addTitle(item.getHospital());
        String department = item.getDepartment();
        // Only the first space-separated token of the department is shown. split() never returns
        // an empty array for a non-null string, so s[0] exists; a null department adds no title.
        String[] s = department == null ? new String[0] : department.split(" ");
        if (s.length > 0 && !TextUtils.isEmpty(s[0])) {
            userInfoView.addTitle(s[0]);
        }
        userInfoView.addTitle(item.getTitle());
        // The avatar path is treated as relative and is prefixed with Urls.ROOT.
        userInfoView.setAvatar(Urls.ROOT + item.getAvatar());
        userInfoView.setDate(DateTimeUtil.formatSimpleIso(item.getCreated_at()));

        ImageView videoImage = helper.getView(R.id.video_video_image);
        String cover = item.getCover();
        if (!TextUtils.isEmpty(cover)) {
            ImageLoader.showImage(cover, videoImage);
        } else {
            videoImage.setImageResource(R.mipmap.test_video_detail_background);
        }

        helper.setText(R.id.video_video_title, item.getSubject());

        // The counters are set as strings taken straight from the bean. The favorite button's
        // selected state mirrors isFavorited so the layout can style it.
        helper.setText(R.id.operation_video_read_count, item.getPlay_count());
        helper.setText(R.id.operation_video_collect, item.getFavorite_count());
        helper.getView(R.id.operation_video_collect).setSelected(item.isFavorited());
        helper.setText(R.id.operation_video_comment, item.getComment_count());
        helper.setText(R.id.operation_video_share, item.getShare_count());
        // setGone's flag means "visible", so the duration label is shown only when the length is
        // non-empty and collapsed otherwise.
        helper.setGone(R.id.video_video_time, !TextUtils.isEmpty(item.getLength())).setText(
                R.id.video_video_time, item.getLength());


        // Iframe-player videos open a web page at ROOT + "/video/" + id; for example, id 42 gives
        // ROOT/video/42. Other videos open the native detail screen with an extra true argument,
        // which the cover click below omits.
        helper.setOnClickListener(R.id.operation_video_comment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isIframe_player()) {
                    BrowserActivity.startAction(mContext, Urls.ROOT + "/video/" + item.getId());
                } else {
                    VideoDetailActivity.startAction(mContext, item, true);
                }
            }
        });
        helper.setOnClickListener(R.id.video_video_image, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isIframe_player()) {
                    BrowserActivity.startAction(mContext, Urls.ROOT + "/video/" + item.getId());
                } else {
                    VideoDetailActivity.startAction(mContext, item);
                }
            }
        });
        // The clicked view is passed on so the request callback can update this exact button's
        // selection and text.
        helper.setOnClickListener(R.id.operation_video_collect, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        collectVideo(item, v);
                    }
                });
            }
        });
        helper.setOnClickListener(R.id.operation_video_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        toShareVideo(item.getId());
                    }
                });
            }
        });

    }


    /**
     * 收藏视频
     */
    private void collectVideo(final VideoBean result, final View collect) {
        // The analytics event fires before login is confirmed as usable and whether or not the
        // request succeeds.
        MobclickAgent.onEvent(mContext, "favoriteVideo");

        String url = Urls.VIDEOS + "/" + result.getId() + "/favorites";
        // The verb comes from the state before the click: an already favorited item is removed
        // with DELETE, otherwise it is added with PUT.
        final RequestMethod method =
                result.isFavorited() ? RequestMethod.DELETE : RequestMethod.PUT;
        // The pulse animation on the button plays only when adding a favorite, before the server
        // answers.
        if (!result.isFavorited()) {
            ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(collect,
                    PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.5f, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.5f, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.5f, 1.0f));
            animation.setDuration(1000);
            animation.start();
        }
        RequestSender.sendRequest(new RequestModel(url, method, VideoCollectResp.class,
                new RequestCallback<VideoCollectResp>() {
                    @Override
                    public void onSuccess(VideoCollectResp videoCollectResp) {
                        // The new state comes from the verb that was sent, not from the response;
                        // only the count is read from the server. For example, a PUT answered with
                        // count 8 leaves the item favorited with "8".
                        result.setFavorited(method == RequestMethod.PUT);
                        result.setFavorite_count(String.valueOf(videoCollectResp.getCount()));
                        collect.setSelected(result.isFavorited());
                        ((TextView) collect).setText(result.getFavorite_count());
                        ToastUtil.show(result.isFavorited() ? "收藏成功" : "取消收藏");
                    }

                    @Override
                    public void onFailure(String msg) {
                        // State is unchanged on failure, so a still-favorited item means the
                        // removal failed and the removal-failure message is shown.
                        ToastUtil.show(result.isFavorited() ? "取消收藏失败" : "收藏失败");
                    }
                }));
    }


    /**
     * 分享视频
     */
    private void toShareVideo(int videoId) {

        MobclickAgent.onEvent(mContext, "shareVideo");
        // Created lazily; later shares reuse the same dialog and only replace its listener and
        // message.
        if (mShareDialog == null) {
            mShareDialog = new ShareDialog(mContext, ShareDialog.ShareType.VIDEO);
        }
        // The dialog is shown immediately with a null message, before the share data exists. Its
        // messages are sent to a snackbar only when the context is a NormalActivity; otherwise
        // they are dropped.
        mShareDialog.setShareMsg(null).setListener(new ShareDialog.CallBack() {
            @Override
            public void showMsg(String title, String msg) {
                if (mContext instanceof NormalActivity) {
                    ((NormalActivity) mContext).showSnackBar(msg);
                }
            }
        }).show();

        // Fetches the share payload for this video. On success, the payload is put into the dialog
        // that is already showing.
        RequestSender.objectGetRequest(Urls.VIDEOS + "/" + videoId + "/share", ShareMessage.class,
                new RequestCallback<ShareMessage>() {
                    @Override
                    public void onSuccess(ShareMessage response) {
                        String status = response.getStatus();
                        // A "fail" status shows the server's reason, if there is one, and returns,
                        // leaving the dialog with its null message.
                        if (status != null && "fail".equals(status)) {
                            String reason = response.getReason();
                            if (!TextUtils.isEmpty(reason)) {
                                ToastUtil.show(reason);
                            }
                            return;
                        }
                        if (mShareDialog != null) {
                            mShareDialog.setShareMsg(response);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        ToastUtil.show(message);
                    }
                });
    }

}
