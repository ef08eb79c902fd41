/*
 * Binds each comment on a post detail screen to a list row and wires the row's buttons to network
 * actions. convert fills the user header, comment text and vote counts, then attaches click
 * handlers. Endorse and oppose pass a login check before reaching operateComment, and the more
 * button opens commentMore, which offers delete to the author or reply to others, plus spam.
 * Request results either write back to the same CommentBean and holder or remove the bean from the
 * adapter's data. Snackbar messages and request tags come from the hosting PostsDetailsActivity,
 * which mContext must be.
 */
package com.lanvivio.yixueyingxiang.app.posts.adapter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.CommentBean;
import com.lanvivio.yixueyingxiang.app.bean.response.BaseResp;
import com.lanvivio.yixueyingxiang.app.bean.response.CommentOperateResp;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.utils.DateTimeUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.UserInfoView;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.CommonDialog;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.OperateDialog;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.PersonalActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.ReplyActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帖子评论适配
 */
public class DetailsCommentAdapter extends CommonAdapter<CommentBean> {

    /**
     * The list goes to the base adapter together with the row layout; deleteComment later removes
     * entries from that same backing data.
     */
    public DetailsCommentAdapter(List<CommentBean> commentBean) {
        super(R.layout.layout_post_comment_item, commentBean);
    }

