/*
 * Builds a horizontal row in code from four children, added in order: start icon, name, value and
 * end arrow. The value takes all leftover width and ends in an ellipsis. Layout attributes fill
 * the texts and pick the icons, and an icon that is not given is hidden. After construction only
 * the texts change, through setName and setValue, and getValue reads the value back.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;

/**
 * One row of a settings-like list: optional start icon, name, value at the end and optional
 * arrow. Name, value and the two icons can be given in XML (cellName, cellValue, cellIcon,
 * cellArrow).
 */
public class CellView extends LinearLayout {
    /**
     * Opaque ARGB grays, with the name darker than the value.
     */
    private static final int NAME_COLOR = 0xff333333;
    private static final int VALUE_COLOR = 0xff999999;

    private ImageView mIcon;
    private TextView mName;
    private TextView mValue;
    private ImageView mArrow;

    public CellView(Context context) {
        // A row made in code gets the same layout, with attrs null so that no text or icon is set.
        this(context, null);
    }

    public CellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // dp values below are converted with the display density, so 15 dp padding is 45 px at
        // density 3.
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (15 * density);
        // padding from the layout is kept
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        }
        // A row is at least 48 dp tall even when its texts are shorter.
        setMinimumHeight((int) (48 * density));

        mIcon = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.rightMargin = (int) (10 * density);
        addView(mIcon, iconParams);

        mName = new TextView(context);
        mName.setTextColor(NAME_COLOR);
        mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mName.setSingleLine(true);
        // The name is single-line, wraps its content and has no ellipsis, so it keeps its full
        // width and the value gives way.
        addView(mName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mValue = new TextView(context);
        mValue.setTextColor(VALUE_COLOR);
        mValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mValue.setSingleLine(true);
        mValue.setEllipsize(TextUtils.TruncateAt.END);
        mValue.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1 gives the value all the width left after icon, name and arrow. A
        // long value is then cut with an ellipsis instead of pushing the arrow out, and END
        // gravity aligns it to the end.
        LayoutParams valueParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        valueParams.leftMargin = (int) (10 * density);
        addView(mValue, valueParams);

        mArrow = new ImageView(context);
        LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowParams.leftMargin = (int) (8 * density);
        addView(mArrow, arrowParams);

        int iconRes = 0;
        int arrowRes = 0;
        if (attrs != null) {
            // Attributes exist only when the row is inflated. The TypedArray is recycled right
            // after reading, as the platform requires.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CellView);
            // 0 means the attribute is absent, which the visibility checks below rely on.
            iconRes = a.getResourceId(R.styleable.CellView_cellIcon, 0);
            arrowRes = a.getResourceId(R.styleable.CellView_cellArrow, 0);
            mName.setText(a.getString(R.styleable.CellView_cellName));
            mValue.setText(a.getString(R.styleable.CellView_cellValue));
            a.recycle();
        }
        // an icon that is not given takes no room
        if (iconRes != 0) {
            mIcon.setImageResource(iconRes);
        } else {
            mIcon.setVisibility(GONE);
        }
        if (arrowRes != 0) {
            mArrow.setImageResource(arrowRes);
        } else {
            mArrow.setVisibility(GONE);
        }
    }

    public void setName(String name) {
        mName.setText(name);
    }

    public void setValue(String value) {
        mValue.setText(value);
    }

    public String getValue() {
        // Gives "" rather than null when no value was set, since a TextView stores null text as
        // empty.
        return mValue.getText().toString();
    }
}
