/*
 * Receives the chosen letter, its index and row height, and touch state.
 */
package com.lanvivio.yixueyingxiang.app.baike.quicksidebar.listener;

public interface OnQuickSideBarTouchListener {

    void onLetterChanged(String letter, int position, int itemHeight);

    void onLetterTouching(boolean touching);

}
