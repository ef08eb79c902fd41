// Stand-in for the Weibo SDK 4.x (no registry serves it): keeps each shared message and answers at once through the activity's onNewIntent, as a success unless a test set another outcome.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.util.ArrayList;
import java.util.List;

public class WbShareHandler {
    public enum Outcome { SUCCESS, CANCEL, FAIL }

    private static final String EXTRA_OUTCOME = "_weibo_resp_errcode";

    private static final List<WeiboMultiMessage> sSharedMessages = new ArrayList<>();
    private static Outcome sNextOutcome = Outcome.SUCCESS;

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Every message handed to shareMessage, oldest first.
     */
    public static List<WeiboMultiMessage> getSharedMessages() {
        return sSharedMessages;
    }

    /**
     * Test hook (nothing in the app calls it): the next share answers with this outcome. The
     * outcome serves one share; after it, shares succeed again.
     */
    public static void setNextOutcome(Outcome outcome) {
        sNextOutcome = outcome;
    }

    /**
     * There is no Weibo client to register with.
     */
    public void registerApp() {
    }

    /**
     * Keeps the message, then answers as the Weibo client would: by delivering the result to the
     * activity's onNewIntent, on the main thread once the current work is done.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        sSharedMessages.add(message);
        final Intent result = new Intent(activity, activity.getClass());
        result.putExtra(EXTRA_OUTCOME, sNextOutcome.ordinal());
        sNextOutcome = Outcome.SUCCESS;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new Instrumentation().callActivityOnNewIntent(activity, result);
            }
        });
    }

    /**
     * Reads the outcome that shareMessage put in the intent; an intent without one is not an
     * answer to a share and calls nothing.
     */
    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null || !data.hasExtra(EXTRA_OUTCOME)) {
            return;
        }
        switch (Outcome.values()[data.getIntExtra(EXTRA_OUTCOME, 0)]) {
            case SUCCESS:
                callback.onWbShareSuccess();
                break;
            case CANCEL:
                callback.onWbShareCancel();
                break;
            case FAIL:
                callback.onWbShareFail();
                break;
        }
    }
}
