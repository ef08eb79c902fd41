/*
 * Lets the user pick up to a maximum number of local images from a grid, grouped by folder, or
 * take a new photo, and then hands the selection to an editor screen. The extras from startAction
 * are read before the views exist, and a permission grant then starts a background MediaStore
 * scan. That scan fills mImageFolders and mShowingImages and signals mHandler, which builds the
 * grid adapter on the UI thread. The folder popup and the camera result both rewrite
 * mShowingImages in place and redraw through mAdapter. A RESULT_OK from the editor is passed back
 * to the caller.
 */
package com.lanvivio.yixueyingxiang.app.upload.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.permission.PermissionRequest;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.FileUtil;
import com.lanvivio.yixueyingxiang.app.upload.activity.bean.ImageFolder;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class ImagePickerActivity extends CommonActivity {
    private GridView mGridView;
    private CommonAdapter<String> mAdapter;
    /**
     * Built without a Looper argument, so it is bound to the thread that creates the activity and
     * handleMessage runs on the UI thread. It ignores msg.what, so any message posted by the scan
     * thread dismisses the dialog and builds the grid.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            dismissLoadingDialog();
            dataToView();
        }
    };

    /**
     * Directories already turned into folders during a scan. The scan replaces this set when it
     * starts and nulls it when it finishes.
     */
    private HashSet<String> mDirPaths = new HashSet<String>();
    /**
     * Entry 0 is always the all-images folder, followed by one entry per distinct directory. The
     * popup adapter and the camera result handler both read this same list.
     */
    private List<ImageFolder> mImageFolders = new ArrayList<>();
    private RelativeLayout.LayoutParams mItemLayoutParams;

    /**
     * Compared against the all-images literal to decide whether position 0 is the camera cell and
     * which popup row is highlighted.
     */
    private String mCurrentDirName = "所有图片";
    /**
     * Backing list of the grid adapter. It is always mutated in place with clear and addAll, never
     * reassigned, so notifyDataSetChanged picks up the new contents.
     */
    private List<String> mShowingImages = new ArrayList<>();
    /**
     * Static, so it holds whatever the most recently started instance read. With the default of 0
     * nothing can be selected, because size() < 0 is never true.
     */
    public static int mMaxPickCount;
    /**
     * Paths in the order they were picked. The grid toggle matches entries by String equality.
     */
    public ArrayList<String> mSelectedImageList = new ArrayList<>();

    private PopupWindow mImageDirListPopupWindow;
    private View mTitleBar;
    private TextView mBack, mSelectedCountText, mNextBtn;
    private LinearLayout mChooseDir;
    private TextView mCurrentDirText;
    private ImageView mSelectDirArrow;
    private static int SCROLL_STATE = 0;

    /**
     * 拍照
     */
    private File photoFile;
    /**
     * Holds a content Uri on API 24 and up and a file Uri below that. It stays null until a camera
     * launch, and the camera result branch requires it to be set.
     */
    private Uri fileUri;
    private static final int REQUEST_CAMERA = 1001;
    public static final int REQUEST_EDIT_IMAGES = 1000;

    /**
     * The two extra keys set here are the ones dealLogicBeforeInitViews reads back. The caller
     * gets RESULT_OK with the editor's "select_result" list only through onActivityResult.
     */
    public static void startAction(Activity activity, int requestCode, ArrayList<String> imagePathList, int maxCount) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra("selected_list", imagePathList);
        intent.putExtra("max_select_count", maxCount);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getHeadViewId() {
        return 0;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_image_picker;
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        mMaxPickCount = getIntent().getIntExtra("max_select_count", 0);
        ArrayList<String> mlImageSelectedList =
                getIntent().getStringArrayListExtra("selected_list");
        // Copying an earlier selection in makes those images show as ticked and counted as soon as
        // the grid is first drawn.
        if (!CollectionsUtil.isEmpty(mlImageSelectedList)) {
            mSelectedImageList.addAll(mlImageSelectedList);
        }
    }

    @Override
    public void initBodyViews(View containerView) {
        mTitleBar = findViewById(R.id.image_picker_title_bar);
        mGridView = (GridView) findViewById(R.id.image_picker_gridView);
        mBack = (TextView) findViewById(R.id.image_picker_tv_back);
        mSelectedCountText = (TextView) findViewById(R.id.id_selected_count);
        mNextBtn = (TextView) findViewById(R.id.id_total_count);
        mChooseDir = (LinearLayout) findViewById(R.id.id_choose_dir);
        mCurrentDirText = (TextView) findViewById(R.id.id_current_dir);
        mSelectDirArrow = (ImageView) findViewById(R.id.image_picker_arrow);

        mCurrentDirText.setText(mCurrentDirName);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        // Loading, the folder popup and all click listeners are set up only inside onSuccess, so
        // they depend on this request succeeding.
        new PermissionRequest(mContext, new PermissionRequest.CallBack() {
            @Override
            public void onSuccess() {
                showLoadingDialog("正在加载...");
                loadImages();
                // Runs while the scan thread may still be filling mImageFolders. The popup adapter
                // keeps a reference to that list rather than a snapshot.
                initListDirPopupWindow();
                initEvent();
            }
        }).camera();
    }

    @Override
    protected void setListeners() {
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                SCROLL_STATE = state;
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    protected void onClickEvent(int viewId, View view) {

    }

    private void dataToView() {
        // On an empty list the method returns before any adapter is created, so mAdapter stays as
        // it was.
        if (CollectionsUtil.isEmpty(mShowingImages)) {
            showSnackBar("没扫描到图片");
            return;
        }
        updateBottomViews();

        // Gives three square columns after subtracting two gaps. For example, a 1080 px width with
        // an 8 px gap gives (1080 - 16) / 3 = 354 px.
        int itemWidth = (Screen.WIDTH - getResources().getDimensionPixelOffset(R.dimen.imageselector_space_size) * 2) / 3;
        mItemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
        mAdapter = new CommonAdapter<String>(getApplicationContext(), mShowingImages,
                R.layout.image_grid_item) {
            @Override
            public void convert(ViewHolder helper, final String item) {
                final ImageView mImageView = helper.getView(R.id.grid_item_image);
                final ImageView mImageTip = helper.getView(R.id.grid_item_tip_image);
                mImageView.setLayoutParams(mItemLayoutParams);
                mImageView.setImageResource(android.R.color.white);
                mImageView.setColorFilter(null);
                // Set initial selection
                mImageTip.setVisibility(View.VISIBLE);
                mImageTip.setImageResource(R.mipmap.image_picker_picture_unselected);
                // The camera cell needs all three conditions. A real image at position 0 in
                // another folder, or a "camera" item anywhere else, is drawn as a normal image.
                if (helper.getPosition() == 0 && "所有图片".equals(mCurrentDirName) && "camera".equals(String.valueOf(item))) {
                    // 第一格为拍照入口
                    mImageTip.setVisibility(View.INVISIBLE);
                    mImageView.setImageResource(R.mipmap.take_photo);
                    mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The limit is checked here, before launch. The camera result later
                            // adds the photo without checking the limit again.
                            if (mSelectedImageList.size() < mMaxPickCount) {
                                startCameraAction();
                            } else {
                                showSnackBar("数量已到上限！");
                            }
                        }
                    });
                } else {
                    mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping toggles the item. Adding is refused once the list has
                            // reached mMaxPickCount, but removing is always allowed.
                            if (mSelectedImageList.contains(item)) {
                                mSelectedImageList.remove(item);
                            } else {
                                if (mSelectedImageList.size() < mMaxPickCount) {
                                    mSelectedImageList.add(item);
                                } else {
                                    showSnackBar("数量已到上限！");
                                }
                            }
                            // Redraws every cell, so the ticks, tints and counter all match the
                            // updated selection.
                            updateBottomViews();
                            mAdapter.notifyDataSetChanged();
                        }
                    });

                    if (mSelectedImageList.contains(item)) {
                        mImageTip.setImageResource(R.mipmap.image_picker_picture_selected);
                        // The translucent black filter darkens selected cells. It is cleared at
                        // the top of convert, so a reused cell does not keep it.
                        mImageView.setColorFilter(Color.parseColor("#77000000"));
                    }
                    ImageLoader.showImage("file://" + item, mImageView,
                            Bitmap.Config.RGB_565);
                }
            }
        };
        mGridView.setAdapter(mAdapter);
    }

    private void initListDirPopupWindow() {
        View contentView = View.inflate(this, R.layout.image_list_dir, null);
        ListView mListDir = contentView.findViewById(R.id.id_list_dir);
        mListDir.setAdapter(new CommonAdapter<ImageFolder>(this, mImageFolders,
                R.layout.image_list_dir_item) {
            @Override
            public void convert(ViewHolder helper, ImageFolder item) {
                // Only the row whose name equals mCurrentDirName gets the flag and the grey
                // background. Every other row is explicitly reset, because rows are recycled.
                if (mCurrentDirName.equals(item.getName())) {
                    helper.setVisible(R.id.id_dir_item_selected_flag, View.VISIBLE);
                    helper.getConvertView().setBackgroundColor(0xffebebeb);
                } else {
                    helper.getConvertView().setBackgroundColor(0xffffffff);
                    helper.setVisible(R.id.id_dir_item_selected_flag, View.INVISIBLE);
                }
                helper.setText(R.id.id_dir_item_name, item.getName());
                ImageView mImageView = helper.getView(R.id.id_dir_item_image);
                ImageLoader.showImage("file://" + item.getFirstImagePath(), mImageView,
                        Bitmap.Config.RGB_565);
                helper.setText(R.id.id_dir_item_count, "(" + item.getCount() + ")");
            }
        });
        mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Swaps the grid contents in place and updates the title. Other folders' lists
                // carry no "camera" entry, so no camera cell appears there.
                mShowingImages.clear();
                ImageFolder imageFolder = mImageFolders.get(position);
                //更新当前文件名
                mCurrentDirName = imageFolder.getName();
                mShowingImages.addAll(imageFolder.getImages());
                mCurrentDirText.setText(mCurrentDirName);
                mImageDirListPopupWindow.dismiss();
                mAdapter.notifyDataSetChanged();
            }
        });
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The popup is full width and 60% of the screen height. For example, 1920 px gives 1152
        // px.
        mImageDirListPopupWindow =
                new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (0.6 * displayMetrics.heightPixels));
        mImageDirListPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mImageDirListPopupWindow.setTouchable(true);
        mImageDirListPopupWindow.setOutsideTouchable(true);
        mImageDirListPopupWindow.setFocusable(true);
        mImageDirListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mSelectDirArrow.clearAnimation();
                showArrows360(mSelectDirArrow);
            }
        });
    }

    private void loadImages() {
        // Returns before the thread starts, so no message is sent and dataToView is not reached.
        if (!FileUtil.isSDCardAvailable()) {
            showSnackBar("暂无外部存储");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getContentResolver();
                //只查询jpeg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
                // The all-images folder is added before any directory, so it is always entry 0 and
                // the first popup row.
                ImageFolder allImagesImageFolder = new ImageFolder();
                allImagesImageFolder.setName("所有图片");
                mImageFolders.add(allImagesImageFolder);
                ArrayList<String> allImagesPaths = new ArrayList<>();
                mDirPaths = new HashSet<String>();
                // A directory is handled on the first image row seen in it. Later rows in the same
                // directory are skipped, because the whole directory is listed at once.
                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File parentFile = new File(path).getParentFile();
                    if (parentFile == null) {
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();
                    ImageFolder imageFolder = null;
                    if (mDirPaths.contains(dirPath)) {
                        continue;
                    } else {
                        mDirPaths.add(dirPath);
                        imageFolder = new ImageFolder();
                        imageFolder.setPath(dirPath);
                    }
                    // Lists every file in the directory whose name ends in .jpg, .png or .jpeg,
                    // ignoring case. For example, "IMG_1.JPG" passes, whether or not MediaStore
                    // returned it.
                    String[] paths =
                            parentFile.list(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    String lowerName = filename.toLowerCase(Locale.ROOT);
                                    return lowerName.endsWith(".jpg") || lowerName.endsWith(".png") ||
                                            lowerName.endsWith(".jpeg");
                                }
                            });
                    // list() returns null for an unreadable directory. Its path is already in
                    // mDirPaths, so it is not tried again in this scan.
                    if (paths == null) continue;
                    ArrayList<String> imageList = new ArrayList<>();
                    for (int index = 0; index < paths.length; index++) {
                        String mImagePath = dirPath + "/" + paths[index];
                        File file = new File(mImagePath);
                        // Zero-length and vanished files are dropped. A directory whose files all
                        // fail this check is still added as a folder, with an empty list.
                        if (file.exists() && file.length() > 0) {
                            imageList.add(mImagePath);
                        }
                    }
                    imageFolder.setImageList(imageList);
                    // All-images is built folder by folder, so its order is grouped by directory,
                    // in the order each directory first appears in the cursor.
                    allImagesPaths.addAll(imageFolder.getImages());
                    mImageFolders.add(imageFolder);
                }
                mCursor.close();
                mDirPaths = null;
                //更新所有图片的数量
                allImagesImageFolder.setImageList(allImagesPaths);
                // The "camera" marker goes in after setImageList, at index 0 of allImagesPaths, so
                // it becomes the first grid cell.
                allImagesPaths.add(0, "camera");
                mShowingImages.addAll(allImagesPaths);
                //更新当前文件夹路径名
                mCurrentDirName = allImagesImageFolder.getName();
                //通知Handler扫描图片完成
                mHandler.sendEmptyMessage(0x0110);
            }
        }).start();
    }

    private void updateBottomViews() {
        // Shows selected/max, for example "2/9".
        mSelectedCountText.setText(mSelectedImageList.size() + "/" + mMaxPickCount);
        // The next button is enabled and styled only when at least one image is selected.
        // Otherwise it is disabled with a grey label and no background.
        if (mSelectedImageList.size() > 0) {
            //设置可点击状态
            mNextBtn.setEnabled(true);
            mNextBtn.setBackgroundResource(R.drawable.nav_bg_btn_login);
            mNextBtn.setTextColor(Color.WHITE);
        } else {
            mNextBtn.setEnabled(false);
            mNextBtn.setBackgroundDrawable(null);
            mNextBtn.setTextColor(0xFF666666);
        }

    }

    /**
     * 事件
     */
    private void initEvent() {
        //底部点击事件 弹出popupWindow
        mChooseDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the folder list below the title bar and turns the arrow 180 degrees.
                mImageDirListPopupWindow.showAsDropDown(mTitleBar, 0, 0);
                mSelectDirArrow.clearAnimation();
                showArrows180(mSelectDirArrow);
            }
        });
        //预览事件
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The editor's answer comes back through onActivityResult under
                // REQUEST_EDIT_IMAGES.
                ImageEditorActivity.startAction(ImagePickerActivity.this,
                        REQUEST_EDIT_IMAGES, mSelectedImageList);
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without calling setResult, so the caller receives RESULT_CANCELED.
                finish();
            }
        });
    }

    private void startCameraAction() {
        // The permission is requested again on every camera tap. The capture intent is only built
        // inside onSuccess.
        new PermissionRequest(mContext, new PermissionRequest.CallBack() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // resolveActivity returns null when no app can handle ACTION_IMAGE_CAPTURE.
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    // photoFile is kept in a field so the result handler can add its path after
                    // the camera returns.
                    photoFile = FileUtil.getCachePhotoFile(FileUtil.createNewImageName());
                    if (Build.VERSION.SDK_INT >= 24) {
                        // The grant flags let the camera app write through the content Uri, whose
                        // authority is this app's package name.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        //通过FileProvider创建一个content类型的Uri(适配Android7.0)
                        fileUri = FileProvider.getUriForFile(mContext, mContext.getPackageName(), photoFile);
                    } else {
                        fileUri = Uri.fromFile(photoFile);
                    }
                    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else {
                    showSnackBar("启动摄像头失败");
                }
            }
        }).camera();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_EDIT_IMAGES && data != null) {
                //选择image数据
                ArrayList<String> mlImageSelectedList = data.getStringArrayListExtra("select_result");
                data.putStringArrayListExtra("select_result", mlImageSelectedList);
                setResult(RESULT_OK, data);
                finish();
            }
            // REQUEST_CAMERA has its own value, so a camera result is told apart by requestCode
            // alone. The camera writes to EXTRA_OUTPUT and may or may not return an Intent.
            if (requestCode == REQUEST_CAMERA && fileUri != null) {
                //通知媒体库扫描新拍的照片
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(fileUri);
                this.mContext.sendBroadcast(scanIntent);
                // The photo is selected straight away and the counter is refreshed.
                mSelectedImageList.add(photoFile.getPath());
                updateBottomViews();
                // Finds the all-images folder by its name, inserts the photo at index 1 of its
                // list, and refills the grid from that whole list.
                for (int index = 0; index < mImageFolders.size(); index++) {
                    if ("所有图片".equals(mImageFolders.get(index).getName())) {
                        if (!TextUtils.isEmpty(fileUri.toString())) {
                            mImageFolders.get(index).getImages().add(1, photoFile.getPath());
                            mShowingImages.clear();
                            mShowingImages.addAll(mImageFolders.get(index).getImages());
                        }
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showArrows180(ImageView imageView) {
        // Clearing first restarts the rotation from the beginning even if an earlier one is still
        // running.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.arrows_rotating_180);
        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
        operatingAnim.setInterpolator(accelerateInterpolator);
        imageView.clearAnimation();
        imageView.setAnimation(operatingAnim);
        imageView.startAnimation(operatingAnim);
    }

    private void showArrows360(ImageView imageView) {
        // Same restart sequence as showArrows180, using the 360-degree animation that plays when
        // the popup is dismissed.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.arrows_rotating_360);
        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
        operatingAnim.setInterpolator(accelerateInterpolator);
        imageView.clearAnimation();
        imageView.setAnimation(operatingAnim);
        imageView.startAnimation(operatingAnim);
    }
}
