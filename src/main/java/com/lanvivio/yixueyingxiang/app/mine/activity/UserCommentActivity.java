/*
 * Shows a paged list of one user's comments, each with the commenter's avatar, name, text and
 * time, plus a card for the post it belongs to. The user id and name arrive as intent extras,
 * which are read before the views exist. The title, list and swipe spinner are then set up, and
 * the first page is fetched once the views are ready. Pull-to-refresh reloads from the start
 * through initCommentList, while scrolling to the end calls loadMoreComments with an offset equal
 * to the number of comments already held. Both requests write into mCommentList, the list given to
 * the adapter, and then notify the adapter.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.NoticeBean;
import com.lanvivio.yixueyingxiang.app.bean.response.NoticeResp;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.utils.BackgroundUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.DateTimeUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.RefreshListView;
import com.lanvivio.yixueyingxiang.app.posts.activity.PersonalActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description： 他人或自己的评论...
 * 以参数的形式区分开
 */
public class UserCommentActivity extends CommonActivity {
    /**
     * Sent as the userid query parameter; it is 0 when the launching intent carried no "author_id"
     * extra.
     */
    private int mUserId;
    private String userName;
    private RefreshListView mCommentListView;
    private SwipeRefreshLayout mCommentRefresh;

    /**
     * Filled in place and never reassigned, so the list object handed to the adapter in setAdapter
     * is the one that changes; its size also serves as the paging offset.
     */
    private List<NoticeBean> mCommentList = new ArrayList<>();
    private CommonAdapter mAdapter;

    /**
     * The extra keys here must match the ones read back in dealLogicBeforeInitViews, so the two
     * must change together.
     */
    public static void startAction(Context context, int userId, String userName) {
        Intent intent = new Intent(context, UserCommentActivity.class);
        intent.putExtra("author_id", userId);
        intent.putExtra("author_name", userName);
        context.startActivity(intent);
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        Intent intent = getIntent();
        mUserId = intent.getIntExtra("author_id", 0);
        userName = intent.getStringExtra("author_name");
    }

    @Override
    protected void initHeadViews(View headView) {
        super.initHeadViews(headView);
        // Prefixes the Unicode left-to-right mark so the title starts left-to-right, then appends
        // the suffix to the user name; a null name becomes the text "null" through string
        // concatenation.
        setTitle("\u200e" + userName + "的评论");
        // A middle ellipsis keeps both the start of a long name and the trailing suffix visible.
        mCenterTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_comment;
    }

    @Override
    public void initBodyViews(View bodyView) {
        mCommentListView = (RefreshListView) getView(R.id.comment_lv);
        mCommentRefresh = (SwipeRefreshLayout) getView(R.id.comment_refresh);
        mCommentRefresh.setColorSchemeResources(R.color.theme_color);
        // Builds and attaches the adapter that the later fetch callbacks notify.
        setAdapter();
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        initCommentList();
    }

