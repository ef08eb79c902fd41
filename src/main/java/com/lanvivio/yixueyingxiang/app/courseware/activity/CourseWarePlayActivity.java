/*
 * Plays a slideshow of page images full screen, one image per ViewPager page, with previous/next
 * buttons, a page counter and a SeekBar that can scrub between pages. The page list comes from the
 * launching intent, and the adapter, counters and SeekBar range are all sized from it. Views are
 * looked up in initBodyViews, so the page-count setup and the listeners need them looked up first.
 * The ViewPager and SeekBar keep each other in sync through mCurrentPageIndex. A floating tip
 * label shows the page number above the SeekBar thumb only while the user drags it.
 */
package com.lanvivio.yixueyingxiang.app.courseware.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gyf.barlibrary.BarHide;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.IgnoreEViewPager;

import java.util.ArrayList;

/**
 * 幻灯片播放
 */
public class CourseWarePlayActivity extends CommonActivity {

    /**
     * Number of SeekBar progress steps per page; with 1, progress equals the zero-based page
     * index.
     */
    private static final int RATE = 1;//SeekBar和Vp比例
    private ImageView mBack;
    private IgnoreEViewPager mViewPager;
    private PagerAdapter mAdapter;
    private ArrayList<String> mImagesList;
    private ImageView mPrePageBtn;
    private ImageView mNextPageBtn;
    private SeekBar mSeekBar;
    private TextView mCurrentPageText;
    private TextView mTotalPageText;
    private ImageView mReduceScreen;
    /**
     * Zero-based index of the page last reported by onPageSelected; the SeekBar listener compares
     * against it to avoid re-selecting the page already shown.
     */
    private int mCurrentPageIndex;
    private TextView mTip;
    /**
     * Track width in pixels without the SeekBar's horizontal padding, recomputed on every progress
     * change.
     */
    private float mSeekBarInternalWidth;
    /**
     * Left margin that places the tip's centre over the SeekBar's track start; set once after the
     * first layout.
     */
    private float mTipOffset;

    @Override
    public int getHeadViewId() {
        return 0;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_courseware_play;
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        // Pages arrive as an ArrayList of image addresses under the "pages" extra; without it the
        // activity finishes instead of showing an empty player.
        mImagesList = (ArrayList<String>) getIntent().getSerializableExtra("pages");
        if (mImagesList == null) {
            finish();
            return;
        }
        mImmersionBar.reset()
                .hideBar(BarHide.FLAG_HIDE_STATUS_BAR) // 隐藏状态栏
                .fullScreen(true)
                .init();
    }

    @Override
    protected void dealLogicAfterInitViews() {

        mTotalPageText.setText("/" + mImagesList.size());
        mCurrentPageText.setText("1");
        // Progress 0..max maps one-to-one onto page indexes; for example 5 pages give a max of 4,
        // so progress 4 is the last page.
        mSeekBar.setMax((mImagesList.size() - 1) * RATE);
        mSeekBar.setProgress(0);
    }

    @Override
    public void initBodyViews(View view) {

        mBack = (ImageView) getView(R.id.courseware_play_tv_back);
        mViewPager = (IgnoreEViewPager) getView(R.id.courseware_paly_viewpager);
        mPrePageBtn = (ImageView) getView(R.id.courseware_paly_btn_pre);
        mNextPageBtn = (ImageView) getView(R.id.courseware_paly_btn_next);
        mSeekBar = (SeekBar) getView(R.id.courseware_paly_seekbar);
        mCurrentPageText = (TextView) getView(R.id.courseware_paly_tv_current_page);
        mTotalPageText = (TextView) getView(R.id.courseware_paly_tv_total_page);
        mReduceScreen = (ImageView) getView(R.id.courseware_paly_iv_reduce);
        mTip = (TextView) getView(R.id.tip);

        initTip();
    }

