/*
 * Lets the user annotate a list of image paths one page at a time: each path gets its own
 * CameraSurfaceView inside a pager. The drawing mode is pushed to every surface, while undo,
 * clearing and cropping act on the current page's surface. Cropping round-trips through
 * ImageCropActivity via a temporary file whose cropped content replaces that page's bitmap.
 * Finishing writes each edited surface to a new file on a worker thread and puts that path into
 * mImageNewList at the same index. It then returns the list under "select_result"; index i means
 * the same image in mViews, mSurfaceViews and both path lists.
 */
package com.lanvivio.yixueyingxiang.app.upload.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.FileUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.PictureUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.IgnoreEViewPager;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.CommonDialog;
import com.lanvivio.yixueyingxiang.app.upload.activity.editor.CameraSurfaceView;
import com.lanvivio.yixueyingxiang.app.upload.adapter.SurfaceViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One callback instance serves every surface; surfaceCreated finds which surface a holder belongs
 * to by comparing holders.
 */
public class ImageEditorActivity extends CommonActivity implements SurfaceHolder.Callback{

    private IgnoreEViewPager mSurfaceViewPager;
    private List<View> mViews = new ArrayList<>();
    private TextView mPageIndicator;
    private TextView mDrawLine;
    private TextView mDrawArrow;
    private TextView mOriginalImage;
    private TextView mCancel;
    private TextView mConfirm;
    private TextView mFinish;
    private TextView mCurrentOperation;
    private CameraSurfaceView mCurrentSurfaceView;
    /**
     * Follows the pager through onPageSelected; its initial 0 matches the first page shown.
     */
    private int mCurrentIndex;
    private TextView mCut;
    /**
     * Temporary copy of the current bitmap handed to the crop screen; it is overwritten there and
     * deleted when the crop result arrives.
     */
    private String mCurrentCropImagePath;
    private static final int REQUEST_CROP_IMAGE=1000;

    /**
     * Holds the incoming paths unchanged, so clearing a page can reload the untouched image.
     */
    private ArrayList<String> mImageOriginalList = new ArrayList<>();
    /**
     * Starts as a copy of the incoming paths; saveAll replaces only the entries whose surface was
     * edited and saved.
     */
    private ArrayList<String> mImageNewList=new ArrayList<>();

    private List<CameraSurfaceView> mSurfaceViews=new ArrayList<>();
    /**
     * Measured pager size, zero until the first layout pass; used to size reloaded bitmaps in
     * clearOperation.
     */
    private int mWidth;
    private int mHeight;

    public static void startAction(Activity context, int requestCode, ArrayList<String> mChosedImageList) {
        Intent intent = new Intent(context, ImageEditorActivity.class);
        intent.putExtra("imageEditList", mChosedImageList);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_image_editor;
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        // A null or empty list ends the activity at once, leaving both path lists empty.
        ArrayList<String> mChosedImageList = (ArrayList<String>) getIntent().getSerializableExtra("imageEditList");
        if (!CollectionsUtil.isEmpty(mChosedImageList)) {
            mImageOriginalList.addAll(mChosedImageList);
            mImageNewList.addAll(mChosedImageList);
        } else {
            finish();
        }
    }

    @Override
    public int getHeadViewId() {
        return 0;
    }

