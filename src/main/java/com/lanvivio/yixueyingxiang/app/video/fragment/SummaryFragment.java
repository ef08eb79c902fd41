/*
 * Shows a video's summary screen: a header with the title, optional description and detail text,
 * and play, favorite and share counts, placed above a list of related videos loaded from the
 * server. The arguments stored by newInstance are read in dealLogicBeforeInitViews, and
 * initContentViews depends on them, so that hook must run first. initRelated then fills
 * mVideoList, the same list the adapter renders. The favorite button toggles the server state with
 * PUT or DELETE and broadcasts the updated bean over EventBus. The share button needs a login,
 * opens a reused ShareDialog, and fetches the share message once, caching it in mShareMessage.
 */
package com.lanvivio.yixueyingxiang.app.video.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.MessageEvent;
import com.lanvivio.yixueyingxiang.app.bean.ShareMessage;
import com.lanvivio.yixueyingxiang.app.bean.VideoBean;
import com.lanvivio.yixueyingxiang.app.bean.response.VideoCollectResp;
import com.lanvivio.yixueyingxiang.app.bean.response.VideoRelatedResp;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestMethod;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestModel;
import com.lanvivio.yixueyingxiang.app.framework.fragment.CommonFragment;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.ToastUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.ShareDialog;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;
import com.lanvivio.yixueyingxiang.app.video.activity.BrowserActivity;
import com.lanvivio.yixueyingxiang.app.video.activity.VideoDetailActivity;
import com.lanvivio.yixueyingxiang.app.video.activity.VideoRelatedActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SummaryFragment extends CommonFragment {
    private RecyclerView mRecyclerView;
    private TextView mTitle;
    private TextView mDescription;
    private TextView mDetail;
    private TextView mReadCount;
    private TextView mCollect;
    private TextView mShare;
    private Button mRelated;
    private TextView mRelatedTitle;

    private CommonAdapter mAdapter;

    private VideoBean mVideoBean;
    /**
     * Height for the RecyclerView, set from the "video_detail_height" argument. It is used with
     * Screen.WIDTH as the list's fixed size.
     */
    private int mHeight;
    /**
     * Stays null until a share request succeeds without a "fail" status. Once it is set, later
     * share taps reuse it and send no new request.
     */
    private ShareMessage mShareMessage;
    private ShareDialog mShareDialog;

    /**
     * The adapter keeps this exact instance, so initRelated changes it in place with clear and
     * addAll instead of replacing it.
     */
    private List<VideoBean> mVideoList = new ArrayList<>();

    /**
     * The bundle keys written here must match the keys read in dealLogicBeforeInitViews.
     */
    public static SummaryFragment newInstance(int height, VideoBean videoBean) {
        SummaryFragment fragment = new SummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("video_detail_height", height);
        bundle.putSerializable("video_detail_bean", videoBean);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public int getContentId() {
        return R.layout.fragment_video_summary;
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        // getArguments() returns null if the fragment was not created through newInstance, and
        // this line would then throw.
        mHeight = getArguments().getInt("video_detail_height");
        mVideoBean = (VideoBean) getArguments().getSerializable("video_detail_bean");
    }

    @Override
    public void initContentViews(View view) {

        dismissBodyOverlay();

        // The header is inflated with no parent, and addHeaderView attaches it to the adapter
        // later.
        View header = LayoutInflater.from(mActivity).inflate(R.layout.fragment_video_summary_header, null);

        mRecyclerView = getView(R.id.fragment_video_summary_recycler);
        // Sizes the list to the full screen width and the passed height, so the header and related
        // items scroll inside that area.
        mRecyclerView.setLayoutParams(new FrameLayout.LayoutParams(Screen.WIDTH, mHeight));

        mTitle = getView(header, R.id.fragment_video_summary_title);
        mDescription = getView(header, R.id.fragment_video_summary_desc);
        mDetail = getView(header, R.id.fragment_video_summary_detail);
        mReadCount = getView(header, R.id.video_summary_count);
        mCollect = getView(header, R.id.video_summary_collect);
        mShare = getView(header, R.id.video_summary_share);
        mRelated = getView(header, R.id.fragment_video_summary_related);
        mRelatedTitle = getView(header, R.id.video_summary_related_title);

        mTitle.setText(mVideoBean.getSubject());

        String description = mVideoBean.getDescription();
        mDescription.setText(description);
        // TextUtils.isEmpty treats null as empty, so the description is hidden when it is null or
        // "".
        mDescription.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);

        String detail = mVideoBean.getDetail();
        mDetail.setText(detail);

        // The divider, the section title and the detail text all use the same test, so the whole
        // detail section disappears together when the detail is empty.
        getView(header, R.id.fragment_video_summary_detail_split).setVisibility(
                TextUtils.isEmpty(detail) ? View.GONE : View.VISIBLE);
        getView(header, R.id.fragment_video_summary_detail_title).setVisibility(
                TextUtils.isEmpty(detail) ? View.GONE : View.VISIBLE);
        getView(header, R.id.fragment_video_summary_detail).setVisibility(
                TextUtils.isEmpty(detail) ? View.GONE : View.VISIBLE);
        mReadCount.setText(mVideoBean.getPlay_count());

        boolean isFavorite = mVideoBean.isFavorited();
        mCollect.setSelected(isFavorite);
        mCollect.setText(mVideoBean.getFavorite_count());
        mShare.setText(mVideoBean.getShare_count());

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // The adapter renders mVideoList, and the header added below sits above these rows.
        mAdapter = new CommonAdapter<VideoBean>(R.layout.layout_detail_video_item, mVideoList) {

            @Override
            protected void convert(BaseViewHolder helper, VideoBean item) {
                helper.setText(R.id.detail_video_title, item.getSubject());
                helper.setText(R.id.detail_video_author, item.getExpert());
                helper.setText(R.id.detail_video_hospital, item.getHospital());
                helper.setText(R.id.detail_video_department, item.getDepartment());
                helper.setText(R.id.detail_video_count, item.getPlay_count());

                ImageView imageView = helper.getView(R.id.detail_video_image);
                // The avatar value is a relative path, so it is joined to Urls.ROOT to form the
                // full image address.
                ImageLoader.showImage(Urls.ROOT + item.getAvatar(), imageView);
            }
        };
        mAdapter.addHeaderView(header);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        initRelated();
    }

    @Override
    protected void setListeners() {
        mCollect.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mRelated.setOnClickListener(this);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getItem can yield null for a position with no data item, and the null check
                // makes such a click do nothing.
                VideoBean item = (VideoBean) adapter.getItem(position);
                if (item == null) {
                    return;
                }
                // Iframe-player videos open in a browser screen at ROOT + "/video/" + id, and all
                // other videos open the native detail screen with the bean.
                if (item.isIframe_player()) {
                    BrowserActivity.startAction(mActivity, Urls.ROOT + "/video/" + item.getId());
                } else {
                    VideoDetailActivity.startAction(mActivity, item);
                }
            }
        });
    }


    @Override
    protected void onClickEvent(int viewId, View v) {
        switch (viewId) {
            case R.id.fragment_video_summary_related:
                // Logs the analytics event before starting the related-videos screen for the
                // current video id.
                MobclickAgent.onEvent(mActivity, "viewRelatedVideoCase");
                VideoRelatedActivity.startAction(mActivity, mVideoBean.getId());
                break;
            case R.id.video_summary_collect:
                collectVideo(mVideoBean, v);
                break;
            case R.id.video_summary_share:
                // Sharing runs only through the login check, and toShareVideo is called from the
                // callback once the user is logged in.
                LoginUtilActivity.checkLogin(mActivity, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        toShareVideo(mVideoBean.getId());
                    }
                });
                break;
        }
    }

    /**
     * Chooses the request from the bean's current state: favorited sends DELETE, and not favorited
     * sends PUT. The bean changes only in onSuccess, so after a failure it keeps its old state.
     * Example: favorited=false sends a PUT, and on success favorited becomes true and the count is
     * replaced with the server's number.
     */
    private void collectVideo(final VideoBean videoBean, final View v) {
        String url = Urls.VIDEOS + "/" + videoBean.getId()
                + "/favorites";

        final RequestMethod finalMethod;
        if (videoBean.isFavorited()) {
            finalMethod = RequestMethod.DELETE;
        } else {
            finalMethod = RequestMethod.PUT;
        }

        // The animation plays only when adding a favorite, and it starts before the response
        // arrives, so it plays even if the request later fails.
        if (!videoBean.isFavorited()) {
            //添加动画
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1.f, 0.5f, 1.f);
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.f, 1.5f, 1.f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.f, 1.5f, 1.f);
            // Alpha goes 1 → 0.5 → 1 while both scales go 1 → 1.5 → 1, all over 1000 ms.
            ObjectAnimator.ofPropertyValuesHolder(v, alpha, scaleX, scaleY).setDuration(1000).start();
        }

        RequestSender.sendRequest(new RequestModel(url, finalMethod, VideoCollectResp.class, new RequestCallback<VideoCollectResp>() {

            @Override
            public void onSuccess(VideoCollectResp data) {
                //数据更新成功
                videoBean.setFavorited(finalMethod == RequestMethod.PUT);
                // The count is taken from the server response rather than changed by one locally,
                // so it matches the server total.
                videoBean.setFavorite_count(String.valueOf(data.getCount()));
                v.setSelected(videoBean.isFavorited());
                ((TextView) v).setText(videoBean.getFavorite_count());

                ToastUtil.show(videoBean.isFavorited() ? "收藏成功" : "取消收藏");
                LogUtil.e("video collect send");
                //发送event bus
                EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.VIDEO, videoBean));
            }

            @Override
            public void onFailure(String errMsg) {
                // The bean has not changed yet, so favorited=true here means a removal failed, and
                // false means an add failed.
                ToastUtil.show(videoBean.isFavorited() ? "取消收藏失败" : "收藏失败");
            }

        }));
    }

    /**
     * The dialog is created once and then reused. It is shown right away with the cached message,
     * which is null on the first tap until the request below fills it in.
     */
    private void toShareVideo(final int videoId) {
        if (mShareDialog == null) {
            mShareDialog = new ShareDialog(mActivity, ShareDialog.ShareType.VIDEO);
        }
        mShareDialog.setShareMsg(mShareMessage).setListener(new ShareDialog.CallBack() {
            @Override
            public void showMsg(String title, String msg) {
                showSnackBar(msg);
            }
        }).show();

        if (mShareMessage == null) {
            objectGetRequest(Urls.VIDEOS + "/" + videoId
                    + "/share", ShareMessage.class, new RequestCallback<ShareMessage>() {
                @Override
                public void onSuccess(ShareMessage data) {
                    String status = data.getStatus();
                    // A "fail" status shows the server's reason, if it gave one, and leaves the
                    // cache empty, so the next tap sends the request again.
                    if (status != null && "fail".equals(status)) {
                        String reason = data.getReason();
                        if (!TextUtils.isEmpty(reason)) {
                            showSnackBar(reason);
                        }
                        return;
                    }
                    mShareMessage = data;
                    // Pushes the fetched message into the already-open dialog so it can share
                    // without being reopened.
                    if (mShareDialog != null) {
                        mShareDialog.setShareMsg(mShareMessage);
                    }
                }

                @Override
                public void onFailure(String error) {
                    showSnackBar(error);
                }
            });
        }
    }

    /**
     * Requests the current video by id and takes its related list. A non-empty list replaces
     * mVideoList and shows the "related" title. An empty or null list hides the title and leaves
     * mVideoList unchanged.
     */
    private void initRelated() {
        objectGetRequest(Urls.VIDEOS + "/" + mVideoBean.getId(), VideoRelatedResp.class, new RequestCallback<VideoRelatedResp>() {
            @Override
            public void onSuccess(VideoRelatedResp data) {
                List<VideoBean> videoList = data.getVideo().getRelated();
                if (!CollectionsUtil.isEmpty(videoList)) {

                    mVideoList.clear();
                    mVideoList.addAll(videoList);

                    mRelatedTitle.setVisibility(View.VISIBLE);
                } else {
                    mRelatedTitle.setVisibility(View.GONE);
                }
                // The list was changed in place, so the adapter must be told to redraw its rows.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.show("获取数据失败");
            }

            @Override
            public void onFinish() {
                dismissBodyOverlay();
            }
        });
    }
}
