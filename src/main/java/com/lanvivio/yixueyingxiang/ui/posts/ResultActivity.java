/*
 * Shows the score for a finished challenge. onCreate reads the id from the "imageChallengeId"
 * extra and fetches the score through the shared Volley queue. When the response arrives,
 * updateView sets the name, rank and avatar at once. It then animates the arc toward the accuracy
 * rate and the bar toward the rank percentage, using two java.util.Timer tasks that post one-step
 * increments to the UI thread. The id is kept so the check-answer tap can open
 * ReviewAnswerActivity.
 */
package com.lanvivio.yixueyingxiang.ui.posts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.ScoreResp;
import com.lanvivio.yixueyingxiang.view.ArcProgress;
import com.lanvivio.yixueyingxiang.view.CircleImageView;

import java.util.Timer;
import java.util.TimerTask;

public class ResultActivity extends BaseActivity {
    @Bind(R.id.m_arc_progress)
    ArcProgress mArcProgress;
    @Bind(R.id.m_avatar)
    CircleImageView mAvatar;
    @Bind(R.id.m_tv_name)
    TextView mTvName;
    @Bind(R.id.m_tv_rank)
    TextView mTvRank;
    @Bind(R.id.m_progressBar)
    ProgressBar mProgressBar;
    @Bind(R.id.m_tv_check_answer)
    TextView mTvCheckAnswer;

    private Context mContext;
    private String imageChallengeId;

    /**
     * The empty override does not call super, so pressing the back key does nothing on this
     * screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Package-private access is enough because the binder in the same package calls it.
     */
    @OnClick(R.id.m_tv_check_answer)
    void checkAnswer() {
        ReviewAnswerActivity.startAction(mContext, imageChallengeId);
    }


    /**
     * The extra key "imageChallengeId" must match the key read in onCreate.
     */
    public static void startAction(Context context, String imageChallengeId) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("imageChallengeId", imageChallengeId);
        context.startActivity(intent);
    }

    @Override
    protected ViewGroup getRootView() {
        return (ViewGroup) AppUtil.inflate(R.layout.activity_challenge_result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // This is null if the screen was started without the extra. In that case the query sends
        // the text "null".
        imageChallengeId = getIntent().getStringExtra("imageChallengeId");
        getScore(imageChallengeId);
    }

    private void getScore(String imageChallengeId) {
        Class clazz = ScoreResp.class;
        // For example, id 7 gives Constant.getScore + "?imagechallenge_id=7", with the id appended
        // unencoded.
        String url = Constant.getScore + "?imagechallenge_id=" + imageChallengeId;
        Response.Listener listener = new Response.Listener<ScoreResp>() {
            @Override
            public void onResponse(ScoreResp response) {
                updateView(response);
            }
        };
        // Every failure shows the same tip and prints the trace. Nothing is animated and the views
        // keep their layout state.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.networkResponse != null) {

                    int statusCode = error.networkResponse.statusCode;

                }
                APP.showTip(mContext, "请检查网络");
                error.printStackTrace();

            }
        };
        MyRequest<ScoreResp> req = new MyRequest<>(Request.Method.GET, clazz, url, listener, errorListener, null);
        APP.getQueue().add(req);
    }

    /**
     * This is the arc's target, set from the accuracy rate, and the first timer's task compares
     * against it on every tick.
     */
    int progress = 0;

    /**
     * This is the bar's target, set from the rank percentage, and the second timer's task compares
     * against it.
     */
    int progress1 = 0;

    private void updateView(ScoreResp data) {
        // A null response leaves the screen unchanged.
        if (data != null) {
            progress = data.getAccuracy_rate();

            progress1 = data.getRank_pct();

            // Animate both progress indicators one step every 10 ms up to their targets
            timer = new Timer();
            // schedule(task, 0, 10) runs the task at once and then every 10 ms on the timer's own
            // thread. The view change is posted with runOnUiThread because views may only be
            // touched on the main thread. For example, an accuracy of 75 with the arc starting at
            // 0 takes about 75 ticks, or roughly 750 ms.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mArcProgress.getProgress() < progress) {
                                mArcProgress.setProgress(mArcProgress.getProgress() + 1);
                            } else {
                                // The timer cancels on the first tick that finds the target
                                // reached. A target at or below the current value cancels it
                                // immediately and never moves the arc down.
                                timer.cancel();
                            }
                        }
                    });
                }
            }, 0, 10);
            timer1 = new Timer();
            timer1.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The bar steps by one per tick just like the arc. For example, a
                            // rank_pct of 40 from 0 reaches 40 after about 40 ticks and the
                            // following tick cancels timer1.
                            if (mProgressBar.getProgress() < progress1) {
                                mProgressBar.setProgress(mProgressBar.getProgress() + 1);
                            } else {
                                timer1.cancel();
                            }
                        }
                    });
                }
            }, 0, 10);
            mTvName.setText(data.getName());
            // The rank text is a fixed label followed by the absolute rank, and it is shown at
            // once rather than animated.
            String str = "排名：" + data.getRank_abs();
            mTvRank.setText(str);
            // The avatar is loaded only when both the avatar object and a non-empty URL are
            // present. Otherwise mAvatar keeps whatever image it already shows.
            if (data.getAvatar() != null) {
                if (data.getAvatar().getAvatar_url() != null && !data.getAvatar().getAvatar_url().isEmpty())
                    APP.displayImage(data.getAvatar().getAvatar_url(), mAvatar);
            }
        }
    }

    /**
     * The timers are kept in fields so each task can cancel its own timer from inside the posted
     * runnable. Each call to updateView replaces them.
     */
    private Timer timer;

    private Timer timer1;

    private boolean status = false;
}
