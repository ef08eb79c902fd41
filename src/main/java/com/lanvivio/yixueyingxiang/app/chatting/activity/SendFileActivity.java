/*
 * Hosts the file-sending screen. It inflates the layout and initialises the SendFileView, then
 * passes the view's click and page-change events to a SendFileController built from this activity
 * and that view.
 */
package com.lanvivio.yixueyingxiang.app.chatting.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.chatting.controller.SendFileController;
import com.lanvivio.yixueyingxiang.app.chatting.view.SendFileView;

public class SendFileActivity extends FragmentActivity {

    private SendFileView mView;
    private SendFileController mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jmui_activity_send_file);
        mView = (SendFileView) findViewById(R.id.send_file_view);
        // The view is initialised before the controller is created and registered as its listener.
        mView.initModule();
        mController = new SendFileController(this, mView);
        mView.setOnClickListener(mController);
        mView.setOnPageChangeListener(mController);
    }

    /**
     * Returns the support fragment manager under this name for callers.
     */
    public FragmentManager getSupportFragmentManger() {
        return getSupportFragmentManager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
