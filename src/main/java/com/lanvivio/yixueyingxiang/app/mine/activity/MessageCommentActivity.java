/*
 * Shows a paged list of the user's notices of one type, given by the "msg_type" extra that
 * startAction sets, in a pull-to-refresh list with load-more paging. dealLogicBeforeInitViews
 * reads the type and builds the first-page URL, which the title switch, the row binder and the
 * empty-background choice all depend on. initMsgComment fetches that first page and replaces the
 * shared mMsgCommentList, while loadMoreMsgComment appends pages from mNextPageUrl. setNextPageUrl
 * records each response's next link and tells the list whether more pages exist.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.rest.AuthorBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.NewPostsBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.NoticeContentBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.RestListBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.UserProfileBean;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RestUrlBuilder;
import com.lanvivio.yixueyingxiang.app.framework.utils.BackgroundUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.ColorSpan;
import com.lanvivio.yixueyingxiang.app.framework.utils.DateTimeUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.RefreshListView;
import com.lanvivio.yixueyingxiang.app.posts.activity.PersonalActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息评论页面
 */
public class MessageCommentActivity extends CommonActivity {

    /**
     * Codes passed as msg_type; each is sent unchanged as the notice_type query value and also
     * selects the page title and empty background.
     */
    public static final String MSG_TYPE_CM = "CM";//评论
    public static final String MSG_TYPE_RE = "RE";//回复
    public static final String MSG_TYPE_AT = "AT";//@我
    public static final String MSG_TYPE_IV = "IV";//邀请
    public static final String MSG_TYPE_UP = "UP";//收到的赞

    private RefreshListView mMsgCommentLv;
    private SwipeRefreshLayout mMsgCommentRefresh;
    /**
     * Backing list shared by the adapter and both request callbacks; refresh clears and refills
     * it, load-more appends to it.
     */
    private List<NoticeContentBean> mMsgCommentList = new ArrayList<>();
    private CommonAdapter mMsgCommentAdapter;

    /**
     * Built once from the type, for example "CM" gives USER_NOTICES + "?notice_type=CM".
     */
    private String mFirstPageUrl;
    /**
     * Next-page link from the last response; empty or null means no further pages, and
     * loadMoreMsgComment stops there.
     */
    private String mNextPageUrl;
    private String mMsgType;

    /**
     * 跳转开启此页面
     */
    public static void startAction(Context context, String msgType) {
        Intent intent = new Intent(context, MessageCommentActivity.class);
        intent.putExtra("msg_type", msgType);
        context.startActivity(intent);
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        // Must be set before initHeadViews and the row binder run, since both switch on or call
        // equals on this value and a null type would throw there.
        mMsgType = getIntent().getStringExtra("msg_type");
        mFirstPageUrl = Urls.USER_NOTICES + "?notice_type=" + mMsgType;
    }

    @Override
    protected void onClickEvent(int viewId, View view) {

    }

