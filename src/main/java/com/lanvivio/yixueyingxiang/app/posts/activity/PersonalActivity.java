/*
 * Shows a user's profile page. A caller passes either a full UserInfoBean or just an id and
 * display name; it travels as the "user_info" extra and is read back into mUserInfo. That bean is
 * drawn at once and then replaced by the server profile that getProfile fetches. The name goes
 * once into the header and the three cell labels, while updateView fills avatar, certification
 * badge, hospital, department and job title, for the passed bean and again for the fetched one. A
 * userid of 0 means the id is unknown: the profile is then looked up by name, and the posts,
 * collections and comments cells do nothing until a fetched profile supplies an id.
 */
package com.lanvivio.yixueyingxiang.app.posts.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.UserInfoBean;
import com.lanvivio.yixueyingxiang.app.bean.response.UserInfoResp;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.constants.Constants;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.utils.ToastUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.CellView;
import com.lanvivio.yixueyingxiang.app.mine.activity.UserCollectActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.UserCommentActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.UserPostsActivity;

import java.util.HashMap;
import java.util.Map;

public class PersonalActivity extends CommonActivity {
    
    /**
     * 查看用户信息
     */
    public static void startAction(Context context, int userid, String user_name) {
        // Only the id and name are set, so the first updateView can show only what those two
        // fields allow until the profile arrives. Pass 0 as userid when only the name is known.
        UserInfoBean bean = new UserInfoBean();
        bean.setUserid(userid);
        bean.setUser_name(user_name);
        startAction(context, bean);
    }
    
    /**
     * 查看用户信息
     */
    public static void startAction(Context context, UserInfoBean userInfoBean) {
        Intent intent = new Intent(context, PersonalActivity.class);
        // The key must match the one read in dealLogicBeforeInitViews; the bean travels inside the
        // Intent as a Serializable.
        intent.putExtra("user_info", userInfoBean);
        context.startActivity(intent);
    }
    
