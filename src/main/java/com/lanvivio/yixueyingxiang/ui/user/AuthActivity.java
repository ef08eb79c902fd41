/*
 * Lets the user pick up to three images, upload them and submit them as verification material.
 * Chosen file paths live in mSelectPath, with an "add_picture" placeholder at the end while fewer
 * than three are chosen. The grid adapter shows that list, the picker refills it through
 * onActivityResult, and it survives recreation through the saved-state bundle. toAuth requests an
 * upload key and token for each image; getToken records each image's size by index and passes the
 * image to submit2qiniu. The last successful upload then triggers submit_cert, which posts all
 * keys and sizes in one form. A static loading dialog covers the sequence; the error handlers, a
 * failed upload and the final post's response hide it.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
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
import com.lanvivio.yixueyingxiang.bean.MessageBean;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.imageselector.MultiImageSelectorActivity;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.BaseResp;
import com.lanvivio.yixueyingxiang.net.response.TokenResp;
import com.lanvivio.yixueyingxiang.ui.home.OperateImageActivity;
import com.lanvivio.yixueyingxiang.ui.upload.PubSelectedImgsAdapter;
import com.lanvivio.yixueyingxiang.utils.ImageUtils;
import com.lanvivio.yixueyingxiang.utils.TipDialog;
import com.lanvivio.yixueyingxiang.view.LoadingDialog;
import com.lanvivio.yixueyingxiang.view.SettingPermissionDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthActivity extends BaseActivity {
	@Bind(R.id.title_name)
	TextView titleName;
	@Bind(R.id.from)
	TextView from;

	/**
	 * These four click handlers are reached through the generated binder's listeners. They only
	 * delegate to the public View-taking methods and pass null, since none of those methods reads
	 * its argument.
	 */
	@OnClick(R.id.lin_back)
	void toBack() {
		toBackFinish(null);
	}

	@OnClick(R.id.simple_auth_1)
	void toOprateImage1() {
		oprateImage1(null);
	}

	@OnClick(R.id.simple_auth_2)
	void toOprateImage2() {
		oprateImage2(null);
	}

	@OnClick(R.id.auth)
	void toAuth() {
		toAuth(null);
	}

	/**
	 * Set in onCreate; every listener and network callback below uses it for tips and dialogs.
	 */
	private Context mContext;
	/**
	 * Ordered list of chosen image paths, passed to the grid adapter; each change here is followed
	 * by notifyDataSetChanged. While fewer than selected_count images are chosen, the string
	 * "add_picture" is appended once as a placeholder, so the list size can exceed the image count
	 * by one.
	 */
	private ArrayList<String> mSelectPath = new ArrayList<String>();
	private PubSelectedImgsAdapter pubSelectedImgsAdapter;
	/**
	 * Request code under which the picker's result is matched in onActivityResult.
	 */
	private final static int REQUEST_IMAGE = 807;
	/**
	 * Serves both as the picker's selection limit and as the threshold below which the placeholder
	 * is appended.
	 */
	private int selected_count = 3;
	private static final int MAX_SELECTED_COUNT = 3;
	/**
	 * Static so the static showDialog and hideDialog can reach it; initLoadingDialog replaces it
	 * on every onCreate.
	 */
	private static LoadingDialog mProgressDialog;
	/**
	 * Counts successful uploads in the current submission; it is reset to 0 when a submission
	 * starts and when all of them succeed.
	 */
	protected int count;
	// 每张已选图片对应的上传参数
	String[] picKeys = new String[5];// 保存key
	/**
	 * Slots are indexed by the image's position in mSelectPath, not by the order in which token
	 * responses arrive, so submit_cert joins them in selection order.
	 */
	String[] picHeights = new String[5];// 图片高度
	String[] picWidths = new String[5];// 宽度

	public static void startAction(final Context context) {
		Intent intent = new Intent(context, AuthActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected ViewGroup getRootView() {
		return (ViewGroup) AppUtil.inflate(R.layout.activity_auth);
	}

	private RelativeLayout mAuthImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before any listener below can run, since they all use mContext.
		this.mContext = this;
		AppUtil.resetFont(from, FontManager.Element.BUTTON_BACK);
		from.setText("返回");
		AppUtil.resetFont(titleName, FontManager.Element.TITLE);
		titleName.setText("认证");
		// Restores the selection saved by onSaveInstanceState, placeholder included. A missing or
		// empty list leaves the current selection as it is.
		if (savedInstanceState != null) {
			ArrayList<String> list = savedInstanceState.getStringArrayList("mSelectPath");
			if (list != null && list.size() > 0) {
				mSelectPath.clear();
				mSelectPath.addAll(list);
			}
		}
		GridView mGridView = (GridView) findViewById(R.id.upload_grid);
		mAuthImage = (RelativeLayout) findViewById(R.id.auth_image);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the placeholder cell opens the picker from this listener; deletion goes
				// through the adapter's own item callback below.
				String imageName = mSelectPath.get(position);
				if ("add_picture".equals(imageName)) {
					startChosePicture(selected_count);
				}
			}
		});
		pubSelectedImgsAdapter = new PubSelectedImgsAdapter(mContext, mSelectPath, new PubSelectedImgsAdapter.OnItemClickClass() {
			@Override
			public void OnItemClick(View v, final String filepath) {
				TipDialog.createDialog(mContext, "是否删除该图片", "确定", "取消", new TipDialog.DialogListener() {
					@Override
					public void PositiveListener() {
						// After removal the placeholder is re-added if the list fell below
						// selected_count, and a list holding only the placeholder is emptied. For
						// example, removing b from [a, b, c] gives [a, c, add_picture], while
						// removing a from [a, add_picture] gives [add_picture] and then [].
						mSelectPath.remove(filepath);
						if (mSelectPath.size() < selected_count && !mSelectPath.contains("add_picture")) {
							System.out.println("mSelectPath.add(add_picture)");
							mSelectPath.add("add_picture");
						}
						if (mSelectPath.size() == 1 && mSelectPath.contains("add_picture")) {
							mSelectPath.clear();
						}
						pubSelectedImgsAdapter.notifyDataSetChanged();
						// The placeholder appears at most once, so a size above 1 means at least
						// one real image is listed; for example, [a, add_picture] has size 2 and
						// gets the theme colour. Size 0 or 1 restores the upload background image.
						if (mSelectPath.size() > 1) {
							mAuthImage.setBackgroundColor(mContext.getResources().getColor(R.color.bg_theme));
						} else {
							mAuthImage.setBackgroundResource(R.mipmap.upload_background);
						}
					}

					@Override
					public void NegativeListener() {
					}
				});
			}
		});
		mGridView.setAdapter(pubSelectedImgsAdapter);
		mAuthImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is asked to show the camera, so both storage and camera access are
				// checked. Without either one, only a SettingPermissionDialog with empty callbacks
				// is created.
				if (AppUtil.hasStorage(mContext) && AppUtil.hasCamera(mContext)) {
					startChosePicture(selected_count);
				} else {
					Print.debug("木有这个权限");
					new SettingPermissionDialog(mContext, new SettingPermissionDialog.Setting() {
						@Override
						public void OnSetting() {

						}

						@Override
						public void OnCancel() {

						}
					});
				}
			}
		});
		// Creates the static dialog that toAuth shows; it must exist before a submission starts,
		// or showDialog does nothing.
		initLoadingDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (int i = 0; i < mSelectPath.size(); i++) {
			System.out.println("mSelectPath:" + mSelectPath.get(i));
		}
		System.out.println("----" + mSelectPath.toString());
		// Re-applies the same background rule so the area matches a list restored after recreation
		// or returned from the picker.
		if (mSelectPath.size() > 1) {
			mAuthImage.setBackgroundColor(mContext.getResources().getColor(R.color.bg_theme));
		} else {
			mAuthImage.setBackgroundResource(R.mipmap.upload_background);
		}

	}

	/*
	 * 屏幕旋转时保存：图片,内容不保存
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The list is saved with its placeholder, so the restore paths need not add it back.
		savedInstanceState.putStringArrayList("mSelectPath", mSelectPath);

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Same restore as in onCreate; a missing or empty list keeps the current selection.
		if (savedInstanceState != null) {
			ArrayList<String> list = savedInstanceState.getStringArrayList("mSelectPath");
			if (list != null && list.size() > 0) {
				mSelectPath.clear();
				mSelectPath.addAll(list);
			}
		}
	}

	public static void showDialog() {
		System.out.println("show");
		// The null and isShowing checks make repeated calls no-ops, which matters because several
		// failing callbacks of one submission may each call hideDialog.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public static void hideDialog() {
		System.out.println("hide");
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void initLoadingDialog() {
		// Rebinds the static dialog to the current activity instance.
		mProgressDialog = new LoadingDialog(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker result replaces the whole selection, since the picker was given the current
		// images as its default list.
		switch (requestCode) {
		case REQUEST_IMAGE:
			if (resultCode == RESULT_OK) {
				ArrayList<String> list = data.getStringArrayListExtra("select_result");
				mSelectPath.clear();
				mSelectPath.addAll(list);
				// 未选满时在末尾追加“添加图片”占位项
				if (selected_count > 0 && mSelectPath.size() < selected_count
						&& !mSelectPath.contains("add_picture")) {
					mSelectPath.add("add_picture");
				}
				pubSelectedImgsAdapter.notifyDataSetChanged();
			}
		}
		// Runs for every request code, and for cancelled results too, so the background always
		// reflects the current list.
		if (mSelectPath.size() > 1) {
			mAuthImage.setBackgroundColor(mContext.getResources().getColor(R.color.bg_theme));
		} else {
			mAuthImage.setBackgroundResource(R.mipmap.upload_background);
		}
	}

	public void toBackFinish(View view) {
		finish();
	}

	public void toAuth(View view) {
		for (int i = 0; i < mSelectPath.size(); i++) {
			System.out.println("mSelectPath:" + mSelectPath.get(i));
		}
		// Counts only real images; the "add_picture" placeholder, when present, is the last entry.
		int picSize = getPicCount();
		// Starts one token request per real image, all at once. count is zeroed first because
		// submit2qiniu compares it with the image count to detect the last upload. For [a, b,
		// add_picture], picSize is 2, so getToken(0, a) and getToken(1, b) run.
		if (picSize > 0) {
			count = 0;
			showDialog();
			for (int i = 0; i < picSize; i++) {
				getToken(i, mSelectPath.get(i));
			}
		} else {
			APP.showTip(mContext, "认证资料不能为空");
		}
	}

	private int getPicCount() {
		// Subtracts at most one, because the placeholder is only added when it is absent.
		// Examples: [a, add_picture] gives 1, [a, b, c] gives 3, and [] gives 0.
		return mSelectPath.contains("add_picture") ? mSelectPath.size() - 1 : mSelectPath.size();
	}

	public void oprateImage1(View view) {
		// The sample image is identified to OperateImageActivity by a name string in img_url, not
		// by a file path, and is opened at index 0.
		MessageBean msgBean = new MessageBean();
		msgBean.setImg_url("simple_auth_1");
		OperateImageActivity.startAction(mContext, msgBean, 0);
	}

	public void oprateImage2(View view) {
		MessageBean msgBean = new MessageBean();
		msgBean.setImg_url("simple_auth_2");
		OperateImageActivity.startAction(mContext, msgBean, 0);
	}

	// 获取上传图片用的key和token
	private void getToken(final int position, final String path) {
		// A GET to the token endpoint; each response carries the storage key and upload token for
		// one image. Requests run concurrently, so the captured position, not arrival order, ties
		// each response back to its image.
		MyRequest<TokenResp> req = new MyRequest<TokenResp>(Request.Method.GET, TokenResp.class, Constant.getToken,
				new Response.Listener<TokenResp>() {
					@Override
					public void onResponse(TokenResp resp) {
						String key = resp.getKey();
						String token = resp.getToken();
						if (!"".equals(token)) {
							if (path != null && !"".equals(path) && !"/".equals(path)) {
								// inJustDecodeBounds reads only the image header, so the width and
								// height are obtained without decoding the pixels. Both are kept
								// as strings for the form post.
								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(path, opts);
								picKeys[position] = key;

								picHeights[position] = opts.outHeight + "";
								picWidths[position] = opts.outWidth + "";
							}
							submit2qiniu(position, key, token);
						} else {
							APP.showTip(mContext, "服务器错误");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						hideDialog();
						// code stays 0 when there is no HTTP response, such as with no connection,
						// and that case gets the network tip. Any status of 400 or above shows the
						// login tip and clears the stored login.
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

	// 提交验证信息
	private void submit_cert() {
		Map<String, String> params = new HashMap<String, String>();
		String strKeys = "";
		String strHeights = "";
		String strWidths = "";
		// Joins the per-index arrays with "/" and then drops the trailing separator. With keys k0
		// and k1 and heights 800 and 600, the params are key=k0/k1 and height=800/600. It is
		// reached only after at least one upload, so each string has a "/" to strip.
		for (int i = 0; i < getPicCount(); i++) {
			strKeys = strKeys + picKeys[i] + "/";
			strHeights = strHeights + picHeights[i] + "/";
			strWidths = strWidths + picWidths[i] + "/";
		}
		// Uses the same image count as toAuth, so the indices match those filled by
		// getToken.
		params.put("key", strKeys.substring(0, strKeys.length() - 1));
		params.put("height", strHeights.substring(0, strHeights.length() - 1));
		params.put("width", strWidths.substring(0, strWidths.length() - 1));

		MyRequest<BaseResp> req = new MyRequest<BaseResp>(Request.Method.POST, BaseResp.class, Constant.submit_cert,
				new Response.Listener<BaseResp>() {
					@Override
					public void onResponse(BaseResp resp) {
						// Any result other than "success" hides the loading dialog, shows a tip
						// and keeps the screen open.
						if ("success".equals(resp.getResult())) {
							APP.showTip(mContext, "图片已上传成功，请耐心等待审核结果");
							hideDialog();
							finish();
						} else {
							hideDialog();
							APP.showTip(mContext, "服务器错误");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						hideDialog();
						// Same status rule as in getToken's error handler: no response or a status
						// below 400 gives the network tip, and 400 or above clears the login.
						int code = 0;
						if (error.networkResponse != null) {
							code = error.networkResponse.statusCode;
						}
						System.out.println("code:" + code);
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

	private void submit2qiniu(final int position, String key, String token) {
		// Reads the path again by position, the same index that getToken was given.
		final String path = mSelectPath.get(position);
		// The file is decoded to a bitmap and recompressed by ImageUtils; those bytes, not the
		// original file, are what gets stored under the key.
		ByteArrayOutputStream baos = ImageUtils.compressImage(ImageUtils.getBitmapByPath(path), 150);
		// upload file to qiniu
		byte[] bitmap = baos.toByteArray();
		if (bitmap != null) {
			// The bytes are put under the server-issued key using the token. complete runs once
			// per upload, on success or failure.
			APP.getUploadManager().put(bitmap, key, token, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
					if (info.isOK()) {
						count++;
						// Submits only once the number of successful uploads reaches the image
						// count. A failed upload never increments count, so submission does not
						// happen; the dialog is hidden and a tip is shown instead.
						if (count == getPicCount()) {
							submit_cert();
							count = 0;
							return;
						}
					} else {
						hideDialog();
						APP.showTip(mContext, "请检查网络");
					}
				}
			}, null);
		}
	}

	// 从相册获取图片
	private void startChosePicture(int selected_count) {
		// The parameter shadows the field; both callers pass selected_count, so the picker's limit
		// equals the placeholder threshold.
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		// 是否显示调用相机拍照
		intent.putExtra("show_camera", true);
		// 最大图片选择数量
		intent.putExtra("max_select_count", selected_count);
		// 设置模式：多选
		intent.putExtra("select_count_mode", 1);
		// The placeholder is left out of the copy passed as the picker's preselection;
		// onActivityResult adds it back.
		if (mSelectPath != null && mSelectPath.size() > 0) {
			ArrayList<String> defaultList = new ArrayList<String>(mSelectPath);
			defaultList.remove("add_picture");
			intent.putExtra("default_list", defaultList);
		}
		// The picker's result comes back to onActivityResult under REQUEST_IMAGE.
		startActivityForResult(intent, REQUEST_IMAGE);
	}
}
