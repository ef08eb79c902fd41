// Part of the stand-in server (see StandInServer): notices and their unread counts.
package standin;

import com.google.gson.JsonObject;

import java.util.List;

final class NoticeEndpoints {
    private NoticeEndpoints() {
    }

    static void register(StandInServer server) {
        // USER_STATUSES: the signed-in user's unread counts (NoticeCountBean)
        server.route("GET", "/user-statuses/self/", call -> {
            JsonObject user = call.requireUser();
            long userId = Render.id(user);
            List<JsonObject> unread = call.store.where("notices",
                    n -> n.get("user_id").getAsLong() == userId && !n.get("read").getAsBoolean());
            JsonObject bean = new JsonObject();
            bean.addProperty("id", userId);
            bean.addProperty("user", userId);
            int total = 0;
            for (String kind : new String[]{"comment", "at", "reply", "invite", "vote", "broadcast"}) {
                int count = (int) unread.stream().filter(n -> kind.equals(Render.text(n, "kind"))).count();
                bean.addProperty(kind + "_count", count);
                total += count;
            }
            bean.addProperty("total_count", total);
            call.json(bean);
        });
    }
}
