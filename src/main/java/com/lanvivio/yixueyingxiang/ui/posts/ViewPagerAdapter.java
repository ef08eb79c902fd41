/*
 * Supplies the challenge image pages for a ViewPager. The constructor builds every page at once
 * from the response's image list and keeps them in mListViews. Each page sizes its image for the
 * screen width and centres it. It shows an "n/total" counter only when there is more than one
 * image, and opens OperateImageActivity at that image's index when the image is tapped.
 * instantiateItem and destroyItem only add and remove these prebuilt pages, and the list is not
 * changed after construction.
 */
package com.lanvivio.yixueyingxiang.ui.posts;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.app.Util;
import com.lanvivio.yixueyingxiang.bean.QuestionImageBean;
import com.lanvivio.yixueyingxiang.net.response.CheckAnswerResp;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 挑战ViewPager显示的
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> mListViews = new ArrayList<>();
    private Context mContext;
    private CheckAnswerResp mQuestionImages;

    public ViewPagerAdapter(Context context, CheckAnswerResp images) {
        this.mContext = context;
        this.mQuestionImages = images;

        final List<QuestionImageBean> imageBeans = images.getImage();
        for (int i = 0; i < imageBeans.size(); i++) {
            // Copied into a final local so each click listener captures its own page's index
            // rather than the shared loop variable.
            final int position = i;
            QuestionImageBean bean = imageBeans.get(i);
            View cView = LayoutInflater.from(mContext).inflate(R.layout.adapter_viewpager_gallery_item, null);
            ImageView imageView = (ImageView) cView.findViewById(R.id.image);
            TextView num = (TextView) cView.findViewById(R.id.num);
            // 计算图片大小
            int screenWidth = Screen.getWidth(mContext);
            // The image is sized from the screen width and this bean's data, and the result is
            // applied as fixed layout params.
            QuestionImageBean imageSize = Util.CacuImageSize(screenWidth, bean);
            // 设置图片大小
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    imageSize.getWidth(), imageSize.getHeight());
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(layoutParams);

            // The counter numbering starts at 1; for example, the third of four images shows
            // "3/4".
            String s = (i + 1) + "/" + imageBeans.size();
            num.setText(s);
            if (imageBeans.size() > 1) {
                num.setVisibility(View.VISIBLE);
            } else {
                num.setVisibility(View.GONE);
            }
            // The last page gets the "previous" background and every other page gets "next". With
            // a single image the counter is hidden anyway.
            if (i == imageBeans.size() - 1) {
                num.setBackgroundResource(R.mipmap.icon_page_previous);
            } else {
                num.setBackgroundResource(R.mipmap.icon_page_next);
            }

            // Loading starts for every image here in the constructor, not when its page is first
            // shown.
            APP.sImageLoaderCache.displayImage(bean.getUrl_normal(), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OperateImageActivity.startAction(mContext, mQuestionImages, position);
                }
            });
            mListViews.add(cView);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view from the container. The view stays in mListViews, so
        // instantiateItem can add it again later.
        container.removeView(mListViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page view itself serves as the key object, which isViewFromObject compares by
        // identity.
        container.addView(mListViews.get(position));
        return mListViews.get(position);
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
