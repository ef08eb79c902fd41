/*
 * Hosts the main screen: a pager that cannot be swiped, holding the home and user fragments and
 * switched by two tab views, plus an upload tab that opens the picture uploader. After the views
 * are built, it asks for storage permission and then checks for a newer app version, offering a
 * download through UpdateService. For a logged-in user it also checks profile certification and
 * starts NoticeService. A broadcast receiver passes download failures and notice counts to both
 * fragments; onDestroy unregisters it and stops NoticeService. A first-run highlight guide and a
 * double-press back exit complete the screen.
 */
package com.lanvivio.yixueyingxiang.app.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.shizhefei.view.viewpager.SViewPager;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.UserInfoBean;
import com.lanvivio.yixueyingxiang.app.bean.response.VersionResp;
import com.lanvivio.yixueyingxiang.app.common.adapter.BaseFragmentPagerAdapter;
import com.lanvivio.yixueyingxiang.app.common.service.NoticeService;
import com.lanvivio.yixueyingxiang.app.common.service.UpdateService;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Constants;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.fragment.CommonFragment;
import com.lanvivio.yixueyingxiang.app.framework.permission.PermissionRequest;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.CertPromptDialog;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.CommonDialog;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.MessageDialog;
import com.lanvivio.yixueyingxiang.app.mine.activity.AboutActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.EditUserInfoActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;
import com.lanvivio.yixueyingxiang.app.mine.fragment.UserFragment;
import com.lanvivio.yixueyingxiang.app.posts.fragment.HomeFragment2;
import com.lanvivio.yixueyingxiang.app.upload.activity.UploadPictureActivity;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.position.OnLeftPosCallback;
import zhy.com.highlight.shape.CircleLightShape;
import zhy.com.highlight.view.HightLightView;

public class HomeActivity extends CommonActivity {
    /**
     * Kept as fields so the receiver can push notice counts into them; they are pager pages 0 and
     * 1, in that order.
     */
    private HomeFragment2 mHomeFragment;
    private UserFragment mUserFragment;

    private SViewPager mViewPager;
    private TextView mTabHome;
    private ImageView mTabUpload;
    private TextView mTabUser;
    /**
     * Created once with the activity, so the same instance is the one registered and the one
     * unregistered in onDestroy.
     */
    private Receiver mReceiver = new Receiver();

    @Override
    public int getContentViewId() {
        return R.layout.activity_home;
    }

    @Override
    public int getHeadViewId() {
        return 0;
    }

    public void initBodyViews(View contentView) {
        mImmersionBar.reset().init();

        mViewPager = getView(R.id.home_viewPager);
        mTabHome = getView(R.id.home_tab_home);
        mTabUpload = getView(R.id.home_tab_upload);
        mTabUser = getView(R.id.home_tab_user);

        // The list order fixes the page indexes used by the tab clicks and the page listener: home
        // is 0, user is 1.
        List<CommonFragment> fragments = new ArrayList<>();
        mHomeFragment = new HomeFragment2();
        mUserFragment = new UserFragment();

        fragments.add(mHomeFragment);
        fragments.add(mUserFragment);
        BaseFragmentPagerAdapter mAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mAdapter);

        // Home starts selected because the pager starts on page 0; swiping is turned off, so pages
        // change only through the tab clicks.
        mTabHome.setSelected(true);
        mViewPager.setCanScroll(false);

