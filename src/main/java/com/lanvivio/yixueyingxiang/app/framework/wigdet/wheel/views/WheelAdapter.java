/*
 * Text-based wheel data source: items by index, their count, and the longest item length.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet.wheel.views;

public interface WheelAdapter {
    String getItem(int index);
	int getItemsCount();
	/** 获取最长的string的长度 */
	int getMaximumLength();
}
