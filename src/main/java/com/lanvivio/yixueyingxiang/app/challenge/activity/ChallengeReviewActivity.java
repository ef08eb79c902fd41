/*
 * Shows the review page of an image challenge: the title, the author, the description, a pager of
 * images, and each question with the user's pick marked against the correct option. The challenge
 * id comes from the intent, and a GET request returns a CheckAnswerResp. On success, the response
 * fills the header and author views, refills the image and question lists that setAdapter bound
 * earlier, and then fixes the list and pager sizes. The stored response and the first image feed
 * the share dialog, which the header's right button opens only after a login check.
 */
package com.lanvivio.yixueyingxiang.app.challenge.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.AuthorBean;
import com.lanvivio.yixueyingxiang.app.bean.ChoiceBean;
import com.lanvivio.yixueyingxiang.app.bean.QuestionChoiceBean;
import com.lanvivio.yixueyingxiang.app.bean.QuestionImageBean;
import com.lanvivio.yixueyingxiang.app.bean.response.CheckAnswerResp;
import com.lanvivio.yixueyingxiang.app.challenge.adapter.ViewPagerAdapter;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Constants;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.utils.DateTimeUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.ImageSizeUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.ListViewUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.TextUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.NoScrollListView;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.UserInfoView;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.ViewPagerContainer;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.ShareChallengeDialog;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.ShareDialog;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;

import java.util.ArrayList;
import java.util.List;

public class ChallengeReviewActivity extends CommonActivity {
	private static final String CHALLENGE_POSTS_ID = "challenge_posts_id";

	private int mChallengeId;
	private ScrollView mScroll;
	private TextView mChallengeTitle;
	private UserInfoView mUserInfo;
	private TextView mChallengeDesc;
	private ViewPagerContainer mPostViewPagerLayout;
	private ListView mLvQuestion;
	private List<QuestionChoiceBean> mQuestionList;
	private CommonAdapter mQuestionAdapter;
	private List<QuestionImageBean> mImageList;
	private ViewPagerAdapter mImageAdapter;
	private CheckAnswerResp mReviewData;

	public static void startAction(Activity context, int challengeId) {
		Intent intent = new Intent(context, ChallengeReviewActivity.class);
		intent.putExtra(CHALLENGE_POSTS_ID, challengeId);
		context.startActivity(intent);
	}

	@Override
	protected void dealLogicBeforeInitViews() {
		super.dealLogicBeforeInitViews();
		// A missing extra gives 0, and the review request is still sent with that id.
		mChallengeId = getIntent().getIntExtra(CHALLENGE_POSTS_ID, 0);
	}

	@Override
	protected void initHeadViews(View head) {
		super.initHeadViews(head);
		//分享按钮
		mRight.setVisibility(View.VISIBLE);
		((RelativeLayout.LayoutParams) mRight.getLayoutParams()).rightMargin = (int) (14 * Screen.SCALE);
		Drawable icon = ContextCompat.getDrawable(this, R.mipmap.ic_menu_share_white);
		mRight.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
	}

	@Override
	public void initBodyViews(View bodyView) {
		mScroll = (ScrollView) getView(R.id.challenge_review_scroll);
		mChallengeTitle = (TextView) getView(R.id.challenge_review_title);
		mUserInfo = (UserInfoView) getView(R.id.challenge_review_user_info);
		mChallengeDesc = (TextView) getView(R.id.challenge_review_desc);
		mPostViewPagerLayout = (ViewPagerContainer) getView(R.id.challenge_review_pic);
		mLvQuestion = (ListView) getView(R.id.challenge_review_question);

		setAdapter();
	}

