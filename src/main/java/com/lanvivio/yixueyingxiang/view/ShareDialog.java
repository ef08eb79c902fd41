/*
 * Shows a share dialog with four targets and a cancel button, each forwarding to a ClicksListener.
 * The constructor sets up the window animation, background and position before the content view is
 * set in onCreate. Each click calls cancel() first and then the matching target method; the dialog
 * itself does not dismiss.
 */
package com.lanvivio.yixueyingxiang.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanvivio.yixueyingxiang.R;

public class ShareDialog extends Dialog implements View.OnClickListener{

	ClicksListener mListener;

	private Window window = null;

	public interface ClicksListener {

		void toWxFriend();

		void toWxCircle();

		void toWeibo();

		void toMore();

		void cancel();
	}

	public ShareDialog(Context mContext) {
		super(mContext, R.style.dialog);

		// Window setup runs in the constructor with offset (0, 0) and can be called again later to
		// move the dialog.
		windowDeploy(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);

		findViewById(R.id.wx_friend).setOnClickListener(this);
		findViewById(R.id.wx_circle).setOnClickListener(this);
		findViewById(R.id.weibo).setOnClickListener(this);
		findViewById(R.id.more).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	public void windowDeploy(int x, int y) {

		window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		window.setBackgroundDrawableResource(R.color.vifrification);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = x;
		wl.y = y;
		window.setAttributes(wl);
	}

	/**
	 * Must be called before any button is pressed, because onClick uses mListener without a null
	 * check.
	 */
	public void setListener(ClicksListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Runs for every click, so the cancel button calls only cancel() and each share target
		// calls cancel() before its own method.
		mListener.cancel();
		switch (v.getId()) {
			case R.id.wx_friend:
				mListener.toWxFriend();
				break;
			case R.id.wx_circle:
				mListener.toWxCircle();
				break;
			case R.id.weibo:
				mListener.toWeibo();
				break;
			case R.id.more:
				mListener.toMore();
				break;
		}
	}
}
