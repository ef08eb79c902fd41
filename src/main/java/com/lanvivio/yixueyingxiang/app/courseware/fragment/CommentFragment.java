/*
 * Shows a paged list of comments, posts new comments, and toggles up-votes for the logged-in user.
 * The "url" argument is the single endpoint for all of these. It is fetched for the first page and
 * posted to for new comments, and it is the base of each comment's up-vote URL. Pull-to-refresh
 * reloads the first page and replaces the list. Reaching the list end follows the server's "next"
 * link and appends to it. Every load, post and vote changes the shared mCommentList in place and
 * then calls notifyDataSetChanged, while the "has more" state of the list view follows the next
 * link and whether a page came back empty.
 */
package com.lanvivio.yixueyingxiang.app.courseware.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.rest.CommentBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.RestListBean;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RestUrlBuilder;
import com.lanvivio.yixueyingxiang.app.framework.fragment.CommonFragment;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.ToastUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.RefreshListView;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 微课 -> 评论Fragment
 */
public class CommentFragment extends CommonFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RefreshListView mCommentListView;
    private TextView mSend;
    private EditText mCommentEditText;
    /**
     * Read from the "url" argument; stays null when the fragment has no arguments.
     */
    private String mFirstPageUrl;
    /* adapter of listview */
    private CommonAdapter<CommentBean> mAdapter;
    /**
     * Created once before the views are set up and never reassigned; refreshes clear and refill
     * it, paging appends to it, and posting inserts at its head.
     */
    private List<CommentBean> mCommentList;
    /**
     * Server-supplied link to the following page; empty or null means there are no more pages.
     */
    private String mNextPageUrl;

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        // The list is created here, so it exists before setAdapter hands it to the adapter.
        if (getArguments() != null) {
            mFirstPageUrl = getArguments().getString("url");
        }
        mCommentList = new ArrayList<>();
    }

    @Override
    public void initContentViews(View rootView) {
        mCommentEditText = (EditText) getView(R.id.edit_complaint);
        mSend = (TextView) getView(R.id.send_message);
        mCommentListView = (RefreshListView) getView(R.id.comment_lv);
        mSwipeRefreshLayout = (SwipeRefreshLayout) getView(R.id.comment_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_color);
        // The adapter is built only after the list view has been found, since setAdapter attaches
        // it to mCommentListView.
        setAdapter();
    }

    private void setAdapter() {
        mAdapter = new CommonAdapter<CommentBean>(mActivity,
                mCommentList, R.layout.listview_commnet_item) {
            @Override
            public void convert(final ViewHolder viewHolder, CommentBean item) {
                // When a comment has no user, the nickname view is not written at all.
                if (item.getUser() != null) {
                    if (TextUtils.isEmpty(item.getUser().getLast_name())) {
                        viewHolder.setText(R.id.comment_item_nickname, "");
                    }
                    viewHolder.setText(R.id.comment_item_nickname, item.getUser()
                            .getLast_name());
                }
                String time = item.getCreated_at();
                // A timestamp longer than ten characters keeps only its first ten, so a
                // 25-character value shows characters 0 to 9; shorter values are shown whole, and
                // an empty one leaves the field untouched.
                if (!TextUtils.isEmpty(time)) {
                    viewHolder.setText(R.id.comment_item_time, time.length()
                            > 10 ? time.substring(0, 10) : time);
                }
                int praiseCount = item.getUp_count();
                String praise = String.valueOf(praiseCount);
                // Counts of 1000 or more are divided by 1000, keeping one decimal and truncating:
                // 1234 gives 1.2 and shows "1.2k", 1000 shows "1.0k", and 999 stays "999".
                if (praiseCount >= 1000) {
                    BigDecimal bigDecimal = new BigDecimal(praiseCount);
                    //ROUND_UP 在有余数的情况下进位 ROUND_DOWN 舍弃余数 ROUND_HALF_UP 四舍五入
                    bigDecimal = bigDecimal.divide(
                            new BigDecimal(1000),
                            //保留几位小数
                            1,
                            //舍弃余数
                            RoundingMode.DOWN);
                    praise = bigDecimal.toString() + "k";
                }
                viewHolder.setText(R.id.comment_item_praise, praise);
                // A my_vote of exactly "1" marks a comment the user has already liked; any other
                // value, null included, shows the unliked icon.
                if ("1".equals(item.getMy_vote())) {
                    viewHolder.setImageResource(R.id.comment_item_praise_icon, R.mipmap.icon_like);
                } else {
                    viewHolder.setImageResource(R.id.comment_item_praise_icon, R.mipmap.icon_dislike);
                }

                // The click passes through checkLogin, and the vote logic runs only inside
                // onLogin, so no vote request is made without a logged-in user.
                viewHolder.setOnClickListener(R.id.comment_item_praise_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginUtilActivity.checkLogin(mActivity,
                                new LoginUtilActivity.LoginCallback() {
                                    @Override
                                    public void onLogin() {
                                        // Votes on the user's own comment are ignored;
                                        // a comment with no user is never treated as the user's own.
                                        if (item.getUser() != null
                                                && LoginUserProvider.isAuthor(item.getUser().getId())) {
                                            return;
                                        }
                                        // The current my_vote decides the direction: a liked
                                        // comment gets a DELETE that cancels the vote, and any
                                        // other state gets a POST that adds one.
                                        if ("1".equals(item.getMy_vote())) {
                                            cancelUpVote(item);
                                        } else {
                                            // The icon fades to half opacity and grows to 1.5
                                            // times its size, then returns, over 1000 ms; the
                                            // animation starts before the request, whatever the
                                            // request's outcome.
                                            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(viewHolder.getView(R.id.comment_item_praise_icon),
                                                    PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.5f, 1.0f),
                                                    PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.5f, 1.0f),
                                                    PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.5f, 1.0f));
                                            //设置动画时间
                                            animator.setDuration(1000);

                                            //启动动画
                                            animator.start();
                                            upVote(item);
                                        }
                                    }
                                });
                    }
                });
                viewHolder.setText(R.id.comment_item_content, item.getComment());
            }
        };
        mCommentListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners() {
        mCommentListView.setOnLoadingMoreListener(new RefreshListView.
                OnLoadingMoreListener() {
            @Override
            public void onLoadingMore() {
                loadMoreComments();
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh reloads the first page, which replaces the whole list rather
                        // than appending to it.
                        initCommentsList();
                    }
                });
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so input made only of whitespace sends nothing; login is
                // checked only once there is text to send.
                String comment = mCommentEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(comment)) {
                    LoginUtilActivity.checkLogin(mActivity,
                            new LoginUtilActivity.LoginCallback() {
                                @Override
                                public void onLogin() {
                                    sendComment(comment);
                                }
                            });
                }
            }
        });
        mCommentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button's color follows the raw length, so text of only spaces still
                // gets the active color even though sending trims it to nothing.
                if (s.length() > 0) {
                    //修改 文字颜色
                    mSend.setTextColor(0xFFFFFFFF);
                } else {
                    mSend.setTextColor(0xFF5A5A5A);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void dealLogicAfterInitViews() {
        // The first page is loaded once the views and listeners exist.
        initCommentsList();
    }

    public void initCommentsList() {
        objectGetRequest(mFirstPageUrl,
                new TypeToken<RestListBean<CommentBean>>() {
                }.getType(),
                new RequestCallback<RestListBean<CommentBean>>() {
                    @Override
                    public void onSuccess(RestListBean<CommentBean> data) {
                        // The next link is stored first, and setHasMore is then set again from the
                        // results, so an empty first page ends paging even if a next link came
                        // back.
                        setNextPageUrl(data.getNext());
                        // The old comments are cleared only on success, so a failed refresh keeps
                        // the list already shown.
                        mCommentList.clear();
                        if (!CollectionsUtil.isEmpty(data.getResults())) {
                            mCommentList.addAll(data.getResults());
                            mCommentListView.setHasMore(true);
                        } else {
                            mCommentListView.setHasMore(false);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String errorInfo) {
                        showSnackBar("获取评论失败");
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or failure, so the overlay and the refresh spinner
                        // are always dismissed.
                        dismissBodyOverlay();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * An empty next link stops paging at once without a request.
     */
    private void loadMoreComments() {
        if (TextUtils.isEmpty(mNextPageUrl)) {
            mCommentListView.setHasMore(false);
            return;
        }
        // Relative links are made absolute against Urls.ROOT, adding a slash only when one is
        // missing: "/comments?page=2" and "comments?page=2" both become ROOT + "/comments?page=2".
        // mNextPageUrl is overwritten with the result.
        if (!mNextPageUrl.startsWith("http")) {
            if (mNextPageUrl.startsWith("/")) {
                mNextPageUrl = Urls.ROOT + mNextPageUrl;
            } else {
                mNextPageUrl = Urls.ROOT + "/" + mNextPageUrl;
            }
        }
        objectGetRequest(mNextPageUrl,
                new TypeToken<RestListBean<CommentBean>>() {
                }.getType(),
                new RequestCallback<RestListBean<CommentBean>>() {
                    @Override
                    public void onSuccess(RestListBean<CommentBean> data) {
                        setNextPageUrl(data.getNext());
                        // An empty page ends paging even when a next link is present, and the
                        // adapter is not refreshed because nothing changed.
                        if (!CollectionsUtil.isEmpty(data.getResults())) {
                            mCommentList.addAll(data.getResults());
                            mAdapter.notifyDataSetChanged();
                            mCommentListView.setHasMore(true);
                        } else {
                            mCommentListView.setHasMore(false);
                        }
                    }

                    @Override
                    public void onFailure(String errorInfo) {
                        // The list view is marked failed, and onFinish then reports loading
                        // complete.
                        mCommentListView.setLoadingFailure();
                        showSnackBar("获取数据失败");
                    }

                    @Override
                    public void onFinish() {
                        mCommentListView.setLoadingComplete();
                    }
                });
    }

    /**
     * Keeps the list view's "has more" flag matched to whether a next link exists; callers may
     * override it afterwards from the page contents.
     */
    private void setNextPageUrl(String nextPageUrl) {
        mNextPageUrl = nextPageUrl;
        if (TextUtils.isEmpty(mNextPageUrl)) {
            mCommentListView.setHasMore(false);
        } else {
            mCommentListView.setHasMore(true);
        }
    }

    /**
     * Posts to the same URL the first page is fetched from, with the text under the key "comment".
     */
    private void sendComment(final String comment) {
        Map<String, Object> params = new HashMap<>();
        params.put("comment", comment);

        objectPostRequest(mFirstPageUrl,
                params, CommentBean.class, new RequestCallback<CommentBean>() {
                    @Override
                    public void onSuccess(CommentBean comment) {
                        if (comment != null) {
                            // The returned comment goes to the top of the list, matching the order
                            // of a freshly loaded first page, and the input box is cleared only
                            // after this success.
                            mCommentList.add(0, comment);
                            mAdapter.notifyDataSetChanged();
                            // Scrolling to the top is queued on the current thread's looper, so it
                            // runs in a later message after the data change has been handled.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    mCommentListView.setSelection(0);
                                }
                            });
                            mCommentEditText.setText("");
                            ToastUtil.showTip(mActivity, "评论成功！");
                        } else {
                            // A success with no comment body is shown to the user as the same
                            // failure message.
                            onFailure("");
                        }
                    }

                    @Override
                    public void onFailure(String errorInfo) {
                        showSnackBar(mCommentEditText, "评论失败");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissBodyOverlay();
                    }
                });
    }

    /**
     * The vote URL is built from the comments URL, the comment's id and "up-vote"; POSTing to it
     * adds the vote, and cancelUpVote DELETEs the same URL.
     */
    private void upVote(final CommentBean bean) {
        String url = new RestUrlBuilder()
                .base(mFirstPageUrl)
                .next(bean.getId())
                .next("up-vote")
                .build();
        objectPostRequest(url, new HashMap<String, Object>(),
                CommentBean.class, new RequestCallback<CommentBean>() {
                    @Override
                    public void onSuccess(CommentBean commentBean) {
                        // The comment returned by the server replaces the local vote state and
                        // count, and the redraw updates both the icon and the "k" formatted count.
                        bean.setMy_vote(commentBean.getMy_vote());
                        bean.setUp_count(commentBean.getUp_count());
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String errorInfo) {
                        showSnackBar("点赞失败");
                        LogUtil.e(errorInfo);
                    }
                });
    }

    /**
     * Mirrors upVote with a DELETE, taking the resulting vote state and count from the server's
     * reply.
     */
    private void cancelUpVote(final CommentBean bean) {
        String url = new RestUrlBuilder()
                .base(mFirstPageUrl)
                .next(bean.getId())
                .next("up-vote")
                .build();
        objectDeleteRequest(url, CommentBean.class,
                new RequestCallback<CommentBean>() {
                    @Override
                    public void onSuccess(CommentBean commentBean) {
                        bean.setMy_vote(commentBean.getMy_vote());
                        bean.setUp_count(commentBean.getUp_count());
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String errorInfo) {
                        showSnackBar("取消点赞失败");
                    }
                });
    }

    @Override
    public int getContentId() {
        // Layout inflated as this fragment's content; it must contain every view id looked up in
        // initContentViews.
        return R.layout.fragment_comment;
    }

    @Override
    protected void onClickEvent(int id, View view) {

    }
}
