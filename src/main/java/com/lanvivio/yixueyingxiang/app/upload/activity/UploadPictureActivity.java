/*
 * Lets the user publish a new image case (gender, age, chief complaint, category, up to five
 * pictures) or, when a "pid" extra is present, add a supplement and more pictures to an existing
 * post. Chosen local paths live in mSelectPaths, with an "add_picture" sentinel that the grid
 * shows as the add tile. Publishing runs checkUploadParams, then a login check, then toUploadPic.
 * For each picture, getToken fetches a key and token, submit2qiniu compresses the image on a
 * worker thread, and the handler uploads the bytes through UploadManager. When every upload
 * succeeds, submit_image posts the joined keys and sizes. The shared mIsCancelled flag stops
 * pending steps and also serves as the upload cancellation signal.
 */
package com.lanvivio.yixueyingxiang.app.upload.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;
import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.ImageBean;
import com.lanvivio.yixueyingxiang.app.bean.MessageBean;
import com.lanvivio.yixueyingxiang.app.bean.UploadBean;
import com.lanvivio.yixueyingxiang.app.bean.response.CommentResp;
import com.lanvivio.yixueyingxiang.app.bean.response.TokenResp;
import com.lanvivio.yixueyingxiang.app.bean.response.UploadResp;
import com.lanvivio.yixueyingxiang.app.common.activity.CategoryActivity2;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.application.UploadManager;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.permission.PermissionRequest;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.DensityUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.PictureUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.HeaderBar;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.CommonDialog;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;
import com.lanvivio.yixueyingxiang.app.upload.adapter.UploadImagesAdapter;
import com.lanvivio.yixueyingxiang.app.video.activity.BrowserActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.shape.RectLightShape;
import zhy.com.highlight.view.HightLightView;

/**
 * 上传图片
 */

public class UploadPictureActivity extends CommonActivity {
    private TextView left;
    private TextView right;
    private RadioButton mUploadMale;
    private RadioButton mUploadFemale;
    private EditText uploadAge;
    private EditText mEdtComplaint;
    private TextView mTvCategorys;
    private EditText mEdtSupplement;
    private GridView mUploadPicture;
    private EditText mEdtDesc;
    private TextView mPostsDesc;
    private TextView mPostsCategory;
    private GridView mPostsPicture;
    private GridView showFormer;
    private Button mPublish;
    private UploadImagesAdapter mUploadImagesAdapter;


    /**
     * Real picture paths plus, at most once, the "add_picture" sentinel. The sentinel is removed
     * before this list goes to the picker or editor, and checkDisplayAddImage puts it back.
     */
    private ArrayList<String> mSelectPaths = new ArrayList<>();
    /**
     * Snapshot of mSelectPaths without the sentinel, taken when upload starts. Index i here
     * matches slot i of picKeys, picHeights and picWidths.
     */
    private ArrayList<String> mUploadPaths = new ArrayList<>();
    /**
     * Number of pictures in the current round confirmed uploaded. When it equals
     * mUploadPaths.size(), the post request is sent.
     */
    private int mUploadedCount = 0;
    /**
     * How many pictures may be picked in this round. It stays 5 for a new post; initEditViews
     * derives it from the existing image count, between 0 and MAX_PICK_COUNT.
     */
    private int mSelect_count = 5;

    /**
     * Set on any token, compression or upload failure and on confirmed exit. Pending token
     * callbacks and upload completions check it, and the upload SDK polls it through the
     * cancellation signal.
     */
    private boolean mIsCancelled = false;            //是否取消文件上传

    public static final int REQUEST_PICK_IMAGES = 1000;
    public static final int REQUEST_EDIT_IMAGES = 1001;
    public static final int REQUEST_CATEGORY = 1002;
    /**
     * Request codes the startAction helpers pass to the caller, so the caller can tell a new post
     * from an edit when the result arrives.
     */
    public static final int REQUEST_UPLOAD_POSTS = 1003;
    public static final int REQUEST_EDIT_POSTS = 1004;

    /**
     * Limit for one upload round. It also sizes the per-picture arrays below, so mUploadPaths must
     * not hold more paths than this.
     */
    public static final int MAX_PICK_COUNT = 5;
    /**
     * Total picture limit for a post being edited. Existing images count against it.
     */
    public static final int MAX_EDIT_COUNT = 20;

