/*
 * Pages through a list of question images, sizing each page's image from the screen width and
 * centring it, and opens a full viewer on tap. Pages are built in instantiateItem and removed in
 * destroyItem. The page view itself is returned as the key object, which is why isViewFromObject
 * compares by identity. A tap rebuilds the shared urls list from every item's normal-size URL and
 * hands it, with the tapped position, to OperateImageActivity2.
 */
package com.lanvivio.yixueyingxiang.app.challenge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.QuestionImageBean;
import com.lanvivio.yixueyingxiang.app.common.activity.OperateImageActivity2;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.utils.ImageSizeUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<QuestionImageBean> mData;
    private Context mContext;
    /**
     * Shared by all pages; it is cleared and refilled on each tap so it matches mData at that
     * moment.
     */
    private ArrayList<String> urls = new ArrayList<>();

    public ViewPagerAdapter(Context context, List<QuestionImageBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_viewpager_gallery_item, null);
        ImageView imageView = view.findViewById(R.id.image);
        // Width and height come from ImageSizeUtil fitted to Screen.WIDTH; the page loads the
        // small URL, while the viewer later receives the normal URLs.
        QuestionImageBean imageBean = ImageSizeUtil.CalculateImageSize(Screen.WIDTH, mData.get(position));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageBean.getWidth(), imageBean.getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(params);
        ImageLoader.showImage(mData.get(position).getUrl_small(), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urls.clear();
                for (QuestionImageBean bean : mData) {
                    urls.add(bean.getUrl_normal());
                }
                OperateImageActivity2.startAction(mContext, urls, position, v);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages rather than failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
