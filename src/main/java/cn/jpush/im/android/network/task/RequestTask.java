/*
 * Base for network requests tracked in RequestTaskCache.tasks by taskId. createRequest wraps the
 * packet a subclass builds into a Request keyed by taskId. A reply goes to dispatchResponse, which
 * looks up the cached task and calls either its handleError or its onResponse. fail notifies the
 * BasicCallback and then removes the task from the cache.
 */
package cn.jpush.im.android.network.task;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.core.proto.network.request.Request;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.helpers.RequestTaskCache;
import cn.jpush.im.android.tasks.Callback;
import cn.jpush.im.android.tasks.Task;
import cn.jpush.im.android.util.Checker;
import cn.jpush.im.android.util.Logger;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.jpush.annotations.Expose;

import java.util.concurrent.Executor;

public abstract class RequestTask {
    private static final String[] strings = new String[]{decode(""), decode(""), decode(""), decode("")};
    protected BasicCallback callback;
    /**
     * Only sessionId and taskId carry Gson's Expose mark, so an Expose-aware Gson writes just
     * these two of the base fields.
     */
    @Expose
    protected long sessionId = 0;
    @Expose
    protected long taskId = 0;
    protected int type;

    // Each character of an obfuscated literal is XOR-ed with a five-step key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int step = index % 5;
            chars[index] = (char) (chars[index] ^ (step != 0 ? step != 1 ? step != 2 ? step != 3 ? 54 : 47 : 85 : 110 : 3));
        }
        return new String(chars).intern();
    }

    /**
     * Continuation that ignores the finished task it receives and reports the stored code and
     * message through fail on the owning request.
     */
    public static final class FailureCallback implements Callback {
        private int errorCode;
        private String errorMessage;
        private RequestTask task;

        public FailureCallback(RequestTask task, int errorCode, String errorMessage) {
            this.task = task;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        @Override
        public final Object then(Task task) throws Exception {
            this.task.fail(this.errorCode, this.errorMessage);
            return null;
        }
    }

    abstract Packet buildPacket(long sequence, String text);

    public abstract void execute();

    protected final void fail(int code, String message) {
        // The callback is notified before removal; afterwards a dispatchResponse for the same
        // taskId finds no entry and is logged and dropped, unless the task is cached again.
        Checker.notifyCallback(this.callback, code, message);
        RequestTaskCache.tasks.remove(Long.valueOf(this.taskId));
    }

    public abstract void handleError(String message);

    public abstract void onResponse(Packet packet);

    public final void setCallback(BasicCallback callback) {
        this.callback = callback;
    }

    public final Request createRequest(String text) {
        // sessionId is passed where buildPacket expects the sequence, so the packet's head
        // sequence equals the session id while taskId keys the Request.
        return new Request(this.taskId, buildPacket(this.sessionId, text));
    }

    public final Executor getExecutor() {
        // A null callback or one asking for the UI thread selects the UI executor; otherwise work
        // continues on the background executor.
        return (this.callback == null || this.callback.isRunInUIThread()) ? Task.UI_THREAD_EXECUTOR : Task.BACKGROUND_EXECUTOR;
    }

    public final void dispatchResponse(Packet packet) {
        // The task found in the cache, not necessarily this instance, receives the outcome; a
        // missing entry ends dispatch after a debug log.
        RequestTask requestTask = RequestTaskCache.tasks.get(Long.valueOf(this.taskId));
        if (requestTask == null) {
            Logger.logDebug(strings[1], strings[0]);
            return;
        }
        String str = null;
        boolean statusUnexpected = false;
        // metadata must be non-null here, yet packets from the field constructor start without
        // one.
        int code = packet.metadata.getCode();
        // Outside type 2, these codes report an unexpected login state, so the user is logged out.
        if (packet.type != 2 && (code == 800013 || code == 800016)) {
            statusUnexpected = true;
            str = strings[3];
            EventBus.getDefault().post(new LoginStateChangeEvent(JMessageClient.getMyInfo(), LoginStateChangeEvent.Reason.user_login_status_unexpected));
            JMessageClient.logout();
        }
        // For example, a type 3 reply with code 800013 posts the event, logs out and goes to
        // handleError; the same code on a type 2 reply reaches onResponse.
        if (statusUnexpected) {
            Logger.logWarnAlt(strings[1], strings[2]);
            requestTask.handleError(str);
            return;
        }
        requestTask.onResponse(packet);
    }

    public final int getType() {
        return this.type;
    }

    public final BasicCallback getCallback() {
        return this.callback;
    }
}
