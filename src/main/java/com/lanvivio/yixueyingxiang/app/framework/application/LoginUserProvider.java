/*
 * Keeps the signed-in user's identity and profile on the device and drives the chat login tied to
 * it. A UserBean is held in a static field backed by the DoCacheUtil disk cache. The author id,
 * profile fields, check-in state, CSRF token and chat credentials live under separate PreUtil
 * keys, so the save and load methods must use the same key names. A login flow stores the id,
 * token and profile and calls loginIM. Logout blanks those keys, clears cookies and ends the chat
 * session. Every member is static, so all callers share one state.
 */
package com.lanvivio.yixueyingxiang.app.framework.application;

import android.text.TextUtils;
import android.webkit.CookieManager;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.lanvivio.yixueyingxiang.app.bean.CheckInBean;
import com.lanvivio.yixueyingxiang.app.bean.UserInfoBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.ImUserBean;
import com.lanvivio.yixueyingxiang.app.chatting.database.UserEntry;
import com.lanvivio.yixueyingxiang.app.framework.bean.UserBean;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.core.net.NetworkHeader;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.utils.DoCacheUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;

import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息Provider
 * 使用磁盘缓存
 */
public class LoginUserProvider {
    /**
     * Mirrors whether currentUser is present: true when a bean is loaded or saved, false when the
     * cache is empty or cleared.
     */
    public static boolean currentStatus;
    /**
     * In-memory copy of the cached bean; null until first loaded, and null again after cleanData.
     */
    private static UserBean currentUser;

    public static UserBean getCurrentUserBean() {
        // The disk cache is read only while the field is null, so a missing entry is looked up
        // again on every call until one is stored.
        if (currentUser == null) {
            currentUser = (UserBean) DoCacheUtil.get(SoftApplication.getContextObject())
                    .getAsObject("currentUserBean");

            if (currentUser != null) {
                currentStatus = true;
            } else {
                currentStatus = false;
            }
        }
        return currentUser;
    }

    public static void setCurrentUserBean(UserBean userBean) {
        // A null argument is ignored, leaving the previous user and status in place.
        if (userBean != null) {
            currentUser = userBean;
            DoCacheUtil.get(SoftApplication.getContextObject())
                    .put("currentUserBean", currentUser);
            currentStatus = true;
        }
    }

    public static void cleanData() {
        // Clears the whole DoCacheUtil cache, not only the user entry, before dropping the
        // in-memory copy.
        DoCacheUtil.get(SoftApplication.getContextObject())
                .clear();
        currentStatus = false;
        currentUser = null;
    }

    /**
     * 判断是否已经登录
     *
     * @return 是否登录
     */
    public static boolean isLogin() {
        int id = PreUtil.loadInt("author_id", 0);
        String cookie = CookieManager.getInstance().getCookie(Urls.LOGIN);
        // Both conditions must hold: a nonzero stored author id and a non-empty WebView cookie for
        // the login URL. After clearLocalUserInfo the id is 0, so this returns false even if a
        // cookie remains.
        return id != 0 && !TextUtils.isEmpty(cookie);
    }

    public static int getUserId() {
        // Returns 0 when no user has been saved or after logout, so 0 means no user.
        return PreUtil.loadInt("author_id", 0);
    }

    /**
     * 判断author_id是否当前登录用户
     *
     * @param author_id
     * @return
     */
    public static boolean isAuthor(int author_id) {
        int id = PreUtil.loadInt("author_id", 0);
        // With no stored user the id is 0, so isAuthor(0) returns true.
        return author_id == id;
    }

    /**
     * 退出登录
     */
    public static void logout() {
        // Preference keys are blanked first. The cast below relies on SoftApplication.onCreate
        // having installed a WebViewAgentCookieManager as the default CookieHandler.
        clearLocalUserInfo();

        WebViewAgentCookieManager cookieManager = (WebViewAgentCookieManager) CookieHandler.getDefault();
        cookieManager.clearCookies(); //清除cookie

        logoutIM();
    }

    /*****user*****/
    public static void saveAuthorId(int id) {
        PreUtil.saveInt("author_id", id);
    }

    public static void saveAuthorName(String name) {
        PreUtil.saveString("author_name", name);
    }

    public static void saveUserAccount(String account) {
        PreUtil.saveString("account", account);
    }

    public static String getUserAccount() {
        return PreUtil.loadString("account", "");
    }

    public static String getAuthorName() {
        return PreUtil.loadString("author_name", "");
    }

    public static UserBean loadAllLocalUserInfo() {
        UserBean userBean = new UserBean();
        // Built fresh from preferences on each call; it neither reads nor updates the cached
        // currentUser.
        userBean.setAuthor_id(PreUtil.loadInt("author_id", 0));
        userBean.setAuthor_name(PreUtil.loadString("author_name", ""));
        userBean.setUserInfoBean(loadLocalUserInfo());
        return userBean;
    }

