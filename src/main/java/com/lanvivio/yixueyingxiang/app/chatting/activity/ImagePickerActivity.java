/*
 * Lets the user pick up to a capped number of local JPEG/PNG images, or take a photo, and then
 * either returns the selection or sends it as image messages into a JMessage group or single
 * conversation. Once PermissionRequest reports success, a background thread scans MediaStore and
 * groups images by parent folder. It then posts to the main thread, which builds the grid, while a
 * popup list switches folders. mSelectedImageList is the shared selection, changed by grid taps,
 * the camera result and the preview screen's result. Sending logs into IM, resolves the
 * conversation, creates one message per image asynchronously and finishes with their ids.
 */
package com.lanvivio.yixueyingxiang.app.chatting.activity;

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

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.model.Conversation;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.chatting.chat.utils.BitmapLoader;
import com.lanvivio.yixueyingxiang.app.chatting.chat.utils.HandleResponseCode;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.permission.PermissionRequest;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.FileUtil;
import com.lanvivio.yixueyingxiang.app.upload.activity.bean.ImageFolder;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class ImagePickerActivity extends CommonActivity {

    public static final int REQUEST_EDIT_IMAGES = 1000;

    private TextView mSelectedCountText;
    private GridView mGridView;
    private CommonAdapter<String> mAdapter;
    private TextView mNextBtn;
    private ImageView mSelectDirArrow;

    private TextView mPreviewText;
    private TextView mBack;
    private LinearLayout mChooseDir;
    private TextView mCurrentDirText;
    private View mTitleBar;
    /**
     * Static, so the latest scroll state written by the grid listener is shared across instances
     * rather than held per screen.
     */
    private static int SCROLL_STATE = 0;

    /**
     * 已扫描过的文件夹路径
     */
    private HashSet<String> mDirPaths = new HashSet<>();
    /**
     * Folder groups built by the scan: the all-images folder is added first, then one entry per
     * distinct parent directory; the popup list adapter is built over this same list.
     */
    private List<ImageFolder> mImageFolders = new ArrayList<>();
    /**
     * 当前展示图片List
     */
    private ArrayList<String> mShowingImages = new ArrayList<>();
    /**
     * Absolute image paths in pick order, seeded from the "selected_list" extra; the send step,
     * the preview screen and the grid's selected tint all read it.
     */
    public ArrayList<String> mSelectedImageList = new ArrayList<>();
    /**
     * 当前展示的文件夹名称
     */
    private String mCurrentDirName = "所有图片";

    private static final int SEND_PICTURE = 200;

    private RelativeLayout.LayoutParams mItemLayoutParams;
    private Conversation mConversation;
    /**
     * Counts finished image-content callbacks and doubles as the slot written in mMsgIds, so slots
     * fill in completion order; a failed image leaves -1 in its slot.
     */
    private int mIndex = 0;
    private int[] mMsgIds;
    /**
     * Holds the activity only weakly (see MyHandler), so a send-complete message still queued
     * after the screen is gone does not keep it in memory.
     */
    private final MyHandler myHandler = new MyHandler(this);
    private boolean mIsGroup = false;
    private long mGroupId;
    private String mTargetId;
    private PopupWindow mImageDirListPopupWindow;
    private String mTargetAppKey;
    /**
     * Static and read from the "max_select_count" extra; when the extra is missing it is 0, so
     * every pick and the camera tile show the limit message.
     */
    public static int mMaxPickCount;

    /**
     * 图片扫描完成后刷新界面
     */
    private Handler mHandler = new Handler() {
        // Created on the main thread with the no-argument constructor, so this runs on the main
        // looper and may touch views; the scan thread's what value is not inspected.
        @Override
        public void handleMessage(Message msg) {
            dismissLoadingDialog();
            dataToView();
        }
    };

    /**
     * Launches the picker for a result, passing the current selection and cap under the extra keys
     * that dealLogicBeforeInitViews reads; the conversation extras groupId, targetId and
     * targetAppKey are not set here.
     */
    public static void startAction(Activity activity, int requestCode, ArrayList<String> list, int maxCount) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra("selected_list", list);
        intent.putExtra("max_select_count", maxCount);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        Intent intent = getIntent();
        mMaxPickCount = intent.getIntExtra("max_select_count", 0);

        // A missing or empty list leaves the selection empty instead of failing.
        ArrayList<String> selectList = intent.getStringArrayListExtra("selected_list");
        if (!CollectionsUtil.isEmpty(selectList)) {
            mSelectedImageList.addAll(selectList);
        }
        // A groupId of 0 means no group; initConversation then falls back to the single-chat
        // extras.
        mGroupId = intent.getLongExtra("groupId", 0);

        // Logs into IM up front so the conversation can be resolved early; a failure is ignored
        // here because the send button repeats the login.
        LoginUserProvider.loginIM(new LoginUserProvider.IMLoginCallback() {
            @Override
            public void onLoginIM() {
                initConversation();
            }

            @Override
            public void onLoginFailure() {

            }
        });

    }

    @Override
    public void initBodyViews(View rootView) {

        mTitleBar = findViewById(R.id.image_picker_title_bar);
        mGridView = (GridView) findViewById(R.id.image_picker_gridView);
        mBack = (TextView) findViewById(R.id.image_picker_tv_back);
        mPreviewText = (TextView) findViewById(R.id.id_preview_image);
        mSelectedCountText = (TextView) findViewById(R.id.id_selected_count);
        mNextBtn = (TextView) findViewById(R.id.id_total_count);
        // 底部选取文件夹布局
        mChooseDir = (LinearLayout) findViewById(R.id.id_choose_dir);
        mCurrentDirText = (TextView) findViewById(R.id.id_current_dir);

        mSelectDirArrow = (ImageView) findViewById(R.id.image_picker_arrow);
        // Shows the default all-images name before the scan has finished.
        mCurrentDirText.setText(mCurrentDirName);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        // The scan, the folder popup and all click handlers are set up only inside onSuccess, so
        // until permission succeeds the bottom bar and folder chooser have no listeners.
        new PermissionRequest(mContext, new PermissionRequest.CallBack() {
            @Override
            public void onSuccess() {
                showLoadingDialog("正在加载...");

                loadImages();
                initListDirPopupWindow();
                initEvent();
            }
        }).camera();

    }

    @Override
    protected void onClickEvent(int id, View v) {

    }

    @Override
    protected void setListeners() {
        // Only the scroll state is recorded; the per-frame onScroll positions are ignored.
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ImagePickerActivity.SCROLL_STATE = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int first, int count, int total) {
            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.jmui_activity_image_picker;
    }

    @Override
    public int getHeadViewId() {
        return 0;
    }

    private void dataToView() {
        if (CollectionsUtil.isEmpty(mShowingImages)) {
            showSnackBar("没扫描到图片");
            return;
        }

        updateBottomViews();

        // Three square columns: two spacing gaps are subtracted from the screen width and the rest
        // is split in three, e.g. width 1080 and spacing 10 give (1080 - 20) / 3 = 353 px per
        // cell.
        int itemWidth = (Screen.WIDTH - getResources().getDimensionPixelOffset(R.dimen.imageselector_space_size) * 2) / 3;

        mItemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);

        // Built over mShowingImages; the folder switch and the camera result change that list and
        // then call notifyDataSetChanged on this adapter.
        mAdapter = new CommonAdapter<String>(getApplicationContext(), mShowingImages, R.layout.image_grid_item) {
            @Override
            public void convert(final ViewHolder helper, final String item) {
                final ImageView iv = (ImageView) helper.getView(R.id.grid_item_image);
                final ImageView tipImageView = (ImageView) helper.getView(R.id.grid_item_tip_image);
                iv.setLayoutParams(mItemLayoutParams);

                // Grid cells are recycled, so image, tint, tip icon and visibility are reset
                // first; otherwise a cell could keep the camera icon or selected tint of the item
                // it showed before.
                iv.setImageResource(android.R.color.white);
                iv.setColorFilter(null);

                tipImageView.setVisibility(View.VISIBLE);
                tipImageView.setImageResource(R.mipmap.image_picker_picture_unselected);

                //拍照
                if (helper.getPosition() == 0 && "所有图片".equals(mCurrentDirName)
                        && "camera".equals(item)) {
                    // The camera tile needs all three conditions: the first position, the
                    // all-images folder, and the "camera" entry the scan put at index 0. It
                    // returns early so ImageLoader never tries to load that entry as a file.
                    tipImageView.setVisibility(View.INVISIBLE);
                    iv.setImageResource(R.mipmap.take_photo);
                    // 选择图片事件
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mSelectedImageList.size() < mMaxPickCount) {
                                startCameraAction();
                            } else {
                                showSnackBar("数量已到上限！");
                            }
                        }
                    });
                    return;
                } else {
                    // 选择事件
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping toggles: a selected path is removed even at the cap, while
                            // an unselected one is added only below mMaxPickCount. For example,
                            // with a cap of 9 and 9 chosen, a new tap only shows the limit
                            // message.
                            if (mSelectedImageList.contains(item)) {
                                mSelectedImageList.remove(item);
                            } else if (mSelectedImageList.size() < mMaxPickCount) {
                                mSelectedImageList.add(item);
                            } else {
                                showSnackBar("数量已到上限！");
                            }

                            // 更新mPreviewText&mNextBtn
                            updateBottomViews();

                            // Redraws the whole grid so every cell's tick and tint match the new
                            // selection.
                            mAdapter.notifyDataSetChanged();
                        }
                    });

                    if (mSelectedImageList.contains(item)) {
                        tipImageView.setImageResource(R.mipmap.image_picker_picture_selected);
                        // 已经选择过的图片，显示出选择过的效果
                        iv.setColorFilter(Color.parseColor("#77000000"));
                    }
                }

                // 正常设置图片
                ImageLoader.showImage("file://" + item, iv, Bitmap.Config.RGB_565);

            }
        };
        mGridView.setAdapter(mAdapter);
    }

    /**
     * 初始化展示文件夹的popupWindw
     */
    private void initListDirPopupWindow() {
        View mDirView = View.inflate(this, R.layout.image_list_dir, null);
        ListView mListDir = (ListView) mDirView.findViewById(R.id.id_list_dir);

        // Marks the row whose name equals mCurrentDirName with the flag and a grey background;
        // rows are recycled, so the else branch must reset both.
        mListDir.setAdapter(new CommonAdapter<ImageFolder>(this, mImageFolders, R.layout.image_list_dir_item) {
            @Override
            public void convert(ViewHolder helper, ImageFolder item) {
                if (mCurrentDirName.equals(item.getName())) {
                    // 选中文件夹效果
                    helper.setVisible(R.id.id_dir_item_selected_flag, View.VISIBLE);
                    helper.getConvertView().setBackgroundColor(0xFFEBEBEB);
                } else {
                    helper.getConvertView().setBackgroundColor(0xFFFFFFFF);
                    helper.setVisible(R.id.id_dir_item_selected_flag, View.INVISIBLE);
                }
                helper.setText(R.id.id_dir_item_name, item.getName());
                ImageView imageView = (ImageView) helper.getView(R.id.id_dir_item_image);
                // Each folder row shows its first image as a cover and its image count in
                // parentheses.
                ImageLoader.showImage("file://" + item.getFirstImagePath(), imageView, Bitmap.Config.RGB_565);
                helper.setText(R.id.id_dir_item_count, "(" + item.getCount() + ")");
            }

        });

        mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Replaces the grid content with the chosen folder's images and records its name,
                // which the camera-tile check in the grid adapter compares against.
                mShowingImages.clear();
                ImageFolder tmpFolder = mImageFolders.get(position);
                mCurrentDirName = tmpFolder.getName();
                mShowingImages.addAll(tmpFolder.getImages());
                mCurrentDirText.setText(mCurrentDirName);

                mImageDirListPopupWindow.dismiss();
                mAdapter.notifyDataSetChanged();
            }
        });

        //获取屏幕宽高
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        // The popup spans the full width and 60% of the screen height, e.g. a 1920 px tall screen
        // gives 1152 px.
        mImageDirListPopupWindow = new PopupWindow(mDirView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * 0.6));
        // 否则点击外部不会消失
        mImageDirListPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mImageDirListPopupWindow.setTouchable(true);
        mImageDirListPopupWindow.setOutsideTouchable(true);
        // Focusable so the popup takes focus and can be closed with back or an outside tap.
        mImageDirListPopupWindow.setFocusable(true);

        mImageDirListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 底部三角形向下
                mSelectDirArrow.clearAnimation();
                // Runs on every dismissal, whether from a folder pick or an outside tap, so the
                // arrow is turned back each time.
                showArrows360(mSelectDirArrow);
            }
        });

    }

    /**
     * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程 完成图片的扫描
     */
    private void loadImages() {
        // Without external storage no scan thread is started, so dataToView is not reached.
        if (!FileUtil.isSDCardAvailable()) {
            showSnackBar("暂无外部存储");
            return;
        }

        // MediaStore queries and directory listing can be slow, so the scan runs off the main
        // thread and only posts a message back when done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Selects JPEG and PNG rows ordered by DATE_MODIFIED; the cursor only supplies
                // starting points, since each folder is then listed from the file system.
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getContentResolver();
                // 只查询jpeg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED);

                // "所有图片"
                ImageFolder imageFolder = new ImageFolder();
                imageFolder.setName("所有图片");
                // Added first so it stays at index 0 of mImageFolders and heads the popup list.
                mImageFolders.add(imageFolder);
                // "所有图片"文件夹中的图片
                ArrayList<String> total = new ArrayList<>();

                // A fresh set per scan makes sure each parent directory is listed once, however
                // many cursor rows point into it.
                mDirPaths = new HashSet<>();
                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    //根据每一张图片的位置，获得图片文件的父路劲
                    File parentFile = new File(path).getParentFile();

                    // A path with no parent directory cannot be grouped and is skipped.
                    if (parentFile == null) {
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();

                    //若是文件夹中找不到，则新建一个folder
                    if (mDirPaths.contains(dirPath)) {
                        // A directory already seen had its files collected when its first image
                        // came up.
                        continue;
                    } else {
                        mDirPaths.add(dirPath);
                        // 初始化dirFolder
                        ImageFolder dirFolder = new ImageFolder();
                        dirFolder.setPath(dirPath);

                        // 获取该folder下所有的图片
                        String[] list = parentFile.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                // Case-insensitive extension check: IMG_1.JPG becomes img_1.jpg
                                // and is accepted, while a.gif is rejected. Since this is a
                                // file-name test rather than the query's MIME filter, a folder may
                                // contribute files the query did not return.
                                String lowerName = name.toLowerCase(Locale.ROOT);
                                if (lowerName.endsWith(".jpg")
                                        || lowerName.endsWith(".png")
                                        || lowerName.endsWith(".jpeg"))
                                    return true;
                                return false;
                            }
                        });

                        // list returns null when the directory cannot be read. The folder is then
                        // dropped, yet its path stays in mDirPaths, so later rows from it are
                        // skipped too.
                        if (list == null) {
                            continue;
                        }

                        ArrayList<String> images = new ArrayList<>();
                        for (int i = 0; i < list.length; i++) {
                            String imagePath = dirPath + "/" + list[i];
                            File imageFile = new File(imagePath);
                            // Missing or zero-length files are left out so the grid shows no empty
                            // entries.
                            if (imageFile.exists() && imageFile.length() > 0) {
                                images.add(imagePath);
                            }
                        }

                        dirFolder.setImageList(images);
                        // "所有图片"文件夹中的图片增加
                        total.addAll(dirFolder.getImages());
                        mImageFolders.add(dirFolder);
                    }
                }

                mCursor.close();

                mDirPaths = null;

                // "所有图片"文件夹
                imageFolder.setImageList(total);

                // The "camera" entry is inserted at index 0 after the folder receives the list,
                // which is where the grid adapter looks for the camera tile.
                total.add(0, "camera");

                // 默认页面显示所有图片
                mShowingImages.addAll(total);
                // Sets the current name to the all-images folder so the adapter's camera-tile
                // check matches.
                mCurrentDirName = imageFolder.getName();

                // 通知Handler扫描图片完成
                mHandler.sendEmptyMessage(0x110);
            }
        }).start();
    }

    /**
     * The selection count drives the bottom bar. With at least one image the count shows and
     * preview and send become active in darker colours; with none both are disabled and greyed.
     * For example, 3 selected shows "3".
     */
    private void updateBottomViews() {
        mSelectedCountText.setText(mSelectedImageList.size() + "");
        if (mSelectedImageList.size() > 0) {
            mSelectedCountText.setVisibility(View.VISIBLE);
            mPreviewText.setTextColor(0xFF333333);
            mNextBtn.setEnabled(true);
            mPreviewText.setEnabled(true);
            mNextBtn.setTextColor(getResources().getColor(R.color.theme_color));
        } else {
            mSelectedCountText.setVisibility(View.GONE);
            mPreviewText.setEnabled(false);
            mNextBtn.setEnabled(false);
            mPreviewText.setTextColor(0xFF999999);
            mNextBtn.setTextColor(0xFF666666);
        }
    }

    private void initEvent() {
        // 预览
        mPreviewText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The conversation extras depend on mIsGroup, which initConversation sets only
                // after IM login. The preview screen gets the selection under two keys and answers
                // through onActivityResult with result 8 or 13.
                Intent intent = new Intent();
                if (mIsGroup) {
                    intent.putExtra("groupId", mGroupId);
                } else {
                    intent.putExtra("targetId", mTargetId);
                    intent.putExtra("targetAppKey", mTargetAppKey);
                }
                intent.putExtra("operate_images", mSelectedImageList);
                intent.putExtra("selected_list", mSelectedImageList);
                intent.putExtra("max_select_count", mMaxPickCount);
                intent.putExtra("position", 0);
                intent.setClass(ImagePickerActivity.this, PreviewImageActivity.class);
                startActivityForResult(intent, 12);
            }
        });

        // 选择文件夹
        mChooseDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchors the folder popup just under the title bar.
                mImageDirListPopupWindow.showAsDropDown(mTitleBar, 0, 0);

                // 底部三角形向上
                mSelectDirArrow.clearAnimation();
                showArrows180(mSelectDirArrow);
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Login is repeated on every send so a failed early login does not block sending;
                // getThumbnailPictures needs mConversation, which initConversation fills first.
                showLoadingDialog("正在发送...");
                LoginUserProvider.loginIM(new LoginUserProvider.IMLoginCallback() {
                    @Override
                    public void onLoginIM() {
                        initConversation();
                        getThumbnailPictures();
                    }

                    @Override
                    public void onLoginFailure() {
                        dismissLoadingDialog();
                        showSnackBar("发送失败");
                    }
                });

            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Resolves the conversation once; later calls do nothing because mConversation is already set.
     * A non-zero groupId selects the group conversation; otherwise targetId and targetAppKey come
     * from the launching intent.
     */
    private void initConversation() {
        if (mConversation == null) {
            if (mGroupId != 0) {
                mIsGroup = true;
                mConversation = JMessageClient.getGroupConversation(mGroupId);
            } else {
                mTargetId = getIntent().getStringExtra("targetId");
                mTargetAppKey = getIntent().getStringExtra("targetAppKey");
                mConversation = JMessageClient.getSingleConversation(mTargetId, mTargetAppKey);
            }
        }
    }

    private void getThumbnailPictures() {
        // With nothing selected, no message is created and no result is sent.
        if (CollectionsUtil.isEmpty(mSelectedImageList)) {
            return;
        }
        // The send button is disabled before the async work so a second tap cannot start another
        // batch.
        mNextBtn.setEnabled(false);
        mNextBtn.setTextColor(0xFF666666);
        // One slot per selected image; mIndex is reset so a new batch writes from the first slot.
        mMsgIds = new int[mSelectedImageList.size()];
        mIndex = 0;
        for (int i = 0; i < mSelectedImageList.size(); i++) {
            // Files that pass the size check are sent as they are; the others go through the
            // bitmap branch.
            if (BitmapLoader.verifyPictureSize(mSelectedImageList.get(i))) {
                ImageContent.createImageContentAsync(new File(mSelectedImageList.get(i)), new ImageContent.CreateImageContentCallback() {
                    @Override
                    public void gotResult(int responseCode, String responseDesc, ImageContent imageContent) {
                        // Code 0 means the content was created, so a send message is built in the
                        // conversation and its id stored; any other code stores -1 and lets
                        // HandleResponseCode report it.
                        if (responseCode == 0) {
                            cn.jpush.im.android.api.model.Message message = mConversation.createSendMessage(imageContent);
                            mMsgIds[mIndex] = message.getId();
                        } else {
                            mMsgIds[mIndex] = -1;
                            HandleResponseCode.onHandle(ImagePickerActivity.this, responseCode, false);
                        }
                        mIndex++;
                        // The batch completes when the count of callbacks, successes and failures
                        // alike, reaches the selection size. For example, 3 images with one
                        // failure end with two ids and one -1, then SEND_PICTURE is posted.
                        if (mIndex >= mSelectedImageList.size()) {
                            dismissLoadingDialog();
                            myHandler.sendEmptyMessage(SEND_PICTURE);
                        }
                    }
                });
            } else {
                // 图片过大时先按720x1280压缩
                ImageContent.createImageContentAsync(BitmapLoader.getBitmapFromFile(mSelectedImageList.get(i),
                        720, 1280),
                        new ImageContent.CreateImageContentCallback() {
                            @Override
                            public void gotResult(int responseCode, String responseDesc, ImageContent imageContent) {
                                // Same bookkeeping as the file branch, so both branches advance
                                // the shared mIndex and either one can complete the batch.
                                if (responseCode == 0) {
                                    cn.jpush.im.android.api.model.Message message = mConversation.createSendMessage(imageContent);
                                    mMsgIds[mIndex] = message.getId();
                                } else {
                                    mMsgIds[mIndex] = -1;
                                    HandleResponseCode.onHandle(ImagePickerActivity.this, responseCode, false);
                                }
                                mIndex++;
                                if (mIndex >= mSelectedImageList.size()) {
                                    dismissLoadingDialog();
                                    myHandler.sendEmptyMessage(SEND_PICTURE);
                                }
                            }
                        });
            }
        }
    }

    /**
     * A static nested class holding a WeakReference, so queued messages do not keep the activity
     * alive; if the activity is already gone the message is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ImagePickerActivity> mActivity;

        public MyHandler(ImagePickerActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ImagePickerActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case SEND_PICTURE:
                        Intent intent = new Intent();
                        intent.putExtra("msgIDs", activity.mMsgIds);
                        // Returns result code 8 with the created message ids under "msgIDs" to the
                        // caller and closes the picker.
                        activity.setResult(8, intent);
                        activity.finish();
                        break;
                }
            }
        }
    }

    private File photoFile;
    private Uri fileUri;
    private static final int REQUEST_CAMERA = 1000;//相机请求码

    /**
     * 启动相机拍摄
     */
    private void startCameraAction() {
        new PermissionRequest(mContext, new PermissionRequest.CallBack() {
            @Override
            public void onSuccess() {
                // resolveActivity checks that some app handles ACTION_IMAGE_CAPTURE before a
                // target file is made; without one only a message is shown.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 检查是否有可处理拍照的应用
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    photoFile = FileUtil.getCachePhotoFile(FileUtil.createNewImageName());

                    // The target file lives in the app cache. Before Android N a file uri is
                    // passed. From N on, a FileProvider content uri with read and write grants is
                    // used, since file uris may not be handed to other apps there; its authority
                    // is the package name.
                    fileUri = Uri.fromFile(photoFile);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        fileUri = FileProvider.getUriForFile(mContext, mContext.getPackageName(), photoFile);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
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

        /*相机或预览被选中图片返回*/
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CAMERA
                && fileUri != null) {
            //通知媒体库扫描新拍摄的照片
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The scan broadcast lets MediaStore index the new photo. The photo joins the
            // selection directly, because the cap was checked before the camera was opened.
            mediaScanIntent.setData(fileUri);
            mContext.sendBroadcast(mediaScanIntent);
            mSelectedImageList.add(photoFile.getPath());
            updateBottomViews();
            // Only the all-images folder gets the new photo, inserted at index 1 so it sits right
            // after the first entry; the grid then shows that folder's list.
            for (int i = 0; i < mImageFolders.size(); i++) {
                if (!"所有图片".equals(mImageFolders.get(i).getName())) {
                    continue;
                }
                if (!TextUtils.isEmpty(fileUri.toString())) {

                    mImageFolders.get(i).getImages().add(1, photoFile.getPath());
                    mShowingImages.clear();
                    mShowingImages.addAll(mImageFolders.get(i).getImages());

                }
                break;
            }
            mAdapter.notifyDataSetChanged();
        }

        // Result 8 comes back from the preview screen with its edited selection, which replaces
        // the current one. Result 13 is passed on to this picker's caller as 8 with the same data,
        // and the picker closes.
        if (resultCode == 8) {
            if (data != null) {
                ArrayList<String> selectList = data.getStringArrayListExtra("selected_list");
                if (selectList != null) {
                    mSelectedImageList.clear();
                    mSelectedImageList.addAll(selectList);
                    mAdapter.notifyDataSetChanged();
                }

                updateBottomViews();
            }
        } else if (resultCode == 13) {
            setResult(8, data);
            finish();
        }

    }

    /**
     * 箭头动画
     */
    private void showArrows180(ImageView imageView) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.arrows_rotating_180);
        animation.setInterpolator(new AccelerateInterpolator());
        // clearAnimation first so a rotation still running is replaced rather than overlapping.
        imageView.clearAnimation();
        imageView.setAnimation(animation);
        imageView.startAnimation(animation);
    }

    /**
     * 箭头回转动画
     */
    private void showArrows360(ImageView imageView) {
        // Loads the return rotation played when the folder popup closes; it clears any running
        // rotation the same way as showArrows180.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.arrows_rotating_360);
        animation.setInterpolator(new AccelerateInterpolator());
        imageView.clearAnimation();
        imageView.setAnimation(animation);
        imageView.startAnimation(animation);
    }
}
