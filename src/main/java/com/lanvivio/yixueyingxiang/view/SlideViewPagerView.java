/*
 * Shows a looping, auto-advancing banner carousel. setData builds one ImageView per BannerBean,
 * adds a copy of the last banner at the front and a copy of the first at the end, and adds a row
 * of indicator dots. The pager adapter hands out those prebuilt views and asks the load listener
 * to fill each one as it is instantiated. The page-change listener moves the selected dot and
 * jumps off the two copies to the matching real pages once scrolling settles. It then posts the
 * next delayed message, and the handler scrolls the pager, so the loop keeps itself going. The dot
 * drawables and the listener should be set before setData, which uses them.
 */
package com.lanvivio.yixueyingxiang.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.bean.BannerBean;

import java.util.ArrayList;
import java.util.List;

public class SlideViewPagerView extends FrameLayout {

    private ViewPager viewPager;
    private LinearLayout dotLayout;

    private Context mContext;
    private List<BannerBean> imageUrls = new ArrayList<>(); // 图片地址
    private List<ImageView> imageViewsList = new ArrayList<>();// ViewPager中展示的图片
    private List<View> dotViewsList = new ArrayList<>();// 轮播点View集合
    /**
     * Drawable resource ids for the selected and the unselected dot. Both start at 0, which clears
     * the background, so the setters must supply real ids before setData paints the dots.
     */
    private int prePoit = 0;// 选中的点状态
    private int poit = 0;// 未选中的点状态
    /**
     * Milliseconds between auto-advances. A change only affects messages posted afterwards, not
     * one already queued.
     */
    private int delayedTime = 5000;// 隔多久轮播
    /**
     * instantiateItem calls this listener directly for every page, so it must be set before the
     * pager creates pages.
     */
    private loadListener mLoadListener;

    public void setDelayedTime(int delayedTime) {
        this.delayedTime = delayedTime;
    }

    public void setPrePoit(int prePoit) {
        this.prePoit = prePoit;
    }

    public void setPoit(int poit) {
        this.poit = poit;
    }

    public SlideViewPagerView(Context context) {
        this(context, null);
    }

