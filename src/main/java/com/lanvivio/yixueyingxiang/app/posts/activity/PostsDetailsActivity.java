/*
 * Shows one post with its comment thread and lets the user comment, reply, mention someone,
 * favorite, share, edit, delete or report it. The post arrives either as a MessageBean extra or
 * only as an id. Its header (images, category labels, author, counters, related-content cells) is
 * inflated once and added as the adapter's header row above the comments. Comments are fetched as
 * several offset pages at once, kept by page index in mDataMap, and merged into mCommentData only
 * when enough pages have arrived; at that point the header is redrawn from the server copy of the
 * post. Favorite, unfavorite, comment, share, delete and each completed load broadcast mMsgBean as
 * a POST MessageEvent, and incoming POST events are copied into mMsgBean and redraw the header.
 */
package com.lanvivio.yixueyingxiang.app.posts.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.CommentBean;
import com.lanvivio.yixueyingxiang.app.bean.ImageBean;
import com.lanvivio.yixueyingxiang.app.bean.InvitedBean;
import com.lanvivio.yixueyingxiang.app.bean.MessageBean;
import com.lanvivio.yixueyingxiang.app.bean.MessageEvent;
import com.lanvivio.yixueyingxiang.app.bean.QuestionImageBean;
import com.lanvivio.yixueyingxiang.app.bean.ShareBean;
import com.lanvivio.yixueyingxiang.app.bean.ShareMessage;
import com.lanvivio.yixueyingxiang.app.bean.response.BaseResp;
import com.lanvivio.yixueyingxiang.app.bean.response.CollectResp;
import com.lanvivio.yixueyingxiang.app.bean.response.CommentResp;
import com.lanvivio.yixueyingxiang.app.bean.response.SendCommentResp;
import com.lanvivio.yixueyingxiang.app.challenge.adapter.ViewPagerAdapter;
import com.lanvivio.yixueyingxiang.app.common.activity.CategoryPostsActivity2;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Constants;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.decoration.FlexibleDividerDecoration;
import com.lanvivio.yixueyingxiang.app.framework.decoration.HorizontalDividerItemDecoration;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.DateTimeUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.DensityUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.ImageSizeUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.ToastUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.CellView;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.FlowLayout;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.GViewPager;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.SlideImage;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.UserInfoView;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.ViewPagerContainer;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.CommonDialog;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.OperateDialog;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.ShareDialog;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;
import com.lanvivio.yixueyingxiang.app.posts.adapter.DetailsCommentAdapter;
import com.lanvivio.yixueyingxiang.app.upload.activity.UploadPictureActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Post detail screen. The flow is: intent extras are read in dealLogicBeforeInitViews, the list
 * and (when the post is already known) the header are built in initBodyViews, then
 * dealLogicAfterInitViews fills the header and starts the comment load. The header views stay null
 * until initHeader runs, so any code that touches them must run after it.
 */
public class PostsDetailsActivity extends CommonActivity {

    private SlideImage mSlideImage;
    public RecyclerView mRecyclerComments;
    private CommonAdapter<CommentBean> mCommentAdapter;
    private EditText mEditMessage;
    private TextView mSendMessage;
    private RelativeLayout mRelLabel;
    private FlowLayout mFlowLabel;
    private ImageButton mFlowMore;

    private UserInfoView mUserInfoView;
    private TextView mPostDesc;
    private ImageView mPostsMark; // 加精标记
    private TextView mPostCollect;
    public TextView mPostComment;
    private TextView mPostShare;
    private TextView mPostMore;
    /**
     * Post id from the intent. It is used for the comment, favorite, delete and related-content
     * requests even when mMsgBean is later replaced by the server copy.
     */
    public String pid;
    private SwipeRefreshLayout mSwipeRefresh;
    public MessageBean mMsgBean;
    public static Map<Integer, String> records = new HashMap<>();
    /**
     * Request code for ReplyActivity; its result appends a local reply row in onActivityResult.
     */
    public static final int REQUEST_REPLY = 1000;
    /**
     * Request code for AtActivity; its result inserts the chosen name into the comment box.
     */
    public static final int REQUEST_CODE_AT = 1002;
    /**
     * Y of the last touch point on the comment list that was not lower than the previous one; a
     * move below it counts as a downward swipe and hides the keyboard.
     */
    private float preY;// 触摸滑动

    /**
     * Page index to the comments returned for that page. Pages can finish in any order, so the
     * index keeps them in sequence for the merge in getCommentThreadIndex.
     */
    private Map<Integer, List<CommentBean>> mDataMap = new HashMap<>();
    /**
     * The same list instance is handed to DetailsCommentAdapter, so it is always changed in place
     * (clear, add, addAll) and followed by notifyDataSetChanged instead of being reassigned.
     */
    private List<CommentBean> mCommentData = new ArrayList<>();

    private ViewPagerContainer mPostViewPagerLayout;
    /**
     * Shared with the ViewPagerAdapter created in initHeader; displayViewPager refills this same
     * list, so it must not be replaced by a new list.
     */
    private ArrayList<QuestionImageBean> mImageSet = new ArrayList<>();
    /**
     * Start time of the latest comment load, used only for the timing log lines.
     */
    private long time = System.currentTimeMillis();
    /**
     * Length of the comment text just before each edit, so afterTextChanged can tell an insertion
     * from a deletion.
     */
    private int sendMsgLen = 0;
    private View headView;
    /**
     * Number of comment pages to request. It stays at 4 when the post is not yet known, because
     * the count is then derived only after the first responses arrive.
     */
    private int commentPageCount = 4;
    /**
     * When true, the comment box gets focus once after the first full load and the flag is then
     * cleared.
     */
    private boolean isFromComment = false;
    private boolean isFirstIn = true;