    /**
     * Per-picture upload data indexed by position in mUploadPaths and filled in by getToken. On
     * cancellation the arrays are replaced with fresh empty ones.
     */
    private String[] picKeys = new String[MAX_PICK_COUNT];
    private String[] picHeights = new String[MAX_PICK_COUNT];
    private String[] picWidths = new String[MAX_PICK_COUNT];
    /**
     * Empty for a new post. After a successful submit it is replaced by the image id the server
     * returns, so continuing uploads target that post.
     */
    private String mPid;
    /**
     * Post loaded by getPostDetail. When it is null, submit_image creates a new post; otherwise it
     * sends an edit request.
     */
    private MessageBean mPostsBean;
    private HighLight mHighLight;
    /**
     * Becomes true once the server accepts a submission. It decides whether leaving the screen
     * reports RESULT_OK and which text the back dialog shows.
     */
    private boolean mUploadSuccess = false;
    private boolean showEdit = false;

    public static void startAction(Activity activity) {
        Intent lIntent = new Intent(activity, UploadPictureActivity.class);
        activity.startActivityForResult(lIntent, REQUEST_UPLOAD_POSTS);
    }

    public static void startAction(Activity activity, String pid) {
        Intent lIntent = new Intent(activity, UploadPictureActivity.class);
        lIntent.putExtra("pid", pid);
        activity.startActivityForResult(lIntent, REQUEST_EDIT_POSTS);
    }

    public static void startAction(Fragment fragment, String pid) {
        Intent lIntent = new Intent(fragment.getContext(), UploadPictureActivity.class);
        lIntent.putExtra("pid", pid);
        fragment.startActivityForResult(lIntent, REQUEST_EDIT_POSTS);
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        // Read before the views are built so initViewsData and dealLogicAfterInitViews can choose
        // between new-post and edit mode.
        mPid = getIntent().getStringExtra("pid");
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_upload_picture;
    }

    @Override
    public int getHeadViewId() {
        return 0;
    }

    @Override
    public void initBodyViews(View view) {
        initHeaderBar();
        mUploadMale = (RadioButton) getView(R.id.upload_male);
        mUploadFemale = (RadioButton) getView(R.id.upload_female);
        uploadAge = (EditText) getView(R.id.upload_age);
        mEdtComplaint = (EditText) getView(R.id.edit_complaint);
        mTvCategorys = (TextView) getView(R.id.upload_picture_categorys);
        mEdtSupplement = (EditText) getView(R.id.supplement);
        mUploadPicture = (GridView) getView(R.id.upload_picture);
        mEdtDesc = (EditText) getView(R.id.description);
        mPostsDesc = (TextView) getView(R.id.posts_description);
        mPostsCategory = (TextView) getView(R.id.posts_category);
        mPostsPicture = (GridView) getView(R.id.show_former);
        showFormer = (GridView) getView(R.id.show_former);
        mPublish = (Button) getView(R.id.upload_publish);

        // Needs the views assigned above, because it sets up the grid adapter and may open the
        // picker.
        initViewsData();
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        // In edit mode the form is filled only after the post detail arrives; initEditViews runs
        // from that callback.
        if (!TextUtils.isEmpty(mPid)) {
            showLoadingView();
            getPostDetail(mPid);
        }
    }

