/*
 * A compound header showing a user's avatar, VIP badge, name with flags, date and a row of title
 * labels. XML attributes give the starting values, which setup() applies once the layout is
 * inflated; the public setters change single parts afterwards. Titles are kept twice: as strings
 * in mTitleText and as one TextView each inside mTitle. notifyTitle rebuilds all labels from the
 * list, addTitle appends to both, and clearTitle empties both, so the two stay in step.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserInfoView extends RelativeLayout {
    private ImageView mAvatar;
    private ImageView mVip;
    private FlowLayout mTitle;
    private FlagsTextView mName;
    private TextView mDate;

    private Context mContext;

    private int mAvatarRes;
    private boolean mIsVip;
    /**
     * Strings behind the title labels; setTitle can replace this with the caller's own list.
     */
    private List<String> mTitleText = new ArrayList<>();
    private String mNameText;
    private String mDateText;

    public UserInfoView(Context context) {
        this(context, null);
    }

    public UserInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserInfoView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        this.mContext = context;
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.UserInfoView, defStyleAttrs, 0);
        // 0 means no avatar resource.
        mAvatarRes = attributes.getResourceId(R.styleable.UserInfoView_userAvatar, 0);
        mIsVip = attributes.getBoolean(R.styleable.UserInfoView_userVip, false);
        String titleString;
        // titles are given as one comma-separated attribute
        if (!TextUtils.isEmpty(titleString = attributes.getString(R.styleable.UserInfoView_userTitle))) {
            // split drops trailing empty parts and trims nothing; e.g. "a, b,," gives "a" and "
            // b".
            String[] titleArray = titleString.split(",");
            mTitleText.addAll(Arrays.asList(titleArray));
        }
        mNameText = attributes.getString(R.styleable.UserInfoView_userName);
        mDateText = attributes.getString(R.styleable.UserInfoView_userDate);
        attributes.recycle();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_posts_user_info, this, true);
        mAvatar = (ImageView) findViewById(R.id.posts_user_info_avatar);
        mVip = (ImageView) findViewById(R.id.posts_user_info_vip);
        mTitle = (FlowLayout) findViewById(R.id.posts_user_info_title);
        mName = (FlagsTextView) findViewById(R.id.posts_user_info_name);
        mDate = (TextView) findViewById(R.id.posts_user_info_date);
        // setup() uses the views found above, so it must come after the inflate.
        setup();
    }

    private void setup() {
        mAvatar.setImageResource(mAvatarRes);
        mVip.setVisibility(mIsVip ? VISIBLE : GONE);
        mName.setText(mNameText);
        mDate.setText(mDateText);
        mTitle.setImMultiLines(false);
        notifyTitle();
    }

    private void notifyTitle() {
        // Removing the old labels first means a rebuild never leaves duplicates.
        mTitle.removeAllViews();
        for (String title : mTitleText) {
            addLabel(title);
        }
    }

    /**
     * Builds one single-line label that ends in an ellipsis when the text is too long.
     */
    private void addLabel(String text) {
        TextView titleView = new TextView(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        titleView.setLayoutParams(params);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_999999));
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Each label is at most 40% of the screen width, e.g. 432 px on a 1080 px screen. The
        // right padding is 8 dp, e.g. 24 px at density 3.
        int maxWidth = (int) (metrics.widthPixels * 0.4);
        titleView.setMaxWidth(maxWidth);
        titleView.setPadding(0, 0, (int) (metrics.density * 8), 0);
        titleView.setLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(text);
        mTitle.addView(titleView);
    }

    /**
     * set avatar
     */
    public void setAvatar(String avatar) {
        // Empty or null addresses are ignored, so the avatar from the attribute stays.
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.showImage(avatar, mAvatar);
        }
    }

    /**
     * set vip
     */
    public void setVip(boolean vip) {
        mVip.setVisibility(vip ? VISIBLE : GONE);
    }

    /**
     * set name
     */
    public void setName(String name) {
        mName.setText(name);
    }

    /**
     * set user flag
     */
    public void setFlags(List<String> flags) {
        mName.setFlags(flags);
    }

    /**
     * set title
     */
    public void setTitle(List<String> title) {
        // The list is stored, not copied, so later addTitle and clearTitle calls change the
        // caller's list. A null list makes notifyTitle throw.
        mTitleText = title;
        notifyTitle();
    }

    /**
     * add title
     */
    public void addTitle(String title) {
        // Empty titles are skipped. A new title is appended as one label without rebuilding the
        // others.
        if (!TextUtils.isEmpty(title)) {
            mTitleText.add(title);
            addLabel(title);
        }
    }

    /**
     * clear title
     */
    public void clearTitle() {
        mTitleText.clear();
        mTitle.removeAllViews();
    }

    /**
     * set date
     */
    public void setDate(String date) {
        mDate.setText(date);
    }

    public void setOnClickAvatarListener(OnClickListener listener) {
        // One listener serves the avatar, the name and the title row. A null listener is ignored,
        // so listeners set earlier stay in place.
        if (listener != null) {
            mAvatar.setOnClickListener(listener);
            mName.setOnClickListener(listener);
            mTitle.setOnClickListener(listener);
        }
    }
}
