/*
 * Screen where the user types feedback and posts it to the server. onCreate styles the bound title
 * views, finds the edit box and tip text by id, and creates the loading dialog. A send click reads
 * the text and rejects empty input with a tip; otherwise it shows the dialog and queues a Volley
 * POST with the text under "data". A "success" result shows a tip and closes the screen, any other
 * result shows the server's reason, and a network error shows a check-network tip. The dialog
 * lives in a static field, so showDialog and hideDialog act on whichever instance last ran
 * initLoadingDialog.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.app.AppUtil;
import com.lanvivio.yixueyingxiang.app.BaseActivity;
import com.lanvivio.yixueyingxiang.app.FontManager;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.BaseResp;
import com.lanvivio.yixueyingxiang.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {

	private Context mContext;
	// 反馈编辑框
	private EditText mEdtFeed;
	// 提示语
	private TextView mTvTip;
	/**
	 * Shared by all instances and null until initLoadingDialog runs; showDialog and hideDialog do
	 * nothing while it is null.
	 */
	private static LoadingDialog mProgressDialog;
	@Override
	protected ViewGroup getRootView() {
		return (ViewGroup) AppUtil.inflate(R.layout.activity_feedback);
	}

	/**
	 * Starts the screen with no extras; it needs no input.
	 */
	public static void startAction(Context mContext){
		Intent intent = new Intent(mContext, FeedbackActivity.class);
		mContext.startActivity(intent);
	}
	
	@Bind(R.id.title_name)
	TextView titleName;
	@Bind(R.id.from)
	TextView from;
	/**
	 * 返回按钮
	 */
	@OnClick(R.id.lin_back)
	void toBack(){
		toBackFinish(null);
	}
	/**
	 * 发送
	 */
	@OnClick(R.id.send)
	void toSend(){
		// Delegates to the View overload, which never reads its argument, so passing null is fine.
		toSend(null);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// from and titleName must already be bound here, or resetFont would receive null.
		AppUtil.resetFont(from, FontManager.Element.BUTTON_BACK);
		AppUtil.resetFont(titleName, FontManager.Element.TITLE);
		mEdtFeed = (EditText) findViewById(R.id.feedback);
		mTvTip = (TextView) findViewById(R.id.tip);
		initLoadingDialog();
	}

	public void toBackFinish(View v) {
		finish();
	}
	
	public void toSend(View v) {
		String feedback = mEdtFeed.getText().toString();
		// Only an exactly empty string is rejected, so text made only of spaces is still sent.
		if (!"".equals(feedback)) {
			sendFeedback(feedback);
		} else {
			mTvTip.setText("反馈内容不能为空");
		}
	}

	/**
	 * 发送反馈内容
	 */
	private void sendFeedback(String feedback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("data", feedback);
		showDialog();
		MyRequest<BaseResp> req = new MyRequest<BaseResp>(Request.Method.POST,
				BaseResp.class, Constant.suggest,
				new Response.Listener<BaseResp>() {
					@Override
					public void onResponse(BaseResp resp) {
						hideDialog();
						// Putting the constant first sends a null result to the else branch
						// instead of throwing.
						if ("success".equals(resp.getResult())) {
							String content = "反馈成功";
							APP.showTip(mContext, content);
							FeedbackActivity.this.finish();
						} else {
							// On failure the screen stays open with the server's reason shown, so
							// the user can edit and resend.
							mTvTip.setText(resp.getReason());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						APP.showTip(mContext, "请检查网络");
						// The dialog is hidden but the screen stays open, so the user can retry
						// once the network is back.
						hideDialog();
					}
				}, params);
		APP.getQueue().add(req);

	}
	/**
	 * 展示dialog
	 */
	public static void showDialog() {
		System.out.println("show");
		// The isShowing check keeps a second request from showing the dialog twice.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}


	/**
	 * 隐藏dialog
	 */
	public static void hideDialog() {
		System.out.println("hide");
		if (mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}
	 public void initLoadingDialog(){
	        mProgressDialog  = new LoadingDialog(FeedbackActivity.this);
	    }
}