    /*****userInfo*****/
    public static void saveUserInfo(UserInfoBean bean) {
        if (bean != null) {
            PreUtil.saveString("realName", bean.getReal_name());
            PreUtil.saveString("Sex", bean.getGender());
            PreUtil.saveString("titleName", bean.getJob_title());
            PreUtil.saveString("hospitalName", bean.getHospital());
            PreUtil.saveString("departmentName", bean.getDepartment());
            PreUtil.saveString("avatar", bean.getAvatar());
            // Stored as text so it can be read back with Integer.parseInt; for example, a status
            // of 2 becomes "2".
            PreUtil.saveString("cert_status", bean.getCert_status() + "");
            PreUtil.saveString("cert_deny_reason", bean.getCert_deny_reason());
            PreUtil.saveBoolean("is_complete", bean.is_complete());
            PreUtil.saveList("user_flags", bean.getFlags());
            CheckInBean checkInBean = bean.getCheckin();
            // The check-in keys are written only when the bean carries check-in data, so a null
            // keeps the previous values.
            if (checkInBean != null) {
                int count = checkInBean.getCount();
                int status = checkInBean.getStat();
                String recent = checkInBean.getRecent();
                PreUtil.saveInt("checkin_count", count);
                PreUtil.saveInt("checkin_stat", status);
                PreUtil.saveString("checkin_recent", recent);
            }
        }
    }

    /**
     * 存在签到状态
     *
     * @param checkinBean 签到信息
     */
    public static void saveCheckinStatus(CheckInBean checkinBean) {
        // Uses the same keys as the check-in part of saveUserInfo; a null argument changes
        // nothing.
        if (checkinBean != null) {
            int count = checkinBean.getCount();
            int status = checkinBean.getStat();
            String recent = checkinBean.getRecent();
            PreUtil.saveInt("checkin_count", count);
            PreUtil.saveInt("checkin_stat", status);
            PreUtil.saveString("checkin_recent", recent);
        }
    }

    public static void saveUserFlags(List<String> flags) {
        PreUtil.saveList("user_flags", flags);
    }

    public static void clearLocalUserInfo() {

        // Resets the identity, token, profile, check-in and chat keys to empty defaults so the
        // loaders see a signed-out user; the account and entrance keys are kept.
        PreUtil.saveInt("author_id", 0);
        PreUtil.saveString("author_name", "");
        PreUtil.saveString("X-CSRFToken", "");

        PreUtil.saveString("realName", "");
        PreUtil.saveString("Sex", "");
        PreUtil.saveString("titleName", "");
        PreUtil.saveString("hospitalName", "");
        PreUtil.saveString("departmentName", "");
        PreUtil.saveString("avatar", "");
        PreUtil.saveString("cert_status", "0");
        PreUtil.saveBoolean("is_complete", false);
        PreUtil.saveList("user_flags", new ArrayList<>());
        PreUtil.saveInt("checkin_count", 0);
        PreUtil.saveInt("checkin_stat", 0);
        PreUtil.saveString("checkin_recent", "");

        // Only the stored chat credentials are blanked here; the chat session itself is ended by
        // logoutIM.
        PreUtil.saveInt("im_id", 0);
        PreUtil.saveString("im_username", "");
        PreUtil.saveString("im_nickname", "");
        PreUtil.saveString("im_password", "");

        PreUtil.saveString("im_support_username", "");
        PreUtil.saveString("im_support_nickname", "");
    }

    public static UserInfoBean loadLocalUserInfo() {
        UserInfoBean bean = new UserInfoBean();
        bean.setUser_name(getAuthorName());
        bean.setReal_name(PreUtil.loadString("realName", ""));
        bean.setGender(PreUtil.loadString("Sex", ""));
        bean.setJob_title(PreUtil.loadString("titleName", ""));
        bean.setHospital(PreUtil.loadString("hospitalName", ""));
        bean.setDepartment(PreUtil.loadString("departmentName", ""));
        bean.setAvatar(PreUtil.loadString("avatar", ""));
        // Parses back the text written by saveUserInfo; the default "0" gives 0 when nothing was
        // saved.
        bean.setCert_status(Integer.parseInt(PreUtil.loadString("cert_status", "0")));
        bean.setCert_deny_reason(PreUtil.loadString("cert_deny_reason", ""));
        // Defaults to true when the key has never been written.
        bean.setIs_complete(PreUtil.loadBoolean("is_complete", true));
        List<String> flags = PreUtil.loadList("user_flags");

        // A CheckInBean is always attached, holding zeros and an empty string when nothing was
        // saved.
        CheckInBean checkInBean = new CheckInBean();
        int count = PreUtil.loadInt("checkin_count", 0);
        int status = PreUtil.loadInt("checkin_stat", 0);
        String recent = PreUtil.loadString("checkin_recent", "");
        checkInBean.setCount(count);
        checkInBean.setStat(status);
        checkInBean.setRecent(recent);

        bean.setCheckin(checkInBean);
        bean.setFlags(flags);

        return bean;
    }

    public static int getCertStatus() {
        return Integer.parseInt(PreUtil.loadString("cert_status", "0"));
    }

