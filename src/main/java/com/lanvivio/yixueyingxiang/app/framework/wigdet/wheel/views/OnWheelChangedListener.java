/*
 * Callback contract for a WheelView reporting a change from an old value to a new value.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet.wheel.views;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
