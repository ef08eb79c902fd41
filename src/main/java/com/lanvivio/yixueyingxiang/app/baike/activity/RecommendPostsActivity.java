/*
 * Shows the enabled cases of one disease entry as a list of posts, each row with its date,
 * category labels, a numbered title, an intro and a grid of images. startAction puts the entry
 * into the intent. dealLogicBeforeInitViews reads it back, keeps only enabled cases in
 * mConnectionList and stores the heading, and initHeadViews shows that heading, so it must run
 * before the head and body views are built. The row adapter, the shadow check and the row click
 * listener all read the same list. Tapping a row or any image in its grid opens that post's detail
 * screen by serial, and pull-to-refresh only ends the spinner.
 */
package com.lanvivio.yixueyingxiang.app.baike.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.ImageBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.DiseaseDetailBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.PostsBean;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.utils.NumberFormatUtil;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;

import java.util.ArrayList;

public class RecommendPostsActivity extends CommonActivity implements SwipeRefreshLayout.OnRefreshListener {
    private String title;
    private ListView recommendedPostsList;
    private SwipeRefreshLayout mSwipeRefresh;
    private CommonAdapter<PostsBean> mAdapter;
    /**
     * Enabled cases in display order; adapter positions, the last-row shadow check and row clicks
     * all index this one list, so they agree.
     */
    private ArrayList<PostsBean> mConnectionList = new ArrayList<>();
    /**
     * Passes the entry under the "encyclopedia_data" key that dealLogicBeforeInitViews reads back,
     * carried as a Serializable extra.
     */
    public static void startAction(Context context, DiseaseDetailBean encyclopediaData) {
        Intent intent = new Intent(context, RecommendPostsActivity.class);
        intent.putExtra("encyclopedia_data", encyclopediaData);
        context.startActivity(intent);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_recommended_posts;
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        DiseaseDetailBean recommendedPosts = (DiseaseDetailBean) getIntent().getSerializableExtra("encyclopedia_data");
        // Cases whose isEnabled is false are dropped here, so row positions count only enabled
        // cases: for cases [on, off, on] there are two rows, titled from positions 1 and 2.
        for (PostsBean bean : recommendedPosts.getCases()) {
            if (bean.isEnabled()) {
                mConnectionList.add(bean);
            }
        }
        // Kept in a field because the title is applied later, in initHeadViews.
        title = recommendedPosts.getCn();
    }

    @Override
    protected void initHeadViews(View view) {
        super.initHeadViews(view);
        setTitle(title);
    }

    @Override
    public void initBodyViews(View view) {

        recommendedPostsList = (ListView) getView(R.id.recommended_posts_list);
        mSwipeRefresh = (SwipeRefreshLayout) getView(R.id.m_swipe_refresh);
        mAdapter = new CommonAdapter<PostsBean>(mContext, mConnectionList, R.layout.recommended_posts_list_item) {

            @Override
            public void convert(ViewHolder viewHolder, final PostsBean posts) {
                String date = posts.getCreate_time();
                // A timestamp with a T separator is cut to everything before its last T; a value
                // without a T is shown whole.
                if (date.contains("T")) {
                    date = date.substring(0, date.lastIndexOf("T"));
                }
                viewHolder.setText(R.id.recommend_posts_date, date);
                LinearLayout labels = viewHolder.getView(R.id.recommend_posts_label);
                // Rows are recycled, so label views added for an earlier post are removed before
                // this post's labels go in.
                labels.removeAllViews();
                // The screen scale is truncated to an int and multiplies the 4-unit margins and
                // padding: a scale of 2.75 becomes 2, giving 8 px.
                int scale = (int) Screen.getScale(mContext);
                // One params object is shared by every label in this row, giving each 4*scale on
                // both sides.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                        .MATCH_PARENT);
                params.leftMargin = 4 * scale;
                params.rightMargin = 4 * scale;

                // Category is a comma-separated string; empty pieces such as the middle one in
                // "a,,b" are skipped, so no blank label is drawn.
                String[] labelList = posts.getCategory().split(",");
                for (int i = 0; i < labelList.length; i++) {
                    String labelStr = labelList[i];
                    if (!TextUtils.isEmpty(labelStr)) {
                        TextView label = new TextView(mContext);
                        label.setText(labelStr);
                        label.setTextColor(RecommendPostsActivity.this.getResources().getColor(R.color.theme_color));
                        label.setFocusable(false);
                        label.setBackgroundResource(R.drawable.bg_label);
                        label.setPadding(4 * scale, 0, 4 * scale, 0);
                        label.setGravity(Gravity.CENTER);
                        labels.addView(label, params);
                    }
                }
                // The number comes from the row position, not from the post, so it follows list
                // order: position 0 is titled with 1.
                viewHolder.setText(R.id.recommend_posts_title, "病例" + NumberFormatUtil.formatInteger(viewHolder.getPosition() + 1));
                viewHolder.setText(R.id.recommend_posts_desc, posts.getIntro_cn());
                // only the last item hides its shadow; recycled rows must show it again
                if (viewHolder.getPosition() == mConnectionList.size() - 1) {
                    viewHolder.setVisible(R.id.recommend_posts_shadow, View.GONE);
                } else {
                    viewHolder.setVisible(R.id.recommend_posts_shadow, View.VISIBLE);
                }
                GridView grid = viewHolder.getView(R.id.posts);
                ArrayList<ImageBean> img_url_set = posts.getImg_url_set();
                // With no image set, one image is built from the small url with "-avatar" replaced
                // by "-index", using the post's width and height, so the count below reads 1.
                if (img_url_set == null || img_url_set.size() < 1) {
                    img_url_set = new ArrayList<ImageBean>();
                    String url = posts.getImg_small_url().replace("-avatar", "-index");
                    img_url_set.add(new ImageBean(url, posts.getImg_width(), posts.getImg_height()));
                }
                viewHolder.setText(R.id.recommend_posts_pic_num, img_url_set.size() + "张图片");
                // A fresh grid adapter is set on every bind, because the grid belongs to a
                // recycled row and must show this post's images.
                grid.setAdapter(new CommonAdapter<ImageBean>(mContext, img_url_set, R.layout.recommended_posts_list_item_posts) {
                    @Override
                    public void convert(ViewHolder viewHolder, ImageBean url) {
                        ImageView image = viewHolder.getView(R.id.grid_item_image);
                        viewHolder.setImageByUrl(R.id.grid_item_image, url.getUrl());
                    }
                });
                // Any image tap opens the same post as a row tap; the clicked image's position is
                // not used.
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        PostsDetailsActivity.startAction(mContext, posts.getSerial());
                    }
                });

            }
        };
        recommendedPostsList.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners() {
        mSwipeRefresh.setColorSchemeResources(R.color.theme_color);
        mSwipeRefresh.setOnRefreshListener(this);
        recommendedPostsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes mConnectionList directly, which matches the adapter's
                // order.
                PostsDetailsActivity.startAction(mContext, mConnectionList.get(position).getSerial());
            }
        });
    }

    @Override
    protected void onClickEvent(int id, View view) {

    }

    @Override
    public void onRefresh() {
        // Only stops the spinner; nothing is fetched, so the list stays as it was built from the
        // intent.
        mSwipeRefresh.setRefreshing(false);
    }
}
