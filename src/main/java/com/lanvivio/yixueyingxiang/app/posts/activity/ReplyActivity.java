/*
 * Lets the user write a reply to one comment on a post, sends it, and returns the result to the
 * screen that started it. start4Result passes the post id and the CommentBean being answered, and
 * the activity closes at once if the bean is missing. Unsent text is kept as a draft in
 * PostsDetailsActivity.records, keyed by comment id. The draft is saved on cancel, back and
 * network failure, restored when the screen opens again, and removed after a successful send.
 * Typing a trailing "@" opens AtActivity, and the name it returns is appended to the text. Sending
 * first passes the login check, then posts the reply and hands its details back through setResult.
 */
package com.lanvivio.yixueyingxiang.app.posts.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.CommentBean;
import com.lanvivio.yixueyingxiang.app.bean.InvitedBean;
import com.lanvivio.yixueyingxiang.app.bean.response.SendCommentResp;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.utils.ToastUtil;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ReplyActivity extends CommonActivity {
    /**
     * Holds the "posts_id" extra. It is sent as the "imageid" parameter and passed on to
     * AtActivity.
     */
    private String imageId = "";
    /**
     * The comment being answered. It supplies the hint name, the draft key and the
     * reply_to_userid.
     */
    private CommentBean data;
    /**
     * Request code for the @ picker. onActivityResult matches on it to insert the chosen name.
     */
    public static final int REQUEST_CODE_AT = 1001;
    private EditText mEdtReply;

    @Override
    public int getContentViewId() {
        return R.layout.activity_reply;
    }

    public static void start4Result(Context from, int requestCode,
                                    String postsId, CommentBean commentBean) {
        Intent intent = new Intent(from, ReplyActivity.class);
        intent.putExtra("posts_id", postsId);
        // The cast means from must be an Activity, or a ClassCastException is thrown. CommentBean
        // travels as a Serializable extra and is read back with getSerializableExtra.
        intent.putExtra("CommentBean", commentBean);
        ((Activity) from).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        imageId = getIntent().getStringExtra("posts_id");
        data = (CommentBean) getIntent().getSerializableExtra("CommentBean");
        if (data == null){
            finish();
        }
    }

    @Override
    protected void initHeadViews(View headView) {
        super.initHeadViews(headView);
        setTitle("");
        mLeft.setText("取消");
        mRight.setVisibility(View.VISIBLE);
        mRight.setText("回复");
    }



    @Override
    public void initBodyViews(View parentView) {

        mEdtReply = (EditText) getView(R.id.reply_edit);
        String hint = "回复 " + data.getFrom_user_name() + ":";
        mEdtReply.setHint(hint);
        mEdtReply.setFocusable(true);
        mEdtReply.requestFocus();
        // Restores a draft saved earlier for this same comment id and places the cursor at its
        // end, so typing continues after it.
        String record = PostsDetailsActivity.records.get(data.getComment_id());
        if (!TextUtils.isEmpty(record)) {
            mEdtReply.setText(record);
            mEdtReply.setSelection(record.length());
        }
        // Shows the keyboard after a 100 ms delay, posted on a Handler created on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(mEdtReply);
            }
        }, 100);

    }

    @Override
    protected void setListeners() {
        mEdtReply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the last character is checked, so the picker opens whenever the text ends
                // in "@". Typing "hi @" opens it, but an "@" earlier in the text does not.
                if (!TextUtils.isEmpty(editable) && "@".
                        equals("" + editable.charAt(editable.length() - 1))) {
                    //弹出@页面
                    dismissSoftKeyboard();
                    AtActivity.start4Result(mContext, REQUEST_CODE_AT, imageId);
                }
            }
        });
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSoftKeyboard();
                // Cancel keeps non-empty text as a draft before closing. Empty text leaves any
                // older draft unchanged.
                saveRecord();
                finish();
            }
        });
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply is read and checked inside the login callback, so nothing is sent
                // until a user is logged in. Blank or whitespace-only text shows a message
                // instead. The send runs only when isDoubleClick returns false.
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        final String finalReply = mEdtReply.getText().toString();
                        if (TextUtils.isEmpty(finalReply.trim())) {
                            showSnackBar(mEdtReply, "回复不能为空");
                            return;
                        } else {
                            if (!isDoubleClick()) {
                                reply(imageId, finalReply);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onClickEvent(int viewId, View view) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_AT:
                    // Appends the chosen name and a space, then puts U+200E, the Unicode
                    // left-to-right mark, in front of the whole text. For example, "hi @" with the
                    // name Tom becomes U+200E + "hi @Tom ". Each pick adds another mark at the
                    // front.
                    InvitedBean o = (InvitedBean) intent.getExtras().getSerializable("at");
                    if (o != null) {
                        String temp = mEdtReply.getText().toString() + o.getName() + " ";
                        final String schar = "\u200E";
                        temp = schar + temp;
                        mEdtReply.setText(temp);
                        mEdtReply.setSelection(temp.length());
                        mEdtReply.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showKeyboard(mEdtReply);
                            }
                        }, 100);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first, but the edit field can still be read,
        // so the draft is still saved.
        super.onBackPressed();
        saveRecord();
    }

    /**
     * Only non-empty text is stored, so an emptied field never erases an existing draft. In this
     * class only clearRecord removes a draft.
     */
    private void saveRecord() {
        String record = mEdtReply.getText().toString();
        if (!TextUtils.isEmpty(record)) {
            PostsDetailsActivity.records.put(data.getComment_id(), record);
        }
    }

    private void clearRecord() {
        PostsDetailsActivity.records.remove(data.getComment_id());
    }

    public void toSend(){};

    //发表回复
    private void reply(final String imageId, final String reply) {
        // Sends the reply text, the post id as imageid, the answered comment's author as
        // reply_to_userid and the logged-in user as reply_from_userid.
        Map<String, String> params = new HashMap<>();
        try {
            params.put("reply", new String(reply.getBytes(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("imageid", imageId);
        params.put("reply_to_userid", data.getFrom_user_id() + "");
        params.put("reply_from_userid", LoginUserProvider.getUserId() + "");
        objectPostRequest(Urls.REPLY_COMMENT, params, SendCommentResp.class,
                new RequestCallback<SendCommentResp>() {
                    @Override
                    public void onSuccess(SendCommentResp sendCommentResp) {
                        // A result of "success" clears the field and the draft, then returns
                        // reply_to_id, reply_to_name, the new comment_id and the text to the
                        // caller with RESULT_OK. A result of "fail" shows a message and keeps the
                        // screen open. Any other result changes nothing on screen.
                        if ("success".equals(sendCommentResp.getResult())) {
                            mEdtReply.setText("");
                            clearRecord();
                            dismissSoftKeyboard();
                            MobclickAgent.onEvent(mContext, "replyComment");
                            Intent intent = new Intent();
                            intent.putExtra("reply_to_id", data.getFrom_user_id());
                            intent.putExtra("reply_to_name", data.getFrom_user_name());
                            intent.putExtra("comment_id", sendCommentResp.getComment_id());
                            intent.putExtra("comment", reply);
                            setResult(RESULT_OK, intent);
                            ToastUtil.showTip(mContext, "回复成功");
                            finish();
                        } else if ("fail".equals(sendCommentResp.getResult())) {
                            showSnackBar("回复失败");
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // A network failure keeps the typed text as a draft, so it is restored the
                        // next time this comment is answered.
                        saveRecord();
                        showSnackBar("请检查网络");
                    }

                    @Override
                    public void onStart() {
                        // A loading dialog covers the request from onStart until onFinish.
                        showLoadingDialog("发送中...");
                    }

                    @Override
                    public void onFinish() {
                        dismissLoadingDialog();
                    }
                });
    }

}
