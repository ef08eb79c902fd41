/*
 * Shows a mission's description page in a web view, with a button at the bottom that either shows
 * the mission's state or starts it. The MissionBean comes in through the intent. Its stat field
 * (0, 1 or 2) picks what the button text says and what a tap does. Its action string picks which
 * screen a tap opens. When the user is not logged in, a tap first asks them to log in. The mission
 * is then reloaded from the check-in endpoint, and the saved check-in status is updated. Results
 * from child screens update the button text and the mission's stat.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.MissionBean;
import com.lanvivio.yixueyingxiang.app.bean.UserInfoBean;
import com.lanvivio.yixueyingxiang.app.bean.response.CheckInResp;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.common.activity.WebViewClientActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.constants.Constants;
import com.lanvivio.yixueyingxiang.app.framework.constants.TaskCase;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.permission.PermissionRequest;
import com.lanvivio.yixueyingxiang.app.posts.activity.OtherActivity;
import com.lanvivio.yixueyingxiang.app.upload.activity.UploadPictureActivity;

import java.util.List;

public class TaskCaseWebActivity extends WebViewClientActivity {

    private final int REQCODE_CERT_PROFILE = 1001;
    private static final int REQUEST_EDIT_POSTS = 1003;

    private MissionBean mMissionData;
    private TextView mComplete;

    /**
     * The mission itself goes in the extras, as well as its description page as the URL to load
     * and its name as the page title, so the caller needs only the bean.
     */
    public static void startAction(Context context, MissionBean missionBean) {
        Intent intent = new Intent(context, TaskCaseWebActivity.class);
        intent.putExtra("taskCase_mission", missionBean);
        intent.putExtra("loadUrl", missionBean.getDescript_page());
        intent.putExtra("titleName", missionBean.getName());
        context.startActivity(intent);
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        // The mission is read here, before the views are built, because initBodyViews reads its
        // stat and action.
        mMissionData = (MissionBean) getIntent().getSerializableExtra("taskCase_mission");
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_taskcase_webview;
    }

    @Override
    public void initBodyViews(View view) {
        super.initBodyViews(view);
        mComplete = (TextView) getView(R.id.to_complete);
        // The text starts as the "not started" label and is changed only for stat 1. A stat of 2
        // still shows "点击去完成" until the mission is tapped or a result comes back.
        mComplete.setText("点击去完成");

        if (mMissionData.getStat() == 1) {
            mComplete.setText("任务进行中");
        }

        // Contribute missions get no button at all; every other action shows it.
        if (TaskCase.CONTRIBUTE.value().equals(mMissionData.getAction())) {
            mComplete.setVisibility(View.GONE);
        } else {
            mComplete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        mComplete.setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(int id, View view) {
        super.onClickEvent(id, view);
        if (id == R.id.to_complete) {
            toComplete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens leave the mission state as it was.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQCODE_CERT_PROFILE:
                UserInfoBean bean = LoginUserProvider.loadLocalUserInfo();
                // The profile task counts as done only when both checks pass. For example,
                // is_complete true with a cert status other than CERT_STATUS_OK is still pending,
                // so stat becomes 1. Only true with CERT_STATUS_OK gives stat 2.
                boolean certProfilePending = !(bean.is_complete() && bean.getCert_status() == Constants.CERT_STATUS_OK);
                if (certProfilePending) {
                    mComplete.setText("任务进行中");
                    mMissionData.setStat(1);
                } else {
                    mComplete.setText("任务已完成");
                    mMissionData.setStat(2);
                }
                break;
            case REQUEST_EDIT_POSTS:
                // The posts page opens here, while the share challenge opens the challenges in
                // toCompleteTask.
                OtherActivity.startAction(this, OtherActivity.POSTS);
                break;
        }
    }

    private void toComplete() {
        // A logged-in user acts on the mission from the intent straight away.
        if (LoginUserProvider.isLogin()) {
            showCompleteTip();
        } else {
            // After a fresh login, the stat in the intent copy may not match this user, so the
            // mission is fetched again before acting on it.
            LoginUtilActivity.checkLogin(this, new LoginUtilActivity.LoginCallback() {
                @Override
                public void onLogin() {
                    getCheckInData();
                }
            });
        }
    }

    private void getCheckInData() {
        objectGetRequest(Urls.CHECK_IN, CheckInResp.class, new RequestCallback<CheckInResp>() {

            @Override
            public void onSuccess(CheckInResp checkInResp) {
                // The check-in flag is stored locally on every successful fetch, even if no
                // mission matches below.
                LoginUserProvider.saveCheckinStatus(checkInResp.getCheckin());
                List<MissionBean> missions = checkInResp.getMissions();
                for (MissionBean missionBean : missions) {
                    // Missions are matched by name. Each matching entry replaces the current
                    // mission and runs showCompleteTip. If nothing matches, the tap has no visible
                    // effect.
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

    private void showCompleteTip() {
        // A stat other than 0, 1 or 2 falls through every case and does nothing.
        switch (mMissionData.getStat()) {
            case 0://未完成
                toCompleteTask();
                break;
            case 1://进行中
                mComplete.setText("任务进行中");
                showSnackBar("任务进行中");
                break;
            case 2://已完成
                mComplete.setText("任务已完成");
                showSnackBar("任务已完成");
                break;
        }
    }

    private void toCompleteTask() {
        String action = mMissionData.getAction();
        // The action string decides the target screen. Any action not listed here, contribute
        // included, sends the user to the home screen.
        if (TaskCase.CERT_PROFILE.value().equals(action)) {
            EditUserInfoActivity.startAction(this);
        } else if (TaskCase.SUBMIT_IMAGE.value().equals(action)) {
            // Uploading an image needs a login check and then camera permission, in that order.
            // The upload screen opens only after permission is granted.
            LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                @Override
                public void onLogin() {
                    new PermissionRequest(mContext, new PermissionRequest.CallBack() {
                        @Override
                        public void onSuccess() {
                            UploadPictureActivity.startAction(TaskCaseWebActivity.this);
                        }
                    }).camera();
                }
            });
        } else if (TaskCase.CHALLENGE_SHARE.value().equals(action)) {
            OtherActivity.startAction(this, OtherActivity.CHALLENGE);
        }
        else {
            openActivity(HomeActivity.class);
        }
    }
}
