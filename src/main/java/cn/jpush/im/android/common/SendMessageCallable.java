/*
 * Carries one packet from MessageNotifier.sendMessage to Task.execute and runs createMessage with
 * both sound and vibrate set; call() discards the created message.
 */
package cn.jpush.im.android.common;

import cn.jpush.im.android.protocol.im.ImProtocol;

import java.util.concurrent.Callable;

final class SendMessageCallable implements Callable<Object> {

    final MessageNotifier messageNotifier;

    final boolean playSound;

    final boolean vibrate;

    final ImProtocol.MessagePacket packet;

    SendMessageCallable(MessageNotifier messageNotifier,
                        ImProtocol.MessagePacket packet) {
        this.messageNotifier = messageNotifier;
        this.packet = packet;
        playSound = true;
        vibrate = true;
    }

    @Override
    public final Object call()
            throws Exception {
        // Goes through accessCreateMessage because createMessage is private to MessageNotifier.
        MessageNotifier.accessCreateMessage(messageNotifier, packet, playSound, vibrate);
        return null;
    }

}
