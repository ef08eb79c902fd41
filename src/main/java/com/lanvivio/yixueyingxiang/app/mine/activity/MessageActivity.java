/*
 * Lists the message categories with their unread-count badges and opens the list for a tapped
 * category. The counts come from two sources, and both end in showNoticeCount. One is a
 * USER_STATUSES request made on each onResume. The other is a broadcast carrying a
 * NoticeCountBean, received between dealLogicAfterInitViews and onDestroy. Five categories open
 * MessageCommentActivity with a type constant, while slide votes and system messages have their
 * own screens.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.rest.NoticeCountBean;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;

/**
 * 消息中心：各类消息的入口及未读数
 */
public class MessageActivity extends CommonActivity {
    private TextView mCommentCount;
    private TextView mReplyCount;
    private TextView mAtCount;
    private TextView mInviteCount;
    private TextView mSlideVoteCount;
    private TextView mSystemCount;
    /**
     * Kept as a field so the instance unregistered in onDestroy is the one registered.
     */
    private Receiver mReceiver = new Receiver();

    public static void startAction(Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initHeadViews(View rootView) {
        super.initHeadViews(rootView);
        setTitle("消息中心");
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_message;
    }

    @Override
    public void initBodyViews(View rootView) {
        mCommentCount = getView(R.id.message_comment_count);
        mReplyCount = getView(R.id.message_reply_count);
        mAtCount = getView(R.id.message_at_count);
        mInviteCount = getView(R.id.message_invite_count);
        mSlideVoteCount = getView(R.id.message_slide_vote_count);
        mSystemCount = getView(R.id.message_system_count);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        // NoticeService broadcasts the unread counts while the user is logged in.
        IntentFilter filter = new IntentFilter();
        // The action is the package name followed directly by "refresh_notice", with no separator;
        // the sender must build the same string.
        filter.addAction(SoftApplication.getContextObject().getPackageName() + "refresh_notice");
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void setListeners() {
        getView(R.id.message_comment).setOnClickListener(this);
        getView(R.id.message_reply).setOnClickListener(this);
        getView(R.id.message_at).setOnClickListener(this);
        getView(R.id.message_invite).setOnClickListener(this);
        // The "up" entry can be tapped but has no count view, so its unread number is not shown
        // here.
        getView(R.id.message_up).setOnClickListener(this);
        getView(R.id.message_slide_vote).setOnClickListener(this);
        getView(R.id.message_system).setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(int id, View view) {
        switch (id) {
            case R.id.message_comment:
                // One activity serves comments, replies, mentions, invites and ups, told apart by
                // the type constant passed in.
                MessageCommentActivity.startAction(mContext, MessageCommentActivity.MSG_TYPE_CM);
                break;
            case R.id.message_reply:
                MessageCommentActivity.startAction(mContext, MessageCommentActivity.MSG_TYPE_RE);
                break;
            case R.id.message_at:
                MessageCommentActivity.startAction(mContext, MessageCommentActivity.MSG_TYPE_AT);
                break;
            case R.id.message_invite:
                MessageCommentActivity.startAction(mContext, MessageCommentActivity.MSG_TYPE_IV);
                break;
            case R.id.message_up:
                MessageCommentActivity.startAction(mContext, MessageCommentActivity.MSG_TYPE_UP);
                break;
            case R.id.message_slide_vote:
                MessageSlideVoteActivity.startAction(mContext);
                break;
            case R.id.message_system:
                MessageSystemActivity.startAction(mContext);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are fetched again on return, since reading a list changes them.
        fetchNoticeCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private void fetchNoticeCount() {
        objectGetRequest(Urls.USER_STATUSES, NoticeCountBean.class, new RequestCallback<NoticeCountBean>() {
            @Override
            public void onSuccess(NoticeCountBean bean) {
                showNoticeCount(bean);
            }

            // Failures are ignored, and the badges keep whatever they showed before.
            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    private void showNoticeCount(NoticeCountBean bean) {
        setCount(mCommentCount, bean.getComment_count());
        setCount(mReplyCount, bean.getReply_count());
        setCount(mAtCount, bean.getAt_count());
        setCount(mInviteCount, bean.getInvite_count());
        // The vote count feeds the slide-vote badge, and the broadcast count feeds the system
        // badge.
        setCount(mSlideVoteCount, bean.getVote_count());
        setCount(mSystemCount, bean.getBroadcast_count());
    }

    /**
     * Same badge as the home and user pages: over 99 shows "···", 0 hides it.
     */
    private void setCount(TextView view, int count) {
        // 0 sets "0" but hides the badge, 5 shows "5", and 150 shows "···"; a negative count is
        // also hidden.
        view.setText(count > 99 ? "···" : String.valueOf(count));
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra key "notifyCountBean" must match the sender's, and the cast expects a
            // NoticeCountBean.
            showNoticeCount((NoticeCountBean) intent.getSerializableExtra("notifyCountBean"));
        }
    }
}
