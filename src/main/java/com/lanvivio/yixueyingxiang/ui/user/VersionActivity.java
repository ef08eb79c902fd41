/*
 * Shows an update screen that asks a server for the latest app version, hands the download to a
 * separate service through broadcasts, shows its progress and opens the package installer when it
 * ends. onCreate registers Receiver for "taskFinish" broadcasts, and the check button calls
 * getVersionResp. Its Volley response compares the server version with the installed versionCode,
 * then either offers a stored download, starts UpdateService and offers a new download, or reports
 * that the app is current. Accepting sends an "addDownloadTask" broadcast, and Receiver updates
 * the bar from "progress" intents. On a matching "finish" it records the file in preferences and
 * calls installApk. apk_name, apk_url and version are set by the response and read later by the
 * dialogs and the receiver.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.app.AppUtil;
import com.lanvivio.yixueyingxiang.app.BaseActivity;
import com.lanvivio.yixueyingxiang.app.FontManager;
import com.lanvivio.yixueyingxiang.app.Print;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.VersionResp;
import com.lanvivio.yixueyingxiang.service.UpdateService;
import com.lanvivio.yixueyingxiang.utils.PreUtils;
import com.lanvivio.yixueyingxiang.utils.TipDialog;
import com.lanvivio.yixueyingxiang.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

public class VersionActivity extends BaseActivity {

	/**
	 * Set only when a finish broadcast for apk_name arrives; onResume combines it with tv_progress
	 * to decide whether the progress widgets stay shown.
	 */
	private boolean isFinish = false;
	private int version;
	/**
	 * Last progress in percent with one decimal; zero means no progress broadcast has arrived
	 * since creation.
	 */
	double tv_progress = 0;
	private TextView tvCount;
	private TextView tvProgress;
	private Context mContext;
	private ProgressBar pro;
	private Receiver receiver;

	/**
	 * Static so that the static showDialog and hideDialog can reach it; each onCreate replaces it
	 * through initLoadingDialog, so it holds the newest instance's dialog.
	 */
	private static LoadingDialog mProgressDialog;
	/**
	 * 版本服务器返回接口数据
	 */
	private String apk_name;
	private String apk_url;

	@Bind(R.id.title_name)
	TextView titleName;
	@Bind(R.id.from)
	TextView from;
	@Bind(R.id.desc)
	TextView desc;

	@OnClick(R.id.lin_back)
	void toBack() {
		toBackFinish(null);
	}

	/**
	 * The context is cast to Activity, so a caller passing any other Context gets a
	 * ClassCastException.
	 */
	public static void startAction(final Context context) {
		Intent intent = new Intent(context, VersionActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		((Activity) context).startActivity(intent);
	}

	@Override
	protected ViewGroup getRootView() {
		return (ViewGroup) AppUtil.inflate(R.layout.activity_version);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Intent i = getIntent();
		Uri uri = i.getData();
		Print.debug("uri:" + uri);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Intent i = getIntent();
		Uri uri = i.getData();
		Print.debug("onRestarturi:" + uri);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Intent i = getIntent();
		Uri uri = i.getData();
		Print.debug("onCreateuri:" + uri);

		AppUtil.resetFont(from, FontManager.Element.BUTTON_BACK);
		from.setText("返回");
		AppUtil.resetFont(titleName, FontManager.Element.TITLE);
		titleName.setText("版本信息");

		// Registered here and unregistered in onDestroy; the two calls must stay paired, since
		// unregistering a receiver that was never registered throws.
		receiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("taskFinish");
		mContext.registerReceiver(receiver, filter);

		initLoadingDialog();

		pro = (ProgressBar) findViewById(R.id.download_progress);
		tvCount = (TextView) findViewById(R.id.count);
		tvProgress = (TextView) findViewById(R.id.text_progress);
		pro.setProgress(0);
		findViewById(R.id.check_update)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getVersionResp();

					}
				});
	}

	@Override
	protected void onDestroy() {
		mContext.unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		Print.debug("onResume");

		// Widgets stay shown only while a download has reported progress and not finished, e.g.
		// after a 42.5% broadcast but before "finish".
		if (!isFinish && (tv_progress != 0)) {
			pro.setVisibility(View.VISIBLE);
			tvCount.setVisibility(View.VISIBLE);
			tvProgress.setVisibility(View.VISIBLE);
		} else {
			pro.setVisibility(View.GONE);
			tvCount.setVisibility(View.GONE);
			tvProgress.setVisibility(View.GONE);
		}
		super.onResume();
	}

	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String what = intent.getStringExtra("what");
			if ("progress".equals(what)) {
				long downloadSize = intent.getLongExtra("downloadSize", -1L);
				long fileSize = intent.getLongExtra("fileSize", -1L);

				// downloadSize / 1024 is integer division to KiB, then / 1024.0 gives MiB, e.g.
				// 5,767,168 bytes gives 5632, then 5.5, kept to one decimal by half-up rounding.
				BigDecimal b = new BigDecimal(downloadSize / 1024 / 1024.0);
				double tv_downloadSize = b.setScale(1, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				BigDecimal d = new BigDecimal(fileSize / 1024 / 1024.0);
				double tv_fileSize = d.setScale(1, BigDecimal.ROUND_HALF_UP)
						.doubleValue();

				// Multiplying before dividing keeps tenths of a percent in long arithmetic, e.g.
				// 3,000,000 of 8,000,000 bytes gives 375, shown below as 37.5%.
				int progress = (int) (downloadSize * 1000 / fileSize);
				pro.setVisibility(View.VISIBLE);
				tvCount.setVisibility(View.VISIBLE);
				tvProgress.setVisibility(View.VISIBLE);
				System.out.println("progress--" + progress);
				pro.setProgress(progress);
				tv_progress = progress / 10.0;
				String s = tv_progress + "%";
				tvProgress.setText(s);

				s = tv_downloadSize + "M/" + tv_fileSize + "M";
				tvCount.setText(s);
			} else if ("finish".equals(what)) {
				String fileName = intent.getStringExtra("fileName");
				// Drops finish broadcasts with no name or with another file's name, so only the
				// download this screen asked for triggers install; until a version response has
				// set apk_name, every finish is dropped.
				if (fileName == null || !fileName.equals(apk_name)) {
					return;
				}
				long fileSize = intent.getLongExtra("fileSize", -1L);
				apk_name = fileName;
				Print.i("finish - apk_name--" + apk_name);

				String s = "100%";
				tvProgress.setText(s);
				BigDecimal d = new BigDecimal(fileSize / 1024 / 1024.0);
				double tv_fileSize = d.setScale(1, BigDecimal.ROUND_HALF_UP)
						.doubleValue();

				s = "下载完成\t" + tv_fileSize + "M";
				tvCount.setText(s);

				// These preferences let a later getVersionResp offer to install the stored file
				// instead of downloading again; the saved version is what it compares with the
				// server's.
				isFinish = true;
				PreUtils.saveBoolean("download", true);
				PreUtils.saveBoolean("install", false);
				PreUtils.saveString("fileName", apk_name);
				PreUtils.saveInt("version", version);
				PreUtils.saveString("fileSize", "下载完成\t" + tv_fileSize + "M");
				installApk(apk_name);
			}
		}
	}

	public void showDialog(Context context, String message) {

		// The positive button shows the progress widgets and broadcasts the task with apk_url, the
		// save path and apk_name; that name must match the one in the later finish broadcast or
		// Receiver ignores it.
		TipDialog.createDialog(context, message, "立刻更新", "稍后更新",
				new TipDialog.DialogListener() {

					@Override
					public void PositiveListener() {
						pro.setVisibility(View.VISIBLE);
						tvCount.setVisibility(View.VISIBLE);
						tvProgress.setVisibility(View.VISIBLE);
						Intent i = new Intent();
						i.setAction("addDownloadTask");
						i.putExtra("what", "addTask");
						i.putExtra("downloadUrl", apk_url);
						i.putExtra("savePath", Constant.SAVE_PATH);
						i.putExtra("fileName", apk_name);
						mContext.sendBroadcast(i);
					}

					@Override
					public void NegativeListener() {

					}
				});
	}

	public void showInstallDialog(Context context, String message) {

		TipDialog.createDialog(context, message, "立刻安装", "稍后安装",
				new TipDialog.DialogListener() {

					@Override
					public void PositiveListener() {
						// Installs the file recorded at the last finished download, which this
						// dialog offers only when its stored version equals the server's.
						installApk(PreUtils.loadString("fileName", ""));
					}

					@Override
					public void NegativeListener() {

					}
				});
	}

	public void showTipDialog(Context context) {
		APP.showTip(context, "已是最新版本");
	}

	private void installApk(String fileName) {
		File apkfile = new File(Constant.SAVE_PATH, fileName);
		if (!isInSaveDir(apkfile) || !apkfile.exists()) {
			APP.showTip(mContext, "文件不存在！");
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	/**
	 * Canonical paths resolve ".." segments and links before the prefix test, and the trailing
	 * separator stops a sibling such as /save/dir2/a.apk from matching base /save/dir; an
	 * IOException counts as outside.
	 */
	private boolean isInSaveDir(File file) {
		try {
			String base = new File(Constant.SAVE_PATH).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns 0 when the package lookup fails, so any positive server version then counts as
	 * newer.
	 */
	private int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;

			System.out.println("版本号：" + versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/*
	 * 版本更新需后台发送请求，获取返回数据后与本地作比较
	 */

	public void getVersionResp() {
		MyRequest<VersionResp> req = new MyRequest<VersionResp>(Request.Method.GET, VersionResp.class,
				Constant.getVersion,
				new Response.Listener<VersionResp>() {
					@Override
					public void onResponse(VersionResp response) {
						hideDialog();
						// serviceCode and version hold the same value; the field copy is what the
						// finish handler later saves.
						int serviceCode = response.getVersion();
						apk_url = response.getApk_url();
						apk_name = response.getName() + ".apk";
						version = response.getVersion();
						int versionCode = getVersionCode(mContext);

						// An existing file together with a stored version equal to the server's
						// means the matching APK was already downloaded.
						File file = new File(Constant.SAVE_PATH, PreUtils.loadString("fileName", "..."));
						if (versionCode < serviceCode) {
							if (file.exists() && PreUtils.loadInt("version", 0) == serviceCode) {
								VersionActivity.this.showInstallDialog(mContext,
										"检测到已下载版本：" + PreUtils.loadString("fileName", ""));
							} else {
								// The service is started before the dialog, so it is already
								// running when the positive button sends addDownloadTask.
								Intent intent = new Intent(
										mContext,
										UpdateService.class);
								mContext.startService(intent);
								VersionActivity.this.showDialog(mContext,
										"检测到更新版本");
							}
						} else {
							VersionActivity.this.showTipDialog(mContext);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						hideDialog();
						APP.showTip(mContext, "请检查网络");
					}
				}, null);

		// Volley delivers callbacks later on the main thread, so apk_url, apk_name and version
		// keep their earlier values until a response arrives.
		APP.getQueue().add(req);
	}

	public void toBackFinish(View v) {
		finish();
	}

	public static void showDialog() {
		System.out.println("show");
		// Does nothing before initLoadingDialog has run or while the dialog is already visible.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public static void hideDialog() {
		System.out.println("hide");
		// Called from both response callbacks; it does nothing when the dialog is absent or
		// already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void initLoadingDialog() {
		mProgressDialog = new LoadingDialog(this);
	}

}
