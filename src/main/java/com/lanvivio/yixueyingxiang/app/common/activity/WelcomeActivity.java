/*
 * Launch screen. If the stored version code differs from the app's, it opens GuideActivity and
 * finishes. Otherwise it records a launch event, submits changed device info, and fetches the
 * profile for a logged-in user. It then starts a background thread that seeds the disease table
 * from a bundled JSON resource when the table is empty. That thread then runs cacheHomeData, whose
 * request's onFinish opens HomeActivity after one second. The home screen therefore opens only
 * after the database step, whether seeding succeeded or not.
 */
package com.lanvivio.yixueyingxiang.app.common.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.response.HomeResp;
import com.lanvivio.yixueyingxiang.app.bean.response.UserInfoResp;
import com.lanvivio.yixueyingxiang.app.bean.rest.DiseaseBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.RestListBean;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.DeviceManager;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.DataBaseHelper;
import com.lanvivio.yixueyingxiang.app.framework.core.dao.DaoGreendao;
import com.lanvivio.yixueyingxiang.app.framework.core.net.NetworkHeader;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class WelcomeActivity extends CommonActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBodyViews(View view) {
        // Resets the immersion bar before deciding which screen follows.
        mImmersionBar.reset().init();
        // On first launch nothing is stored, so 0 is compared and any nonzero version code shows
        // the guide.
        if (isGuide()) {
            openActivity(GuideActivity.class);
            finish();
        } else {
            initView();
        }
    }

    private void initView() {
        MobclickAgent.onEvent(mContext, "launch");
        if (LoginUserProvider.isLogin()) {
            if (DeviceManager.isDeviceInfoChanged()) {
                DeviceManager.submitDeviceInfo("WelcomeActivity");
            }
            fetchUserInfo();
        }
        // Database work runs off the main thread. cacheHomeData is called from this thread at the
        // end of initDatabase.
        new Thread(new Runnable() {
            public void run() {
                long dateTime = System.currentTimeMillis();
                initDatabase();
                LogD("初始化数据库耗时：" + (System.currentTimeMillis() - dateTime));
            }
        }).start();

    }

    private void fetchUserInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", LoginUserProvider.getUserId());
        // On success the profile data replaces the saved user info. A failure is only logged and
        // does not block launch.
        objectGetRequest(Urls.PROFILE, params, UserInfoResp.class, new RequestCallback<UserInfoResp>() {
            @Override
            public void onSuccess(UserInfoResp userInfoResp) {
                LoginUserProvider.saveUserInfo(userInfoResp.getData());
            }

            public void onFailure(String error) {
                LogE(error);
            }

        }.setTag("(WelcomeActivity)"));
    }

    public void cacheHomeData() {
        final long dateTime = System.currentTimeMillis();
        // onSuccess is empty. The request is used for its response headers and as the trigger in
        // onFinish that opens the home screen.
        objectGetRequest(Urls.BANNERS_FEED_HIGH, HomeResp.class, new RequestCallback<HomeResp>() {
            @Override
            public void onSuccess(HomeResp homeResp) {

            }

            @Override
            public void onFailure(String error) {
                LogUtil.e(error);
            }

            @Override
            public void parseHeaders(NetworkHeader headers) {
                super.parseHeaders(headers);
                String val = headers.get("X-YouKang-Cert-Days");
                // Only an all-digit header is used. Values above 1 become days in milliseconds, so
                // "30" gives 2,592,000,000. "0" or "1" falls back to 15 days (1,296,000,000). The
                // 24L keeps the multiplication in long, since 30 days in ms exceeds the int range.
                if (!TextUtils.isEmpty(val) && TextUtils.isDigitsOnly(val)) {
                    int day = Integer.parseInt(val);
                    PreUtil.saveLong("X-YouKang-Cert-Days", day > 1 ? day * 24L * 60 * 60 * 1000 : 15 * 24 * 60 * 60 * 1000L);
                }
            }

            @Override
            public void onFinish() {
                LogD("获取首页数据耗时-->" + (System.currentTimeMillis() - dateTime));
                openHomeActivity();
            }
        }.setTag("(WelcomeActivity)"));
    }

    private void openHomeActivity() {
        // Waits one second before opening the home screen and closing this one.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                openActivity(HomeActivity.class);
                finish();
            }
        }, 1000);
    }


    private void initDatabase() {
        long dbDiseaseCount = DaoGreendao.getDaoSession().getDiseaseBeanDao().queryBuilder().count();
        // Seeds only when the disease table has no rows, so a populated database is never
        // reloaded.
        if (dbDiseaseCount == 0) {
            LogD("数据库无数据,需要初始化");
            String dbDate = getDate();
            // The short-circuit skips loading when no date is found. DB_DATE is saved only after a
            // successful load.
            if (!TextUtils.isEmpty(dbDate) && loadDataToDatabase()) {
                PreUtil.saveString("DB_DATE", dbDate);
            }
        } else {
            LogD("数据库有数据,无需初始化");
        }
        cacheHomeData();
    }

    /**
     * Reads the whole raw resource into memory in 32 KB chunks, parses it with Gson into a
     * RestListBean, and saves its results. Any exception returns false, and the finally block
     * closes both streams.
     */
    private boolean loadDataToDatabase() {
        InputStream inputStream = mContext.getResources().openRawResource(R.raw.diseases);
        ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
        BufferedOutputStream outStream = new BufferedOutputStream(tempStream);
        try {
            byte[] data = new byte[1024 * 32];
            int count;
            // read returns -1 at end of stream, which ends the loop.
            while ((count = inputStream.read(data)) > 0) {
                outStream.write(data, 0, count);
            }
            // BufferedOutputStream holds bytes until flushed. Without this, the final buffered
            // chunk would be missing from tempStream.
            outStream.flush();
            String contents = tempStream.toString();
            Gson gson = new Gson();
            RestListBean<DiseaseBean> diseasesList = gson.fromJson(contents, new TypeToken<RestListBean<DiseaseBean>>() {
            }.getType());
            DataBaseHelper.save(diseasesList.getResults());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Returns null when the DB_DATE key is absent and "" on an exception. The caller treats both
     * as empty through TextUtils.isEmpty.
     */
    private String getDate() {
        Properties prop = new Properties();
        InputStream inputStream = mContext.getResources().openRawResource(R.raw.date);
        try {
            prop.load(inputStream);
            return prop.getProperty("DB_DATE");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return "";
    }

    private boolean isGuide() {
        return mSoftApplication.getAppVersionCode() != PreUtil.loadInt("version_code", 0);
    }

    @Override
    public int getHeadViewId() {
        return 0;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void onClickEvent(int viewId, View v) {
    }
}
