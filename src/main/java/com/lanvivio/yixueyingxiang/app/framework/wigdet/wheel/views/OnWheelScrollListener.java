package com.lanvivio.yixueyingxiang.app.framework.wigdet.wheel.views;

/**
 * Wheel scrolled listener interface. The onScrollingStarted() and
 * onScrollingFinished() are called whenever scrolling of the wheel.
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
