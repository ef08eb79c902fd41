/*
 * Gathers the device model, a device id, the Android release and the app version into one lazily
 * built DeviceInfoBean held in a static field, posts it to the server, and keeps the last
 * successfully posted values in preferences. isDeviceInfoChanged compares the current values with
 * those saved ones, so a caller can post only when something differs. Each public method builds
 * the bean first if it is missing. The saved values are written only when the server answers with
 * result success, so after a failed post the next check still reports a change.
 */
package com.lanvivio.yixueyingxiang.app.framework.application;

import android.os.Build;

import com.lanvivio.yixueyingxiang.app.bean.DeviceInfoBean;
import com.lanvivio.yixueyingxiang.app.bean.response.BaseResp;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.utils.DeviceUuidFactory;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 设备信息管理
 */
public class DeviceManager {
    /**
     * Assigned only in initDeviceInfo, so it holds the values read at first use.
     */
    private static DeviceInfoBean DeviceInfo = null;

    private DeviceManager() {
    }

    /**
     * 判断设备信息是否变化(代码获取到的设备信息和本地偏好设置中保存的设备信息比较)
     */
    public static boolean isDeviceInfoChanged() {
        if (DeviceInfo == null) {
            initDeviceInfo();
        }
        // The empty-string defaults make a first run, with nothing saved yet, count as a change
        // whenever the current values are non-empty.
        String oldDeviceModel = PreUtil.loadString("device_model", "");
        String oldDeviceId = PreUtil.loadString("identifier", "");
        String oldSystemVersion = PreUtil.loadString("system_version", "");
        String oldAppVersion = PreUtil.loadString("app_version", "");
        // A single differing field is enough to make the result true.
        return !DeviceInfo.getDevice_model().equals(oldDeviceModel)
                || !DeviceInfo.getIdentifier().equals(oldDeviceId)
                || !DeviceInfo.getSystem_version().equals(oldSystemVersion)
                || !DeviceInfo.getApp_version().equals(oldAppVersion);
    }

    /**
     * 获取设备信息
     */
    private static void initDeviceInfo() {
        String device_model = Build.MODEL;                                               // 设备型号
        String identifier = DeviceUuidFactory.getInstance().getDeviceUuid().toString(); // 设备唯一标识符
        // Prefixed with android, e.g. release 13 gives android13, which is also the form saved and
        // compared.
        String system_version = "android" + Build.VERSION.RELEASE;                       //系统版本
        String app_version = SoftApplication.getContextObject().getAppVersionName();     //app版本
        DeviceInfo = new DeviceInfoBean(device_model, identifier, system_version, app_version);
    }

    public static DeviceInfoBean getDeviceInfo() {
        if (DeviceInfo == null) {
            initDeviceInfo();
        }
        return DeviceInfo;
    }

    /**
     * 提交设备信息
     */
    public static void submitDeviceInfo(final String from) {
        if (DeviceInfo == null) {
            initDeviceInfo();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("device_model", DeviceInfo.getDevice_model());
        params.put("identifier", DeviceInfo.getIdentifier());
        params.put("system_version", DeviceInfo.getSystem_version());
        params.put("app_version", DeviceInfo.getApp_version());
        // The token is sent but neither saved nor compared by isDeviceInfoChanged, so a new token
        // alone does not make the check report a change.
        params.put("token", SoftApplication.getContextObject().getRegistrationID());
        String url = Urls.ACCESS_DEVICE_INFO;
        RequestCallback<BaseResp> callback = new RequestCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                if ("success".equals(resp.getResult())) {
                    LogUtil.d(from, "发送设备信息成功");
                    // The saved values are read from the shared DeviceInfo at response time, the
                    // same object whose fields were posted.
                    PreUtil.saveString("device_model", DeviceInfo.getDevice_model());// 设备型号
                    PreUtil.saveString("identifier", DeviceInfo.getIdentifier());// 设备唯一标识符
                    PreUtil.saveString("system_version", DeviceInfo.getSystem_version());//系统版本
                    PreUtil.saveString("app_version", DeviceInfo.getApp_version());//APP版本
                }
            }

            @Override
            public void onFailure(String message) {
                LogUtil.e(from, "发送设备信息失败");
            }
        };
        // The caller's name is used as the log tag and, wrapped in parentheses, as the request
        // tag, e.g. from "Main" gives "(Main)".
        RequestSender.objectPostRequest(url, params, BaseResp.class, callback.setTag("(" + from + ")"));
    }
}