    private TextView mGoBack;
    private TextView mGoHome;
    private ImageView mAvatar;
    private ImageView mVip;
    private TextView mUserHospital;
    private TextView mUserApartment;
    private TextView mUserJobTitle;
    private UserInfoBean mUserInfo;
    
    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        // initBodyViews, onClickEvent and getProfile dereference mUserInfo without a null check,
        // so every launch must go through startAction or supply this extra.
        mUserInfo = (UserInfoBean) getIntent().getSerializableExtra("user_info");
    }
    
    @Override
    public void initBodyViews(View view) {
        MobclickAgent.onEvent(mContext, "showAuthor");

        mImmersionBar.reset().init();

        mGoBack = (TextView) getView(R.id.from);
        mGoHome = (TextView) getView(R.id.home);
        mAvatar = (ImageView) getView(R.id.avatar);
        mVip = (ImageView) getView(R.id.vip);
        mUserHospital = (TextView) getView(R.id.hospital_name);
        mUserApartment = (TextView) getView(R.id.apart);
        mUserJobTitle = (TextView) getView(R.id.job_title);
        
        // left-to-right mark keeps the name's direction stable
        String userName = "\u200e" + mUserInfo.getUser_name();
        ((TextView) getView(R.id.user_name)).setText(userName);
        ((CellView) getView(R.id.cel_upload)).setName(userName + "的帖子");
        ((CellView) getView(R.id.cel_collect)).setName(userName + "的收藏");
        ((CellView) getView(R.id.cel_comment)).setName(userName + "的评论");
    }
    
    @Override
    protected void dealLogicAfterInitViews() {
        // Draws the passed bean right away so the page is not blank while getProfile runs; the
        // response then redraws through the same method.
        updateView(mUserInfo);
        getProfile();
    }
    
    @Override
    protected void setListeners() {
        mGoBack.setOnClickListener(this);
        mGoHome.setOnClickListener(this);
        getView(R.id.cel_upload).setOnClickListener(this);
        getView(R.id.cel_collect).setOnClickListener(this);
        getView(R.id.cel_comment).setOnClickListener(this);
    }
    
    @Override
    protected void onClickEvent(int id, View v) {
        switch (id) {
            case R.id.from:
                finish();
                break;
            case R.id.cel_upload:
                // Zero means the page was opened by name only and no fetched profile has supplied
                // an id yet, so the tap is ignored.
                if (mUserInfo.getUserid() != 0) {
                    UserPostsActivity.startAction(mContext, mUserInfo.getUserid(), mUserInfo.getUser_name());
                }
                break;
            case R.id.cel_collect:
                if (mUserInfo.getUserid() != 0) {
                    UserCollectActivity.startAction(mContext, mUserInfo.getUserid(), mUserInfo.getUser_name());
                }
                break;
            case R.id.cel_comment:
                if (mUserInfo.getUserid() != 0) {
                    UserCommentActivity.startAction(mContext, mUserInfo.getUserid(), mUserInfo.getUser_name());
                }
                break;
            case R.id.home:
                Intent intent = new Intent(this, HomeActivity.class);
                // With CLEAR_TOP, if a HomeActivity is already in the task, the activities above
                // it, this one included, are closed instead of a new home being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    
    /**
     * 获取用户个人资料
     */
    private void getProfile() {
        String url = Urls.PROFILE;
        Map<String, Object> params = new HashMap<>();
        // Lookup key: the numeric id when it is known, otherwise the name sent as last_name.
        if (mUserInfo.getUserid() != 0) {
            params.put("userid", mUserInfo.getUserid());
        } else {
            params.put("last_name", mUserInfo.getUser_name());
        }
        objectGetRequest(url, params, UserInfoResp.class, new RequestCallback<UserInfoResp>() {
            @Override
            public void onFinish() {
                super.onFinish();
            }
            
            @Override
            public void onSuccess(UserInfoResp bean) {
                if (bean.getData() != null) {
                    // The caller's name is carried over onto the server bean, replacing whatever
                    // name the server returned.
                    String userName = mUserInfo.getUser_name();
                    mUserInfo = bean.getData();
                    mUserInfo.setUser_name(userName);
                    updateView(mUserInfo);
                    // When LoginUserProvider.isAuthor accepts the fetched id, the fresh profile is
                    // also stored through saveUserInfo.
                    if (LoginUserProvider.isAuthor(mUserInfo.getUserid())) {
                        LoginUserProvider.saveUserInfo(mUserInfo);
                    }
                } else {
                    // A successful reply without data is treated as a user that does not exist,
                    // and the page closes.
                    ToastUtil.show("该用户不存在");
                    finish();
                }
            }
            
            @Override
            public void onFailure(String error) {
                // On failure the page stays open and keeps showing whatever the launch bean held.
                ToastUtil.show("获取数据失败");
            }
        });
    }
    
    private void updateView(UserInfoBean userInfo) {
        // Each text field is set only when non-empty, so a blank value leaves the view as it was;
        // the badge, by contrast, is set to visible or gone on every call.
        if (!TextUtils.isEmpty(userInfo.getAvatar())) {
            ImageLoader.showImage(userInfo.getAvatar(), mAvatar);
        }
        if (userInfo.getCert_status() == Constants.CERT_STATUS_OK) {
            mVip.setVisibility(View.VISIBLE);
        } else {
            mVip.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(userInfo.getHospital())) {
            mUserHospital.setText(userInfo.getHospital());
        }
        if (!TextUtils.isEmpty(userInfo.getDepartment())) {
            // Shows only the second space-separated part, e.g. "Radiology CT" shows "CT". A
            // department with no second part is shown whole.
            String[] split = userInfo.getDepartment().split(" ");
            mUserApartment.setText(split.length > 1 ? split[1] : userInfo.getDepartment());
        }
        if (!TextUtils.isEmpty(userInfo.getJob_title())) {
            mUserJobTitle.setText(userInfo.getJob_title());
        }
    }
    
    @Override
    public int getContentViewId() {
        return R.layout.activity_personal;
    }
    
    @Override
    public int getHeadViewId() {
        return 0;
    }
}
