/*
 * Shows the "Contact us" screen and opens a fixed Weibo user page. startAction launches it in a
 * new task. The base activity supplies the layout id and title. setListeners wires the about_weibo
 * row to build the SDK's AuthInfo and hand it to WeiboPageUtils.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.web.WeiboPageUtils;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.weibo.Constants;

public class ContactUsActivity extends CommonActivity {

    /**
     * Sets FLAG_ACTIVITY_NEW_TASK, so startActivity also works when the caller passes a
     * non-Activity context, such as the application context.
     */
    public static void startAction(Context mContext){
        Intent intent = new Intent(mContext,ContactUsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_contact_us;
    }

    @Override
    protected void initHeadViews(View headView) {
        super.initHeadViews(headView);
        setTitle("联系我们");
    }

    @Override
    public void initBodyViews(View bodyView) {
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
    }

    @Override
    protected void setListeners() {
        // On each tap, an AuthInfo is built from the app key, redirect URL and scope list.
        // WeiboPageUtils then uses it to open the main page of the hard-coded user id.
        findViewById(R.id.about_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthInfo authInfo = new AuthInfo(mContext, Constants.APP_KEY,
                        "https://api.weibo.com/oauth2/default.html",
                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
                WeiboPageUtils.getInstance(mContext, authInfo).startUserMainPage("1000000000");
            }
        });
    }

    @Override
    protected void onClickEvent(int id, View v) {

    }
}
