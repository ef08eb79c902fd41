// Part of the stand-in server (see StandInServer): collections, check-in, missions, the points mall, membership, invitations, feedback.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;

final class MemberEndpoints {
    /** Points of one day's check-in. */
    static final int CHECKIN_POINTS = 5;

    private MemberEndpoints() {
    }

    static void register(StandInServer server) {
        // COLLECT_POSTS: a page of the posts a user collected, newest collection first, from "offset"
        server.route("GET", "/v2/user_favorite", call -> {
            int userId = call.intParam("userid", 0);
            JsonObject owner = userId == 0 ? call.requireUser() : call.store.find("users", userId);
            if (owner == null) {
                call.fail("用户不存在");
            }
            JsonObject viewer = call.user();
            List<JsonObject> favorites = call.store.where("favorites", f -> f.get("user_id").getAsLong() == Render.id(owner));
            favorites.sort(Comparator.comparingLong(Render::id).reversed());
            int offset = Math.max(0, call.intParam("offset", 0));
            JsonArray data = new JsonArray();
            for (int i = offset; i < Math.min(favorites.size(), offset + HomeEndpoints.PAGE_SIZE); i++) {
                JsonObject post = call.store.find("posts", favorites.get(i).get("post_id").getAsLong());
                if (post != null) {
                    data.add(Render.post(call, post, viewer));
                }
            }
            JsonObject body = Render.ok();
            body.add("data", data);
            call.json(body);
        });

        // CHECK_IN: the missions with their state for the user, and the user's check-in (none without a session)
        server.route("GET", "/activity/checkin", call -> {
            JsonObject user = call.user();
            JsonObject body = Render.ok();
            if (user != null) {
                body.add("checkin", Checkins.status(user));
            }
            body.add("missions", missions(call, user));
            call.json(body);
        });

        // CHECK_IN (POST) and SIGN (missions=false): the day's check-in, once a day, with its points
        server.route("POST", "/activity/checkin", call -> {
            JsonObject user = call.requireUser();
            boolean first = checkIn(call.store, user);
            JsonObject body = Render.ok();
            body.add("checkin", Checkins.status(user));
            if (first) {
                JsonObject award = new JsonObject();
                award.addProperty("amount", CHECKIN_POINTS);
                award.addProperty("unit", "积分");
                body.add("award", award);
            } else {
                body.addProperty("message", "今天已打过卡");
            }
            if (!"false".equals(call.param("missions"))) {
                body.add("missions", missions(call, user));
            }
            call.json(body);
        });

        // MISSIONS_DESC: the page of the points rules
        server.route("GET", "/activity/missions", call -> {
            JsonObject user = call.user();
            StringBuilder page = new StringBuilder("<h3>积分说明</h3>");
            if (user != null) {
                page.append("<p>我的积分：").append(points(user)).append("</p>");
            }
            page.append("<p>每日打卡：+").append(CHECKIN_POINTS).append("积分，每天一次。<a href=\"yxyx://checkin\">去打卡</a></p><ul>");
            for (JsonObject mission : call.store.all("missions")) {
                page.append("<li>").append(escape(Render.text(mission, "category"))).append(" · ")
                        .append(escape(Render.text(mission, "name"))).append("：").append(escape(Render.text(mission, "award"))).append("</li>");
            }
            page.append("</ul><p>积分可在<a href=\"yxyx://creditmall\">积分商城</a>兑换礼品。</p>");
            call.html(html("积分说明", page));
        });

        // MEMBER_STATUS: the signed-in user's level, the next one, and the rights of all levels
        server.route("GET", "/activity/member-status", call -> {
            JsonObject user = call.requireUser();
            JsonObject current = level(call.store, user, false);
            JsonObject next = level(call.store, user, true);
            JsonObject status = new JsonObject();
            status.addProperty("threshold", (next != null ? next : current).get("threshold").getAsInt());
            status.addProperty("quality_image_count", call.store.where("posts", p -> p.get("author_id").getAsLong() == Render.id(user)).size());
            status.add("current", levelBean(current));
            status.add("next", next == null ? null : levelBean(next));
            JsonArray rights = new JsonArray();
            for (JsonObject right : call.store.all("member_rights")) {
                JsonObject needed = call.store.find("member_levels", right.get("level").getAsLong());
                boolean reached = Render.id(current) >= Render.id(needed);
                JsonObject bean = new JsonObject();
                bean.addProperty("icon", Render.media(call, Render.text(right, "icon")));
                bean.addProperty("text", Render.text(right, "text"));
                bean.addProperty("tip", Render.text(right, "tip"));
                bean.addProperty("action", reached ? Render.text(right, "action") : Render.text(needed, "name") + "解锁");
                bean.addProperty("url", "/activity/membership#right-" + Render.id(right));
                rights.add(bean);
            }
            status.add("rights", rights);
            JsonObject body = Render.ok();
            body.add("member_status", status);
            call.json(body);
        });

        // VIP / MEMBER_DESC: the page of the levels and their rights, with the signed-in user's level
        server.route("GET", "/activity/membership", call -> {
            JsonObject user = call.user();
            StringBuilder page = new StringBuilder("<h3>会员中心</h3>");
            JsonObject current = user == null ? null : level(call.store, user, false);
            if (user != null) {
                JsonObject next = level(call.store, user, true);
                page.append("<p>").append(escape(Render.text(user, "real_name"))).append("：").append(escape(Render.text(current, "name")))
                        .append("，积分").append(points(user));
                if (next != null) {
                    page.append("，距").append(escape(Render.text(next, "name"))).append("还差")
                            .append(next.get("threshold").getAsInt() - points(user)).append("积分");
                }
                page.append("</p>");
            }
            for (JsonObject right : call.store.all("member_rights")) {
                JsonObject needed = call.store.find("member_levels", right.get("level").getAsLong());
                page.append("<div id=\"right-").append(Render.id(right)).append("\"><h4>").append(escape(Render.text(right, "text")))
                        .append("</h4><p>").append(escape(Render.text(needed, "name"))).append("起：").append(escape(Render.text(right, "detail"))).append("</p>");
                String link = Render.text(right, "link");
                if (current != null && Render.id(current) >= Render.id(needed) && !link.isEmpty()) {
                    page.append("<a href=\"").append(link).append("\">").append(escape(Render.text(right, "action"))).append("</a>");
                }
                page.append("</div>");
            }
            call.html(html("会员中心", page));
        });

        // DUIBA_LOGIN: the points mall for the signed-in user; without a session it asks the app to sign in
        server.route("GET", "/finance/exchange/jump", call -> {
            JsonObject user = call.user();
            StringBuilder page = new StringBuilder();
            if (user == null) {
                page.append("<p>登录后查看积分</p><button onclick=\"duiba_app.login()\">登录</button>");
            } else {
                int points = points(user);
                page.append("<p>").append(escape(Render.text(user, "real_name"))).append("的积分：").append(points).append("</p><ul>");
                for (JsonObject item : call.store.all("mall_items")) {
                    int credits = item.get("credits").getAsInt();
                    page.append("<li>").append(escape(Render.text(item, "name"))).append(" ").append(credits).append("积分 ")
                            .append(points >= credits ? "可兑换" : "积分不足").append("</li>");
                }
                page.append("</ul>");
            }
            call.html(html("积分商城", page));
        });

        // INVITE_FRIENDS: the signed-in user's invitation page, with the link to the details
        server.route("GET", "/invitefriends/index", call -> {
            JsonObject user = call.user();
            StringBuilder page = new StringBuilder("<h3>邀请好友</h3><p>好友通过你的专属链接注册并完善资料，双方各得50积分。</p>");
            if (user == null) {
                page.append("<p>请先登录</p>");
            } else {
                page.append("<p>我的邀请码：").append(inviteCode(user)).append("</p><p>已邀请")
                        .append(invitations(call.store, user).size()).append("人</p><a href=\"")
                        .append(call.baseUrl()).append("/invitefriends/details\">查看邀请详情</a>");
            }
            call.html(html("邀请好友", page));
        });

        // INVITE_FRIENDS_INFO: what the share dialog sends (ShareMessage), with the user's invitation link
        server.route("GET", "/invitefriends/info", call -> {
            JsonObject user = call.user();
            if (user == null) {
                call.fail("请先登录");
            }
            String link = call.baseUrl() + "/invitefriends/invite/" + inviteCode(user);
            JsonObject defaults = new JsonObject();
            defaults.addProperty("title", Render.text(user, "real_name") + "邀请你加入医学影像");
            defaults.addProperty("text", "数万放射科医生都在关注的问答平台，用我的邀请链接注册：" + link);
            defaults.addProperty("image", Render.media(call, Render.text(user, "avatar")));
            defaults.addProperty("url", link);
            JsonObject body = Render.ok();
            body.add("defaults", defaults);
            call.json(body);
        });

        // INVITE_FRIENDS_DETAILS: the friends the signed-in user invited
        server.route("GET", "/invitefriends/details", call -> {
            JsonObject user = call.requireUser();
            StringBuilder page = new StringBuilder("<ul>");
            for (JsonObject invitation : invitations(call.store, user)) {
                JsonObject friend = call.store.find("users", invitation.get("invitee_id").getAsLong());
                boolean complete = !Render.text(friend, "real_name").isEmpty() && !Render.text(friend, "hospital").isEmpty();
                page.append("<li>").append(escape(Render.text(friend, "real_name"))).append(" ")
                        .append(Render.text(invitation, "create_time").substring(0, 10)).append(" ")
                        .append(complete ? "已完善资料" : "未完善资料").append("</li>");
            }
            call.html(html("邀请详情", page.append("</ul>")));
        });

        // The page the invitation link opens for the friend
        server.route("GET", "/invitefriends/invite/{code}", call -> {
            JsonObject inviter = call.store.all("users").stream()
                    .filter(u -> inviteCode(u).equals(call.pathParams.get("code"))).findFirst().orElse(null);
            if (inviter == null) {
                call.error(404, "Not found");
            }
            call.html(html("邀请注册", new StringBuilder("<p>").append(escape(Render.text(inviter, "real_name")))
                    .append("邀请你加入医学影像，下载应用后用手机号注册。</p>")));
        });

        // SUGGEST: a feedback text ("data"), kept with the user who sent it (0 without a session)
        server.route("POST", "/suggest", call -> {
            String content = call.param("data", "").trim();
            if (content.isEmpty()) {
                call.fail("反馈内容不能为空");
            }
            JsonObject user = call.user();
            JsonObject suggestion = new JsonObject();
            suggestion.addProperty("user_id", user == null ? 0 : Render.id(user));
            suggestion.addProperty("content", content);
            suggestion.addProperty("create_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            call.store.insert("suggestions", suggestion);
            call.json(Render.ok());
        });
    }

    /** Checks the user in for today and adds the points; false when today was already checked in. */
    static boolean checkIn(Store store, JsonObject user) {
        synchronized (store) {
            JsonArray days = user.getAsJsonArray("checkins");
            String today = LocalDate.now().toString();
            for (JsonElement day : days) {
                if (today.equals(day.getAsString())) {
                    return false;
                }
            }
            days.add(today);
            user.addProperty("points", points(user) + CHECKIN_POINTS);
            return true;
        }
    }

    static int points(JsonObject user) {
        return user.get("points").getAsInt();
    }

    /** MissionBeans, each with its state for the user: 0 to do, 1 under way, 2 done (all 0 without a user). */
    static JsonArray missions(Call call, JsonObject user) {
        JsonArray missions = new JsonArray();
        for (JsonObject mission : call.store.all("missions")) {
            JsonObject bean = new JsonObject();
            for (String key : new String[]{"name", "action", "category", "award", "color", "descript_page"}) {
                bean.addProperty(key, Render.text(mission, key));
            }
            bean.addProperty("icon", Render.media(call, Render.text(mission, "icon")));
            bean.addProperty("stat", user == null ? 0 : missionState(call.store, Render.text(mission, "action"), user));
            missions.add(bean);
        }
        return missions;
    }

    /** A newbie mission is done once; a daily one when the user did it today. */
    static int missionState(Store store, String action, JsonObject user) {
        long userId = Render.id(user);
        String today = LocalDate.now().toString();
        switch (action) {
            case "cert_profile":
                int cert = user.get("cert_status").getAsInt();
                boolean complete = !Render.text(user, "real_name").isEmpty() && !Render.text(user, "hospital").isEmpty()
                        && !Render.text(user, "department").isEmpty() && !Render.text(user, "job_title").isEmpty();
                return complete && cert == 2 ? 2 : cert == 1 ? 1 : 0;
            case "favorite":
                return store.where("favorites", f -> f.get("user_id").getAsLong() == userId).isEmpty() ? 0 : 2;
            case "submit_image":
                return store.where("posts", p -> p.get("author_id").getAsLong() == userId
                        && Render.text(p, "create_time").startsWith(today)).isEmpty() ? 0 : 2;
            case "submit_comment":
                return store.where("comments", c -> c.get("author_id").getAsLong() == userId
                        && Render.text(c, "create_time").startsWith(today)).isEmpty() ? 0 : 2;
            case "invite_friends":
                return invitations(store, user).stream().anyMatch(i -> Render.text(i, "create_time").startsWith(today)) ? 2 : 0;
            default:
                return 0;
        }
    }

    /** The user's level (the highest one reached), or with next the one after it (null at the top). */
    static JsonObject level(Store store, JsonObject user, boolean next) {
        List<JsonObject> levels = store.all("member_levels");
        levels.sort(Comparator.comparingInt(l -> l.get("threshold").getAsInt()));
        JsonObject current = levels.get(0);
        for (JsonObject level : levels) {
            if (points(user) >= level.get("threshold").getAsInt()) {
                current = level;
            } else if (next) {
                return level;
            }
        }
        return next ? null : current;
    }

    static JsonObject levelBean(JsonObject level) {
        JsonObject bean = new JsonObject();
        bean.addProperty("name", Render.text(level, "name"));
        bean.addProperty("threshold", level.get("threshold").getAsInt());
        return bean;
    }

    static String inviteCode(JsonObject user) {
        return String.format("YX%04d", Render.id(user));
    }

    static List<JsonObject> invitations(Store store, JsonObject user) {
        return store.where("invitations", i -> i.get("inviter_id").getAsLong() == Render.id(user));
    }

    static String html(String title, StringBuilder body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
