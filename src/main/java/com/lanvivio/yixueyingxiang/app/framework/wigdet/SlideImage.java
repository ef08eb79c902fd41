/*
 * Shows a list of image URLs as one image, with a vertical list used as a position slider.
 * bindData starts a chain: each URL is loaded in turn through ImageLoader, and every result (or
 * null on failure) is posted to mHandler. The handler shows the result, fills the preview with the
 * first bitmap that arrives, and starts the next load. After the last URL the view shows the first
 * image again, builds the slider list and hides the preview. From then on, scrolling the list
 * picks the image, updates the position text and stores the position in mCurrentItem, which the
 * image click reports.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SlideImage extends RelativeLayout {

    private static final int DEFAULT_RES = -1;
    private Context mContext;
    // region Attributes
    private ImageView mSlideImage;          // image
    private ImageView mPreviewImage;        // only for preview
    private ProgressBar mProgress;          // progress bar
    private ChildListView mScroll;          // a listview as SeekBar
    private TextView mTvCourse;             // course
    private TextView mTvTotal;              // total
    private int mPreviewImageRes;           // resource of preview image
    private int mScrollBackgroundRes;       // resource of background
    private float mScrollWidth;             // resource of scroll width
    private String mFlagCourse = "";        // flag of course
    private String mFlagTotal = "";         // flag of total
    /**
     * -1 means no scroll has been handled yet. It also keeps the first onScroll at row 0 from
     * being skipped, and the image click reports it as 0.
     */
    private int mCurrentItem = -1;          // current image course
    private List<String> mScrollListData;   // data for scroll
    // endregion

    private List<String> mUrlList;
    private FocusListener mFocusListener;
    /**
     * Count of finished loads, whether they succeeded or failed. Because loads run one at a time,
     * it is also the index of the next URL to load.
     */
    private int mCachePosition;
    private long time;

    // region Constructor

    public SlideImage(Context context) {
        this(context, null);
    }

    public SlideImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideImage(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        this.mScrollListData = new ArrayList<>();
        this.mCachePosition = 0;
        this.mContext = context;
        this.time = System.currentTimeMillis();
        // Unset resource and width attributes come back as DEFAULT_RES, which setup() treats as
        // "keep the layout's own value".
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.SlideImage, defStyleAttrs, 0);
        mPreviewImageRes = attributes.getResourceId(R.styleable.SlideImage_previewImage,
                DEFAULT_RES);
        mScrollBackgroundRes = attributes.getResourceId(R.styleable.SlideImage_scrollBackground,
                DEFAULT_RES);
        mScrollWidth = attributes.getDimension(R.styleable.SlideImage_scrollWidth,
                DEFAULT_RES);
        // Unset text attributes come back null, replacing the empty-string defaults, so setup()
        // checks for null before using them.
        mFlagCourse = attributes.getString(R.styleable.SlideImage_flagCourse);
        mFlagTotal = attributes.getString(R.styleable.SlideImage_flagTotal);
        attributes.recycle();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.common_slideimage_layout, this, true);
        mSlideImage = findViewById(R.id.slide_image);
        mPreviewImage = findViewById(R.id.slide_image_preview);
        mProgress = findViewById(R.id.slide_image_progress);
        mScroll = findViewById(R.id.slide_image_scroll);
        mTvCourse = findViewById(R.id.slide_image_course);
        mTvTotal = findViewById(R.id.slide_image_total);
        // setup() must run after the child views are found, because it styles them.
        setup();
        // A tap on the image reports the current slider position, or 0 before the slider has
        // scrolled.
        mSlideImage.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onClick(v, mCurrentItem == -1 ? 0 : mCurrentItem);
            }
        });
    }
    // endregion

    // region UI Setup

    private void setup() {
        if (mPreviewImageRes != DEFAULT_RES) {
            mPreviewImage.setBackgroundResource(mPreviewImageRes);
        }
        if (mScrollBackgroundRes != DEFAULT_RES) {
            mScroll.setBackgroundResource(mScrollBackgroundRes);
        }
        // The float width is compared with -1, so only an explicit scrollWidth changes the layout
        // width, and the value is truncated to whole pixels.
        if (mScrollWidth != DEFAULT_RES) {
            ViewGroup.LayoutParams params = mScroll.getLayoutParams();
            params.width = (int) mScrollWidth;
            mScroll.setLayoutParams(params);
        }
        if (mFlagCourse != null) {
            mTvCourse.setText(mFlagCourse);
        }
        if (mFlagTotal != null) {
            // Shown as "/" plus the attribute text until setupScroll replaces it with the real
            // count.
            mTvTotal.setText("/" + mFlagTotal);
        }
    }

    /**
     * Only the first URL is requested here; the rest follow one by one through mHandler. The list
     * is kept by reference and must not be empty, since get(0) would throw.
     */
    public void bindData(List<String> slideUrls) {
        this.mUrlList = slideUrls;
        loadImage(slideUrls.get(0));
    }

    public void setFocus(FocusListener p) {
        this.mFocusListener = p;
    }

    /**
     * Loads one image; the result is passed on to mHandler, which loads the next one.
     */
    private void loadImage(String url) {
        // Both callbacks end in sendHandler, so the chain continues even when a load fails.
        ImageLoader.loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                sendHandler(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                sendHandler(null);
            }
        });
    }

    /**
     * Posting the bitmap through mHandler runs the view updates and the next load on the Looper of
     * the thread that built this view.
     */
    private void sendHandler(Bitmap pic) {
        Message msg = new Message();
        msg.obj = pic;
        mHandler.sendMessage(msg);
    }

    /**
     * 只有当拿到第一个图片才会显示
     */
    private void showPreview(boolean bitmapReady) {
        mPreviewImage.setVisibility(bitmapReady ? VISIBLE : GONE);
        mProgress.setVisibility(bitmapReady ? VISIBLE : GONE);
    }

    /**
     * Runs once, after every URL has been tried. The total text becomes "/" plus the URL count,
     * e.g. "/5".
     */
    private void setupScroll() {
        // flag
        mTvTotal.setText(String.valueOf("/" + mUrlList.size()));
        // adapter
        mScrollListData.clear();
        // Rows start as a copy of the URLs; onScroll appends blank padding rows to this same list.
        mScrollListData.addAll(mUrlList);
        CommonAdapter<String> scrollAdapter = new CommonAdapter<String>(mContext,
                mScrollListData, R.layout.common_slideimage_scroll_item) {
            @Override
            public void convert(ViewHolder viewHolder, String data) {
                // Rows carry no per-item content; the row count and the scroll offset are what
                // select the image.
                viewHolder.getView(R.id.slideimage_scroll_item);
            }
        };
        mScroll.setAdapter(scrollAdapter);
        mScroll.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Skips repeated callbacks for the same top row, so the image is reloaded only
                // when the position changes.
                if (firstVisibleItem == mCurrentItem) {
                    return;
                }
                // Adds blank rows until there are mUrlList.size() + visibleItemCount - 1 rows, so the
                // last real image can still scroll to the top. For example, 5 URLs and 3 visible
                // rows give 7 rows.
                if (visibleItemCount != 0 && mUrlList.size() + visibleItemCount - 1 > totalItemCount) {
                    mScrollListData.add("");
                    ((CommonAdapter) (mScroll.getAdapter())).notifyDataSetChanged();
                }
                // Padding rows have indexes at or past the URL count, so they leave the image and
                // position text unchanged. The shown position is 1-based.
                if (firstVisibleItem < mUrlList.size()) {
                    ImageLoader.showImage(mUrlList.get(firstVisibleItem), mSlideImage);
                    mTvCourse.setText(String.valueOf(firstVisibleItem + 1));
                }
                // The list is at an edge when the top row is 0 or the last rows are in view; e.g.
                // with 7 rows and 3 visible, top row 4 is an edge. The list is drawn more opaque
                // at an edge.
                boolean isEdge = firstVisibleItem == 0 | totalItemCount - visibleItemCount == firstVisibleItem;
                if (isEdge) {
                    mScroll.setAlpha(0.9f);
                } else {
                    mScroll.setAlpha(0.618f);
                }
                mCurrentItem = firstVisibleItem;
            }
        });
        // Always returns false, so the list still receives and scrolls with the touch. The
        // listener is told false while the finger is down or moving, and true on release or
        // cancel.
        mScroll.setOnTouchListener((v, event) -> {
            if (mFocusListener == null) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    mFocusListener.shouldRequestFocus(false);
                    break;
                case MotionEvent.ACTION_UP:
                    mFocusListener.shouldRequestFocus(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mFocusListener.shouldRequestFocus(true);
                    break;
            }
            return false;
        });
    }
    // endregion

    // region Handler
    private Handler mHandler = new Handler(msg -> {
        mCachePosition++;
        if (msg.obj != null) {
            Bitmap picture = (Bitmap) msg.obj;
            mSlideImage.setImageBitmap(picture);
            // Only the first successful bitmap goes into the preview; later ones find a drawable
            // already set.
            if (mPreviewImage.getDrawable() == null) {
                mPreviewImage.setImageBitmap(picture);
                showPreview(true);
            }
        }
        if (mCachePosition < mUrlList.size()) {
            loadImage(mUrlList.get(mCachePosition));
        } else {
            // The first image is shown again because the main image last held the final loaded
            // bitmap.
            ImageLoader.showImage(mUrlList.get(0), mSlideImage);
            setupScroll();
            // Hides the preview image and the progress bar together, which also ends the loading
            // indicator.
            showPreview(false);
        }
        return true;
    });
    // endregion

    // region Listeners
    public interface OnClickListener {
        /**
         * course is the 0-based index of the image shown.
         */
        void onClick(View v, int course);
    }

    public interface FocusListener {
        void shouldRequestFocus(boolean state);
    }

    private OnClickListener mClickListener;

    public void setOnClickListener(OnClickListener listener) {
        this.mClickListener = listener;
    }
    // endregion
}
