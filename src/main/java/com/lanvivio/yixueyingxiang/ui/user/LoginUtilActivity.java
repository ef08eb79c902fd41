package com.lanvivio.yixueyingxiang.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanvivio.yixueyingxiang.app.APP;

public class LoginUtilActivity extends Activity {
    public interface LoginCallback {
        void onLogin();
    }
    /**
     * Static and single-slot: a second checkLogin made before the result arrives replaces the
     * first callback.
     */
    private static LoginCallback mCallback;

    private static final int REQUEST_CODE = 54921;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * If the user is already logged in, the callback runs at once. Otherwise LoginActivity is
     * started, and its result is only seen here when activity is a LoginUtilActivity, since only
     * this class's onActivityResult calls the callback.
     */
    public static void checkLogin(Context activity, LoginCallback callback) {
        boolean login = APP.isLogin();
        if (login) {
            callback.onLogin();
        } else {
            mCallback = callback;
            Intent intent = new Intent(activity, LoginActivity.class);
            ((Activity)activity).startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
        // The callback runs only on RESULT_OK. It is cleared afterwards whatever the result, so it
        // never fires twice.
        if (resultCode == RESULT_OK) {
            mCallback.onLogin();
        }
        mCallback = null;
    }

}