        // The guide runs only while the stored guide_home flag is still false.
        showGuideTip();
    }

    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        // The receiver is registered before the permission request, so it is already listening
        // when a download started from checkVersion broadcasts a failure.
        registerReceiver();

        // checkVersion is called only from the storage permission's success callback, since an
        // accepted update is downloaded by UpdateService.
        new PermissionRequest(mContext, new PermissionRequest.CallBack() {
            @Override
            public void onSuccess() {
                checkVersion();
            }
        }).storage();

        // Certification prompts and notice polling apply only to a logged-in user; NoticeService
        // is started with the application context and stopped in onDestroy.
        if (LoginUserProvider.isLogin()) {
            checkCertStatus();
            registerReceiver();
            startService(new Intent(SoftApplication.getContextObject(), NoticeService.class));
        }
    }

    protected void setListeners() {
        mTabHome.setOnClickListener(this);
        mTabUpload.setOnClickListener(this);
        mTabUser.setOnClickListener(this);

        // Keeps tab selection in step with the page; positions other than 0 and 1 leave both tabs
        // as they are.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        mTabHome.setSelected(true);
                        mTabUser.setSelected(false);
                        break;
                    case 1:
                        mTabHome.setSelected(false);
                        mTabUser.setSelected(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void onClickEvent(int id, View view) {
        switch (id) {
            case R.id.home_tab_home:
                // Changing the page also fires onPageSelected, which sets the same selection; the
                // calls here set it at once.
                mViewPager.setCurrentItem(0);
                mTabHome.setSelected(true);
                mTabUser.setSelected(false);
                break;
            case R.id.home_tab_user:
                mViewPager.setCurrentItem(1);
                mTabHome.setSelected(false);
                mTabUser.setSelected(true);
                break;
            case R.id.home_tab_upload:
                // The uploader opens only from inside the login callback, and then only from the
                // camera permission's success callback.
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        new PermissionRequest(mContext, new PermissionRequest.CallBack() {
                            @Override
                            public void onSuccess() {
                                UploadPictureActivity.startAction(HomeActivity.this);
                            }
                        }).camera();
                    }
                });
                break;
        }
    }

    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press is
     * always far more than a second later.
     */
    private long exitTime = 0L;

    public void onBackPressed() {
        // Exit needs two presses within one second. A press at t shows the hint and stores t; a
        // press at t+600 ms sees 600 <= 1000 and finishes, while one at t+1500 ms shows the hint
        // again and resets the time.
        if (System.currentTimeMillis() - exitTime > 1000) {
            showSnackBar("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * Handles the two actions set up in registerReceiver, matching the notice action by the same
     * package-name prefix.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("service_download_failure")) {
                showSnackBar("版本更新失败");
            } else if (action.equals(getPackageName() + "refresh_notice")) {
                // A missing count extra reads as 0; both fragments get the same value, and each is
                // skipped while still null.
                int notifyCount = intent.getIntExtra("notifyCount", 0);
                if (mHomeFragment != null)
                    mHomeFragment.changeMsgStatus(notifyCount);
                if (mUserFragment != null)
                    mUserFragment.changeMsgStatus(notifyCount);
            }
        }
    }

    /**
     * Builds the filter from the download-failure action and the package-prefixed notice action,
     * then registers the shared mReceiver instance.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("service_download_failure");
        filter.addAction(SoftApplication.getContextObject().getPackageName() + "refresh_notice");
        this.registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any exception from unregistering or stopping the service is caught and printed, so
        // destruction carries on.
        try {
            unregisterReceiver(mReceiver);
            stopService(new Intent(SoftApplication.getContextObject(), NoticeService.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is tested first, and only with non-null data; its share result extra is
        // shown as-is.
        super.onActivityResult(requestCode, resultCode, data);
        // 分享回调
        if (requestCode == 1 && data != null) {
            String result = data.getStringExtra("weiboShareResult");
            showSnackBar(result);
        }
        // 上传作品 前往实名认证后回调
        else if (requestCode == UploadPictureActivity.REQUEST_UPLOAD_POSTS && resultCode == RESULT_OK) {
            // After a RESULT_OK return from the upload flow, the message follows the certification
            // status from LoginUserProvider: CERT_STATUS_OK gets the done tip, any other status
            // gets the to-do tip.
            if (LoginUserProvider.getCertStatus() == Constants.CERT_STATUS_OK)
                showSnackBar(getString(R.string.upload_posts_tip_cert_ok));
            else
                showSnackBar(getString(R.string.upload_posts_tip_cert_todo));
        }
    }

    /*********************************************************************************************/
    private HighLight mHighLight;

    private void showGuideTip() {
        // The flag is saved as soon as showGuide returns, so the guide is not started again on a
        // later launch even if it was left part way.
        boolean guide = PreUtil.loadBoolean("guide_home", false);
        if (!guide) {
            showGuide();
            PreUtil.saveBoolean("guide_home", true);
        }
    }

    private void showGuide() {
        // Built once; the three highlights are added only when the layout callback fires, after
        // the target views have been laid out.
        if (mHighLight == null) {
            mHighLight = new HighLight(this);
            mHighLight.setOnLayoutCallback(new HighLightInterface.OnLayoutCallback() {
                @Override
                public void onLayouted() {
                    // Three steps in order: sign entry, video entry, upload tab, each using a
                    // CircleLightShape with zero arguments; fixed offsets are multiplied by
                    // Screen.SCALE.
                    mHighLight.addHighLight(R.id.fragment_home_sign, R.layout.layout_tip_home_sign, new OnLeftPosCallback(-60 * Screen.SCALE), new CircleLightShape(0, 0, 0))
                            .addHighLight(R.id.fragment_home_video, R.layout.layout_tip_home_video, new HighLight.OnPosCallback() {
                                @Override
                                public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                    // Subtracts 128 and 138 scaled units from the right and bottom
                                    // margins; at a SCALE of 2, a rightMargin of 400 becomes 400 -
                                    // 256 = 144.
                                    marginInfo.rightMargin = rightMargin - 128 * Screen.SCALE;
                                    marginInfo.bottomMargin = bottomMargin - 138 * Screen.SCALE;
                                }
                            }, new CircleLightShape(0, 0, 0))
                            .addHighLight(R.id.home_tab_upload, R.layout.layout_tip_home_upload, new HighLight.OnPosCallback() {
                                @Override
                                public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                    // Divides the right margin by three and adds the tab's height
                                    // to the bottom margin; with rightMargin 300, bottomMargin 0
                                    // and a tab 150 high, the margins become 100 and 150.
                                    marginInfo.rightMargin = rightMargin / 3;
                                    marginInfo.bottomMargin = bottomMargin + rectF.height();
                                }
                            }, new CircleLightShape(0, 0, 0)).show();
                }
            }).autoRemove(false).intercept(true).enableNext();
            // Each time the guide moves on, the tip_upload_known button in the newly shown tip is
            // wired to advance to the next highlight.
            mHighLight.setOnNextCallback(new HighLightInterface.OnNextCallback() {
                @Override
                public void onNext(HightLightView hightLightView, View targetView, View tipView) {
                    View button = getView(tipView, R.id.tip_upload_known);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mHighLight.next();
                        }
                    });
                }
            });
        }
    }

    private void checkCertStatus() {
        UserInfoBean userInfo = LoginUserProvider.loadLocalUserInfo();
        // The prompt interval is a stored preference that defaults to 15 days in milliseconds:
        // 86400 × 15 × 1000 = 1,296,000,000. current is the time since the last prompt; with no
        // saved promptTime it equals the full current time, so the first check passes.
        long con = PreUtil.loadLong("X-YouKang-Cert-Days", (long) 86400 * 15 * 1000);
        long current = System.currentTimeMillis() - PreUtil.loadLong("promptTime", 0);
        // Applies when the profile is incomplete or certification is CERT_STATUS_NO. It also needs
        // is_prompt, which defaults to true and is set false by the cancel button, and at least
        // one full interval since the last prompt.
        if (!userInfo.is_complete() || userInfo.getCert_status() == Constants.CERT_STATUS_NO) {
            if (PreUtil.loadBoolean("is_prompt", true) && current >= con) {
                // The prompt time is stored before the dialog is built, so the next check waits a
                // full interval.
                PreUtil.saveLong("promptTime", System.currentTimeMillis());
                new CertPromptDialog(mContext)
                        .setMessage("医学影像再次提醒您：您的个人资料还未完善，填写相关信息查看更多精彩内容！")
                        .setCancelableOnTouchOutside(false)
                        .setConfirmBtnOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditUserInfoActivity.startAction(mContext);
                            }
                        })
                        .setCancelBtnOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PreUtil.saveBoolean("is_prompt", false);
                            }
                        });
            }
        }
    }

    /*********************************************************************************************/

    /**
     * 检索版本
     */
    private void checkVersion() {
        // Fetches VersionResp from the version URL; a failure is only logged.
        objectGetRequest(Urls.ANDROID_VERSION, VersionResp.class, new RequestCallback<VersionResp>() {
            @Override
            public void onSuccess(final VersionResp resp) {
                // Only a strictly newer version code goes on: a server version of 12 against an
                // installed 12 returns here.
                if (resp.getVersion() <= mSoftApplication.getAppVersionCode()) {
                    return;
                }
                // The update detail text goes into a padded TextView with 1.5 line spacing, used
                // as the dialog body.
                TextView textView = new TextView(mContext);
                textView.setPadding(0, 16, 0, 12);
                textView.setTextSize(16);
                textView.setLineSpacing(0, 1.5f);
                textView.setText(resp.getDetail());

                new MessageDialog(mContext).setTitle("版本升级").setTitleBackgroundResource(R.drawable.dialog_title_bg)
                        .setContent(textView)
                        .setConfirmBtnOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // On WiFi the download starts at once. Otherwise a second dialog
                                // either opens the WiFi settings or, on its cancel button, starts
                                // the same download. Each download passes "md5" as the check
                                // method and the response checksum as its value, then opens
                                // AboutActivity.
                                if (isWifi()) {
                                    startDownloadService(resp.getApk_url(), "md5", resp.getMd5sum());
                                    AboutActivity.startAction(mContext);
                                } else {
                                    new CommonDialog(mContext).buildMessageDialog()
                                            .setTitle("注意").setMessage("您当前使用的不是WiFi")
                                            .setCancelBtnText("任性一次").setConfirmBtnText("更改网络")
                                            .setConfirmBtnOnClick(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                                }
                                            })
                                            .setCancelBtnOnClick(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    startDownloadService(resp.getApk_url(), "md5", resp.getMd5sum());
                                                    AboutActivity.startAction(mContext);
                                                }
                                            });
                                }
                            }
                        });
            }

            @Override
            public void onFailure(String failStr) {
                LogE(failStr);
            }
        });
    }

    /**
     * 更新app
     */
    private void startDownloadService(String url, String method, String tag) {
        // Puts the three arguments into string extras under fixed keys and starts UpdateService.
        Intent intent = new Intent(mContext, UpdateService.class);
        intent.putExtra("download_url", url);
        intent.putExtra("check_method", method);
        intent.putExtra("check_value", tag);
        mContext.startService(intent);
    }
}
