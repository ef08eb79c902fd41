/*
 * Lets the user edit profile fields shown in text views. onCreate loads the current values from
 * the profile endpoint, and a save click posts them back. The fetched values are stored through
 * PreUtils as a baseline, so toBackFinish can compare the screen against them and ask before
 * leaving. Name, nickname and hospital edits return through onActivityResult from other
 * activities, while gender, title and department dialogs write straight into their text views.
 * Saving with a new avatar chains getToken, submit2qiniu and submit_profile; otherwise
 * submit_profile runs directly, and the callbacks of that chain hide the static loading dialog.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.app.AppUtil;
import com.lanvivio.yixueyingxiang.app.BaseActivity;
import com.lanvivio.yixueyingxiang.app.FontManager;
import com.lanvivio.yixueyingxiang.app.Print;
import com.lanvivio.yixueyingxiang.bean.ApartCache;
import com.lanvivio.yixueyingxiang.bean.UserInfoBean;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.BaseResp;
import com.lanvivio.yixueyingxiang.net.response.TokenResp;
import com.lanvivio.yixueyingxiang.net.response.UserInfoResp;
import com.lanvivio.yixueyingxiang.utils.ImageUtils;
import com.lanvivio.yixueyingxiang.utils.PreUtils;
import com.lanvivio.yixueyingxiang.app.framework.utils.RawUtil;
import com.lanvivio.yixueyingxiang.utils.TipDialog;
import com.lanvivio.yixueyingxiang.utils.UriUtil;
import com.lanvivio.yixueyingxiang.view.ActionSheet;
import com.lanvivio.yixueyingxiang.view.CircleImageView;
import com.lanvivio.yixueyingxiang.view.LoadingDialog;
import com.lanvivio.yixueyingxiang.view.SettingPermissionDialog;
import com.lanvivio.yixueyingxiang.view.wheel.ChangeApartmentDialog;
import com.lanvivio.yixueyingxiang.view.wheel.ChangeTitleDialog;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//编辑个人信息
public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The request codes tell onActivityResult which child activity or picker returned. Only their
	 * distinctness matters.
	 */
	private static final int REQCODE_UPDATE_NICKNAME = 800;		// 昵称
	private static final int REQCODE_UPDATE_REALNAME = 801;		// 真实姓名
	private static final int REQCODE_UPDATE_HOSPITAL = 802;		// 医院
	private static final int REQCODE_AVATAR_CAMERA = 803;		// 摄像机
	private static final int REQCODE_AVATAR_PICTURE = 804;		// 相册

	/**
	 * The dialog is static so that the static showDialog and hideDialog can reach it.
	 * initLoadingDialog replaces it on every onCreate, so it belongs to the most recently created
	 * instance.
	 */
	private static LoadingDialog mProgressDialog;
	@Bind(R.id.from) TextView			from;
	@Bind(R.id.head) TextView			head;
	@Bind(R.id.save) TextView			save;

	private TextView					tvNickName;				// 昵称
	private TextView					tvRealName;				// 真名
	private TextView					tvSex;					// 性别
	private TextView					tvTitleName;			// 职称
	private TextView					tvHospital;				// 医院
	private TextView					tvApartment;			// 科室

	private CircleImageView				imgAvatar;				// 头像

	/**
	 * This is the output file handed to the camera intent. The camera branch of onActivityResult
	 * falls back to it when the result carries neither a data Uri nor a thumbnail bitmap.
	 */
	private Uri fileUri;

	/**
	 * getProfile loads the image only when the returned avatar URL differs from this one. Starting
	 * empty means any non-empty URL is displayed on the first response.
	 */
	private String						mAvatarUrl	= "";

	private Context mContext;

	/**
	 * This holds the compressed local image chosen as the new avatar. When it is non-null, a save
	 * click uploads it before submitting the profile.
	 */
	private Uri avatarUri;

	public static void startAction(Context context) {
		Intent intent = new Intent(context, EditUserInfoActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected ViewGroup getRootView() {
		return (ViewGroup) AppUtil.inflate(R.layout.activity_edit_user_info);
	}

	@OnClick(R.id.lin_back)
	void toBack() {
		toBackFinish(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		AppUtil.resetFont(from, FontManager.Element.BUTTON_BACK);
		AppUtil.resetFont(save, FontManager.Element.BUTTON_BACK);
		AppUtil.resetFont(head, FontManager.Element.TITLE);

		findViewById(R.id.rel_nickname).setOnClickListener(this);
		findViewById(R.id.rel_realname).setOnClickListener(this);
		findViewById(R.id.rel_sex).setOnClickListener(this);
		save.setOnClickListener(this);
		findViewById(R.id.rel_title).setOnClickListener(this);
		findViewById(R.id.rel_hospital).setOnClickListener(this);
		findViewById(R.id.rel_department).setOnClickListener(this);

		imgAvatar = (CircleImageView) findViewById(R.id.avatar);
		imgAvatar.setOnClickListener(this);
		tvNickName = (TextView) findViewById(R.id.nick_name);
		tvRealName = (TextView) findViewById(R.id.real_name);
		tvSex = (TextView) findViewById(R.id.sex);
		tvTitleName = (TextView) findViewById(R.id.title_name);
		tvHospital = (TextView) findViewById(R.id.hospital);
		tvApartment = (TextView) findViewById(R.id.apartment);
		// 昵称
		tvNickName.setText(APP.getUserName());
		// 科室数据获取
		if(ApartCache.apart == null){
			ApartCache.apart = RawUtil.getApart(mContext);
		}
		if(ApartCache.apartments == null){
			ApartCache.apartments = RawUtil.getApartments(mContext);
		}
		// The dialog must exist before save is clicked, because showDialog does nothing while it
		// is null.
		initLoadingDialog();
		getProfile();
	}

	private void getProfile() {
		Class c = UserInfoResp.class;
		String url = Constant.profile + "?userid=" + APP.getUserId();
		MyRequest<UserInfoResp> req = new MyRequest<UserInfoResp>(
				Request.Method.GET, c, url,new Response.Listener<UserInfoResp>(){
			@Override
			public void onResponse(UserInfoResp resp) {
				UserInfoBean bean = resp.getData();
				String realName,Sex,titleName,hospitalName,apartmentName;
				realName = bean.getReal_name();
				Sex = bean.getGender();
				titleName = bean.getJob_title();
				hospitalName = bean.getHospital();
				apartmentName = bean.getDepartment();
				// These values become the baseline that toBackFinish compares the screen against.
				// They are stored before any edit can reach the text views.
				PreUtils.saveString("realName",realName);
				PreUtils.saveString("Sex",Sex);
				PreUtils.saveString("titleName",titleName);
				PreUtils.saveString("hospitalName",hospitalName);
				PreUtils.saveString("apartmentName",apartmentName);
				tvRealName.setText(realName);
				tvSex.setText(Sex);
				tvTitleName.setText(titleName);
				tvHospital.setText(hospitalName);
				tvApartment.setText(apartmentName);
				// Skipping an unchanged URL avoids reloading the same image. A null avatar from
				// the server would throw here.
				if(!bean.getAvatar().equals(mAvatarUrl)){
					mAvatarUrl = bean.getAvatar();
					APP.getImageLoaderCache().displayImage(bean.getAvatar(), imgAvatar);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				int code = 0;
				if (error.networkResponse != null) {
					code = error.networkResponse.statusCode;
				}
				// A status of 400 or above is treated as an expired login and clears it. With no
				// network response the code stays 0, so a network tip is shown instead.
				if (code >= 400) {
					APP.showTip(mContext, "身份信息失效，请重新登陆");
					APP.clearLogin();
				} else {
					APP.showTip(mContext, "请检查网络");
				}
			}
		}, null);

		APP.getQueue().add(req);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	//显示
	public static void showDialog(){
		System.out.println("show");
		if(mProgressDialog != null && !mProgressDialog.isShowing()){
			mProgressDialog.show();
		}
	}
	//隐藏
	public static void hideDialog(){
		System.out.println("hide");
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}
	public void initLoadingDialog() {
		mProgressDialog = new LoadingDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_nickname:
			UpdateNickNameActivity.start4Result(mContext, "修改昵称", REQCODE_UPDATE_NICKNAME);
			break;
		case R.id.rel_realname:
			UpdateRealNameActivity.start4Result(mContext, "真实姓名", REQCODE_UPDATE_REALNAME);
			break;
		case R.id.rel_sex:
			// The theme is applied before the ActionSheet is built in this activity's context.
			setTheme(R.style.ActionSheetStyleIOS7);
			showActionSheet1();
			break;
		case R.id.rel_title:
			// The chosen title only changes the text view; nothing reaches the server until save.
			ChangeTitleDialog mChangeTitleDialog = new ChangeTitleDialog(mContext);
			mChangeTitleDialog.show();
			mChangeTitleDialog.setTitleChangedListener(new ChangeTitleDialog.OnTitleChangedListener() {
				@Override
				public void onClick(String title) {
					tvTitleName.setText(title);
				}
			});
			break;
		case R.id.rel_hospital:
			UpdateHospitalActivity.start4Result(mContext, "所在医院", REQCODE_UPDATE_HOSPITAL);
			break;
		case R.id.rel_department:
			ChangeApartmentDialog mChangeAddressDialog = new ChangeApartmentDialog(mContext);
			mChangeAddressDialog.show();
			mChangeAddressDialog.setAddresskListener(new ChangeApartmentDialog.OnAddressCListener() {
				@Override
				public void onClick(String apart, String apartment) {
					// Group and department are joined with one space, for example "A" and "B" give
					// "A B". That combined string is what submit_profile later sends as
					// department.
					final String str = (apart +" "+apartment);
					tvApartment.setText(str);
				}
			});
			break;
		case R.id.avatar:
			// The picker is offered only when both the storage and the camera checks pass.
			// Otherwise a settings dialog opens whose callbacks do nothing.
			if(AppUtil.hasStorage(mContext) && AppUtil.hasCamera(mContext)){
				setTheme(R.style.ActionSheetStyleIOS7);
				showActionSheet3();
			}else{
				Print.debug("木有这个权限");
				SettingPermissionDialog settingDialog
						= new SettingPermissionDialog(mContext, new SettingPermissionDialog.Setting() {

					@Override
					public void OnSetting() {
					}

					@Override
					public void OnCancel() {
					}
				});
				settingDialog.show();

			}
			break;
		case R.id.save:
			// The loading dialog stays up until a callback further down the save chain hides it.
			showDialog();
			// With a new avatar the flow is getToken, then submit2qiniu, then submit_profile with
			// the uploaded key. Without one, the profile is posted with an empty key, which leaves
			// out the avatar fields.
			if(avatarUri != null){
				getToken();
			}else {
				submit_profile("", 0, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The POST parameters are built from the current text of the five views, so whatever is on
	 * screen is sent. An example with key "k", width 300 and height 200 adds avatar=k,
	 * avatar_width=300 and avatar_height=200.
	 */
	void submit_profile(String key,int width,int height) {
		Map<String,String> params = new HashMap<>();
		String real_name = tvRealName.getText().toString();
		String gender = tvSex.getText().toString();
		String hospital = tvHospital.getText().toString();
		String department = tvApartment.getText().toString();
		String job_title = tvTitleName.getText().toString();
		params.put("real_name",real_name);
		params.put("gender",gender);
		params.put("hospital",hospital);
		params.put("department",department);
		params.put("job_title",job_title);
		if(!"".equals(key)){
			params.put("avatar",key);
			params.put("avatar_width",""+width);
			params.put("avatar_height",""+height);
		}
		MyRequest<BaseResp> req = new MyRequest<BaseResp>(Request.Method.POST,
			BaseResp.class, Constant.submit_profile, new Response.Listener<BaseResp>() {
			@Override
			public void onResponse(BaseResp resp) {
				// Only a result of "success" hides the dialog and closes the screen; any other
				// result leaves both as they are.
				if("success".equals(resp.getResult())){
					hideDialog();
					finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				hideDialog();
				int code = 0;
				if (error.networkResponse != null) {
					code = error.networkResponse.statusCode;
				}
				if (code >= 400) {
					APP.showTip(mContext, "身份信息失效，请重新登陆");
					APP.clearLogin();
				} else {
					APP.showTip(mContext, "请检查网络");
				}
			}
		}, params);
		APP.getQueue().add(req);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// Cancelled or failed results are ignored, so no field changes.
		if (resultCode == Activity.RESULT_OK) {
			switch (reqCode) {
			case REQCODE_UPDATE_NICKNAME:
				// Each child activity returns its value in extras, under the keys nickName,
				// realName and hospitalName.
				Bundle bundle = data.getExtras();
				String nickName = bundle.getString("nickName");
				tvNickName.setText(nickName);
				break;
			case REQCODE_UPDATE_REALNAME:
				Bundle bundle1 = data.getExtras();
				String realName = bundle1.getString("realName");
				tvRealName.setText(realName);
				break;
			case REQCODE_UPDATE_HOSPITAL:
				Bundle bundle2 = data.getExtras();
				String hospital = bundle2.getString("hospitalName");
				tvHospital.setText(hospital);
				break;
			case REQCODE_AVATAR_CAMERA:
				{avatarChanged = true;
					if(data != null){
						Uri uri  = data.getData();
						// Some cameras return no Uri. Then the thumbnail in the "data" extra is
						// inserted into the media store, or fileUri is used if there is no
						// thumbnail.
						if (uri == null) {
							// 有些手机没有缓存的，在这里进行缓存
							Bundle extras = data.getExtras();
							Bitmap bitmap = extras == null ? null : (Bitmap) extras.get("data");
							// 获取到Bitmap，保存到本地
							uri = bitmap == null ? fileUri : Uri.parse(MediaStore.Images.Media.insertImage(
									getContentResolver(), bitmap, null, null));
						}
						// compress produces a new Uri. Each early return below leaves the
						// displayed avatar unchanged, even though avatarUri may already be set.
						avatarUri = ImageUtils.compress(mContext, uri);
						if(avatarUri == null )
							return;
						String path = UriUtil.getPathByUri(mContext, avatarUri);
						if("".equals(path))
							return;
						if("/".equals(path))
							return;
						if(path == null)
							return;
						Bitmap bitmap = ImageUtils.getBitmapOnlyByPath(path);
						if(bitmap == null)
							return;
						imgAvatar.setImageBitmap(bitmap);
					}else {
						// With no intent data, the photo is read from fileUri, where the camera
						// was told to write it.
						avatarUri = ImageUtils.compress(mContext, fileUri);
						if(avatarUri == null )
							return;
						String path = UriUtil.getPathByUri(mContext, avatarUri);
						if("".equals(path))
							return;
						if("/".equals(path))
							return;
						if(path == null)
							return;
						Bitmap bitmap = ImageUtils.getBitmapOnlyByPath(path);
						if(bitmap == null)
							return;
						imgAvatar.setImageBitmap(bitmap);
					}

					break;}
			case REQCODE_AVATAR_PICTURE:
				{avatarChanged = true;
					if(data != null){
						Uri uri  = data.getData();
						// The gallery fallback mirrors the camera one but has no fileUri to fall
						// back on.
						if (uri == null) {
							// 有些手机没有缓存的，在这里进行缓存
							Bitmap bitmap = (Bitmap) data.getExtras().get("data");
							// 获取到Bitmap，保存到本地
							uri = Uri.parse(MediaStore.Images.Media.insertImage(
									getContentResolver(), bitmap, null, null));
						}
						avatarUri = ImageUtils.compress(mContext, uri);
						if(avatarUri == null )
							return;
						String path = UriUtil.getPathByUri(mContext, avatarUri);
						if("".equals(path))
							return;
						if("/".equals(path))
							return;
						if(path == null)
							return;
						Bitmap bitmap = ImageUtils.getBitmapOnlyByPath(path);
						if(bitmap == null)
							return;
						imgAvatar.setImageBitmap(bitmap);
					}else {
						// avatarChanged stays true here, so the back prompt still appears.
						APP.showTip(mContext, "未返回数据");
					}

					break;}
			default:
				break;
			}
		}
	}
	/**
	 * Either avatar result sets this, and nothing in this class resets it; toBackFinish uses it to
	 * force the discard prompt.
	 */
	private boolean avatarChanged = false;
	/**
	 * 性别
	 *
	 */
	public void showActionSheet1() {
		final ActionSheet menuView = new ActionSheet(this);
		menuView.setCancelButtonTitle("取消");// before add items
		menuView.addItems("男", "女");
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {

			@Override
			public void onItemClick(int itemPosition) {
				String sex;
				// Position 0 maps to 男, and any other position to 女.
				if(itemPosition == 0){
					sex = "男";
				}else{
					sex = "女";
				}
				tvSex.setText(sex);
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	/**
	 * 图片选择
	 *
	 */
	public void showActionSheet3() {
		final ActionSheet menuView = new ActionSheet(this);
		menuView.setCancelButtonTitle("取消");// before add items
		menuView.addItems("照相机", "照片");
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {

			@Override
			public void onItemClick(int itemPosition) {
				switch (itemPosition) {
				case 0:
					Intent inputImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// A fresh capture file is created on each use, and its Uri is kept for the
					// camera fallback in onActivityResult.
					fileUri = Uri.fromFile(ImageUtils.createCaptureFile(mContext));
					inputImage.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);//将相片URI传达其中
					startActivityForResult(inputImage, REQCODE_AVATAR_CAMERA);
					break;
				case 1:
					Intent inputFolder = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(inputFolder, REQCODE_AVATAR_PICTURE);
					break;
				default:
					break;
				}
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	/**
	 * 提交到七牛云  上传头像
	 * @param fileKey
	 * @param token
	 */
	private void submit2qiniu(final String fileKey, String token) {
		// The file path is recovered from avatarUri, and the image is compressed again before
		// upload.
		final String path = UriUtil.getPathByUri(mContext, avatarUri);
		ByteArrayOutputStream image = ImageUtils.compressImage(ImageUtils.getBitmapByPath(path), 150);
		byte[] datas = image.toByteArray();
		if(datas == null){
			return;
		}
		// The bytes are uploaded under the server-issued key and token. Completion arrives in the
		// handler below.
		APP.getUploadManager().put(datas, fileKey, token, new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				// Only a successful upload submits the profile; on failure the loading dialog
				// is hidden and a tip is shown.
				if (info.isOK()) {
					BitmapFactory.Options opts=new BitmapFactory.Options();
					// With inJustDecodeBounds set, decodeFile reads only the dimensions without
					// allocating pixels. Those dimensions are then sent as avatar_width and
					// avatar_height.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path , opts);
					int width = opts.outWidth;
					int height = opts.outHeight;
					// The key here is the one reported by the upload, not the one that was
					// requested.
					submit_profile(key,width,height);
				} else {
					hideDialog();
					APP.showTip(mContext, "头像上传失败");
				}
			}
		}, null);
	}
	//获取七牛云token key
	private void getToken() {
		MyRequest<TokenResp> req = new MyRequest<TokenResp>(Request.Method.GET, TokenResp.class, Constant.getToken,
				new Response.Listener<TokenResp>() {
			@Override
			public void onResponse(TokenResp resp) {
				final String token = resp.getToken() ;
				final String key = resp.getKey();
				// An empty token stops the flow with a tip before any upload.
				if("".equals(token)){
					APP.showTip(mContext, "服务器错误");
					return;
				}
				// The argument order is key first and token second, matching submit2qiniu's
				// parameters.
				submit2qiniu(key,token);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				hideDialog();
				int code = 0;
				if (error.networkResponse != null) {
					code = error.networkResponse.statusCode;
				}
				if (code >= 400) {
					APP.showTip(mContext, "身份信息失效，请重新登陆");
					APP.clearLogin();
				} else {
					APP.showTip(mContext, "请检查网络");
				}
			}
		}, null);

		APP.getQueue().add(req);
	}
	/**
	 * 点击返回，没保存要提示保存
	 *
	 */
	public void toBackFinish(View v){
		String realName,Sex,titleName,hospitalName,apartmentName;
		// The baseline comes from the values getProfile stored, with "" when nothing was stored
		// yet.
		realName = PreUtils.loadString("realName","");
		Sex = PreUtils.loadString("Sex","");
		titleName = PreUtils.loadString("titleName","");
		hospitalName = PreUtils.loadString("hospitalName","");
		apartmentName = PreUtils.loadString("apartmentName","");
		String cRealName = tvRealName.getText().toString();
		String cSex = tvSex.getText().toString();
		String cTitleName = tvTitleName.getText().toString();
		String cHospitalName = tvHospital.getText().toString();
		String cApartmentName = tvApartment.getText().toString();
		// The screen closes without asking only if the avatar is untouched and all five fields
		// match the baseline; the nickname is not compared. For example, changing sex from 男 to 女
		// brings up the dialog.
		if(!avatarChanged &&cRealName.equals(realName) && cSex.equals(Sex) && cTitleName.equals(titleName)
				&& cHospitalName.equals(hospitalName) && cApartmentName.equals(apartmentName)){
			finish();
		}else{
			// Confirming finishes the activity, and cancelling keeps the user on the screen.
			TipDialog.createDialog(mContext,"是否放弃保存","确定","取消",new TipDialog.DialogListener() {
				@Override
				public void PositiveListener() {
					finish();
				}
				@Override
				public void NegativeListener() {
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Hardware back goes through the same unsaved-changes check as the back view.
		toBackFinish(null);
	}
}
