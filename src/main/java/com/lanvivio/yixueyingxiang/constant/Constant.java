/*
 * Central table of server endpoint URLs, activity request codes and a download path. Every
 * endpoint is built by string concatenation onto ROOT when the class is first loaded, so all URLs
 * share one base address. Several entries end in "=" or "/" and expect the caller to append an id
 * or a path segment. The weibo revoke URL is the only absolute address that does not use ROOT.
 */
package com.lanvivio.yixueyingxiang.constant;

import android.os.Environment;

import com.lanvivio.yixueyingxiang.profile.ProfileVariablesImpl;

public class Constant {

    /**
     * Absolute address on the weibo API host, so it does not change with ROOT.
     */
    public final static String logout_weibo = "https://api.weibo.com/oauth2/revokeoauth2";

    /**
     * Starts with "&", so it only works appended to a URL that already has a "?" query, e.g.
     * getUpdate + "7" + next + 20 gives ROOT + "/v2/user_upload?userid=7&offset=20".
     */
    public static final String next = "&offset=";
    /**
     * Request codes for activity results. Each must differ from the others, because one
     * onActivityResult handler can only tell results apart by this number.
     */
    public static final int COMMENT_LOGIN_4RESULT = 800;
    public static final int ADMIRE_LOGIN_4RESULT = 801;
    public static final int HOME_ADMIRE_LOGIN_4RESULT = 802;
    public static final int REPLY_4RESULT = 804;

    /**
     * Evaluated once at class load from the external storage root, so a storage change afterwards
     * is not reflected here.
     */
    public static final String SAVE_PATH = Environment.getExternalStorageDirectory() + "/download";

    /**
     * ROOT is not final, but every URL below is concatenated during class initialization.
     * Assigning ROOT later leaves all the already-built constants pointing at the old base.
     */
    public static String ROOT = new ProfileVariablesImpl().getAppUrl();

    public static final String news = ROOT + "/news";
    public static final String getHomeData = ROOT + "/banners_feed";
    /**
     * Ends with "imageid=", so the caller appends the image id, e.g. getDetails + "42" gives ROOT
     * + "/v2/comment?imageid=42".
     */
    public static final String getDetails = ROOT + "/v2/comment?imageid=";
    //获取详情回复
    public static final String getDetails_cwreply = ROOT + "/cwreply?imageid=";
    /**
     * Like getCollect below, this takes the user id appended directly after "userid=".
     */
    public static final String getUpdate = ROOT + "/v2/user_upload?userid=";
    public static final String getCollect = ROOT + "/v2/user_favorite?userid=";



    public static final String getVersion = ROOT + "/android_version";
    /**
     * Expects the id appended after "pid=".
     */
    public static final String share = ROOT + "/share?pid=";

    public static final String register = ROOT + "/register";
    public static final String login = ROOT + "/login";
    public static final String favorite = ROOT + "/favorite";
    public static final String unfavorite = ROOT + "/unfavorite";
    public static final String modifyName = ROOT + "/modify_name";
    public static final String modifyPsw = ROOT + "/modify_password";
    public static final String forgetPsw = ROOT + "/forget_password";
    public static final String suggest = ROOT + "/suggest";
    public static final String crash = ROOT + "/crash";
    public static final String userNotice = ROOT + "/v2/user_notice";
    public static final String submitComment=ROOT+"/submit_comment";
    public static final String deleteImage=ROOT+"/delete_image";
    public static final String spamImage=ROOT+"/spam_image";
    public static final String deleteComment=ROOT+"/delete_comment";

    public static final String spamComment=ROOT+"/spam_comment";

    public static final String getToken=ROOT+"/get_token";
    //上传
    public static final String submitPosts=ROOT+"/submit_image";
    //oauth登录
    public static final String oauth_login = ROOT+"/oauth_login";
    //获取用户登录状态
    public static final String user_status = ROOT + "/user_status";
    //退出登陆
    public static final String logout = ROOT + "/logout";
    //向服务器申报医生身份认证
    public static final String submit_cert = ROOT + "/submit_cert";
    //向服务器发送用户修改的个人信息
    public static final String submit_profile = ROOT + "/submit_profile";
    //获取个人信息
    public static final String profile = ROOT + "/profile";
    //向手机发送验证码
    public static final String phone_code = ROOT + "/phone_code";
    //用手机号注册
    public static final String phone_register = ROOT + "/phone_register";
    //用手机号重置密码
    public static final String phone_reset_password = ROOT + "/phone_reset_password";
    //@用户时，根据关键字搜索用户
    public static final String search_user = ROOT + "/search_user";
    //发送邀请
    public static final String invite_answer = ROOT + "/invite_answer";
    public static final String userComment=ROOT+"/v2/user_comment";
    //修改上传信息
    public static final String editPosts=ROOT+"/submit_more_image";
    //获取分类列表配置
    public static final String getCategory=ROOT+"/home_category_list";
    //获取分类主页数据
    public static final String getCategoryFeed=ROOT+"/category_feed";
    //搜索接口
    public static final String getSearchFeed=ROOT+"/search_feed?q=";
    /**
     * Like the other plain endpoints, this has no query string. Parameters are sent in the request
     * body or added with a leading "?", not with next.
     */
    public static final String access_device_info=ROOT+"/access_device_info";
    //获取@用户列表
    public static final String at_users=ROOT+"/at_users";
    public static final String replyComment=ROOT+"/submit_replycomment";

    /**
     * The imagechallenge endpoints share the "/imagechallenge/" path prefix under ROOT.
     */
    public static final String imageChallengSelectmenu = ROOT+"/imagechallenge/selectmenu";
    public static final String imageChallengeList = ROOT+ "/imagechallenge/list";
    public static final String getImageChallengeDesc = ROOT+"/imagechallenge/description";
    public static final String getImageChallengeQues = ROOT+"/imagechallenge/questions";
    public static final String getImageChallengeViewCase = ROOT+"/imagechallenge/viewcase";
    public static final String submitAnswer = ROOT+"/imagechallenge/submitanswer";
    public static final String getScore =ROOT+ "/imagechallenge/score";
    public static final String review = ROOT+ "/imagechallenge/review";
    public static final String bindInfo = ROOT+"/bind_info";
    public static final String bindPhone = ROOT+"/phone_bind";
    public static final String bindEmail = ROOT+"/email_bind";
    public static final String authBind = ROOT+"/oauth_bind";
    //邀请好友汇总信息
    public static final String inviteFriendsSummary = ROOT+"/invitefriends/summary";
    //邀请好友详情
    public static final String inviteFriendsDetails = ROOT+"/invitefriends/details";
    //赠送话费
    public static final String refillPhone = ROOT+"/invitefriends/refill";
    //邀请好友链接
    public static final String invitefriends_url = ROOT+"/invitefriends/invite/";

}