	/**
	 * Both lists start empty. onSuccess clears and refills these same list objects and then
	 * notifies the adapters; it never assigns new lists, so this must run before any response
	 * arrives.
	 */
	private void setAdapter() {
		mImageList = new ArrayList<>();
		mImageAdapter = new ViewPagerAdapter(mContext, mImageList);
		mPostViewPagerLayout.setAdapter(mImageAdapter);

		mQuestionList = new ArrayList<>();
		mQuestionAdapter = new CommonAdapter<QuestionChoiceBean>(mContext, mQuestionList, R.layout.challenge_detail_question_item) {
			@Override
			public void convert(ViewHolder holder, final QuestionChoiceBean bean) {
				// Numbering is the row position plus one, so position 0 shows as "1. ".
				holder.setText(R.id.challenge_question_text, (holder.getPosition() + 1) + ". " + bean.getQuestion().getText());
				holder.setText(R.id.challenge_question_answer, "解答：" + bean.getQuestion().getAnswer());
				final NoScrollListView lvChoices = holder.getView(R.id.challenge_question_choices);

				// The user's pick is captured once per question row so that the inner choice
				// adapter can compare each option against it.
				final int userChoiceID = bean.getUser_choice_id();
				lvChoices.setAdapter(new CommonAdapter<ChoiceBean>(mContext, bean.getChoices(), R.layout.challenge_detail_choice_item) {
					@Override
					public void convert(ViewHolder holder, final ChoiceBean choiceBean) {
						holder.setText(R.id.challenge_choice_desc, choiceBean.getText());
						// The selected state marks the correct option, whatever the user picked.
						holder.setSelected(R.id.challenge_choice_desc, choiceBean.isCorrect_option());

						//选了正确答案显示勾，选了错误答案显示叉，未选显示默认图标
						int resId;
						// For example, with a user pick of choice 5: if choice 5 is correct it
						// gets the tick icon, and if it is wrong it gets the cross. All other
						// choices, the correct one included, keep the default icon.
						if (userChoiceID == choiceBean.getChoice_id()) {
							resId = R.drawable.icon_challenge_choice_error;
							if (choiceBean.isCorrect_option()) {
								resId = R.drawable.icon_challenge_choice_selected;
							}
						} else {
							resId = R.drawable.icon_challenge_choice_normal;
						}

						holder.setImageResource(R.id.challenge_choice_no, resId);

						// A tap clears the status flag on every choice of this question and then
						// sets it on the tapped one, so at most one choice per question is
						// flagged. After that, only the inner choice list is refreshed.
						View.OnClickListener listener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.setSelected(R.id.challenge_choice_no, true);
								holder.setSelected(R.id.challenge_choice_desc, true);
								//重置状态
								List<ChoiceBean> choices = bean.getChoices();
								for (int i = 0; i < choices.size(); i++) {
									choices.get(i).setStatus(false);
								}
								//更新状态
								choiceBean.setStatus(true);
								notifyDataSetChanged();
							}
						};

						holder.setOnClickListener(R.id.challenge_choice_no, listener);
						holder.setOnClickListener(R.id.challenge_choice_desc, listener);
					}
				});
			}

		};
		mLvQuestion.setAdapter(mQuestionAdapter);
	}

	@Override
	protected void dealLogicAfterInitViews() {
		super.dealLogicAfterInitViews();
		// The loading view stays up until the request callback's onFinish dismisses the overlay.
		showLoadingView();
		getChallengeAnswer();
	}

	@Override
	protected void setListeners() {
		mRight.setOnClickListener(this);
	}

	@Override
	protected void onClickEvent(int viewId, View view) {
		switch (viewId) {
			case R.id.header_rightview://分享
				LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
					@Override
					public void onLogin() {
						//分享
						share();
					}
				});
				break;
		}
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_challenge_review;
	}

	private void getChallengeAnswer() {
		// The challenge id goes in as the imagechallenge_id query parameter on the review URL.
		String url = Urls.CHALLENGE_REVIEW + "?imagechallenge_id=" + mChallengeId;
		objectGetRequest(url, CheckAnswerResp.class, new RequestCallback<CheckAnswerResp>() {
			@Override
			public void onSuccess(CheckAnswerResp resp) {

				// The response is kept for share(), which does nothing while this is still null.
				mReviewData = resp;

				//title
				setTitle(resp.getTitle());
				mChallengeTitle.setText(resp.getTitle());
				//challenge desc
				mChallengeDesc.setText(resp.getDescription());
				//user info
				AuthorBean author = resp.getAuthor();
				// Without an author, the user info view is left as the layout defined it.
				if (author != null) {
					mUserInfo.setAvatar(author.getAvatar_url());
					mUserInfo.setName(author.getReal_name());
					mUserInfo.setDate(DateTimeUtil.formatJson(resp.getCreate_time()));
					// Titles are cleared first, so that adding hospital, department and job title
					// does not stack onto earlier entries.
					mUserInfo.clearTitle();
					mUserInfo.addTitle(author.getHospital());
					mUserInfo.addTitle(TextUtil.formatDepartment(author.getDepartment()));
					mUserInfo.addTitle(author.getJob_title());
					// The VIP badge shows only when the certification status equals
					// Constants.CERT_STATUS_OK.
					mUserInfo.setVip(author.getCert_status() == Constants.CERT_STATUS_OK);
				}

				//question
				mQuestionList.clear();
				mQuestionList.addAll(resp.getQuestion_choice());
				mQuestionAdapter.notifyDataSetChanged();

				//images
				mImageList.clear();
				mImageList.addAll(resp.getImage());
				mImageAdapter.notifyDataSetChanged();

				//fix height
				fixParams();
			}

			@Override
			public void onFailure(String error) {
				LogE(error);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// This closes the loading overlay opened in dealLogicAfterInitViews.
				dismissBodyOverlay();
			}
		});
	}

	/**
	 * fix listView height;  set viewPager width / height; scroll to top;
	 */
	private void fixParams() {
		// The question list sits inside a ScrollView, so its height is set from its items instead
		// of relying on its own scrolling.
		ListViewUtil.fixHeight(mLvQuestion);
		// The pager keeps the full screen width and takes the height that ImageSizeUtil derives
		// from the loaded images at that width.
		int maxHeight = ImageSizeUtil.getMaxHeight_vp(Screen.WIDTH, mImageList);
		mPostViewPagerLayout.setLayoutParams(new LinearLayout.LayoutParams(Screen.WIDTH, maxHeight));
		mScroll.smoothScrollTo(0, 0);
	}

	private void share() {
		String challengeId = String.valueOf(mChallengeId);
		// Sharing is ignored until the review response has arrived.
		if (mReviewData == null) {
			return;
		}
		String title = mReviewData.getTitle();
		String shareImg = "";
		// The share needs a picture, so the first image's small URL is used. Without any image, a
		// toast is shown and no dialog opens.
		if (mImageList.size() > 0) {
			shareImg = mImageList.get(0).getUrl_small();
		} else {
			showToast("没有图片");
			return;
		}

		// The challenge id string is passed both as the id parameter and in the share message,
		// under the key imagechallenge_id.
		new ShareChallengeDialog(mContext, ShareDialog.ShareType.CHALLENGE
				, "imagechallenge_id", challengeId)
				.setShareMsg(title, shareImg, challengeId)
				.setListener(new ShareDialog.CallBack() {
					@Override
					public void showMsg(String status, String msg) {
						showSnackBar(msg);
					}
				}).show();
	}
}
