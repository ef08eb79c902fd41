/*
 * A TextView that, whenever non-empty text is set, scans it with a list of regex modes, swaps each
 * match for a short label and makes that label a clickable span whose colour changes while
 * pressed. setText registers the modes lazily, then makeSpannableString runs matchedRanges (with
 * overlaps removed by filter) and replace, which rewrites the text and shifts each item's offsets.
 * LinkTouchMovementMethod tracks the pressed span and hands clicks to it, and the span calls the
 * current OnClickAutoLinkListener. The shared linkHit flag is cleared by onTouchEvent, set by the
 * default listener and read by performClick.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.baike.activity.DiseaseDetailActivity;
import com.lanvivio.yixueyingxiang.app.bean.UserInfoBean;
import com.lanvivio.yixueyingxiang.app.bean.VideoBean;
import com.lanvivio.yixueyingxiang.app.bean.response.UserInfoResp;
import com.lanvivio.yixueyingxiang.app.bean.rest.SlideBean;
import com.lanvivio.yixueyingxiang.app.challenge.activity.ChallengeDetailActivity;
import com.lanvivio.yixueyingxiang.app.courseware.activity.CourseWareDetailActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.constants.Constants;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.utils.ToastUtil;
import com.lanvivio.yixueyingxiang.app.mine.activity.AboutActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.AccountBindActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.AuthActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.CheckInActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.EditUserInfoActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.InviteFriendsWebActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.UserCollectActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.UserCommentActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.UserPostsActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.duiba.DuibaCreditActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.PersonalActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;
import com.lanvivio.yixueyingxiang.app.video.activity.BrowserActivity;
import com.lanvivio.yixueyingxiang.app.video.activity.VideoDetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义对链接或key进行高亮显示的TextView
 */

public class AutoLinkTextView extends AppCompatTextView {

    /**
     * Tag for the error logged when a mode has no usable regex.
     */
    static final String TAG = AutoLinkTextView.class.getSimpleName();

