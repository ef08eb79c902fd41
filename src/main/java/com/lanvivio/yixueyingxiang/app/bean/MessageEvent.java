package com.lanvivio.yixueyingxiang.app.bean;

/**
 * EventBus event that tells the open screens what changed: the kind of item (Type), for a
 * challenge what happened to it (Action), and the changed item itself or its id (msg).
 */
public class MessageEvent {

    public enum Type {
        POST, VIDEO, CHALLENGE, SLIDE, LOGIN, LOGOUT
    }

    public enum Action {
        PARTICIPATED, SHARE
    }

    private Type type;
    private Action action;
    /**
     * msg is untyped, so receivers must check the type before casting, because different types may
     * carry different objects.
     */
    private Object msg;

    public MessageEvent(Type type, Object msg) {
        this.type = type;
        this.msg = msg;
    }

    public MessageEvent(Type type, Action action, Object msg) {
        this.type = type;
        this.action = action;
        this.msg = msg;
    }

    public Type getType() {
        return type;
    }

    /**
     * Null for events built without an action.
     */
    public Action getAction() {
        return action;
    }

    public Object getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "MessageEvent{" +
                "type=" + type +
                ", action=" + action +
                ", msg=" + msg +
                '}';
    }
}
