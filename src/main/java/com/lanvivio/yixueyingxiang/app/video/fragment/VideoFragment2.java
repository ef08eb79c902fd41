/*
 * Shows a video list screen with a sort and department filter bar, an optional horizontal strip of
 * topic videos, paging, favoriting and sharing. The first visible moment and each pull-to-refresh
 * request the first page of videos and the department list. Clicking either spinner menu collapses
 * the app bar, and once it is fully collapsed a popup opens; dismissing the popup copies its
 * labels back into the spinner and refetches page 0. getParams turns those labels into query
 * parameters and records the chosen department in mCurrentCategory, which each video request
 * carries as its tag so that responses for an older choice are ignored. EventBus VIDEO messages
 * patch matching items in both lists, and LOGIN messages trigger a refetch.
 */
package com.lanvivio.yixueyingxiang.app.video.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.appbar.AppBarLayout;
import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.CategoryBean;
import com.lanvivio.yixueyingxiang.app.bean.MessageEvent;
import com.lanvivio.yixueyingxiang.app.bean.ShareMessage;
import com.lanvivio.yixueyingxiang.app.bean.VideoBean;
import com.lanvivio.yixueyingxiang.app.bean.response.CategoryResp;
import com.lanvivio.yixueyingxiang.app.bean.response.VideoCollectResp;
import com.lanvivio.yixueyingxiang.app.bean.response.VideosResp;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestMethod;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestModel;
import com.lanvivio.yixueyingxiang.app.framework.decoration.HorizontalDividerItemDecoration;
import com.lanvivio.yixueyingxiang.app.framework.decoration.VerticalDividerItemDecoration;
import com.lanvivio.yixueyingxiang.app.framework.fragment.CommonFragment;
import com.lanvivio.yixueyingxiang.app.framework.utils.BackgroundUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.DateTimeUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.ToastUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.SpinnerPopupWindow;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.SpinnerView;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.VpSwipeRefreshLayout;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.ShareDialog;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;
import com.lanvivio.yixueyingxiang.app.video.activity.BrowserActivity;
import com.lanvivio.yixueyingxiang.app.video.activity.VideoDetailActivity;
import com.lanvivio.yixueyingxiang.app.video.adapter.VideoRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoFragment2 extends CommonFragment {
    
    private AppBarLayout mAppBarLayout;
    
    private VpSwipeRefreshLayout mRefreshLayout;
    
    private ShareDialog mShareDialog;
    
    /**
     * The three order values are sent as the "order" parameter; getParams maps the left popup
     * labels onto them.
     */
    private static final String TAB_HOT = "hot";
    
    private static final String TAB_NEW = "new";
    
    private static final String TAB_CLASSIC = "classic";
    
    /**
     * Department names for the right popup menu, with "全部" first. fetchFilter clears and refills
     * it in place, and it is handed to the popup through setRightData.
     */
    private List<String> filterList = new ArrayList<>();
    
    /**
     * Backing list of mTopicAdapter, cleared and refilled in place by fetchVideo. It only gains
     * items after initTopic has run, so the loop in onMsgReceived reaches mTopicAdapter only once
     * that adapter exists.
     */
    private List<VideoBean> mTopicList = new ArrayList<>();
    
    /**
     * Backing list of mVideoAdapter. fetchVideo replaces its contents and loadVideo appends to it,
     * and its size is the offset for the next page.
     */
    private List<VideoBean> mVideoList = new ArrayList<>();
    
    /**
     * Built lazily by initTopic on the first response that contains topic videos; null until then.
     */
    private CommonAdapter<VideoBean> mTopicAdapter;
    
    private CommonAdapter<VideoBean> mVideoAdapter;
    
    private RecyclerView mRecyclerVideo;
    
    private SpinnerPopupWindow mSpinnerPopup;
    
    private SpinnerView mSpinnerView;
    
    private RecyclerView mRecyclerTopic;
    
    private LinearLayout mLinTopic;
    
    /**
     * Set by the spinner click handlers and read by the app bar offset listener, which opens the
     * matching popup side and resets this to 0 when the bar reaches full collapse.
     */
    private int clickStatus = 0;// 0 未点击，1 按左边点击， 2 安右边点击
    
    // 记录当前选中的科普分类, 防止请求接口由于网络问题可能导致返回顺序不一
    private String mCurrentCategory = "";
    
    /**
     * EventBus subscriber on the posting thread. For VIDEO events it copies the message into every
     * item with the same id in both lists and redraws those rows; the loops do not stop at the
     * first match. For LOGIN events it reloads the first page. It returns true in every case.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.POSTING)
    public boolean onMsgReceived(MessageEvent event) {
        if (event != null && event.getType() == MessageEvent.Type.VIDEO) {
            VideoBean msg = (VideoBean) event.getMsg();
            LogUtil.e(getFlag() + " onMsgReceived" + msg.getId());
            for (int i = 0; i < mTopicList.size(); i++) {
                VideoBean bean = mTopicList.get(i);
                if (bean.getId() == msg.getId()) {
                    bean.copy(msg);
                    mTopicAdapter.notifyItemChanged(i);
                }
            }
            for (int i = 0; i < mVideoList.size(); i++) {
                VideoBean bean = mVideoList.get(i);
                if (bean.getId() == msg.getId()) {
                    bean.copy(msg);
                    mVideoAdapter.notifyItemChanged(i);
                }
            }
        }
        
        // The adapter check skips LOGIN events that arrive before initContentViews has built the
        // video list.
        if (event != null && event.getType() == MessageEvent.Type.LOGIN && mVideoAdapter != null) {
            fetchVideo();
        }
        
        return true;
    }
    
    @Override
    public int getContentId() {
        return R.layout.fragment_video2;
    }
    
    @Override
    public void initContentViews(View layout) {
        // Records the "video" analytics event each time the content views are built.
        MobclickAgent.onEvent(mActivity, "video");
        mRefreshLayout = getView(R.id.fragment_video_refresh);
        mLinTopic = getView(R.id.fragment_video_lin_topic);
        
        // The topic container starts at zero height; fetchVideo expands it only when topic videos
        // arrive.
        mLinTopic.getLayoutParams().height = 0;
        
        mAppBarLayout = getView(R.id.fragment_video_appbar);
        mSpinnerView = getView(R.id.fragment_video_spinner);
        mRecyclerVideo = getView(R.id.fragment_video_video);
        mRefreshLayout.setColorSchemeResources(R.color.theme_color);
        initSpinner();
        // initVideo creates mVideoAdapter, which setListeners and the LOGIN branch of
        // onMsgReceived rely on.
        initVideo();
    }
    
    /**
     * Network loading is deferred until the fragment is first shown. The two requests are
     * independent and may complete in either order.
     */
    @Override
    protected void dealLogicOnFirstVisibleToUser() {
        super.dealLogicOnFirstVisibleToUser();
        fetchVideo();
        fetchFilter();
    }
    
    @Override
    protected void setListeners() {
        // Pull-to-refresh reloads page 0 and the department list; fetchVideo's onFinish stops the
        // refresh indicator.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchVideo();
                fetchFilter();
            }
        });
        
        mVideoAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadVideo();
            }
        }, mRecyclerVideo);
        
        // Refresh is allowed only at offset 0, when the app bar is fully expanded, so a downward
        // drag on a collapsed bar scrolls instead of refreshing.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                mRefreshLayout.setEnabled(i >= 0);
            }
        });
    }
    
    @Override
    protected void onClickEvent(int id, View v) {
    }
    
    /**
     * Builds the horizontal topic strip with white gaps 20 * Screen.SCALE pixels wide, truncated
     * to int. If Screen.SCALE is 1.5, each gap is 30 px.
     */
    private void initTopic() {
        mRecyclerTopic = getView(R.id.fragment_video_topic);
        mRecyclerTopic.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerTopic.addItemDecoration(new VerticalDividerItemDecoration.Builder(mActivity)
                .size((int) (Screen.SCALE * 20)).colorResId(R.color.white).build());
        
        mTopicAdapter = new CommonAdapter<VideoBean>(R.layout.layout_video_topic_item, mTopicList) {
            @Override
            protected void convert(final BaseViewHolder holder, final VideoBean bean) {
                String cover = bean.getCover();
                ImageView view = holder.getView(R.id.video_topic_image);
                // Items without a cover fall back to a bundled placeholder image.
                if (!TextUtils.isEmpty(cover)) {
                    ImageLoader.showImage(cover, view);
                }
                else {
                    view.setImageResource(R.mipmap.test_video_detail_background);
                }
                
                holder.setText(R.id.video_topic_desc, bean.getSubject());
                holder.setText(R.id.video_topic_read_count, bean.getPlay_count());
                holder.setText(R.id.video_topic_collect, bean.getFavorite_count());
                holder.getView(R.id.video_topic_collect).setSelected(bean.isFavorited());
                holder.setText(R.id.video_topic_shara, bean.getShare_count());
                // The duration label is shown only when the item has a non-empty length and is
                // gone otherwise.
                holder.setGone(R.id.video_topic_time, !TextUtils.isEmpty(bean.getLength()));
                holder.setText(R.id.video_topic_time, bean.getLength());
                holder.setText(R.id.video_topic_date, DateTimeUtil.formatIso(bean.getCreated_at()));
                
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Items flagged for the iframe player open in the in-app browser at
                        // ROOT/video/<id>; all others open the native detail screen.
                        if (bean.isIframe_player()) {
                            BrowserActivity.startAction(mActivity, Urls.ROOT + "/video/" + bean.getId());
                        }
                        else {
                            VideoDetailActivity.startAction(mActivity, bean);
                        }
                    }
                };
                
                holder.setOnClickListener(R.id.video_topic_desc, clickListener);
                holder.setOnClickListener(R.id.video_topic_image, clickListener);
                // Favoriting runs through the login check. The clicked view is passed along so
                // collectVideo can update its count and selected state in place.
                holder.setOnClickListener(R.id.video_topic_collect, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        LoginUtilActivity.checkLogin(mActivity, new LoginUtilActivity.LoginCallback() {
                            @Override
                            public void onLogin() {
                                collectVideo(bean, v);
                            }
                        });
                    }
                });
                
                // Sharing also runs through the login check before the share dialog is opened.
                holder.setOnClickListener(R.id.video_topic_shara, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginUtilActivity.checkLogin(mActivity, new LoginUtilActivity.LoginCallback() {
                            @Override
                            public void onLogin() {
                                toShareVideo(bean.getId());
                            }
                        });
                    }
                });
            }
        };
        mRecyclerTopic.setAdapter(mTopicAdapter);
    }
    
    /**
     * Change animations are turned off so that notifyItemChanged calls from onMsgReceived redraw a
     * row without the default cross-fade. The cast works because the default item animator is a
     * SimpleItemAnimator.
     */
    private void initVideo() {
        mRecyclerVideo.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerVideo
                .addItemDecoration(new HorizontalDividerItemDecoration.Builder(mActivity).drawable(R.drawable.item_divider_posts).build());
        SimpleItemAnimator animator = (SimpleItemAnimator) mRecyclerVideo.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        
        mVideoAdapter = new VideoRecyclerAdapter(mVideoList);
        mRecyclerVideo.setAdapter(mVideoAdapter);
    }
    
    /**
     * Menu clicks only collapse the app bar and remember which side was tapped. The popup is
     * opened later by the offset listener, so it anchors below the bar in its final position.
     */
    private void initSpinner() {
        mSpinnerView.setMenuLeft("综合排序");
        mSpinnerView.setMenuRight("按科室浏览");
        
        mSpinnerView.setListener(new SpinnerView.OnClickListener() {
            @Override
            public void onClickLeft() {
                mAppBarLayout.setExpanded(false);
                clickStatus = 1;
            }
            
            @Override
            public void onClickRight() {
                mAppBarLayout.setExpanded(false);
                clickStatus = 2;
            }
            
            // 重复点击时关闭弹窗
            @Override
            public void onClickAgain() {
                // Dismissing here still fires the popup's dismiss listener, which refetches the
                // list.
                if (mSpinnerPopup != null) {
                    mSpinnerPopup.dismiss();
                }
            }
        });
        
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // offset + totalScrollRange is 0 only at full collapse. With a range of 300, an
                // offset of -300 opens the popup, while -299 does not. Resetting clickStatus keeps
                // later scrolls into the collapsed state from reopening it.
                if ((i + appBarLayout.getTotalScrollRange()) == 0 && clickStatus != 0) {
                    // showPopupWindow comes first because it creates mSpinnerPopup on first use,
                    // before showLeft or showRight touches it.
                    showPopupWindow();
                    if (clickStatus == 1) {
                        mSpinnerPopup.showLeft();
                    }
                    if (clickStatus == 2) {
                        mSpinnerPopup.showRight();
                    }
                    
                    clickStatus = 0;
                }
                
                mRefreshLayout.setEnabled(i >= 0);
            }
        });
    }
    
    /**
     * The left labels must match the switch cases in getParams, because the selected label text is
     * what gets translated into the order parameter. Both menus start from the spinner's current
     * labels.
     */
    private void initPopupWindow() {
        mSpinnerPopup = new SpinnerPopupWindow(mActivity);
        
        ArrayList<String> list = new ArrayList<>();
        list.add("最近更新");
        list.add("怀旧经典");
        list.add("热门程度");
        mSpinnerPopup.setLeftData(list);

        mSpinnerPopup.setRightData(filterList);
        
        mSpinnerPopup.setMenuLeft(mSpinnerView.getMenuLeft());
        mSpinnerPopup.setMenuRight(mSpinnerView.getMenuRight());
        
        // Every dismissal, including one with no new selection, resets the spinner highlight,
        // copies the popup labels back and reloads page 0.
        mSpinnerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mSpinnerView.setCurrentClick(0);
                mSpinnerView.setMenuLeft(mSpinnerPopup.getMenuLeft());
                mSpinnerView.setMenuRight(mSpinnerPopup.getMenuRight());
                fetchVideo();
                
            }
        });
    }
    
    /**
     * The popup is created once and is then re-anchored under the topic container each time it is
     * shown.
     */
    private void showPopupWindow() {
        if (mSpinnerPopup == null) {
            initPopupWindow();
        }
        mSpinnerPopup.showAsDropDown(mLinTopic);
    }
    
    /**
     * On success this replaces filterList with "全部" followed by the department names; for example,
     * departments [A, B] become [全部, A, B]. A null or empty response list returns early and keeps
     * the previous list. If the popup does not exist yet, initPopupWindow picks up filterList when
     * it is built.
     */
    public void fetchFilter() {
        objectGetRequest(Urls.CATEGORY, CategoryResp.class, new RequestCallback<CategoryResp>() {
            @Override
            public void onSuccess(CategoryResp response) {
                ArrayList<CategoryBean> list = response.getSpecialty();
                if (CollectionsUtil.isEmpty(list)) {
                    return;
                }
                filterList.clear();
                // Inserting into the response list itself puts "全部" first in the names copied
                // below.
                list.add(0, new CategoryBean("全部"));
                for (CategoryBean bean : list) {
                    filterList.add(bean.getName());
                }
                
                if (mSpinnerPopup != null) {
                    mSpinnerPopup.setRightData(filterList);
                }
            }
            
            @Override
            public void onFailure(String message) {
                LogUtil.e(message);
            }
        });
    }
    
    private void fetchVideo() {
        // Java evaluates arguments left to right, so getParams(0) updates mCurrentCategory before
        // setTag reads it, and the tag matches the department this request asks for.
        objectGetRequest(Urls.VIDEOS + "?charge=yes", getParams(0), VideosResp.class,
                new RequestCallback<VideosResp>() {
                    @Override
                    public void onSuccess(VideosResp response) {
                        // If the department changed while this request was in flight, its response
                        // is ignored.
                        if (!mCurrentCategory.equals(this.getTag())) {
                            return;
                        }
                        
                        List<VideoBean> videos = response.getVideos();
                        mVideoList.clear();
                        if (videos != null) {
                            mVideoList.addAll(videos);
                        }
                        // Clears any empty or error background set by an earlier response before
                        // showing the new list.
                        mRecyclerVideo.setBackgroundResource(0);
                        mVideoAdapter.notifyDataSetChanged();
                        // Resets the load-more state so paging can continue after an earlier
                        // loadMoreEnd.
                        mVideoAdapter.loadMoreComplete();
                        
                        List<VideoBean> topic_videos = response.getTopic_videos();// 专题
                        mTopicList.clear();
                        if (!CollectionsUtil.isEmpty(topic_videos)) {
                            // The topic strip is built only on the first response with topic
                            // videos, so screens that never receive any skip its setup.
                            if (mRecyclerTopic == null) {
                                initTopic();
                            }
                            mTopicList.addAll(topic_videos);
                            mTopicAdapter.notifyDataSetChanged();
                            
                            mLinTopic.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                        else {// 没有数据隐藏专题
                            mLinTopic.getLayoutParams().height = 0;
                        }
                        
                        // The empty background appears only when both the topic list and the video
                        // list are empty.
                        if (CollectionsUtil.isEmpty(topic_videos) && CollectionsUtil.isEmpty(videos)) {
                            BackgroundUtil.showEmptyBackground(mRecyclerVideo);
                        }
                    }
                    
                    @Override
                    public void onFailure(String message) {
                        // The network error background appears only when no videos are shown, so a
                        // failed refresh leaves the existing list in place.
                        if (CollectionsUtil.isEmpty(mVideoList)) {
                            BackgroundUtil.showNetworkErrorBackground(mRecyclerVideo);
                        }
                        
                        showSnackBar("获取数据失败");
                    }
                    
                    @Override
                    public void onFinish() {
                        // Clears both the body overlay and the pull-to-refresh indicator once the
                        // request ends.
                        dismissBodyOverlay();
                        mRefreshLayout.setRefreshing(false);
                    }
                    
                }.setTag(mCurrentCategory));
    }
    
    /**
     * Requests the next page using the current list size as the offset; with 20 items loaded it
     * sends offset "20". The same department tag check as in fetchVideo applies.
     */
    private void loadVideo() {
        objectGetRequest(Urls.VIDEOS + "?charge=yes", getParams(mVideoList.size()), VideosResp.class,
                new RequestCallback<VideosResp>() {
                    @Override
                    public void onSuccess(VideosResp response) {
                        if (!mCurrentCategory.equals(this.getTag())) {
                            return;
                        }
                        List<VideoBean> videos = response.getVideos();
                        if (!CollectionsUtil.isEmpty(videos)) {
                            mVideoList.addAll(videos);
                            mVideoAdapter.loadMoreComplete();
                        }
                        else {
                            mVideoAdapter.loadMoreEnd();
                        }
                        mVideoAdapter.notifyDataSetChanged();
                    }
                    
                    @Override
                    public void onFailure(String message) {
                        // loadMoreFail leaves the footer in a failed state from which another load
                        // can be triggered.
                        mVideoAdapter.loadMoreFail();
                    }
                    
                    @Override
                    public void onFinish() {
                        dismissBodyOverlay();
                    }
                    
                }.setTag(mCurrentCategory));
    }
    
    // 收藏视频
    private void collectVideo(final VideoBean bean, final View collect) {
        // Toggles the favorite: an item already favorited is sent DELETE, any other is sent PUT.
        // The pulse animation (alpha down to 0.5, scale up to 1.5 over one second) plays only when
        // adding.
        String url = Urls.VIDEOS + "/" + bean.getId() + "/favorites";
        final RequestMethod method = bean.isFavorited() ? RequestMethod.DELETE : RequestMethod.PUT;
        
        if (!bean.isFavorited()) {
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.5f, 1f);
            PropertyValuesHolder sx = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f, 1f);
            PropertyValuesHolder sy = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f, 1f);
            ObjectAnimator.ofPropertyValuesHolder(collect, alpha, sx, sy).setDuration(1000).start();
        }
        
        RequestSender.sendRequest(new RequestModel(url, method, VideoCollectResp.class,
                new RequestCallback<VideoCollectResp>() {
                    @Override
                    public void onSuccess(VideoCollectResp response) {
                        // The new favorite state is derived from the method that was sent, while
                        // the count comes from the response. The clicked view is treated as a
                        // TextView to show the new count.
                        bean.setFavorited(method == RequestMethod.PUT);
                        bean.setFavorite_count(String.valueOf(response.getCount()));
                        collect.setSelected(bean.isFavorited());
                        ((TextView) collect).setText(bean.getFavorite_count());
                        
                        ToastUtil.show(bean.isFavorited() ? "收藏成功" : "取消收藏");
                    }
                    
                    @Override
                    public void onFailure(String message) {
                        // On failure the bean is unchanged, so a favorited item reports a failed
                        // removal and any other item reports a failed add.
                        ToastUtil.show(bean.isFavorited() ? "取消收藏失败" : "收藏失败");
                    }
                }));
    }
    
    /**
     * Builds the list query from the spinner labels. For example, left "热门程度" and right department
     * "X" give order=hot, category_name=X and the offset as a string. Left "综合排序" sends no order.
     * Any other unmatched left label sends the default "new". An empty right label or "按科室浏览"
     * sends no category. As a side effect it records the chosen department in mCurrentCategory.
     */
    private Map<String, Object> getParams(int offset) {
        Map<String, Object> params = new HashMap<>();
        
        String menuLeft = mSpinnerView.getMenuLeft();
        String order = TAB_NEW;
        switch (menuLeft) {
            case "最近更新":
                order = TAB_NEW;
                break;
            case "怀旧经典":
                order = TAB_CLASSIC;
                break;
            case "热门程度":
                order = TAB_HOT;
                break;
            default:
                break;
        }
        
        if (!"综合排序".equals(menuLeft)) {
            params.put("order", order);
        }
        
        String menuRight = mSpinnerView.getMenuRight();
        
        if (!TextUtils.isEmpty(menuRight) && !"按科室浏览".equals(menuRight)) {
            params.put("category_name", menuRight);
            mCurrentCategory = menuRight;
        }
        
        params.put("offset", String.valueOf(offset));
        
        return params;
    }
    
    /**
     * 分享视频
     *
     * @param videoId 视频Id
     */
    private void toShareVideo(int videoId) {
        // The dialog is created once and reused. It opens immediately with no share message, and
        // the message is filled in when the share request succeeds.
        if (mShareDialog == null) {
            mShareDialog = new ShareDialog(mActivity, ShareDialog.ShareType.VIDEO);
        }
        
        mShareDialog.setShareMsg(null).setListener(new ShareDialog.CallBack() {
            @Override
            public void showMsg(String title, String text) {
                showSnackBar(text);
            }
        }).show();
        
        objectGetRequest(Urls.VIDEOS + "/" + videoId + "/share", ShareMessage.class,
                new RequestCallback<ShareMessage>() {
                    @Override
                    public void onSuccess(ShareMessage response) {
                        String status = response.getStatus();
                        // When the server reports "fail", its reason, if any, is shown in a
                        // snackbar, and the dialog keeps no share message.
                        if (status != null && "fail".equals(status)) {
                            String reason = response.getReason();
                            if (!TextUtils.isEmpty(reason)) {
                                showSnackBar(reason);
                            }
                            return;
                        }
                        if (mShareDialog != null) {
                            mShareDialog.setShareMsg(response);
                        }
                    }
                    
                    @Override
                    public void onFailure(String message) {
                        showSnackBar(message);
                    }
                });
    }
}