    /**
     * Two event types matter here. POST copies the sender's post into the existing mMsgBean
     * instance and redraws the header; it is skipped while no post has been loaded. LOGIN reloads
     * the comments so that user-specific fields are fetched again, showing the loading dialog only
     * when the post is still unknown.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.POSTING)
    public boolean onMsgReceived(MessageEvent event) {
        if (event != null && event.getType() == MessageEvent.Type.POST) {
            LogUtil.e(getTag() + " onMsgReceived");
            MessageBean msg = (MessageBean) event.getMsg();
            if (msg != null && mMsgBean != null) {
                mMsgBean.copy(msg);

                initHeaderData();
            }
        }

        if (event != null && event.getType() == MessageEvent.Type.LOGIN) {
            getCommentThread(mMsgBean == null);
        }

        return true;
    }

    /**
     * Opens the detail screen. The three extras are read back in dealLogicBeforeInitViews under
     * the same keys; postBean may be null, in which case everything is loaded from the server
     * using pid.
     */
    public static void startAction(Context context, String pid, MessageBean postBean, Boolean isFromComment) {
        Intent intent = new Intent(context, PostsDetailsActivity.class);
        intent.putExtra("posts_id", pid);
        intent.putExtra("post_detail", postBean);
        intent.putExtra("isFromComment", isFromComment);
        context.startActivity(intent);
    }

    public static void startAction(Context context, String pid) {
        startAction(context, pid, null, false);
    }

    /**
     * postBean must be non-null because its pid is read immediately.
     */
    public static void startAction(Context context, MessageBean postBean) {
        startAction(context, postBean.getPid(), postBean, false);
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        MobclickAgent.onEvent(mContext, "caseDetail");
        pid = getIntent().getStringExtra("posts_id");
        mMsgBean = (MessageBean) getIntent().getSerializableExtra("post_detail");
        isFromComment = getIntent().getBooleanExtra("isFromComment", false);
    }

