/*
 * Shows the detail screen for one slide courseware: a cover header scaled to screen width, a view
 * count, a favorite toggle, full-screen play and share actions, and a two-tab pager holding a
 * summary and a comment list. The SlideBean passed in the intent is the shared state. fetchImages
 * reloads it from the server by id, copies the response into that same instance and refreshes the
 * header, summary, favorite icon and cover. Its favorited value works as three states: -1 means
 * unknown (set on entry), 0 means not favorited, and a positive value is the favorite record id
 * used to delete it. The intent is read and the fragments are built in dealLogicBeforeInitViews,
 * before initBodyViews uses them.
 */
package com.lanvivio.yixueyingxiang.app.courseware.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.MessageEvent;
import com.lanvivio.yixueyingxiang.app.bean.ShareMessage;
import com.lanvivio.yixueyingxiang.app.bean.rest.CollectBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.SlideBean;
import com.lanvivio.yixueyingxiang.app.common.adapter.MyFragmentPagerAdapter;
import com.lanvivio.yixueyingxiang.app.courseware.fragment.CommentFragment;
import com.lanvivio.yixueyingxiang.app.courseware.fragment.SummaryFragment;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity2;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RestUrlBuilder;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.PagerIndicator;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.ShareDialog;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Description 幻灯片详情界面
 */
public class CourseWareDetailActivity extends CommonActivity2 {

    private ImageView mBack;
    private View mHeader;
    private ImageView mCoverImage;
    private TextView mWatchCountText;
    private ImageView mCollectImage;
    private TextView mCollectText;
    private View mCollectLayout;
    private TextView mFullScreenText;
    private TextView mShareText;

    private PagerIndicator mIndicator;
    private ViewPager mViewPager;

    private List<Fragment> mFragmentList;
    private SummaryFragment mSummaryFragment;//课件简介
    private CommentFragment mCommentFragment;//课件评论
    private FragmentPagerAdapter mFragmentPagerAdapter;
    /**
     * Titles line up with mFragmentList order: index 0 is the summary and index 1 is the comments,
     * which is the tab mDisplayComment selects.
     */
    private String[] mViewPagerTitle = {"简介", "评论"};

    private int mCoverWidth;
    private int mCoverHeight;

    private boolean mDisplayComment;
    private SlideBean mSlideBean;

    private ShareDialog mShareDialog;

    /**
     * Share payload cached after the first successful request, so toShare stops requesting it once
     * set.
     */
    private ShareMessage mShareMessage;

    /**
     * The extra key here must match the one read in dealLogicBeforeInitViews.
     */
    public static void startAction(Context context, SlideBean selectedSlideBean) {
        Intent intent = new Intent(context, CourseWareDetailActivity.class);
        intent.putExtra("selected_slideBean", selectedSlideBean);
        context.startActivity(intent);
    }

