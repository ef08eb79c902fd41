/*
 * Lets the user write a reply to one comment on an image and post it. start4Result opens the
 * screen with the image id and the comment bean. onCreate fills the edit box from the shared draft
 * map, keyed by comment id, and raises the keyboard. toSend checks click timing, empty text and
 * login before reply posts the form. A successful post returns RESULT_OK with an empty record,
 * while back or cancel returns RESULT_CANCELED carrying the typed text; both results are tagged
 * with the comment id.
 */
package com.lanvivio.yixueyingxiang.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.app.AppUtil;
import com.lanvivio.yixueyingxiang.app.BaseActivity;
import com.lanvivio.yixueyingxiang.app.FontManager;
import com.lanvivio.yixueyingxiang.app.Util;
import com.lanvivio.yixueyingxiang.bean.CommentBean_v2;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.BaseResp;
import com.lanvivio.yixueyingxiang.ui.user.LoginActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ReplyActivity_v2 extends BaseActivity {

	@Bind(R.id.cancel)
	TextView cancel;
	@Bind(R.id.head)
	TextView head;
	@Bind(R.id.send)
	TextView send;
	InputMethodManager imm;
	private Context mContext;
	private EditText mEdtReply;
	/**
	 * The comment being answered. onCreate reads it from the intent and later steps dereference
	 * it, so the activity must be started with a non-null "data" extra.
	 */
	private CommentBean_v2 data;
	private String imageid = "";

	@OnClick(R.id.cancel)
	void toBack() {
		toBackFinish(null);
	}

	@OnClick(R.id.send)
	void toSend() {
		toSend(null);
	}

	/**
	 * context must be an Activity because it is cast to start for a result. reqCode comes back to
	 * that Activity together with the record extras.
	 */
	public static void start4Result(Context context, int reqCode,
			String imageid, CommentBean_v2 bean) {
		Intent intent = new Intent(context, ReplyActivity_v2.class);
		intent.putExtra("imageid", imageid);
		intent.putExtra("data", bean);
		((Activity) context).startActivityForResult(intent, reqCode);
	}

	@Override
	protected ViewGroup getRootView() {
		return (ViewGroup) AppUtil.inflate(R.layout.activity_reply);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		AppUtil.resetFont(cancel, FontManager.Element.BUTTON_BACK);
		AppUtil.resetFont(send, FontManager.Element.BUTTON_BACK);
		AppUtil.resetFont(head, FontManager.Element.TITLE);

		mEdtReply = (EditText) findViewById(R.id.reply);
		imageid = getIntent().getStringExtra("imageid");
		data = (CommentBean_v2) getIntent()
				.getSerializableExtra("data");

		// The hint names the comment's author and shows only while the box is empty.
		String reply = "回复 " + data.getFrom_user_name() + ":";
		mEdtReply.setHint(reply);
		mEdtReply.setFocusable(true);
		mEdtReply.requestFocus();

		// Restores a draft left for this comment, keyed by the comment id as a string, e.g. id 42
		// looks up "42". A null or empty entry leaves the box blank, and for restored text the
		// cursor goes to the end.
		String record = DetailsActivity_v2.records.get(""
				+ data.getComment_id());
		if (record != null && !record.isEmpty()) {
			mEdtReply.setText(record);
			mEdtReply.setSelection(record.length());
		}
		imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Posted with a 100 ms delay so the keyboard toggle runs after onCreate has returned, not
		// during it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				imm.toggleSoftInput(0, 2);
			}
		}, 100);
	}

	void reply(String imageid, String comment) {
		Map<String, String> map = new HashMap<>();

		/*****
		 * 按系统默认编码取字节，再按 UTF-8 重新解码
		 ******/
		try {
			String con = new String(comment.getBytes(), "UTF-8");
			System.out.println("comment:" + con);
			map.put("reply", con);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// reply_to_userid is the comment author's id and reply_from_userid the logged-in user's
		// id; both are sent as strings.
		map.put("imageid", imageid);
		map.put("reply_to_userid", "" + data.getFrom_user_id());
		map.put("reply_from_userid", "" + APP.getUserId());
		MyRequest<BaseResp> req = new MyRequest<BaseResp>(Method.POST,
				BaseResp.class, Constant.replyComment,
				new Response.Listener<BaseResp>() {
					@Override
					public void onResponse(BaseResp resp) {
						// Any result other than "success" does nothing, so the text, keyboard and
						// screen stay as they are.
						if ("success".equals(resp.getResult())) {
							mEdtReply.setText("");
							imm.hideSoftInputFromWindow(getWindow()
									.peekDecorView().getWindowToken(), 0);
							Intent in = new Intent();
							// An empty record tells the caller that the draft for this comment has
							// been used.
							in.putExtra("record", "");
							in.putExtra("recordid", data.getComment_id());
							setResult(RESULT_OK, in);
							finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// code stays 0 when no HTTP response exists, such as on a timeout. Only a
						// real status of 400 or more, e.g. 401, clears the login; everything else
						// is reported as a network problem.
						int code = 0;
						if (error.networkResponse != null) {
							code = error.networkResponse.statusCode;
						}
						if (code >= 400) {
							APP.showTip(mContext, "身份信息失效，请重新登陆");
							APP.clearLogin();
						} else {
							APP.showTip(mContext, "请检查网络");
						}
					}
				}, map);
		APP.getQueue().add(req);
	}

	/**
	 * Hides the keyboard while the edit box still has its window token. It then returns the unsent
	 * text so the caller can keep it as a draft.
	 */
	public void toBackFinish(View v) {
		imm.hideSoftInputFromWindow(mEdtReply.getWindowToken(), 0);

		String text = mEdtReply.getText().toString();
		Intent in = new Intent();
		in.putExtra("record", text);
		in.putExtra("recordid", data.getComment_id());

		setResult(RESULT_CANCELED, in);
		finish();
	}

	@Override
	public void onBackPressed() {
		toBackFinish(null);
	}

	/**
	 * Time of the last accepted send, passed to Util.isDoubleClick. It starts at construction time
	 * and changes only when a send passes the check.
	 */
	long lastClickTime = System.currentTimeMillis();

	public void toSend(View v) {
		System.out.println("toSend");
		boolean fastDoubleClick = Util.isDoubleClick(lastClickTime);
		System.out.println(fastDoubleClick);
		if (!Util.isDoubleClick(lastClickTime)) {
			lastClickTime = System.currentTimeMillis();
			String content = mEdtReply.getText().toString();

			// trim makes a whitespace-only reply count as empty, but the untrimmed text is what
			// gets sent.
			if (content.trim().isEmpty())
				APP.showTip(mContext, "回复不能为空");
			else if (APP.isLogin()) {
				reply(imageid, content);
			} else {
				// Without a login nothing is sent, and the typed text stays in the box.
				LoginActivity.start4Result(mContext, 800);
			}
		}
	}

}
