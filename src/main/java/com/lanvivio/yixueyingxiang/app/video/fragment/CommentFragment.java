/*
 * Shows a paginated list of one video's comments, lets the user post comments and toggle likes on
 * them. The host activity supplies the video id and a panel height through newInstance arguments.
 * dealLogicBeforeInitViews turns these into the comments URL and an empty list that the adapter
 * binds to. A full load replaces the list, a scroll-triggered load appends at an offset equal to
 * the list size, and a posted comment is inserted at the top. Sending works from either the
 * fragment's own input or VideoDetailActivity's editMessage. The code casts mActivity to
 * VideoDetailActivity, so the fragment must be hosted there. Likes are applied from server
 * responses rather than toggled locally.
 */
package com.lanvivio.yixueyingxiang.app.video.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.VideoCommentBean;
import com.lanvivio.yixueyingxiang.app.bean.response.VideoCommentListResp;
import com.lanvivio.yixueyingxiang.app.bean.response.VideoCommentResp;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.fragment.CommonFragment;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.ToastUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.RefreshListView;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;
import com.lanvivio.yixueyingxiang.app.video.activity.VideoDetailActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The base class drives the lifecycle, calling dealLogicBeforeInitViews, initContentViews,
 * setListeners and then dealLogicAfterInitViews, judging by what each override prepares for the
 * next.
 */
public class CommentFragment extends CommonFragment {

    /**
     * The comment list view with load-more support; its hasMore flag decides whether scrolling to
     * the end triggers loadMoreComments.
     */
    private RefreshListView mCommentListView;
    private CommonAdapter<VideoCommentBean> mAdapter;
    /**
     * The single list shared by the adapter and all three request paths; it is mutated in place
     * and followed by notifyDataSetChanged so the adapter sees the changes.
     */
    private List<VideoCommentBean> mCommentList;
    private EditText mCommentEditText;
    private TextView mSend;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Pixel height for the fragment's root view, taken from arguments; it stays 0 if no arguments
     * were set.
     */
    private int mHeight;
    /**
     * Base comments endpoint, VIDEOS/{id}/comments. It is used for GET (with an optional offset
     * query) and for POST, and stays null without arguments.
     */
    private String mUrl;
    private int mVideoId;

    /**
     * Only an int height and an int video id are passed; both are read back under the same keys in
     * dealLogicBeforeInitViews.
     */
    public static CommentFragment newInstance(int height, int id) {
        CommentFragment fragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("video_detail_height", height);
        bundle.putInt("video_id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        if (getArguments() != null) {
            mVideoId = getArguments().getInt("video_id");
            mHeight = getArguments().getInt("video_detail_height");
            mUrl = Urls.VIDEOS + "/" + mVideoId + "/comments";
        }
        // The list must exist before initContentViews calls setAdapter, because the adapter is
        // built around this instance and later loads only mutate it.
        mCommentList = new ArrayList<>();
    }

    @Override
    public int getContentId() {
        return R.layout.fragment_video_comment;
    }

    @Override
    public void initContentViews(View parentView) {
        // Forces the root container to full screen width and the height given by the host
        // activity.
        View view = getView(R.id.fragment_comment_rel);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(Screen.WIDTH, mHeight);
        view.setLayoutParams(params);
        mCommentEditText = (EditText) getView(R.id.edit_complaint);
        mSend = (TextView) getView(R.id.send_message);
        mCommentListView = (RefreshListView) getView(R.id.comment_lv);
        mSwipeRefreshLayout = (SwipeRefreshLayout) getView(R.id.comment_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_color);
        setAdapter();
    }

