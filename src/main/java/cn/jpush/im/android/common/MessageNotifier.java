/*
 * Turns incoming IM message packets into message objects, fetches image thumbnails and voice
 * files, and raises Android status-bar notifications for them. A single shared instance does the
 * work. Single packets go through createMessage on a background task and batches go through
 * sendMessages; both then either queue a PendingMessage while the notifier is stopped or call
 * showNotification at once. start() drains the queue on a new thread, and stop() cancels every
 * notification and empties the queue. showNotification loads missing user or group data, applies
 * the no-disturb, mode and five-second rules, then has buildNotification assemble the
 * Notification. Each notification ID is the hash of target id plus app key, and cancelNotification
 * and the PendingIntent request code use the same hash.
 */
package cn.jpush.im.android.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.im.android.DbManager;
import cn.jpush.im.android.GlobalContext;
import cn.jpush.im.android.concurrent.Task;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.MediaContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.internal.InternalConversation;
import cn.jpush.im.android.internal.GroupEntity;
import cn.jpush.im.android.internal.InternalMessage;
import cn.jpush.im.android.internal.MemberDisplay;
import cn.jpush.im.android.protocol.im.ImProtocol;
import cn.jpush.im.android.db.ConversationCache;
import cn.jpush.im.android.db.GroupDao;
import cn.jpush.im.android.db.UserManager;
import cn.jpush.im.android.util.Checker;
import cn.jpush.im.android.util.JsonUtils;
import cn.jpush.im.android.util.Logger;
import cn.jpush.im.android.util.MediaDownloader;
import cn.jpush.im.android.util.MessageFactory;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.tasks.GetGroupInfoTask;
import cn.jpush.im.android.tasks.GetGroupMembersTask;
import cn.jpush.im.android.tasks.GetUserInfoTask;

