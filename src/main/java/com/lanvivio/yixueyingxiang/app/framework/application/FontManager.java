/*
 * Supplies font settings for UI elements and applies one typeface across a view tree. getFont maps
 * an Element to a FontBean of size and typeface; every result uses Typeface.DEFAULT and only the
 * size varies, with 15 for elements without their own case. changeFonts walks a ViewGroup
 * recursively and sets the typeface held by the enum's single instance on the text views it finds.
 */
package com.lanvivio.yixueyingxiang.app.framework.application;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.app.bean.FontBean;

/**
 * @Description: 字体管理类 单例枚举
 */
public enum FontManager {
    /**
     * The single constant makes the enum a process-wide singleton, and the static changeFonts
     * reads its tf field through it.
     */
    INSTANCE;
    // 默认字体
    private Typeface tf = Typeface.DEFAULT;

    /**
     * 获取默认界面的字体
     *
     * @param element 元素类型
     */
    public FontBean getFont(Element element) {
        return getFont(element, Scene.DEFAULT);
    }

    /**
     * 获取字体
     *
     * @param element 元素类型
     * @param scene   场景/界面
     */
    public FontBean getFont(Element element, Scene scene) {
        // Elements without a case, e.g. SUBHEAD, BODY1 or TIME, fall through the switch to the
        // size 15 default below.
        switch (element) {
            case TITLE://标题字号
                // Each call builds a new FontBean, so callers never share one object.
                return new FontBean(17, Typeface.DEFAULT);
            case BUTTON_BACK://返回按钮文字
                return new FontBean(17, Typeface.DEFAULT);
            case CANCEL://取消按钮文字
                return new FontBean(17, Typeface.DEFAULT);
            case SEARCH:
                return new FontBean(16, Typeface.DEFAULT);
            case TAB:
                return new FontBean(10, Typeface.DEFAULT);
            case DESC:
                return new FontBean(17, Typeface.DEFAULT);
            case POSTS_MENU:
                return new FontBean(15, Typeface.DEFAULT);
            case COMMENT:
                return new FontBean(16, Typeface.DEFAULT);
            case MESSAGE:
                return new FontBean(14, Typeface.DEFAULT);
            case USER_ITEM:
                return new FontBean(15, Typeface.DEFAULT);
        }
        return new FontBean(15, Typeface.DEFAULT);
    }

    /**
     * 全部改变应用字体（递归实现）
     * 注意：调用此方法时必须在setContentView(ID)方法之后，否则无法改变字体
     */
    public static void changeFonts(ViewGroup root) {
        // root must already hold its children, which is why the call has to follow setContentView;
        // an empty group returns at once.
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            // A TextView gets the typeface and is not descended into; any other ViewGroup is
            // walked recursively, and remaining views are left alone.
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setTypeface(INSTANCE.tf);
            } else if (v instanceof Button) {
                Button btn = (Button) v;
                btn.setTypeface(INSTANCE.tf);
            } else if (v instanceof EditText) {
                EditText etv = (EditText) v;
                etv.setTypeface(INSTANCE.tf);
            } else if (v instanceof ViewGroup) {
                changeFonts((ViewGroup) v);
            }
        }
    }


    /**
     * Kinds of text; only the first ten have their own size in getFont.
     */
    public enum Element {
        TITLE/*标题*/,
        BUTTON_BACK/*返回按钮*/,
        CANCEL/*取消按钮*/,
        SEARCH/*搜索*/,
        TAB/*标签*/,
        DESC/*文字描述*/,
        POSTS_MENU/*帖子菜单*/,
        COMMENT/*文字评论*/,
        MESSAGE/*消息*/,
        USER_ITEM/*用户选项*/,
        SUBHEAD/*副标题*/,
        SUBHEAD1,/*副标题*/
        BODY1/*正文*/,
        BODY2/*正文*/,
        CAPTION/*提示文字*/,
        MENU,/*菜单文字*/
        TEXT,
        TIME,
        SMALL,
    }

    public enum Scene {
        DEFAULT,//默认值
        LOGIN,/*登录界面*/
        HOMEPAGE,/*首页*/
        DETAIL,/*详情界面*/
        INVITE,/*邀请界面*/
    }
}