    public SlideViewPagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideViewPagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();

    }

    private void initView() {
        // Inflates into this frame with attachToRoot true, so later findViewById calls on this
        // view find the pager and the dot row.
        View m = LayoutInflater.from(mContext).inflate(R.layout.view_slideviewpagerview, this, true);
        LinearLayout mViewLayout = (LinearLayout) m.findViewById(R.id.dotLayout);
        // Clears any dots declared in the layout; setData adds one dot per banner.
        mViewLayout.removeAllViews();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setFocusable(true);
        MyPagerAdapter ma = new MyPagerAdapter();
        mAdapter = ma;
        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());// 设置滑动监听器
    }


    /**
     * Created once in initView and kept for the life of the view; setData only tells it that the
     * data changed.
     */
    MyPagerAdapter mAdapter;

    /**
     * 填充viewpager
     */
    public void setData(List<BannerBean> urls) {
        // Clearing all three lists first makes repeated calls replace the banners instead of
        // appending to them.
        imageUrls.clear();
        imageViewsList.clear();
        dotViewsList.clear();
        if (dotLayout == null) {
            dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
        }
        dotLayout.removeAllViews();
        imageUrls.addAll(urls);

        // 创建图片和底部轮播点
        for (int i = 0; i < imageUrls.size(); i++) {
            // The page view's tag carries its BannerBean; instantiateItem reads the image address
            // and link address back from it.
            ImageView dotImageView = new ImageView(mContext);
            dotImageView.setTag(imageUrls.get(i));
            dotImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViewsList.add(dotImageView);

            ImageView dotView = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixel values, not density-scaled.
            params.leftMargin = 6;
            params.rightMargin = 6;
            dotLayout.addView(dotView, params);
            dotViewsList.add(dotView);

        }
        // The first dot starts selected, to match the first real page that setData shows.
        for (int i = 0; i < dotViewsList.size(); i++) {
            if (i == 0) {
                dotViewsList.get(i).setBackgroundResource(prePoit);
            } else {
                dotViewsList.get(i).setBackgroundResource(poit);
            }
        }
        // Wraps the list with sentinel copies: for banners A, B, C the pages become [C, A, B, C,
        // A], so paging back from A or forward from C has a page to land on. This is skipped for
        // an empty list, which leaves the adapter with no pages.
        if (imageUrls.size() > 0) {
            ImageView imageview = new ImageView(mContext);
            imageview.setTag(imageUrls.get(imageUrls.size() - 1));
            imageview.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViewsList.add(0, imageview);// 在第一个位置添加一个图片


            ImageView imageview2 = new ImageView(mContext);
            imageview2.setTag(imageUrls.get(0));
            imageview2.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViewsList.add(imageview2);// 在末尾位置添加一个图片
        }

        // 刷新图片
        mAdapter.notifyDataSetChanged();
        // 设置当前点击图片位置在第一个图片
        viewPager.setCurrentItem(1, false);
        // Cancels any pending advance so repeated setData calls don't stack timers, then schedules
        // a move to page 2, the second real banner. With a single banner, page 2 is the trailing
        // copy, and the idle handling sends it back to page 1.
        handler.removeMessages(1);
        Message message = new Message();
        message.what = 1;
        message.arg1 = 2;
        handler.sendMessageDelayed(message, delayedTime);
    }

    /**
     * 图片加载接口加载图片
     */
    public interface loadListener {
        /**
         * imageView 用来填充的ImageView img_url图片地址 url 点击图片后跳转的链接地址
         */
        public void displayImage(ImageView imageView, String img_url, String url);
    }

    public void setLoadListener(loadListener listerner) {
        mLoadListener = listerner;
    }

    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Includes the two sentinel copies, so the count is the number of banners plus two, or
            // 0 when there are none.
            return imageViewsList.size();
        }

        @Override
        public boolean isViewFromObject(View paramView1, Object paramObject) {
            return paramView1 == paramObject;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate
            // all pages, which is how the views from a new setData replace the old ones.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView((View) object);

        }

        @Override
        public Object instantiateItem(View view, int position) {
            // Returns the prebuilt view for this position instead of creating one; the same
            // ImageView is added to and removed from the pager as it scrolls in and out.
            final ImageView dotImageView = imageViewsList.get(position);
            BannerBean bb = (BannerBean) imageViewsList.get(position).getTag();
            String imgUrl = bb.getImg_url();
            String url = bb.getUrl();
            // 给imageView填充图片
            mLoadListener.displayImage(dotImageView, imgUrl, url);

            ((ViewPager) view).addView(imageViewsList.get(position));
            return imageViewsList.get(position);
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * No pager state is saved or restored; setData positions the pager itself.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            /*滑动状态变化：0 静止，1 正在拖动，2 自动滑向最终位置。
			 * 状态变化时先把循环消息停止掉。*/
            handler.removeMessages(1);
            // Only the idle state (0) is acted on. Dragging and settling just cancel the pending
            // advance above, so a user swipe pauses the timer until it ends.
            switch (state) {
                /*滑动停止后，首尾的占位图片跳回对应的真实位置，并重新开始轮播*/
                case 0:
                    int item = viewPager.getCurrentItem();
                    int count = viewPager.getAdapter().getCount();
                    // With 3 banners the count is 5. Landing on page 0 (the copy of C) jumps to
                    // page 3 (the real C), and landing on page 4 (the copy of A) jumps to page 1.
                    // Both jumps run without animation.
                    if (item == 0) {
                        viewPager.setCurrentItem(count - 2, false);
                    } else if (item == count - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                    int currentPage = viewPager.getCurrentItem();
                    // The next target is simply the following page. When that is the trailing
                    // copy, its idle state wraps the pager back to page 1.
                    int index_current = currentPage + 1;
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = index_current;
                    handler.sendMessageDelayed(message, delayedTime);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int pos) {
            // 该逻辑为切换底部轮播点逻辑。
            int select_index;
            // Maps a pager position to a dot index, treating the copies as the banners they
            // mirror. With 3 banners, pos 0 gives dot 2, pos 4 gives dot 0, and pos 2 gives dot 1.
            if (pos == 0) {
                select_index = dotViewsList.size() - 1;
            } else if (pos == imageViewsList.size() - 1) {
                select_index = 0;
            } else {
                select_index = pos - 1;
            }
            for (int i = 0; i < dotViewsList.size(); i++) {
                if (i == select_index) {
                    dotViewsList.get(i).setBackgroundResource(prePoit);
                } else {
                    dotViewsList.get(i).setBackgroundResource(poit);
                }
            }
        }
    }

    private static final int HANDLER_WHAT = 1;
    /**
     * 接收延时消息，切换到消息中指定的页面
     */
    private android.os.Handler handler = new android.os.Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Smooth-scrolls to arg1. When that scroll returns to idle, the next message is
            // posted, which keeps the carousel running.
            viewPager.setCurrentItem(msg.arg1);
        }
    };
}