    private void initHeaderBar() {
        HeaderBar lHeaderBar = getView(R.id.upload_picture_header);
        lHeaderBar.setTitle("图片上传");

        left = (TextView) lHeaderBar.getLeftView();
        left.setText("取消");
        left.setCompoundDrawables(null, null, null, null);
        left.setPadding(30, 0, 0, 0);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBack();
            }
        });

        right = (TextView) lHeaderBar.getRightView();
        right.setVisibility(View.VISIBLE);
        right.setTextColor(0xFFFFFFFF);
        right.setText("发帖规则");
        right.setPadding(0, 0, 30, 0);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.startAction(mContext, "http://rules.example//news/promote/6");
            }
        });
    }

    /**
     * Switches the form to edit layout: it hides the new-post fields (extra info, complaint,
     * category row, description) and shows the supplement field, post info and row of existing
     * images.
     */
    private void showEditViews() {
        getView(R.id.edit_extra).setVisibility(View.GONE);
        getView(R.id.edit_complaint).setVisibility(View.GONE);
        getView(R.id.upload_picture_rel_category).setVisibility(View.GONE);
        getView(R.id.rel_supplement).setVisibility(View.VISIBLE);
        getView(R.id.description).setVisibility(View.GONE);
        getView(R.id.posts_info).setVisibility(View.VISIBLE);
        getView(R.id.lin_former).setVisibility(View.VISIBLE);
    }

    private void initViewsData() {
        // Also true when called from showContinueTip, because a successful submit has already
        // stored the new post id in mPid.
        showEdit = !TextUtils.isEmpty(mPid);

        mUploadPicture.setSelector(new ColorDrawable(0));
        mSelectPaths.clear();
        // Starts the grid with only the add tile.
        mSelectPaths.add("add_picture");

        setAdapter();

        if (!showEdit) {
            MobclickAgent.onEvent(mContext, "upload");
            // A new post opens the picker right away; mSelect_count is still 5 here.
            if (mSelect_count > 0) {
                startImagePickerActivity();
            }

            // The guide overlay appears only the first time; the stored flag prevents it
            // afterwards.
            boolean showGuide = PreUtil.loadBoolean("guide_upload", false);
            if (!showGuide) {
                showGuideTip();
                PreUtil.saveBoolean("guide_upload", true);
            }
        }
    }

    /**
     * Runs after getPostDetail has set mPostsBean. It fills the read-only post info and lays out
     * the row of existing images.
     */
    private void initEditViews() {
        MobclickAgent.onEvent(mContext, "editCase");
        showEditViews();
        mPostsDesc.setText(mPostsBean.getTitle());
        List<String> category = mPostsBean.getCategory();
        String categories = "";
        // The categories are joined with "、" and the last separator is cut off. For example,
        // ["A","B"] becomes "A、B、" and then "A、B".
        for (String tem : category) {
            categories += tem + "、";
        }
        mPostsCategory.setText("分类：" + categories.substring(0, categories.length() - 1));

        List<ImageBean> images = mPostsBean.getImg_url_set();
        // Posts with no image set fall back to their single img_url entry, so the row of existing
        // images is never empty.
        if (images == null) {
            images = new ArrayList<>();
        }
        if (images.size() == 0) {
            images.add(new ImageBean(mPostsBean.getImg_url(), mPostsBean.getImg_width(), mPostsBean.getImg_height()));
        }
        // For example, 3 existing images give 20 - 3 = 17, capped to 5. 18 existing images give 2.
        // 20 or more give 0, which hides the new-picture section.
        mSelect_count = MAX_EDIT_COUNT - images.size();
        if (mSelect_count > MAX_PICK_COUNT) {
            mSelect_count = MAX_PICK_COUNT;
        }
        if (mSelect_count <= 0) {
            mSelect_count = 0;
            findViewById(R.id.lin_new).setVisibility(View.GONE);
        }

        int number = images.size();
        int space = DensityUtil.dp2px(7);
        int padding = DensityUtil.dp2px(12);
        // Space left after both side paddings and four gaps. Dividing by 4.5 lets about four and a
        // half thumbnails show, and the +1 makes up for the int cast. For example, with width
        // 1080, gap 21 and padding 36: 1080 - 72 - 84 = 924, and 924 / 4.5 = 205.3, giving 206.
        int width = (Screen.WIDTH - 2 * padding - space * (MAX_PICK_COUNT - 1));
        final int imageWidth = ((int) (width / 4.5f)) + 1;

        // Grid width is number thumbnails plus the gaps between them. For example, 3 images give
        // (206 + 21) * 3 - 21 = 660. From five images on, one padding is subtracted.
        int showWidth = (imageWidth + space) * number - space;
        if (number >= MAX_PICK_COUNT) {
            showWidth -= padding;
        }
        ViewGroup.LayoutParams layoutParams = showFormer.getLayoutParams();
        layoutParams.width = showWidth;
        layoutParams.height = imageWidth;
        showFormer.setLayoutParams(layoutParams);

        // One column per image keeps all existing images on a single row of the explicitly sized
        // grid.
        showFormer.setNumColumns(number);

        CommonAdapter<ImageBean> adapter = new CommonAdapter<ImageBean>(mContext, images, R.layout.adapter_gridview_former) {
            @Override
            public void convert(ViewHolder holder, ImageBean imageBean) {
                ImageView image = holder.getView(R.id.image);
                // Each cell is forced to a square of the computed thumbnail size.
                image.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageWidth));
                holder.setImageByUrl(R.id.image, imageBean.getUrl());
            }
        };

        showFormer.setAdapter(adapter);


    }

    /**
     * 显示上传提示
     */
    private void showGuideTip() {
        // The overlay is built only once. The highlights are added inside the layout callback, so
        // the target views already have positions when the tips are placed.
        if (mHighLight == null) {
            mHighLight = new HighLight(this)
                    .setOnLayoutCallback(new HighLightInterface.OnLayoutCallback() {
                        @Override
                        public void onLayouted() {

                            mHighLight.addHighLight(R.id.upload_picture_rel_category, R.layout.layout_tip_upload_category, new HighLight.OnPosCallback() {
                                @Override
                                public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                    // Places the category tip relative to the highlighted row. The
                                    // vertical offset is multiplied by Screen.SCALE so it scales
                                    // with the screen.
                                    marginInfo.rightMargin = rightMargin + rectF.width() / 3;
                                    marginInfo.bottomMargin = bottomMargin + rectF.height() - 230 * Screen.SCALE;
                                }
                            }, new RectLightShape(0, 0, 0));

                            // A size above 1 means at least one real picture besides the add tile.
                            // The edit tip then points at the first grid cell.
                            if (mSelectPaths.size() > 1) {
                                View item = mUploadPicture.getChildAt(0);
                                mHighLight.addHighLight(item, R.layout.layout_tip_upload_edit, new HighLight.OnPosCallback() {
                                    @Override
                                    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                        marginInfo.rightMargin = rightMargin / 6;
                                        marginInfo.bottomMargin = bottomMargin + 12 * Screen.SCALE;
                                    }
                                }, new RectLightShape(0, 0, 0));
                            }
                            // Shown only after every highlight has been added, so they appear in
                            // sequence.
                            mHighLight.show();
                        }
                    })
                    .autoRemove(false)
                    .intercept(true)
                    .enableNext()
                    .setOnNextCallback(new HighLightInterface.OnNextCallback() {
                        @Override
                        public void onNext(HightLightView hightLightView, View targetView, View tipView) {
                            // Each time a tip appears, its "known" button is wired to advance to
                            // the next tip. Because autoRemove is off, that button is what moves
                            // the guide forward.
                            getView(tipView, R.id.tip_upload_known).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mHighLight.next();
                                }
                            });
                        }
                    });
        }

    }

    private void setAdapter() {
        // The adapter works on the same mSelectPaths list. Deletion asks for confirmation first,
        // then removes the first entry equal to the path.
        mUploadImagesAdapter = new UploadImagesAdapter(mContext, mSelectPaths, new UploadImagesAdapter.OnDeleteImageListener() {
            @Override
            public void onDelete(View view, final String imagePath) {
                new CommonDialog(mContext).buildMessageDialog()
                        .setTitle("提示")
                        .setMessage("是否删除该图片？")
                        .setConfirmBtnOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(mContext, "deleteImage");
                                mSelectPaths.remove(imagePath);
                                // After a removal the count may drop below the limit, so the add
                                // tile may need to return before the grid refreshes.
                                checkDisplayAddImage();
                                mUploadImagesAdapter.notifyDataSetChanged();
                            }
                        });
            }
        });
        mUploadPicture.setAdapter(mUploadImagesAdapter);
    }

    @Override
    protected void setListeners() {
        // Both clicks go to onClickEvent.
        getView(R.id.upload_picture_rel_category).setOnClickListener(this);
        mPublish.setOnClickListener(this);

        mUploadPicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //1.判断是否是添加图片
                if ("add_picture".equals(mSelectPaths.get(position))) {
                    startImagePickerActivity();
                } else {
                    //2.编辑图片
                    mSelectPaths.remove("add_picture");
                    ImageEditorActivity.startAction(UploadPictureActivity.this, REQUEST_EDIT_IMAGES, mSelectPaths);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Puts the add tile back if a picker or editor was opened (which removed it) and came
        // back, and refreshes only when a tile was actually added.
        if (checkDisplayAddImage()) {
            mUploadImagesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onClickEvent(int id, View v) {
        if (id == R.id.upload_picture_rel_category) {
            // 选择图片分类
            CategoryActivity2.startForResult(this, "", REQUEST_CATEGORY);
        } else if (id == R.id.upload_publish) {
            //检验上传的必要参数
            checkUploadParams();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CATEGORY:
                // 选择图片分类
                if (resultCode == RESULT_OK) {
                    // The chosen category text is shown. checkUploadParams later validates this
                    // text and submit_image sends it.
                    String category = data.getStringExtra("choose_category");
                    mTvCategorys.setText(category);
                }
                break;
            case REQUEST_PICK_IMAGES:
            case REQUEST_EDIT_IMAGES:
                // 选择/编辑图片
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> images = data.getStringArrayListExtra("select_result");
                    // An empty result keeps the current selection.
                    if (!CollectionsUtil.isEmpty(images)) {
                        mSelectPaths.clear();
                        mSelectPaths.addAll(images);
                        checkDisplayAddImage();
                        // The adapter is attached again so the grid rebuilds from the replaced
                        // list.
                        mUploadPicture.setAdapter(mUploadImagesAdapter);
                    }
                } else {
                    // If the picker is cancelled on a new post with no picture chosen and an empty
                    // complaint, the screen closes. Because the sentinel was removed before
                    // picking, an untouched list is empty at this point.
                    if (!showEdit && (CollectionsUtil.isEmpty(mSelectPaths) || "add_picture".equals(mSelectPaths.get(0)))
                            && TextUtils.isEmpty(mEdtComplaint.getText().toString())) {
                        finish();
                    }
                }
                break;
            default:
                // Results for any other request code only restore the add tile and refresh the
                // grid.
                checkDisplayAddImage();
                mUploadImagesAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 添加添加图片的item
     */
    private boolean checkDisplayAddImage() {
        // The tile is added only if more pictures are allowed, the limit is not reached, and the
        // tile is absent. For example, with a limit of 5, four pictures get a fifth tile cell and
        // five pictures get none. Returning true tells the caller to refresh.
        if (mSelect_count > 0 && mSelectPaths.size() < mSelect_count && !mSelectPaths.contains("add_picture")) {
            mSelectPaths.add("add_picture");
            return true;
        }
        return false;
    }

    private void startImagePickerActivity() {
        // The picker opens only after the permission request made by camera() succeeds. Current
        // real paths go to the picker as the existing selection, limited by mSelect_count.
        new PermissionRequest(mContext, new PermissionRequest.CallBack() {
            @Override
            public void onSuccess() {
                mSelectPaths.remove("add_picture");
                ImagePickerActivity.startAction(UploadPictureActivity.this, REQUEST_PICK_IMAGES, mSelectPaths, mSelect_count);
            }
        }).camera();
    }

    /**
     * 提交上传必要的参数检查
     */
    public void checkUploadParams() {
        // A new post must pass every field check. An edit only needs a supplement or at least one
        // new picture.
        if (TextUtils.isEmpty(mPid)) {
            //0.检测性别
            if (!mUploadMale.isChecked() && !mUploadFemale.isChecked()) {
                showSnackBar("请选择患者性别");
                return;
            }
            //1.检测年龄
            String ageStr = uploadAge.getText().toString();
            if (TextUtils.isEmpty(ageStr)) {
                showSnackBar("请填写患者年龄");
                return;
            } else {
                int age = Integer.parseInt(ageStr);
                // Accepted ages are 1 to 120.
                if (age <= 0 || age > 120) {
                    showSnackBar("年龄0-120岁");
                    return;
                }
            }

            //2.检测主诉
            if (TextUtils.isEmpty(mEdtComplaint.getText().toString().trim())) {
                showSnackBar("请填写主诉");
                return;
            }

            //3.检测分类
            String category = mTvCategorys.getText().toString();
            // Text equal to the placeholder label counts as no category chosen.
            if (TextUtils.isEmpty(category) || category.equals("选择分类")) {
                showSnackBar("请添加分类");
                return;
            }
            //4.检测图片
            int size = mSelectPaths.size();
            boolean isContains = mSelectPaths.contains("add_picture");
            // The sentinel does not count as a picture.
            int pic_part = isContains ? size - 1 : size;
            if (pic_part <= 0) {
                showSnackBar("请添加图片");
                return;
            }
        } else {
            String supplementStr = mEdtSupplement.getText().toString();
            int size = mSelectPaths.size();
            int pic_part = mSelectPaths.contains("add_picture") ? size - 1 : size;
            if (TextUtils.isEmpty(supplementStr) && pic_part < 1) {
                showSnackBar("请添加补充或图片");
                return;
            }
        }

        //5.检测登录
        LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
            @Override
            public void onLogin() {
                toUploadPic();
            }
        });
    }

    private void toUploadPic() {
        // The publish button stays disabled until a failure handler or the post request re-enables
        // it.
        mPublish.setEnabled(false);
        dismissSoftKeyboard();

        mUploadedCount = 0;
        mIsCancelled = false;
        mUploadPaths.clear();
        // The upload list is a copy without the sentinel, so later edits to the grid do not change
        // the running round.
        mUploadPaths.addAll(mSelectPaths);
        mUploadPaths.remove("add_picture");

        showLoadingDialog("正在上传...");
        if (mUploadPaths.size() > 0) {
            for (int i = 0; i < mUploadPaths.size(); i++) {
                if (!mIsCancelled) {
                    // Each index is passed through so its token result fills the matching array
                    // slot.
                    getToken(i);
                } else {
                    mUploadedCount = 0;
                    mUploadPaths.clear();
                    picKeys = new String[MAX_PICK_COUNT];
                    picHeights = new String[MAX_PICK_COUNT];
                    picWidths = new String[MAX_PICK_COUNT];
                    dismissLoadingDialog();
                }
            }
        } else {
            // With no new pictures, only an edit goes ahead: it submits the supplement without
            // image fields. New posts cannot reach this branch after validation.
            if (mPostsBean != null) {
                submit_image(null, null, null);
            } else {
                dismissLoadingDialog();
            }
        }
    }

    /**
     * 获取七牛的token
     */
    private void getToken(final int position) {
        // Every picture gets its own key and token from the server before uploading.
        objectGetRequest(Urls.GET_TOKEN, TokenResp.class, new RequestCallback<TokenResp>() {
            @Override
            public void onSuccess(TokenResp data) {
                final String key = data.getKey();
                final String token = data.getToken();
                if (!TextUtils.isEmpty(token)) {
                    if (!mIsCancelled) {
                        final String path = mUploadPaths.get(position);

                        int degrees = PictureUtil.getBitmapDegree(path);
                        // A bounds-only decode reads the pixel size without loading the bitmap.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);

                        //角度校正
                        int width = options.outWidth;
                        int height = options.outHeight;
                        // For 90 or 270 degree rotation, width and height are swapped so the
                        // stored size matches the displayed orientation. For example, 4000x3000 at
                        // 90 degrees is recorded as 3000 wide and 4000 high.
                        if (!(degrees == 0 || degrees == 180)) {
                            width = options.outHeight;
                            height = options.outWidth;
                        }
                        // Storing by position keeps the joined lists in mUploadPaths order,
                        // whatever order the uploads finish in.
                        picKeys[position] = key;
                        picHeights[position] = height + "";
                        picWidths[position] = width + "";
                        submit2qiniu(path, key, token);
                    } else {
                        mUploadPaths.clear();
                        mUploadedCount = 0;
                        picKeys = new String[MAX_PICK_COUNT];
                        picHeights = new String[MAX_PICK_COUNT];
                        picWidths = new String[MAX_PICK_COUNT];
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failed token request ends the round. Setting mIsCancelled makes other
                // in-flight uploads cancel and later callbacks discard their results.
                dismissLoadingDialog();
                showSnackBar("上传失败");
                mPublish.setEnabled(true);
                mIsCancelled = true;
            }
        });
    }

    /**
     * 提交文件到七牛
     */
    private void submit2qiniu(final String path, final String key, final String token) {
        // Decoding and compressing run on a worker thread. The bytes come back to the handler
        // through a Message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int size = 150;
                final int width = 720;
                final int height = 1080;

                // The image is scaled to fit 720x1080, rotated by its orientation degree, then
                // compressed with the size target 150.
                Bitmap bitmap = PictureUtil.makeSmallerBitmap(path, width, height);

                int degree = PictureUtil.getBitmapDegree(path);
                if (degree != 0) {
                    bitmap = PictureUtil.rotateBitmapByDegree(bitmap, degree);
                }
                byte[] byteStream = PictureUtil.compressBitmap(bitmap, size, path);
                Message message = Message.obtain();
                message.obj = new UploadBean(key, token, byteStream);
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Created with the no-looper Handler constructor while the activity is being built, so its
     * messages are handled on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            final UploadBean data = (UploadBean) msg.obj;
            // Missing or empty bytes for any picture abort the whole round and ask the user to
            // pick again.
            if (data.getByteStream() == null || data.getByteStream().length <= 0) {
                mPublish.setEnabled(true);
                showSnackBar("有图片存在异常，请重新选择图片");
                dismissLoadingDialog();
                mIsCancelled = true;
                return false;
            }
            UploadManager.getInstance().put(data.getByteStream(), data.getKey(), data.getToken(),
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            LogD("key:" + key);
                            LogD("info:" + info);
                            LogD("statusCode:" + info.statusCode);
                            LogD("response:" + res);

                            // The stored size is read only from a 200 response. If the read fails,
                            // size stays 0.
                            int size = 0;
                            try {
                                if (info.statusCode == 200) {
                                    size = res.getInt("size");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            //验证图片是否上传成功
                            Boolean checkSize = Math.abs(size - data.getByteStream().length) < size * 0.5;
                            LogD("size:" + size);
                            LogD("byteStream:" + data.getByteStream().length);
                            if (info.isOK() && info.statusCode == 200 && checkSize) {
                                mUploadedCount++;
                                // The last successful upload triggers the post request, unless the
                                // round has been cancelled meanwhile.
                                if (mUploadedCount == mUploadPaths.size()) {
                                    if (!mIsCancelled) {
                                        String keyStr = "";
                                        String heightStr = "";
                                        String widthStr = "";
                                        // Keys, heights and widths are each joined with "/" and
                                        // the trailing slash is cut off. For example, keys k1 and
                                        // k2 become "k1/k2".
                                        for (int i = 0; i < mUploadPaths.size(); i++) {
                                            keyStr += picKeys[i] + "/";
                                            heightStr += picHeights[i] + "/";
                                            widthStr += picWidths[i] + "/";
                                        }
                                        String filename = keyStr.substring(0, keyStr.length() - 1);
                                        String imgHeight = heightStr.substring(0, heightStr.length() - 1);
                                        String imgWidth = widthStr.substring(0, widthStr.length() - 1);
                                        submit_image(filename, imgHeight, imgWidth);
                                    } else {
                                        LogD("取消上传服务器");
                                        mUploadedCount = 0;
                                        picKeys = new String[MAX_PICK_COUNT];
                                        picHeights = new String[MAX_PICK_COUNT];
                                        picWidths = new String[MAX_PICK_COUNT];
                                    }
                                }
                            } else {
                                // One failed upload marks the round cancelled so the other uploads
                                // stop through the cancellation signal.
                                dismissLoadingDialog();
                                mIsCancelled = true;
                                mPublish.setEnabled(true);
                                StringBuilder sb = new StringBuilder();
                                sb.append("Android-LOG：");
                                sb.append("key:" + key);
                                if (info != null) {
                                    sb.append("\ninfo:" + info.toString());
                                }
                                if (res != null) {
                                    res.toString();
                                }

                                MobclickAgent.onEvent(mContext, "uploadFailed");
                            }
                        }
                    }, new UploadOptions(null, null, false, null, new UpCancellationSignal() {
                        @Override
                        public boolean isCancelled() {
                            return mIsCancelled;
                        }
                    }));
            return false;
        }
    });

    /**
     * Sends a new post when mPostsBean is null and an edit otherwise. Image fields are added only
     * when all three joined strings are present.
     */
    private void submit_image(String filename, String height, String width) {
        String url = "";
        Map<String, Object> params = new HashMap<>();

        if (mPostsBean == null) {
            url = Urls.SUBMIT_POSTS + "?app_version=4.0";

            params.put("age", uploadAge.getText().toString());

            // Gender comes from whichever radio button is checked; validation already required
            // one.
            if (mUploadMale.isChecked()) {
                params.put("gender", "男");
            }

            if (mUploadFemale.isChecked()) {
                params.put("gender", "女");
            }

            params.put("chief_complaint", mEdtComplaint.getText().toString());
            params.put("category", mTvCategorys.getText().toString());
            params.put("description", mEdtDesc.getText().toString());

        } else {
            url = Urls.EDIT_POSTS + "?app_version=4.0";
            params.put("pid", mPostsBean.getPid());
            params.put("supplement", mEdtSupplement.getText().toString());
        }

        if (!TextUtils.isEmpty(filename) && !TextUtils.isEmpty(height) && !TextUtils.isEmpty(width)) {
            params.put("key", filename);
            params.put("height", height);
            params.put("width", width);
        }

        objectPostRequest(url, params, UploadResp.class, new RequestCallback<UploadResp>() {
            @Override
            public void onSuccess(UploadResp data) {
                if ("success".equals(data.getResult())) {
                    MobclickAgent.onEvent(mContext, "upload");

                    mUploadSuccess = true;
                    mPid = data.getImage_id();
                    // tempCount is 0 for a new post, and for an edit it is the post's item count
                    // (1 when items is null). For example, a new post with a full batch of 5
                    // pictures gets the continue prompt, while an edit whose post has 15 items
                    // closes the screen.
                    int tempCount = 1;
                    if (mPostsBean != null) {
                        tempCount = mPostsBean.getItems() == null ? 1 : mPostsBean.getItems().size();
                    } else {
                        tempCount = 0;
                    }

                    if (mUploadPaths.size() == MAX_PICK_COUNT && tempCount < 15) {
                        showContinueTip();
                    } else {
                        dismissLoadingDialog();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } else {
                    // A reply without "success" goes through the same failure handling as a
                    // network error.
                    onFailure("上传失败");
                    mPublish.setEnabled(true);
                }
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
                showSnackBar("上传失败");
                mPublish.setEnabled(true);
                mIsCancelled = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Re-enables publishing once the post request completes.
                mPublish.setEnabled(true);
            }
        });
    }

    /**
     * 提示是否选择继续上传
     */
    private void showContinueTip() {
        new CommonDialog(mContext).buildMessageDialog()
                .setTitle("提示")
                .setMessage("上传成功！系统单次最多上传5张图片，您可以通过帖子的“编辑”入口或者点击“继续编辑”来添加更多图片")
                .setConfirmBtnText("继续上传")
                .setCancelableOnTouchOutside(false)
                .setConfirmBtnOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // To continue, the grid is reset, the post just created is loaded by the
                        // new mPid (its detail switches the screen to edit views), and the picker
                        // is opened.
                        initViewsData();
                        showLoadingView();
                        getPostDetail(mPid);
                        startImagePickerActivity();
                        showFormer.setSelection(showFormer.getCount());
                    }
                })
                .setCancelBtnText("完成")
                .setCancelBtnOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
    }

    /**
     * Fills edit mode from the post detail. On failure the screen closes with RESULT_OK.
     */
    private void getPostDetail(String imageId) {
        String url = Urls.POSTS_COMMENT + "?imageid=" + imageId;
        objectGetRequest(url, CommentResp.class, new RequestCallback<CommentResp>() {
            @Override
            public void onSuccess(CommentResp data) {
                mPostsBean = data.getImage();
                initEditViews();
                dismissBodyOverlay();
            }


            @Override
            public void onFailure(String msg) {
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 返回时确认是否放弃
     */
    public void toBack() {
        // Picks one of three messages, based on whether mPid is empty and whether a submission has
        // already succeeded.
        String title = TextUtils.isEmpty(mPid) ? mUploadSuccess ? "是否放弃继续编辑的操作？" : "是否放弃本次编辑？" : "确认要取消这次上传吗？";
        new CommonDialog(mContext).buildMessageDialog()
                .setTitle("提示")
                .setMessage(title)
                .setConfirmBtnOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming sets the flag so pending uploads stop, and reports RESULT_OK
                        // if a submission already succeeded.
                        mIsCancelled = true;
                        if (mUploadSuccess) {
                            setResult(Activity.RESULT_OK);
                        }
                        finish();
                        MobclickAgent.onEvent(mContext, "uploadCanceled");
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same confirmation dialog as the cancel button.
        toBack();
    }
}
