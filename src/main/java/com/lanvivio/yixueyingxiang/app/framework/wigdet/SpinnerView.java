/*
 * A two-tab header whose state, mCurrentClick, records which tab is open. A tap on a closed tab
 * opens it and calls onClickLeft or onClickRight. A tap on the open tab resets the state to
 * CLICK_DEFAULT and calls onClickAgain. Owners such as SpinnerPopupWindow read focusLeft and
 * focusRight to decide where a chosen value goes, and can set the state directly with
 * setCurrentClick.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;

public class SpinnerView extends RelativeLayout {
    // no click event
    public static final int CLICK_DEFAULT = 0;
    // left click
    public static final int CLICK_LEFT = 1;
    // right click
    public static final int CLICK_RIGHT = 2;

    private TextView mMenuLeft;
    private TextView mMenuRight;

    /**
     * Starts with no tab open; only the click handlers and setCurrentClick change it.
     */
    private int mCurrentClick = CLICK_DEFAULT;
    private OnClickListener mListener;

    public SpinnerView(Context context) {
        super(context);
    }

    public SpinnerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpinnerView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.common_layout_spinner, this, true);
        mMenuLeft = (TextView) findViewById(R.id.spinner_menu_left);
        mMenuRight = (TextView) findViewById(R.id.spinner_menu_right);
        mMenuLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a tap leaves the state unchanged and does nothing.
                if (mListener != null) {
                    // A second tap on the open left tab closes it. Tapping left and then right
                    // switches tabs without calling onClickAgain.
                    if (mCurrentClick == CLICK_LEFT) {
                        mCurrentClick = CLICK_DEFAULT;
                        mListener.onClickAgain();
                    } else {
                        mCurrentClick = CLICK_LEFT;
                        mListener.onClickLeft();
                    }
                }
            }
        });
        mMenuRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    if (mCurrentClick == CLICK_RIGHT) {
                        mCurrentClick = CLICK_DEFAULT;
                        mListener.onClickAgain();
                    } else {
                        mCurrentClick = CLICK_RIGHT;
                        mListener.onClickRight();
                    }
                }
            }
        });
    }

    public void setMenuLeft(String menuLeft) {
        mMenuLeft.setText(menuLeft);
    }

    public void setMenuRight(String menuRight) {
        mMenuRight.setText(menuRight);
    }

    /**
     * Returns the shown text, which SpinnerPopupWindow compares with row names.
     */
    public String getMenuLeft() {
        return mMenuLeft.getText().toString();
    }

    public String getMenuRight() {
        return mMenuRight.getText().toString();
    }

    public void setListener(OnClickListener listener) {
        mListener = listener;
    }

    public interface OnClickListener {
        void onClickLeft();

        void onClickRight();

        void onClickAgain();
    }

    /**
     * current click of spinner view
     */
    public void setCurrentClick(int currentclick) {
        this.mCurrentClick = currentclick;
    }

    /**
     * Both focusLeft and focusRight return false when no tab is open.
     */
    public boolean focusLeft() {
        return mCurrentClick == CLICK_LEFT;
    }

    public boolean focusRight() {
        return mCurrentClick == CLICK_RIGHT;
    }
}