    @Override
    protected void initHeadViews(View view) {
        super.initHeadViews(view);
        // A type outside the five codes leaves the title unchanged.
        switch (mMsgType) {
            case MSG_TYPE_CM:
                setTitle("评论");
                break;
            case MSG_TYPE_RE:
                setTitle("回复我的");
                break;
            case MSG_TYPE_AT:
                setTitle("@我");
                break;
            case MSG_TYPE_IV:
                setTitle("收到的邀请");
                break;
            case MSG_TYPE_UP:
                setTitle("收到的赞");
                break;
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_comment;
    }

    @Override
    public void initBodyViews(View view) {
        // Both views come from activity_comment, which MessageSlideVoteActivity also uses.
        mMsgCommentLv = (RefreshListView) getView(R.id.comment_lv);
        mMsgCommentRefresh = (SwipeRefreshLayout) getView(R.id.comment_refresh);
        mMsgCommentRefresh.setColorSchemeResources(R.color.theme_color);
        setAdapter();
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        // The loading overlay shown here is removed in the first-page request's onFinish, on
        // success or failure.
        showLoadingView();
        initMsgComment();
    }

    @Override
    protected void setListeners() {
        // Pull-to-refresh reloads from the first page, replacing the current rows instead of
        // appending.
        mMsgCommentRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initMsgComment();
            }
        });

        mMsgCommentLv.setOnLoadingMoreListener(new RefreshListView.OnLoadingMoreListener() {
            @Override
            public void onLoadingMore() {
                loadMoreMsgComment();
            }
        });
    }

    private void setAdapter() {
        mMsgCommentAdapter = new CommonAdapter<NoticeContentBean>(mContext, mMsgCommentList, R.layout
                .listview_message_item2) {

            @Override
            public void convert(ViewHolder holder, NoticeContentBean bean) {

                TextView tvContent = holder.getView(R.id.msg_content);

                final String content = bean.getContent();
                // Reply notices are shown with a colored "回复：" prefix; other types show the server
                // text as is.
                if (mMsgType.equals(MSG_TYPE_RE)) {// 回复
                    String finalContent;
                    // substring(4) drops the three-character prefix and the one character after
                    // it: "回复您：好的" becomes "好的", then "回复：好的".
                    if (content.startsWith("回复您")) {
                        finalContent = "回复：" + content.substring(4);
                    } else {
                        finalContent = "回复：" + content;
                    }
                    SpannableString spannableString = new SpannableString(finalContent);
                    ColorSpan colorSpan = new ColorSpan("回复：", getResources().getColor(R.color.theme_color));
                    // Range 0 to 3 covers exactly the three characters of "回复：", which every
                    // branch above puts at the start of finalContent.
                    spannableString.setSpan(colorSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvContent.setText(spannableString);
                } else {
                    tvContent.setText(content);
                }

                final ImageView imgAvatar = holder.getView(R.id.msg_avatar);
                final AuthorBean author = bean.getAuthor();
                // With no author, avatar, name and their click listeners are left as bound before.
                if (author != null) {
                    UserProfileBean userProfileBean = author.getUserprofile();
                    if (userProfileBean != null && userProfileBean.getAvatar() != null) {
                        ImageLoader.showImage(userProfileBean.getAvatar().getAvatar_url(), imgAvatar);
                    }

                    holder.setText(R.id.msg_name, author.getLast_name());

                    // One listener is shared by avatar and name, so either tap opens the same
                    // author's profile.
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PersonalActivity.startAction(mContext, author.getId(), author.getLast_name());
                        }
                    };
                    holder.setOnClickListener(R.id.msg_avatar, onClickListener);
                    holder.setOnClickListener(R.id.msg_name, onClickListener);
                }

                // Timestamp from the server is formatted by DateTimeUtil.formatIso before display.
                holder.setText(R.id.msg_time, DateTimeUtil.formatIso(bean.getCreate_time()));

                final NewPostsBean image = bean.getImage();
                LinearLayout linPosts = holder.getView(R.id.lin_msg_posts);
                // Only notices tied to a post fill and show the post card. Tapping the card opens
                // that post by its serial.
                if (image != null) {
                    linPosts.setVisibility(View.VISIBLE);
                    // The post's own author, not the notice author, is shown on the card; this
                    // assumes every post returned here has an author.
                    holder.setText(R.id.msg_posts_name, image.getAuthor().getLast_name());
                    holder.setText(R.id.msg_posts_content, image.getIntro_cn());
                    linPosts.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PostsDetailsActivity.startAction(mContext, image.getSerial());
                        }
                    });
                    ImageView imgImage = holder.getView(R.id.msg_posts_image);
                    ImageLoader.showImage(image.getImg_small_url(), imgImage);
                    ImageView imgType = holder.getView(R.id.msg_posts_type);

                    // A display type of "1" (series) takes precedence over the multi-image icon. A
                    // post with neither gets a transparent background, so a recycled row does not
                    // keep an old icon.
                    if ("1".equals(image.getDisplay_type())) {//系列
                        imgType.setBackgroundResource(R.mipmap.icon_posts_series);
                    } else if (!CollectionsUtil.isEmpty(image.getImg_url_set())) {//多图
                        imgType.setBackgroundResource(R.mipmap.icon_posts_multi);
                    } else {
                        imgType.setBackgroundResource(android.R.color.transparent);
                    }
                } else {
                    // Hiding the card also keeps a recycled row from showing a previous notice's
                    // post.
                    linPosts.setVisibility(View.GONE);
                }
            }
        };

        mMsgCommentLv.setAdapter(mMsgCommentAdapter);
    }

    /**
     * First-page load, used on start and on pull-to-refresh.
     */
    private void initMsgComment() {
        objectGetRequest(mFirstPageUrl, new TypeToken<RestListBean<NoticeContentBean>>() {
        }.getType(), new RequestCallback<RestListBean<NoticeContentBean>>() {

            @Override
            public void onSuccess(RestListBean<NoticeContentBean> data) {

                // Stored first so a later load-more continues from this response.
                setNextPageUrl(data.getNext());
                // Resets the background to plain white before the branch below; only the empty
                // case then swaps in a type-specific one.
                BackgroundUtil.showWhiteEmptyBackground(mMsgCommentLv);

                List<NoticeContentBean> msgCommentList = data.getResults();
                // Clearing before addAll makes a refresh replace the rows instead of duplicating
                // them.
                mMsgCommentList.clear();
                if (!CollectionsUtil.isEmpty(msgCommentList)) {
                    mMsgCommentList.addAll(msgCommentList);
                    mMsgCommentLv.setHasMore(true);
                    mMsgCommentAdapter.notifyDataSetChanged();
                } else {
                    setEmptyBackground();
                    mMsgCommentAdapter.notifyDataSetChanged();
                    mMsgCommentLv.setHasMore(false);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                // A failed refresh keeps rows already shown and only shows the error background
                // when nothing is loaded.
                if (CollectionsUtil.isEmpty(mMsgCommentList)) {
                    BackgroundUtil.showNetworkErrorBackground(mMsgCommentLv);
                }
                showSnackBar("获取数据失败");
            }

            @Override
            public void onFinish() {
                // Runs after either outcome so both the pull spinner and the initial loading
                // overlay are always dismissed.
                mMsgCommentRefresh.setRefreshing(false);
                dismissBodyOverlay();
            }
        });
    }

    /**
     * Picks the empty-list background by notice type; "UP" and unknown types fall back to plain
     * white.
     */
    private void setEmptyBackground() {
        switch (mMsgType) {
            case MSG_TYPE_IV:
                BackgroundUtil.showInvitationEmptyBackground(mMsgCommentLv);
                break;
            case MSG_TYPE_RE:
                BackgroundUtil.showReplyEmptyBackground(mMsgCommentLv);
                break;
            case MSG_TYPE_CM:
                BackgroundUtil.showCommentEmptyBackground(mMsgCommentLv);
                break;
            case MSG_TYPE_AT:
                BackgroundUtil.showAtMeEmptyBackground(mMsgCommentLv);
                break;
            default:
                BackgroundUtil.showWhiteEmptyBackground(mMsgCommentLv);
                break;
        }
    }

    private void loadMoreMsgComment() {
        // With no next link there is nothing to fetch, so the list footer is told there is no more
        // and no request is sent.
        if (TextUtils.isEmpty(mNextPageUrl)) {
            mMsgCommentLv.setHasMore(false);
            return;
        }
        // The formatted link is written back, so the request and any later read of mNextPageUrl
        // use the same URL.
        mNextPageUrl = RestUrlBuilder.formatUrl(mNextPageUrl);
        objectGetRequest(mNextPageUrl, new TypeToken<RestListBean<NoticeContentBean>>() {
        }.getType(), new RequestCallback<RestListBean<NoticeContentBean>>() {

            @Override
            public void onSuccess(RestListBean<NoticeContentBean> data) {

                setNextPageUrl(data.getNext());
                List<NoticeContentBean> msgCommentList = data.getResults();
                if (!CollectionsUtil.isEmpty(msgCommentList)) {
                    // Pages are appended in arrival order after the existing rows.
                    mMsgCommentList.addAll(msgCommentList);
                    mMsgCommentLv.setHasMore(true);
                    mMsgCommentAdapter.notifyDataSetChanged();
                } else {
                    // An empty page ends paging even if the response still carried a next link.
                    mMsgCommentLv.setHasMore(false);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                // Failure keeps mNextPageUrl, so the next load-more retries the same page.
                mMsgCommentLv.setLoadingFailure();
            }

            @Override
            public void onFinish() {
                // Called after success or failure so the list can leave its loading state and
                // accept another load-more.
                mMsgCommentLv.setLoadingComplete();
            }
        });
    }

    /**
     * Single place that keeps mNextPageUrl and the list's has-more flag in step: null or "" means
     * last page.
     */
    private void setNextPageUrl(String nextPageUrl) {
        mNextPageUrl = nextPageUrl;
        if (TextUtils.isEmpty(nextPageUrl)) {
            mMsgCommentLv.setHasMore(false);
        } else {
            mMsgCommentLv.setHasMore(true);
        }
    }

}
