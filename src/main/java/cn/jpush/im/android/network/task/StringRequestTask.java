/*
 * Request of type 2 that sends a string payload, UTF-8 encoded, in a Command2 body. Its execute,
 * handleError and onResponse are empty, so replies and errors dispatched to it notify no callback
 * from here.
 */
package cn.jpush.im.android.network.task;

import cn.jpush.im.android.core.proto.session.Command2;

import com.google.gson.jpush.annotations.Expose;
import com.google.protobuf.jpush.ByteString;

public final class StringRequestTask extends RequestTask {
    @Expose
    String payload;

    @Override
    public final void execute() {
    }

    @Override
    public final void handleError(String message) {
    }

    @Override
    public final void onResponse(Packet packet) {
    }

    public StringRequestTask(String payload, long taskId, long sessionId) {
        this.type = 2;
        this.taskId = taskId;
        this.sessionId = sessionId;
        this.payload = payload;
    }

    @Override
    final Packet buildPacket(long sequence, String text) {
        Command2.Builder builder = Command2.newBuilder();
        // A null payload leaves the payload field of Command2 unset rather than writing any value.
        if (this.payload != null) {
            builder.setPayload(ByteString.copyFromUtf8(this.payload));
        }
        return new Packet(2, sequence, text, builder.build());
    }
}
