/*
 * Lets the user attach an email address to the account. toBind checks the address format, then
 * toBindEmail posts the email and password to the bind endpoint and closes the screen on success.
 * onCreate decides once whether the password row is shown, based on the hasPassword extra passed
 * by startAction. Results appear only as tips; no loading dialog is shown.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.lanvivio.yixueyingxiang.app.framework.utils.FormUtil;

import java.util.HashMap;
import java.util.Map;

public class BindEmailActivity extends BaseActivity {
	
	@Bind(R.id.title_name) TextView titleName;
	@Bind(R.id.from) TextView from;
	@Bind(R.id.email) EditText mEdtEmail;
	@Bind(R.id.rel_set_password) RelativeLayout mRelPsw;
	@Bind(R.id.password) EditText mEdtPsw;
	
	@OnClick(R.id.lin_back) void toBack(){toBackFinish(null);}
	/**
	 * Only the email is validated. The password text is passed as typed, empty or not, including
	 * when its row is hidden.
	 */
	@OnClick(R.id.bind) void toBind(){

		String email = mEdtEmail.getText().toString();
		String psw = mEdtPsw.getText().toString();
		if (!FormUtil.isValidEmail(email)) {
			APP.showTip(mContext, "请检查邮箱");
		} else {
			toBindEmail(email, psw);
		}
	}
	
	private Context mContext;
	
	/**
	 * hasPassword is a Boolean object, so putExtra stores it as a Serializable. getBooleanExtra
	 * still reads it back, and a null value comes back as false, which shows the password row.
	 */
	public static void startAction(final Context context, Boolean hasPassword) {
		Intent intent = new Intent(context, BindEmailActivity.class);
        intent.putExtra("hasPassword", hasPassword);
		context.startActivity(intent);
	}

	@Override
	protected ViewGroup getRootView() {
		return (ViewGroup) AppUtil.inflate(R.layout.activity_bind_mail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		boolean hasPassword = getIntent().getBooleanExtra("hasPassword", false);
		// The row is hidden when the account already has a password, and shown otherwise,
		// including when the extra is missing.
		if(hasPassword){
			mRelPsw.setVisibility(View.GONE);
		}else{
			mRelPsw.setVisibility(View.VISIBLE);
		}
		AppUtil.resetFont(from, FontManager.Element.BUTTON_BACK);
		from.setText("返回");
		AppUtil.resetFont(titleName, FontManager.Element.TITLE);
		titleName.setText("绑定邮箱");
		
	}
	
	public void toBackFinish(View view) {
		finish();
	}
	
	public void toBindEmail(String email,String psw) {
		     
		MyRequest<BaseResp> req;
		Map<String, String> map = new HashMap<String, String>();
		map.put("email", email);
		map.put("password", psw);
		// Posts email and password as form parameters. The response's status decides success; on
		// failure, the reason field picks the tip.
		req = new MyRequest<BaseResp>(Request.Method.POST,BaseResp.class, Constant.bindEmail, 
				new Response.Listener<BaseResp>() {
					@Override
					public void onResponse(BaseResp response) {
						String status = response.getStatus();
						if ("success".equals(status)) {
							APP.showTip(mContext, "绑定成功");
							finish();
						} else {
							String msg = response.getReason();
							// A missing reason is treated as an empty one, since switching on null
							// throws a NullPointerException.
							switch (msg == null ? "" : msg) {
							// The one known reason gets a local message; any other reason is shown
							// as the server sent it.
							case "exist_user":
								APP.showTip(mContext, "该用户已存在");
								break;
							default:
								APP.showTip(mContext, response.getReason());
								break;
							}
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// Every transport or HTTP error gets the same network tip. Unlike in
						// AuthActivity, status codes are not inspected and the login is kept.
						APP.showTip(mContext, "请检查网络");
					}
				}, map);
		APP.getQueue().add(req);

	}
}