    /**
     * Also opens the comments tab. FLAG_ACTIVITY_NEW_TASK lets this start from a context that is
     * not an activity.
     */
    public static void startActionNewTask(Context context, SlideBean selectedSlideBean) {
        Intent intent = new Intent(context, CourseWareDetailActivity.class);
        intent.putExtra("selected_slideBean", selectedSlideBean);
        intent.putExtra("isShowComment", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        mSlideBean = (SlideBean) getIntent().getSerializableExtra("selected_slideBean");
        mDisplayComment = getIntent().getBooleanExtra("isShowComment", false);
        // Without a bean, no fragments or list are built, so the screen closes right away.
        if (mSlideBean == null) {
            finish();
            return;
        }
        // Marks the favorite state as unknown until the server answers, which makes a collect
        // click go through needCollect first.
        mSlideBean.setFavorited(-1);
        mSummaryFragment = new SummaryFragment();
        mCommentFragment = new CommentFragment();

        Bundle summaryBundle = new Bundle();
        summaryBundle.putString("title", mSlideBean.getTitle());
        summaryBundle.putString("content", mSlideBean.getDetail());
        mSummaryFragment.setArguments(summaryBundle);

        Bundle commentBundle = new Bundle();
        // Per-slide comment endpoint; for id 42 it is Urls.SLIDES + "42/comments/".
        commentBundle.putString("url", Urls.SLIDES + mSlideBean.getId() + "/comments/");
        mCommentFragment.setArguments(commentBundle);

        mFragmentList = new ArrayList<>();
        mFragmentList.add(mSummaryFragment);
        mFragmentList.add(mCommentFragment);
    }

    @Override
    public void initBodyViews(View view) {
        mBack = (ImageView) getView(R.id.courseware_detail_tv_back);
        mHeader = getView(R.id.courseware_detail_head);
        mCoverImage = (ImageView) getView(R.id.courseware_detail_iv_image);
        mWatchCountText = (TextView) getView(R.id.courseware_detail_tv_watch_count);
        mCollectImage = (ImageView) getView(R.id.courseware_detail_iv_collect);
        mCollectText = (TextView) getView(R.id.courseware_detail_tv_collect);
        mCollectLayout = getView(R.id.courseware_detail_lv_collect);
        mFullScreenText = (TextView) getView(R.id.courseware_detail_full_screen);
        mShareText = (TextView) getView(R.id.courseware_detail_share);
        mIndicator = (PagerIndicator) getView(R.id.courseware_detail_indicator);
        mViewPager = (ViewPager) getView(R.id.courseware_detail_viewpager);

        mFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
                mFragmentList, mViewPagerTitle);
        mViewPager.setAdapter(mFragmentPagerAdapter);
        mIndicator.setViewPager(mViewPager);
        if (mDisplayComment) {
            mViewPager.setCurrentItem(1);
        }
        // Concatenating "" passes a String; setText(int) would treat the count as a resource id.
        mWatchCountText.setText(mSlideBean.getView_count() + "");
    }

    @Override
    protected void dealLogicAfterInitViews() {
        // Sizes the header from the intent bean's dimensions first; fetchImages sizes it again
        // after the server copy may change them.
        setHeaderHeight();
        // A null listener makes the fetch show the loading view and skip the listener and
        // comment-list calls.
        fetchImages(null);
    }

    private void setHeaderHeight() {
        int originW = mSlideBean.getWidth();
        int originH = mSlideBean.getHeight();
        mCoverWidth = Screen.WIDTH;
        // Keeps the aspect ratio at full screen width. For example, a 1080-pixel screen and an
        // 800x600 image give 600 × 1.35 = 810.
        mCoverHeight = (int) (originH * ((float) mCoverWidth / originW));
        // Resizing is skipped when either dimension comes out as 0, leaving the layout's default
        // height.
        if (mCoverWidth != 0 && mCoverHeight != 0) {
            // The casts rely on the header's parent being a LinearLayout and the cover's parent
            // being a RelativeLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
            layoutParams.height = mCoverHeight;
            mHeader.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mCoverImage.getLayoutParams();
            layoutParams2.height = mCoverHeight;
            mCoverImage.setLayoutParams(layoutParams2);
        }
    }

