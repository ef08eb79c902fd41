/*
 * Singleton enum that hands out text size and typeface pairs per UI element, and applies one
 * shared typeface across a view tree. getFont picks a FontBean by Element; the one-argument form
 * passes Scene.DEFAULT. changeFonts walks the children of a ViewGroup and sets the typeface held
 * in tf on each text view it finds.
 */
package com.lanvivio.yixueyingxiang.app;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.app.bean.FontBean;

/**
 * 字体管理器
 */
public enum FontManager {
	INSTANCE;

	/**
	 * Shared typeface used by changeFonts; it starts as Typeface.DEFAULT.
	 */
	private Typeface tf = Typeface.DEFAULT;

	/**
	 * 环境
	 */
	public enum Scene {
		DEFAULT, LOGIN, HOMEPAGE, DETAIL, INVITE
	}

	/**
	 * UI元素
	 */
	public enum Element {
		TITLE, BUTTON_BACK, CANCEL, SEARCH, TAB, DESC, POSTS_MENU, COMMENT, MESSAGE, USER_ITEM,
		SUBHEAD, SUBHEAD1, BODY1, BODY2, CAPTION, MENU, TEXT, TIME, SMALL
	}

	/**
	 * 获取元素字体
	 * 
	 * @param element
	 *            元素
	 * @return FontBean
	 */
	public FontBean getFont(Element element) {
		Scene scene = Scene.DEFAULT;
		return getFont(element, scene);
	}

	/**
	 * 获取元素字体
	 * 
	 * @param element
	 *            元素
	 * @param scene
	 *            情景
	 * @return FontBean
	 */
	public FontBean getFont(Element element, Scene scene) {
		FontBean bean;
		// A new FontBean is built on every call. Elements without their own case, such as SUBHEAD,
		// BODY1 or TIME, get size 15 with Typeface.DEFAULT.
		switch (element) {
		case MESSAGE:
			bean = new FontBean(14, Typeface.DEFAULT);
			break;
		case USER_ITEM:
			bean = new FontBean(15, Typeface.DEFAULT);
			break;
		case POSTS_MENU:
			bean = new FontBean(15, Typeface.DEFAULT);
			break;
		case COMMENT:
			bean = new FontBean(16, Typeface.DEFAULT);
			break;
		case TITLE:
			bean = new FontBean(17, Typeface.DEFAULT_BOLD);
			break;
		case BUTTON_BACK:
			bean = new FontBean(17, Typeface.DEFAULT_BOLD);
			break;
		case CANCEL:
			bean = new FontBean(15, Typeface.DEFAULT);
			break;
		case SEARCH:
			bean = new FontBean(14, Typeface.DEFAULT);
			break;
		case TAB:
			bean = new FontBean(10, Typeface.DEFAULT);
			break;
		case DESC:
			bean = new FontBean(17, Typeface.DEFAULT);
			break;
		default:
			bean = new FontBean(15, Typeface.DEFAULT);
			break;
		}
		return bean;
	}

	/**
	 * Only direct children are checked at each level, and nested groups are reached by recursion.
	 * Button and EditText both extend TextView, so the first branch already handles them.
	 */
	public static void changeFonts(ViewGroup root) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTypeface(INSTANCE.tf);
			}else if (v instanceof Button) {
				((Button) v).setTypeface(INSTANCE.tf);
			}else if (v instanceof EditText) {
				((EditText) v).setTypeface(INSTANCE.tf);
			}else if (v instanceof ViewGroup) {
				changeFonts((ViewGroup) v);
			}
		}
	}
}