    @Override
    protected void initHeadViews(View contentView) {
        super.initHeadViews(contentView);
        setTitle("病例详情");
        // Hides the soft keyboard before finishing so it does not stay open over the previous
        // screen.
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSoftKeyboard();
                finish();
            }
        });
    }

    @Override
    public void initBodyViews(View rootView) {
        MobclickAgent.onEvent(mContext, "caseDetail");
        mImmersionBar.keyboardEnable(true).init();

        mRecyclerComments = getView(R.id.m_lv_posts_detail);

        mEditMessage = getView(R.id.edit_complaint);
        mSwipeRefresh = getView(R.id.m_swipe_refresh);
        mSendMessage = getView(R.id.send_message);
        mSwipeRefresh.setColorSchemeResources(R.color.theme_color);

        mRecyclerComments.setLayoutManager(new LinearLayoutManager(this));
        // Position 0 is the header row added by initHeader, so no divider is drawn above it; every
        // comment row gets one.
        mRecyclerComments.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .drawable(R.drawable.comments_divider)
                .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                    @Override
                    public boolean shouldHideDivider(int position, RecyclerView parent) {
                        return position == 0;
                    }
                })
                .build());

        mCommentAdapter = new DetailsCommentAdapter(mCommentData);
        mRecyclerComments.setAdapter(mCommentAdapter);


        // The header needs the post's display_type to choose its layout, so when only the id is
        // known it is built later, from initHeaderData after the first full load.
        if (mMsgBean != null) {
            initHeader();
        }
    }

    /**
     * Builds the header once; later calls return at once because headView is already set.
     * display_type 1 inflates the SlideImage layout and leaves mPostViewPagerLayout null, while
     * any other value inflates the gallery layout and leaves mSlideImage null. initHeaderData uses
     * the same test to decide which of the two to fill.
     */
    private void initHeader() {
        if (headView != null) return;

        if (mMsgBean.getDisplay_type() == 1) {
            headView = LayoutInflater.from(mContext).inflate(R.layout.layout_posts_details_head_serialize, null);
            mSlideImage = getView(headView, R.id.post_detail_serialize);
        } else {
            headView = LayoutInflater.from(mContext).inflate(R.layout.layout_posts_details_head_gallery, null);

            mPostViewPagerLayout = getView(headView, R.id.post_detail_gallery);
            // The adapter keeps a reference to mImageSet, which is still empty here and is filled
            // by displayViewPager.
            mPostViewPagerLayout.setAdapter(new ViewPagerAdapter(mContext, mImageSet));
        }

        // 分类
        mRelLabel = getView(headView, R.id.post_detail_rel_label);
        mFlowLabel = getView(headView, R.id.post_detail_flow_layout);
        mFlowMore = getView(headView, R.id.post_detail_flow_label_more);

        // 详情
        mUserInfoView = getView(headView, R.id.post_detail_user_info);
        mPostDesc = getView(headView, R.id.post_detail_desc);
        mPostsMark = getView(headView, R.id.post_detail_mark);

        mPostCollect = getView(headView, R.id.operation_post_collect);
        mPostComment = getView(headView, R.id.operation_post_comment);
        mPostShare = getView(headView, R.id.operation_post_share);
        mPostMore = getView(headView, R.id.operation_post_more);

        // Tapping the avatar opens the author's profile using the author id and name on the
        // current mMsgBean.
        mUserInfoView.setOnClickAvatarListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalActivity.startAction(mContext, mMsgBean.getAuthor_id(), mMsgBean.getAuthor());
            }
        });

        // The ids of these views, and of the three related-content cells below, are the cases
        // handled in onClickEvent.
        mPostCollect.setOnClickListener(this);
        mPostComment.setOnClickListener(this);
        mPostShare.setOnClickListener(this);
        mPostMore.setOnClickListener(this);

        //疾病百科
        String related_disease_title = mMsgBean.getRelated_disease_title();
        // Each related-content cell is made visible and clickable only when its title is
        // non-empty; otherwise it keeps the visibility it has in the layout.
        if (!TextUtils.isEmpty(related_disease_title)) {
            CellView encyclopediaEntryCell = getView(headView, R.id.post_detail_encyclopedia_entry);
            encyclopediaEntryCell.setVisibility(View.VISIBLE);
            encyclopediaEntryCell.setValue(related_disease_title);
            encyclopediaEntryCell.setOnClickListener(this);
        }

        //挑战赛
        String related_challenge_title = mMsgBean.getRelated_challenge_title();
        if (!TextUtils.isEmpty(related_challenge_title)) {
            CellView encyclopediaEntryCell = getView(headView, R.id.post_detail_challenge_post);
            encyclopediaEntryCell.setVisibility(View.VISIBLE);
            encyclopediaEntryCell.setValue(related_challenge_title);
            encyclopediaEntryCell.setOnClickListener(this);
        }

        //专家视频
        String related_video_title = mMsgBean.getRelated_video_title();
        if (!TextUtils.isEmpty(related_video_title)) {
            CellView expertVideoCell = getView(headView, R.id.post_detail_expert_video);
            expertVideoCell.setVisibility(View.VISIBLE);
            expertVideoCell.setValue(related_video_title);
            expertVideoCell.setOnClickListener(this);
        }

        //分割线
        boolean invisibleDivider = TextUtils.isEmpty(related_challenge_title)
                && TextUtils.isEmpty(related_disease_title)
                && TextUtils.isEmpty(related_video_title);

        headView.findViewById(R.id.post_detail_encyclopedia_divider)
                .setVisibility(invisibleDivider ? View.GONE : View.VISIBLE);

        // Only display_type 0 sets this hook, which turns pull-to-refresh off while the gallery
        // pager is intercepting touches and back on when it stops, so horizontal swipes are not
        // taken as refresh gestures.
        if (mMsgBean.getDisplay_type() == 0) {

            GViewPager viewPager = (GViewPager) mPostViewPagerLayout.getViewPager();
            viewPager.setIntercept(new GViewPager.Intercept() {
                @Override
                public void onIntercept(Boolean bool) {
                    mSwipeRefresh.setEnabled(!bool);
                }
            });
        }

        // Added once, as the adapter's header row above all comment rows.
        mCommentAdapter.addHeaderView(headView);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        if (mMsgBean != null) {
            initHeaderData();
        }
        getCommentThread(mMsgBean == null);
    }

    @Override
    protected void setListeners() {
        mSendMessage.setOnClickListener(this);

        // Tracks the comment box: the send button text changes color when there is text, and
        // typing an @ as the last character opens the mention picker. For example, going from "hi
        // " (length 3) to "hi @" (length 4) opens AtActivity. Deleting text never triggers it,
        // because the length does not grow.
        mEditMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                sendMsgLen = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mSendMessage.setTextColor(Color.WHITE);
                } else {
                    mSendMessage.setTextColor(0xFF5A5A5A);
                }


                if (sendMsgLen < s.length()) {
                    // Only the final character is checked, so an @ typed in the middle of existing
                    // text does not open the picker.
                    if ("@".equals(s.charAt(s.length() - 1) + "")) {
                        dismissSoftKeyboard();
                        AtActivity.start4Result(mContext, REQUEST_CODE_AT, pid);
                    }
                }
            }
        });

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A manual refresh reloads without the loading dialog; onFinish of each page
                // request stops the spinner.
                getCommentThread(false);
            }
        });

        // Any touch on the input switches it into comment mode. Returning false lets the EditText
        // still handle the touch normally, for cursor placement.
        mEditMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                readyComment();
                return false;
            }
        });

        // 向下滑动时收起软键盘
        mRecyclerComments.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    preY = event.getY();
                } else {
                    if (event.getY() > preY) {
                        dismissSoftKeyboard();
                    } else {
                        preY = event.getY();
                    }
                }
                return false;
            }
        });

        // 设置item点击事件
        mCommentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position leaves out the header row, so it indexes mCommentData directly.
                final CommentBean cBean = mCommentData.get(position);
                // Replying needs a logged-in user. from_user_id is parsed as an Integer, so it
                // must be numeric text; the user's own comments are refused with a toast.
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        if (!LoginUserProvider.isAuthor(Integer.valueOf(cBean.getFrom_user_id()))) {
                            ReplyActivity.start4Result(mContext, REQUEST_REPLY, mMsgBean.getPid(), cBean);
                        } else {
                            showToast("不能回复自己");
                        }
                    }
                });
            }
        });

    }

    @Override
    protected void onClickEvent(int id, View view) {
        if (mMsgBean == null) {
            getCommentThread(true);
            return;
        }

        switch (id) {
            case R.id.send_message:
                sendMsg();
                break;
            case R.id.operation_post_collect:
                LoginUtilActivity.checkLogin(this, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        // fav_status 0 means not yet favorited: the icon plays a 1-second pulse
                        // (alpha 1 to 0.5 to 1, scale 1 to 1.5 to 1) and the favorite request is
                        // sent. Any other status sends unfavorite without animation.
                        if (mMsgBean.getFav_status() == 0) {
                            PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.5f, 1f);
                            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f, 1f);
                            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f, 1f);
                            //用上面的透明度、X方向、Y方向三个动画实例初始化对象
                            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mPostCollect, pvhAlpha, pvhX, pvhY).setDuration(1000);
                            //用动画播放器控制动画同时播放
                            animator.start();
                            favoritePosts();
                        } else {
                            unFavoritePosts();
                        }
                    }
                });
                break;
            case R.id.operation_post_comment:
                readyComment();
                break;
            case R.id.operation_post_share:
                dismissSoftKeyboard();
                share();
                break;
            case R.id.operation_post_more:
                dismissSoftKeyboard();
                moreOperate();
                break;
            // The three related-content screens receive only the post id and load their own data.
            case R.id.post_detail_encyclopedia_entry: //疾病百科
                PostDiseaseActivity.startAction(mContext, pid);
                break;
            case R.id.post_detail_challenge_post: //挑战赛
                PostChallengeActivity.startAction(mContext, pid);
                break;
            case R.id.post_detail_expert_video: //专家视频
                PostVideoActivity.startAction(mContext, pid);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Request code 1 carries a Weibo share result text; this first block shows it whenever data is
     * present, whatever the result code. The switch below handles only RESULT_OK results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 微博分享回调
        if (requestCode == 1 && data != null) {
            showSnackBar(data.getStringExtra("weiboShareResult"));
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        showSnackBar(data.getStringExtra("weiboShareResult"));
                    }
                    break;
                case REQUEST_CODE_AT:  // AT
                    // This case reads data without a null check, so AtActivity must return an
                    // intent with an "at" extra when it sets RESULT_OK.
                    InvitedBean at = (InvitedBean) data.getExtras().getSerializable("at");
                    if (at != null) {
                        // The picked name is appended after the @ the user already typed, plus a
                        // trailing space, and a U+200E left-to-right mark is put in front. For
                        // example, "hi @" with name "Li" becomes the mark followed by "hi @Li ",
                        // and the cursor moves to the end.
                        String text = "\u200E" + mEditMessage.getText().toString() + at.getName() + " ";
                        mEditMessage.setText(text);
                        mEditMessage.setSelection(text.length());
                    }

                    // The keyboard was closed when the picker opened; it is reopened after 200 ms,
                    // once this screen has focus again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showKeyboard(mEditMessage);
                        }
                    }, 200);

                    break;

                // Appends the new reply locally, without reloading the thread, from the extras
                // ReplyActivity returned; comment_id becomes -1 when that extra is missing. The
                // row is marked as written by the current user, with zero votes.
                case REQUEST_REPLY:  // 写回复评论
                    String reply_to_id = data.getStringExtra("reply_to_id");
                    String reply_to_name = data.getStringExtra("reply_to_name");
                    int comment_id = data.getIntExtra("comment_id", -1);
                    String comment = data.getStringExtra("comment");

                    CommentBean demo = new CommentBean();
                    demo.setReplyto_user_id(reply_to_id);
                    demo.setReplyto_user_name(reply_to_name);
                    demo.setFrom_user_id(LoginUserProvider.getUserId() + "");
                    demo.setFrom_user_name(LoginUserProvider.getAuthorName());
                    demo.setComment_id(comment_id);
                    demo.setComment(comment);
                    demo.setIs_author(1);
                    demo.setDown_count(0);
                    demo.setUp_count(0);
                    mCommentData.add(demo);
                    mCommentAdapter.notifyDataSetChanged();
                    // Posted so the scroll runs after the adapter change has been laid out;
                    // getItemCount includes the header row, so the target is past the last
                    // comment.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerComments.smoothScrollToPosition(mCommentAdapter.getItemCount());
                        }
                    });

                    break;
                // After the post was edited in UploadPictureActivity, the comments and post data
                // are reloaded without the loading dialog.
                case UploadPictureActivity.REQUEST_EDIT_POSTS:
                    getCommentThread(false);
                    showToast("编辑成功");
                    break;
            }
        }

    }


    /**
     * Fills the header from mMsgBean, building it first if needed. A post with enabled 0 shows the
     * deleted overlay and returns early, leaving every other header field as it was.
     */
    private void initHeaderData() {
        initHeader();

        if (mMsgBean.getEnabled() == 0) {
            showBodyOverlay(R.layout.common_layout_post_detail_deleted);
            return;
        }

        if (mMsgBean.getDisplay_type() == 1) {
            showGIF();
        } else {
            displayViewPager();
        }

        /* 设置"加精"标志 */
        int markVisibility = mMsgBean.getQuality() == 1 ? View.VISIBLE : View.GONE;
        mPostsMark.setVisibility(markVisibility);

        /* 设置分类 */
        List<String> category = mMsgBean.getCategory();
        // The label row is hidden for a null or empty category list. Otherwise the labels are
        // rebuilt from scratch each time, so repeated calls do not stack duplicates.
        mRelLabel.setVisibility(CollectionsUtil.isEmpty(category) ? View.GONE : View.VISIBLE);
        if (mRelLabel.getVisibility() == View.VISIBLE) {
            mFlowLabel.setImMultiLines(false);
            mFlowLabel.removeAllViews();
            // The padding values are pixels (setPadding takes px) while textSize is in sp.
            int padding = 18;
            int textSize = 12;
            int margin = mFlowLabel.getHorizontalSpacing();
            int totalWidth = 0;

            for (final String name : category) {
                TextView textView = new TextView(mContext);
                textView.setPadding(padding, 5, padding, 5);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                textView.setText(name);

                //设置文字颜色
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.theme_color));
                textView.setBackgroundResource(R.drawable.bg_post_label);

                textView.setGravity(Gravity.CENTER);
                textView.setLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CategoryPostsActivity2.startAction(mContext, name);
                    }
                });

                mFlowLabel.addView(textView);

                Rect bounds = new Rect();
                TextPaint paint = textView.getPaint();
                paint.getTextBounds(name, 0, name.length(), bounds);
                // Sums each label's measured text width plus the layout's horizontal spacing to
                // estimate one-line width; the label padding is not included. For example, three
                // labels of 100 px text with 10 px spacing give 330.
                totalWidth += bounds.width() + margin;
            }

            // The expanded or collapsed state is kept on mMsgBean, so a header redraw from a POST
            // event or reload restores what the user chose.
            boolean isOpen = mMsgBean.isCategoryIsOpen();
            mFlowLabel.setImMultiLines(isOpen);
            mFlowMore.setSelected(isOpen);
            // The expand arrow appears only when the estimated width plus 12 dp exceeds the screen
            // width, that is, when the labels probably do not fit on one line.
            mFlowMore.setVisibility(DensityUtil.dp2px(12) + totalWidth > Screen.WIDTH ? View.VISIBLE : View.GONE);
            mFlowMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles only when the flow layout reports that it can expand; the new state
                    // is saved to the bean and mirrored on the arrow's selected state.
                    if (mFlowLabel.isCanOpen()) {
                        mFlowLabel.toggleMultiLines();
                        mMsgBean.setCategoryIsOpen(mFlowLabel.isMultiLines());
                        mFlowMore.setSelected(mMsgBean.isCategoryIsOpen());
                    }
                }
            });
        }

        mUserInfoView.setName(mMsgBean.getAuthor());
        mUserInfoView.setFlags(mMsgBean.getFlags());
        mUserInfoView.setDate(DateTimeUtil.formatIso(mMsgBean.getCreate_time()));
        // The avatar is set only when the post carries an avatar object, so a missing one keeps
        // whatever image the view already shows.
        if (null != mMsgBean.getAvatar()) {
            mUserInfoView.setAvatar(mMsgBean.getAvatar().getAvatar_url());
        }
        mUserInfoView.setVip(mMsgBean.getCert_status() == Constants.CERT_STATUS_OK);

        mUserInfoView.clearTitle();
        mUserInfoView.addTitle(mMsgBean.getHospital());
        mUserInfoView.addTitle(mMsgBean.getJob_title());

        // When both hospital and job title are empty, a certification status line is shown in
        // their place, chosen by cert_status.
        if (TextUtils.isEmpty(mMsgBean.getHospital())
                && TextUtils.isEmpty(mMsgBean.getJob_title())) {
            if (mMsgBean.getCert_status() == Constants.CERT_STATUS_OK) {
                mUserInfoView.addTitle(getString(R.string.home_user_auth_value_ok));
            } else {
                mUserInfoView.addTitle(getString(R.string.home_user_auth_value_none));
            }
        }

        mPostDesc.setText(mMsgBean.getTitle());
        String favCount = String.valueOf(mMsgBean.getFav_count());

        mPostCollect.setText(favCount);
        String commentCount = String.valueOf(mMsgBean.getComment_count());
        mPostComment.setText(commentCount);

        // The selected state of the favorite button follows fav_status: 0 is unselected and any
        // other value is selected.
        mPostCollect.setSelected(mMsgBean.getFav_status() == 0 ? false : true);
    }

    /**
     * Sizes the slide image to the full screen width and scales the height by the post's aspect
     * ratio, so img_width must be positive. For example, a 1080 px screen and a 600×800 image give
     * a height of 1080×800/600 = 1440.
     */
    private void showGIF() {
        double factory = Screen.WIDTH * 1.0 * mMsgBean.getImg_height() / mMsgBean.getImg_width();
        ViewGroup.LayoutParams layoutParams = mSlideImage.getLayoutParams();
        layoutParams.height = (int) factory;
        layoutParams.width = Screen.WIDTH;
        mSlideImage.setLayoutParams(layoutParams);

        ArrayList<ImageBean> img_url_set = mMsgBean.getImg_url_set();
        ArrayList<String> imgUrls = new ArrayList<>();
        // Posts without an image set fall back to the single img_url as a one-frame list.
        if (CollectionsUtil.isEmpty(img_url_set)) {
            imgUrls.add(mMsgBean.getImg_url());
        } else {
            for (int i = 0; i < img_url_set.size(); i++) {
                imgUrls.add(img_url_set.get(i).getUrl());
            }
        }
        mSlideImage.bindData(imgUrls);
        // The slide image reports when it wants the touch focus; pull-to-refresh is enabled only
        // while focus is true.
        mSlideImage.setFocus(new SlideImage.FocusListener() {
            @Override
            public void shouldRequestFocus(boolean focus) {
                mSwipeRefresh.setEnabled(focus);
            }
        });
    }

    /**
     * Refills the list shared with the pager adapter, then sizes the container to the full screen
     * width and the height chosen by ImageSizeUtil for these images. notifyDataSetChanged comes
     * last so the pager sees the new list.
     */
    private void displayViewPager() {
        mImageSet.clear();
        mImageSet.addAll(getImageSet(mMsgBean));
        int maxHeight = ImageSizeUtil.getMaxHeight_vp(Screen.WIDTH, mImageSet);
        mPostViewPagerLayout.setLayoutParams(new RelativeLayout.LayoutParams(Screen.WIDTH, maxHeight));

        // While a finger drags on the gallery, pull-to-refresh is disabled, and UP or CANCEL
        // re-enable it. Returning false leaves the touch to the pager.
        mPostViewPagerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        mSwipeRefresh.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        mSwipeRefresh.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mSwipeRefresh.setEnabled(true);
                        break;
                }
                return false;
            }
        });

        mPostViewPagerLayout.notifyDataSetChanged();
    }

    /**
     * Builds the pager items. In both branches the third argument is the "-index" form of the URL
     * and the fourth is the plain form. For image-set items the suffix is added unless the URL
     * already ends in "-index" or "-avatar"; for example, "a.jpg" gives "a.jpg-index" and "a.jpg".
     * With no image set, img_url is used as is and the plain form has every "-index" removed.
     */
    private ArrayList<QuestionImageBean> getImageSet(MessageBean post) {
        ArrayList<QuestionImageBean> images = new ArrayList<>();
        ArrayList<ImageBean> items = post.getImg_url_set();
        if (!CollectionsUtil.isEmpty(items)) {
            for (ImageBean item : items) {
                String src = item.getUrl();
                String url = src;
                if (!TextUtils.isEmpty(url) && !url.endsWith("-index") && !url.endsWith("-avatar")) {
                    url = url + "-index";
                }
                images.add(new QuestionImageBean(item.getWidth(), item.getHeight(), url, item.getUrl()));
            }
        } else {
            String src = post.getImg_url();
            String url = src;
            if (!TextUtils.isEmpty(src) && src.endsWith("-index")) {
                url = src.replace("-index", "");
            }
            images.add(new QuestionImageBean(post.getImg_width(), post.getImg_height(), post.getImg_url(), url));
        }

        return images;
    }


    /**
     * Starts a full comment load by requesting every expected page at once. The page size comes
     * from the value saved by an earlier response, or from the manifest meta-data on first use. It
     * must end up non-zero when the post is known, or the division below throws.
     */
    private void getCommentThread(final boolean isShowDialog) {
        time = System.currentTimeMillis();
        int mCommentPageSize = PreUtil.loadInt("COMMENT_PAGE_SIZE", 0);
        if (mCommentPageSize == 0) {
            ApplicationInfo appInfo = null;
            try {
                appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                mCommentPageSize = appInfo.metaData.getInt("COMMENT_PAGE_SIZE");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (mMsgBean != null) {
            // Integer division plus one always covers the remainder. For example, 25 comments with
            // page size 10 give 25/10+1 = 3 pages, at offsets 0, 10 and 20; 20 comments give 3 as
            // well, the last page being empty.
            commentPageCount = mMsgBean.getComment_count() / mCommentPageSize + 1;
        }

        LogD("commentPageCount:" + commentPageCount);
        for (int i = 0; i < commentPageCount; i++) {
            getCommentThreadIndex(i, commentPageCount, mCommentPageSize, isShowDialog);
        }
    }

    /**
     * Fetches one page at offset pageSize×index (for example, index 2 with size 10 gives offset
     * 20) and stores it under its index. pageCount is the page total that was known when this
     * request was made.
     */
    public void getCommentThreadIndex(final int index, final int pageCount, final int pageSize, final boolean isShowDialog) {
        String url = Urls.POSTS_COMMENT + "?imageid=" + pid + "&offset=" + (pageSize * index);

        objectGetRequest(url, CommentResp.class, new RequestCallback<CommentResp>() {
            @Override
            public void onStart() {
                if (isShowDialog) {
                    showLoadingView();
                }
            }

            @Override
            public void onSuccess(CommentResp data) {
                // The page size the server actually uses is saved, so the next load computes page
                // counts and offsets with it.
                PreUtil.saveInt("COMMENT_PAGE_SIZE", data.getPage_size());
                List<CommentBean> comments = data.getData();
                mDataMap.put(index, comments);
                // A full last page may mean more comments exist, for example when the page count
                // started at the default of 4. The count is then recomputed as ceil(comment_count
                // / page_size) from the known or returned post, and the missing pages are
                // requested without a dialog. For example, with pageCount 4, page size 10 and 57
                // comments, the count becomes 6 and indexes 4 and 5 are fetched.
                if (comments.size() > 0 && comments.size() % data.getPage_size() == 0 && index == pageCount - 1) { //加载未完全/刚好加载完,但是可能还有更多
                    LogD("未加载完：请求数据：" + (index + 1));
                    double ceil = Math.ceil((mMsgBean != null ? mMsgBean : data.getImage()).getComment_count() * 1.0 / data.getPage_size());
                    commentPageCount = (int) ceil;
                    LogD("commentPageCount：" + commentPageCount);
                    LogD("pageCount：" + pageCount);
                    for (int i = 0; i < commentPageCount - pageCount; i++) {
                        getCommentThreadIndex(index + i + 1, commentPageCount, data.getPage_size(), false);
                    }
                }
                LogD("commentPageCount:" + commentPageCount);
                // Merging waits until the map holds at least as many pages as the current count,
                // so only the response that completes the set rebuilds the list.
                if (mDataMap.size() >= commentPageCount) {
                    dismissBodyOverlay();
                    MessageBean msgBean = data.getImage();

                    // The server copy is copied into the existing bean rather than replacing it,
                    // so objects that already hold mMsgBean see the update.
                    if (null != mMsgBean) {
                        mMsgBean.copy(msgBean);
                    } else {
                        mMsgBean = msgBean;
                    }

                    LogUtil.e("reload send");
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.POST, mMsgBean));

                    initHeaderData();

                    LogD("访问完成时间：" + (System.currentTimeMillis() - time));

                    //整合后数据
                    mCommentData.clear();
                    // Pages are concatenated in index order and the merge stops at the first
                    // missing or empty page. For example, pages 0, 1 and 2 holding 10, 10 and 5
                    // comments give 25 rows.
                    for (int i = 0; mDataMap.get(i) != null && !(mDataMap.get(i).size() == 0); i++) {
                        mCommentData.addAll(mDataMap.get(i));
                    }
                    LogD("整合数据时间：" + (System.currentTimeMillis() - time));

                    mCommentAdapter.notifyDataSetChanged();

                    // Opening from a comment entry point focuses the box only once, after the
                    // first complete load.
                    if (isFromComment) {
                        readyComment();
                        isFromComment = false;
                    }

                }
            }

            @Override
            public void onFailure(String errMsg) {
                showToast("请检查网络");
                dismissBodyOverlay();
            }

            @Override
            public void onFinish() {
                mSwipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Puts the input into comment mode. It must be made focusable before requestFocus, or the
     * focus request is ignored. The scroll is delayed 200 ms so it runs after the keyboard has
     * resized the layout.
     */
    private void readyComment() {
        mEditMessage.setHint("写评论");
        mEditMessage.setFocusable(true); //必须放在对焦前
        mEditMessage.setFocusableInTouchMode(true);//可触摸时激活焦点
        mEditMessage.requestFocus();
        showKeyboard(mEditMessage);

        mRecyclerComments.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecyclerComments.smoothScrollToPosition(mCommentAdapter.getItemCount());

            }
        }, 200);
    }

    private void sendMsg() {
        // Whitespace-only input counts as empty: it is refused and the box is cleared.
        String msg = mEditMessage.getText().toString().trim();
        if (!TextUtils.isEmpty(msg)) {
            try {
                // getBytes uses the platform default charset, which is UTF-8 on Android, so the
                // text decodes back unchanged there.
                msg = new String(msg.getBytes(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            final String finalMsg = msg;
            // Sending needs a logged-in user; the request goes to the pid on mMsgBean, not to the
            // pid field.
            LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                @Override
                public void onLogin() {
                    sendComment(mMsgBean.getPid(), finalMsg);
                }
            });
        } else {
            showToast("评论不能为空");
            mEditMessage.setText("");
        }
    }

    /**
     * Sharing needs a logged-in user. The default share content is the post title, its small image
     * and a share URL built from the pid. After the dialog reports a result, the post is broadcast
     * again so other screens refresh.
     */
    private void share() {
        LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
            @Override
            public void onLogin() {
                final String fPid = mMsgBean.getPid();

                final ShareMessage data = new ShareMessage();
                ShareBean defaults = new ShareBean();
                defaults.title = "标题:医学影像App - 讨论";
                defaults.text = mMsgBean.getTitle();
                defaults.image = mMsgBean.getImg_small_url();
                defaults.url = Urls.SHARE + "?pid=" + mMsgBean.getPid();
                data.setDefaults(defaults);

                ShareDialog dialog = new ShareDialog(mContext, ShareDialog.ShareType.POSTS, "pid", fPid);
                dialog.setShareMsg(data).setListener(new ShareDialog.CallBack() {
                    @Override
                    public void showMsg(String title, String msg) {
                        showSnackBar(msg);
                        LogUtil.e("share send");
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.POST, mMsgBean));
                    }
                });
                dialog.show();
            }
        });
    }

    private void moreOperate() {
        OperateDialog dialog = new OperateDialog(mContext);
        // Only the author gets delete, and edit only for display_type 0. Everyone gets invite and
        // report.
        if (LoginUserProvider.isAuthor(mMsgBean.getAuthor_id())) {
            if (mMsgBean.getDisplay_type() == 0) {
                dialog.addItem(OperateDialog.Operate.EDIT);
            }
            dialog.addItem(OperateDialog.Operate.DELETE);
        }
        dialog.addItem(OperateDialog.Operate.INVITE);
        dialog.addItem(OperateDialog.Operate.SPAM);
        // Each chosen entry is handed to operateItem.
        dialog.setListener(new OperateDialog.ClicksListener() {
            @Override
            public void onItemClick(final OperateDialog.Operate id) {
                operateItem(id);
            }
        });
    }

    /**
     * 举报图片
     */
    private void spamImage(final String imageId) {
        Map<String, Object> params = new HashMap<>();
        params.put("imageid", imageId);
        objectPostRequest(Urls.SPAM_IMAGE, params, BaseResp.class, new RequestCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp data) {
                showToast("您的举报我们已收到，核实后会处理");
            }

            @Override
            public void onFailure(String errMsg) {
                showToast("举报失败");
            }
        });
    }

    /**
     * 删除图片
     */
    private void deleteImage(MessageBean flag) {
        Map<String, Object> params = new HashMap<>();
        params.put("imageid", pid);
        objectPostRequest(Urls.DELETE_IMAGE, params, BaseResp.class, new RequestCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp data) {
                showToast("删除成功");
                flag.setEnabled(0);
                mCommentAdapter.notifyDataSetChanged();
                MobclickAgent.onEvent(mContext, "deleteCase");
                LogUtil.e("delete send");
                EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.POST, mMsgBean));
                finish();
            }

            @Override
            public void onFailure(String errMsg) {
                showToast("删除失败");
            }
        });
    }

    /**
     * 评论
     */
    private void sendComment(String postId, final String comment) {
        // The send button stays disabled until onFinish, so a second tap cannot submit the same
        // comment twice while the request is in flight.
        mSendMessage.setEnabled(false);

        Map<String, Object> params = new HashMap<>();
        params.put("imageid", postId);
        params.put("comment", comment);
        objectPostRequest(Urls.SUBMIT_COMMENT, params, SendCommentResp.class, new RequestCallback<SendCommentResp>() {
            @Override
            public void onSuccess(SendCommentResp data) {
                // Only a result of "success" counts; any other result is shown as a failure, and
                // the text stays in the box for another try.
                if ("success".equals(data.getResult())) {
                    MobclickAgent.onEvent(mContext, "commentCase");

                    mEditMessage.setText("");
                    mEditMessage.setHint("写评论");
                    // The new comment is appended locally with the id the server returned and zero
                    // votes, instead of reloading the whole thread.
                    CommentBean demo = new CommentBean();
                    demo.setFrom_user_id(LoginUserProvider.getUserId() + "");
                    demo.setFrom_user_name(LoginUserProvider.getAuthorName());
                    demo.setComment(comment);
                    demo.setComment_id(data.getComment_id());
                    demo.setIs_author(1);
                    demo.setDown_count(0);
                    demo.setUp_count(0);
                    demo.setVote(0);
                    mCommentData.add(demo);

                    //评论数+1
                    mMsgBean.setComment_count(mMsgBean.getComment_count() + 1);
                    mPostComment.setText(String.valueOf(mMsgBean.getComment_count()));
                    ToastUtil.showTip(mContext, "评论成功");
                    mCommentAdapter.notifyDataSetChanged();
                    dismissSoftKeyboard();
                    LogUtil.e("comment send");
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.POST, mMsgBean));
                } else {
                    showToast("评论失败");
                }
            }

            @Override
            public void onFailure(String errMsg) {
                showToast("评论失败");
            }

            @Override
            public void onFinish() {
                mSendMessage.setEnabled(true);
            }
        });
    }

    private void unFavoritePosts() {
        // The server returns the new favorite total, which replaces the local count instead of
        // being decremented here; fav_status becomes 0.
        objectGetRequest(Urls.UNFAVORITE + "?pid=" + pid, CollectResp.class, new RequestCallback<CollectResp>() {
            @Override
            public void onSuccess(CollectResp data) {
                if ("success".equals(data.getResult())) {
                    MobclickAgent.onEvent(mContext, "unfavoriteCase");
                    showToast("取消收藏");
                    mMsgBean.setFav_status(0);
                    mMsgBean.setFav_count(data.getTotal());
                    mPostCollect.setSelected(false);
                    mPostCollect.setText(data.getTotal() + "");
                    LogUtil.e("unfavorite send");
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.POST, mMsgBean));
                } else {
                    showToast("取消收藏失败");
                }
            }

            @Override
            public void onFailure(String errMsg) {
                showToast("取消收藏失败");
            }
        });
    }

    private void favoritePosts() {
        // Mirrors unFavoritePosts: on success fav_status becomes 1 and the count is set to the
        // total the server returned.
        objectGetRequest(Urls.FAVORITE + "?pid=" + pid, CollectResp.class, new RequestCallback<CollectResp>() {
            @Override
            public void onSuccess(CollectResp data) {
                if ("success".equals(data.getResult())) {
                    showToast("收藏成功");
                    mMsgBean.setFav_status(1);
                    mMsgBean.setFav_count(data.getTotal());
                    mPostCollect.setSelected(true);
                    mPostCollect.setText(data.getTotal() + "");
                    MobclickAgent.onEvent(mContext, "favoriteCase");
                    LogUtil.e("favorite send");
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.POST, mMsgBean));
                } else {
                    showToast("收藏失败");
                }
            }

            @Override
            public void onFailure(String errMsg) {
                showToast("收藏失败");
            }
        });
    }

    /**
     * Dispatches the entries from moreOperate. Invite and edit require login; delete asks for
     * confirmation first; report is sent at once.
     */
    private void operateItem(OperateDialog.Operate operate) {
        switch (operate) {
            case INVITE:
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        InvitedActivity.startAction(mContext, mMsgBean.getPid());
                    }
                });

                break;
            case EDIT:
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        // mContext is cast to Activity so the upload screen can return its result
                        // to onActivityResult under REQUEST_EDIT_POSTS, which triggers a reload.
                        UploadPictureActivity.startAction((Activity) mContext, mMsgBean.getPid());
                    }
                });

                break;
            case DELETE:
                new CommonDialog(mContext).buildMessageDialog()
                        .setTitle("提示")
                        .setMessage("是否删除该内容")
                        .setConfirmBtnOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteImage(mMsgBean);
                            }
                        });
                break;
            case SPAM:
                spamImage(mMsgBean.getPid());
                break;
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_posts_details;
    }
}
