/*
 * Shows one challenge, lets the user answer its questions, and submits the answers. The challenge
 * id comes in as an intent extra. Two requests then run side by side: one refills the question and
 * image lists in place, the other fills the title, description and author, and the shared
 * isCallBack flag lets whichever finishes second remove the loading overlay. Each question keeps
 * its chosen answer as a ChoiceBean status flag, which submission reads back into a form map. On a
 * successful post the screen opens the score screen and sends an EventBus event.
 */
package com.lanvivio.yixueyingxiang.app.challenge.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.AuthorBean;
import com.lanvivio.yixueyingxiang.app.bean.ChoiceBean;
import com.lanvivio.yixueyingxiang.app.bean.MessageEvent;
import com.lanvivio.yixueyingxiang.app.bean.QuestionBean;
import com.lanvivio.yixueyingxiang.app.bean.QuestionChoiceBean;
import com.lanvivio.yixueyingxiang.app.bean.QuestionImageBean;
import com.lanvivio.yixueyingxiang.app.bean.response.BaseResp;
import com.lanvivio.yixueyingxiang.app.bean.response.ChallengeDetailsResp;
import com.lanvivio.yixueyingxiang.app.bean.response.CheckAnswerResp;
import com.lanvivio.yixueyingxiang.app.challenge.adapter.ViewPagerAdapter;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Constants;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.DateTimeUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.ImageSizeUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.ListViewUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.TextUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.NoScrollListView;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.UserInfoView;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.ViewPagerContainer;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.ShareChallengeDialog;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.ShareDialog;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ChallengeDetailActivity extends CommonActivity {
    /**
     * Read from the challenge_posts_id extra and stays 0 if that extra is missing. It is sent as
     * imagechallenge_id by both loads, by the submission and by sharing.
     */
    private int mChallengeId;
    /**
     * This list and mImageList are created once in setAdapter and afterwards only cleared and
     * refilled. That way the adapters built on them keep seeing the same list objects.
     */
    private List<QuestionChoiceBean> mQuestionList;
    private List<QuestionImageBean> mImageList;
    private UserInfoView mUserInfo;
    private TextView mChallengeDesc;
    private ViewPagerContainer mPostViewPagerLayout;
    private ListView mLvQuestion;
    private CommonAdapter mQuestionAdapter;
    private Button mSubmit;
    private ViewPagerAdapter mImageAdapter;
    private ScrollView mScrollView;
    /**
     * Null until the detail request succeeds; share reads its title.
     */
    private ChallengeDetailsResp mDetailsInfo;

    /**
     * Starts true and is cleared only after a successful submission, so onDestroy logs an abort
     * for every other way of leaving.
     */
    private boolean isGiveUp = true;
    /**
     * Set by whichever of the two load requests finishes first; the second one then sees true and
     * dismisses the overlay.
     */
    private boolean isCallBack = false;

    /**
     * The extra key used here must match the one read in dealLogicBeforeInitViews, or the screen
     * falls back to id 0.
     */
    public static void startAction(Context context, int challengeId) {
        Intent intent = new Intent(context, ChallengeDetailActivity.class);
        intent.putExtra("challenge_posts_id", challengeId);
        context.startActivity(intent);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_challenge_detail;
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        Intent intent = getIntent();
        mChallengeId = intent.getIntExtra("challenge_posts_id", 0);
    }

    @Override
    protected void initHeadViews(View view) {
        super.initHeadViews(view);
        mRight.setVisibility(View.VISIBLE);
        ((RelativeLayout.LayoutParams) mRight.getLayoutParams()).rightMargin = (int) (14 * Screen.SCALE);
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.ic_menu_share_white);
        mRight.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    @Override
    public void initBodyViews(View view) {
        MobclickAgent.onEvent(mContext, "imageChallengeDetail");
        mUserInfo = (UserInfoView) getView(R.id.challenge_detail_user_info);
        mChallengeDesc = (TextView) getView(R.id.challenge_detail_desc);
        mPostViewPagerLayout = (ViewPagerContainer) getView(R.id.challenge_detail_pic);
        mLvQuestion = (ListView) getView(R.id.challenge_detail_question);
        mSubmit = (Button) getView(R.id.challenge_detail_submit);
        mScrollView = (ScrollView) getView(R.id.challenge_detail_scroll);
        // Must run before either request callback, because both callbacks write into the lists and
        // adapters created here.
        setAdapter();
    }

    private void setAdapter() {
        mImageList = new ArrayList<>();
        mImageAdapter = new ViewPagerAdapter(mContext, mImageList);
        mPostViewPagerLayout.setAdapter(mImageAdapter);

        mQuestionList = new ArrayList<>();
        // Each question row holds its own nested choice list. The answers live in the ChoiceBean
        // status flags rather than in the views, and readySubmit reads those flags.
        mQuestionAdapter = new CommonAdapter<QuestionChoiceBean>(mContext, mQuestionList, R.layout.challenge_detail_question_item) {
            @Override
            public void convert(ViewHolder questionHolder, final QuestionChoiceBean bean) {
                // The position addition is evaluated before any string joining, so row 0 shows "1.
                // " and row 2 shows "3. " before the question text.
                questionHolder.setText(R.id.challenge_question_text, questionHolder.getPosition() + 1 + ". " + bean.getQuestion().getText());
                questionHolder.setVisible(R.id.challenge_question_answer, View.GONE);
                NoScrollListView listView = questionHolder.getView(R.id.challenge_question_choices);
                // A new choice adapter is built each time the row is bound, over the bean's own
                // choice list. Statuses set by taps therefore stay on the beans across rebinds.
                listView.setAdapter(new CommonAdapter<ChoiceBean>(mContext, bean.getChoices(), R.layout.challenge_detail_choice_item) {
                    @Override
                    public void convert(final ViewHolder holder, final ChoiceBean item) {
                        holder.setText(R.id.challenge_choice_desc, item.getText());
                        // Selection is redrawn from the status flag because a reused row view may
                        // still carry another choice's state.
                        holder.setSelected(R.id.challenge_choice_no, item.isStatus());
                        holder.setSelected(R.id.challenge_choice_desc, item.isStatus());
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Highlights the tapped row at once. The loop below then keeps a
                                // single choice per question by clearing every status in this
                                // question before marking the tapped one.
                                holder.setSelected(R.id.challenge_choice_no, true);
                                holder.setSelected(R.id.challenge_choice_desc, true);
                                List<ChoiceBean> choices = bean.getChoices();
                                for (int i = 0; i < choices.size(); i++) {
                                    choices.get(i).setStatus(false);
                                }
                                item.setStatus(true);
                                // This call resolves to the enclosing choice adapter, not the
                                // question adapter, so only this question's choice rows are
                                // redrawn from the new flags.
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
        // Both requests below start without waiting for each other; the overlay shown here stays
        // until both onFinish callbacks have run.
        showLoadingView();
        getChallengeQues();
        getChallengeDetail();
    }

    @Override
    protected void setListeners() {
        mRight.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }

    /**
     * Both actions go through the login check and run only inside its onLogin callback.
     */
    @Override
    protected void onClickEvent(int i, View view) {
        switch (i) {
            case R.id.challenge_detail_submit:
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        readySubmit();
                    }
                });
                break;
            case R.id.header_rightview:
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        share();
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The submit success path clears isGiveUp in the same callback that calls finish(), before
        // onDestroy is delivered, so a successful submission is not logged as an abort.
        if (isGiveUp) MobclickAgent.onEvent(mContext, "abortChallenge");
    }

    private void getChallengeQues() {
        // The challenge id goes into the query string; for example, id 42 gives CHALLENGE_QUES
        // followed by ?imagechallenge_id=42.
        String url = Urls.CHALLENGE_QUES + "?imagechallenge_id=" + mChallengeId;
        objectGetRequest(url, CheckAnswerResp.class, new RequestCallback<CheckAnswerResp>() {
            @Override
            public void onSuccess(CheckAnswerResp resp) {
                // Clearing and refilling keeps the list objects the adapters hold; assigning new
                // lists would leave the adapters showing the old data.
                mQuestionList.clear();
                mQuestionList.addAll(resp.getQuestion_choice());
                mQuestionAdapter.notifyDataSetChanged();
                mImageList.clear();
                mImageList.addAll(resp.getImage());
                mImageAdapter.notifyDataSetChanged();
                // Sizes are fixed only after both adapters have the new data, since the heights
                // are measured from it.
                fixParams();
                mScrollView.smoothScrollTo(0, 0);
            }

            @Override
            public void onFailure(String message) {
                LogE(message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Whichever request finishes first only sets the flag, and the second one sees it
                // and dismisses the overlay. For example, if the detail call ends first, this call
                // does the dismissing.
                if (isCallBack) dismissBodyOverlay();
                isCallBack = true;
            }
        });
    }

    private void getChallengeDetail() {
        String url = Urls.CHALLENGE_DESC + "?imagechallenge_id=" + mChallengeId;
        objectGetRequest(url, ChallengeDetailsResp.class, new RequestCallback<ChallengeDetailsResp>() {
            @Override
            public void onSuccess(ChallengeDetailsResp resp) {
                mDetailsInfo = resp;
                UpdateDetail();
            }

            @Override
            public void onFailure(String message) {
                LogE(message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Same hand-off as in getChallengeQues, with the roles of the two requests
                // swapped.
                if (isCallBack) dismissBodyOverlay();
                isCallBack = true;
            }
        });

    }

    private void UpdateDetail() {
        setTitle(mDetailsInfo.getTitle());
        mChallengeDesc.setText(mDetailsInfo.getDescription());
        AuthorBean author = mDetailsInfo.getAuthor();
        // Without an author the user-info block is left untouched, while the title and description
        // are still set.
        if (author != null) {
            mUserInfo.setAvatar(author.getAvatar_url());
            mUserInfo.setName(author.getReal_name());
            mUserInfo.setDate(DateTimeUtil.formatJson(mDetailsInfo.getCreate_time()));
            // Cleared first so that a repeated update does not append the hospital, department and
            // job title a second time.
            mUserInfo.clearTitle();
            mUserInfo.addTitle(author.getHospital());
            mUserInfo.addTitle(TextUtil.formatDepartment(author.getDepartment()));
            mUserInfo.addTitle(author.getJob_title());
            mUserInfo.setVip(author.getCert_status() == Constants.CERT_STATUS_OK);
        }
    }

    private void fixParams() {
        // Recomputes the question list height after its rows change. It then sizes the image pager
        // to the screen width and to the height ImageSizeUtil derives from all images in
        // mImageList.
        ListViewUtil.fixHeight(mLvQuestion);
        int maxHeight = ImageSizeUtil.getMaxHeight_vp(Screen.WIDTH, mImageList);
        mPostViewPagerLayout.setLayoutParams(new LinearLayout.LayoutParams(Screen.WIDTH, maxHeight));
    }

    private void readySubmit() {
        // There is nothing to submit before the questions have loaded.
        if (CollectionsUtil.isEmpty(mQuestionList)) return;
        Map<String, Object> answerParams = new HashMap<>();
        answerParams.put("imagechallenge_id", String.valueOf(mChallengeId));
        boolean cancel = false;
        for (int i = 0; i < mQuestionList.size(); i++) {
            List<ChoiceBean> choices = mQuestionList.get(i).getChoices();
            QuestionBean question = mQuestionList.get(i).getQuestion();
            boolean isChecked = false;
            for (int j = 0; j < choices.size(); j++) {
                if (choices.get(j).isStatus()) {
                    // The key is question_ followed by the question id, and the value is the
                    // choice id as text. If several choices were flagged, the last one wins
                    // because put overwrites. Example: challenge 42 with question 7 set to choice
                    // 3 yields imagechallenge_id=42 and question_7=3.
                    answerParams.put("question_" + question.getQuestion_id(), choices.get(j).getChoice_id() + "");
                    isChecked = true;
                }
            }
            // The first question with no flagged choice stops the loop, discards the partial map
            // and shows a snackbar, so no request is sent.
            if (!isChecked) {
                answerParams.clear();
                showSnackBar("还有题未作答");
                cancel = true;
                break;
            }
        }
        if (cancel) return;
        submitAnswer(answerParams);
    }

    private void submitAnswer(Map<String, Object> answerParams) {
        objectPostRequest(Urls.SUBMIT_ANSWER, answerParams, BaseResp.class, new RequestCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                MobclickAgent.onEvent(mContext, "submitChallenge");
                // RESULT_OK tells the calling screen that a submission went through; the score
                // screen then opens with the same challenge id.
                setResult(RESULT_OK);
                finish();
                ScoreActivity2.startAction(mContext, mChallengeId);
                isGiveUp = false;
                LogUtil.e("challenge submit send");
                EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.CHALLENGE, MessageEvent.Action.PARTICIPATED, mChallengeId));
            }

            @Override
            public void onFailure(String message) {
                // On failure the message is only logged; the screen stays open with the chosen
                // answers kept on the beans.
                LogE(message);
            }
        });
    }


    private void share() {
        // The analytics event fires before the checks below, so it is counted even when sharing
        // stops early.
        MobclickAgent.onEvent(mContext, "shareChallenge");
        String id = String.valueOf(mChallengeId);
        // Relies on the detail request having succeeded; if it has not, mDetailsInfo is still null
        // and a tap does nothing.
        if (mDetailsInfo == null) return;
        String title = mDetailsInfo.getTitle();
        String imgUrl;
        // Sharing needs at least one image. The first image's small URL becomes the share picture;
        // with no images a toast is shown and no dialog opens.
        if (mImageList.size() > 0) {
            imgUrl = mImageList.get(0).getUrl_small();
        } else {
            showToast("没有图片");
            return;
        }
        // The dialog gets the challenge id as the imagechallenge_id value and again with the
        // title. Every message it reports through showMsg is shown in a snackbar and triggers a
        // SHARE event, whatever its type.
        new ShareChallengeDialog(mContext, ShareDialog.ShareType.CHALLENGE, "imagechallenge_id", id).setShareMsg(title, imgUrl, id).setListener(new ShareDialog.CallBack() {
            @Override
            public void showMsg(String type, String msg) {
                showSnackBar(msg);
                LogUtil.e("challenge share send");
                EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.CHALLENGE, MessageEvent.Action.SHARE, mChallengeId));
            }
        }).show();
    }
}
