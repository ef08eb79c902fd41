// Stand-in for the JMessage IM SDK (no registry serves it): a message made in a conversation, with its content.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.ImageContent;

public class Message {
    private final int id;
    private final ImageContent content;

    Message(int id, ImageContent content) {
        this.id = id;
        this.content = content;
    }

    public int getId() {
        return id;
    }
}
