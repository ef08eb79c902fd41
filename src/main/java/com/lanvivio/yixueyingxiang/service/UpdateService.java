/*
 * Runs a background download of an app package and reports on it by broadcast. Commands arrive
 * through the inner Receiver, which onStartCommand registers. When the "what" extra is "addTask",
 * the file name is first checked to stay inside Constant.SAVE_PATH. startDownLoad then drives a
 * DownloadManager on a new thread, which broadcasts "taskFinish" intents with progress every 100
 * ms and once more when the manager reports completion. The same receiver also listens for package
 * added or replaced events and records in PreUtils that the install happened.
 */
package com.lanvivio.yixueyingxiang.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

import com.lanvivio.yixueyingxiang.app.Print;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.utils.DownloadManager;
import com.lanvivio.yixueyingxiang.utils.PreUtils;

/**
 * apk更新服务
 * 
 */
public class UpdateService extends Service {
	private DownloadManager manager;
	private int progress = 0;
	private Receiver receiver;
	
	@Override
	public void onCreate() {
		System.out.println("onCreate");
		// Created once here so onDestroy unregisters the same instance that onStartCommand
		// registered.
		receiver = new Receiver();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("onStartCommand");
		// 添加接收器
		IntentFilter filter = new IntentFilter();
		// Command channel: senders use this action with a "what" extra, and Receiver.onReceive
		// handles it.
		filter.addAction("addDownloadTask");
		// Kept in its own filter because a filter with a data scheme only matches intents carrying
		// a matching data URI, so merging it with the filter above would drop the plain command
		// broadcasts.
		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addDataScheme("package");
		// From API 33 a runtime receiver for non-system broadcasts must declare whether it is
		// exported; this one accepts only broadcasts from within the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		registerReceiver(receiver, packageFilter);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		System.out.println("onDestroy");
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 开启下载任务 同时监听下载的动作
	 */
	public void startDownLoad(final String url, final String path, final String name) {
		// The progress loop sleeps between polls, so it runs off the main thread; each call starts
		// its own thread and its own manager.
		new Thread(new Runnable() {
			public void run() {
				// 创建下载任务
				DownloadManager manager = new DownloadManager(url, path, name);

				// 监听完成的动作，设置完成监听
				manager.setFinishedListener(new DownloadManager.OnFinishedListener() {
					public void OnFinished(String url, long fileSize, String savePath, String fileName) {

						// Completion reuses the progress action, and listeners tell the two apart
						// by the "what" extra ("finish" versus "progress").
						Intent intent = new Intent();
						intent.setAction("taskFinish");
						intent.putExtra("what", "finish");
						intent.putExtra("url", url);
						intent.putExtra("fileSize", fileSize);
						intent.putExtra("savePath", savePath);
						intent.putExtra("fileName", fileName);
						sendBroadcast(intent);
					}
				});
				// 监听进度
				while (manager.isDoneState() == false) {
					try {
						long downloadSize = manager.getDownloadSize();// 已下载的大小
						long fileSize = manager.getFileSize();// 文件的总大小
						// Keeps the reported total above zero before the size is known, so 0/0 is
						// sent as 0/1.
						if (fileSize == 0) {
							fileSize = 1;
						}
						// 发送广播，更新进度
						Print.i("downloadSize:" + downloadSize + "/" + fileSize);
						Intent intent = new Intent();
						intent.setAction("taskFinish");
						intent.putExtra("what", "progress");
						intent.putExtra("downloadSize", downloadSize);
						intent.putExtra("fileSize", fileSize);
						sendBroadcast(intent);
						// 每隔100毫秒发送一次进度
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 判断文件名是否位于保存目录之内
	 */
	private static boolean isInsideSaveDir(String path, String fileName) {
		try {
			// Both paths are made canonical so ".." segments and links are resolved before
			// comparing. Example: path /data/dl with fileName ../x.apk gives /data/x.apk, which
			// lacks the prefix /data/dl/ and returns false. A fileName of "." resolves to the
			// directory itself and also fails, because the prefix ends with a separator.
			File base = new File(path).getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			String prefix = base.getPath().endsWith(File.separator) ? base.getPath()
					: base.getPath() + File.separator;
			return target.getPath().startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("onBind");
		// Started-only service: returning null means clients cannot bind to it.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		System.out.println("onUnbind");
		return super.onUnbind(intent);
	}

	/**
	 * 广播接收者，接收Activity的动作，执行相应的操作
	 * 
	 */
	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String what = intent.getStringExtra("what");
			Print.i("Service--onReceive:" + what);
			if ("addTask".equals(what)) {
				String downloadUrl = intent.getStringExtra("downloadUrl");
				String fileName = intent.getStringExtra("fileName");
				// A null name skips the check and goes straight to startDownLoad.
				if (fileName != null && !isInsideSaveDir(Constant.SAVE_PATH, fileName)) {
					Print.i("Service--invalid fileName:" + fileName);
					return;
				}
				startDownLoad(downloadUrl, Constant.SAVE_PATH, fileName);
			}else if("cancelTask".equals(what)){
				
			}else{
				// Intents with no command reach here through the package filter; the saved flags
				// mark the download as over and the install as done.
				if(intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)
						||intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
					System.out.println("安装完成");
					PreUtils.saveBoolean("download", false);
					PreUtils.saveBoolean("install", true);
				}
			}
		}
	}

}
