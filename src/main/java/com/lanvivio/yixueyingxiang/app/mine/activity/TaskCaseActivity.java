/*
 * Shows the details of one mission that arrives in the launching intent. A header shows its
 * category and award, a list shows its step-by-step tips, and a button starts the mission or
 * reports its status. The mission is read before the views are built and is used for the title,
 * the header and the list rows; if the mission carries no tips, they are built from its action
 * string. Clicking the button checks login first. When the user logs in here, the mission list is
 * fetched again and the matching mission replaces the local one. Results from the screens opened
 * here update the mission's stat and the button label.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.MissionBean;
import com.lanvivio.yixueyingxiang.app.bean.MissionTipsBean;
import com.lanvivio.yixueyingxiang.app.bean.UserInfoBean;
import com.lanvivio.yixueyingxiang.app.bean.response.CheckInResp;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.constants.Constants;
import com.lanvivio.yixueyingxiang.app.framework.constants.TaskCase;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.permission.PermissionRequest;
import com.lanvivio.yixueyingxiang.app.upload.activity.UploadPictureActivity;

import java.util.ArrayList;
import java.util.List;

public class TaskCaseActivity extends CommonActivity {

    private ListView mTaskcaseLv;
    private CommonAdapter mTaskAdapter;

    private TextView mComplete;
    /**
     * Holds the mission being shown. It is replaced by the server copy after a login refresh, and
     * its stat is changed after the profile-editing result comes back.
     */
    private MissionBean mMissionData;

    /**
     * Matched in onActivityResult to re-check the profile and certification state;
     * REQUEST_EDIT_POSTS there sends the user to the home screen.
     */
    private final int REQCODE_CERT_PROFILE = 1002;
    private static final int REQUEST_EDIT_POSTS = 0x03;


    /**
     * The mission is put under a fixed key that dealLogicBeforeInitViews reads back with
     * getSerializableExtra, so the bean has to travel as a Serializable.
     */
    public static void startAction(Context context, MissionBean missionBean) {
        Intent intent = new Intent(context, TaskCaseActivity.class);
        intent.putExtra("taskCase_mission", missionBean);
        context.startActivity(intent);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_taskcase;
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        // initHeadViews and initBodyViews both dereference this field, so it has to be read first.
        // A missing extra leaves it null, and those calls then throw.
        mMissionData = (MissionBean) getIntent().getSerializableExtra("taskCase_mission");
    }

    @Override
    protected void initHeadViews(View headView) {
        super.initHeadViews(headView);
        setTitle(mMissionData.getName());
    }

    @Override
    public void initBodyViews(View contentView) {
        mTaskcaseLv = getView(R.id.lv_taskcase);
        mComplete = getView(R.id.to_complete);

        View head = View.inflate(mContext, R.layout.activity_taskcase_listview_head, null);
        TextView taskType = getView(head, R.id.task_type);
        TextView taskScore = getView(head, R.id.task_score);

        String typeFormat = "任务类型：%s";
        String scoreFormat = "任务积分：%s";

        String type = String.format(typeFormat, mMissionData.getCategory());
        String score = String.format(scoreFormat, mMissionData.getAward());

        taskType.setText(type);
        taskScore.setText(score);

        if (mMissionData.getTips() == null && mMissionData.getAction().equals(TaskCase.CONTRIBUTE.value())) {
            getView(head, R.id.lin_challenge).setVisibility(View.VISIBLE);
            initChallengeHead(head);
            mComplete.setVisibility(View.GONE);
        } else {
            getView(head, R.id.lin_challenge).setVisibility(View.GONE);
            mComplete.setVisibility(View.VISIBLE);
        }

        if (mMissionData.getTips() == null) {
            // An action that TaskCase does not contain yields an empty list, so the list shows
            // only the header.
            List<MissionTipsBean> tipsBeans = initMissionTips();
            mMissionData.setTips(tipsBeans);
        }
        // A null data object and isSelectable false keep the header row from acting as a clickable
        // list item.
        mTaskcaseLv.addHeaderView(head, null, false);

        // stat 1: task in progress
        if (mMissionData.getStat() == 1) {
            mComplete.setText("任务进行中");
        }
        setAdapter();
    }

    private void setAdapter() {
        mTaskAdapter = new CommonAdapter<MissionTipsBean>(
                mContext,
                mMissionData.getTips(),
                R.layout.listview_user_task_case_item) {

            @Override
            public void convert(ViewHolder viewHolder, MissionTipsBean missionTipsBean) {
                // getText() must not be null: it is parsed as HTML and then checked for emptiness.
                // Image-only tips pass "" so that the text row is hidden.
                viewHolder.setText(R.id.text, Html.fromHtml(missionTipsBean.getText()));
                viewHolder.setVisible(R.id.text, missionTipsBean.getText().isEmpty() ? View.GONE : View.VISIBLE);

                ImageView image = viewHolder.getView(R.id.image);

                String url = missionTipsBean.getImage();
                // A non-empty remote URL wins; otherwise the tip's local drawable id is set as the
                // image background.
                if (url != null && !url.isEmpty()) {
                    ImageLoader.showImage(url, image);

                } else {
                    image.setBackgroundResource(missionTipsBean.getResourceId());
                }

                String remark = missionTipsBean.getRemark();

                if (remark != null && !remark.isEmpty()) {
                    viewHolder.setVisible(R.id.remark, View.VISIBLE);
                    viewHolder.setText(R.id.remark, Html.fromHtml(remark));

                } else {
                    viewHolder.setVisible(R.id.remark, View.GONE);
                }
            }
        };
        mTaskcaseLv.setAdapter(mTaskAdapter);
    }

    private void initChallengeHead(View head) {
        // Two gray and two blue spans are separate objects because setting one span object again
        // on a Spannable moves it instead of copying it.
        ForegroundColorSpan fSpan = new ForegroundColorSpan(Color.rgb(0x66, 0x66, 0x66));
        ForegroundColorSpan fSpan1 = new ForegroundColorSpan(Color.rgb(0x66, 0x66, 0x66));
        ForegroundColorSpan fSpan0 = new ForegroundColorSpan(Color.rgb(0x76, 0xa6, 0xef));
        ForegroundColorSpan fSpan2 = new ForegroundColorSpan(Color.rgb(0x76, 0xa6, 0xef));

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("收到您的投稿后，我们会在5个工作日内给您回复。如果您有任何问题，可以联系我们的官方QQ号：");
        // The offsets are fixed character positions that match the appended segments' lengths (45,
        // +10, +10, +7 gives 45, 55, 65, 72). Changing any segment's text means recomputing that
        // range and every later one.
        builder.setSpan(fSpan, 0, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("1000000000");
        builder.setSpan(fSpan0, 45, 55, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("或者官方微信客服号：");
        builder.setSpan(fSpan1, 55, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("example");
        builder.setSpan(fSpan2, 65, 72, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView)getView(head, R.id.task_challenge_head_remark)).setText(builder);
    }

    private List<MissionTipsBean> initMissionTips() {
        List<MissionTipsBean> list = new ArrayList<>();
        String action = mMissionData.getAction();

        // An unknown action returns an empty list before any branch runs.
        if (!TaskCase.contains(action)) {
            return list;
        }

        // The action checks are independent ifs. Each one appends its steps only when its constant
        // equals the action, and the list is returned once after all the checks.
        if (TaskCase.CERT_PROFILE.value().equals(action)) {
            list.add(new MissionTipsBean(
                    "1.在账号页面点击“编辑资料”",
                    R.mipmap.taskdeails_pic_cert_profile1, ""));
            list.add(new MissionTipsBean(
                    "2.在编辑资料界面填写所有信息后点击保存按钮",
                    R.mipmap.taskdeails_pic_cert_profile2, "用户认证部分需要您上传职业医师资格证或者胸牌（医学生请上传学生证或实习证明）"));
        }

        if (TaskCase.CHALLENGE_SHARE.value().equals(action)) {
            list.add(new MissionTipsBean(
                    "病例挑战答题页面点击“分享”按钮，分享至第三方平台",
                    R.mipmap.taskdeails_pic_challenge_share1, ""));
        }

        if (TaskCase.SUBMIT_IMAGE.value().equals(action)) {
            list.add(new MissionTipsBean(
                    "点击首页右下角的“上传”按钮，添加影像图片，患者病史描述及分类，信息完善后并上传",
                    R.mipmap.taskdeails_pic_upload1, ""));
            // With empty text the row shows only the image, because convert hides blank text.
            list.add(new MissionTipsBean("", R.mipmap.taskdeails_pic_upload2, ""));
            // This markup, like text4 below, goes through Html.fromHtml in convert, which renders
            // only a subset of HTML tags and attributes.
            String remark3 = "<html>" +
                    "<body>" +
                    "<B>说明：</B><p style=\"margin:4px;\">" +
                    "1、图片质量需清晰，不相关的信息或患者信息请剪裁或涂鸦掉（APP自带裁剪、涂鸦功能）</p>" +
                    "<p style=\"margin:4px;\">" +
                    "2、病情描述要求患者主诉及病史及讨论内容</p>" +
                    "<p>" +
                    "3、每个帖子最多上传20张图片（每次只能上传5张，可通过帖子的编辑功能多次上传图片）</p>" +
                    "</body>" +
                    "</html>";
            list.add(new MissionTipsBean("", R.mipmap.taskdeails_pic_upload3, remark3));


            String text4 = "<html><body>" +
                    "<B>优质病例奖励100积分</B><font color=\"#76a6ef\">（多劳多得）</font>" +
                    "<p>优质病例要求：</p>" +
                    "<p>1、请您详细描述患者的主诉及病史、查体，需要说明患者初步诊断及讨论内容</p>" +
                    "<p>2、图片质量需清晰，不低于100KB。不相关的信息或患者细信息请剪裁或涂鸦掉，上传图片数量不低于2张，建议上传5-15张图片</p>" +
                    "</body></html>";
            list.add(new MissionTipsBean(text4, R.mipmap.taskdeails_pic_upload4, ""));
        }

        if (TaskCase.SUBMIT_COMMENT.value().equals(action)) {
            list.add(new MissionTipsBean(
                    "在首页选择所需回答的帖子，点击评论按钮",
                    R.mipmap.taskdeails_pic_comment1, ""));
            String comment = "<html><body>" +
                    "<p>发表的评论被赞同，则获得1积分<br><font color=\"#76a6ef\">(最高奖励50积分/天)</font></p>" +
                    "</body></html>";
            list.add(new MissionTipsBean(comment, R.mipmap.taskdeails_pic_comment2, "回帖应反映出专业水平，力所能及给出专业性的回复和观点，让阅读者从中受益"));
        }

        if (TaskCase.SHARE.value().equals(action)) {
            list.add(new MissionTipsBean(
                    "浏览一个帖子并分享",
                    R.mipmap.taskdeails_pic_share, ""));
        }

        if (TaskCase.INVITED_ANSWER.value().equals(action)) {
            list.add(new MissionTipsBean("首页左上角按钮出现红色提示", R.mipmap.taskdeails_pic_invite_reply1, ""));
            list.add(new MissionTipsBean("", R.mipmap.taskdeails_pic_invite_reply2, ""));
            list.add(new MissionTipsBean("消息列表中点击“收到的邀请”", R.mipmap.taskdeails_pic_invite_reply3, ""));
        }

        if (TaskCase.INVITE_ANSWER.value().equals(action)) {
            list.add(new MissionTipsBean(
                    "如果希望别人为您答疑解惑，点击“更多”按钮中的“邀请回答”并在用户列表中选择想要邀请的人，点击邀请按钮",
                    R.mipmap.taskdeails_pic_invite_answer1, ""));
            list.add(new MissionTipsBean("", R.mipmap.taskdeails_pic_invite_answer2, ""));
        }

        if (TaskCase.FAVORITE.value().equals(action)) {
            list.add(new MissionTipsBean(
                    "浏览一个帖子并点击收藏",
                    R.mipmap.taskdeails_pic_favorite, ""));
        }

        if (TaskCase.INVITE_FRIENDS.value().equals(action)) {
            list.add(new MissionTipsBean(
                    "好友需通过你的专属链接注册才能建立邀请关系，双方需要完善资料信息",
                    R.mipmap.taskdeails_pic_invite_friends, ""));
        }
        return list;
    }


    @Override
    protected void setListeners() {
        // This is the only click listener registered here, and onClickEvent routes it by view id.
        mComplete.setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(int id, View view) {
        switch (id) {
            case R.id.to_complete:
                toComplete();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled, so a cancelled screen leaves the stat and label
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQCODE_CERT_PROFILE:
                    UserInfoBean localUserInfo = LoginUserProvider.loadLocalUserInfo();
                    // Both conditions must hold. For example, a finished profile whose
                    // certification is not CERT_STATUS_OK still sets stat 1 and shows "in
                    // progress".
                    boolean isTaskCompleted = localUserInfo.is_complete()
                            && localUserInfo.getCert_status() == Constants.CERT_STATUS_OK;
                    if(!isTaskCompleted){
                        mComplete.setText("任务进行中");
                        mMissionData.setStat(1);
                    }else {
                        mComplete.setText("任务已完成");
                        mMissionData.setStat(2);
                    }
                    break;
                case REQUEST_EDIT_POSTS:
                    openActivity(HomeActivity.class);
                    break;
            }
        }
    }

    private void toComplete() {
        // A logged-in user acts on the stat already held. After a fresh login the held stat may
        // not match that account, so it is fetched again before acting.
        if (LoginUserProvider.isLogin()) {
            showCompleteTip();

        } else {
            LoginUtilActivity.checkLogin(this, new LoginUtilActivity.LoginCallback() {
                @Override
                public void onLogin() {
                    getCheckInData();
                }
            });
        }
    }

    // stat: 0 not started, 1 in progress, 2 done
    private void showCompleteTip() {
        // Stats 0 and 1 both launch the task; 1 also relabels the button. Stat 2 only reports
        // completion, and any other value does nothing.
        switch (mMissionData.getStat()) {
            case 0:
                toCompleteTask();
                break;
            case 1:
                mComplete.setText("任务进行中");
                toCompleteTask();
                break;
            case 2:
                mComplete.setText("任务已完成");
                showSnackBar("任务已完成");
                break;
            default:
                break;
        }
    }

    //从服务器获取最新的任务状态数据
    private void getCheckInData() {
        objectGetRequest(Urls.CHECK_IN, CheckInResp.class, new RequestCallback<CheckInResp>() {
            @Override
            public void onSuccess(CheckInResp data) {
                // The check-in flag is saved before missions are matched, so it is stored even if
                // no mission matches.
                LoginUserProvider.saveCheckinStatus(data.getCheckin());
                List<MissionBean> mMissions = data.getMissions();
                for (MissionBean missionBean : mMissions) {
                    // Missions are matched by name. If none matches, the click ends with no
                    // visible effect, and a failed request is only logged.
                    if (missionBean.getName().equals(mMissionData.getName())) {
                        mMissionData = missionBean;
                        showCompleteTip();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                LogE(error);
            }
        });
    }

    private void toCompleteTask() {
        String action = mMissionData.getAction();
        // Profile missions open the profile editor. Image missions open the upload screen only
        // after the camera permission callback succeeds. Challenge sharing opens home with a flag,
        // and every other action opens home plainly.
        if (TaskCase.CERT_PROFILE.value().equals(action)) {
            EditUserInfoActivity.startAction(this);

        } else if (TaskCase.SUBMIT_IMAGE.value().equals(action)) {
            new PermissionRequest(mContext, new PermissionRequest.CallBack() {
                @Override
                public void onSuccess() {
                    UploadPictureActivity.startAction(TaskCaseActivity.this);
                }
            }).camera();

        } else if (TaskCase.CHALLENGE_SHARE.value().equals(action)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("homepage_from_challenge", true);
            openActivity(HomeActivity.class, bundle);

        } else {
            openActivity(HomeActivity.class);
        }
    }

}
