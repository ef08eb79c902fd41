/*
 * Static helpers tied to the running app: device details, permission checks, version lookup,
 * layout inflation, font setup and the login-entrance record. initDeviceInfo builds a
 * DeviceInfoBean into the shared APP.DeviceInfo field. isDeviceInfoChanged compares a bean like it
 * with values saved through PreUtils. resetFont takes its size and typeface from
 * FontManager.INSTANCE.
 */
package com.lanvivio.yixueyingxiang.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.bean.DeviceInfoBean;
import com.lanvivio.yixueyingxiang.bean.FontBean;
import com.lanvivio.yixueyingxiang.utils.DeviceUuidFactory;
import com.lanvivio.yixueyingxiang.utils.PreUtils;

/**
 * 关于APP的公用方法
 */
public class AppUtil {

	/**
	 * Returns true as soon as any of the four fields differs from its stored copy. A key that was
	 * never saved reads as "", so the first comparison after install reports a change. Each getter
	 * must return non-null, because equals is called on it.
	 */
	public static boolean isDeviceInfoChanged(DeviceInfoBean currentDeviceInfo) {
		String local_device_model = PreUtils.loadString("device_model", "");
		String local_identifier = PreUtils.loadString("identifier", "");
		String local_system_version = PreUtils.loadString("system_version", "");
		String local_app_version = PreUtils.loadString("app_version", "");
		if (!currentDeviceInfo.getDevice_model().equals(local_device_model)
				|| !currentDeviceInfo.getIdentifier().equals(local_identifier)
				|| !currentDeviceInfo.getSystem_version().equals(
						local_system_version)
				|| !currentDeviceInfo.getApp_version().equals(local_app_version)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The result goes into the static APP.DeviceInfo rather than being returned. system_version
	 * has the form "Android " plus the release, e.g. "Android 9". app_version is "" if the package
	 * lookup fails.
	 */
	public static void initDeviceInfo(Context context) {
		String device_model = android.os.Build.MODEL;
		String identifier = new DeviceUuidFactory(context).getDeviceUuid()
				.toString();
		String system_version = "Android " + android.os.Build.VERSION.RELEASE;
		String app_version = getVersionName(context);

		APP.DeviceInfo = new DeviceInfoBean(device_model, identifier,
				system_version, app_version);
	}

	/**
	 * 判断是否有SD卡读写权限
	 */
	public static Boolean hasStorage(Context context) {
		return context.getPackageManager()
				.checkPermission(
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
						context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 判断是否有相机使用权限
	 */
	public static Boolean hasCamera(Context context) {
		return context.getPackageManager().checkPermission(
				android.Manifest.permission.CAMERA, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public static int getVersionCode(Context context) {
		// Falls back to 0 when the package info cannot be found; the exception is only printed.
		int versionCode = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取版本名称
	 * 
	 * @return 当前应用的版本名称
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 给view树赋布局xml
	 * 
	 * @return view树
	 */
	public static View inflate(int rsd) {
		// Uses the application context from APP.get() and no parent view, so no root layout params
		// are applied. Returns null when that context is not yet available.
		Context ctx = APP.get();
		if (ctx != null) {
			LayoutInflater li = LayoutInflater.from(ctx);
			View activity = li.inflate(rsd, null);
			return activity;
		}
		return null;
	}

	/**
	 * 重设字体和大小
	 * 
	 * @param tv
	 *            TextView
	 * @param element
	 *            Element
	 */
	public static void resetFont(TextView tv,
			FontManager.Element element) {
		// Delegates with Scene.DEFAULT.
		FontManager.Scene scene = FontManager.Scene.DEFAULT;
		resetFont(tv, element, scene);
	}

	/**
	 * 重设字体和大小
	 * 
	 * @param tv
	 *            TextView
	 * @param element
	 *            Element
	 * @param scene
	 *            Scene
	 */
	public static void resetFont(TextView tv,
			FontManager.Element element, FontManager.Scene scene) {

		// setTextSize(float) takes the number in scaled-pixel (sp) units.
		FontBean font = FontManager.INSTANCE.getFont(element, scene);
		tv.setTextSize(font.getFontSize());
		tv.setTypeface(font.getTypeface());
	}

	/**
	 * 从输入的用户名，判断用户输入方式及记录该种方式
	 * 
	 * @param input
	 */
	public static void saveEntrance(String input) {
		String lastCharacter = input.substring(input.length() - 2, input.length());
		switch (lastCharacter) {
		case "@m":
			PreUtils.saveString("entrance", "phone");
			break;
		case "@w":
			PreUtils.saveString("entrance", "wechat");
			break;
		case "@t":
			PreUtils.saveString("entrance", "weibo");
			break;
		default:
			PreUtils.saveString("entrance", "email");
			break;
		}

	}

}