    /**
     * Called for each bound row. The click handlers capture this holder and comment as finals, so
     * a later vote response updates the bean and views that were bound here.
     */
    @Override
    protected void convert(final BaseViewHolder holder, final CommentBean comment) {
        UserInfoView userInfoView = holder.getView(R.id.post_comment_user);
        if (!TextUtils.isEmpty(comment.getAvatar())) {
            userInfoView.setAvatar(comment.getAvatar());
        }
        userInfoView.setName(comment.getFrom_user_name());
        userInfoView.setDate(DateTimeUtil.formatJson(comment.getCreate_time()));
        // Titles are cleared before the addTitle calls, so titles from an earlier bind of this
        // holder do not stay next to the new ones.
        userInfoView.clearTitle();

        userInfoView.addTitle(comment.getHospital());
        if(!TextUtils.isEmpty(comment.getDepartment())){
            // The department is split on single spaces, and only the second part is shown when
            // there are exactly two parts: "A B" adds "B", while "A" or "A B C" adds nothing.
            String[] arr = comment.getDepartment().split(" ");
            if(arr.length == 2){
                userInfoView.addTitle(arr[1]);
            }
        }
        userInfoView.addTitle(comment.getJob_title());
        // Only a cert_status of 2 marks the user as VIP; any other value passes false.
        userInfoView.setVip(2 == comment.getCert_status());

        holder.setText(R.id.post_comment_desc, comment.getComment());
        holder.setText(R.id.post_comment_operation_endorse, String.valueOf(comment.getUp_count()));
        holder.setText(R.id.post_comment_operation_oppose, String.valueOf(comment.getDown_count()));
        holder.setOnClickListener(R.id.post_comment_operation_endorse, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The vote runs only after LoginUtilActivity reports a login. The same
                // "voteComment" analytics event is logged for both endorse and oppose.
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        MobclickAgent.onEvent(mContext,"voteComment");
                        operateComment(true,holder,comment);
                    }
                });
            }
        });
        holder.setOnClickListener(R.id.post_comment_operation_oppose, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        MobclickAgent.onEvent(mContext,"voteComment");
                        operateComment(false,holder,comment);
                    }
                });
            }
        });

        holder.setOnClickListener(R.id.post_comment_operation_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentMore(comment);
            }
        });
        holder.setOnClickListener(R.id.post_comment_user, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The commenter id is converted to an int before the personal page opens; a value
                // that Integer.valueOf cannot parse throws NumberFormatException.
                int fromUid =Integer.valueOf(comment.getFrom_user_id()).intValue();
                PersonalActivity.startAction(mContext, fromUid, comment.getFrom_user_name());
            }
        });
    }

    /**
     * isUpvote picks the endorse or oppose URL, and both post the comment id under the key
     * "comment". Only a status of "success" updates the bean's up, down and vote fields and both
     * counters, using the server's totals rather than local increments; any other status changes
     * nothing and shows nothing.
     */
    private void operateComment(final boolean isUpvote, final BaseViewHolder holder, final CommentBean comment) {

        String url = isUpvote ? Urls.COMMENT_ENDORSE : Urls.COMMENT_OPPOSE;

        Map<String, String> map = new HashMap<>();
        map.put("comment", comment.getComment_id() + "");
        // setTag(getTag()) labels the request with the host activity's tag.
        RequestSender.objectPostRequest(url , map, CommentOperateResp.class,
                new RequestCallback<CommentOperateResp>() {
                    @Override
                    public void onSuccess(CommentOperateResp resp) {
                        if ("success".equals(resp.getStatus())) {
                            comment.setDown_count(resp.getDown_count());
                            comment.setUp_count(resp.getUp_count());
                            comment.setVote(resp.getVote());

                            holder.setText(R.id.post_comment_operation_endorse, String.valueOf(resp.getUp_count()));
                            holder.setText(R.id.post_comment_operation_oppose, String.valueOf(resp.getDown_count()));
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        showSnackBar("请检查网络");
                    }
                }.setTag(getTag()));
    }

    /**
     * Authors (is_author equal to 1) get DELETE and everyone else gets REPLY; SPAM is added for
     * all. The listener then dispatches on the item that was chosen.
     */
    public void commentMore(final CommentBean comment) {
        OperateDialog operateDialog = new OperateDialog(mContext);
        if (comment.getIs_author() == 1) {
            operateDialog.addItem(OperateDialog.Operate.DELETE);
        } else {
            operateDialog.addItem(OperateDialog.Operate.REPLY);
        }
        operateDialog.addItem(OperateDialog.Operate.SPAM);

        operateDialog.setListener(new OperateDialog.ClicksListener() {
            @Override
            public void onItemClick(OperateDialog.Operate item) {
                switch (item) {
                    case REPLY:
                        LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                            @Override
                            public void onLogin() {
                                // A reply needs a login and a commenter other than the logged-in
                                // user, checked through LoginUserProvider.isAuthor on the
                                // commenter's id. The result comes back to the activity under
                                // REQUEST_REPLY.
                                if(!LoginUserProvider.isAuthor(Integer.valueOf(comment.getFrom_user_id()).intValue())){
                                    // The cast assumes the adapter is hosted by
                                    // PostsDetailsActivity.
                                    ReplyActivity.start4Result(mContext, PostsDetailsActivity.REQUEST_REPLY,
                                            ((PostsDetailsActivity)mContext).mMsgBean.getPid(), comment);
                                }else{
                                    showSnackBar("不能回复自己");
                                }
                            }
                        });
                        break;
                    case SPAM:
                        spamComment(comment);
                        break;
                    case DELETE:
                        // Deletion runs only from the confirm button of this message dialog, never
                        // directly from the menu item.
                        CommonDialog commonDialog = new CommonDialog(mContext);
                        commonDialog.buildMessageDialog()
                                .setTitle("提示")
                                .setMessage("是否删除该内容")
                                .setConfirmBtnOnClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        deleteComment(comment);
                                    }
                                });
                        break;
                }
            }
        });
    }

    /**
     * 评论举报
     */
    private void spamComment(CommentBean comment) {
        // Spam and delete send the id under "commentid", unlike votes, and test getResult instead
        // of getStatus.
        Map<String, String> map = new HashMap<>();
        map.put("commentid", comment.getComment_id() + "");
        RequestSender.objectPostRequest(Urls.SPAM_COMMENT, map, BaseResp.class, new RequestCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp baseResp) {
                // A non-success result shows no message.
                if ("success".equals(baseResp.getResult())) {
                    showSnackBar("您的举报我们已收到，核实后会处理");
                }
            }

            @Override
            public void onFailure(String message) {
                showSnackBar("举报失败");
            }
        }.setTag(getTag()));
    }

    /**
     * 评论删除
     */
    private void deleteComment(final CommentBean comment) {

        Map<String, String> map = new HashMap<>();
        map.put("commentid", comment.getComment_id() + "");
        RequestSender.objectPostRequest(Urls.DELETE_COMMENT, map, BaseResp.class, new RequestCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp baseResp) {
                if ("success".equals(baseResp.getResult())) {
                    String pid = ((PostsDetailsActivity) mContext).pid;
                    // The bean is removed from the backing list by equality, and the whole list is
                    // redrawn because the positions of later rows shift.
                    mData.remove(comment);
                    notifyDataSetChanged();
                    showSnackBar("删除成功");
                } else {
                    // On a non-success result, the server's reason is shown only when it is
                    // non-empty.
                    String message = baseResp.getReason();
                    if (!TextUtils.isEmpty(message)) {
                        showSnackBar(message);
                    }
                }
            }
            @Override
            public void onFailure(String message) {
                showSnackBar("删除失败");
            }
        }.setTag(getTag()));
    }

    /**
     * Both helpers cast mContext to PostsDetailsActivity, so hosting the adapter anywhere else
     * throws ClassCastException. Messages are anchored to the activity's comment list view.
     */
    private void showSnackBar(String text) {
        ((PostsDetailsActivity) mContext).showSnackBar(((PostsDetailsActivity) mContext).mRecyclerComments, text);
    }


    private String getTag() {
        return ((PostsDetailsActivity) mContext).getTag();
    }
}
