/*
 * Shows the review of one image challenge. It reads the challenge id from the launching intent and
 * fetches the answer data with a GET request on the app's Volley queue. From the response it fills
 * the header texts, the author info, the question list and the image pager. A progress dialog is
 * shown before the request and hidden in both the success and the error callback. The question
 * list is given an explicit height equal to its measured rows plus dividers. Both the back row and
 * the system back key start MainActivity with a boolean extra fromResult set to true.
 */
package com.lanvivio.yixueyingxiang.ui.posts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.lanvivio.yixueyingxiang.app.Util;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.CheckAnswerResp;
import com.lanvivio.yixueyingxiang.ui.MainActivity;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.view.NewListView;

/**
 * @description 挑战的答题详情
 */
public class ReviewAnswerActivity extends BaseActivity {

    @Bind(R.id.m_lin_back)
    LinearLayout mLinBack;
    @Bind(R.id.m_tv_share)
    TextView mTvShare;
    @Bind(R.id.m_tv_title)
    TextView mTvTitle;
    @Bind(R.id.m_avatar)
    ImageView mAvatar;
    @Bind(R.id.m_vip)
    ImageView mVip;
    @Bind(R.id.m_tv_real_name)
    TextView mTvRealName;
    @Bind(R.id.m_tv_job_title)
    TextView mTvJobTitle;
    @Bind(R.id.m_tv_create_time)
    TextView mTvCreateTime;
    @Bind(R.id.m_viewpager)
    ViewPager mViewpager;
    @Bind(R.id.m_tv_desc)
    TextView mTvDesc;
    @Bind(R.id.m_list_question)
    NewListView mListQuestion;
    @Bind(R.id.split_view1)
    View splitView1;
    @Bind(R.id.split_view2)
    View splitView2;

    /**
     * Assigned only in showViewPager, where the same instance is handed to the pager.
     */
    private ViewPagerAdapter mChallegeViewPagerAdapter;
    private Context mContext;
    private String imageChallengeId;
    private String ViewCaseDesc;

