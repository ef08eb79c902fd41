/*
 * Shows the user's score for a challenge once it is finished. It fetches a ScoreResp for the
 * challenge id from the intent, then shows the rank percentage and avatar, and animates a circular
 * progress bar from 0 up to the accuracy rate. The animation uses a java.util.Timer whose ticks
 * post to the UI thread and share the progress counter. Tapping the bar restarts the animation.
 * The check-answer button closes this page and opens ChallengeReviewActivity, and the back key is
 * ignored.
 */
package com.lanvivio.yixueyingxiang.app.challenge.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.response.ScoreResp;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.CircleSeekbar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Timer;
import java.util.TimerTask;

public class ScoreActivity2 extends CommonActivity {
    private static final String CHALLENGE_POSTS_ID = "challenge_posts_id";
    private CircleSeekbar mProgressBar;
    private CircleImageView mAvatar;
    private TextView mRankPct;
    private Button mCheckAnswer;
    private int mChallengeId;
    private ScoreResp mData;
    private Timer mRateTimer;
    /**
     * This is the animation's current value. It is reset to 0 when an animation finishes or is
     * restarted.
     */
    private int progress = 0;

    public static void startAction(Context context, int challengeId) {
        Intent intent = new Intent(context, ScoreActivity2.class);
        intent.putExtra(CHALLENGE_POSTS_ID, challengeId);
        context.startActivity(intent);
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        mChallengeId = getIntent().getIntExtra(CHALLENGE_POSTS_ID, 0);
    }

    @Override
    public int getHeadViewId() {
        return 0;
    }

    @Override
    public void initBodyViews(View bodyView) {
        MobclickAgent.onEvent(mContext,"viewChallengeResult");
        mImmersionBar.reset().init();
        mProgressBar = (CircleSeekbar) getView(R.id.challenge_score_progress);
        mAvatar = (CircleImageView) getView(R.id.challenge_score_avatar);
        mRankPct = (TextView) getView(R.id.challenge_score_rank_pct);
        mCheckAnswer = (Button) getView(R.id.challenge_score_check_answer);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        getScore();

    }

    @Override
    protected void setListeners() {
        mCheckAnswer.setOnClickListener(this);
        mProgressBar.setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(int viewId, View view) {
        switch (viewId) {
            case R.id.challenge_score_check_answer://查看答案
                finish();//结束评分页面
                //打开答案回顾页面
                ChallengeReviewActivity.startAction(this, mChallengeId);
                break;
            case R.id.challenge_score_progress://刷新
                // The running timer is cancelled and the counter reset before a restart; otherwise
                // two timers would advance the same counter.
                if (mRateTimer != null) {
                    mRateTimer.cancel();
                    progress = 0;
                }
                updateView();
                break;
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_challenge_score2;
    }

    /**
     * The empty body swallows the back key, so the way out of this page is the check-answer
     * button.
     */
    @Override
    public void onBackPressed() {
    }

    private void getScore() {
        String url = Urls.SCORE + "?imagechallenge_id=" + mChallengeId;
        objectGetRequest(url, ScoreResp.class, new RequestCallback<ScoreResp>() {
            @Override
            public void onSuccess(ScoreResp resp) {

                mData = resp;
                updateView();
            }

            @Override
            public void onFailure(String error) {
                LogE(error);
            }

        });
    }

    private void updateView() {
        // This covers a tap on the bar before the score has loaded; nothing is drawn or started.
        if (mData == null) {
            return;
        }
        mRankPct.setText("你击败了" + mData.getRank_pct() + "%的医学影像用户");
        ImageLoader.showImage(mData.getAvatar().getAvatar_url(), mAvatar);

       // A fresh Timer is made on each call, with its first tick at 10 ms and then one every 20
       // ms. For example, with an accuracy of 75, ticks 0 to 74 show 0 to 74, and tick 75 (at
       // about 1510 ms) sets 75 and cancels the timer.
       mRateTimer = new Timer();
        mRateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each tick switches to the UI thread, so both the view and the counter change
                // only on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An accuracy of 0 or less skips straight to the final branch on the first
                        // tick, which sets that value and stops the timer.
                        if (progress < mData.getAccuracy_rate()) {
                            mProgressBar.setProgress(progress);
                            progress++;
                        } else {
                            mProgressBar.setProgress(mData.getAccuracy_rate());
                            mRateTimer.cancel();
                            progress = 0;
                        }

                    }
                });

            }
        }, 10, 20);
    }

}
