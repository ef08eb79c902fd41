/*
 * Lets the logged-in user view and edit their profile. Rows are filled first from the locally
 * cached user and then refreshed from the server. Each row's dialog writes the new value into both
 * the row and mUser, then calls updateSaveBtn, which compares the row texts with the stored copy.
 * Saving with a new avatar runs getToken, then submit2QiNiu, then submit_profile; without one it
 * calls submit_profile directly. A successful submit calls checkUpdate(true), which re-caches the
 * user, returns "is_complete" to the caller and finishes. The nickname is not part of that form:
 * it is posted on its own as soon as the dialog confirms.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.core.content.FileProvider;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.MessageEvent;
import com.lanvivio.yixueyingxiang.app.bean.UserInfoBean;
import com.lanvivio.yixueyingxiang.app.bean.response.BaseResp;
import com.lanvivio.yixueyingxiang.app.bean.response.EditInfoResp;
import com.lanvivio.yixueyingxiang.app.bean.response.TokenResp;
import com.lanvivio.yixueyingxiang.app.bean.response.UserInfoResp;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.application.UploadManager;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.permission.PermissionRequest;
import com.lanvivio.yixueyingxiang.app.framework.utils.FileUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.FormUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.PictureUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.CelLabel;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.CommonDialog;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.DepartmentPickerDialog;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.OperateDialog;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.SexPickerDialog;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.TitlePickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 用户编辑个人信息
 */
public class EditUserInfoActivity extends CommonActivity {
    /**
     * Request codes that onActivityResult switches on. Both the camera and album results lead into
     * doCropPhoto, whose result comes back under REQUEST_PHOTO_ZOOM.
     */
    private static final int REQCODE_AVATAR_CAMERA = 803;//头像——相机
    private static final int REQCODE_AVATAR_PICTURE = 804;//头像——相册
    private static final int REQUEST_PHOTO_ZOOM = 805; //头像裁切处理
    /**
     * Passed to AuthActivity.startAction; its OK result marks the certificate row as pending
     * review.
     */
    public static final int REQUEST_AUTH = 806; //认证
    /**
     * Used by startAction, so the calling activity receives this screen's RESULT_OK intent,
     * carrying "is_complete", under this code.
     */
    private static final int REQCODE_CERT_PROFILE = 1;//获取修改后的个人信息
    private CircleImageView mAvatar;
    private CelLabel mCelNickName;
    private CelLabel mCelRealName;
    private CelLabel mCelSex;
    private CelLabel mCelHospital;//所属医院
    private CelLabel mCelDepartment;//科室
    private CelLabel mCelJobTitle;//职称
    private CelLabel mCelCert;
    private Button mSaveBtn;
    /**
     * Holds the camera output Uri first, then doCropPhoto overwrites it with the crop output file
     * that REQUEST_PHOTO_ZOOM reads.
     */
    private Uri fileUri; //拍照保存的图片url
    /**
     * Working copy of the user that the dialogs write into; checkUpdate replaces it with the
     * server's copy.
     */
    private UserInfoBean mUser;
    /**
     * Copied from the submit response and returned to the caller as "is_complete".
     */
    private boolean IsComplete = false;
    /**
     * Set only after a cropped image decodes. When non-null, Save goes through the upload path,
     * and the file is deleted after the final refresh.
     */
    private Uri avatarUri;
    /**
     * The avatar has no stored value to compare against, so this flag alone makes checkIsModify
     * report a change.
     */
    private boolean avatarChanged = false;

    /**
     * Casts context to Activity, so the caller must pass an Activity or the cast throws.
     */
    public static void startAction(Context context) {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        ((Activity) context).startActivityForResult(intent, REQCODE_CERT_PROFILE);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_edit_user_info;
    }

