/*
 * Banner pager adapter: each page is a full-size ImageView that loads a BannerBean's image and
 * opens its link in BrowserActivity when tapped, while the tab views are inflated but made
 * invisible. The indicator library calls getCount for the number of pages, then getViewForPage and
 * getViewForTab per position, passing back a recycled view when it has one.
 */
package com.lanvivio.yixueyingxiang.app.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.BannerBean;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.video.activity.BrowserActivity;

import java.util.List;

public class BannerViewPagerAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter {

    private Context mContext;
    private List<BannerBean> mImages;
    private LayoutInflater mInflater;

    public BannerViewPagerAdapter(Context context, List<BannerBean> images) {
        mContext = context;
        mImages = images;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_banner_bottom_tab, container, false);
        }
        // Alpha 0 makes every tab view transparent, so the indicator row still lays out its tabs
        // but shows nothing.
        convertView.setAlpha(0);
        return convertView;
    }

    @Override
    public View getViewForPage(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            // The page view is built in code rather than inflated; the later cast to ImageView
            // relies on every recycled view having come from this branch.
            convertView = new ImageView(mContext);
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        BannerBean bannerBean = mImages.get(position);
        final ImageView imageView = (ImageView) convertView;
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The listener is set again on every bind, so a recycled view opens the URL of the banner
        // it now shows, not the one it showed before.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.startAction(mContext, bannerBean.getUrl());
            }
        });
        ImageLoader.showImage(bannerBean.getImg_url(), imageView);
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of throwing.
        return mImages==null?0:mImages.size();
    }

}
