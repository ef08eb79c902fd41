/*
 * Lets the user write a post of text plus picked or camera images, or edit an existing post whose
 * current images appear in a horizontal strip, then uploads each new image to Qiniu storage and
 * submits the post. The upload button leads to toUploadPic, which copies mSelectPath into
 * mUploadPath, shows a progress dialog and calls getToken once per image. Each token reply calls
 * submit2qiniu, which records that image's key, height and width at its index and puts the
 * compressed bytes. The completion handler counts successes, and after the last one submit_image
 * posts the joined values and broadcasts refreshes. The isCancelled flag is shared by the cancel
 * button, every failure path and the Qiniu cancellation signal.
 */
package com.lanvivio.yixueyingxiang.ui.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.app.AppUtil;
import com.lanvivio.yixueyingxiang.app.BaseActivity;
import com.lanvivio.yixueyingxiang.app.FontManager;
import com.lanvivio.yixueyingxiang.app.Print;
import com.lanvivio.yixueyingxiang.app.Util;
import com.lanvivio.yixueyingxiang.bean.ImageBean;
import com.lanvivio.yixueyingxiang.bean.MessageBean;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.imageselector.MultiImageSelectorActivity;
import com.lanvivio.yixueyingxiang.imageselector.utils.SysUtils;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.BaseResp;
import com.lanvivio.yixueyingxiang.net.response.TokenResp;
import com.lanvivio.yixueyingxiang.ui.user.LoginActivity;
import com.lanvivio.yixueyingxiang.utils.ImageUtils;
import com.lanvivio.yixueyingxiang.utils.TipDialog;
import com.lanvivio.yixueyingxiang.utils.UploadDialog;
import com.lanvivio.yixueyingxiang.view.SettingPermissionDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPictureActivity extends BaseActivity {

    @Bind(R.id.title_name)
    TextView titleName;

    @Bind(R.id.upload)
    TextView upload;
    @Bind(R.id.from)
    TextView from;
    private EditText mEdtDesc;
    private Context mContext;

    // 上一次的视频/图文
    private MessageBean postsBean;
    private PubSelectedImgsAdapter pubSelectedImgsAdapter;
    private GridView showFormer;
    private GridView uploadPicture;

    // 原选择数据
    private ArrayList<String> mSelectPath = new ArrayList<>();
    // 待上传的数据
    private ArrayList<String> mUploadPath = new ArrayList<>();

    /**
     * Stays -1 unless launched through the code-taking startAction; 3 opens the picker right away
     * and 4 opens the camera.
     */
    private int request_code = -1;
    public static final int REQUEST_IMAGE = 2;
    public static final int REQUEST_PICTURE = 3;
    public static final int REQUEST_CAMERA = 4;

    private File mTmpFile = null;

    /**
     * Counts successful Qiniu uploads in the current attempt; the upload counts as finished when
     * it equals mUploadPath.size().
     */
    private int current_count = 0;

    // 最大可编辑数量
    public static final int MAX_EDIT_COUNT = 20;
    public static final int MAX_SELECT_COUNT = 5;
    public static final int SPACE_GRID = 7;
    // 可选择的数量
    private int selected_count = MAX_SELECT_COUNT;

    /**
     * Written by the dialog's cancel, by any failed step and by toUploadPic, and read by the token
     * callback, the upload completion and the Qiniu cancellation signal.
     */
    private Boolean isCancelled = false;
    /**
     * Indexed by position in mUploadPath, so these arrays hold at most MAX_SELECT_COUNT images per
     * upload.
     */
    private String[] picKeys = new String[MAX_SELECT_COUNT];
    private String[] picHeights = new String[MAX_SELECT_COUNT];
    private String[] picWidths = new String[MAX_SELECT_COUNT];
    private int flag = 0;

    @OnClick(R.id.from) void toBack() {
        toBack(null);
    }

    @OnClick(R.id.upload) void toUpload() {
        toUpload(upload);
    }

    /**
     * Opens the screen in edit mode; the MessageBean goes through the intent as a Serializable and
     * is read back in onCreate.
     */
    public static void startAction(Context context, MessageBean posts, int flag) {
        Intent intent = new Intent(context, UploadPictureActivity.class);
        intent.putExtra("posts", posts);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }

    // code = 3 是图库弹出的，code = 4是相机弹出的。
    public static void startAction(Context context, int code) {
        Intent intent = new Intent(context, UploadPictureActivity.class);
        intent.putExtra("code", code);
        context.startActivity(intent);
    }

    @Override
    protected ViewGroup getRootView() {
        return (ViewGroup) AppUtil.inflate(R.layout.activity_upload_picture);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        AppUtil.resetFont(from, FontManager.Element.BUTTON_BACK);
        AppUtil.resetFont(upload, FontManager.Element.BUTTON_BACK);
        AppUtil.resetFont(titleName, FontManager.Element.TITLE);

        mEdtDesc = (EditText) findViewById(R.id.edit_message);
        showFormer = (GridView) findViewById(R.id.show_former);
        uploadPicture = (GridView) findViewById(R.id.upload_picture);

        // getFocus
        titleName.requestFocus();

        // The "add_picture" sentinel entry makes the adapter show an add tile; it is kept as the
        // last entry and stripped before paths leave this screen.
        mSelectPath.add("add_picture");

        uploadPicture.setSelector(new ColorDrawable(Color.TRANSPARENT));
        uploadPicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the add tile opens the picker here; taps on image tiles reach the adapter's
                // own callback, which offers deletion.
                if ("add_picture".equals(mSelectPath.get(position))) {
                    // Both checks must pass; otherwise a settings dialog is shown and its two
                    // callbacks do nothing.
                    if (AppUtil.hasStorage(mContext) && AppUtil.hasCamera(mContext)) {
                        startChosePicture(selected_count);
                    } else {
                        Print.debug("木有这个权限");
                        SettingPermissionDialog settingDialog = new SettingPermissionDialog(mContext, new SettingPermissionDialog.Setting() {
                            @Override
                            public void OnSetting() {

                            }

                            @Override
                            public void OnCancel() {

                            }
                        });
                        settingDialog.show();
                    }
                }
            }
        });

        pubSelectedImgsAdapter = new PubSelectedImgsAdapter(mContext, mSelectPath, new PubSelectedImgsAdapter.OnItemClickClass() {
            @Override
            public void OnItemClick(View v, final String filepath) {
                TipDialog.createDialog(mContext, "是否删除该图片", "确定", "取消", new TipDialog.DialogListener() {
                    @Override
                    public void PositiveListener() {
                        mSelectPath.remove(filepath);
                        // Removing an image frees a slot, so the add tile comes back when there is
                        // room and it is not already listed.
                        if (mSelectPath.size() < selected_count && !mSelectPath.contains("add_picture")) {
                            mSelectPath.add("add_picture");
                        }
                        pubSelectedImgsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void NegativeListener() {

                    }
                });
            }
        });
        uploadPicture.setAdapter(pubSelectedImgsAdapter);

        Intent intent = getIntent();
        if (intent != null) {
            // Keeps -1 when the extra is absent, which leaves the screen waiting for the user
            // instead of opening the picker or camera.
            request_code = intent.getIntExtra("code", request_code);

            postsBean = (MessageBean) intent.getSerializableExtra("posts");
            flag = intent.getIntExtra("flag", 0);
        }

        if (postsBean != null) {
            findViewById(R.id.lin_former).setVisibility(View.VISIBLE);
            mEdtDesc.setText(postsBean.getTitle());
            mEdtDesc.clearFocus();

            List<ImageBean> img_url_set = postsBean.getImg_url_set();
            // Example: a post with 17 images gives 20 - 17 = 3 more; 10 images gives 10, capped to
            // 5; 20 or more gives 0 and hides the new-image section.
            selected_count = MAX_EDIT_COUNT - img_url_set.size();
            if (selected_count > 5) {
                selected_count = 5;
            }
            if (selected_count < 1) {
                selected_count = 0;
                findViewById(R.id.lin_new).setVisibility(View.GONE);
            }

            // 根据照片数量设定布局
            int screenWidth = SysUtils.getScreenWidthPix(mContext);
            float scale = SysUtils.getDensity(mContext);
            // 灰白色区域的左右边距各24，每个图片间隔7
            int space = (int) (SPACE_GRID * scale);
            // Example: a 1080 px screen at density 3 gives space 21 and tile height (1080 - 144 -
            // 84) / 5 = 170.
            int height = (int) ((screenWidth - 24 * 2 * scale - space * 4) / 5);

            // The strip grows one tile per image plus one; with 3 images at the sizes above, 191 *
            // 4 = 764 is below 1080 - 72 = 1008, so the width is widened to 1008.
            int width = (height + space) * (img_url_set.size() + 1);
            if (width < screenWidth - 24 * scale) {
                width = (int) (screenWidth - 24 * scale);
            }

            ViewGroup.LayoutParams params = showFormer.getLayoutParams();
            params.width = width;
            params.height = space * 2 + height;
            showFormer.setLayoutParams(params);

            // At least five columns keep tiles at the same size as the new-image grid even when
            // the post has fewer images.
            int colunm = img_url_set.size() > 5 ? img_url_set.size() : 5;
            showFormer.setNumColumns(colunm);
            showFormer.setAdapter(new FormerGridViewAdapter(mContext, img_url_set));
        }

        // Restoring the camera file path lets onActivityResult find the photo after the activity
        // is recreated while the camera app runs.
        if (savedInstanceState != null && savedInstanceState.getString("tmp_file") != null) {
            mTmpFile = new File(savedInstanceState.getString("tmp_file"));
        }
        if (request_code != -1) {
            findViewById(R.id.lin_former).setVisibility(View.GONE);
            // Runs only on a fresh start, so recreating the activity does not relaunch the camera
            // or picker.
            if (savedInstanceState == null) switch (request_code) {
                case REQUEST_CAMERA:
                    String tmpDir = Util.getDiskCacheDir(mContext);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String timeStamp = dateFormat.format(new Date());
                    // A timestamped name in the app's disk cache dir; the camera app writes the
                    // photo to this path through EXTRA_OUTPUT.
                    mTmpFile = new File(tmpDir + "/IMG_" + timeStamp + ".jpg");

                    if (!mTmpFile.exists()) {
                        System.out.println("!mTmpFile.exists()");
                    }

                    Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Without an activity that handles the capture intent, startActivityForResult
                    // would throw, so a toast is shown instead.
                    if (intent1.resolveActivity(getPackageManager()) != null) {
                        intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
                        startActivityForResult(intent1, REQUEST_CAMERA);
                    } else {
                        Toast.makeText(mContext, "照相机不可用", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_PICTURE:
                    if (selected_count > 0) {
                        startChosePicture(selected_count);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("onResume");

        // startChosePicture strips the sentinel before launching the picker, so it is restored
        // here when slots remain.
        if (selected_count > 0 &&
                mSelectPath.size() < selected_count && !mSelectPath.contains("add_picture")) {
            mSelectPath.add("add_picture");
        }
        pubSelectedImgsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTmpFile != null) {
            outState.putString("tmp_file", mTmpFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 图库请求事件，回调
        System.out.println("onActivityResult");
        switch (requestCode) {
            case REQUEST_IMAGE:
                if (resultCode == RESULT_OK) {
                    // The picker received the current selection as default_list, so its result
                    // replaces the whole list rather than adding to it.
                    ArrayList<String> result = data.getStringArrayListExtra("select_result");
                    mSelectPath.clear();
                    mSelectPath.addAll(result);

                    if (selected_count > 0 &&
                            mSelectPath.size() < selected_count && !mSelectPath.contains("add_picture")) {
                        mSelectPath.add("add_picture");
                    }
                    pubSelectedImgsAdapter.notifyDataSetChanged();
                } else {
                    // 没有选择图片也没有内容时直接关闭
                    if (mSelectPath.size() == 0 || "add_picture".equals(mSelectPath.get(0)))
                        if ("".equals(mEdtDesc.getText().toString()))
                            finish();
                }
                break;
            // 相机回调
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    if (!mTmpFile.exists()) {
                        System.out.println("!mTmpFile.exists()");
                    }
                    // The photo is inserted at index 0 so the sentinel stays the last entry.
                    mSelectPath.add(0, mTmpFile.getAbsolutePath());
                    pubSelectedImgsAdapter.notifyDataSetChanged();
                } else {
                    // 没有选择图片也没有内容时直接关闭
                    if (mSelectPath.size() == 0 || "add_picture".equals(mSelectPath.get(0)))
                        if ("".equals(mEdtDesc.getText().toString()))
                            finish();
                }
                break;
            // Any other request code only restores the add tile and refreshes the grid.
            default:
                System.out.println("default");
                if (selected_count > 0 &&
                        mSelectPath.size() < selected_count && !mSelectPath.contains("add_picture")) {
                    mSelectPath.add("add_picture");
                }
                pubSelectedImgsAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Launches the multi-image picker limited to count images with the current paths preselected;
     * the result returns in onActivityResult under REQUEST_IMAGE.
     */
    private void startChosePicture(int count) {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra("show_camera", true);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", count);
        // 选择模式
        intent.putExtra("select_count_mode", 1);
        // 默认选择
        if (mSelectPath != null && mSelectPath.size() > 0) {
            // remove add_pic
            mSelectPath.remove("add_picture");
            intent.putExtra("default_list", mSelectPath);
        }
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * Read-only grid for the images already in an edited post; each tile loads its URL through the
     * app's shared image loader.
     */
    class FormerGridViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<ImageBean> imageList;
        private Context context;

        public FormerGridViewAdapter(Context context, List<ImageBean> list) {
            this.context = context;
            imageList = list;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public ImageBean getItem(int position) {
            return imageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.adapter_gridview_former, null);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            }

            int width = SysUtils.getScreenWidthPix(context);
            float scale = SysUtils.getDensity(context);
            // 每行5张图片的正方形边长
            width = (int) ((width - (42 * scale)) / MAX_SELECT_COUNT);
            holder.image.setLayoutParams(new LinearLayout.LayoutParams(width, width));

            APP.sImageLoaderCache.displayImage(imageList.get(position).getUrl(), holder.image);

            return convertView;
        }

        class ViewHolder {
            ImageView image;
        }
    }

    // 创建进度框
    public void showUploadDialog() {
        // Cancelling sets isCancelled, which stops pending token replies from starting uploads and
        // makes the Qiniu signal abort uploads in progress.
        UploadDialog.createDialog(mContext, new UploadDialog.UploadListener() {
            @Override
            public void CancelListener() {
                APP.showTip(mContext, "取消上传");
                UploadDialog.dismiss();
                isCancelled = true;
            }
        });
    }

    // 开始上传
    private void toUploadPic(View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

        System.out.println("toUploadPic");

        // Resetting the counter and flag here is needed because a previous failed or cancelled
        // attempt leaves both set.
        current_count = 0;
        isCancelled = false;
        mUploadPath.clear();
        mUploadPath.addAll(mSelectPath);

        if (mUploadPath.contains("add_picture")) {
            mUploadPath.remove("add_picture");
        }

        // A new upload needs a non-blank description and at least one image; an edit with no new
        // images submits the text alone.
        if (!"".equals(mEdtDesc.getText().toString().trim()) && mUploadPath.size() > 0) {
            System.out.println("for (int i = 0; i < mUploadPath.size(); i++)");
            showUploadDialog();
            // Token requests are queued together, so replies and uploads can finish in any order;
            // each one carries its index to fill the right slot.
            for (int i = 0; i < mUploadPath.size(); i++) {
                if (!isCancelled) {
                    getToken(i);
                } else {
                    current_count = 0;
                    mUploadPath.clear();
                    picKeys = new String[MAX_SELECT_COUNT];
                    picHeights = new String[MAX_SELECT_COUNT];
                    picWidths = new String[MAX_SELECT_COUNT];
                }
            }
        } else if (postsBean != null && mUploadPath.size() == 0) {
            System.out.println("submit_image(null, null, null);");
            submit_image(null, null, null);
        } else {
            APP.showTip(this, "上传内容不能为空");
        }
    }

    /**
     * Fetches an upload key and token for one image; an empty token stops that image, and a reply
     * after cancellation resets the shared state instead of uploading.
     */
    private void getToken(final int position) {
        MyRequest<TokenResp> request = new MyRequest<>(Request.Method.GET, TokenResp.class, Constant.getToken, new Response.Listener<TokenResp>() {
            @Override
            public void onResponse(TokenResp response) {
                String key = response.getKey();
                String token = response.getToken();

                if (!"".equals(token)) {
                    if (!isCancelled) {
                        submit2qiniu(position, key, token);
                    } else {
                        mUploadPath.clear();
                        System.out.println("取消上传submit2qiniu");
                        current_count = 0;
                        picKeys = new String[MAX_SELECT_COUNT];
                        picHeights = new String[MAX_SELECT_COUNT];
                        picWidths = new String[MAX_SELECT_COUNT];
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A failed token fetch closes the progress dialog; the other images' requests keep
                // running.
                UploadDialog.dismiss();
                Print.i("token获取失败");
            }
        }, null);
        APP.getQueue().add(request);
    }

    private void submit2qiniu(final int position, final String key, final String token) {
        String filePath = mUploadPath.get(position);
        int angle = ImageUtils.getBitmapDegree(filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only fills outWidth and outHeight without loading pixels, so large
        // photos cost no memory here.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // For any non-zero rotation the reported sides are swapped, e.g. a 4000 x 3000 file
        // rotated 90 becomes 3000 wide and 4000 high.
        if (angle != 0) {
            width = options.outHeight;
            height = options.outWidth;
        }

        // Stored by position so the joined strings follow mUploadPath order, not the order uploads
        // finish.
        picKeys[position] = key;
        picHeights[position] = height + "";
        picWidths[position] = width + "";

        Bitmap bitmap = ImageUtils.getBitmapByPath(filePath);
        final ByteArrayOutputStream baos = ImageUtils.compressImage(bitmap, 120);

        // A null result aborts the whole upload: the tip asks for new images and isCancelled stops
        // the other uploads.
        if (baos == null) {
            APP.showTip(this, "请重新选择图片");
            UploadDialog.dismiss();
            isCancelled = true;
        } else {
            // 上传文件的二进制数组
            final byte[] byteStream = baos.toByteArray();
            // 开始上传
            APP.getUploadManager().put(byteStream, key, token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    Print.debug("key:" + key);
                    Print.debug("info:" + info);
                    Print.debug("statusCode:" + info.statusCode);
                    Print.debug("response:" + response);

                    int size = 0;

                    try {
                        if (info.statusCode == 200) {
                            // size是七牛服务器返回的该图片的大小，把它和原图大小比对，如果相差比较大，就判定是失败请求。
                            size = response.getInt("size");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Example: 100000 bytes sent and a reported size of 90000 differ by 10000,
                    // below 45000, so it passes; a size of 40000 differs by 60000, above 20000, so
                    // it fails.
                    Boolean isSuccess = Math.abs(size - byteStream.length) < size * 0.5;
                    Print.debug("size:" + size);
                    Print.debug("byteStream:" + byteStream.length);
                    if (info.isOK() && info.statusCode == 200 && isSuccess) {
                        Print.debug("if");
                        current_count++;
                        // Only the last successful upload reaches this branch and submits the
                        // post.
                        if (current_count == mUploadPath.size()) {
                            Print.debug("current_count");
                            if (!isCancelled) {
                                String strKeys = "";
                                String strHeights = "";
                                String strWidths = "";
                                for (int i = 0; i < mUploadPath.size(); i++) {
                                    // Each value gets a trailing slash that the substring calls
                                    // strip, e.g. keys a and b give "a/b/" then "a/b".
                                    strKeys += picKeys[i] + "/";
                                    strHeights += picHeights[i] + "/";
                                    strWidths += picWidths[i] + "/";
                                }
                                strKeys = strKeys.substring(0, strKeys.length() - 1);
                                strHeights = strHeights.substring(0, strHeights.length() - 1);
                                strWidths = strWidths.substring(0, strWidths.length() - 1);

                                submit_image(strKeys, strHeights, strWidths);
                            } else {
                                Print.release("取消上传服务器");
                                current_count = 0;
                                picKeys = new String[MAX_SELECT_COUNT];
                                picHeights = new String[MAX_SELECT_COUNT];
                                picWidths = new String[MAX_SELECT_COUNT];
                            }
                        }
                    } else {
                        // Any failed image closes the dialog, sets isCancelled so the other
                        // uploads stop through the signal, and reports key, info and response to
                        // the log endpoint.
                        Print.debug("sendFeedba ck");
                        UploadDialog.dismiss();
                        isCancelled = true;

                        String stack = "Android-LOG：key:" + key;
                        if (info != null) {
                            stack += "\ninfo:" + info.toString();
                        }
                        if (response != null) {
                            stack += "\nresponse:" + response.toString();
                        }
                        sendLog("qiniu_upload_pictrue", stack);
                    }
                }
            }, new UploadOptions(null, null, false, null, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    Print.debug("UpCancellationSignal");
                    return isCancelled;
                }
            }));
        }
    }

    /**
     * Posts the description, plus the joined image data when given, to the create endpoint, or
     * with the post id to the edit endpoint in edit mode.
     */
    private void submit_image(String picKeys, String picHeights, String picWidths) {
        final Map<String, String> params = new HashMap<>();
        String url = Constant.submitPosts;

        // 内容
        params.put("description", mEdtDesc.getText().toString());

        if (postsBean != null) {
            params.put("pid", postsBean.getPid());
            url = Constant.editPosts;
        }

        // picKeys等数据为正常上传流程的返回参数
        if (picKeys != null && !picKeys.isEmpty() &&
                picHeights != null && !picHeights.isEmpty() &&
                picWidths != null && !picWidths.isEmpty()) {
            params.put("key", picKeys);
            params.put("height", picHeights);
            params.put("width", picWidths);
        }

        MyRequest<BaseResp> request = new MyRequest<>(Request.Method.POST, BaseResp.class, url, new Response.Listener<BaseResp>() {
            @Override
            public void onResponse(BaseResp response) {
                // A new post refreshes only the home list; an edit also refreshes the detail and
                // search screens before the activity closes.
                if ("success".equals(response.getResult())) {
                    if (postsBean == null) {
                        Intent intent = new Intent();
                        intent.setAction("RefreshHomeData");
                        intent.putExtra("what", "refresh");
                        sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("RefreshHomeData");
                        intent.putExtra("what", "refresh_home_data");
                        sendBroadcast(intent);

                        intent = new Intent();
                        intent.setAction("RefreshDetailData");
                        intent.putExtra("what", "refresh_detail_data");
                        sendBroadcast(intent);

                        intent = new Intent();
                        intent.setAction("RefreshSearchData");
                        intent.putExtra("what", "refresh");
                        sendBroadcast(intent);
                    }
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                isCancelled = true;
                int statusCode = 0;
                if (null != error.networkResponse) {
                    statusCode = error.networkResponse.statusCode;
                }
                // Any status of 400 or more is treated as an expired login and clears it; no
                // response at all leaves statusCode 0 and shows the network tip.
                if (statusCode >= 400) {
                    APP.showTip(mContext, "身份信息失效，请重新登陆");
                    APP.clearLogin();
                } else {
                    APP.showTip(mContext, "请检查网络");
                }
            }
        }, params);
        APP.getQueue().add(request);
    }

    /**
     * A logged-out user is sent to the login screen instead of uploading.
     */
    public void toUpload(View view) {
        if (APP.isLogin()) {
            List<String> tempPath = new ArrayList<>();
            tempPath.addAll(mSelectPath);
            if (tempPath.contains("add_picture")) {
                tempPath.remove("add_picture");
            }
            toUploadPic(view);
        } else {
            LoginActivity.startAction(mContext);
        }
    }

    /**
     * Asks for confirmation before closing so edits are not lost by a stray tap.
     */
    public void toBack(View view) {
        TipDialog.createDialog(mContext, "是否放弃本次编辑", "确定", "取消", new TipDialog.DialogListener() {
            @Override
            public void PositiveListener() {
                finish();
            }

            @Override
            public void NegativeListener() {

            }
        });
    }

    /**
     * Routes the system back key through the same confirmation as the back button.
     */
    @Override
    public void onBackPressed() {
        toBack(null);
    }

    /**
     * Posts a module name and text to the crash endpoint; the reply is ignored and an error is
     * only printed.
     */
    private void sendLog(String module, String stack) {
        Map<String, String> params = new HashMap<>();
        params.put("module", module);
        params.put("stack", stack);
        MyRequest<BaseResp> request = new MyRequest<>(Request.Method.POST, BaseResp.class, Constant.crash, new Response.Listener<BaseResp>() {
            @Override
            public void onResponse(BaseResp response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }, params);
        APP.getQueue().add(request);
    }
}