    private void initTip() {

        // Widths and margins are only known after layout, so the offset is computed in a global
        // layout callback.
        mTip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removed first so the callback runs once; the setLayoutParams call below triggers
                // another layout pass that would otherwise call it again.
                mTip.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSeekBar.getLayoutParams();
                int mTipWidth = mTip.getWidth();

                //三角形向右偏移offset px与Seekbar左对齐
                mTipOffset = layoutParams.leftMargin + mSeekBar.getPaddingLeft() - mTipWidth / 2;
                // Worked example: SeekBar leftMargin 20, paddingLeft 16 and tip width 40 give 20 +
                // 16 - 40/2 = 16 (integer half-width).
                LinearLayout.LayoutParams tipLayoutParams = (LinearLayout.LayoutParams) mTip.getLayoutParams();
                tipLayoutParams.leftMargin = (int) mTipOffset;
                mTip.setLayoutParams(tipLayoutParams);
            }
        });
    }

    @Override
    protected void setListeners() {

        mViewPager.setCanScroll(true);
        mBack.setOnClickListener(this);
        mPrePageBtn.setOnClickListener(this);
        mNextPageBtn.setOnClickListener(this);
        mReduceScreen.setOnClickListener(this);

        mAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // Reports no pages if the list is missing, so the pager stays empty rather than
                // indexing a null list.
                return mImagesList == null ? 0 : mImagesList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new page view is inflated for each instantiated position; the returned view is
                // itself the page key, which isViewFromObject compares by identity.
                View view = View.inflate(mContext, R.layout.viewpager_item, null);
                ImageView image = view.findViewById(R.id.viewPager_image);
                final ProgressBar progressBar = view.findViewById(R.id.image_loading_progress);

                // The progress spinner shows while the image loads and is hidden on success,
                // failure or cancellation alike.
                ImageLoader.showImage(mImagesList.get(position), image, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

        };

        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                mCurrentPageIndex = position;
                //vp currentItem:0~(mImagesList-1)
                //seekbar progress:0~(mImagesList-1)*RATE
                mCurrentPageText.setText("" + (position + 1));
                // The SeekBar only follows page changes while the tip is hidden, i.e. not during a
                // drag, so a swipe does not fight the user's thumb.
                if (mTip.getVisibility() == View.GONE || mTip.getVisibility() == View.INVISIBLE) {
                    int progress = (int) (position * RATE);
                    mSeekBar.setProgress(progress);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Skipping the current page avoids re-selecting it; when onPageSelected itself set
                // the progress, progress / RATE already equals mCurrentPageIndex, so the two
                // listeners do not loop.
                if (progress / RATE != mCurrentPageIndex)
                    mViewPager.setCurrentItem(progress / RATE, false);

                //seek bar可移动的内部的宽度，去除padding值
                mSeekBarInternalWidth = (float) (mSeekBar.getWidth() - (mSeekBar.getPaddingLeft() + mSeekBar.getPaddingRight()));
                // Tip x is the thumb's share of the track plus the tip offset; e.g. track 600,
                // progress 2, max 4 gives 300 + 16 = 316.
                float offset = (float) (mSeekBarInternalWidth * progress / seekBar.getMax()) + (int) mTipOffset;

                mTip.setText("" + (mCurrentPageIndex + 1));
                mTip.setX(offset);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // With a single page there is nothing to scrub, so the tip stays hidden.
                if (mAdapter.getCount() > 1) {
                    mTip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTip.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onClickEvent(int id, View v) {
        switch (id) {
            case R.id.courseware_paly_btn_pre:
                // Clamps at the first page; pressing previous on page 0 keeps page 0.
                int prePage = mViewPager.getCurrentItem() > 0 ? mViewPager.getCurrentItem() - 1 : 0;
                mViewPager.setCurrentItem(prePage, false);
                break;
            case R.id.courseware_paly_btn_next:
                // Clamps at the last page; pressing next there re-sets the current item.
                int nextPage = mViewPager.getCurrentItem() < mAdapter.getCount() - 1 ? mViewPager.getCurrentItem() + 1 : mViewPager.getCurrentItem();
                mViewPager.setCurrentItem(nextPage, false);
                break;
            case R.id.courseware_play_tv_back:
                finish();
                break;
            // The shrink-screen button leaves the player the same way as back.
            case R.id.courseware_paly_iv_reduce:
                finish();
                break;
            default:
                break;
        }
    }
}
