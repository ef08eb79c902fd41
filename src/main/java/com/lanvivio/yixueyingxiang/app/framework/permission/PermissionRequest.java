/*
 * Asks for Android runtime permissions and calls the caller's CallBack.onSuccess once every asked
 * permission is held. request checks each permission. It calls back at once when none is missing.
 * Otherwise it asks the system for just the missing ones under a fresh request code and keeps this
 * object in a static map under that code. The static onRequestPermissionsResult, fed the system's
 * answer, takes the object back out of the map and calls back only if every result is granted.
 */
package com.lanvivio.yixueyingxiang.app.framework.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：权限都已授予时直接回调onSuccess，否则向用户申请，全部同意后再回调；
 * 被拒绝时不回调。申请结果由BaseActivity.onRequestPermissionsResult转交回来。
 */
public class PermissionRequest {
    private static final SparseArray<PermissionRequest> sPendingRequests = new SparseArray<>();
    private static int sNextRequestCode = 1;

    private Context mContext;
    private CallBack mCallBack;

    public PermissionRequest(Context context, CallBack callBack) {
        this.mContext = context;
        this.mCallBack = callBack;
    }

    /**
     * 存储权限
     */
    public void storage() {
        request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 拍照权限，拍下的照片要写入存储，所以一起申请存储权限
     */
    public void camera() {
        request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void request(String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            mCallBack.onSuccess();
            return;
        }
        // Request codes stay within the 16 bits that FragmentActivity allows.
        int requestCode = sNextRequestCode;
        // Codes cycle 1, 2, … 255 and then back to 1, since 255 % 255 + 1 gives 1, so code 0 is
        // never handed out.
        sNextRequestCode = sNextRequestCode % 0xff + 1;
        sPendingRequests.put(requestCode, this);
        // mContext must be an Activity here or the cast throws, and only the permissions not yet
        // held are passed on.
        ActivityCompat.requestPermissions((Activity) mContext, denied.toArray(new String[0]), requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        PermissionRequest request = sPendingRequests.get(requestCode);
        if (request == null) {
            return;
        }
        // The entry is removed before the results are checked, so each request code is answered at
        // most once.
        sPendingRequests.remove(requestCode);
        // An empty result means the request was interrupted, which counts as refused.
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        request.mCallBack.onSuccess();
    }

    public interface CallBack {
        void onSuccess();
    }
}
