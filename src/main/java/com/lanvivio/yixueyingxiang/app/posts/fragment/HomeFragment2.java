/*
 * Shows a home feed: a header with an auto-playing banner pager and four shortcut buttons, above a
 * paged list of posts. One request returns both the banners and the posts. refreshPosts replaces
 * the banners and posts and scrolls back to the top, and loadMorePosts appends a page using the
 * current post count as its offset. Both write into the shared lists that the banner and post
 * adapters display. Event-bus messages keep rows in sync: an updated post is copied into the
 * matching row, a login reloads the feed, and a logout clears favourite status. The sign and
 * message buttons act only after a login check.
 */
package com.lanvivio.yixueyingxiang.app.posts.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.shizhefei.view.indicator.BannerComponent;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.BannerBean;
import com.lanvivio.yixueyingxiang.app.bean.MessageBean;
import com.lanvivio.yixueyingxiang.app.bean.MessageEvent;
import com.lanvivio.yixueyingxiang.app.bean.response.HomeResp;
import com.lanvivio.yixueyingxiang.app.bean.response.SignResp;
import com.lanvivio.yixueyingxiang.app.common.activity.GlobalSearchActivity2;
import com.lanvivio.yixueyingxiang.app.common.adapter.BannerViewPagerAdapter;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.decoration.FlexibleDividerDecoration;
import com.lanvivio.yixueyingxiang.app.framework.decoration.HorizontalDividerItemDecoration;
import com.lanvivio.yixueyingxiang.app.framework.fragment.CommonFragment;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.NumberFormatUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.CheckinDialog;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.MessageActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.OtherActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;
import com.lanvivio.yixueyingxiang.app.posts.adapter.PostsRecyclerAdapter;
import com.lanvivio.yixueyingxiang.app.upload.activity.UploadPictureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment2 extends CommonFragment {
    /**
     * Pull-to-refresh container. Its spinner is stopped in refreshPosts's onFinish, not in
     * onSuccess.
     */
    public SwipeRefreshLayout mSwipeRefresh;

    private RecyclerView mRecyclerPosts;
    private PostsRecyclerAdapter mAdapter;
    private BannerViewPagerAdapter mBannerAdapter;
    private BannerComponent mBannerComponent;

    /**
     * Post list given to mAdapter. refreshPosts replaces its contents, loadMorePosts appends to
     * it, and its size is the offset for the next page.
     */
    private ArrayList<MessageBean> mHomePosts = new ArrayList<>();
    /**
     * Banner list given to mBannerAdapter. It is replaced only when a refresh returns a non-empty
     * banner list, so otherwise the old banners stay on screen.
     */
    private ArrayList<BannerBean> mHomeBanners = new ArrayList<>();

    private TextView mMessageStatus;
    private TextView mSearch;
    private TextView mSign;
    private TextView mBannerCount;
    private TextView mBannerCursor;

    private CheckinDialog mCheckinDialog;
    private ImageView mRelOverlay;


    /**
     * Handles three event types independently and always returns true. A POST payload is cast to
     * MessageBean, so any other payload type for POST would throw here.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    @Override
    public boolean onMsgReceived(MessageEvent msg) {

        if (msg != null && msg.getType() == MessageEvent.Type.POST) {
            MessageBean messageBean = (MessageBean) msg.getMsg();
            LogUtil.e(getFlag() + " onMsgReceived" + messageBean.getPid());
            for (int i = 0; i < mHomePosts.size(); i++) {
                MessageBean post = mHomePosts.get(i);
                // The loop does not stop at the first match, so duplicate pids are all updated. A
                // post with a null pid would throw on equals.
                if (post.getPid().equals(messageBean.getPid())) {
                    post.copy((MessageBean) msg.getMsg());
                    // The header added in initHeadView takes adapter position 0, so list index i
                    // is row i + 1. For example, the post at index 2 is redrawn at row 3.
                    mAdapter.notifyItemChanged(i + 1);
                }
            }

        }

        // A login reloads the whole feed.
        if (msg != null && msg.getType() == MessageEvent.Type.LOGIN) {
            refreshPosts();
        }

        // A logout sets fav_status to 0 on every loaded post and redraws every row, so no row
        // keeps a favourite mark.
        if (msg != null && msg.getType() == MessageEvent.Type.LOGOUT) {
            for (MessageBean post : mHomePosts) {
                post.setFav_status(0);
            }
            mAdapter.notifyDataSetChanged();
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLazyLoad = false;
    }

    @Override
    public int getContentId() {
        return R.layout.fragment_home2;
    }

    @Override
    public void initContentViews(View bodyView) {
        mSearch = getView(R.id.fragment_home_search);
        mSign = getView(R.id.fragment_home_sign);
        mMessageStatus = getView(R.id.fragment_home_message_status);
        mSwipeRefresh = getView(R.id.fragment_home_refresh);
        mRecyclerPosts = getView(R.id.fragment_home_high_posts);

        mSwipeRefresh.setColorSchemeResources(R.color.theme_color);
        mRecyclerPosts.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerPosts.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mActivity).drawable(R.drawable.item_divider_posts).visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
            @Override
            public boolean shouldHideDivider(int position, RecyclerView parent) {
                // Position 0 is the header row, so no divider is drawn for it.
                return position == 0;
            }
        }).build());

        // The adapter must exist before initHeadView, which adds the header view to it. Reversing
        // these two calls would hit a null mAdapter.
        mAdapter = new PostsRecyclerAdapter(mHomePosts, false);
        initHeadView();

        mAdapter.setPostEditListener(new PostsRecyclerAdapter.OnPostEditListener() {
            @Override
            public void onEditClick(String pid) {
                // Passes the fragment itself to the editor. onActivityResult below reloads the
                // feed when the edit returns RESULT_OK.
                UploadPictureActivity.startAction(HomeFragment2.this, pid);
            }
        });

        ((SimpleItemAnimator) mRecyclerPosts.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerPosts.setAdapter(mAdapter);
    }

    private void initHeadView() {
        View mHeadView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_home_listview_header2, null);
        ViewPager bannerViewPager = getView(mHeadView, R.id.fragment_home_banner_viewpager);
        Indicator bannerIndicator = getView(mHeadView, R.id.fragment_home_banner_indicator);
        mBannerCursor = getView(mHeadView, R.id.fragment_home_banner_cursor);
        mBannerCount = getView(mHeadView, R.id.fragment_home_banner_count);
        // The component joins the indicator and the pager. The adapter set next feeds it from
        // mHomeBanners.
        mBannerComponent = new BannerComponent(bannerIndicator, bannerViewPager, false);
        mBannerAdapter = new BannerViewPagerAdapter(mActivity, mHomeBanners);
        mBannerComponent.setAdapter(mBannerAdapter);

        // Auto-play starts here, then onPause stops it and onResume restarts it.
        mBannerComponent.startAutoPlay();

        // The header becomes adapter position 0, which is why onMsgReceived shifts post indexes by
        // one.
        mAdapter.addHeaderView(mHeadView);

        // This fragment is the click listener for all four header buttons, and onClickEvent opens
        // a screen for each id.
        getView(mHeadView, R.id.fragment_home_video).setOnClickListener(this);
        getView(mHeadView, R.id.fragment_home_challenge).setOnClickListener(this);
        getView(mHeadView, R.id.fragment_home_posts).setOnClickListener(this);
        getView(mHeadView, R.id.fragment_home_courseware).setOnClickListener(this);

        mBannerComponent.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int currentItem, int preItem) {
                // Converts the zero-based preItem to a one-based number before formatting. For
                // example, preItem 0 is shown as 1, next to the "/total" text set in refreshPosts.
                mBannerCursor.setText(NumberFormatUtil.formatCount(preItem + 1));
            }
        });
    }

    @Override
    protected void dealLogicOnFirstVisibleToUser() {
        super.dealLogicOnFirstVisibleToUser();
        // First feed load, run when the base class reports the fragment as first visible.
        refreshPosts();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because the component only exists after initContentViews has built the header.
        if (mBannerComponent != null) {
            mBannerComponent.startAutoPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBannerComponent != null) {
            // Pauses the banner rotation while the fragment is not in the foreground.
            mBannerComponent.stopAutoPlay();
        }
    }

    @Override
    protected void setListeners() {
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPosts();
            }
        });
        mSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // No input type stops the search field from opening the keyboard; the click opens
                // the search screen instead.
                mSearch.setInputType(InputType.TYPE_NULL);
                return false;
            }
        });
        mSign.setOnClickListener(this);
        getView(R.id.fragment_home_message).setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The next page is requested 500 ms later on the list's handler, not inside the
                // adapter callback.
                mRecyclerPosts.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMorePosts();
                    }
                }, 500);
            }
        }, mRecyclerPosts);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MessageBean post = (MessageBean) adapter.getItem(position);
                PostsDetailsActivity.startAction(mActivity, post);
            }
        });

    }


    @Override
    protected void onClickEvent(int id, View view) {
        switch (id) {
            // Each header shortcut opens OtherActivity with a different section constant.
            case R.id.fragment_home_challenge:
                OtherActivity.startAction(mActivity, OtherActivity.CHALLENGE);
                break;
            case R.id.fragment_home_video:
                OtherActivity.startAction(mActivity, OtherActivity.VIDEO);
                break;
            case R.id.fragment_home_posts:
                OtherActivity.startAction(mActivity, OtherActivity.POSTS);
                break;
            case R.id.fragment_home_courseware:
                OtherActivity.startAction(mActivity, OtherActivity.COURSEWARE);
                break;
            case R.id.fragment_home_search:
                // Opens search with an empty query.
                GlobalSearchActivity2.startSelf(mActivity, "", 10000);
                break;
            case R.id.fragment_home_sign:
                // Signing in to check in requires a login. signIn runs only from the login
                // callback.
                LoginUtilActivity.checkLogin(mActivity, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        signIn();
                    }
                });
                break;
            case R.id.fragment_home_message:
                LoginUtilActivity.checkLogin(mActivity, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        // The analytics event is logged only once the login check passes.
                        MobclickAgent.onEvent(mActivity, "messageHomePage");
                        MessageActivity.startAction(mActivity);
                    }
                });

                break;
            default:
                break;
        }
    }


    /**
     * Shows the unread badge. For example, 5 shows "5" and is visible, 0 or less hides the badge,
     * and 120 shows "···". The null check covers calls made before the views are bound.
     */
    public void changeMsgStatus(int status) {
        String statusInfo = status > 99 ? "···" : String.valueOf(status);
        if (mMessageStatus != null) {
            mMessageStatus.setText(statusInfo);
            mMessageStatus.setVisibility(status > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void showErrorView() {
        // The overlay is looked up lazily on first error. Until then dismissErrorView does
        // nothing, because mRelOverlay stays null.
        if (mRelOverlay == null) {
            mRelOverlay = getView(R.id.fragment_home_overlay);
        }
        mRelOverlay.setVisibility(View.VISIBLE);
    }

    private void dismissErrorView() {
        if (mRelOverlay != null) {
            mRelOverlay.setVisibility(View.GONE);
        }
    }

    public void refreshPosts() {
        // Requests the first page without an offset. A failure shows the overlay but keeps
        // whatever banners and posts are already shown.
        objectGetRequest(Urls.BANNERS_FEED_HIGH, HomeResp.class, new RequestCallback<HomeResp>() {
            @Override
            public void onSuccess(HomeResp response) {
                List<BannerBean> banners = response.getBanner();
                if (!CollectionsUtil.isEmpty(banners)) {
                    mHomeBanners.clear();
                    mHomeBanners.addAll(banners);
                    // With 5 banners the total text is "/" followed by the formatted 5.
                    String bannerTotal = "/" + NumberFormatUtil.formatCount(banners.size());
                    mBannerCount.setText(bannerTotal);
                    mBannerAdapter.notifyDataSetChanged();
                }

                List<MessageBean> data = response.getData();
                // An empty post list leaves the current posts in place. The list still scrolls to
                // the top and the error overlay is hidden.
                if (!CollectionsUtil.isEmpty(data)) {
                    mHomePosts.clear();
                    mHomePosts.addAll(data);
                    mAdapter.notifyDataSetChanged();
                    // Resets the load-more state after replacing the list, so paging works again
                    // after an earlier loadMoreEnd.
                    mAdapter.loadMoreComplete();
                }
                mRecyclerPosts.scrollToPosition(0); //返回顶部
                dismissErrorView();
            }

            @Override
            public void onFailure(String error) {
                showErrorView();
            }

            @Override
            public void onFinish() {
                mSwipeRefresh.setRefreshing(false);
            }
        });
    }

    private void loadMorePosts() {
        Map<String, Object> params = new HashMap<>();
        // The offset is the number of posts already held. For example, with 20 posts loaded, the
        // request sends offset "20".
        params.put("offset", String.valueOf(mHomePosts.size()));
        objectGetRequest(Urls.BANNERS_FEED_HIGH, params, HomeResp.class, new RequestCallback<HomeResp>() {
            @Override
            public void onSuccess(HomeResp response) {
                List<MessageBean> data = response.getData();
                if (!CollectionsUtil.isEmpty(data)) {
                    mHomePosts.addAll(data);
                    mAdapter.loadMoreComplete();
                } else {
                    // An empty page marks the end, and the adapter stops asking for more.
                    mAdapter.loadMoreEnd();
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
                // A failure puts the load-more footer into its failed state and leaves the list
                // unchanged.
                mAdapter.loadMoreFail();
            }
        });
    }

    private void signIn() {
        Map<String, Object> params = new HashMap<>();
        // Posts with no parameters. On success the returned check-in status is stored before the
        // dialog receives the data.
        objectPostRequest(Urls.SIGN, params, SignResp.class, new RequestCallback<SignResp>() {
            @Override
            public void onSuccess(SignResp response) {
                LoginUserProvider.saveCheckinStatus(response.getCheckin());
                if (mCheckinDialog == null) {
                    // One dialog instance is created lazily and reused for later check-ins.
                    mCheckinDialog = new CheckinDialog(mActivity);
                }
                mCheckinDialog.setSignData(response);
            }

            @Override
            public void onFailure(String error) {
                // A failed check-in is only logged, and nothing is shown to the user.
                LogUtil.d(error);
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful edit reloads the feed.
        if (requestCode == UploadPictureActivity.REQUEST_EDIT_POSTS && resultCode == Activity.RESULT_OK) {
            // Reloads from the first page, then confirms with a snackbar.
            refreshPosts();
            showSnackBar("编辑完成");
        }
    }
}
