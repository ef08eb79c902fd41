/*
 * Base for dialogs whose content comes from a layout id chosen by the subclass. Each constructor
 * runs the same setup: it removes the title bar, inflates the layout and sets it as content, sizes
 * the window and makes it transparent, calls the subclass hook to wire views, and then shows the
 * dialog at once. Subclasses register this as a touch listener on buttons, so releasing a finger
 * on one performs its click and closes the dialog.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;

/**
 * dialog基类
 */
public abstract class BaseDialog extends Dialog implements View.OnTouchListener {
    /**
     * 上下文
     */
    protected Context mContext;
    /**
     * Dialog 视图
     */
    private View mDialogView;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        init(context);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        // Called while the base constructor runs, before the subclass constructor body, so the id
        // must not depend on subclass state.
        int viewId = getContentViewId();
        if (viewId == 0) {
            throw new IllegalArgumentException("getContentViewId can not return 0");
        }
        // Must come before setContentView, because a window feature cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogView = View.inflate(context, viewId, null);
        setContentView(mDialogView);
        setWindowSize();
        // Fields a subclass assigns here must not have an initializer of their own. Java runs
        // subclass field initializers after this constructor returns, and they would overwrite the
        // assigned values.
        initContentView(mDialogView);
        // Constructing a subclass shows it, so any setters are applied to a dialog that is already
        // on screen.
        show();
    }

    protected void setWindowSize() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = getDialogHeight();
        lp.width = getDialogWidth();
        getWindow().setAttributes(lp);
        // A transparent background lets the layout's own shape show instead of the default dialog
        // frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * 初始化布局
     */
    protected abstract void initContentView(View view);

    /**
     * 返回布局ID
     *
     * @return 布局ID
     */
    protected abstract int getContentViewId();

    /**
     * 返回Dialog的高度
     *
     * @return 高度
     */
    protected int getDialogHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 返回Dialog的宽度
     *
     * @return 宽度
     */
    protected int getDialogWidth() {
        // Uses 80% of Screen.WIDTH, truncated, so a width of 1080 gives 864.
        return (int) (Screen.WIDTH * 0.8);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Click listeners fire through performClick before dismiss. Returning false leaves the
            // event unconsumed, so the view's own touch handling still runs.
            v.performClick();
            dismiss();
        }
        return false;
    }

}
