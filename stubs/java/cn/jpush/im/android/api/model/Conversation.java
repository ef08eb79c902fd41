// Stand-in for the JMessage IM SDK (no registry serves it): a conversation that keeps the messages made in it; nothing is sent.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.im.android.api.content.ImageContent;

public class Conversation {
    private static final AtomicInteger sNextMessageId = new AtomicInteger(1);

    private final List<Message> messages = new ArrayList<>();

    public Message createSendMessage(ImageContent content) {
        Message message = new Message(sNextMessageId.getAndIncrement(), content);
        synchronized (messages) {
            messages.add(message);
        }
        return message;
    }
}
