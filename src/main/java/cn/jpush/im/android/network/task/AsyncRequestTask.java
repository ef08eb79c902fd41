/*
 * Supports requests that never run through execute and instead report an outcome asynchronously.
 * executeAsync may update a database record on a task, then calls fail with the given code and
 * message on the callback's executor. fail notifies the callback and removes the task from
 * RequestTaskCache.
 */
package cn.jpush.im.android.network.task;

import cn.jpush.im.android.DbManager;
import cn.jpush.im.android.tasks.Task;

import java.util.concurrent.Callable;

public abstract class AsyncRequestTask extends RequestTask {
    private static final String strings = decode("");

    // Each character of an obfuscated literal is XOR-ed with a five-step key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int step = index % 5;
            chars[index] = (char) (chars[index] ^ (step != 0 ? step != 1 ? step != 2 ? step != 3 ? 95 : 126 : 41 : 65 : 11));
        }
        return new String(chars).intern();
    }

    @Override
    public final void execute() {
        // Reports failure with code 871201 at once; execute itself sends nothing and does no other
        // work.
        fail(871201, strings);
    }

    final void executeAsync(final int code, final String message, final int id) {
        Task task = Task.call(new Callable() {
            @Override
            public final Object call() throws Exception {
                // Only codes 0, 835001 and 856001 call DbManager.update(id); any other code goes
                // straight to the continuation.
                if (code == 0 || 835001 == code || 856001 == code) {
                    DbManager.update(id);
                }
                return null;
            }
        });
        // The continuation reports the same code and message through fail, on the UI or background
        // executor that getExecutor picks from the callback.
        task.continueWith(new FailureCallback(this, code, message), getExecutor());
    }

    @Override
    public final void handleError(String message) {
        // Errors routed here, for example from dispatchResponse, are reported under the fixed code
        // 871300 with the given message.
        fail(871300, message);
    }
}
