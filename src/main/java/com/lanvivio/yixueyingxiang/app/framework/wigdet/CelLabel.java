/*
 * Builds a settings-style row on a RelativeLayout with five children from an inflated layout: a
 * start icon, a title, a notice badge, an end icon and a divider. The three-argument constructor
 * copies the XML attributes into fields, recycles the TypedArray, inflates the layout into itself,
 * finds the children and then calls setup. setup pushes the stored values into the children and
 * wires the end-icon click. The public setters change single children afterwards, and the badge is
 * hidden whenever its text is empty or "0".
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;

public class CelLabel extends RelativeLayout {
	private static final int DEFAULT_TITLE_COLOR = Color.rgb(51, 51, 51);
	private static final int DEFAULT_NOTICE_COLOR = Color.rgb(255, 255, 255);
	private static final int DEFAULT_DIVIDER_COLOR = Color.rgb(239, 239, 239);

	private int mStartIconRes;
	private ImageView mStartIcon;
	private float mStartIconMarginLeft;

	private String mTitleText;
	private TextView mTitle;
	private int mTitleColor = DEFAULT_TITLE_COLOR;
	private float mTitleMarginLeft;

	private String mNoticeText;
	private int mNoticeColor;
	private float mNoticeTextSize;
	private int mNoticeBackground;
	private float mNoticeMarginRight;
	private TextView mNotice;

	private int mEndIconRes;
	private ImageView mEndIcon;
	private float mEndIconMarginRight;
	private OnClickListener mEndIconListener;

	private float mDividerHeight;
	private int mDividerBackground;
	private ImageView mDivider;

	/**
	 * Unlike the attribute constructors, this one neither inflates the child layout nor runs
	 * setup, so every child view field stays null.
	 */
	public CelLabel(Context context) {
		super(context);
	}

	public CelLabel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CelLabel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes left out of the XML come back as 0 or null here, and setup treats 0 as "not
		// set" for margins, sizes, icons and resources.
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CelLabel, defStyle, 0);

		mStartIconRes = a.getResourceId(
				R.styleable.CelLabel_celStartIcon, 0);
		mStartIconMarginLeft = a.getDimension(R.styleable.CelLabel_celStartIconMarginLeft, 0);

		mTitleText = a.getString(R.styleable.CelLabel_celTitleText);
		mTitleColor = a.getColor(R.styleable.CelLabel_celTitleColor,
				DEFAULT_TITLE_COLOR);
		mTitleMarginLeft = a.getDimension(R.styleable.CelLabel_celTitleMarginLeft, 0);

		mNoticeText = a.getString(R.styleable.CelLabel_celNoticeText);
		mNoticeTextSize = a.getDimension(R.styleable.CelLabel_celNoticeTextSize, 0);
		// This holds a color resource id, not a color value; setup resolves it through the
		// resources, or uses white when it is 0.
		mNoticeColor = a.getResourceId(R.styleable.CelLabel_celNoticeColor,
				0);
		mNoticeBackground = a.getResourceId(
				R.styleable.CelLabel_celNoticeBackground, 0);
		mNoticeMarginRight = a.getDimension(R.styleable.CelLabel_celNoticeMarginRight, 0);


		mEndIconRes = a.getResourceId(
				R.styleable.CelLabel_celEndIcon, 0);
		mEndIconMarginRight = a.getDimension(R.styleable.CelLabel_celEndIconMarginRight, 0);

		mDividerHeight = a.getDimension(R.styleable.CelLabel_celDividerHeight, 0);
		mDividerBackground = a.getResourceId(
				R.styleable.CelLabel_celDividerSrc, 0);

		a.recycle();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the layout's children part of the label. The findViewById
		// calls below must come after this line and before setup, which dereferences every child.
		inflater.inflate(R.layout.common_cellabel_layout, this, true);
		mStartIcon = (ImageView) findViewById(R.id.cellabel_start_icon);
		mTitle = (TextView) findViewById(R.id.cellabel_title);
		mNotice = (TextView) findViewById(R.id.cellabel_notice);
		mEndIcon = (ImageView) findViewById(R.id.cellabel_end_icon);
		mDivider = (ImageView) findViewById(R.id.cellabel_divider);
		setup();
	}

	private void setup() {
		// start icon
		mStartIcon.setImageResource(mStartIconRes);

		if (mStartIconMarginLeft != 0) {
			// The unqualified LayoutParams is RelativeLayout.LayoutParams, so this cast needs the
			// icon's parent in the inflated layout to be a RelativeLayout. setMargins also zeroes
			// the top, right and bottom margins.
			LayoutParams iconLp = (LayoutParams) mStartIcon.getLayoutParams();
			iconLp.setMargins((int) mStartIconMarginLeft, 0, 0, 0);
			mStartIcon.setLayoutParams(iconLp);
		}

		// title
		mTitle.setText(mTitleText);
		mTitle.setTextColor(mTitleColor);

		if (mTitleMarginLeft != 0) {
			LayoutParams titleLp = (LayoutParams) mTitle.getLayoutParams();
			titleLp.setMargins((int) mTitleMarginLeft, 0, 0, 0);
			mTitle.setLayoutParams(titleLp);
		}

		// notice
		setCelNotice(mNoticeText);
		if (mNoticeColor == 0) {
			mNoticeColor = DEFAULT_NOTICE_COLOR;
		} else {
			// This overwrites the resource id in mNoticeColor with the resolved color, so the
			// field holds an id before setup and a color after it.
			mNoticeColor = getResources().getColor(mNoticeColor);
		}
		mNotice.setTextColor(mNoticeColor);

		if (mNoticeTextSize != 0) {
			// getDimension has already converted the attribute to pixels, so the size is applied
			// as px. For example, 12sp at density 2 arrives as 24 and is used as 24px.
			mNotice.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNoticeTextSize);
		}

		if (mNoticeBackground != 0) {
			mNotice.setBackgroundResource(mNoticeBackground);
		}

		if (mNoticeMarginRight != 0) {
			LayoutParams noticeLp = (LayoutParams) mNotice.getLayoutParams();
			noticeLp.setMargins(0, 0, (int) mNoticeMarginRight, 0);
			mNotice.setLayoutParams(noticeLp);
		}

		// end icon
		mEndIcon.setImageResource(mEndIconRes);
		if (mEndIconMarginRight != 0) {
			LayoutParams endIconLp = (LayoutParams) mEndIcon.getLayoutParams();
			endIconLp.setMargins(0, 0, (int) mEndIconMarginRight, 0);
			mEndIcon.setLayoutParams(endIconLp);
		}
        
		// divider
		mDivider.setVisibility(mDividerHeight == 0 ? View.GONE : View.VISIBLE);

		if (mDividerHeight != 0) {
			// Unlike the other children, the divider needs a LinearLayout parent for this cast to
			// hold.
			LinearLayout.LayoutParams dividerLp = (LinearLayout.LayoutParams) mDivider
					.getLayoutParams();
			// One pixel is added before truncation. For example, 0.5dp at density 3 is 1.5px,
			// which becomes (int) 2.5, so the divider is 2px tall.
			dividerLp.height = (int) (1 + mDividerHeight);
			mDivider.setLayoutParams(dividerLp);

			if (mDividerBackground == 0) {
				mDivider.setBackgroundColor(DEFAULT_DIVIDER_COLOR);
			} else {
				mDivider.setBackgroundResource(mDividerBackground);
			}
		}

		setListener();
	}

	private void setListener() {
		// The wrapper reads mEndIconListener at click time, so setEndIconListener works at any
		// point after construction. With no listener set, clicks do nothing.
		mEndIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mEndIconListener != null) {
					mEndIconListener.onClick(v);
				}
			}
		});
	}

	public void setEndIconListener(OnClickListener valueUpdateListener) {
		mEndIconListener = valueUpdateListener;
	}

	/**
	 * Like the accessors below, this looks the child up again by id when the field is null.
	 */
	public void setCelIcon(int resId) {
		if (null == mStartIcon) {
			mStartIcon = (ImageView) findViewById(R.id.cellabel_start_icon);
		}

		mStartIcon.setImageResource(resId);
		invalidate();
	}

	public void setCelTitle(CharSequence title) {
		if (null == mTitle) {
			mTitle = (TextView) findViewById(R.id.cellabel_title);
		}
		mTitle.setText(title);

		invalidate();
	}

	public TextView getTitle(){
		if (null == mTitle) {
			mTitle = (TextView) findViewById(R.id.cellabel_title);
		}
		return mTitle;
	}

	/**
	 * "0" is treated like empty text. The text is still set, but the badge becomes INVISIBLE; for
	 * example, "5" shows it, while "0" or null hides it.
	 */
	public void setCelNotice(String newNoticeText) {
		if (null == mNotice) {
			mNotice = (TextView) findViewById(R.id.cellabel_notice);
		}
		mNotice.setText(newNoticeText);
		if (TextUtils.isEmpty(newNoticeText)
				|| "0".equals(newNoticeText)) {
			setNoticeBtnEnable(false);
		} else {
			setNoticeBtnEnable(true);
		}
	}

	/**
	 * This returns whatever the TextView holds, including a hidden "0".
	 */
	public CharSequence getCelNoticeText() {
		if (null == mNotice) {
			mNotice = (TextView) findViewById(R.id.cellabel_notice);
		}

		return mNotice.getText();
	}

	/**
	 * INVISIBLE rather than GONE keeps the badge's space, so toggling it does not shift
	 * neighbouring views. This method has no lookup fallback and needs mNotice to be set already.
	 */
	public void setNoticeBtnEnable(boolean enable) {
		mNotice.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setEndIcon(int resId) {
		mEndIcon.setImageResource(resId);
	}

	/**
	 * A disabled view does not perform clicks, so the listener from setEndIconListener is not
	 * reached while the icon is disabled.
	 */
	public void setEndIconEnabled(boolean isEnabled) {
		mEndIcon.setEnabled(isEnabled);
	}
}
