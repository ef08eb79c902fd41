/*
 * Runs the real-name certification screen: it shows the user's certification status, edits name,
 * sex, hospital, department and job title through dialogs, takes up to three certificate photos
 * and submits everything. Submission is a chain: submit_profile checks and posts the profile
 * fields, and on success toAuth requests one upload token per photo. getToken stores that photo's
 * key and pixel size by index and passes the file to submit2qiniu, which shrinks and compresses it
 * on a worker thread and posts an UploadBean to handler. handler uploads the bytes through
 * UploadManager, and once every photo has succeeded, submit_cert posts the joined keys and sizes.
 * mSelectPaths is shared by the grid adapter, the picker, saved state and the upload loop; while
 * it has fewer than MAX_PICK_COUNT entries it also holds the ADD_PICTURE placeholder at the end.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.UploadBean;
import com.lanvivio.yixueyingxiang.app.bean.UserInfoBean;
import com.lanvivio.yixueyingxiang.app.bean.response.BaseResp;
import com.lanvivio.yixueyingxiang.app.bean.response.EditInfoResp;
import com.lanvivio.yixueyingxiang.app.bean.response.TokenResp;
import com.lanvivio.yixueyingxiang.app.bean.response.UserInfoResp;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.application.UploadManager;
import com.lanvivio.yixueyingxiang.app.framework.constants.Constants;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.permission.PermissionRequest;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.PictureUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.CellView;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.CommonDialog;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.DepartmentPickerDialog;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.SexPickerDialog;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.TitlePickerDialog;
import com.lanvivio.yixueyingxiang.app.upload.activity.ImagePickerActivity;
import com.lanvivio.yixueyingxiang.app.upload.adapter.UploadImagesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthActivity extends CommonActivity {

    /**
     * These cells are what the user sees, and submit_profile sends their values rather than the
     * fields of mUser.
     */
    private CellView mCelRealName, mCelSex, mCelHospital, mCelDepartment, mCelJobTitle;
    private GridView mGridView;
    private UploadImagesAdapter mUploadImagesAdapter;
    private TextView mAuth, mAuthImage, mAuthTip;
    /**
     * Loaded from local storage in initView and replaced by the server copy in checkUpdate; the
     * modify dialogs write edits into it as well as into the cells.
     */
    private UserInfoBean mUser;
    /**
     * Picked photo paths plus, when there is room, the ADD_PICTURE placeholder; the same list is
     * given to the grid adapter and the image picker.
     */
    private ArrayList<String> mSelectPaths = new ArrayList<>();
    /**
     * Indexed by photo position and filled by getToken; only the first photoCount() slots are read
     * by submit_cert, and that count never exceeds MAX_PICK_COUNT.
     */
    private String[] picKeys = new String[5];
    private String[] picHeights = new String[5];
    private String[] picWidths = new String[5];
    /**
     * Matched in onActivityResult to pick out the image picker's result.
     */
    private static final int REQUEST_PICK_IMAGES = 0x327;
    /**
     * The placeholder is appended only while the list has fewer than this many entries, so three
     * photos leave no add cell.
     */
    private static final int MAX_PICK_COUNT = 3;
    /**
     * Also used as the Bundle key under which mSelectPaths is saved and restored.
     */
    public static final String ADD_PICTURE = "add_picture";
    /**
     * Successful uploads in the current batch; toAuth resets it before issuing uploads, and it is
     * reset again after submit_cert is triggered.
     */
    protected int count;
    /**
     * Built with the looper of the thread constructing the activity, so messages sent from
     * submit2qiniu's worker thread are handled on that thread, where views may be touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            UploadBean bean = (UploadBean) message.obj;
            // A missing or empty byte array stops this photo: the user is asked to pick again and
            // loading ends. count does not advance, so submit_cert is not reached for this batch.
            if (bean.getByteStream() == null || bean.getByteStream().length <= 0) {
                mAuth.setEnabled(true);
                showSnackBar("请重新选择图片");
                dismissLoadingDialog();
                return false;
            }

            // Uploads the compressed bytes under the key and token issued for this photo; the
            // completion callback counts successes toward the batch total.
            UploadManager.getInstance().put(bean.getByteStream(), bean.getKey(), bean.getToken(), new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (info.isOK()) {
                        count++;
                        // Every path except the trailing ADD_PICTURE placeholder is uploaded, so
                        // the certificate is submitted once the success count reaches the photo
                        // count. For example, with two photos plus the placeholder submit_cert
                        // runs after the second success. A failed upload is never counted; it
                        // shows a message and dismisses the loading dialog.
                        if (count == photoCount()) {
                            submit_cert();
                            count = 0;
                        }
                    } else {
                        // A failed upload leaves count short of the total, so the certificate is
                        // not submitted for this batch.
                        showSnackBar("图片上传失败");
                        dismissLoadingDialog();
                    }
                }
            }, null);
            return false;
        }
    });

    /**
     * Opens the screen without expecting a result.
     */
    public static void startAction(Context context) {
        Intent intent = new Intent(context, AuthActivity.class);
        context.startActivity(intent);
    }

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException;
     * submit_cert sets RESULT_OK for the caller on success.
     */
    public static void startAction(Context context, int requestCode) {
        Intent intent = new Intent(context, AuthActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initHeadViews(View header) {
        super.initHeadViews(header);
        setTitle("实名认证");
        // The left header button routes through back() so that discarding picked photos needs
        // confirmation.
        mLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    @Override
    public void initBodyViews(View content) {
        // Records an analytics event each time the body views are set up.
        MobclickAgent.onEvent(mContext, "authentication");
        mAuthImage = (TextView) getView(R.id.auth_image);
        mGridView = (GridView) getView(R.id.upload_grid);
        mAuth = (TextView) getView(R.id.auth);
        mAuthTip = (TextView) getView(R.id.auth_tip);
        mCelRealName = ((CellView) getView(R.id.auth_real_name));
        mCelSex = ((CellView) getView(R.id.auth_sex));
        mCelHospital = ((CellView) getView(R.id.auth_hospital));
        mCelDepartment = ((CellView) getView(R.id.auth_department));
        mCelJobTitle = ((CellView) getView(R.id.auth_job_title));

        // The delete icon in a grid cell opens a confirmation dialog, and only the confirm button
        // calls deletePath.
        mUploadImagesAdapter = new UploadImagesAdapter(mContext, mSelectPaths, new UploadImagesAdapter.OnDeleteImageListener() {
            @Override
            public void onDelete(View v, final String imagePath) {
                new CommonDialog(mContext).buildMessageDialog().setTitle("提示")
                        .setMessage("是否删除该图片？")
                        .setConfirmBtnOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deletePath(imagePath);
                            }
                        });
            }
        });
        mGridView.setAdapter(mUploadImagesAdapter);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        // Renders from the locally stored user first, then refreshes from the server, which calls
        // initView again.
        initView();
        checkUpdate();
    }


    private void initView() {
        mUser = LoginUserProvider.loadLocalUserInfo();
        if (mUser.getCert_status() == Constants.CERT_STATUS_NO) {
            mAuthTip.setVisibility(View.GONE);
            getView(R.id.auth_layout).setVisibility(View.VISIBLE);
        }
        if (mUser.getCert_status() == Constants.CERT_STATUS_TODO) {
            if (TextUtils.isEmpty(mUser.getCert_deny_reason())) {
                mAuthTip.setVisibility(View.VISIBLE);
                getView(R.id.auth_layout).setVisibility(View.GONE);
                mAuthTip.setText(getString(R.string.auth_todo_tip));
                mAuthTip.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.mipmap.icon_auth_status_todo), null, null);
            } else {
                mAuthTip.setVisibility(View.VISIBLE);
                mAuthTip.setText(mUser.getCert_deny_reason());
                mAuthTip.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.mipmap.icon_auth_status_error), null, null);
                getView(R.id.auth_layout).setVisibility(View.VISIBLE);
            }
        }
        mCelRealName.setValue(mUser.getReal_name());
        mCelSex.setValue(mUser.getGender());
        mCelHospital.setValue(mUser.getHospital());
        mCelDepartment.setValue(mUser.getDepartment());
        mCelJobTitle.setValue(mUser.getJob_title());
    }

    /**
     * Removing a photo re-adds the placeholder at the end when there is room. For example, three
     * photos and no placeholder become two photos plus the placeholder, size 3, and the grid
     * stays. Deleting the last photo leaves only the placeholder, size 1, so the prompt view
     * returns.
     */
    private void deletePath(String imagePath) {
        mSelectPaths.remove(imagePath);
        if (mSelectPaths.size() < MAX_PICK_COUNT && !mSelectPaths.contains(ADD_PICTURE)) {
            mSelectPaths.add(ADD_PICTURE);
        }
        mUploadImagesAdapter.notifyDataSetChanged();
        if (mSelectPaths.size() > 1) {
            mAuthImage.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        } else {
            mAuthImage.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListeners() {
        mCelRealName.setOnClickListener(this);
        mCelSex.setOnClickListener(this);
        mCelHospital.setOnClickListener(this);
        mCelDepartment.setOnClickListener(this);
        mCelJobTitle.setOnClickListener(this);
        mAuth.setOnClickListener(this);
        mAuthImage.setOnClickListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Only the placeholder cell reacts to a tap, opening the picker; tapping a photo
                // does nothing here.
                if (ADD_PICTURE.equals(mSelectPaths.get(position))) {
                    startChosePicture();
                }
            }
        });
    }

    @Override
    protected void onClickEvent(int id, View v) {
        // Routes each registered view id to its action; the auth button starts the submission
        // chain.
        switch (id) {
            case R.id.auth:
                submit_profile();
                break;
            case R.id.auth_department:
                modifyDepartment();
                break;
            case R.id.auth_hospital:
                modifyHospital();
                break;
            case R.id.auth_image:
                startChosePicture();
                break;
            case R.id.auth_job_title:
                modifyTitle();
                break;
            case R.id.auth_real_name:
                modifyRealName();
                break;
            case R.id.auth_sex:
                modifySex();
                break;
            default:
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_auth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the picked paths, placeholder included, before the views are built.
        // onRestoreInstanceState does the same, and both clear the list first, so the second
        // restore replaces the entries rather than doubling them.
        if (savedInstanceState != null) {
            ArrayList<String> savePaths = savedInstanceState.getStringArrayList(ADD_PICTURE);
            if (savePaths != null && savePaths.size() > 0) {
                mSelectPaths.clear();
                mSelectPaths.addAll(savePaths);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The placeholder is saved along with the real paths, so it comes back in the same
        // position.
        outState.putStringArrayList(ADD_PICTURE, mSelectPaths);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            ArrayList<String> savePaths = savedInstanceState.getStringArrayList(ADD_PICTURE);
            if (savePaths != null && savePaths.size() > 0) {
                mSelectPaths.clear();
                mSelectPaths.addAll(savePaths);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful pick replaces the whole selection with the picker's "select_result" list;
        // an empty list brings back the prompt view.
        if (requestCode == REQUEST_PICK_IMAGES && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> pathList = data.getStringArrayListExtra("select_result");
            mSelectPaths.clear();
            if (!CollectionsUtil.isEmpty(pathList)) {
                mAuthImage.setVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
                mSelectPaths.addAll(pathList);
            } else {
                mAuthImage.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.GONE);
            }
        }
        // This runs for every result, including a cancelled pick, so it restores the placeholder
        // that startChosePicture removed before opening the picker.
        if (mSelectPaths.size() < MAX_PICK_COUNT && !mSelectPaths.contains(ADD_PICTURE)) {
            mSelectPaths.add(ADD_PICTURE);
        }
        // Resetting the adapter redraws the grid from the updated list.
        mGridView.setAdapter(mUploadImagesAdapter);
    }

    /**
     * 检查是否有更新
     */
    private void checkUpdate() {
        // Fetches the profile for the logged-in user id, saves it locally and re-renders; a
        // failure is only logged, so the local copy stays on screen.
        objectGetRequest(Urls.PROFILE + "?userid=" + LoginUserProvider.getUserId(), UserInfoResp.class, new RequestCallback<UserInfoResp>() {
            @Override
            public void onSuccess(UserInfoResp userInfoResp) {
                mUser = userInfoResp.getData();
                LoginUserProvider.saveUserInfo(mUser);
                initView();
            }

            @Override
            public void onFailure(String msg) {
                LogE(msg);
            }
        });
    }

    /**
     * 修改科室
     */
    private void modifyDepartment() {
        // Joins the two picker values with one space. For example, "A" and "B" become "A B", which
        // is stored in both the cell and mUser.
        new DepartmentPickerDialog(this).setTitle("科室选择").setTitleBackgroundResource(R.drawable.dialog_title_bg).setOnValueChangedListener(new DepartmentPickerDialog.OnValueChangedListener() {
            @Override
            public void onChanged(String value1, String value2) {
                String department = value1 + " " + value2;
                mCelDepartment.setValue(department);
                mUser.setDepartment(department);
            }
        });
    }

    /**
     * 修改所在医院
     */
    private void modifyHospital() {
        // Opens an input dialog prefilled with the current hospital. The filter accepts only text
        // of two or more characters, so "A" is rejected and "AB" passes; it also supplies the
        // warning text for rejected input.
        final CommonDialog dialog = new CommonDialog(this);
        dialog.buildInputDialog()
                .setTitle("所在医院")
                .setMessage(mCelHospital.getValue())
                .setConfirmBtnOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCelHospital.setValue(dialog.getEditTextContent());
                        mUser.setHospital(dialog.getEditTextContent());
                    }
                })
                .setTextFilter(new CommonDialog.TextInputFilter() {

                    @Override
                    public boolean isValid(String txt) {
                        return !TextUtils.isEmpty(txt) && txt.length() > 1;
                    }

                    @Override
                    public String warningMessage(String txt) {
                        return "请填写完整医院名称";
                    }
                });
    }

    /**
     * 修改职称
     */
    private void modifyTitle() {
        // The chosen title goes into both the cell and mUser.
        new TitlePickerDialog(this).setTitle("职称选择").setTitleBackgroundResource(R.drawable.dialog_title_bg).setOnValueChangedListener(new TitlePickerDialog.OnValueChangedListener() {
            @Override
            public void onChanged(String value) {
                mCelJobTitle.setValue(value);
                mUser.setJob_title(value);
            }
        });
    }

    /**
     * 修改性别
     */
    private void modifySex() {
        // The dialog starts selected only when the cell currently holds the literal "男"; any other
        // value, including an empty one, starts unselected.
        new SexPickerDialog(this)
                .setTitle("性别")
                .setSelected("男".equals(mCelSex.getValue()))
                .setOnSelectChangedListener(new SexPickerDialog.OnSelectChangedListener() {
                    @Override
                    public void onChanged(String value) {
                        mCelSex.setValue(value);
                        mUser.setGender(value);
                    }
                });
    }

    /**
     * 修改真实姓名
     */
    private void modifyRealName() {
        // Applies the same two-character minimum as the hospital dialog, with its own warning
        // text.
        final CommonDialog dialog = new CommonDialog(this);
        dialog.buildInputDialog()
                .setTitle("真实姓名")
                .setMessage(mCelRealName.getValue())
                .setConfirmBtnOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCelRealName.setValue(dialog.getEditTextContent());
                        mUser.setReal_name(dialog.getEditTextContent());
                    }
                })
                .setTextFilter(new CommonDialog.TextInputFilter() {

                    @Override
                    public boolean isValid(String txt) {
                        return !TextUtils.isEmpty(txt) && txt.length() > 1;
                    }

                    @Override
                    public String warningMessage(String txt) {
                        return "请填写真实姓名";
                    }
                });
    }

    /**
     * The photos picked: every path but the ADD_PICTURE placeholder.
     */
    private int photoCount() {
        return mSelectPaths.contains(ADD_PICTURE) ? mSelectPaths.size() - 1 : mSelectPaths.size();
    }

    /**
     * 遍历图片，逐张获取上传token
     */
    public void toAuth() {
        // The ADD_PICTURE placeholder, last when present, is left out. For example, with two
        // photos plus the placeholder, size is 2; with MAX_PICK_COUNT photos there is none.
        int size = photoCount();
        count = 0;
        if (size > 0) {
            // All token requests go out at once and may finish in any order. Passing the index
            // keeps each key and size stored beside its own path.
            for (int i = 0; i < size; i++) {
                LogD("mSelectPaths:" + mSelectPaths.get(i));
                getToken(i, mSelectPaths.get(i));
            }
        } else {
            showSnackBar("请选择证件照");
            dismissLoadingDialog();
        }

    }

    /**
     * 获取七牛token
     */
    private void getToken(final int position, final String path) {
        // Requests a fresh upload key and token for one photo. The photo is sent to submit2qiniu
        // only when a non-empty token comes back; a request failure ends loading.
        objectGetRequest(Urls.GET_TOKEN, TokenResp.class, new RequestCallback<TokenResp>() {
            @Override
            public void onSuccess(TokenResp resp) {
                String key = resp.getKey();
                String token = resp.getToken();
                if (!TextUtils.isEmpty(token)) {
                    // Width and height are read only for a usable path, but the upload is
                    // attempted either way.
                    if (!TextUtils.isEmpty(path) && !"/".equals(path)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Bounds-only decoding fills outWidth and outHeight without loading the
                        // pixels into memory.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        picKeys[position] = key;
                        picHeights[position] = options.outHeight + "";
                        picWidths[position] = options.outWidth + "";
                    }
                    submit2qiniu(path, key, token);
                } else {
                    showSnackBar("服务器错误");
                }
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 提交证件照信息至我们服务器
     */
    private void submit_cert() {
        // Builds slash-separated lists and then drops the trailing slash. For example, keys k0 and
        // k1 give "k0/k1/" and then "k0/k1". At least one photo is needed or substring gets index
        // -1; callers reach this only after count equals photoCount(), which is then at least one.
        Map<String, Object> params = new HashMap<>();
        String key = "", height = "", width = "";
        for (int i = 0; i < photoCount(); i++) {
            key += picKeys[i] + "/";
            height += picHeights[i] + "/";
            width += picWidths[i] + "/";
        }
        params.put("key", key.substring(0, key.length() - 1));
        params.put("height", height.substring(0, height.length() - 1));
        params.put("width", width.substring(0, width.length() - 1));

        objectPostRequest(Urls.SUBMIT_CERT, params, BaseResp.class, new RequestCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                if ("success".equals(resp.getResult())) {
                    // Saves the status as "1" locally so the submission is remembered, then
                    // returns RESULT_OK to a caller that used startActivityForResult.
                    PreUtil.saveString("cert_status", "1");//本地保存上传图片状态
                    setResult(RESULT_OK);
                    finish();
                    showToast("资料已上传成功，请耐心等待审核结果");
                } else {
                    showSnackBar(resp.getReason());
                }
            }

            @Override
            public void onFailure(String msg) {
                showSnackBar("认证失败");
            }

            // Loading is dismissed here, at the end of the request, rather than in the two outcome
            // branches.
            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }


    /**
     * 上传图片至七牛
     */
    private void submit2qiniu(final String path, final String key, final String token) {
        // Decoding and compression run on a new thread, and the result goes back through handler.
        // The bitmap is scaled with bounds 720 and 1080, and 150 is passed to compressBitmap as
        // given. A null bitmap sends no message.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap smallBitmap = PictureUtil.makeSmallerBitmap(path, 720, 1080);
                if (smallBitmap != null) {
                    byte[] byteStream = PictureUtil.compressBitmap(smallBitmap, 150, path);
                    // Message.obtain takes a message from the shared pool instead of allocating a
                    // new one.
                    Message message = Message.obtain();
                    message.obj = new UploadBean(key, token, byteStream);
                    handler.sendMessage(message);
                }
            }
        });
        thread.start();
    }

    /**
     * 选择照片
     **/
    private void startChosePicture() {
        // Opens the picker only after the camera permission is granted.
        PermissionRequest permissionRequest = new PermissionRequest(this, new PermissionRequest.CallBack() {
            @Override
            public void onSuccess() {
                // The placeholder is removed so the picker receives only real paths as the current
                // selection; onActivityResult adds it back.
                mSelectPaths.remove(ADD_PICTURE);
                ImagePickerActivity.startAction(AuthActivity.this, REQUEST_PICK_IMAGES, mSelectPaths, MAX_PICK_COUNT);
            }
        });
        permissionRequest.camera();
    }


    /**
     * Reads the values from the cells and checks them in order, stopping at the first empty one
     * with its own message. Loading starts only after all checks pass and is later ended by a
     * failure branch or by submit_cert.
     */
    private void submit_profile() {
        Map<String, Object> params = new HashMap<>();
        String realName = mCelRealName.getValue();
        String sex = mCelSex.getValue();
        String hospital = mCelHospital.getValue();
        String dep = mCelDepartment.getValue();
        String job = mCelJobTitle.getValue();

        if (TextUtils.isEmpty(realName)) {
            showSnackBar("请填写真实姓名");
            return;
        }
        if (TextUtils.isEmpty(sex)) {
            showSnackBar("请填写性别");
            return;
        }
        if (TextUtils.isEmpty(hospital)) {
            showSnackBar("请填写医院");
            return;
        }
        if (TextUtils.isEmpty(dep)) {
            showSnackBar("请选择科室");
            return;
        }
        if (TextUtils.isEmpty(job)) {
            showSnackBar("请选择职称");
            return;
        }
        params.put("real_name", realName);
        params.put("gender", sex);
        params.put("hospital", hospital);
        params.put("department", dep);
        params.put("job_title", job);
        showLoadingDialog("认证中...");
        objectPostRequest(Urls.SUBMIT_PROFILE, params, EditInfoResp.class, new RequestCallback<EditInfoResp>() {
            @Override
            public void onSuccess(EditInfoResp resp) {
                if ("success".equals(resp.getResult())) {
                    // A non-"success" result dismisses the loading dialog and shows the reason.
                    toAuth();
                } else {
                    dismissLoadingDialog();
                    showSnackBar(resp.getReason());
                }
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
                showSnackBar("保存失败");
            }
        });
    }

    /**
     * The placeholder takes one slot, so a size above one means at least one photo has been
     * picked. For example, one photo plus the placeholder is size 2, which asks for confirmation
     * before leaving.
     */
    private void back() {
        if (mSelectPaths.size() > 1) {
            new CommonDialog(mContext).buildMessageDialog().setTitle("提示")
                    .setMessage("是否放弃认证？")
                    .setConfirmBtnOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        } else {
            finish();
        }
    }
}
