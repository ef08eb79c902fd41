/*
 * Grid adapter for a list of image paths. The sentinel item "add_picture" shows an add button, and
 * every other item shows a local file thumbnail with a delete badge. Cells are square, each a
 * third of the screen width after padding and gaps. Tapping a badge only reports the view and path
 * to the listener; any change to the list is left to that listener.
 */
package com.lanvivio.yixueyingxiang.app.upload.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.utils.DensityUtil;

import java.io.File;
import java.util.List;

public class UploadImagesAdapter extends CommonAdapter<String> {
    private OnDeleteImageListener mOnDeleteImageListener;
    private int mColumnWidth;

    /**
     * The listener is assigned after the three-argument constructor runs and may be null; badge
     * taps are ignored in that case.
     */
    public UploadImagesAdapter(Context ctx, List<String> list, OnDeleteImageListener onDeleteImageListener) {
        this(ctx, list, R.layout.image_grid_item);
        mOnDeleteImageListener = onDeleteImageListener;
    }

    public UploadImagesAdapter(Context ctx, List<String> list, int layoutId) {
        super(ctx, list, layoutId);

        int leftPadding = DensityUtil.dp2px(12);
        int rightPadding = DensityUtil.dp2px(12);
        int gridItemSpace = DensityUtil.dp2px(7);
        // There are three columns, with two gaps between them; integer division truncates. For
        // example, with a width of 1080 px, padding of 36 px each and a gap of 21 px: (1080 - 36 -
        // 36 - 42) / 3 = 322.
        mColumnWidth = (Screen.WIDTH - leftPadding -rightPadding - gridItemSpace*2)/3;
    }

    @Override
    public void convert(ViewHolder holder, final String item) {
        ImageView imgViewTip = holder.getView(R.id.grid_item_tip_image);
        ImageView imgView = holder.getView(R.id.grid_item_image);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mColumnWidth, mColumnWidth);
        imgView.setLayoutParams(lp);

        // The badge image, its visibility and its click listener are set on every bind, because a
        // reused cell may still hold the state of another item.
        imgViewTip.setImageResource(R.mipmap.upload_button_delete);


        File file = new File(item);
        if ("add_picture".equals(item)) {
            // A reused cell may still show its badge from an image item, so the badge is hidden
            // explicitly here.
            imgViewTip.setVisibility(View.GONE);
            imgView.setImageResource(R.mipmap.upload_button_add);
        } else {
            imgViewTip.setVisibility(View.VISIBLE);
            ImageLoader.showImage("file://" + item, imgView, Bitmap.Config.RGB_565);
            // A new listener is created on each bind, so a reused cell always reports the item it
            // currently shows.
            imgViewTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnDeleteImageListener != null) {
                        mOnDeleteImageListener.onDelete(view, item);
                    }
                }
            });
        }
    }

    public interface OnDeleteImageListener {
        void onDelete(View view, String item);
    }
}