    @Override
    public void initBodyViews(View bodyView) {
        // The same event name is sent again from saveAll, but only when at least one image was
        // edited.
        MobclickAgent.onEvent(mContext, "editImage");
        mPageIndicator = (TextView) findViewById(R.id.image_editor_current_index);
        mDrawLine = (TextView) findViewById(R.id.image_editor_btn_line);
        mDrawArrow = (TextView) findViewById(R.id.image_editor_btn_arrow);
        mOriginalImage = (TextView) findViewById(R.id.image_editor_btn_original);
        mCancel = (TextView) findViewById(R.id.image_editor_cancel);
        mConfirm = (TextView) findViewById(R.id.image_editor_confirm);
        mFinish = (TextView) findViewById(R.id.image_editor_finish);
        mCut = (TextView) findViewById(R.id.image_editor_btn_cut);
        mSurfaceViewPager= (IgnoreEViewPager) findViewById(R.id.image_editor_viewpager);
        // The adapter needs the pager's measured size, so it is set after the first layout pass
        mSurfaceViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so later layout passes do not build a new adapter
                // each time.
                mSurfaceViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mWidth= mSurfaceViewPager.getWidth();
                mHeight= mSurfaceViewPager.getHeight();
                mSurfaceViewPager.setAdapter(new SurfaceViewAdapter(ImageEditorActivity.this,mViews,mSurfaceViews, mImageOriginalList,mWidth,mHeight));
            }
        });
        // Each inflated page and its surface are stored at the same index, so pager position i
        // maps to mSurfaceViews.get(i).
        for (int i = 0; i < mImageOriginalList.size(); i++) {
            final View view = View.inflate(this, R.layout.image_editor_surfaceview, null);
            CameraSurfaceView surfaceView = view.findViewById(R.id.image_edit_surfaceview);
            // Placing the surface above the window with a translucent format lets transparent
            // pixels of the surface show what lies behind it.
            surfaceView.setZOrderOnTop(true);
            surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            surfaceView.getHolder().addCallback(this);
            mSurfaceViews.add(surfaceView);
            mViews.add(view);
        }

        mSurfaceViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                mCurrentIndex=i;
                mCurrentSurfaceView = mSurfaceViews.get(i);
                // The indicator is 1-based: position 2 of 5 pages shows "3/5".
                mPageIndicator.setText(i + 1 + "/" + mSurfaceViews.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // onPageSelected fires only on a page change, so the first page's surface and indicator
        // are set here.
        if(!CollectionsUtil.isEmpty(mSurfaceViews)) {
            mCurrentSurfaceView = mSurfaceViews.get(0);
            mPageIndicator.setText(1 + "/" + mSurfaceViews.size());
        }
    }

    @Override
    protected void setListeners() {
        mDrawLine.setOnClickListener(this);
        mDrawArrow.setOnClickListener(this);
        mOriginalImage.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mFinish.setOnClickListener(this);
        mCut.setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(int id, View view) {
        // Cleared on every click and set again only by the tool buttons, so cancel, confirm and
        // finish leave no button highlighted.
        mCurrentOperation=null;
        switch(id){
            case R.id.image_editor_cancel:
                mCurrentSurfaceView.back();
                break;
            case R.id.image_editor_confirm:
                // Mode 0 ends drawing, which hides confirm and lets the pager scroll again.
                setCurrentDraw(0);
                break;
            case R.id.image_editor_btn_arrow:
                mCurrentOperation= (TextView) view;
                // The arrow button passes 6 and the line button passes 1; any nonzero mode locks
                // paging until confirm is pressed.
                setCurrentDraw(6);

                break;
            case R.id.image_editor_btn_line:
                mCurrentOperation= (TextView) view;
                setCurrentDraw(1);
                break;
            case R.id.image_editor_btn_original:
                mCurrentOperation= (TextView) view;
                clearOperation();
                break;
            case R.id.image_editor_btn_cut:
                mCurrentOperation= (TextView) view;
                // Drawing mode is left before the current bitmap is snapshotted for cropping.
                setCurrentDraw(0);
                startImageCropActivity();
                break;
            case R.id.image_editor_finish:
                // Saving runs on a worker thread; saveAll itself dismisses the dialog, sets the
                // result and finishes.
                showLoadingDialog("正在保存...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveAll();
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    /**
     * Restores the non-drawing state: finish visible, confirm hidden, every tool label grey and
     * paging enabled.
     */
    public void resetViews(){
        mFinish.setVisibility(View.VISIBLE);
        mConfirm.setVisibility(View.INVISIBLE);
        mDrawLine.setTextColor(0xff666666);
        mDrawArrow.setTextColor(0xff666666);
        mOriginalImage.setTextColor(0xff666666);
        mCut.setTextColor(0xff666666);
        mSurfaceViewPager.setCanScroll(true);
    }

    /**
     * For example, clicking the line button calls setCurrentDraw(1): all labels turn grey, the
     * pager locks, confirm replaces finish and the line label takes the theme color.
     */
    private void setCurrentDraw(int typeType){
        resetViews();
        if(typeType!=0) {
            mSurfaceViewPager.setCanScroll(false);
            mConfirm.setVisibility(View.VISIBLE);
            mFinish.setVisibility(View.INVISIBLE);
        }
        // Every surface gets the mode, not only the current one, so changing page later does not
        // need to reapply it.
        for(CameraSurfaceView surfaceView : mSurfaceViews){
            surfaceView.setCurrentDraw(typeType);
        }
        if(mCurrentOperation!=null){
            mCurrentOperation.setTextColor(getResources().getColor(R.color.theme_color));
        }
    }

    private void clearOperation(){
        // An unedited surface is left alone and no dialog appears.
        if(mCurrentSurfaceView.isEdited()) {
            final CommonDialog commonDialog = new CommonDialog(this);
            commonDialog.buildMessageDialog()
                    .setTitle("提示").setMessage("你确定要清除所有编辑？")
                    .setConfirmBtnOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCurrentSurfaceView.reset();
                            mCurrentSurfaceView.setIsCrop(false);
                            // Reloads from the original path at the current index, so all drawings
                            // and any crop on this page are dropped.
                            String oldPath = mImageOriginalList.get(mCurrentIndex);
                            Bitmap bitmap= PictureUtil.makeSmallerBitmap(oldPath,mWidth,mHeight);
                            if(bitmap!=null) {
                                // The decoded bitmap is copied into a mutable ARGB_8888 bitmap,
                                // rotated by the file's recorded degree when that is nonzero, then
                                // scaled to the pager size.
                                Bitmap bm=bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                int degree= PictureUtil.getBitmapDegree(oldPath);
                                if(degree!=0)
                                    bm= PictureUtil.rotateBitmapByDegree(bm, degree);
                                bitmap=PictureUtil.scaleBitmap(bm,mWidth,mHeight);
                                mCurrentSurfaceView.setBitmap(bitmap);
                            }
                            setCurrentDraw(0);
                        }
                    });
        }
    }

    private void startImageCropActivity() {
        // The surface's bitmap is written to a fresh file so the crop screen can read it and
        // overwrite it in place.
        Bitmap bitmap = mCurrentSurfaceView.getBitmap();
        if (bitmap != null) {
            mCurrentCropImagePath = FileUtil.getStoreImagesDirectoryPath(mContext) + "/" + FileUtil.createNewImageName();
            PictureUtil.saveImage(PictureUtil.bitmapToByteArray(bitmap),mCurrentCropImagePath);
            ImageCropActivity.startAction(this, REQUEST_CROP_IMAGE,mCurrentCropImagePath);
        }
    }

    private void saveAll(){
        // Only surfaces that have a bitmap and are edited are written; for the others, and for a
        // failed save, the original path stays in mImageNewList.
        for(int i=0;i<mSurfaceViews.size();i++) {
            CameraSurfaceView surfaceView=mSurfaceViews.get(i);
            if(surfaceView.isSetBitmap()){
                if(surfaceView.isEdited()){
                    Bitmap bitmap = surfaceView.getBitmap();
                    if(bitmap!=null){
                        String fileName = FileUtil.getStoreImagesDirectoryPath(mContext) + "/" + FileUtil.createNewImageName();
                        boolean isSaveSuccessful = PictureUtil.saveImage(PictureUtil.bitmapToByteArray(bitmap),fileName);
                        if(isSaveSuccessful){
                            mImageNewList.set(i,fileName);
                            // The media scanner broadcast makes the newly written file visible to
                            // other apps that read the media store.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(new File(fileName)));
                            mContext.sendBroadcast(intent);
                        }
                    }
                }
            }
        }
        if(isEdit()){
            MobclickAgent.onEvent(mContext,"editImage");
        }
        // The dialog must be dismissed on the UI thread because saveAll runs on the worker thread;
        // setResult and finish are called from the worker thread directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
        Intent intent = new Intent();
        intent.putStringArrayListExtra("select_result", mImageNewList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CROP_IMAGE) {
            if (resultCode == RESULT_OK) {
                // The crop screen overwrote the temporary file, so decoding it yields the cropped
                // image; it is copied into a mutable bitmap before it replaces the surface's
                // content.
                Bitmap bitmap = BitmapFactory.decodeFile(mCurrentCropImagePath);
                if(bitmap!=null){
                    Bitmap bm=bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    mCurrentSurfaceView.reset();
                    mCurrentSurfaceView.setIsCrop(true);
                    mCurrentSurfaceView.setBitmap(bm);
                }
            }
            // The temporary crop file is no longer needed once its bitmap is loaded
            FileUtil.deleteFile(mCurrentCropImagePath);
        }
        // Any returning activity ends drawing mode and clears the button highlight.
        mCurrentOperation=null;
        setCurrentDraw(0);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        for(CameraSurfaceView surfaceView : mSurfaceViews){
            if(holder.equals(surfaceView.getHolder())){
                surfaceView.setColor(0xffff0000);
                surfaceView.setCurrentDraw(0);
                surfaceView.setCanDraw(true);
                surfaceView.post(surfaceView);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Uses the same condition as saveAll, so it is true exactly when at least one image would have
     * been saved.
     */
    private boolean isEdit(){
        for(CameraSurfaceView surfaceView : mSurfaceViews){
            if(surfaceView.isSetBitmap()&&surfaceView.isEdited()) {
                return true;
            }
        }
        return false;
    }

}
