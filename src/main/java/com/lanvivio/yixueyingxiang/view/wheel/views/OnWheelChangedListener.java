package com.lanvivio.yixueyingxiang.view.wheel.views;

/**
 * Receives the wheel along with its old and new value.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