import com.google.gson.jpush.reflect.TypeToken;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MessageNotifier {
    /**
     * Table of text used across the outer class. Index 0 is the log tag for almost every Logger
     * call here, and index 2 is the service name passed to getSystemService.
     */
    private static final String[] strings;
    static {
        // Each pass converts the characters of the current literal with a key picked by position
        // mod 5 and stores the result in ss[j]. i then selects the next case, so j runs from 0 to
        // 35, and case 34 publishes the full array.
        String[] ss = new String[36];
        String s = "";
        int i = -1;
        int j = 0;
        outer:
        while (true) {
            char[] ac = s.toCharArray();
            int k = ac.length;
            int i2 = 0;
            int stage = k <= 1 ? 1 : 0;

            for (; ; ) {
                if (stage != 0) {
                    for (; ; ) {
                        switch (i2 % 5) {
                            default:
                                ac[i2] = (char) (ac[i2] ^ 0x7c);
                                break;
                            case 0:
                                ac[i2] = (char) (ac[i2] ^ 0x34);
                                break;
                            case 1:
                                ac[i2] = (char) (ac[i2] ^ 0x77);
                                break;
                            case 2:
                                ac[i2] = (char) (ac[i2] ^ 0x5b);
                                break;
                            case 3:
                                ac[i2] = (char) (ac[i2] ^ 0x60);
                                break;
                        }
                        i2++;
                        if (k != 0) {
                            break;
                        }
                        i2 = k;
                    }
                    stage = 0;
                }
                if (k > i2) {
                    stage = 1;
                    continue;
                }
                s = new String(ac).intern();
                switch (i) {
                    case 0:
                        ss[j] = s;
                        s = "";
                        i = 1;
                        j = 2;
                        break;
                    case 1:
                        ss[j] = s;
                        s = "";
                        i = 2;
                        j = 3;
                        break;
                    case 2:
                        ss[j] = s;
                        s = "";
                        i = 3;
                        j = 4;
                        break;
                    case 3:
                        ss[j] = s;
                        s = "";
                        i = 4;
                        j = 5;
                        break;
                    case 4:
                        ss[j] = s;
                        s = "";
                        i = 5;
                        j = 6;
                        break;
                    case 5:
                        ss[j] = s;
                        s = "";
                        i = 6;
                        j = 7;
                        break;
                    case 6:
                        ss[j] = s;
                        s = "";
                        i = 7;
                        j = 8;
                        break;
                    case 7:
                        ss[j] = s;
                        s = "";
                        i = 8;
                        j = 9;
                        break;
                    case 8:
                        ss[j] = s;
                        s = "";
                        i = 9;
                        j = 10;
                        break;
                    case 9:
                        ss[j] = s;
                        s = "";
                        i = 10;
                        j = 11;
                        break;
                    case 10:
                        ss[j] = s;
                        s = "";
                        i = 11;
                        j = 12;
                        break;
                    case 11:
                        ss[j] = s;
                        s = "";
                        i = 12;
                        j = 13;
                        break;
                    case 12:
                        ss[j] = s;
                        s = "";
                        i = 13;
                        j = 14;
                        break;
                    case 13:
                        ss[j] = s;
                        s = "";
                        i = 14;
                        j = 15;
                        break;
                    case 14:
                        ss[j] = s;
                        s = "";
                        i = 15;
                        j = 16;
                        break;
                    case 15:
                        ss[j] = s;
                        s = "";
                        i = 16;
                        j = 17;
                        break;
                    case 16:
                        ss[j] = s;
                        s = "";
                        i = 17;
                        j = 18;
                        break;
                    case 17:
                        ss[j] = s;
                        s = "";
                        i = 18;
                        j = 19;
                        break;
                    case 18:
                        ss[j] = s;
                        s = "";
                        i = 19;
                        j = 20;
                        break;
                    case 19:
                        ss[j] = s;
                        s = "";
                        i = 20;
                        j = 21;
                        break;
                    case 20:
                        ss[j] = s;
                        s = "";
                        i = 21;
                        j = 22;
                        break;
                    case 21:
                        ss[j] = s;
                        s = "";
                        i = 22;
                        j = 23;
                        break;
                    case 22:
                        ss[j] = s;
                        s = "";
                        i = 23;
                        j = 24;
                        break;
                    case 23:
                        ss[j] = s;
                        s = "";
                        i = 24;
                        j = 25;
                        break;
                    case 24:
                        ss[j] = s;
                        s = "";
                        i = 25;
                        j = 26;
                        break;
                    case 25:
                        ss[j] = s;
                        s = "";
                        i = 26;
                        j = 27;
                        break;
                    case 26:
                        ss[j] = s;
                        s = "";
                        i = 27;
                        j = 28;
                        break;
                    case 27:
                        ss[j] = s;
                        s = "";
                        i = 28;
                        j = 29;
                        break;
                    case 28:
                        ss[j] = s;
                        s = "";
                        i = 29;
                        j = 30;
                        break;
                    case 29:
                        ss[j] = s;
                        s = "";
                        i = 30;
                        j = 31;
                        break;
                    case 30:
                        ss[j] = s;
                        s = "";
                        i = 31;
                        j = 32;
                        break;
                    case 31:
                        ss[j] = s;
                        s = "";
                        i = 32;
                        j = 33;
                        break;
                    case 32:
                        ss[j] = s;
                        s = "";
                        i = 33;
                        j = 34;
                        break;
                    case 33:
                        ss[j] = s;
                        s = "";
                        i = 34;
                        j = 35;
                        break;
                    case 34:
                        ss[j] = s;
                        strings = ss;
                        break outer;
                    default:
                        ss[j] = s;
                        s = "";
                        i = 0;
                        j = 1;
                        break;
                }
                break;
            }
        }
    }
    private static MessageNotifier instance = null;
    /**
     * Stays false until start() runs and turns false again in stop(). While it is false,
     * enqueueNotification queues messages instead of showing them.
     */
    private AtomicBoolean started = new AtomicBoolean(false);

    private MessageQueue messageQueue;
    private NotificationManager notificationManager;
    private ApplicationInfo appInfo;

    /**
     * Wall-clock millis of the last notification that was not rate-limited. showNotification reads
     * and writes it without synchronization.
     */
    private long lastNotifyTime = 0;

    /**
     * GlobalContext.context must already be set before the first getInstance call, because the
     * system service and the app info (used for the notification icon) are read here.
     */
    private MessageNotifier() {
        messageQueue = new MessageQueue();
        notificationManager = (NotificationManager) GlobalContext.context.getSystemService(strings[2]);
        appInfo = GlobalContext.context.getApplicationInfo();
    }

    /**
     * Returns null when the user check fails, the packet is null or the factory yields no message.
     * Otherwise it returns the built message after downloading its media synchronously
     * (asyncDownload false).
     */
    private InternalMessage createMessage(ImProtocol.MessagePacket packet, boolean playSound, boolean vibrate) {
        boolean userValid = Checker.checkUserId(strings[4]);
        Message message = null;
        if (!userValid) {
            Logger.logWarnAlt(strings[0], strings[5]);
            return null;
        }
        if (packet != null) {
            ImProtocol.ContentPacket contentPacket = packet.getContentPacket();
            Logger.logDebug(strings[0],
                    new StringBuilder(strings[6]).append(contentPacket.getContent().toStringUtf8()).toString());
            // A packet whose sender uid equals the logged-in uid is treated as sent by this
            // device; any other uid is treated as received.
            MessageDirect direct = packet.getFromUid() == DbManager.getUid() ? MessageDirect.send
                    : MessageDirect.receive;
            message = MessageFactory.createFromJson(packet.getContentPacket().getContent().toStringUtf8(), direct,
                    packet.getMsgId(), packet.getCreateTime());
        } else {
            Logger.logErrorAlt(strings[8], strings[3]);
            // With no packet there is nothing to build, so subscribers get a MessageEvent carrying
            // a null message and this code instead of a message.
            MessageEvent messageEvent = new MessageEvent(871315, strings[7], null);
            EventBus.getDefault().post(messageEvent);
        }
        InternalMessage internalMessage = (InternalMessage) message;
        if (internalMessage == null) {
            return null;
        }
        downloadMediaContent(internalMessage, playSound, vibrate, false);
        // with sound on, an image or voice message is queued by its download's callback
        ContentType contentType = internalMessage.getContentType();
        // With playSound false, image and voice messages are queued here too. Their download
        // callback then skips queuing because it carries playSound false, so no message is queued
        // twice.
        if (!playSound || contentType != ContentType.image && contentType != ContentType.voice) {
            enqueueNotification(internalMessage, playSound, vibrate);
        }
        return internalMessage;
    }

    /**
     * Package-level bridge that lets SendMessageCallable reach the private createMessage.
     */
    static InternalMessage accessCreateMessage(MessageNotifier notifier, ImProtocol.MessagePacket packet,
                                               boolean playSound, boolean vibrate) {
        return notifier.createMessage(packet, playSound, vibrate);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two notifiers with separate
     * queues.
     */
    public synchronized static MessageNotifier getInstance() {
        if (instance == null) {
            instance = new MessageNotifier();
        }
        return instance;
    }

    /**
     * Posts status 0 with the message to the default EventBus. showNotification calls it for each
     * message shown with the vibrate flag set.
     */
    public static void postMessageEvent(Message message) {
        MessageEvent messageEvent = new MessageEvent(0, strings[9], message);
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * Chooses between deferring and showing by reading started. Queued entries keep their flags
     * and are replayed by the thread that start() launches.
     */
    private void enqueueNotification(InternalMessage message, boolean playSound, boolean vibrate) {
        if (!started.get()) {
            Logger.logDebug(strings[0], new StringBuilder(strings[11]).append(messageQueue.tag).toString());
            messageQueue.add(new PendingMessage(message, playSound, vibrate));
        } else {
            Logger.logDebug(strings[0], strings[10]);
            showNotification(message, playSound, vibrate);
        }
    }

    /**
     * Only image (thumbnail) and voice content trigger a download; every other content type does
     * nothing here. Each download gets its own callback carrying the flags, and asyncDownload is
     * passed straight to MediaDownloader.
     */
    private void downloadMediaContent(InternalMessage msg, boolean playSound, boolean vibrate,
                                      boolean asyncDownload) {

        MediaDownloader mediaDownloader = new MediaDownloader();
        switch (msg.getContentType()) {
            case image:
                DownloadCompletionCallback callback =
                        new MediaDownloadCallback(msg, playSound, vibrate);
                mediaDownloader.downloadThumbnail(msg, callback, asyncDownload);
                break;
            case voice:
                mediaDownloader.downloadVoice(msg, new MediaDownloadCallback(msg, playSound, vibrate),
                        asyncDownload);
                break;
        }
    }

    /**
     * Runs on whichever thread delivered the message: the send task, a download callback, the
     * start() drain thread, or the sendMessages caller. It returns early, without notifying, if
     * the conversation cannot be found or a group id is not numeric.
     */
    private void showNotification(InternalMessage message, boolean playSound, boolean vibrate) {
        InternalConversation conversation = ConversationCache.getInstance().getOrLoadConversation(
                message.getTargetType(), message.getTargetID(), message.getTargetAppKey());
        if (conversation == null) {
            Logger.logDebug(strings[0], strings[12]);
            return;
        }

        switch (conversation.getType()) {
            case single:
                // Load target user info
                if (UserManager.getInstance().getUserByAccount(conversation.getTargetId(),
                        conversation.getTargetAppKey()) == null) {
                    // Fetches a sender missing from the local cache without waiting, so this
                    // notification may still be built without that user's data.
                    new GetUserInfoTask(conversation.getTargetId(), conversation.getTargetAppKey(),
                            null, false, false).execute();
                }
                break;
            case group:
                long groupId = -1;
                try {
                    // Group conversations keep their id as a string; a value that is not a long
                    // stops the whole notification, not just the group lookup.
                    groupId = Long.parseLong(conversation.getTargetId());
                } catch (NumberFormatException e) {
                    Logger.logErrorAlt(strings[0], strings[13]);
                    return;
                }
                // Load target group info
                GroupEntity groupEntity = GroupDao.getGroupById(groupId);
                if (groupEntity == null) {
                    // A group with no stored entity gets its info fetched. A stored group with no
                    // member ids gets only its members fetched.
                    new GetGroupInfoTask(groupId, null, false).execute();
                } else if (groupEntity.getMemberIds() == null ||
                        groupEntity.getMemberIds().isEmpty()) {
                    new GetGroupMembersTask(groupId, null, false, true).execute();
                }
                break;
        }

        // Update conversation
        if (vibrate) {
            // In this method the vibrate flag gates updating the conversation and posting the
            // event, not the device vibration. sendMessages always passes false, so batch messages
            // skip both steps here.
            conversation.updateLastMessage(message.getServerMessageId(), message.getCreateTime());
            postMessageEvent(message);
        }

        // Only received messages can produce a visible notification; sent messages stop after the
        // conversation update above.
        if (playSound && message.getDirect() == MessageDirect.receive) {
            int globalNoDisturb = DbManager.getGlobalNoDisturb();

            String targetID2;
            int noDisturb;
            ConversationType type = message.getTargetType();
            if (ConversationType.single == type) {
                // Single chats are matched against GlobalContext.currentTarget as id plus app key,
                // groups by id alone, so currentTarget must use the same form for the open-chat
                // check to suppress anything.
                targetID2 = message.getTargetID() + message.getTargetAppKey();
                noDisturb = ((UserInfo) message.getTargetInfo()).getNoDisturb();
            } else {
                targetID2 = message.getTargetID();
                noDisturb = ((GroupInfo) message.getTargetInfo()).getNoDisturb();
            }

            //优化却扰模式, 该跳转到聊天界面，只更新会话列表; 反之，则提示音, 显示通知栏消息
            if (1 == globalNoDisturb || 1 == noDisturb || targetID2.equals(GlobalContext.currentTarget))
                return;

            // Mode 0 turns notifications off, and custom content never produces one.
            int notificationMode = DbManager.getNotifyMode();
            if (notificationMode == 0 || message == null || message.getContentType() == ContentType.custom)
                return;

            long notifyStamp = System.currentTimeMillis();
            // Example: the last audible notification at 10000 ms and a new one at 13000 ms differ
            // by 3000, which is under 5000, so the mode becomes 4 (silent) and lastNotifyTime
            // stays 10000. The window therefore counts from the last audible notification, and
            // Math.abs also covers a clock set backwards.
            if (Math.abs(notifyStamp - lastNotifyTime) < 5000) {// 5秒内只提示一次
                notificationMode = 4;
            } else {
                lastNotifyTime = notifyStamp;
            }
            Notification notify;
            // Modes 1 to 3 pick the sound and vibration pair; mode 4 and any unknown value build a
            // silent notification.
            switch (notificationMode) {
                case 1:
                    /** 提示音和震动都有 */
                    notify = buildNotification(message, true, true);
                    break;
                case 2:
                    /** 只有震动 */
                    notify = buildNotification(message, false, true);
                    break;
                case 3:
                    /** 只有提示音 */
                    notify = buildNotification(message, true, false);
                    break;
                case 4:
                    /** 没有声音没有震动 */
                    notify = buildNotification(message, false, false);
                    break;
                default:
                    notify = buildNotification(message, false, false);
                    break;
            }
            // buildNotification returns null when the conversation cannot be loaded. Using the
            // target hash as the ID makes a newer notification for the same conversation replace
            // the older one.
            if (notify != null) {
                // 显示通知, 并设置通知ID, 同一用户消息ID相同
                notificationManager.notify((message.getTargetID() + message.getTargetAppKey()).hashCode(),
                        notify);
            }
        }
    }

    /**
     * Text comes mostly from the conversation's latest message and unread count, not from the
     * passed message. The passed message supplies the at-me flag, the extras that are parsed, and
     * the PendingIntent request code. Returns null only when the conversation is missing.
     */
    private Notification buildNotification(InternalMessage message, boolean playSound,
                                           boolean vibrate) {
        InternalConversation conversation = ConversationCache.getInstance().getOrLoadConversation(
                message.getTargetType(), message.getTargetID(), message.getTargetAppKey());
        if (conversation == null) {
            Logger.logWarn(strings[0], strings[28]);
            return null;
        }

        int unReadMsgCnt = conversation.getUnReadMsgCnt();
        InternalMessage lastMessage = (InternalMessage) conversation.getLatestMessage();

        // Sender name rules: when member info exists and either the name is empty or the from type
        // is not 1, a non-empty note name wins, then the display name if the name is still empty.
        // Without member info an empty name falls back to the sender id. For example, from type 1
        // with a non-empty name keeps that name.
        MemberDisplay memberDisplay = (MemberDisplay) lastMessage.getFromUser();
        String senderName = lastMessage.getFromName();
        if (memberDisplay != null
                && (TextUtils.isEmpty(senderName) || lastMessage.getFromType().intValue() != 1)) {
            // 如果是一般用户, 则优先从获取会员信息里面获取
            if (!TextUtils.isEmpty(memberDisplay.getNotename())) {
                senderName = memberDisplay.getNotename();
            } else if (TextUtils.isEmpty(senderName)) {
                senderName = memberDisplay.getDisplayName(false);
            }
        } else if (TextUtils.isEmpty(senderName)) {
            senderName = lastMessage.getFromID();
        }

        String count = "";
        // A count suffix is added only for two or more unread messages. A single unread message
        // gets no suffix, and the count is formatted with Locale.CHINA.
        if (unReadMsgCnt > 1) {
            count = String.format(Locale.CHINA, strings[23], unReadMsgCnt);
        }
        String title;
        // Group titles try the group name, then the conversation title, then a fixed fallback.
        // Single chats use the resolved sender name. Either title then gets the count suffix.
        if (ConversationType.group == conversation.getType()) {
            GroupEntity groupEntity = (GroupEntity) conversation.getTargetInfo();
            if (!TextUtils.isEmpty(groupEntity.getGroupName())) {
                title = groupEntity.getGroupName();
            } else if (!TextUtils.isEmpty(conversation.getTitle())) {// 未获取到群信息时, 使用Conversation中的title字段
                title = conversation.getTitle();
            } else {
                title = strings[33];
            }
        } else {
            title = senderName;
        }
        title += count;

        String content;
        String ticker;
        // Without extras, content and ticker are the prefix plus a per-type phrase or the text
        // body. With extras, the JSON is parsed into NotificationText; its title becomes the
        // content line and its text becomes the ticker.
        if (lastMessage.getExtras() == null) {
            String atMe = "";
            if (message.isAtMe()) {
                atMe = strings[20];
            }
            // The at-me marker goes in front only when the passed message reports isAtMe.
            String prefix = atMe + senderName + "";
            switch (lastMessage.getContentType()) {
                case image:
                    content = prefix + strings[15];
                    ticker = prefix + strings[25];
                    break;
                case voice:
                    content = prefix + strings[14];
                    ticker = prefix + strings[29];
                    break;
                case video:
                    content = prefix + strings[22];
                    ticker = prefix + strings[27];
                    break;
                case file:
                    content = prefix + strings[30];
                    ticker = prefix + strings[16];
                    break;
                case location:
                    content = prefix + strings[24];
                    ticker = prefix + strings[26];
                    break;
                case text:
                    content = prefix + ((TextContent) lastMessage.getContent()).getText();
                    ticker = prefix + ((TextContent) lastMessage.getContent()).getText();
                    break;
                default:
                    // 其它消息类型, 自定义和事件
                    content = prefix + strings[21];
                    ticker = prefix + strings[18];
                    break;
            }
        } else {
            NotificationText notificationText = JsonUtils.fromExposedJsonWithType(message.getExtras(),
                    new TypeToken<NotificationText>() {
                    });
            ticker = notificationText.text;
            content = notificationText.title;
        }

        Notification notification;
        // The tap sends a broadcast tagged with the app's package name as category, carrying the
        // target id, app key and conversation type. The shared request code plus
        // FLAG_UPDATE_CURRENT keep one PendingIntent per conversation, whose extras are refreshed
        // each time.
        Intent intent = new Intent(strings[17]);
        intent.addCategory(GlobalContext.context.getPackageName());
        intent.putExtra(strings[32], lastMessage.getTargetID());
        intent.putExtra(strings[19], lastMessage.getTargetAppKey());
        intent.putExtra(strings[31], conversation.getType().toString());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(GlobalContext.context,
                (message.getTargetID() + message.getTargetAppKey()).hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Before Honeycomb the deprecated constructor and setLatestEventInfo are used. Later
        // versions use Notification.Builder, calling getNotification below Jelly Bean because
        // build() only exists from that level on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            notification = new Notification();
            notification.setLatestEventInfo(GlobalContext.context, title, content,
                    pendingIntent);
            notification.icon = appInfo.icon;
            notification.when = System.currentTimeMillis();
            notification.tickerText = ticker;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
        } else {
            Notification.Builder builder =
                    new Notification.Builder(GlobalContext.context).setContentTitle(title)
                            .setContentText(content)
                            .setTicker(ticker)
                            .setSmallIcon(appInfo.icon)
                            .setLargeIcon(BitmapFactory.decodeResource(GlobalContext.context.getResources(),
                                    appInfo.icon))
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.getNotification();
            } else {
                notification = builder.build();
            }
        }

        // Sound and vibration are OR'd into defaults after building, so the same builder chain
        // serves every mode.
        if (playSound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        return notification;
    }

    /**
     * Returns null if the user check fails or the factory builds no list. Only the last message of
     * a batch can notify, and only when loginTimeMultiServerUnreadMessage is non-empty, so a batch
     * yields at most one sound.
     */
    public final Collection<InternalMessage> sendMessages(long nextRid,
                                                          List<ImProtocol.MessagePacket> messages,
                                                          Collection<Long> loginTimeMultiServerUnreadMessage,
                                                          Collection<Long> msgRids) {
        if (!Checker.checkUserId(strings[34])) {
            Logger.logWarnAlt(strings[0], strings[35]);
            return null;
        }

        List<InternalMessage> internalMessages = MessageFactory.buildMessageList(nextRid,
                messages, loginTimeMultiServerUnreadMessage, msgRids);
        if (internalMessages == null) {
            return null;
        }
        Object[] arr = internalMessages.toArray();
        boolean playSound = !loginTimeMultiServerUnreadMessage.isEmpty();
        int total = arr.length;
        for (int i = 0; i < total; i++) {
            InternalMessage message = (InternalMessage) arr[i];
            // only the last 20 media messages are downloaded
            boolean asyncDownload = !(total > 20 && (total - 20) > i
                    || !(message.getContent() instanceof MediaContent));
            boolean last = total - 1 == i;
            if (asyncDownload) {
                // A downloaded last message is queued by its download callback once the download
                // completes, with sound if the batch plays sound. An earlier message that is
                // downloaded passes playSound false, so its callback queues nothing.
                downloadMediaContent(message, playSound && last, false, true);
            } else if (last && playSound) {
                // A last message that is not downloaded is queued right away with sound.
                enqueueNotification(message, true, false);
            }
        }
        return internalMessages;
    }

    /**
     * Hands the packet to Task.execute so building, downloading and notifying run off the caller's
     * thread, with both flags set; the built message is not returned to the caller.
     */
    public final void sendMessage(ImProtocol.MessagePacket packet) {
        Task.execute(new SendMessageCallable(this, packet));
    }

    /**
     * 取消通知
     */
    public final void cancelNotification(String targetId, String appKey) {
        if (targetId != null && appKey != null) {
            notificationManager.cancel((targetId + appKey).hashCode());
        }
    }

    /**
     * After this, new messages queue again until the next start(), and anything queued before is
     * dropped.
     */
    public final void stop() {
        notificationManager.cancelAll();
        started.set(false);
        messageQueue.clear();
    }

    /**
     * started is set before the drain thread begins, so new messages go straight to
     * showNotification and may run alongside the replay of queued ones.
     */
    public final void start() {
        // 状态控制
        started.set(true);
        if (started.get()) {
            Logger.logDebug(strings[0], new StringBuilder(strings[1]).append(messageQueue.tag).toString());
            new Thread(new Runnable() {
                // Two-entry table: index 1 is the log tag and index 0 is the log message prefix
                // for run().
                private static final String[] strings;

                static {
                    String[] ss = new String[2];
                    String s = "";
                    int i = -1;
                    int j = 0;
                    outer:
                    while (true) {
                        char[] ac = s.toCharArray();
                        int k = ac.length;
                        int i2 = 0;
                        int stage = k <= 1 ? 1 : 0;

                        for (; ; ) {
                            if (stage != 0) {
                                for (; ; ) {
                                    switch (i2 % 5) {
                                        default:
                                            ac[i2] = (char) (ac[i2] ^ 0x0b);
                                            break;
                                        case 0:
                                            ac[i2] = (char) (ac[i2] ^ 0x6b);
                                            break;
                                        case 1:
                                            ac[i2] = (char) (ac[i2] ^ 0x2b);
                                            break;
                                        case 2:
                                            ac[i2] = (char) (ac[i2] ^ 0x0d);
                                            break;
                                        case 3:
                                            ac[i2] = (char) (ac[i2] ^ 0x49);
                                            break;
                                    }
                                    i2++;
                                    if (k != 0) {
                                        break;
                                    }
                                    i2 = k;
                                }
                                stage = 0;
                            }
                            if (k > i2) {
                                stage = 1;
                                continue;
                            }
                            s = new String(ac).intern();
                            if (i != 0) {
                                ss[j] = s;
                                i = 0;
                                j = 1;
                                s = "";
                                break;
                            }
                            ss[j] = s;
                            strings = ss;
                            break outer;
                        }
                    }
                }

                @Override
                public final void run() {
                    // Runs until the queue reports nothing pending, replaying each entry with the
                    // flags it was queued with.
                    while (messageQueue.hasPending()) {
                        Logger.logDebug(strings[1], strings[0] + messageQueue.tag);

                        PendingMessage pendingMessage = (PendingMessage) messageQueue.poll();
                        showNotification(pendingMessage.message,
                                pendingMessage.playSound,
                                pendingMessage.vibrate);
                    }
                }
            }).start();
        }
    }

    /**
     * Target type for the message extras JSON: title feeds the notification content line and text
     * feeds the ticker.
     */
    public final class NotificationText {
        public String title;
        public String text;
    }

    /**
     * One instance is made per media download. When the download reports back, it queues the
     * notification held back in createMessage or sendMessages.
     */
    private final class MediaDownloadCallback extends DownloadCompletionCallback {

        private static final String[] strings;

        static {
            String[] ss = new String[2];
            String s = "";
            int i = -1;
            int j = 0;
            outer:
            while (true) {
                char[] ac = s.toCharArray();
                int k = ac.length;
                int i2 = 0;
                int stage = k <= 1 ? 1 : 0;

                for (; ; ) {
                    if (stage != 0) {
                        for (; ; ) {
                            switch (i2 % 5) {
                                default:
                                    ac[i2] = (char) (ac[i2] ^ 0x65);
                                    break;
                                case 0:
                                    ac[i2] = (char) (ac[i2] ^ 0x35);
                                    break;
                                case 1:
                                    ac[i2] = (char) (ac[i2] ^ 0x6c);
                                    break;
                                case 2:
                                    ac[i2] = (char) (ac[i2] ^ 0x32);
                                    break;
                                case 3:
                                    ac[i2] = (char) (ac[i2] ^ 0x51);
                                    break;
                            }
                            i2++;
                            if (k != 0) {
                                break;
                            }
                            i2 = k;
                        }
                        stage = 0;
                    }
                    if (k > i2) {
                        stage = 1;
                        continue;
                    }
                    s = new String(ac).intern();
                    if (i != 0) {
                        ss[j] = s;
                        i = 0;
                        j = 1;
                        s = "";
                        break;
                    }
                    ss[j] = s;
                    strings = ss;
                    break outer;
                }
            }
        }

        private InternalMessage message;
        /**
         * The defaults of true are always replaced by the constructor arguments.
         */
        private boolean playSound = true;
        private boolean vibrate = true;

        public MediaDownloadCallback(InternalMessage message, boolean playSound, boolean vibrate) {
            super(false);
            this.message = message;
            this.playSound = playSound;
            this.vibrate = vibrate;
        }

        @Override
        public final void onComplete(int code, String s, File file) {
            String targetId = message.getTargetID();
            ConversationType conversationType = message.getTargetType();
            InternalConversation conversation = ConversationCache.getInstance().getOrLoadConversation(conversationType, targetId, message.getTargetAppKey());
            if (conversation == null) {
                Logger.logWarn(strings[1], strings[0]);
                return;
            }
            if (playSound) {
                enqueueNotification(message, true, vibrate);
            }
        }
    }

    /**
     * Holds a message and its two flags while the notifier is stopped, until start() replays them
     * through showNotification.
     */
    private final class PendingMessage {

        public InternalMessage message;

        boolean playSound;

        boolean vibrate;

        public PendingMessage(InternalMessage message, boolean playSound, boolean vibrate) {
            this.message = message;
            this.playSound = playSound;
            this.vibrate = vibrate;
        }
    }
}
