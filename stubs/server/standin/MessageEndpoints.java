// Part of the stand-in server (see StandInServer): messages and notices, sharing, web pages and crash reports.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MessageEndpoints {
    static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** USER_NOTICES' notice_type codes and the kinds of the stored notices. */
    private static final Map<String, String> KINDS = new LinkedHashMap<>();

    static {
        KINDS.put("CM", "comment");
        KINDS.put("RE", "reply");
        KINDS.put("AT", "at");
        KINDS.put("IV", "invite");
        KINDS.put("UP", "up");
    }

    private MessageEndpoints() {
    }

    static void register(StandInServer server) {
        // USER_NOTICES: the signed-in user's notices of one type, newest first (RestListBean<NoticeContentBean>);
        // the notices listed are read from then on
        server.route("GET", "/user-notices/", call -> {
            JsonObject user = call.requireUser();
            String kind = KINDS.get(call.param("notice_type", ""));
            if (kind == null) {
                call.error(400, "notice_type must be one of " + KINDS.keySet());
            }
            List<JsonObject> notices = notices(call, user, kind);
            JsonArray results = new JsonArray();
            for (JsonObject notice : Render.page(notices, call.intParam("offset", 0), PAGE_SIZE)) {
                results.add(noticeContent(call, notice));
                notice.addProperty("read", true);
            }
            call.json(Render.restPage(call, notices.size(), results, PAGE_SIZE));
        });

        // SLIDE_COMMENT_VOTES: the votes on the signed-in user's courseware comments (RestListBean<SlideCommentVotesBean>)
        server.route("GET", "/slide-comment-vote-notices/", call -> {
            JsonObject user = call.requireUser();
            List<JsonObject> notices = notices(call, user, "vote");
            notices.removeIf(n -> call.store.find("slide_comments", n.get("slide_comment_id").getAsLong()) == null);
            JsonArray results = new JsonArray();
            for (JsonObject notice : Render.page(notices, call.intParam("offset", 0), PAGE_SIZE)) {
                JsonObject comment = call.store.find("slide_comments", notice.get("slide_comment_id").getAsLong());
                JsonObject vote = new JsonObject();
                vote.add("user", author(call, notice.get("from_user_id").getAsLong()));
                vote.addProperty("created_at", Render.text(notice, "create_time"));
                JsonObject voted = new JsonObject();
                voted.addProperty("comment", Render.text(comment, "comment"));
                voted.addProperty("slide", comment.get("slide_id").getAsLong());
                vote.add("comment", voted);
                results.add(vote);
                notice.addProperty("read", true);
            }
            call.json(Render.restPage(call, notices.size(), results, PAGE_SIZE));
        });

        // SYSTEM_NOTICES: the notices sent to everyone, newest first (RestListBean<SystemNoticeBean>); a
        // signed-in user has read his from then on
        server.route("GET", "/system-notices/", call -> {
            JsonObject user = call.user();
            List<JsonObject> sent = call.store.all("system_notices");
            sent.sort(Comparator.comparingLong(Render::id).reversed());
            JsonArray results = new JsonArray();
            for (JsonObject sentNotice : Render.page(sent, call.intParam("offset", 0), PAGE_SIZE)) {
                JsonObject bean = new JsonObject();
                bean.addProperty("title", Render.text(sentNotice, "title"));
                bean.addProperty("content", Render.text(sentNotice, "content"));
                bean.addProperty("create_time", Render.text(sentNotice, "create_time"));
                bean.addProperty("url", Render.text(sentNotice, "url"));
                results.add(bean);
                if (user != null) {
                    long sentId = Render.id(sentNotice);
                    for (JsonObject notice : notices(call, user, "broadcast")) {
                        if (notice.get("system_notice_id").getAsLong() == sentId) {
                            notice.addProperty("read", true);
                        }
                    }
                }
            }
            call.json(Render.restPage(call, sent.size(), results, PAGE_SIZE));
        });

        // CRASH: an error report of the app ("module", "stack"), kept in "crashes"
        server.route("POST", "/crash", call -> {
            String stack = call.param("stack", "");
            if (stack.trim().isEmpty()) {
                call.fail("缺少错误信息");
            }
            JsonObject user = call.user();
            JsonObject crash = new JsonObject();
            crash.addProperty("module", call.param("module", ""));
            crash.addProperty("stack", stack);
            crash.addProperty("user_id", user == null ? 0 : Render.id(user));
            crash.addProperty("create_time", LocalDateTime.now().format(TIME));
            call.store.insert("crashes", crash);
            call.json(Render.ok());
        });
    }

    /** The user's notices of the kind, newest first. */
    private static List<JsonObject> notices(Call call, JsonObject user, String kind) {
        long userId = Render.id(user);
        List<JsonObject> notices = call.store.where("notices",
                n -> n.get("user_id").getAsLong() == userId && kind.equals(Render.text(n, "kind")));
        notices.sort(Comparator.comparingLong(Render::id).reversed());
        return notices;
    }

    /** NoticeContentBean: who, what and when, and the post it is about (null when the post is gone). */
    private static JsonObject noticeContent(Call call, JsonObject notice) {
        JsonObject bean = new JsonObject();
        bean.add("author", author(call, notice.get("from_user_id").getAsLong()));
        String content = Render.text(notice, "content");
        if (content.isEmpty() && "invite".equals(Render.text(notice, "kind"))) {
            content = "邀请您参与讨论";
        }
        bean.addProperty("content", content);
        bean.addProperty("create_time", Render.text(notice, "create_time"));
        JsonObject post = notice.has("post_id") ? call.store.find("posts", notice.get("post_id").getAsLong()) : null;
        if (post == null) {
            bean.add("image", JsonNull.INSTANCE);
            return bean;
        }
        JsonObject image = new JsonObject();
        image.addProperty("serial", String.valueOf(Render.id(post)));
        image.add("author", author(call, post.get("author_id").getAsLong()));
        image.addProperty("intro_cn", Render.text(post, "title"));
        JsonArray images = new JsonArray();
        for (JsonElement picture : post.getAsJsonArray("images")) {
            JsonObject item = new JsonObject();
            item.addProperty("url", Render.media(call, picture.getAsString()));
            item.addProperty("width", Media.SIZE);
            item.addProperty("height", Media.SIZE);
            images.add(item);
        }
        image.addProperty("img_small_url", images.size() > 0 ? images.get(0).getAsJsonObject().get("url").getAsString() : "");
        image.add("img_url_set", images);
        image.addProperty("display_type", String.valueOf(post.get("display_type").getAsInt()));
        bean.add("image", image);
        return bean;
    }

    /** AuthorBean of a user (null when there is none). */
    private static JsonElement author(Call call, long userId) {
        JsonObject user = call.store.find("users", userId);
        if (user == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject author = new JsonObject();
        author.addProperty("id", userId);
        author.addProperty("last_name", Render.text(user, "real_name"));
        JsonObject profile = new JsonObject();
        profile.add("avatar", Render.avatar(call, user));
        author.add("userprofile", profile);
        return author;
    }
}