    @Override
    protected void setListeners() {
        mBack.setOnClickListener(this);
        mCollectLayout.setOnClickListener(this);
        mFullScreenText.setOnClickListener(this);
        mShareText.setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(int viewId, View v) {
        switch (viewId) {
            case R.id.courseware_detail_tv_back:
                finish();
                break;
            case R.id.courseware_detail_lv_collect:
                if (LoginUserProvider.isLogin()) {
                    // -1 means the state is unknown, so needCollect syncs with the server before
                    // deciding. Otherwise the click toggles the known state.
                    if (mSlideBean.getFavorited() == -1) {
                        needCollect();
                    } else {
                        onClickCollect();
                    }
                } else {

                    LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                        @Override
                        public void onLogin() {
                            // A user who has just logged in has no known favorite state yet, so
                            // this goes through the fetching path.
                            needCollect();
                        }
                    });
                }
                break;
            case R.id.courseware_detail_full_screen:
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        ArrayList<String> pages = mSlideBean.getPages();
                        // Pages can be absent on the intent bean. The fetch fills them by copying
                        // into mSlideBean, and the play screen is launched only after that.
                        if (pages == null) {
                            fetchImages(new OnNetworkFinishListener() {
                                @Override
                                public void onFinish() {
                                    Intent intent = new Intent(mContext, CourseWarePlayActivity.class);
                                    intent.putExtra("pages", mSlideBean.getPages());
                                    startActivity(intent);
                                }
                            });
                        } else {
                            Intent intent = new Intent(mContext, CourseWarePlayActivity.class);
                            intent.putExtra("pages", pages);
                            startActivity(intent);
                        }
                    }
                });
                break;
            case R.id.courseware_detail_share:
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        toShare();
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Refreshes first and creates a favorite only if the server reports 0. If the slide is already
     * favorited, the fetch has already shown the favorited icon, so nothing more is sent.
     */
    private void needCollect() {
        fetchImages(new OnNetworkFinishListener() {
            @Override
            public void onFinish() {
                if (mSlideBean.getFavorited() == 0) {
                    collect();
                }
            }
        });
    }

    /**
     * A positive value deletes that favorite record, 0 creates one, and -1 does nothing.
     */
    private void onClickCollect() {
        if (mSlideBean.getFavorited() > 0) {
            cancelCollect();
        } else if (mSlideBean.getFavorited() == 0) {
            collect();
        }
    }

    /**
     * Posts to users/{userId}/slide-favorites with the slide id. The returned record id becomes
     * favorited, which is what cancelCollect later puts in its URL.
     */
    private void collect() {
        String url = new RestUrlBuilder().base(Urls.ROOT)
                .next("users")
                .next(LoginUserProvider.getUserId())
                .next("slide-favorites").build();
        Map<String, String> params = new HashMap<>();
        params.put("slide", mSlideBean.getId() + "");
        objectPostRequest(url, params, CollectBean.class, new RequestCallback<CollectBean>() {

            @Override
            public void onSuccess(CollectBean object) {
                if (object != null) {
                    mSlideBean.setFavorited(object.getId());
                    mCollectImage.setImageResource(R.mipmap.icon_favorite);
                    mCollectText.setText("已收藏");
                    LogUtil.e("collect slide send");
                    // Broadcasts the changed bean so other EventBus subscribers can update their
                    // copy.
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.SLIDE, mSlideBean));
                }
            }

            @Override
            public void onFailure(String msg) {
                // Resyncs the favorite state from the server. The non-null nullListener keeps the
                // loading view hidden.
                fetchImages(nullListener);
                showSnackBar("收藏失败");
                LogUtil.e(msg);
            }
        });
    }

    /**
     * Deletes users/{userId}/slide-favorites/{favoriteId}, so it needs favorited to hold a
     * positive record id.
     */
    private void cancelCollect() {
        String url = new RestUrlBuilder().base(Urls.ROOT)
                .next("users")
                .next(LoginUserProvider.getUserId())
                .next("slide-favorites")
                .next(mSlideBean.getFavorited())
                .build();
        objectDeleteRequest(url, String.class, new RequestCallback<String>() {

            @Override
            public void onSuccess(String object) {
                // Resets to 0 so the next click takes the collect branch.
                mSlideBean.setFavorited(0);
                mCollectImage.setImageResource(R.mipmap.icon_unfavorite);
                mCollectText.setText("收藏");
                LogUtil.e("cancel collect slide send");
                EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.SLIDE, mSlideBean));
            }

            @Override
            public void onFailure(String msg) {
                fetchImages(nullListener);
                showSnackBar("取消收藏失败");
                LogUtil.e(msg);
            }
        });
    }

    /**
     * A non-null no-op listener. Passing it instead of null suppresses the loading view in
     * onStart, but onSuccess still calls initCommentsList.
     */
    OnNetworkFinishListener nullListener = new OnNetworkFinishListener() {

        @Override
        public void onFinish() {
        }
    };

    /**
     * Fetches Urls.SLIDES + id. With a null listener it shows the loading view and stops after
     * updating the UI. With a listener it stays silent, then runs the listener and reloads the
     * comment list.
     */
    private void fetchImages(final OnNetworkFinishListener listener) {
        objectGetRequest(Urls.SLIDES + mSlideBean.getId(), SlideBean.class, new RequestCallback<SlideBean>() {
            @Override
            public void onStart() {
                if (listener == null) {
                    showLoadingView();
                }
                super.onStart();
            }

            @Override
            public void onSuccess(SlideBean object) {
                // Copies into the existing instance, so the bean posted on EventBus and passed to
                // intents is the refreshed one.
                mSlideBean.copy(object);
                setHeaderHeight();
                mWatchCountText.setText(mSlideBean.getView_count() + "");
                if (mSummaryFragment != null) {
                    mSummaryFragment.setSummary(mSlideBean.getTitle(), mSlideBean.getDetail(), mSlideBean.getRelated());
                }
                // A favorited value of 0 or -1 both show the unfavorited look.
                if (mSlideBean.getFavorited() > 0) {
                    mCollectImage.setImageResource(R.mipmap.icon_favorite);
                    mCollectText.setText("已收藏");
                } else {
                    mCollectImage.setImageResource(R.mipmap.icon_unfavorite);
                    mCollectText.setText("收藏");
                }
                String cover = mSlideBean.getCover();
                // Falls back to the response's first page image when there is no cover. If both
                // are missing, the image view is left as it is.
                if (!TextUtils.isEmpty(cover)) {
                    ImageLoader.showImage(cover, mCoverImage);
                } else {
                    ArrayList<String> pages = object.getPages();
                    if (!CollectionsUtil.isEmpty(pages)) {
                        ImageLoader.showImage(pages.get(0), mCoverImage);
                    }
                }
                if (listener != null) {
                    listener.onFinish();
                    mCommentFragment.initCommentsList();
                }
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.e(msg);
            }

            @Override
            public void onFinish() {
                // Clears the overlay that onStart may have shown.
                dismissBodyOverlay();
            }
        });
    }

    private void toShare() {
        // The dialog is built once and reused. Its callback surfaces the reason text in a
        // snackbar.
        if (mShareDialog == null) {
            mShareDialog = new ShareDialog(mContext, ShareDialog.ShareType.COURSEWARE);
            mShareDialog.setListener(new ShareDialog.CallBack() {
                @Override
                public void showMsg(String msg, String reason) {
                    showSnackBar(reason);
                }
            });
        }
        // The dialog opens before any share data arrives, and getSlideShareInfo fills it in later
        // through setShareMsg.
        mShareDialog.show();
        if (mShareMessage == null) {
            getSlideShareInfo();
        }
    }

    private void getSlideShareInfo() {
        // Posts an empty form to Urls.SLIDE_SHARE + "/{id}/".
        objectPostRequest(Urls.SLIDE_SHARE + "/" + mSlideBean.getId() + "/", new HashMap<String, String>(), ShareMessage.class, new RequestCallback<ShareMessage>() {

            @Override
            public void onSuccess(ShareMessage object) {
                String status = object.getStatus();
                // A "fail" status shows the reason and leaves mShareMessage null, so the next
                // share click requests it again.
                if (status != null && "fail".equals(status)) {
                    String reason = object.getReason();
                    if (!TextUtils.isEmpty(reason)) {
                        showSnackBar(reason);
                    }
                } else {
                    // Caching here stops later toShare calls from requesting the share data again.
                    mShareMessage = object;
                    if (mShareDialog != null) {
                        mShareDialog.setShareMsg(mShareMessage);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                LogE(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for request code 1 that carries data shows its
        // "weiboShareResult" text.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (data != null) {
                    showSnackBar(data.getStringExtra("weiboShareResult"));
                }
            }
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_courseware_detail;
    }

    @Override
    public int getHeadViewId() {
        return 0;
    }

    /**
     * Callback that fetchImages runs after it has refreshed the UI from a successful response.
     */
    interface OnNetworkFinishListener {

        void onFinish();
    }
}