    /*****JMessageProfile*****/
    public static ImUserBean getJMessageUserInfo() {
        // Assembled from the keys written by saveJMessageUserProfile; after logout every field is
        // empty or 0.
        ImUserBean bean = new ImUserBean();
        bean.setId(PreUtil.loadInt("im_id", 0));
        bean.setUsername(PreUtil.loadString("im_username", ""));
        bean.setNickname(PreUtil.loadString("im_nickname", ""));
        bean.setPassword(PreUtil.loadString("im_password", ""));
        return bean;
    }

    public static void saveJMessageUserProfile(ImUserBean bean) {
        // Persists the server-issued chat credentials that loginIM uses; a null bean throws here.
        PreUtil.saveInt("im_id", bean.getId());
        PreUtil.saveString("im_username", bean.getUsername());
        PreUtil.saveString("im_nickname", bean.getNickname());
        PreUtil.saveString("im_password", bean.getPassword());
    }

    /**
     * 保存登录的入口
     *
     * @param auth 登录得到的auth
     */
    public static void saveEntrance(String auth) {
        // Null or empty auth leaves the stored entrance untouched.
        if (TextUtils.isEmpty(auth)) {
            return;
        }

        // The entrance is chosen from the last two characters. For example, "abc@w" ends in "@w"
        // and stores "wechat", while "abcd" ends in "cd" and falls through to "email".
        String suffix = auth.substring(auth.length() - 2, auth.length());
        switch (suffix) {
            case "@m":
                PreUtil.saveString("entrance", "phone");
                break;
            case "@w":
                PreUtil.saveString("entrance", "wechat");
                break;
            case "@t":
                PreUtil.saveString("entrance", "weibo");
                break;
            case "@y":
                PreUtil.saveString("entrance", "xctmr");
                break;
            default:
                PreUtil.saveString("entrance", "email");
                break;
        }
    }

    /**
     * token字段需要手动保存
     *
     * @param header Cookie
     */
    public static void saveToken(NetworkHeader header) {
        // Only the csrftoken attribute of the Set-Cookie value is kept, stored under X-CSRFToken.
        String cookies = header.get("Set-Cookie");
        if (!TextUtils.isEmpty(cookies)) {
            String[] cookie = cookies.split(";");
            for (int i = 0; i < cookie.length; i++) {
                String temp = cookie[i].trim();
                // Each trimmed part is split on '='. For "csrftoken=abc; Path=/" the parts are
                // [csrftoken, abc] and [Path, /], so only abc is saved; a part without exactly one
                // '=' is skipped.
                String[] pair = temp.split("=");
                if (pair.length != 2) {
                    continue;
                }
                String key = pair[0];
                //csrf-token
                if ("csrftoken".equals(key)) {
                    String value = pair[1];
                    PreUtil.saveString("X-CSRFToken", value);
                }
            }
        }
    }

    /*****JMessage*****/
    /**
     * 登录极光IM到服务器
     */
    public static void loginIM() {
        // No callback is passed, so the caller is not told of success or failure.
        loginIM(null);
    }

    public static void loginIM(IMLoginCallback callback) {
        // If the chat SDK already has a current user, no request is made and the callback is told
        // the login succeeded.
        if (JMessageClient.getMyInfo() == null) {
            RequestSender.objectGetRequest(Urls.JMESSAGE_PROFILE, ImUserBean.class, new RequestCallback<ImUserBean>() {
                @Override
                public void onSuccess(ImUserBean response) {
                    LogUtil.d("IM response=====>" + response);
                    // Credentials are persisted before the chat login, so they are kept even if
                    // that login fails.
                    LoginUserProvider.saveJMessageUserProfile(response);
                    LogUtil.d("--------------------->正在登陆IM");
                    //IM的登录
                    JMessageClient.login(response.getUsername(), response.getPassword(),
                            new BasicCallback() {
                                @Override
                                public void gotResult(int status, String desc) {
                                    // Status 0 means success. The user's name and app key are then
                                    // read from the SDK, and a local UserEntry row is created only
                                    // if none exists, which avoids duplicates.
                                    if (status == 0) {
                                        //登陆成功之后，首先看数据库里有没有保存过信息
                                        final String userName = JMessageClient.getMyInfo().getUserName();
                                        String userAppKey = JMessageClient.getMyInfo().getAppKey();
                                        if (UserEntry.getUser(userName, userAppKey) == null) { //如果没有，需要将极光sdk中的用户信息保存到本地数据库中
                                            UserEntry userEntry = new UserEntry(userName, userAppKey);
                                            userEntry.save();
                                        }
                                        if (callback != null) {
                                            callback.onLoginIM();
                                        }
                                    } else if (callback != null) {
                                        callback.onLoginFailure();
                                    }
                                }
                            });
                }

                @Override
                public void onFailure(String throwable) {
                    if (callback != null) {
                        callback.onLoginFailure();
                    }
                }
            });
        } else if (callback != null) {
            callback.onLoginIM();
        }
    }

    /**
     * 注销IM
     */
    public static void logoutIM() {
        LogUtil.d("----------------->logoutIM");
        JMessageClient.logout();
    }

    /**
     * Receives the result of loginIM: onLoginIM after a successful or already active login,
     * onLoginFailure when the profile request or the chat login fails.
     */
    public interface IMLoginCallback {
        void onLoginIM();

        void onLoginFailure();
    }
}