    /**
     * Builds the same intent as onBackPressed. Neither path calls finish or the default back
     * handling.
     */
    @OnClick(R.id.m_lin_back)
    public void backFinish() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("fromResult", true);
        mContext.startActivity(intent);
    }

    /**
     * 跳转
     *
     * @param mContext
     */
    public static void startAction(Context mContext, String imagechallenge_id) {
        // The extra key must match the one read in onCreate. The id is passed on as a string and
        // later appended unchanged to the request URL.
        Intent intent = new Intent(mContext, ReviewAnswerActivity.class);
        intent.putExtra("imagechallenge_id", imagechallenge_id);
        mContext.startActivity(intent);
    }

    @Bind(R.id.title_name)
    TextView titleName;
    @Bind(R.id.from)
    TextView from;

    @Override
    protected ViewGroup getRootView() {
        // Supplies the layout whose views the annotated fields below refer to.
        return (ViewGroup) AppUtil.inflate(R.layout.activity_challenge_check_answer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any request, adapter or click listener can use it; all of them take mContext
        // instead of this.
        this.mContext = this;
        // from and titleName are used right after super.onCreate, so they must already be bound at
        // this point.
        AppUtil.resetFont(from, FontManager.Element.BUTTON_BACK);
        AppUtil.resetFont(titleName, FontManager.Element.TITLE);

        // If the extra is absent, getStringExtra returns null and string concatenation turns the
        // query into "imagechallenge_id=null".
        imageChallengeId = getIntent().getStringExtra("imagechallenge_id");
        getChallengeAnswer(imageChallengeId);
    }

    /**
     * 获取挑战答案
     */
    private void getChallengeAnswer(String challenge_id) {
        // Both listener callbacks close the dialog opened here, so every finished request hides
        // it.
        APP.showDialog(this);
        Class<CheckAnswerResp> clazz = CheckAnswerResp.class;
        // For example, id "42" gives Constant.review followed by "?imagechallenge_id=42"; the id
        // is not URL-encoded.
        String mUrl = Constant.review + "?imagechallenge_id=" + challenge_id;

        MyRequest<CheckAnswerResp> request = new MyRequest<CheckAnswerResp>
                (Request.Method.GET, clazz, mUrl, new Response.Listener<CheckAnswerResp>() {
                    @Override
                    public void onResponse(CheckAnswerResp checkAnswerResp) {
                        // updateView runs before hideDialog, so the dialog stays visible while the
                        // views are filled.
                        updateView(checkAnswerResp);
                        APP.hideDialog();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        APP.hideDialog();
                        int errorCode = 0;
                        if (error.networkResponse != null) {
                            errorCode = error.networkResponse.statusCode;
                        }
                        // Every failure shows the same tip asking the user to check the network,
                        // whatever the status code was.
                        APP.showTip(mContext, "请检查网络");
                        error.printStackTrace();
                    }
                }, null);
        // Volley delivers both callbacks on the main thread, which is why they can update views
        // directly.
        APP.getQueue().add(request);
    }

    /**
     * Called only from the success listener. The response, its author and their getters are read
     * without null checks.
     */
    private void updateView(CheckAnswerResp resp) {
        // ViewPager显示图片以及问题
        showViewPager(resp);

        mTvTitle.setText(resp.getTitle());
        APP.displayImage(resp.getAuthor().getAvatar_url(), mAvatar);
        mTvRealName.setText(resp.getAuthor().getReal_name());
        mTvJobTitle.setText(resp.getAuthor().getJob_title());
        mTvCreateTime.setText(resp.getCreate_time());
        mTvDesc.setText(resp.getDescription());

        // The separators are made visible only once the content has been filled.
        splitView1.setVisibility(View.VISIBLE);
        splitView2.setVisibility(View.VISIBLE);
    }

    /**
     * 显示ViewPager以及问题
     * @param resp
     */
    private void showViewPager(CheckAnswerResp resp) {
        // The list gets its adapter first, so fixListViewHeight can measure the rows of the new
        // data.
        mListQuestion.setAdapter(new ReviewQuestionAdapter(mContext, resp.getQuestion_choice()));
        fixListViewHeight(mListQuestion); // 处理ScrollView中ListView的高度问题

        int screenWidth = Screen.getWidth(mContext);
        // One height for every page is derived from the screen width and the response's image
        // list.
        int maxHeight = Util.getMaxHeight_vp(screenWidth, resp.getImage());
        // 设置ViewPager的宽和高
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewpager.getLayoutParams();
        layoutParams.height = maxHeight;
        layoutParams.weight = screenWidth;
        mViewpager.setLayoutParams(layoutParams);

        // A new adapter is built on each call, and it inflates one page per image immediately.
        mChallegeViewPagerAdapter = new ViewPagerAdapter(mContext, resp);
        mViewpager.setAdapter(mChallegeViewPagerAdapter);
    }

    /**
     * 设置ListView的高度
     * (如果一个ListView在一个ScrollView中,它的高度将不会初始化)
     *
     * @param listView
     */
    public void fixListViewHeight(ListView listView) {
        // 如果没有设置数据适配器,则ListView没有子项,返回
        ReviewQuestionAdapter mListAdapter = (ReviewQuestionAdapter) listView.getAdapter();
        if (mListAdapter == null) {
            return;
        }

        // Builds each row once with no recycled view and measures it with measure(0, 0), which
        // passes UNSPECIFIED specs, so every row reports its natural height for its current
        // content. The earlier cast means any adapter other than ReviewQuestionAdapter throws
        // ClassCastException.
        int totalHeight = 0;
        for (int index = 0, len = mListAdapter.getCount(); index < len; index++) {
            // listAdapter.getCount()返回数据项的数目
            View listViewItem = mListAdapter.getView(index, null, listView);
            // 计算子项View 的宽高
            listViewItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listViewItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 120px with a 2px divider give 360 + 2 * 2 = 364. With zero rows,
        // count - 1 is -1, so the height becomes minus the divider height.
        params.height = totalHeight + (listView.getDividerHeight() * (mListAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度，如果publicListView.setDividerHeight(2)时，这里返回2
        listView.setLayoutParams(params);
    }

    /**
     * Does not call super, so the back key alone does not close this activity; it starts
     * MainActivity the same way backFinish does.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("fromResult", true);
        mContext.startActivity(intent);
    }
}
