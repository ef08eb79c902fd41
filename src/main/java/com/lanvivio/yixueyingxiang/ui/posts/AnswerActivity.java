/*
 * Shows an image-challenge quiz and submits the user's answers. onCreate reads the challenge id
 * and queues two independent GET requests. The first returns the images and question choices: it
 * fills a screen-wide ViewPager and a ListView sized to fit every question, then reveals the
 * result button. The second stores a case description that the check button shows in a full-screen
 * dialog. Submitting requires a login; it collects the selected choice for each question and POSTs
 * them, and a successful response opens ResultActivity.
 */
package com.lanvivio.yixueyingxiang.ui.posts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.lanvivio.yixueyingxiang.app.Print;
import com.lanvivio.yixueyingxiang.app.Util;
import com.lanvivio.yixueyingxiang.bean.ChoiceBean;
import com.lanvivio.yixueyingxiang.bean.QuestionBean;
import com.lanvivio.yixueyingxiang.bean.QuestionChoiceBean;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.BaseResp;
import com.lanvivio.yixueyingxiang.net.response.ChallegeDetailsResp;
import com.lanvivio.yixueyingxiang.net.response.CheckAnswerResp;
import com.lanvivio.yixueyingxiang.ui.user.LoginActivity;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.view.CheckPostsDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerActivity extends BaseActivity {

	private Context mContext;

	@Bind(R.id.m_tv_from)
	TextView mTvFrom;
	@Bind(R.id.m_tv_check)
	TextView mTvCheck;
	@Bind(R.id.m_viewpager)
	ViewPager mViewpager;
	@Bind(R.id.m_list_question)
	ListView mListQuestion;
	@Bind(R.id.m_tv_view_result)
	TextView mTvViewResult;
	/**
	 * Set only by the questions response. The result button that leads to viewResult is made
	 * visible in that same callback.
	 */
	private CheckAnswerResp mData;
	private String imageChallengeId;
	/**
	 * Stays null until the view-case response arrives, and check uses whatever value it holds at
	 * the time of the click.
	 */
	private String ViewCaseDesc;

	public static void startAction(Context context, String imagechallenge_id) {
		Intent intent = new Intent(context, AnswerActivity.class);
		// The key must match the one read in onCreate.
		intent.putExtra("imagechallenge_id", imagechallenge_id);
		context.startActivity(intent);
	}

	public AnswerActivity() {
		super();
	}

	@Override
	protected ViewGroup getRootView() {
		return (ViewGroup) AppUtil.inflate(R.layout.activity_challenge_answer);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The bound TextViews are used straight after super.onCreate, so they must already be
		// bound by this point.
		super.onCreate(savedInstanceState);
		mContext = this;
		AppUtil.resetFont(mTvFrom, FontManager.Element.BUTTON_BACK);
		AppUtil.resetFont(mTvCheck, FontManager.Element.BUTTON_BACK);

		imageChallengeId = getIntent().getStringExtra("imagechallenge_id");
		// The two requests are queued separately, so their responses can arrive in either order.
		getImageChallengeQues(imageChallengeId);
		getImageChallengeViewCase(imageChallengeId);
	}

	private void getImageChallengeQues(String challengeId) {//题目和答案
		// Both listeners hide this progress dialog. The view-case request shows none.
		APP.showDialog(this);
		Class<CheckAnswerResp> c = CheckAnswerResp.class;
		String url = Constant.getImageChallengeQues + "?imagechallenge_id=" + challengeId;
		MyRequest<CheckAnswerResp> req = new MyRequest<CheckAnswerResp>(Request.Method.GET, c, url,
				new Response.Listener<CheckAnswerResp>() {
					@Override
					public void onResponse(CheckAnswerResp response) {
						mData = response;
						showViewPager(mData);
						APP.hideDialog();
						mTvViewResult.setVisibility(View.VISIBLE);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						APP.hideDialog();
						if (error.networkResponse != null) {
							int status_code = error.networkResponse.statusCode;
						}
						// Every failure, whatever its status, gets the same network tip.
						APP.showTip(mContext, "请检查网络");
						error.printStackTrace();
					}
				}, null);
		APP.getQueue().add(req);
	}

	private void submitAnswer(Map<String, String> params) {
		APP.showDialog(this);
		Class<BaseResp> c = BaseResp.class;
		String url = Constant.submitAnswer;
		MyRequest<BaseResp> req = new MyRequest<BaseResp>(Request.Method.POST, c, url,
				new Response.Listener<BaseResp>() {
					@Override
					public void onResponse(BaseResp response) {
						// Opens the result screen for the same challenge on any successful
						// response without finishing this activity, so Back returns here.
						ResultActivity.startAction(mContext, imageChallengeId);
						APP.hideDialog();
					}
				}, new Response.ErrorListener() {
			@SuppressWarnings("null")
			@Override
			public void onErrorResponse(VolleyError error) {
				APP.hideDialog();
				// Stays 0 when there is no HTTP response, such as a timeout, so that case falls
				// through to the network tip.
				int status_code = 0;
				if (error.networkResponse != null) {
					status_code= error.networkResponse.statusCode;
				}
				Print.e("error_code:"+status_code);
				// An HTTP 401 or 403 status is treated as an expired login and clears the
				// stored login.
				if (status_code == 401 || status_code == 403) {//网络请求不成功
					APP.showTip(mContext, "身份信息失效，请重新登陆");
					APP.clearLogin();
				}else{
					APP.showTip(mContext, "请检查网络");
				}
				error.printStackTrace();
			}
		}, params);

		APP.getQueue().add(req);
	}

	private void getImageChallengeViewCase(final String challengeId) {
		Class<ChallegeDetailsResp> c = ChallegeDetailsResp.class;
		String url = Constant.getImageChallengeViewCase + "?imagechallenge_id=" + challengeId;
		MyRequest<ChallegeDetailsResp> req = new MyRequest<ChallegeDetailsResp>(Request.Method.GET, c, url,
				new Response.Listener<ChallegeDetailsResp>() {
					@Override
					public void onResponse(ChallegeDetailsResp resp) {
						ViewCaseDesc = resp.getDescription();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error.networkResponse != null) {
							int status_code = error.networkResponse.statusCode;
						}
						APP.showTip(mContext, "请检查网络");
						error.printStackTrace();
					}
				}, null);
		APP.getQueue().add(req);
	}

	private void showViewPager(CheckAnswerResp resp) {
		// viewResult later reads selection flags from this same list, so a choice counts only if
		// it is recorded on these ChoiceBean objects.
		mListQuestion.setAdapter(new QuestionAdapter(mContext,resp.getQuestion_choice()));
		fixListViewHeight(mListQuestion);

		int w = Screen.getWidth(mContext);
		// The pager spans the full screen width. Its height is derived by Util.getMaxHeight_vp
		// from that width and the response's images.
		int h = Util.getMaxHeight_vp(w, resp.getImage());
		// LinearLayout params assume the pager's parent is a LinearLayout.
		mViewpager.setLayoutParams(new LinearLayout.LayoutParams(w, h));

		ViewPagerAdapter mChallegeViewPagerAdapter = new ViewPagerAdapter(mContext, resp);
		mViewpager.setAdapter(mChallegeViewPagerAdapter);
	}

	//根据列表内容动态设置listView的高度
	public void fixListViewHeight(ListView listView) {
		// The cast limits this method to lists backed by a QuestionAdapter.
		QuestionAdapter listAdapter = (QuestionAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Each row is built fresh and measured with 0,0, meaning an unspecified size, so it
			// reports its natural height.
			View listViewItem = listAdapter.getView(i, null, listView);
			listViewItem.measure(0, 0);
			totalHeight += listViewItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Only the gaps between rows get a divider. For example, three 120px rows with a 2px
		// divider give 360 + 2*2 = 364.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	@OnClick(R.id.m_lin_back)
	public void backFinish() {
		finish();
	}

	@OnClick(R.id.m_tv_check)
	public void check() {
		final CheckPostsDialog checkPostsDialog = new CheckPostsDialog(mContext, ViewCaseDesc);
		checkPostsDialog.show();
		checkPostsDialog.setCancelable(true);
		checkPostsDialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = checkPostsDialog.getWindow();
		// The window is resized after show(), making the dialog cover the whole screen.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = Screen.getWidth(mContext);
		lp.height = Screen.getHeight(mContext);

		dialogWindow.setAttributes(lp);
	}

	@OnClick(R.id.m_tv_view_result)
	void viewResult() {
		if (APP.isLogin()) {//登陆用户
			// Becomes true only when some question has no selected choice, and in that case
			// nothing is submitted.
			boolean isCorrect = false;
			Map<String, String> params = new HashMap<String, String>();
			params.put("imagechallenge_id", imageChallengeId);
			List<QuestionChoiceBean> list = mData.getQuestion_choice();
			for (int i = 0; i < list.size(); i++) {
				List<ChoiceBean> bean = list.get(i).getChoices();//每个问题的所有选项
				QuestionBean QuestionBean=list.get(i).getQuestion();//每个问题
				boolean status = false;
				// Each selected choice writes to the same key, so if several are selected the last
				// one wins. For example, choices 7 then 9 on question 3 send question_3=9.
				for (int j = 0; j < bean.size(); j++) {
					if (bean.get(j).isStatus()) {//选了这个选项
						status = true;
						String question_id="question_"+ QuestionBean.getQuestion_id();
						params.put(question_id, bean.get(j).getChoice_id()+"");
					}
				}
				// Clearing the params and breaking stops at the first unanswered question, with
				// only the tip shown.
				if (!status) {//有一个没选
					isCorrect = true;
					params.clear();
					APP.showTip(mContext, "还有题未作答");
					break;
				}
			}
			if (!isCorrect) {
				submitAnswer(params);
			}
		} else {//非登陆用户
			LoginActivity.startAction(mContext);
		}
	}
}
