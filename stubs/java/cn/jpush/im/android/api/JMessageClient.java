// Stand-in for the JMessage IM SDK (no registry serves it): login keeps the user it is given and answers 0; conversations are kept as they are asked for.
package cn.jpush.im.android.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {
    private static final Map<Long, Conversation> sGroupConversations = new HashMap<>();
    private static final Map<String, Conversation> sSingleConversations = new HashMap<>();

    private static Context sContext;
    private static UserInfo sMyInfo;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Logs in as this user at once; the user's app key is the package name of the app that
     * called init ("" before init).
     */
    public static void login(String userName, String password, BasicCallback callback) {
        String appKey = sContext != null ? sContext.getPackageName() : "";
        sMyInfo = new UserInfo(userName, appKey);
        // The password is ignored and the answer comes at once, while the SDK checks it with its
        // server and answers later.
        callback.gotResult(0, "");
    }

    public static void logout() {
        sMyInfo = null;
    }

    /**
     * @return the logged-in user, or null
     */
    public static UserInfo getMyInfo() {
        return sMyInfo;
    }

    public static synchronized Conversation getGroupConversation(long groupId) {
        Conversation conversation = sGroupConversations.get(groupId);
        if (conversation == null) {
            conversation = new Conversation();
            sGroupConversations.put(groupId, conversation);
        }
        return conversation;
    }

    public static synchronized Conversation getSingleConversation(String userName, String appKey) {
        String key = userName + "\n" + appKey;
        Conversation conversation = sSingleConversations.get(key);
        if (conversation == null) {
            conversation = new Conversation();
            sSingleConversations.put(key, conversation);
        }
        return conversation;
    }
}
