// Stand-in for HighLight (not served by any registry): the callbacks of a HighLight guide.
package zhy.com.highlight.interfaces;

import android.view.View;

import zhy.com.highlight.view.HightLightView;

public interface HighLightInterface {

    /**
     * Called once the activity's views have been laid out, so the targets can be found and measured.
     */
    interface OnLayoutCallback {
        void onLayouted();
    }

    /**
     * Called each time a tip is shown in step-by-step mode.
     */
    interface OnNextCallback {
        void onNext(HightLightView hightLightView, View targetView, View tipView);
    }
}
