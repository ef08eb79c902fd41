/*
 * Lists the votes other users gave on the current user's courseware-slide comments, using a fixed
 * first-page URL and the same pull-to-refresh and load-more paging as MessageCommentActivity.
 * initFavoriteList replaces the shared mMsgFavoriteList with the first page, loadFavoriteList
 * appends pages from mNextPageUrl, and setNextPageUrl keeps the has-more flag in step with the
 * server's next link. Each row reuses the notice row layout: voter avatar and name open their
 * profile, and the liked comment text opens the slide it belongs to.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.UserInfoBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.AuthorBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.RestListBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.SlideBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.SlideCommentVotesBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.UserProfileBean;
import com.lanvivio.yixueyingxiang.app.courseware.activity.CourseWareDetailActivity;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RestUrlBuilder;
import com.lanvivio.yixueyingxiang.app.framework.utils.BackgroundUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.DateTimeUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.RefreshListView;
import com.lanvivio.yixueyingxiang.app.posts.activity.PersonalActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息赞页面
 */
public class MessageSlideVoteActivity extends CommonActivity {

    private RefreshListView mMsgFavoriteLv;
    private SwipeRefreshLayout mMsgFavoriteRefresh;
    /**
     * Backing list of the adapter; refresh clears and refills it, load-more appends to it.
     */
    private List<SlideCommentVotesBean> mMsgFavoriteList = new ArrayList<>();
    private CommonAdapter mMsgFavoriteAdapter;

    /**
     * Unlike the notice page, no type filter is added; this URL is always the first page.
     */
    private String mFirstPageUrl = Urls.SLIDE_COMMENT_VOTES;
    /**
     * Next-page link from the last response; empty or null ends paging.
     */
    private String mNextPageUrl;

    /**
     * 跳转开启此页面
     */
    public static void startAction(Context context) {
        Intent intent = new Intent(context, MessageSlideVoteActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onClickEvent(int viewId, View view) {

    }

    @Override
    protected void initHeadViews(View view) {
        super.initHeadViews(view);
        setTitle("收到的赞");
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_comment;
    }

    @Override
    public void initBodyViews(View view) {
        mMsgFavoriteLv = (RefreshListView) getView(R.id.comment_lv);
        mMsgFavoriteRefresh = (SwipeRefreshLayout) getView(R.id.comment_refresh);
        mMsgFavoriteRefresh.setColorSchemeResources(R.color.theme_color);
        setAdapter();
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        // The overlay shown here is dismissed in the first-page request's onFinish.
        showLoadingView();
        initFavoriteList();
    }

    @Override
    protected void setListeners() {
        // Pull-to-refresh restarts from the first page and replaces the rows.
        mMsgFavoriteRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initFavoriteList();
            }
        });

