package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;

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
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE);
        }
    }

    /**
     * If the user is already logged in, the callback runs at once. Otherwise this screen is
     * started, without a view of its own: it starts LoginActivity and, on its result, calls the
     * callback.
     */
    public static void checkLogin(Context activity, LoginCallback callback) {
        boolean login = LoginUserProvider.isLogin();
        if (login) {
            callback.onLogin();
        } else {
            mCallback = callback;
            Intent intent = new Intent(activity, LoginUtilActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
        // The callback runs only on RESULT_OK. It is cleared afterwards whatever the result, so it
        // never fires twice.
        if (resultCode == RESULT_OK && mCallback != null) {
            mCallback.onLogin();
        }
        mCallback = null;
    }

}
