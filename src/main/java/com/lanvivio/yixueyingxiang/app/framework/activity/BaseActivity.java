/*
 * Base for the app's screens. On create it keeps the activity as context, casts the application to
 * SoftApplication and registers the screen with AppManager; on destroy it removes the screen
 * again. onResume and onPause report page start and end to Umeng analytics unless a subclass has
 * marked itself as holding fragments. It also forwards permission results to PermissionRequest and
 * offers helpers for double-click guarding, Wi-Fi checks, the keyboard, toasts, logging and
 * starting screens.
 */
package com.lanvivio.yixueyingxiang.app.framework.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.app.framework.application.AppManager;
import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;
import com.lanvivio.yixueyingxiang.app.framework.permission.PermissionRequest;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;

/**
 * activity基类：保存上下文，登记到AppManager的活动栈，手动做友盟页面统计
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Computed per instance from the runtime class, so each subclass logs under its own simple
     * name.
     */
    protected final String TAG = getClass().getSimpleName();

    protected Context mContext;
    protected SoftApplication mSoftApplication;
    /**
     * Set in onDestroy, so work that finishes later can tell the screen is gone.
     */
    protected boolean mDestroyed;

    /**
     * A screen that holds fragments leaves the page statistics to its fragments.
     */
    private boolean mIsContainFragment;
    private long mLastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Requires the process's Application to be a SoftApplication; otherwise this cast throws
        // ClassCastException.
        mSoftApplication = (SoftApplication) getApplication();
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SoftApplication turns off the automatic activity statistics, so pages are counted here.
        if (!mIsContainFragment) {
            MobclickAgent.onPageStart(getActivityName());
        }
        // Session tracking runs for every screen, while page tracking runs only for screens
        // without fragments.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!mIsContainFragment) {
            MobclickAgent.onPageEnd(getActivityName());
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Set first, so anything checking it during the rest of teardown already sees the screen
        // as gone.
        mDestroyed = true;
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is forwarded with its request code and grant results, whatever the code;
        // the permission names are not passed on.
        PermissionRequest.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * 友盟页面统计使用的页面名称
     */
    protected String getActivityName() {
        return getClass().getSimpleName();
    }

    protected void setIsContainFragment(boolean isContainFragment) {
        this.mIsContainFragment = isContainFragment;
    }

    /**
     * 日志与请求回调使用的标签
     */
    public String getTag() {
        return TAG;
    }

    protected void setFullScreen(boolean enable) {
        if (enable) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * A click within 1000 ms of the last accepted one counts as a double click; the time only
     * moves when a click is accepted.
     */
    protected boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - mLastClickTime;
        // Example: with the last accepted click at 5000, a click at 5600 gives 600 and is
        // rejected. A click at 6200 gives 1200, is accepted and becomes the new reference. A clock
        // set backwards gives a negative difference, which is accepted.
        if (0 <= timeD && timeD <= 1000) {
            return true;
        }
        mLastClickTime = time;
        return false;
    }

    /**
     * 当前是否连接的是WiFi
     */
    protected boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the result is false, and mobile data, Ethernet and other network
        // types also return false.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    protected void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Public, since fragments call it on their host screen.
     */
    public void dismissSoftKeyboard() {
        View view = getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void LogD(String msg) {
        LogUtil.d(TAG, msg);
    }

    protected void LogE(String msg) {
        LogUtil.e(TAG, msg);
    }

    protected void openActivity(Class<?> pClass) {
        openActivity(pClass, null);
    }

    protected void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        // A null bundle starts the screen with no extras.
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }
}
