/*
 * Supplies ViewPager pages from prebuilt views, with one page per CameraSurfaceView. The view,
 * surface and image path lists are parallel by position. When a page is first created, its image
 * is decoded at reduced size and made into a mutable copy. The copy is rotated to its recorded
 * orientation and scaled to the given width and height before it is handed to that page's surface
 * view.
 */
package com.lanvivio.yixueyingxiang.app.upload.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.lanvivio.yixueyingxiang.app.framework.utils.PictureUtil;
import com.lanvivio.yixueyingxiang.app.upload.activity.editor.CameraSurfaceView;

import java.util.ArrayList;
import java.util.List;

public class SurfaceViewAdapter extends PagerAdapter {
	private List<View> mViews;
	private List<CameraSurfaceView> mSurfaceViews;
	private int mWidth;
	private int mHeight;
	private List<String> mImageList;

	public SurfaceViewAdapter(Activity context, List<View> views, List<CameraSurfaceView> surfaceViews,
                              ArrayList<String> imageList, int width, int height) {
		super();
		this.mWidth = width;
		this.mHeight = height;
		mImageList = imageList;
		mViews = views;
		mSurfaceViews = surfaceViews;

	}

	@Override
	public int getCount() {
		// The page count comes from the surface views alone, so mViews and mImageList must have at
		// least as many entries.
		return mSurfaceViews == null ? 0 : mSurfaceViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// A page's key object is its own view, since instantiateItem returns the view.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view is detached, and the surface view keeps its bitmap, so a page that returns
		// is not decoded again.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		CameraSurfaceView surfaceView = mSurfaceViews.get(position);
		// load the page's bitmap only once
		if (!surfaceView.isSetBitmap()) {
			Bitmap bitmap_new = PictureUtil.makeSmallerBitmap(mImageList.get(position), mWidth, mHeight);
			// If decoding fails, no bitmap is set, so the next time the page is created it tries
			// again.
			if (bitmap_new != null) {
				bitmap_new = bitmap_new.copy(Bitmap.Config.ARGB_8888, true);
				int degree = PictureUtil.getBitmapDegree(mImageList.get(position));
				if (degree != 0) {
					bitmap_new = PictureUtil.rotateBitmapByDegree(bitmap_new, degree);
				}
				surfaceView.setBitmap(PictureUtil.scaleBitmap(bitmap_new, mWidth, mHeight));
			}
		}
		container.addView(view);
		return view;
	}

}