    /**
     * Default click handler, replaceable through setOnClickAutoLinkListener. It receives the
     * item's original matched text, not the label shown on screen, so link ids and addresses are
     * still available here.
     */
    private OnClickAutoLinkListener mOnClickAutoLinkListener = new OnClickAutoLinkListener() {
        @Override
        public void onAutoLinkClick(AutoLinkItem autoLinkItem) {
            // Marks this touch as a link click so performClick reports it handled without running
            // the view's own click listener; a listener installed via setOnClickAutoLinkListener
            // does not set this flag.
            linkHit = true;
            // The mode is the Regex enum constant's name, so each case label must equal a constant
            // name such as NEW_VIDEO.
            String mode = autoLinkItem.autoLinkMode.mode.toUpperCase();
            String matchedText = autoLinkItem.matchedText.trim();
            switch (mode) {
                case "PHONE": {
                    // The new-task flag lets startActivity work from a context that is not an
                    // Activity.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + matchedText))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    break;
                }
                // Email addresses are copied to the clipboard, labelled with the app's package
                // name, and a toast saying "copied" is shown.
                case "EMAIL":
                    ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                            .setPrimaryClip(ClipData.newPlainText(getContext().getPackageName(), matchedText));
                    ToastUtil.show("已复制");
                    break;
                case "URL":
                    BrowserActivity.startAction(getContext(), matchedText);
                    break;
                case "MENTION": {
                    // Mentions match with their leading @, which is removed so only the name is
                    // sent as the last_name query parameter.
                    if (matchedText.startsWith("@")) {
                        matchedText = matchedText.substring(1);
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("last_name", matchedText);
                    final String userName = matchedText;
                    // The profile is fetched asynchronously; a failure is ignored silently, and a
                    // response without data shows a "user does not exist" toast.
                    RequestSender.objectGetRequest(Urls.PROFILE, params, UserInfoResp.class,
                            new RequestCallback<UserInfoResp>() {
                                @Override
                                public void onSuccess(UserInfoResp resp) {
                                    UserInfoBean data = resp.getData();
                                    if (data != null) {
                                        // The opened profile carries the mentioned name rather
                                        // than the name returned by the server.
                                        data.setUser_name(userName);
                                        PersonalActivity.startAction(AutoLinkTextView.this.getContext(), data);
                                    } else {
                                        ToastUtil.show("用户不存在");
                                    }
                                }

                                @Override
                                public void onFailure(String error) {
                                }
                            });
                    break;
                }
                case "POSTS": {
                    String id = getUrlId(matchedText);
                    if (!TextUtils.isEmpty(id)) {
                        PostsDetailsActivity.startAction(getContext(), id);
                    }
                    break;
                }
                case "DISEASES": {
                    String id = getUrlId(matchedText);
                    if (!TextUtils.isEmpty(id)) {
                        // The id is parsed as an integer, so these links need only digits after
                        // the type segment.
                        DiseaseDetailActivity.startAction(getContext(), Integer.valueOf(id), "");
                    }
                    break;
                }
                case "CHALLENGE": {
                    String id = getUrlId(matchedText);
                    if (!TextUtils.isEmpty(id)) {
                        ChallengeDetailActivity.startAction(getContext(), Integer.valueOf(id));
                    }
                    break;
                }
                case "SLIDES": {
                    String id = getUrlId(matchedText);
                    if (!TextUtils.isEmpty(id)) {
                        SlideBean bean = new SlideBean();
                        bean.setId(Integer.valueOf(id));
                        CourseWareDetailActivity.startAction(getContext(), bean);
                    }
                    break;
                }
                case "VIDEO": {
                    String id = getUrlId(matchedText);
                    if (!TextUtils.isEmpty(id)) {
                        // These video links open a web page built from the root URL, while
                        // NEW_VIDEO below opens the native detail screen with a VideoBean carrying
                        // only the id.
                        BrowserActivity.startAction(getContext(), Urls.ROOT + "/video/" + id);
                    }
                    break;
                }
                case "NEW_VIDEO": {
                    String id = getUrlId(matchedText);
                    if (!TextUtils.isEmpty(id)) {
                        VideoBean bean = new VideoBean();
                        bean.setId(Integer.parseInt(id));
                        VideoDetailActivity.startAction(getContext(), bean);
                    }
                    break;
                }
                case "CHECKIN":
                    CheckInActivity.startAction(getContext());
                    break;
                case "INVITEFRIENDS":
                    InviteFriendsWebActivity.startAction(getContext(), Urls.INVITE_FRIENDS);
                    break;
                case "ABOUT":
                    AboutActivity.startAction(getContext());
                    break;
                case "CREDITMALL":
                    // Each account-related case starts its screen only from the LoginCallback
                    // handed to LoginUtilActivity.checkLogin, never directly from this switch.
                    LoginUtilActivity.checkLogin(getContext(), new LoginUtilActivity.LoginCallback() {
                        @Override
                        public void onLogin() {
                            // Two colour strings and the login URL are passed through unchanged to
                            // the credit-mall screen.
                            DuibaCreditActivity.startAction(AutoLinkTextView.this.getContext(), "#ffffff", "#666666",
                                    Urls.DUIBA_LOGIN);
                        }
                    });
                    break;
                case "PERSONALPOSTS":
                    LoginUtilActivity.checkLogin(getContext(), new LoginUtilActivity.LoginCallback() {
                        @Override
                        public void onLogin() {
                            // The current user's id is read when onLogin runs, not when the link
                            // is tapped.
                            UserPostsActivity.startAction(AutoLinkTextView.this.getContext(),
                                    LoginUserProvider.getUserId(), "我");
                        }
                    });
                    break;
                case "FAVORITEPOSTS":
                    LoginUtilActivity.checkLogin(getContext(), new LoginUtilActivity.LoginCallback() {
                        @Override
                        public void onLogin() {
                            UserCollectActivity.startAction(AutoLinkTextView.this.getContext(),
                                    LoginUserProvider.getUserId(), "我");
                        }
                    });
                    break;
                case "COMMENT":
                    LoginUtilActivity.checkLogin(getContext(), new LoginUtilActivity.LoginCallback() {
                        @Override
                        public void onLogin() {
                            UserCommentActivity.startAction(AutoLinkTextView.this.getContext(),
                                    LoginUserProvider.getUserId(), "我");
                        }
                    });
                    break;
                case "PROFILE":
                    LoginUtilActivity.checkLogin(getContext(), new LoginUtilActivity.LoginCallback() {
                        @Override
                        public void onLogin() {
                            EditUserInfoActivity.startAction(AutoLinkTextView.this.getContext());
                        }
                    });
                    break;
                case "BIND":
                    LoginUtilActivity.checkLogin(getContext(), new LoginUtilActivity.LoginCallback() {
                        @Override
                        public void onLogin() {
                            AccountBindActivity.startAction(AutoLinkTextView.this.getContext());
                        }
                    });
                    break;
                case "AUTH":
                    LoginUtilActivity.checkLogin(getContext(), new LoginUtilActivity.LoginCallback() {
                        @Override
                        public void onLogin() {
                            // Uses the locally stored user record; if none is stored, or its
                            // status matches none of the three constants, the tap does nothing.
                            UserInfoBean bean = LoginUserProvider.loadLocalUserInfo();
                            if (bean != null) {
                                // 0: not certified, 1: under review, 2: certified
                                int certStatus = bean.getCert_status();
                                if (certStatus == Constants.CERT_STATUS_NO) {
                                    AuthActivity.startAction(AutoLinkTextView.this.getContext());
                                } else if (certStatus == Constants.CERT_STATUS_TODO) {
                                    ToastUtil.show("审核中，请耐心等待");
                                } else if (certStatus == Constants.CERT_STATUS_OK) {
                                    ToastUtil.show("已认证");
                                }
                            }
                        }
                    });
                    break;
                // Hashtags take no action, the same as any unknown mode.
                case "HASHTAG":
                default:
                    break;
            }
        }
    };

    /**
     * Registered modes, kept in registration order. matchedRanges collects hits mode by mode in
     * this order, and filter keeps the earlier item when two clashing hits have equal length, so
     * this order decides ties.
     */
    private List<AutoLinkMode> mAutoLinkModes;

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * True when the current touch ended in a link click; it is reset at the start of every touch
     * event.
     */
    public boolean linkHit;

    {
        // Instance initialisers run only after the superclass constructor returns, so a setText
        // call made during TextView construction sees this list as null; setText guards against
        // that.
        mAutoLinkModes = new ArrayList<>();
    }

    private void initRegex() {
        addAutoLinkMode(Regex.EMAIL, "邮箱", "@");
        addAutoLinkMode(Regex.URL, "网络链接", "");
        addAutoLinkMode(Regex.MENTION, "", "@");
        addAutoLinkMode(Regex.POSTS, "帖子", "yxyx://image/");
        addAutoLinkMode(Regex.DISEASES, "百科");
        addAutoLinkMode(Regex.CHALLENGE, "病例挑战");
        addAutoLinkMode(Regex.SLIDES, "课件");
        addAutoLinkMode(Regex.VIDEO, "视频");
        addAutoLinkMode(Regex.NEW_VIDEO, "视频");
        addAutoLinkMode(Regex.CHECKIN, "打卡");
        addAutoLinkMode(Regex.INVITEFRIENDS, "邀请好友");
        addAutoLinkMode(Regex.ABOUT, "关于我们");
        addAutoLinkMode(Regex.CREDITMALL, "积分商城");
        addAutoLinkMode(Regex.PERSONALPOSTS, "我的帖子");
        addAutoLinkMode(Regex.FAVORITEPOSTS, "我的收藏");
        addAutoLinkMode(Regex.COMMENT, "我的评论");
        addAutoLinkMode(Regex.PROFILE, "编辑资料");
        addAutoLinkMode(Regex.BIND, "绑定账号");
        addAutoLinkMode(Regex.AUTH, "认证");
    }

    /**
     * Empty or null text skips all processing and keeps whatever movement method was set before.
     */
    public void setText(CharSequence text, BufferType type) {
        if (!TextUtils.isEmpty(text)) {
            // Null only when setText runs from the superclass constructor, before the field
            // initialisers.
            if (mAutoLinkModes == null) {
                mAutoLinkModes = new ArrayList<>();
            }
            if (mAutoLinkModes.isEmpty()) {
                initRegex();
            }
            if (text instanceof String) {
                // Plain Strings get a left-to-right mark in front. The link patterns refuse a
                // match starting at index 0, so without this character a link at the very start of
                // the text would not be found. The mark also shifts every offset by one; Spanned
                // input is not prefixed.
                text = "\u200E" + text;
            }
            // The result is a SpannableString even when nothing matched.
            text = makeSpannableString(text);

            // A fresh movement method per call; it turns touches into span clicks and press
            // highlighting.
            setMovementMethod(new LinkTouchMovementMethod());
        }
        super.setText(text, type);
    }

    public AutoLinkTextView addAutoLinkMode(Regex regex, String showText) {
        // The flag defaults to the lowercase enum name, so DISEASES gives "diseases", and text
        // without that substring skips the regex entirely.
        addAutoLinkMode(regex, showText, regex.name().toLowerCase());
        return this;
    }

    public AutoLinkTextView addAutoLinkMode(Regex regex, String showText, String flag) {
        // Every mode is drawn in the theme colour and turns gray while pressed.
        int normalTextColor = getContext().getResources().getColor(R.color.theme_color);
        int selectedTextColor = Color.GRAY;
        // Regex.toString returns the pattern, not the constant name; the name is stored separately
        // as the mode key used by the click switch.
        mAutoLinkModes.add(new AutoLinkMode(regex.name(), regex.toString(), showText, flag, normalTextColor, selectedTextColor));
        return this;
    }

    /**
     * Function to set a function that will be called when one of the REGEX matching words are clicked
     *
     * @param mOnClickAutoLinkListener AutoLinkOnClickListener set an autoLinkOnClickListener.
     * @return AutoLinkTextView
     */
    public AutoLinkTextView setOnClickAutoLinkListener(OnClickAutoLinkListener mOnClickAutoLinkListener) {
        // Affects spans created both before and after this call, because each span reads the field
        // only when clicked.
        this.mOnClickAutoLinkListener = mOnClickAutoLinkListener;
        return this;
    }

    /*
     Function to take the string and set the span at the matched REGEX groups.
     */
    private SpannableString makeSpannableString(CharSequence text) {
        // Matches are found on the text as given. replace then rewrites the text and moves each
        // item's offsets onto it, so the spans use the adjusted ranges.
        List<AutoLinkItem> matchedRanges = matchedRanges(text);
        CharSequence replaceText = replace(text, matchedRanges);
        SpannableString spannableString = new SpannableString(replaceText);
        for (final AutoLinkItem autoLinkItem : matchedRanges) {
            // The span captures the item, whose matchedText still holds the original link rather
            // than the label.
            TouchableSpan clickableSpan = new TouchableSpan(autoLinkItem.autoLinkMode) {
                @Override
                public void onClick(View view) {
                    if (mOnClickAutoLinkListener != null) {
                        mOnClickAutoLinkListener.onAutoLinkClick(autoLinkItem);
                    }
                }
            };
            int endPoint = spannableString.length();
            // A span is set only if its range lies inside the rewritten text; an item whose
            // offsets fall outside it stays unclickable.
            if (endPoint > autoLinkItem.startPoint && endPoint >= autoLinkItem.endPoint) {
                spannableString.setSpan(clickableSpan, autoLinkItem.startPoint, autoLinkItem.endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /*
     * Function to match the REGEX with the string and return a list of found ranges.
     */
    private List<AutoLinkItem> matchedRanges(CharSequence text) {
        List<AutoLinkItem> autoLinkItems = new LinkedList<>();
        for (AutoLinkMode autoLinkMode : mAutoLinkModes) {
            String regex = autoLinkMode.regex;
            if (TextUtils.isEmpty(regex) && regex.length() < 3) {
                Log.e(TAG, autoLinkMode.mode + " is not a valid regex");
                continue;
            }
            // Cheap substring check before compiling: a mode with a non-empty flag is skipped
            // unless the text contains that flag, so EMAIL and MENTION need "@".
            if (!TextUtils.isEmpty(autoLinkMode.flag) && !text.toString().contains(autoLinkMode.flag)) {
                continue;
            }
            // The pattern is compiled anew on every call.
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {

                // Phone hits shorter than eight characters, such as "1234567", are discarded.
                if (autoLinkMode.mode.equals("PHONE") && matcher.group().length() < MIN_PHONE_NUMBER_LENGTH) {
                    continue;
                }
                // Offsets refer to the text as passed in, including any leading mark.
                AutoLinkItem item = new AutoLinkItem(autoLinkMode, matcher.group(), matcher.start(), matcher.end());
                autoLinkItems.add(item);
            }
        }
        // Items are in mode order, not position order, until replace sorts them.
        return filter(autoLinkItems);
    }

    /*
     * Helper function to filter overlapping matches, dropping the shorter one of each overlapping pair.
     */
    private List<AutoLinkItem> filter(List<AutoLinkItem> list) {
        for (int i = list.size() - 1; i >= 1; i--) {
            AutoLinkItem current = list.get(i);
            int currentStart = current.startPoint;
            int currentEnd = current.endPoint;
            // Removals are collected first so the inner loop reads the list with stable indices.
            List<AutoLinkItem> needToRemove = new ArrayList<>();
            for (int j = i - 1; j >= 0; j--) {
                AutoLinkItem previous = list.get(j);
                int previousStart = previous.startPoint;
                boolean isCurrentStartIn = currentStart > previousStart && currentStart < previous.endPoint;
                boolean isCurrentEndIn = currentEnd > previous.startPoint && currentEnd < previous.endPoint;
                boolean isPreviousEnclosed = currentStart <= previousStart && currentEnd >= previous.endPoint;
                if (isCurrentStartIn || isCurrentEndIn || isPreviousEnclosed) {
                    needToRemove.add(current.getMatchedText().length() <= previous.getMatchedText().length() ? current : previous);
                }
            }
            for (AutoLinkItem autoLinkItem : needToRemove) {
                // The same item can be queued more than once, for example the current item
                // clashing with several earlier ones, so only items still present are removed.
                if (list.contains(autoLinkItem)) {
                    list.remove(autoLinkItem);
                }
            }
            // Removals can shrink the list below i; clamping keeps the next index valid. When an
            // earlier item was removed, the current one slides to i-1 and is checked again against
            // the remaining earlier items.
            i = Math.min(i, list.size());
        }
        return list;
    }

    private CharSequence replace(CharSequence text, List<AutoLinkItem> matchedRanges) {
        int diff;
        // Sorting by start lets each replacement shift only the items at or after it.
        Collections.sort(matchedRanges);
        for (int i = 0; i < matchedRanges.size(); i++) {
            AutoLinkItem item = matchedRanges.get(i);
            String showText = item.getAutoLinkMode().showText;
            // Items with empty labels, such as mentions, keep their text; their offsets move only
            // through shifts from earlier replacements.
            if (TextUtils.isEmpty(showText)) {
                continue;
            }
            int start = item.startPoint;
            int end = item.endPoint;
            // String concatenation makes the text a plain String, so spans carried by Spanned
            // input are lost once any label is substituted.
            text = text.subSequence(0, start) + showText + text.subSequence(end, text.length());
            diff = showText.length() - item.matchedText.length();
            item.startPoint = item.startPoint - diff;
            for (int j = i; j < matchedRanges.size(); j++) {
                AutoLinkItem next = matchedRanges.get(j);
                next.startPoint = next.startPoint + diff;
                next.endPoint = next.endPoint + diff;
            }
        }
        return text;
    }

    @Override
    public boolean performClick() {
        // Reports a link tap as handled and, by short-circuiting, skips the view's own click
        // listener for it.
        if (linkHit || super.performClick()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared before the superclass passes the event to the movement method, so only a link
        // click during this touch can set it.
        linkHit = false;
        boolean res = super.onTouchEvent(event);
        return res;
    }

    /**
     * Callback receiving the clicked item with its mode and original matched text.
     */
    interface OnClickAutoLinkListener {
        void onAutoLinkClick(AutoLinkItem autoLinkItem);
    }


    /**
     * Span whose colour depends on its press state; its click behaviour is supplied per item in
     * makeSpannableString.
     */
    abstract class TouchableSpan extends ClickableSpan {

        int normalTextColor;
        int pressedTextColor;
        boolean isUnderLineEnabled;
        /**
         * Toggled by LinkTouchMovementMethod and read on the next draw.
         */
        boolean isPressed;

        TouchableSpan(AutoLinkMode autoLinkMode) {
            this.normalTextColor = autoLinkMode.normalTextColor;
            this.pressedTextColor = autoLinkMode.selectedTextColor;
            this.isUnderLineEnabled = autoLinkMode.isUnderLineEnabled;
        }

        void setPressed(boolean isPressed) {
            this.isPressed = isPressed;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // bgColor 0 removes any background highlight; underlining follows the mode, which the
            // AutoLinkMode constructor sets to false.
            ds.setColor(isPressed ? pressedTextColor : normalTextColor);
            ds.bgColor = 0;
            ds.setUnderlineText(isUnderLineEnabled);
        }
    }

    private enum Regex {
        PHONE(Patterns.PHONE.pattern()), EMAIL(Patterns.EMAIL_ADDRESS.pattern()),
        URL("(?!^|[\\s.:;?\\-\\]<\\(])" + "((https?://|www\\.|pic\\.)[-\\w;/?:@&=+$\\|\\_.!~*\\|'()\\[\\]%#,☺]+[\\w/#](\\(\\))?)"
                + "(?=$|[\\s',\\|\\(\\).:;?\\-\\[\\]>\\)])"),
        HASHTAG(REGEX_PREFIX + "#" + REGEX_SUFFIX),
        MENTION(REGEX_PREFIX + "@" + REGEX_SUFFIX),
        POSTS(REGEX_PREFIX + "yxyx://image/" + REGEX_SUFFIX),
        DISEASES(REGEX_PREFIX + "yxyx://diseases/" + REGEX_SUFFIX),
        CHALLENGE(REGEX_PREFIX + "yxyx://imagechallenge/" + REGEX_SUFFIX),
        SLIDES(REGEX_PREFIX + "yxyx://slides/" + REGEX_SUFFIX),
        VIDEO(REGEX_PREFIX + "yxyx://video/" + REGEX_SUFFIX),
        NEW_VIDEO(REGEX_PREFIX + "yxyx://new_video/" + REGEX_SUFFIX),
        CHECKIN(REGEX_PREFIX + "yxyx://checkin" + REGEX_SUFFIX),
        INVITEFRIENDS(REGEX_PREFIX + "yxyx://invitefriends" + REGEX_SUFFIX),
        ABOUT(REGEX_PREFIX + "yxyx://about" + REGEX_SUFFIX),
        CREDITMALL(REGEX_PREFIX + "yxyx://creditmall" + REGEX_SUFFIX),
        PERSONALPOSTS(REGEX_PREFIX + "yxyx://personalposts" + REGEX_SUFFIX),
        FAVORITEPOSTS(REGEX_PREFIX + "yxyx://favoriteposts" + REGEX_SUFFIX),
        COMMENT(REGEX_PREFIX + "yxyx://comment" + REGEX_SUFFIX),
        PROFILE(REGEX_PREFIX + "yxyx://profile" + REGEX_SUFFIX),
        BIND(REGEX_PREFIX + "yxyx://bind" + REGEX_SUFFIX),
        AUTH(REGEX_PREFIX + "yxyx://auth" + REGEX_SUFFIX);

        private String regex;

        Regex(String regex) {
            this.regex = regex;
        }

        /**
         * Returns the pattern, which addAutoLinkMode stores as the mode's regex.
         */
        public String toString() {
            return regex;
        }
    }

    /**
     * Per-mode settings, copied into every span and consulted by matchedRanges and replace.
     */
    private class AutoLinkMode {
        /**
         * Enum constant name; it is also the key used by the click switch.
         */
        String mode;
        String regex;
        /**
         * Label that replaces the match on screen; an empty label keeps the matched text.
         */
        String showText;
        /**
         * Substring that must occur in the text before the regex is tried; an empty flag means the
         * regex is always tried.
         */
        String flag;
        int normalTextColor = Color.BLUE;
        int selectedTextColor = Color.LTGRAY;
        boolean isUnderLineEnabled = false;

        AutoLinkMode(String mode, String regex, String showText, String flag, int normalTextColor, int selectedTextColor) {
            this.mode = mode;
            this.regex = regex;
            this.showText = showText;
            this.flag = flag;
            this.normalTextColor = normalTextColor;
            this.selectedTextColor = selectedTextColor;
            isUnderLineEnabled = false;
        }
    }

    /**
     * One match: its mode, its original text, and a range that replace rewrites onto the displayed
     * text.
     */
    class AutoLinkItem implements Comparable<AutoLinkItem> {
        private AutoLinkMode autoLinkMode;
        private String matchedText;
        /**
         * Mutable: first an offset into the input text, then into the text after label
         * substitution.
         */
        private int startPoint;
        private int endPoint;

        AutoLinkItem(AutoLinkMode autoLinkMode, String matchedText, int startPoint, int endPoint) {
            this.autoLinkMode = autoLinkMode;
            this.matchedText = matchedText;
            this.startPoint = startPoint;
            this.endPoint = endPoint;
        }

        AutoLinkMode getAutoLinkMode() {
            return autoLinkMode;
        }

        String getMatchedText() {
            return matchedText;
        }

        @Override
        public int compareTo(AutoLinkItem another) {
            // Orders items by ascending start for the sort in replace.
            return another.startPoint < startPoint ? 1 : -1;
        }

        @Override
        public String toString() {
            return "AutoLinkItem{" +
                    "autoLinkMode=" + autoLinkMode +
                    ", matchedText='" + matchedText + '\'' +
                    ", startPoint=" + startPoint +
                    ", endPoint=" + endPoint +
                    '}';
        }
    }

    private static final int MIN_PHONE_NUMBER_LENGTH = 8;

    /**
     * Negative lookahead: a match may not start at index 0, at whitespace or at the end of input.
     * These are compile-time constants, so the enum above can use them even though they are
     * declared later.
     */
    private static final String REGEX_PREFIX = "(?!^|\\s|$)";
    /**
     * Letters of any script, digits and underscore; this is how ids and trailing words are
     * absorbed into a link.
     */
    private static final String REGEX_SUFFIX = "[\\p{L}0-9_]*";

    /**
     * Touch handler that keeps at most one pressed span per gesture.
     */
    private class LinkTouchMovementMethod extends LinkMovementMethod {

        /**
         * Span pressed at ACTION_DOWN; cleared when the finger leaves it or the gesture ends.
         */
        private TouchableSpan pressedSpan;

        @Override
        public boolean onTouchEvent(TextView textView, final Spannable spannable, MotionEvent event) {

            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {

                pressedSpan = getPressedSpan(textView, spannable, event);
                if (pressedSpan != null) {
                    pressedSpan.setPressed(true);
                    // Selecting the span's range highlights it while it redraws in its pressed
                    // colour.
                    Selection.setSelection(spannable, spannable.getSpanStart(pressedSpan), spannable.getSpanEnd(pressedSpan));
                }
            } else if (action == MotionEvent.ACTION_MOVE) {

                TouchableSpan touchedSpan = getPressedSpan(textView, spannable, event);
                // Leaving the span cancels the press, so lifting the finger elsewhere will not
                // click it.
                if (pressedSpan != null && touchedSpan != pressedSpan) {
                    pressedSpan.setPressed(false);
                    pressedSpan = null;
                    Selection.removeSelection(spannable);
                }
            } else {
                // Up, cancel and other actions reach here. The event goes to LinkMovementMethod
                // only while a span is still pressed; on ACTION_UP that class invokes onClick of
                // the span under the finger.
                if (pressedSpan != null) {
                    pressedSpan.setPressed(false);
                    super.onTouchEvent(textView, spannable, event);
                }
                pressedSpan = null;
                Selection.removeSelection(spannable);
            }
            // Every event is reported as handled, including touches outside any link.
            return true;
        }

        private TouchableSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {

            // Converts the touch point to layout coordinates by removing padding and adding
            // scroll, then maps it to a line and a character offset.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            // A touch past the end of a line maps to the nearest offset on that line.
            int off = layout.getOffsetForHorizontal(line, x);

            TouchableSpan[] touchedSpans = spannable.getSpans(off, off, TouchableSpan.class);
            // Returns the first TouchableSpan covering that offset, or null if none does.
            return touchedSpans.length > 0 ? touchedSpans[0] : null;
        }
    }

    private String getUrlId(String url) {
        // yxyx://diseases/边界
        url = url.substring(7);
        String type = "";
        // The type is everything up to the first '/', such as "diseases".
        for (int i = 0; i < url.length(); i++) {
            if (url.charAt(i) == '/') {
                break;
            }
            type += url.charAt(i);
        }
        String id = "";
        // Without a slash, as in "checkin", the id stays empty.
        if (url.length() > type.length()) {
            id = url.substring(type.length() + 1);
        }
        // Cuts at the first character outside ASCII letters, digits and underscore, so "12边界"
        // becomes "12"; this is needed because REGEX_SUFFIX also absorbs letters of other scripts.
        id = id.replaceFirst("[^A-Za-z0-9_].*$", "");
        return id;
    }
}
