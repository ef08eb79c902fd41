/*
 * Shows one challenge's details and lets the user go on to answer it. startAction passes the
 * challenge id as the "challegeId" extra, and onCreate reads it back and requests the details
 * through the shared Volley queue. The success callback fills the title, author and description
 * views and reveals the start button and divider. The id is kept in a field so the start button
 * can hand it to AnswerActivity.
 */
package com.lanvivio.yixueyingxiang.ui.posts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lanvivio.yixueyingxiang.net.response.ChallegeDetailsResp;

public class DetailsActivity extends BaseActivity {
    @Bind(R.id.title_name)
    TextView titleName;
    @Bind(R.id.from)
    TextView from;

    @Bind(R.id.title)
    TextView mTvChallegeTitle;
    @Bind(R.id.avatar)
    ImageView mIvAvatar;
    @Bind(R.id.vip)
    ImageView vip;
    @Bind(R.id.real_name)
    TextView mTvRealName;
    @Bind(R.id.job_title)
    TextView mTvJobTitle;
    @Bind(R.id.create_time)
    TextView mTvCreateTime;
    @Bind(R.id.description)
    TextView mTvDescription;
    /**
     * Set to this in onCreate and used both for tips and as the context for starting the next
     * screen.
     */
    private Context mContext;
    @Bind(R.id.m_btn_start_challege)
    ImageButton mBtnStartChallege;
    @Bind(R.id.lin_back)
    LinearLayout mLinBack;
    @Bind(R.id.share)
    TextView share;

    /**
     * Read from the launching intent in onCreate. It is null if the extra was absent.
     */
    private String challegeId;
    @Bind(R.id.split_view)
    View splitView;

    /**
     * Called through the bound click listener. The button only becomes visible after UpdateUI
     * runs, and by then challegeId holds the value read in onCreate.
     */
    @OnClick(R.id.m_btn_start_challege)
    public void startChallege() {
        AnswerActivity.startAction(mContext, challegeId);
    }

    @OnClick(R.id.lin_back)
    public void backFinish() {
        finish();
    }

    /**
     * The extra key "challegeId" must match the key read in onCreate, or the details request is
     * sent with a null id.
     */
    public static void startAction(Context context, String challegeId) {
        Intent intent = new Intent(context, DetailsActivity.class);
        intent.putExtra("challegeId", challegeId);
        context.startActivity(intent);
    }

    @Override
    protected ViewGroup getRootView() {
        return (ViewGroup) AppUtil.inflate(R.layout.activity_detais_challenge);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        AppUtil.resetFont(from, FontManager.Element.BUTTON_BACK);
        AppUtil.resetFont(titleName, FontManager.Element.TITLE);

        // The id is stored before the request is made, so startChallege can use it regardless of
        // how the request ends.
        challegeId = getIntent().getStringExtra("challegeId");

        getChallegeDetails(challegeId);

    }

    private void getChallegeDetails(String challege_id) {
        Class clazz = ChallegeDetailsResp.class;
        // The id is appended unencoded as the imagechallenge_id query parameter. For example, id
        // 42 gives Constant.getImageChallengeDesc + "?imagechallenge_id=42", and a null id becomes
        // the text "null".
        String url = Constant.getImageChallengeDesc + "?imagechallenge_id=" + challege_id;
        Response.Listener listener = new Response.Listener<ChallegeDetailsResp>() {
            @Override
            public void onResponse(ChallegeDetailsResp response) {
                UpdateUI(response);
            }
        };
        // Every failure shows the same tip and prints the stack trace. The views keep their
        // initial layout state and the start button is not revealed.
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
        // clazz tells MyRequest which response type to deliver to listener. The request only goes
        // out once it is added to the queue returned by APP.getQueue().
        MyRequest<ChallegeDetailsResp> req = new MyRequest<ChallegeDetailsResp>(Request.Method.GET, clazz, url, listener, errorListener, null);
        APP.getQueue().add(req);
    }

    /**
     * Copies the response into the views, taking the avatar, name and job title from
     * data.getAuthor(). The start button and divider are made visible only here, so they appear
     * only after a successful load.
     */
    private void UpdateUI(ChallegeDetailsResp data) {
        mTvChallegeTitle.setText(data.getTitle());
        APP.displayImage(data.getAuthor().getAvatar_url(), mIvAvatar);
        mTvRealName.setText(data.getAuthor().getReal_name());
        mTvJobTitle.setText(data.getAuthor().getJob_title());
        mTvCreateTime.setText(data.getCreate_time());
        mTvDescription.setText(data.getDescription());
        mBtnStartChallege.setVisibility(View.VISIBLE);
        splitView.setVisibility(View.VISIBLE);
    }
}
