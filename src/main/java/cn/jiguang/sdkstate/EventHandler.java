/*
 * Runs on the given Looper's thread and forwards to static ReportManager helpers: what 1 passes
 * the message along, what 2 calls one with only the manager, and other codes are ignored.
 */
package cn.jiguang.sdkstate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class EventHandler extends Handler {
    final ReportManager manager;

    public EventHandler(ReportManager reportManager, Looper looper) {
        super(looper);
        manager = reportManager;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 1) {
            ReportManager.access$5800(manager, message);
        } else if (message.what == 2) {
            ReportManager.access$5700(manager);
        }
    }
}