    private void setAdapter() {
        // The adapter keeps this list reference, which is why loads clear and refill the list
        // instead of replacing it.
        mAdapter = new CommonAdapter<VideoCommentBean>(mActivity, mCommentList,
                R.layout.listview_commnet_item) {
            @Override
            public void convert(final ViewHolder viewHolder, final VideoCommentBean item) {
                if (item.getUser() != null) {
                    if (TextUtils.isEmpty(item.getUser().getLast_name())) {
                        viewHolder.setText(R.id.comment_item_nickname, "");
                    }
                    viewHolder.setText(R.id.comment_item_nickname, item.getUser().getLast_name());
                }
                // Only the first 10 characters are shown. A value such as yyyy-MM-ddTHH:mm:ss is
                // cut to yyyy-MM-dd; shorter strings are shown whole.
                String timeStr = item.getCreated_at();
                if (!TextUtils.isEmpty(timeStr)) {
                    viewHolder.setText(R.id.comment_item_time,
                            timeStr.length() > 10 ? timeStr.substring(0, 10) : timeStr);
                }
                // Counts of 1000 or more are divided by 1000 to one decimal, truncating: 1299
                // becomes "1.2k", 1000 becomes "1.0k", 25500 becomes "25.5k". Counts below 1000
                // are shown as plain numbers, such as "999".
                int upCount = item.getUp_count();
                String praise =
                        (upCount >= 1000) ? new BigDecimal(upCount).divide(new BigDecimal(1000), 1,
                                RoundingMode.DOWN).toString() + "k" : "" + upCount;
                viewHolder.setText(R.id.comment_item_praise, praise);
                // A vote value of 1 marks the comment as liked by the current user and selects the
                // filled icon; any other value shows the outline icon.
                if (item.getVote() == 1) {
                    viewHolder.setImageResource(R.id.comment_item_praise_icon,
                            R.mipmap.icon_like);
                } else {
                    viewHolder.setImageResource(R.id.comment_item_praise_icon,
                            R.mipmap.icon_dislike);
                }
                viewHolder.setOnClickListener(R.id.comment_item_praise_layout,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LoginUtilActivity.checkLogin(mActivity, new LoginUtilActivity.LoginCallback() {
                                    @Override
                                    public void onLogin() {
                                        // The like state is read when the callback runs, so a
                                        // liked comment is unliked and anything else is liked.
                                        // Only liking plays the pulse animation on the icon.
                                        if (item.getVote() == 1) {
                                            cancelUpVote(item);
                                        } else {
                                            ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(viewHolder.getView(
                                                    R.id.comment_item_praise_icon),
                                                    PropertyValuesHolder.ofFloat("alpha", 1.0f,
                                                            0.5f, 1.0f),
                                                    PropertyValuesHolder.ofFloat("scaleX", 1.0f,
                                                            1.5f, 1.0f),
                                                    PropertyValuesHolder.ofFloat("scaleY", 1.0f,
                                                            1.5f, 1.0f));
                                            animation.setDuration(1000);
                                            animation.start();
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

    /**
     * Two send buttons lead to sendComment: the host activity's button, reading its editMessage,
     * and this fragment's own mSend, reading mCommentEditText. Both trim the text and ignore it if
     * empty.
     */
    @Override
    protected void setListeners() {
        ((VideoDetailActivity) mActivity).setSendListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((VideoDetailActivity) mActivity).dismissSoftKeyboard();
                // The keyboard is dismissed before the empty check, so even an empty send closes
                // it.
                final String content =
                        ((VideoDetailActivity) mActivity).editMessage.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                LoginUtilActivity.checkLogin(mActivity, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        sendComment(content);
                    }
                });
            }
        });

        mCommentListView.setOnLoadingMoreListener(new RefreshListView.OnLoadingMoreListener() {
            @Override
            public void onLoadingMore() {
                loadMoreComments();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initCommentsList();
            }
        });
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String comment = mCommentEditText.getText().toString().trim();
                if (TextUtils.isEmpty(comment)) {
                    return;
                }
                LoginUtilActivity.checkLogin(mActivity, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        sendComment(comment);
                    }
                });
            }
        });

        // Only onTextChanged is used: the send label turns white when there is any text and grey
        // when the field is empty.
        mCommentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mSend.setTextColor(Color.WHITE);
                } else {
                    mSend.setTextColor(0xFF5A5A5A);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onClickEvent(int id, View v) {

    }

    @Override
    protected void dealLogicAfterInitViews() {
        // Runs the first full load once views and listeners exist; the same method serves
        // pull-to-refresh.
        initCommentsList();
    }

    /**
     * 获取数据
     */
    public void initCommentsList() {
        // Full reload. On success, the list is cleared and refilled; a non-empty page enables
        // load-more and an empty page disables it. onFinish runs on both success and failure,
        // hides the body overlay and stops the refresh spinner.
        RequestSender.objectGetRequest(mUrl, VideoCommentListResp.class,
                new RequestCallback<VideoCommentListResp>() {
                    @Override
                    public void onSuccess(VideoCommentListResp response) {
                        mCommentList.clear();
                        if (!CollectionsUtil.isEmpty(response.getData())) {
                            mCommentList.addAll(response.getData());
                            mCommentListView.setHasMore(true);
                        } else {
                            mCommentListView.setHasMore(false);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String msg) {
                        showSnackBar("获取评论失败");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissBodyOverlay();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void loadMoreComments() {
        // The offset is the current list size, so after 20 comments the request is
        // mComments?offset=20. Results are appended rather than replacing the list.
        RequestSender.objectGetRequest(
                mUrl + "?offset=" + mCommentList.size(), VideoCommentListResp.class,
                new RequestCallback<VideoCommentListResp>() {
                    @Override
                    public void onSuccess(VideoCommentListResp response) {
                        if (!CollectionsUtil.isEmpty(response.getData())) {
                            mCommentList.addAll(response.getData());
                            mCommentListView.setHasMore(true);
                        } else {
                            mCommentListView.setHasMore(false);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Marks the load-more footer as failed, leaving the existing comments
                        // untouched.
                        mCommentListView.setLoadingFailure();
                        showSnackBar("获取评论失败");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * 发表评论
     *
     * @param content 内容
     */
    private void sendComment(final String content) {
        MobclickAgent.onEvent(mActivity, "commentVideo");
        // Posts a body with one "comment" field to the same URL that lists the comments.
        HashMap<String, Object> params = new HashMap<>();
        params.put("comment", content);
        objectPostRequest(mUrl, params,
                VideoCommentResp.class, new RequestCallback<VideoCommentResp>() {
                    @Override
                    public void onSuccess(VideoCommentResp response) {
                        if (response != null) {
                            VideoCommentBean item = response.getData();
                            // The server's copy of the new comment is inserted at index 0 so it
                            // appears first without reloading.
                            mCommentList.add(0, item);
                            mAdapter.notifyDataSetChanged();
                            // setSelection is posted to run after the adapter change has been
                            // processed, so the list scrolls to the new top row.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    mCommentListView.setSelection(0);
                                }
                            });
                            ((VideoDetailActivity) mActivity).editMessage.setText("");
                            // Both input fields are cleared, whichever one the comment came from.
                            mCommentEditText.setText("");
                            ToastUtil.showTip(mActivity, "评论成功！");
                        } else {
                            // A null response is routed to the failure path, so the user sees the
                            // same failure toast.
                            onFailure("");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtil.show("评论失败！");
                    }
                });
    }

    private void upVote(final VideoCommentBean comment) {
        // PUT on VIDEO_VOTE + id + "/votes" adds the like. The returned comment's vote and
        // up_count overwrite the local item, so the icon and counter show the server's values
        // after redraw.
        objectPutRequest(Urls.VIDEO_VOTE + comment.getId() + "/votes", VideoCommentBean.class, new RequestCallback<VideoCommentBean>() {
            @Override
            public void onSuccess(VideoCommentBean response) {
                comment.setVote(response.getVote());
                comment.setUp_count(response.getUp_count());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                showSnackBar("点赞失败");
                LogUtil.e(msg);
            }
        });
    }

    private void cancelUpVote(final VideoCommentBean comment) {
        // DELETE on the same votes URL removes the like. The response is applied exactly as in
        // upVote.
        objectDeleteRequest(Urls.VIDEO_VOTE + comment.getId() + "/votes", VideoCommentBean.class, new RequestCallback<VideoCommentBean>() {
            @Override
            public void onSuccess(VideoCommentBean response) {
                comment.setVote(response.getVote());
                comment.setUp_count(response.getUp_count());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                showSnackBar("取消点赞失败");
            }
        });
    }
}
