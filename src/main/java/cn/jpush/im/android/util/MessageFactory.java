/*
 * Turns message JSON, either a single string or a batch of ChatMsg packets, into InternalMessage
 * objects and saves them into their conversations. parseMessageJson is the shared core: it
 * deserializes, checks the version and required fields, fills defaults for target type and app
 * keys, resolves the content type and sets direction and status, posting a MessageEvent on failure
 * when asked. buildMessage wraps it for one message and saves through the conversation from
 * getConversation. buildMessageList does the same for a list, sorting by creation time before one
 * bulk save. Entry 7 of decodedStrings is the log tag.
 */
package cn.jpush.im.android.util;

import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.DbManager;
import cn.jpush.im.android.api.content.MediaContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.db.ConversationCache;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.model.Conversation2;
import cn.jpush.im.android.model.InternalMessage;
import cn.jpush.im.android.protocol.im.message.ChatMsg;

import com.google.gson.jpush.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class MessageFactory {
    /**
     * Filled once by the static initializer. Entry 7 is the log tag used throughout, entries 0, 3
     * and 16 are error texts carried in posted events, and the rest are log fragments.
     */
    private static final String[] decodedStrings;

    // Decodes the XOR-obfuscated string table.
    static {
        String[] strings = new String[21];
        String encoded = "";
        int state = -1;
        int index = 0;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int decodeNext;
            if (length <= 1) {
                decodeNext = 1;
            } else {
                decodeNext = 0;
            }
            while (true) {
                if (decodeNext != 0) {
                    int next = pos;
                    while (true) {
                        char c = chars[pos];
                        int keyIndex = next % 5;
                        chars[pos] = (char) (c ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 103 : 55 : 49 : 118 : 32));
                        next++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = next;
                    decodeNext = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (state) {
                        case 0:
                            strings[index] = value;
                            encoded = "";
                            state = 1;
                            index = 2;
                            continue decode;
                        case 1:
                            strings[index] = value;
                            encoded = "";
                            state = 2;
                            index = 3;
                            continue decode;
                        case 2:
                            strings[index] = value;
                            encoded = "";
                            state = 3;
                            index = 4;
                            continue decode;
                        case 3:
                            strings[index] = value;
                            encoded = "";
                            state = 4;
                            index = 5;
                            continue decode;
                        case 4:
                            strings[index] = value;
                            encoded = "";
                            state = 5;
                            index = 6;
                            continue decode;
                        case 5:
                            strings[index] = value;
                            encoded = "";
                            state = 6;
                            index = 7;
                            continue decode;
                        case 6:
                            strings[index] = value;
                            encoded = "";
                            state = 7;
                            index = 8;
                            continue decode;
                        case 7:
                            strings[index] = value;
                            encoded = "";
                            state = 8;
                            index = 9;
                            continue decode;
                        case 8:
                            strings[index] = value;
                            encoded = "";
                            state = 9;
                            index = 10;
                            continue decode;
                        case 9:
                            strings[index] = value;
                            encoded = "";
                            state = 10;
                            index = 11;
                            continue decode;
                        case 10:
                            strings[index] = value;
                            encoded = "";
                            state = 11;
                            index = 12;
                            continue decode;
                        case 11:
                            strings[index] = value;
                            encoded = "";
                            state = 12;
                            index = 13;
                            continue decode;
                        case 12:
                            strings[index] = value;
                            encoded = "";
                            state = 13;
                            index = 14;
                            continue decode;
                        case 13:
                            strings[index] = value;
                            encoded = "";
                            state = 14;
                            index = 15;
                            continue decode;
                        case 14:
                            strings[index] = value;
                            encoded = "";
                            state = 15;
                            index = 16;
                            continue decode;
                        case 15:
                            strings[index] = value;
                            encoded = "";
                            state = 16;
                            index = 17;
                            continue decode;
                        case 16:
                            strings[index] = value;
                            encoded = "";
                            state = 17;
                            index = 18;
                            continue decode;
                        case 17:
                            strings[index] = value;
                            encoded = "";
                            state = 18;
                            index = 19;
                            continue decode;
                        case 18:
                            strings[index] = value;
                            index = 20;
                            encoded = "";
                            state = 19;
                            continue decode;
                        case 19:
                            strings[index] = value;
                            break decode;
                        default:
                            strings[index] = value;
                            encoded = "";
                            state = 0;
                            index = 1;
                            continue decode;
                    }
                }
                decodeNext = 1;
            }
        }
        decodedStrings = strings;
    }

    /**
     * Parses one message, saves it into its conversation and returns the saved instance with the
     * conversation's target info attached. Empty input or any exception logs an error, posts a
     * MessageEvent with code 871315 and returns null. A parse failure or a missing conversation
     * also returns null, but without that event; parseMessageJson posts its own event for some
     * parse failures.
     */
    public static Message buildMessage(String json, MessageDirect direct, long createTime, long serverMessageId) {
        MessageEvent event;
        if (!TextUtils.isEmpty(json)) {
            try {
                Logger.logDebug(decodedStrings[7], new StringBuilder(decodedStrings[15]).append(json).toString());
                InternalMessage parsedMessage = parseMessageJson(json, direct, createTime, serverMessageId, true);
                InternalMessage internalMessage;
                if (parsedMessage != null) {
                    Conversation2 conversation = getConversation(parsedMessage);
                    if (conversation != null) {
                        // The second argument is 1 for every content type except custom and 0 for
                        // custom, so custom messages are saved with a different flag value.
                        internalMessage = conversation.saveMessage(parsedMessage, parsedMessage.getContentType() != ContentType.custom ? 1 : 0);
                        internalMessage.setTargetInfo(conversation.getTargetInfo());
                    } else {
                        Logger.logWarnAlt(decodedStrings[7], decodedStrings[13]);
                        internalMessage = null;
                    }
                } else {
                    internalMessage = null;
                }
                Logger.logDebug(decodedStrings[7], new StringBuilder(decodedStrings[17]).append(internalMessage).toString());
                return internalMessage;
            } catch (Exception exception) {
                Logger.logErrorAltWithThrowable(decodedStrings[7], new StringBuilder(decodedStrings[14]).append(exception.getMessage()).toString(), exception);
                event = new MessageEvent(871315, decodedStrings[16], null);
            }
        } else {
            Logger.logErrorAlt(decodedStrings[7], decodedStrings[18]);
            event = new MessageEvent(871315, decodedStrings[16], null);
        }
        EventBus.getDefault().post(event);
        return null;
    }

    /**
     * Reads the packet content bytes as UTF-8 JSON and takes creation time and server id from the
     * packet itself. It passes postEvent as true, so validation and version failures post events.
     */
    private static InternalMessage buildFromPacket(ChatMsg packet, MessageDirect direct) {
        return parseMessageJson(packet.getContent().getData().toStringUtf8(), direct, packet.getCreateTime(), packet.getMsgId(), true);
    }

    /**
     * Returns null in three ways: JSON that does not deserialize (warning only, no event), a
     * missing or invalid required field (event 871314 when postEvent is true) and a version other
     * than 1 (event 871313 when postEvent is true). On success the message is fully filled,
     * including content, direction and status, but it is not saved anywhere.
     */
    public static InternalMessage parseMessageJson(String json, MessageDirect direct, long createTime, long serverMessageId, boolean postEvent) {
        InternalMessage message = JsonUtils.fromExposedJsonToClass(json, InternalMessage.class);
        if (message == null) {
            Logger.logWarnAlt(decodedStrings[7], decodedStrings[2]);
            return null;
        }
        int version = message.getVersion();
        String targetID = message.getTargetID();
        String fromID = message.getFromID();
        String typeString = message.getMsgTypeString();
        JsonElement body = message.getMsgBody();
        // Required fields are a version above zero, non-empty target and sender ids, and a
        // non-null type string and body. A failure here skips to the error block after this if.
        if (version > 0 && !ArrayUtils.isEmpty((CharSequence) targetID) && !ArrayUtils.isEmpty((CharSequence) fromID) && typeString != null && body != null) {
            // Once the basic checks pass, only version 1 is accepted; for example, version 2 logs
            // that version number and returns null.
            if (1 != message.getVersion()) {
                String error = decodedStrings[0];
                Logger.logErrorAlt(decodedStrings[7], new StringBuilder(decodedStrings[11]).append(error).append(decodedStrings[1]).append(message.getVersion()).toString());
                if (postEvent) {
                    MessageEvent event = new MessageEvent(871313, error, null);
                    EventBus.getDefault().post(event);
                }
                return null;
            }
            ConversationType targetType = message.getTargetType();
            String targetAppKey = message.getTargetAppKey();
            String fromAppKey = message.getFromAppKey();
            // A missing target type is treated as a one-to-one conversation and written back, so
            // later code and the stored message agree.
            if (targetType == null) {
                Logger.logWarn(decodedStrings[7], decodedStrings[10]);
                targetType = ConversationType.single;
                message.setTargetType(targetType);
            }
            // For one-to-one targets, and for the sender of any message, an empty app key defaults
            // to this application's key from JCoreInterface. Other target types keep whatever
            // target key arrived, and only the sender default logs a warning.
            if (targetType == ConversationType.single && ArrayUtils.isEmpty((CharSequence) targetAppKey)) {
                message.setTargetAppKey(JCoreInterface.getAppKey());
            }
            if (ArrayUtils.isEmpty((CharSequence) fromAppKey)) {
                Logger.logWarn(decodedStrings[7], decodedStrings[9]);
                message.setFromAppKey(JCoreInterface.getAppKey());
            }
            // Creation time and server id come from the caller and replace any values that were in
            // the JSON.
            message.setCreateTime(createTime);
            message.setServerMessageId(Long.valueOf(serverMessageId));
            ContentType type;
            // An unrecognised type name does not reject the message. It becomes
            // ContentType.unknown and the raw JSON is kept in originalJson, while setMsgTypeString
            // below still stores the type string as received.
            try {
                type = ContentType.valueOf(typeString);
            } catch (IllegalArgumentException e) {
                Logger.logWarnAlt(decodedStrings[7], decodedStrings[5]);
                type = ContentType.unknown;
                message.originalJson = json;
            }
            message.setContentType(type);
            message.setMsgTypeString(typeString);
            message.setContent(MessageContent.fromJson(body, type));
            message.setDirect(direct);
            MessageStatus status;
            // Sent messages are marked send_success at once. For received one-to-one messages, the
            // target fields are overwritten with the sender's app key, id and name, so the
            // conversation is keyed by the other party. For example, a message from u1 to the
            // local user ends up with target id u1. Received media content starts as receive_fail
            // and all other content as receive_success.
            if (direct == MessageDirect.send) {
                status = MessageStatus.send_success;
            } else {
                if (targetType == ConversationType.single) {
                    message.setTargetAppKey(message.getFromAppKey());
                    message.setTargetID(message.getFromID());
                    message.setTargetName(message.getFromName());
                }
                status = message.getContent() instanceof MediaContent ? MessageStatus.receive_fail
                        : MessageStatus.receive_success;
            }
            message.setStatus(status);
            return message;
        }
        // Reached when any required field fails. The log line lists version, target id, sender id,
        // type string and body so that the missing one can be seen.
        String error = decodedStrings[3];
        Logger.logErrorAlt(decodedStrings[7],
                new StringBuilder(decodedStrings[11]).append(error).append(decodedStrings[1]).append(version).append(decodedStrings[12]).append(targetID)
                .append(decodedStrings[8]).append(fromID).append(decodedStrings[6]).append(typeString).append(decodedStrings[4]).append(body).toString());
        if (postEvent) {
            MessageEvent event = new MessageEvent(871314, error, null);
            EventBus.getDefault().post(event);
        }
        return null;
    }

    /**
     * Serializes the message with toJson and logs both the object and the resulting JSON at info
     * level; null input returns null without logging.
     */
    public static String getMessageText(InternalMessage message) {
        if (message != null) {
            Logger.logInfo(decodedStrings[7], new StringBuilder(decodedStrings[20]).append(message.toString()).toString());
            String json = message.toJson();
            Logger.logInfo(decodedStrings[7], new StringBuilder(decodedStrings[19]).append(json).toString());
            return json;
        }
        return null;
    }

    /**
     * Converts each packet, using send when its sender uid equals DbManager's current uid and
     * receive otherwise, and skips packets that fail to parse. The conversation is taken from the
     * first message for which getConversation succeeds, and the newest message by creation time is
     * tracked. Returns null when nothing parsed or no conversation was found. Otherwise it sorts
     * the messages and passes everything, including counter i, to saveMessages.
     */
    public static List<InternalMessage> buildMessageList(long id, List<ChatMsg> list, Collection<Long> serverMessageIds, Collection<Long> otherMessageIds) {
        List arrayList = new ArrayList();
        long uid = DbManager.getUid();
        Conversation2 conversation2 = null;
        InternalMessage internalMessage = null;
        int i = 0;
        for (ChatMsg packet : list) {
            InternalMessage message;
            if (packet.getFromUid() == uid) {
                message = buildFromPacket(packet, MessageDirect.send);
            } else {
                message = buildFromPacket(packet, MessageDirect.receive);
                // Counts only received, non-custom messages whose server id is in
                // serverMessageIds; for example, three received text packets with two of their ids
                // listed give i = 2.
                if (message != null && ContentType.custom != message.getContentType() && serverMessageIds.contains(message.getServerMessageId())) {
                    i++;
                }
            }
            if (message == null) {
                continue;
            }
            arrayList.add(message);
            // Only the first successful lookup is kept. Earlier messages, whose lookups returned
            // null, get no target info, and later messages reuse this conversation without another
            // lookup.
            if (conversation2 == null) {
                conversation2 = getConversation(message);
            }
            if (conversation2 != null) {
                message.setTargetInfo(conversation2.getTargetInfo());
            }
            // Strict greater-than keeps the earliest-seen message when creation times tie.
            if (internalMessage == null || message.getCreateTime() > internalMessage.getCreateTime()) {
                internalMessage = message;
            }
        }
        if (arrayList.isEmpty()) {
            return null;
        }
        if (conversation2 == null) {
            Logger.logWarnAlt(decodedStrings[7], decodedStrings[13]);
            return null;
        }
        // The newest message is chosen before this sort, so sorting only changes the order passed
        // to saveMessages, which is oldest first.
        Collections.sort(arrayList, new MessageTimeComparator());
        return conversation2.saveMessages(id, arrayList, serverMessageIds, otherMessageIds, internalMessage, i);
    }

    /**
     * Looks up or creates the conversation through ConversationCache, using the message's target
     * fields and creation time, and returns null if the cache returns null. One-to-one
     * conversations get the sender's name as title; all others get the target name.
     */
    private static Conversation2 getConversation(InternalMessage internalMessage) {
        String targetID = internalMessage.getTargetID();
        String targetName = internalMessage.getTargetName();
        String targetAppKey = internalMessage.getTargetAppKey();
        ConversationType targetType = internalMessage.getTargetType();
        Conversation2 createConversationWithExtras = ConversationCache.getInstance().createConversationWithExtras(targetType, targetID, targetAppKey, targetName, internalMessage.getCreateTime());
        if (createConversationWithExtras == null) {
            return null;
        }
        if (targetType == ConversationType.single) {
            createConversationWithExtras.setTitle(internalMessage.getFromName());
        } else {
            createConversationWithExtras.setTitle(targetName);
        }
        return createConversationWithExtras;
    }

    // Orders messages by ascending creation time.
    private static final class MessageTimeComparator implements Comparator {
        private MessageTimeComparator() {
        }

        /**
         * Uses relational comparisons rather than subtracting the long times, so a large gap
         * cannot overflow an int result. Equal times return 0, and because Collections.sort is
         * stable, messages with the same time keep their packet order.
         */
        @Override
        public final int compare(Object o1, Object o2) {
            Message first = (Message) o1;
            Message second = (Message) o2;
            if (first.getCreateTime() > second.getCreateTime()) {
                return 1;
            }
            if (first.getCreateTime() < second.getCreateTime()) {
                return -1;
            }
            return 0;
        }
    }
}
