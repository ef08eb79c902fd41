/*
 * Shows one video: the intent carries a VideoBean, and when its url is empty the video is first
 * fetched by id and copied into that same bean. initVideo then sets the title and either starts
 * playback or, for a paid video, leaves it unplayed. It waits for the pager's layout so that
 * initPages can hand the pager's height to the summary and comment fragments. The player is paused
 * in onPause and stopped in onDestroy, and the base class's refresh runs the fetch again.
 */
package com.lanvivio.yixueyingxiang.app.video.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.VideoBean;
import com.lanvivio.yixueyingxiang.app.bean.response.VideoRelatedResp;
import com.lanvivio.yixueyingxiang.app.common.adapter.IndicatorFragmentAdapter;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.ChargeTipDialog;
import com.lanvivio.yixueyingxiang.app.video.fragment.CommentFragment;
import com.lanvivio.yixueyingxiang.app.video.fragment.SummaryFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情：the player on top, then the summary and comment pages, and a comment input at the
 * bottom whose send action CommentFragment sets.
 */
public class VideoDetailActivity extends CommonActivity {

    /**
     * Read from the intent in dealLogicBeforeInitViews; fetchVideo copies the server's video into
     * this same object, so the fragments built afterwards get the filled-in bean.
     */
    private VideoBean mVideoBean;
    /**
     * True makes initPages move to index 1 of mTitle, the comment page, once the pages exist.
     */
    private boolean mIsFromComment;

    private VideoView mVideoView;
    private FixedIndicatorView mIndicator;
    private SViewPager mViewPager;
    private TextView mSend;
    /**
     * 评论输入框, read and cleared by CommentFragment.
     */
    public EditText editMessage;

    /**
     * Same order as the fragments added in initPages.
     */
    private String[] mTitle = {"简介", "评论"};

    /**
     * Opens the summary page first.
     */
    public static void startAction(Context context, VideoBean videoBean) {
        startAction(context, videoBean, false);
    }

    /**
     * isFromComment opens the comment page first.
     */
    public static void startAction(Context context, VideoBean videoBean, boolean isFromComment) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        // These keys must match the ones read in dealLogicBeforeInitViews; VideoBean travels as a
        // Serializable extra.
        intent.putExtra("video_detail_bean", videoBean);
        intent.putExtra("isFromComment", isFromComment);
        context.startActivity(intent);
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        // Runs before dealLogicAfterInitViews, which reads mVideoBean's url to choose between
        // fetching and playing.
        mVideoBean = (VideoBean) getIntent().getSerializableExtra("video_detail_bean");
        mIsFromComment = getIntent().getBooleanExtra("isFromComment", false);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_video_detail;
    }

    @Override
    public void initBodyViews(View rootView) {
        mVideoView = getView(R.id.video_detail_player);
        mIndicator = getView(R.id.video_detail_indicator);
        mViewPager = getView(R.id.video_detail_viewpager);
        editMessage = getView(R.id.video_detail_edit);
        mSend = getView(R.id.video_detail_send);
        // The player keeps a 16:9 frame across the screen width.
        getView(R.id.video_detail_player_layout).getLayoutParams().height = Screen.WIDTH * 9 / 16;
        // The frame height set just above uses integer arithmetic: on a 1080-pixel-wide screen
        // 1080 * 9 = 9720, and 9720 / 16 gives 607. The MediaController tied to this activity
        // gives the player its play, pause and seek controls.
        mVideoView.setMediaController(new MediaController(this));
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        // A video opened from a link carries only its id, so its details are fetched first.
        if (TextUtils.isEmpty(mVideoBean.getUrl())) {
            // fetchVideo calls initVideo itself once the details arrive, so nothing more is
            // started here.
            fetchVideo();
        } else {
            initVideo();
        }
    }

    @Override
    protected void onRefresh() {
        // Refetches by id whether or not the bean already had a url; each successful fetch runs
        // initVideo again, which builds the pages again.
        fetchVideo();
    }

    /**
     * CommentFragment sets what the send button does with editMessage.
     */
    public void setSendListener(View.OnClickListener listener) {
        // Needs mSend, so it only works after initBodyViews; a later call replaces the earlier
        // listener.
        mSend.setOnClickListener(listener);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void onClickEvent(int id, View view) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the screen goes away.
        mVideoView.stopPlayback();
    }

    private void fetchVideo() {
        // The loading view covers the body until onSuccess dismisses it or onFailure swaps in the
        // error view.
        showLoadingView();
        // The path is the videos path plus the id, for example id 42 gives Urls.VIDEOS + "/42";
        // the answer is parsed into VideoRelatedResp.
        objectGetRequest(Urls.VIDEOS + "/" + mVideoBean.getId(), VideoRelatedResp.class, new RequestCallback<VideoRelatedResp>() {
            @Override
            public void onSuccess(VideoRelatedResp data) {
                // copy fills the existing bean in place, so mVideoBean keeps its identity and now
                // holds the url and subject that initVideo reads.
                mVideoBean.copy(data.getVideo());
                dismissBodyOverlay();
                initVideo();
            }

            @Override
            public void onFailure(String error) {
                showLoadErrorView();
            }
        });
    }

    private void initVideo() {
        setTitle(mVideoBean.getSubject());
        // A paid video is not played here; the tip says so.
        if (mVideoBean.isCharge()) {
            new ChargeTipDialog(mContext).setMessage("该视频为付费视频，暂不能在此观看").setConfirmBtnText("知道了");
        } else {
            mVideoView.setVideoURI(Uri.parse(Urls.format(mVideoBean.getUrl())));
            mVideoView.start();
        }

        // Both fragments size their content to the height they are given, so the pages are made
        // once the pager has been laid out.
        if (mViewPager.isLaidOut()) {
            // When the pager is already laid out, as after a later fetch, its height is read at
            // once.
            initPages(mViewPager.getHeight());
        } else {
            mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so later layout passes do not
                    // build the pages again.
                    mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    initPages(mViewPager.getHeight());
                }
            });
        }
    }

    /**
     * The fragment order must match mTitle: index 0 is the summary, index 1 the comments, and both
     * get the same height.
     */
    private void initPages(int height) {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(SummaryFragment.newInstance(height, mVideoBean));
        fragments.add(CommentFragment.newInstance(height, mVideoBean.getId()));

        // A tab's title takes the theme color when selected and the default text color otherwise.
        mIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(ContextCompat.getColor(this, R.color.theme_color),
                ContextCompat.getColor(this, R.color.text_color_default)));
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(mIndicator, mViewPager);
        indicatorViewPager.setAdapter(new IndicatorFragmentAdapter(this, mTitle, fragments));

        // The bar under the selected tab is 2 units high and 28 wide, scaled by Screen.SCALE; at a
        // scale of 3 that is 6 by 84 pixels.
        ColorBar colorBar = new ColorBar(mContext, ContextCompat.getColor(this, R.color.bg_other_indicator),
                (int) (2 * Screen.SCALE));
        colorBar.setWidth((int) (28 * Screen.SCALE));
        indicatorViewPager.setIndicatorScrollBar(colorBar);
        // Lets the user swipe between the two pages as well as tap the tabs.
        mViewPager.setCanScroll(true);
        if (mIsFromComment) {
            // false jumps straight to the comment page without the slide animation.
            mViewPager.setCurrentItem(1, false);
        }
    }
}