    @Override
    protected void setListeners() {
        mCommentRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initCommentList();
            }
        });
        mCommentListView.setOnLoadingMoreListener(new RefreshListView.OnLoadingMoreListener() {
            @Override
            public void onLoadingMore() {
                loadMoreComments();
            }
        });
    }

    @Override
    protected void onClickEvent(int viewId, View v) {

    }

    private void setAdapter() {
        // Each row binds from one NoticeBean, and new listeners are created on every bind, so a
        // recycled row opens the bean it now shows rather than one bound earlier.
        mAdapter = new CommonAdapter<NoticeBean>(this, mCommentList, R.layout.listview_message_item2) {

            @Override
            public void convert(ViewHolder holder, final NoticeBean bean) {
                ImageView avatar = holder.getView(R.id.msg_avatar);
                ImageLoader.showImage(bean.getAvatar(), avatar);
                holder.setText(R.id.msg_name, bean.getAuthor());
                TextView tv = holder.getView(R.id.msg_content);
                tv.setText(bean.getContent());
                holder.setText(R.id.msg_time, DateTimeUtil.formatIso(bean.getCreate_time()));
                LinearLayout lin_msg_posts = holder.getView(R.id.lin_msg_posts);
                lin_msg_posts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the notice as read on the local bean only, then opens the post; no
                        // adapter refresh follows here.
                        bean.setIs_new("0");
                        PostsDetailsActivity.startAction(mContext, bean.getImage_id());
                    }
                });
                // The avatar and the name both open the commenter's profile with the same id and
                // name.
                holder.setOnClickListener(R.id.msg_avatar, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PersonalActivity.startAction(mContext, bean.getAuthor_id(), bean.getAuthor());
                    }
                });
                holder.setOnClickListener(R.id.msg_name, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PersonalActivity.startAction(mContext, bean.getAuthor_id(), bean.getAuthor());
                    }
                });
                ImageView posts_image = holder.getView(R.id.msg_posts_image);
                ImageLoader.showImage(bean.getImg_url(), posts_image);
                ImageView posts_type = holder.getView(R.id.msg_posts_type);
                // Display type "1" takes priority over is_set, so a bean with both set to "1"
                // shows the series icon.
                if ("1".equals(bean.getDisplay_type())) {
                    posts_type.setBackgroundResource(R.mipmap.icon_posts_series);
                } else if ("1".equals(bean.getIs_set())) {
                    posts_type.setBackgroundResource(R.mipmap.icon_posts_multi);
                } else {
                    // Clears the background so a recycled row does not keep an old icon.
                    posts_type.setBackgroundResource(android.R.color.transparent);
                }
                holder.setText(R.id.msg_posts_name, bean.getImg_author());
                holder.setText(R.id.msg_posts_content, bean.getImg_content());
            }
        };

        mCommentListView.setAdapter(mAdapter);
    }

    private void initCommentList() {
        // The first page carries no offset parameter.
        String url = Urls.USER_COMMENT + "?userid=" + mUserId;
        objectGetRequest(url, NoticeResp.class, new RequestCallback<NoticeResp>() {
            @Override
            public void onSuccess(NoticeResp resp) {
                // Resets the background to plain white first; the empty-state background replaces
                // it below if nothing came back.
                BackgroundUtil.showWhiteEmptyBackground(mCommentListView);
                // Clearing before adding makes a refresh replace the old rows instead of appending
                // to them.
                mCommentList.clear();
                List<NoticeBean> data = resp.getData();
                if (!CollectionsUtil.isEmpty(data)) {
                    mCommentList.addAll(data);
                    // A non-empty page enables load-more; an empty one turns it off so that
                    // reaching the end does not request again.
                    mCommentListView.setHasMore(true);
                } else {
                    mCommentListView.setHasMore(false);
                    BackgroundUtil.showCommentEmptyBackground(mCommentListView);
                }
                mAdapter.notifyDataSetChanged();
                // Scrolls back to the top after every successful refresh.
                mCommentListView.setSelection(0);
            }

            @Override
            public void onFailure(String msg) {
                // The network-error background appears only when nothing is shown yet; if rows
                // exist, they stay and only the snackbar appears.
                if (CollectionsUtil.isEmpty(mCommentList)) {
                    BackgroundUtil.showNetworkErrorBackground(mCommentListView);
                }
                showSnackBar("获取数据失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hides the body loading overlay and stops any swipe spinner started by a pull.
                dismissBodyOverlay();
                mCommentRefresh.setRefreshing(false);
            }
        });
    }

    private void loadMoreComments() {
        // The offset is the number of comments already held, so with 20 loaded the next request
        // asks for offset=20.
        String url = Urls.USER_COMMENT + "?userid=" + mUserId + "&offset=" + mCommentList.size();
        objectGetRequest(url, NoticeResp.class, new RequestCallback<NoticeResp>() {
            @Override
            public void onSuccess(NoticeResp resp) {
                // Sets the list background to white, covering any empty or error background left
                // by an earlier load.
                mCommentListView.setBackgroundColor(Color.parseColor("white"));
                if (!CollectionsUtil.isEmpty(resp.getData())) {
                    mCommentListView.setHasMore(true);
                    mCommentList.addAll(resp.getData());
                    mAdapter.notifyDataSetChanged();
                } else {
                    mCommentListView.setHasMore(false);
                }
            }

            @Override
            public void onFailure(String msg) {
                // Puts the list view into its load-failed state before the snackbar is shown.
                mCommentListView.setLoadingFailure();
                showSnackBar("获取数据失败");
            }

            @Override
            public void onFinish() {
                // Ends the list view's loading-more state after the request.
                mCommentListView.setLoadingComplete();
            }
        });
    }

}