        mMsgFavoriteLv.setOnLoadingMoreListener(new RefreshListView.OnLoadingMoreListener() {
            @Override
            public void onLoadingMore() {
                loadFavoriteList();
            }
        });
    }

    private void setAdapter() {
        mMsgFavoriteAdapter = new CommonAdapter<SlideCommentVotesBean>(mContext, mMsgFavoriteList, R.layout
                .listview_message_item2) {

            @Override
            public void convert(ViewHolder holder, final SlideCommentVotesBean item) {

                CircleImageView imgAvatar = holder.getView(R.id.msg_avatar);
                TextView tvName = holder.getView(R.id.msg_name);
                TextView tvTime = holder.getView(R.id.msg_time);

                AuthorBean author = item.getUser();
                // Avatar, name, time and the profile click are only bound when the vote carries a
                // user.
                if (author != null) {
                    UserProfileBean userProfileBean = author.getUserprofile();
                    if (userProfileBean != null && userProfileBean.getAvatar() != null) {
                        ImageLoader.showImage(userProfileBean.getAvatar().getAvatar_url(), imgAvatar);
                    }
                    tvName.setText(author.getLast_name());
                    tvTime.setText(DateTimeUtil.formatIso(item.getCreated_at()));

                    // The profile page is opened with a UserInfoBean built from just the author's
                    // id and last name.
                    final UserInfoBean userInfoBean = new UserInfoBean();
                    userInfoBean.setUserid(author.getId());
                    userInfoBean.setUser_name(author.getLast_name());
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PersonalActivity.startAction(mContext, userInfoBean);
                        }
                    };
                    holder.setOnClickListener(R.id.msg_avatar, onClickListener);
                    holder.setOnClickListener(R.id.msg_name, onClickListener);
                }

                TextView content = holder.getView(R.id.msg_content);
                content.setText("赞了你的评论");

                // Both are hidden on every bind, so only the comment text remains of the post
                // card.
                holder.setVisible(R.id.rel_msg_posts_image, View.GONE);
                holder.setVisible(R.id.msg_posts_name, View.GONE);

                TextView tvPosts = holder.getView(R.id.msg_posts_content);
                // One line keeps long comments from stretching the row.
                tvPosts.setMaxLines(1);
                // Assumes every vote carries a comment; getComment() is called here and again in
                // the click handler.
                tvPosts.setText(item.getComment().getComment());
                // setPadding takes pixels, so this is 18 px on every side whatever the screen
                // density.
                final int padding = 3 * 6;
                tvPosts.setPadding(padding, padding, padding, padding);

                tvPosts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the slide id is known here, so a SlideBean with just that id is
                        // passed to the detail page.
                        int slideId = item.getComment().getSlide();
                        SlideBean slideBean = new SlideBean();
                        slideBean.setId(slideId);
                        CourseWareDetailActivity.startActionNewTask(mContext, slideBean);
                    }
                });
            }
        };

        mMsgFavoriteLv.setAdapter(mMsgFavoriteAdapter);
    }

    private void initFavoriteList() {
        objectGetRequest(mFirstPageUrl, new TypeToken<RestListBean<SlideCommentVotesBean>>() {
        }.getType(), new RequestCallback<RestListBean<SlideCommentVotesBean>>() {

            @Override
            public void onSuccess(RestListBean<SlideCommentVotesBean> data) {

                // Stored before the list is touched so load-more continues from this response.
                setNextPageUrl(data.getNext());
                // Resets to a plain background; the empty branch then swaps in the up-vote empty
                // background.
                BackgroundUtil.showWhiteEmptyBackground(mMsgFavoriteLv);

                List<SlideCommentVotesBean> msgFavoriteList = data.getResults();
                // Clearing first makes a refresh replace the rows rather than duplicate them.
                mMsgFavoriteList.clear();
                if (!CollectionsUtil.isEmpty(msgFavoriteList)) {
                    mMsgFavoriteList.addAll(msgFavoriteList);
                    mMsgFavoriteLv.setHasMore(true);
                    mMsgFavoriteAdapter.notifyDataSetChanged();
                } else {
                    BackgroundUtil.showUpVoteEmptyBackground(mMsgFavoriteLv);
                    mMsgFavoriteAdapter.notifyDataSetChanged();
                    mMsgFavoriteLv.setHasMore(false);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                // Shows the network-error background only when nothing is loaded, so a failed
                // refresh keeps the old rows.
                if (CollectionsUtil.isEmpty(mMsgFavoriteList)) {
                    BackgroundUtil.showNetworkErrorBackground(mMsgFavoriteLv);
                }
                showSnackBar("获取数据失败");
            }

            @Override
            public void onFinish() {
                // Runs after either outcome, stopping the spinner and removing the initial
                // overlay.
                mMsgFavoriteRefresh.setRefreshing(false);
                dismissBodyOverlay();
            }
        });
    }

    private void loadFavoriteList() {
        // No next link means the last page was reached; no request is sent.
        if (TextUtils.isEmpty(mNextPageUrl)) {
            mMsgFavoriteLv.setHasMore(false);
            return;
        }
        // The formatted link replaces the stored one and is the URL actually requested.
        mNextPageUrl = RestUrlBuilder.formatUrl(mNextPageUrl);
        objectGetRequest(mNextPageUrl, new TypeToken<RestListBean<SlideCommentVotesBean>>() {
        }.getType(), new RequestCallback<RestListBean<SlideCommentVotesBean>>() {

            @Override
            public void onSuccess(RestListBean<SlideCommentVotesBean> data) {

                setNextPageUrl(data.getNext());
                List<SlideCommentVotesBean> msgFavoriteList = data.getResults();
                if (!CollectionsUtil.isEmpty(msgFavoriteList)) {
                    mMsgFavoriteList.addAll(msgFavoriteList);
                    mMsgFavoriteLv.setHasMore(true);
                    mMsgFavoriteAdapter.notifyDataSetChanged();
                } else {
                    // An empty page ends paging even if a next link was present.
                    mMsgFavoriteLv.setHasMore(false);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                // mNextPageUrl is unchanged on failure, so the next load-more retries the same
                // page.
                mMsgFavoriteLv.setLoadingFailure();
            }

            @Override
            public void onFinish() {
                // Lets the list leave its loading state after success or failure so another
                // load-more can fire.
                mMsgFavoriteLv.setLoadingComplete();
            }
        });
    }

    /**
     * Keeps mNextPageUrl and the list's has-more flag together: null or "" marks the last page.
     */
    private void setNextPageUrl(String nextPageUrl) {
        mNextPageUrl = nextPageUrl;
        if (TextUtils.isEmpty(nextPageUrl)) {
            mMsgFavoriteLv.setHasMore(false);
        } else {
            mMsgFavoriteLv.setHasMore(true);
        }
    }

}