    @Override
    protected void initHeadViews(View view) {
        super.initHeadViews(view);
        setTitle("编辑个人资料");
        // The header back arrow goes through toBackFinish, so unsaved edits prompt before closing.
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBackFinish();
            }
        });
    }

    @Override
    public void initBodyViews(View view) {
        mAvatar = getView(R.id.edit_info_avatar);
        mCelNickName = getView(R.id.edit_info_cel_nickname);
        mCelRealName = getView(R.id.edit_info_cel_real_name);
        mCelSex = getView(R.id.edit_info_cel_sex);
        mCelHospital = getView(R.id.edit_info_cel_hospital);
        mCelDepartment = getView(R.id.edit_info_cel_department);
        mCelJobTitle = getView(R.id.edit_info_cel_job_title);
        mSaveBtn = getView(R.id.edit_user_info_btn_save);
        mCelCert = getView(R.id.edit_info_cel_cert);
        // The cached user is shown straight away. initView calls getters on it without a null
        // check, so a local copy must exist; dealLogicAfterInitViews then refreshes it.
        mUser = LoginUserProvider.loadLocalUserInfo();
        initView(mUser);

    }

    @Override
    protected void dealLogicAfterInitViews() {
        // false means refresh mUser and redraw the rows without finishing the screen.
        checkUpdate(false);
    }

    @Override
    protected void setListeners() {
        // Every row uses the activity as its listener, and the base class routes the click to
        // onClickEvent by view id.
        mSaveBtn.setOnClickListener(this);
        mCelNickName.setOnClickListener(this);
        mCelRealName.setOnClickListener(this);
        mCelSex.setOnClickListener(this);
        mCelHospital.setOnClickListener(this);
        mCelDepartment.setOnClickListener(this);
        mCelJobTitle.setOnClickListener(this);
        mCelJobTitle.setOnClickListener(this);
        mCelCert.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(int id, View v) {

        switch (id) {
            case R.id.edit_info_cel_real_name:
                modifyRealName();
                break;
            case R.id.edit_info_avatar:
                // Both the camera and album choices sit behind the camera permission; the picker
                // dialog only appears once it is granted.
                new PermissionRequest(mContext, new PermissionRequest.CallBack() {
                    @Override
                    public void onSuccess() {
                        showFetchPictureDialog();
                    }
                }).camera();
                break;
            case R.id.edit_info_cel_sex:
                modifySex();
                break;
            case R.id.edit_info_cel_job_title:
                modifyTitle();
                break;
            case R.id.edit_info_cel_hospital:
                modifyHospital();
                break;
            case R.id.edit_info_cel_department:
                modifyDepartment();
                break;
            case R.id.edit_user_info_btn_save:
                // With a new avatar, the form is sent only after the upload returns a key.
                // Otherwise an empty key and zero size make submit_profile leave out the avatar
                // fields.
                if (avatarUri != null) {
                    getToken();
                } else
                    submit_profile("", 0, 0);
                break;
            case R.id.edit_info_cel_nickname:
                modifyNickName();
                break;
            case R.id.edit_info_cel_cert:
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        if (mUser != null) {
                            // Status 0 opens the certification screen, 1 means under review and 2
                            // means certified; any other value does nothing.
                            switch (mUser.getCert_status()) {
                                case 0:
                                    AuthActivity.startAction(mContext, REQUEST_AUTH);
                                    break;
                                case 1:
                                    showSnackBar("审核中，请耐心等待");
                                    break;
                                case 2:
                                    showSnackBar("已认证");
                                    break;
                            }
                        }
                    }
                });
                break;

        }
    }

    /**
     * The picker yields two strings joined by a space, for example "A" and "B" become "A B", and
     * that joined text is stored as the department.
     */
    private void modifyDepartment() {
        new DepartmentPickerDialog(this).setTitle("科室选择")
                .setTitleBackgroundResource(R.drawable.dialog_title_bg)
                .setOnValueChangedListener(new DepartmentPickerDialog.OnValueChangedListener() {
                    @Override
                    public void onChanged(String str1, String str2) {
                        String notice = str1 + " " + str2;
                        mCelDepartment.setCelNotice(notice);
                        mUser.setDepartment(notice);
                        updateSaveBtn();
                    }
                });

    }

    /**
     * Input dialog pre-filled with the current row text. The filter rejects empty or one-character
     * input, so "A" fails and "AB" passes. Confirming updates the row and mUser, then re-checks
     * the Save button.
     */
    private void modifyHospital() {
        CommonDialog mEditDialog = new CommonDialog(this);
        mEditDialog.buildInputDialog().setTitle("所在医院")
                .setMessage(mCelHospital.getCelNoticeText().toString())
                .setConfirmBtnOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCelHospital.setCelNotice(mEditDialog.getEditTextContent());
                        mUser.setHospital(mEditDialog.getEditTextContent());
                        updateSaveBtn();
                    }
                }).setTextFilter(new CommonDialog.TextInputFilter() {
            @Override
            public boolean isValid(String msg) {
                return !TextUtils.isEmpty(msg) && msg.length() > 1;
            }

            @Override
            public String warningMessage(String msg) {
                return "请填写完整医院名称";
            }
        });
    }

    private void modifyTitle() {
        new TitlePickerDialog(this).setTitle("职称选择")
                .setTitleBackgroundResource(R.drawable.dialog_title_bg)
                .setOnValueChangedListener(new TitlePickerDialog.OnValueChangedListener() {
                    @Override
                    public void onChanged(String title) {
                        mCelJobTitle.setCelNotice(title);
                        mUser.setJob_title(title);
                        updateSaveBtn();
                    }
                });
    }

    private void modifySex() {
        // Pre-selects the first choice when the row currently reads 男.
        new SexPickerDialog(this).setTitle("性别")
                .setSelected(("男".equals(mCelSex.getCelNoticeText().toString())))
                .setOnSelectChangedListener(new SexPickerDialog.OnSelectChangedListener() {
                    @Override
                    public void onChanged(String value) {
                        mCelSex.setCelNotice(value);
                        mUser.setGender(value);
                        updateSaveBtn();
                    }
                });
    }

    /**
     * Same shape as the hospital dialog: the real name must be at least two characters long.
     */
    private void modifyRealName() {
        CommonDialog mEditDialog = new CommonDialog(this);
        mEditDialog.buildInputDialog().setTitle("真实姓名")
                .setMessage(mCelRealName.getCelNoticeText().toString())
                .setConfirmBtnOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCelRealName.setCelNotice(mEditDialog.getEditTextContent());
                        mUser.setReal_name(mEditDialog.getEditTextContent());
                        updateSaveBtn();
                    }
                }).setTextFilter(new CommonDialog.TextInputFilter() {
            @Override
            public boolean isValid(String msg) {
                return !TextUtils.isEmpty(msg) && msg.length() > 1;
            }

            @Override
            public String warningMessage(String msg) {
                return "请填写真实姓名";
            }
        });
    }

    /**
     * Pre-filled from LoginUserProvider.getAuthorName. A confirmed name that differs from it is
     * posted at once by modifyNickName(String); an unchanged name sends nothing.
     */
    private void modifyNickName() {
        CommonDialog mEditDialog = new CommonDialog(this);
        mEditDialog.buildInputDialog().setTitle("编辑昵称")
                .setMessage(LoginUserProvider.getAuthorName())
                .setConfirmBtnOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!LoginUserProvider.getAuthorName().equals(mEditDialog.getEditTextContent())) {
                            modifyNickName(mEditDialog.getEditTextContent());
                        }
                    }
                }).setTextFilter(new CommonDialog.TextInputFilter() {
            @Override
            public boolean isValid(String msg) {
                // Both methods test empty first and then FormUtil.isValidNickName, so the warning
                // matches whichever check failed; "" is returned only when both pass.
                return !TextUtils.isEmpty(msg) && FormUtil.isValidNickName(msg);
            }

            @Override
            public String warningMessage(String msg) {
                if (TextUtils.isEmpty(msg)) return "昵称不能为空";
                if (!FormUtil.isValidNickName(msg)) return "仅限字母、数字和汉字";
                return "";
            }
        });
    }

    /**
     * The nickname comes from the "author_name" preference rather than from info. The certificate
     * label reads mUser, and every caller passes mUser as info.
     */
    private void initView(UserInfoBean info) {
        mCelNickName.setCelNotice(PreUtil.loadString("author_name", ""));
        mCelRealName.setCelNotice(info.getReal_name());
        mCelSex.setCelNotice(info.getGender());
        mCelJobTitle.setCelNotice(info.getJob_title());
        mCelHospital.setCelNotice(info.getHospital());
        mCelDepartment.setCelNotice(info.getDepartment());
        // Any status outside 0 to 2 is shown the same as 0.
        switch (mUser.getCert_status()) {
            case 0:
                mCelCert.setCelNotice("未认证");
                break;
            case 1:
                mCelCert.setCelNotice("待审核");
                break;
            case 2:
                mCelCert.setCelNotice("已认证");
                break;
            default:
                mCelCert.setCelNotice("未认证");
                break;
        }
        ImageLoader.showImage(info.getAvatar(), mAvatar);
    }

    /**
     * isFinish picks between two uses: false on entry refreshes and redraws, and true after a
     * successful submit returns the result and closes the screen.
     */
    private void checkUpdate(final Boolean isFinish) {
        objectGetRequest(Urls.PROFILE + "?userid=" + LoginUserProvider.getUserId(), UserInfoResp.class, new RequestCallback<UserInfoResp>() {
            @Override
            public void onSuccess(UserInfoResp resp) {
                // The server copy replaces mUser, is broadcast on EventBus and saved locally.
                // checkIsModify compares against that saved copy, so it becomes the new baseline.
                mUser = resp.getData();
                LogUtil.e("TODO");
                EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.POST, mUser));
                LoginUserProvider.saveUserInfo(mUser);
                if (!isFinish) initView(mUser);
            }


            @Override
            public void onFailure(String error) {
                LogE(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the loading dialog that the save chain left open.
                dismissLoadingDialog();
                if (isFinish) {
                    // The cropped cache file is no longer needed once the profile is saved.
                    if (avatarUri != null)
                        FileUtil.deleteFile(FileUtil.getPathByUri(mContext, avatarUri));
                    // The caller gets RESULT_OK with the is_complete value taken from the submit
                    // response.
                    Intent intent = new Intent();
                    intent.putExtra("is_complete", IsComplete);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

    }

    /**
     * Compresses the cropped image with PictureUtil.compressBitmap(path, 150) and uploads the
     * bytes under the server-issued key and token. The upload only starts when compression returns
     * data.
     */
    private void submit2QiNiu(final String key, String token) {
        final String path = FileUtil.getPathByUri(mContext, avatarUri);
        byte[] data = PictureUtil.compressBitmap(path, 150);
        if (data != null) {
            UploadManager.getInstance().put(data, key, token, new UpCompletionHandler() {
                @Override
                public void complete(String k, ResponseInfo info, JSONObject response) {
                    if (info.isOK()) {
                        // With inJustDecodeBounds set, decodeFile fills only outWidth and
                        // outHeight without allocating pixels. The size sent is that of the
                        // cropped file on disk, not of the compressed upload.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        // k is the key reported by the upload, and it becomes the "avatar" form
                        // value.
                        submit_profile(k, options.outWidth, options.outHeight);
                    } else {
                        dismissLoadingDialog();
                        showSnackBar("保存失败");
                    }
                }
            }, null);

        }
    }

    /**
     * 申请上传token
     */
    private void getToken() {

        // onStart opens the loading dialog, which stays open through the upload and the submit. It
        // is closed on each failure branch or by checkUpdate's onFinish.
        objectGetRequest(Urls.GET_TOKEN, TokenResp.class, new RequestCallback<TokenResp>() {
            @Override
            public void onStart() {
                showLoadingDialog("正在保存...");
            }

            @Override
            public void onSuccess(TokenResp response) {
                final String token = response.getToken();
                final String key = response.getKey();
                // Only the token is checked for emptiness; the key is passed through as returned.
                if (!TextUtils.isEmpty(token)) {
                    submit2QiNiu(key, token);
                } else {
                    dismissLoadingDialog();
                    showSnackBar("服务器错误");
                }
            }

            @Override
            public void onFailure(String error) {
                showSnackBar("请检查网络");
                dismissLoadingDialog();
            }
        });

    }

    /**
     * The form values are read from the row texts, not from mUser. The avatar key and its size,
     * sent as strings, are added only when key is non-empty, for example "avatar_width" = "800".
     */
    private void submit_profile(final String key, int width, int height) {
        MobclickAgent.onEvent(mContext, "editPersonalInformation");

        Map<String, Object> formParams = new HashMap<>();
        String realName = mCelRealName.getCelNoticeText().toString();
        String sex = mCelSex.getCelNoticeText().toString();
        String hospital = mCelHospital.getCelNoticeText().toString();
        String department = mCelDepartment.getCelNoticeText().toString();
        String title = mCelJobTitle.getCelNoticeText().toString();
        formParams.put("real_name", realName);
        formParams.put("gender", sex);
        formParams.put("hospital", hospital);
        formParams.put("department", department);
        formParams.put("job_title", title);
        if (!TextUtils.isEmpty(key)) {
            formParams.put("avatar", key);
            formParams.put("avatar_width", width + "");
            formParams.put("avatar_height", height + "");
        }
        objectPostRequest(Urls.SUBMIT_PROFILE, formParams, EditInfoResp.class, new RequestCallback<EditInfoResp>() {
            @Override
            public void onStart() {
                // When a key is present, getToken has already shown the dialog, so it is opened
                // here only for the no-avatar path.
                if (TextUtils.isEmpty(key))
                    showLoadingDialog("正在保存...");
            }

            @Override
            public void onSuccess(EditInfoResp response) {
                // A successful request whose result is not "success" dismisses the loading dialog
                // and shows a message.
                if ("success".equals(response.getResult())) {
                    // A "success" result stores is_complete and then runs the finishing refresh,
                    // which dismisses the dialog and closes the screen.
                    IsComplete = response.getIs_complete();
                    checkUpdate(true);
                } else {
                    dismissLoadingDialog();
                    showSnackBar("保存失败");
                }
            }

            @Override
            public void onFailure(String error) {
                dismissLoadingDialog();
                showSnackBar("保存失败");
            }
        });
    }

    /**
     * Posts the new username on its own request. On "success" it updates the row, stores
     * "author_name" (which initView reads) and broadcasts mUser; any other result shows the
     * name-taken message.
     */
    private void modifyNickName(final String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", name);
        objectPostRequest(Urls.MODIFY_NAME, params, BaseResp.class, new RequestCallback<BaseResp>() {
            @Override
            public void onStart() {
                showLoadingDialog("正在保存...");
            }

            // Neither onSuccess nor onFailure closes the dialog; it is dismissed here.
            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(BaseResp resp) {
                if ("success".equals(resp.getResult())) {
                    if (mCelNickName != null)
                        mCelNickName.setCelNotice(name);
                    PreUtil.saveString("author_name", name);
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.POST, mUser));
                } else
                    showSnackBar("昵称已存在");
            }

            @Override
            public void onFailure(String error) {
                showSnackBar("修改失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results, such as a cancelled camera or crop, are ignored, and the Save button is
        // left as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQCODE_AVATAR_CAMERA:
                    // Asks the media scanner to index the new photo at fileUri, then sends it on
                    // to cropping.
                    Intent mIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    mIntent.setData(fileUri);
                    mContext.sendBroadcast(mIntent);
                    doCropPhoto(fileUri);
                    break;
                case REQCODE_AVATAR_PICTURE:
                    LogD("data==null-->" + (data == null));
                    if (data != null) {
                        Uri mPhotoUri = data.getData();
                        // If the picker returns no Uri but a bitmap in the "data" extra, the
                        // bitmap is inserted into MediaStore and the returned Uri string is parsed
                        // and used instead.
                        if (mPhotoUri == null) {
                            Bitmap photo = (Bitmap) data.getExtras().get("data");
                            mPhotoUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), photo, null, null));
                        }
                        LogD("uri == null-->" + (mPhotoUri == null));
                        doCropPhoto(mPhotoUri);
                    }
                    break;
                case REQUEST_PHOTO_ZOOM:
                    // By now fileUri is the crop output. It is scaled with
                    // makeSmallerBitmap(photoPath, 200, 200) for the preview, and only a
                    // successful decode records avatarUri and avatarChanged.
                    final String photoPath = FileUtil.getPathByUri(mContext, fileUri);
                    Bitmap photo = PictureUtil.makeSmallerBitmap(photoPath, 200, 200);
                    if (photo != null) {
                        avatarUri = fileUri;
                        mAvatar.setImageBitmap(photo);
                        avatarChanged = true;
                    }
                    break;
                // After certification, the label shows pending and mUser is reloaded from the
                // locally stored copy.
                case REQUEST_AUTH:
                    showSnackBar("图片已上传成功，请耐心等待审核结果");
                    mCelCert.setCelNotice("待审核");
                    mUser = LoginUserProvider.loadLocalUserInfo();
                    break;
            }
            // Runs after every OK result, so any avatar or certificate change is reflected in the
            // Save button.
            updateSaveBtn();
        }
    }

    /**
     * 裁剪方法
     *
     * @param uri 源图片
     */
    private void doCropPhoto(Uri uri) {
        // Square 1:1 crop scaled to 800x800. return-data false together with EXTRA_OUTPUT makes
        // the cropper write a file instead of returning a bitmap.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);//若为false则表示不返回数据
        // From Android N the cropper needs read and write grants to open the source Uri and write
        // its result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // fileUri is reassigned to a fresh cache file before launch; REQUEST_PHOTO_ZOOM relies on
        // this new value.
        fileUri = FileUtil.getCachePhotoUri(FileUtil.createNewImageName());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//输出图片格式
        intent.putExtra("noFaceDetection", false);
        startActivityForResult(intent, REQUEST_PHOTO_ZOOM);
    }

    private void showFetchPictureDialog() {
        OperateDialog mDialog = new OperateDialog(mContext);
        mDialog.addItem(OperateDialog.Operate.CAMERA);
        mDialog.addItem(OperateDialog.Operate.PICTURE);
        mDialog.setListener(new OperateDialog.ClicksListener() {
            @Override
            public void onItemClick(OperateDialog.Operate operate) {
                switch (operate) {
                    case CAMERA:
                        // The camera writes to a new file in the images directory. From Android N
                        // a file Uri cannot be handed to another app, so a FileProvider content
                        // Uri is built instead, using the package name as the authority.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        String file = FileUtil.getStoreImagesDirectoryPath(mContext) + "/" + FileUtil.createNewImageName();
                        File mFile = new File(file);
                        //拍照结果保存至fileUri
                        fileUri = Uri.fromFile(mFile);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //添加这一句表示对目标应用临时授权该Uri所代表的文件
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            //通过FileProvider创建一个content类型的Uri
                            fileUri = FileProvider.getUriForFile(mContext, mContext.getPackageName(), mFile);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        startActivityForResult(intent, REQCODE_AVATAR_CAMERA);

                        break;
                    case PICTURE:
                        // Picks an existing image from external media; the result arrives under
                        // REQCODE_AVATAR_PICTURE.
                        Intent getImageByalbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(getImageByalbum, REQCODE_AVATAR_PICTURE);
                        break;
                }
            }
        });
    }

    /**
     * Enabled with the theme background when checkIsModify finds a change; otherwise disabled with
     * blue text on white.
     */
    private void updateSaveBtn() {
        if (!checkIsModify()) {
            mSaveBtn.setEnabled(false);
            mSaveBtn.setTextColor(0xff67A6EF);
            mSaveBtn.setBackgroundResource(android.R.color.white);
        } else {
            mSaveBtn.setEnabled(true);
            mSaveBtn.setTextColor(0xffffffff);
            mSaveBtn.setBackgroundResource(R.color.theme_color);
        }
    }

    /**
     * Reloads the stored user on every call and compares each form row text with it; the nickname
     * is left out because it is saved separately. A stored field that is null never equals the row
     * text, so it counts as a change.
     */
    private boolean checkIsModify() {
        String realName = mCelRealName.getCelNoticeText().toString();
        String sex = mCelSex.getCelNoticeText().toString();
        String title = mCelJobTitle.getCelNoticeText().toString();
        String hospital = mCelHospital.getCelNoticeText().toString();
        String department = mCelDepartment.getCelNoticeText().toString();
        UserInfoBean mInitUser = LoginUserProvider.loadLocalUserInfo();
        if (avatarChanged ||
                !realName.equals(mInitUser.getReal_name()) ||
                !sex.equals(mInitUser.getGender()) ||
                !title.equals(mInitUser.getJob_title()) ||
                !hospital.equals(mInitUser.getHospital()) ||
                !department.equals(mInitUser.getDepartment())) {
            return true;
        } else
            return false;
    }

    /**
     * Asks before discarding only when checkIsModify finds a change; confirming closes the screen
     * without saving, and an unmodified screen closes at once.
     */
    private void toBackFinish() {
        if (checkIsModify())
            new CommonDialog(this).buildMessageDialog()
                    .setTitle("提示").setMessage("是否放弃保存？")
                    .setConfirmBtnOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        else finish();
    }

    /**
     * The system back key takes the same route as the header back arrow.
     */
    @Override
    public void onBackPressed() {
        toBackFinish();
    }


}
