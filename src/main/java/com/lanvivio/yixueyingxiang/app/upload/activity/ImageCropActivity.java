/*
 * Shows the image file whose path arrives in the "cropImage" extra inside a crop view with
 * guidelines and auto-zoom. On the done button it writes the cropped bitmap back over that same
 * file. The caller starts it through startAction and gets its request code back. mImagePath is
 * filled in getContentViewId and read by initBodyViews and the click handler, so both depend on it
 * having been set first.
 */
package com.lanvivio.yixueyingxiang.app.upload.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.utils.PictureUtil;

public class ImageCropActivity extends CommonActivity {

    private String mImagePath;
    private CropImageView cropImageView;

    /**
     * The caller receives the outcome in its onActivityResult under requestCode; the cropped image
     * is not passed back, it replaces the file at path.
     */
    public static void startAction(Activity context, int requestCode, String path) {
        Intent intent = new Intent(context, ImageCropActivity.class);
        intent.putExtra("cropImage", path);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getContentViewId() {
        mImagePath = getIntent().getStringExtra("cropImage");
        return R.layout.activity_image_crop;
    }

    @Override
    protected void initHeadViews(View headView) {
        super.initHeadViews(headView);
        setTitle("剪裁图片");
        mLeft.setText("取消");
        mRight.setVisibility(View.VISIBLE);
        mRight.setBackgroundResource(R.drawable.nav_bg_btn_login);
        mRight.setTextColor(Color.WHITE);
        mRight.setText("完成");
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overwrite the source image with the cropped result
                Bitmap bitmap = cropImageView.getCroppedImage();
                // If no cropped bitmap is produced, nothing is written and no result is set, so
                // the caller sees Android's default RESULT_CANCELED.
                if (bitmap != null) {
                    byte[] bitmapByte = PictureUtil.bitmapToByteArray(bitmap);
                    PictureUtil.saveImage(bitmapByte, mImagePath);
                    ImageCropActivity.this.setResult(RESULT_OK);
                }
                ImageCropActivity.this.finish();

            }
        });
    }

    @Override
    protected void onClickEvent(int id, View view) {

    }


    @Override
    public void initBodyViews(View headView) {
        cropImageView = (CropImageView) findViewById(R.id.crop_imageview);
        // decodeFile returns null for a missing or unreadable file, and that null is handed
        // straight to the crop view.
        Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
        cropImageView.setAutoZoomEnabled(true);
        cropImageView.setGuidelines(CropImageView.Guidelines.ON);
        cropImageView.setImageBitmap(bitmap);
    }

    @Override
    protected void setListeners() {

    }
}
