// Part of the stand-in server (see StandInServer): posts, their comments and what relates to them.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.function.BiFunction;

final class PostEndpoints {
    /** Comments per page: the app's COMMENT_PAGE_SIZE, which it then takes from the answers. */
    static final int COMMENT_PAGE_SIZE = 20;
    static final int USER_PAGE_SIZE = 20;
    static final int RELATED_PAGE_SIZE = 10;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private PostEndpoints() {
    }

    static void register(StandInServer server) {
        // FAVORITE / UNFAVORITE: collects or uncollects post "pid" for the signed-in user; CollectResp with the new total
        server.route("GET", "/favorite", call -> favorite(call, true));
        server.route("GET", "/unfavorite", call -> favorite(call, false));

        // SHARE: the page that a shared link ("?pid=") opens
        server.route("GET", "/share", call -> {
            JsonObject post = call.store.find("posts", parseId(call.param("pid", "")));
            if (post == null) {
                call.error(404, "Not found");
            }
            JsonObject author = call.store.find("users", post.get("author_id").getAsLong());
            StringBuilder body = new StringBuilder();
            body.append("<p>").append(escape(Render.text(author, "real_name"))).append(" · ")
                    .append(escape(Render.text(author, "hospital"))).append("</p>");
            for (JsonElement image : post.getAsJsonArray("images")) {
                body.append("<img src=\"").append(Render.media(call, image.getAsString())).append("\" width=\"100%\">");
            }
            call.html(page(Render.text(post, "title"), body.toString()));
        });

        // the web pages that banners link to (/pages/<name>)
        server.route("GET", "/pages/{name}", call -> {
            String name = call.pathParams.get("name");
            JsonObject page = call.store.where("pages", p -> name.equals(Render.text(p, "name"))).stream().findFirst().orElse(null);
            if (page == null) {
                call.error(404, "Not found");
            }
            call.html(page(Render.text(page, "title"), "<p>" + escape(Render.text(page, "text")) + "</p>"));
        });

        // DELETE_IMAGE: the author deletes post "imageid"; the post is kept aside, so that its page shows it deleted
        server.route("POST", "/delete_image", call -> {
            JsonObject user = call.requireUser();
            JsonObject post = post(call, call.param("imageid", ""));
            if (post.get("author_id").getAsLong() != Render.id(user)) {
                refuse(call, "只能删除自己的帖子");
            }
            long postId = Render.id(post);
            JsonObject deleted = post.deepCopy();
            deleted.addProperty("post_id", postId);
            call.store.insert("deleted_posts", deleted);
            call.store.remove("posts", postId);
            for (String collection : new String[]{"favorites", "comments"}) {
                for (JsonObject record : call.store.where(collection, r -> r.get("post_id").getAsLong() == postId)) {
                    call.store.remove(collection, Render.id(record));
                }
            }
            call.json(Render.ok());
        });

        // SPAM_IMAGE: reports post "imageid"; the feeds hide it from the one who reported it
        server.route("POST", "/spam_image", call -> {
            JsonObject user = call.requireUser();
            report(post(call, call.param("imageid", "")), user);
            call.json(Render.ok());
        });

        // CATEGORY_FEED: a page of the posts of one category, newest first, from "offset" (HomeResp)
        server.route("GET", "/category_feed", call -> {
            JsonObject viewer = call.user();
            String category = call.param("category", "");
            List<JsonObject> posts = HomeEndpoints.visiblePosts(call.store, viewer);
            posts.removeIf(p -> !p.getAsJsonArray("category").contains(new JsonPrimitive(category)));
            JsonObject body = Render.ok();
            body.add("data", Render.posts(call, posts, viewer));
            call.json(body);
        });

        // POSTS_COMMENT: the post ("imageid") and a page of its comments from "offset", oldest first (CommentResp)
        server.route("GET", "/cwreply", call -> {
            JsonObject viewer = call.user();
            long postId = parseId(call.param("imageid", ""));
            JsonObject post = call.store.find("posts", postId);
            JsonObject body = new JsonObject();
            JsonArray data = new JsonArray();
            if (post != null) {
                List<JsonObject> comments = call.store.where("comments", c -> c.get("post_id").getAsLong() == postId
                        && (viewer == null || !reportedBy(c, viewer)));
                comments.sort(Comparator.comparing((JsonObject c) -> Render.text(c, "create_time")).thenComparingLong(Render::id));
                for (JsonObject comment : Render.page(comments, call.intParam("offset", 0), COMMENT_PAGE_SIZE)) {
                    data.add(comment(call, comment, viewer));
                }
                body.add("image", Render.post(call, post, viewer));
            } else {
                // a deleted post: shown as such
                JsonObject deleted = call.store.where("deleted_posts", p -> p.get("post_id").getAsLong() == postId)
                        .stream().findFirst().orElse(null);
                if (deleted == null) {
                    call.error(404, "Not found");
                }
                deleted = deleted.deepCopy();
                deleted.addProperty("id", postId);
                JsonObject image = Render.post(call, deleted, viewer);
                image.addProperty("enabled", 0);
                body.add("image", image);
            }
            body.add("data", data);
            body.addProperty("page_size", COMMENT_PAGE_SIZE);
            call.json(body);
        });

        // SUBMIT_COMMENT: a comment ("comment") on post "imageid"; tells the post's author and the users it mentions
        server.route("POST", "/submit_comment", call -> {
            JsonObject user = call.requireUser();
            JsonObject post = post(call, call.param("imageid", ""));
            String text = call.param("comment", "").trim();
            if (text.isEmpty()) {
                refuse(call, "评论不能为空");
            }
            JsonObject comment = addComment(call, post, user, text, 0);
            notice(call, post.get("author_id").getAsLong(), "comment", user, post, comment);
            JsonObject body = Render.ok();
            body.addProperty("comment_id", Render.id(comment));
            call.json(body);
        });

        // REPLY_COMMENT: a reply ("reply") to user "reply_to_userid" under post "imageid"; the signed-in user writes it
        server.route("POST", "/submit_replycomment", call -> {
            JsonObject user = call.requireUser();
            JsonObject post = post(call, call.param("imageid", ""));
            String text = call.param("reply", "").trim();
            JsonObject to = call.store.find("users", parseId(call.param("reply_to_userid", "")));
            if (text.isEmpty()) {
                refuse(call, "回复不能为空");
            }
            if (to == null || Render.id(to) == Render.id(user)) {
                refuse(call, "不能回复该用户");
            }
            JsonObject comment = addComment(call, post, user, text, Render.id(to));
            notice(call, Render.id(to), "reply", user, post, comment);
            JsonObject body = Render.ok();
            body.addProperty("comment_id", Render.id(comment));
            call.json(body);
        });

        // COMMENT_ENDORSE / COMMENT_OPPOSE: the signed-in user's vote on comment "comment"; the same vote again withdraws it
        server.route("POST", "/up", call -> vote(call, "up", "down"));
        server.route("POST", "/down", call -> vote(call, "down", "up"));

        // DELETE_COMMENT: the author deletes comment "commentid"
        server.route("POST", "/delete_comment", call -> {
            JsonObject user = call.requireUser();
            JsonObject comment = comment(call, call.param("commentid", ""));
            if (comment.get("author_id").getAsLong() != Render.id(user)) {
                refuse(call, "只能删除自己的评论");
            }
            call.store.remove("comments", Render.id(comment));
            call.json(Render.ok());
        });

        // SPAM_COMMENT: reports comment "commentid"; it is hidden from the one who reported it
        server.route("POST", "/spam_comment", call -> {
            JsonObject user = call.requireUser();
            report(comment(call, call.param("commentid", "")), user);
            call.json(Render.ok());
        });

        // AT_USERS: users to mention under post "imageid", from "offset": its author and commenters first (SearchUserResp)
        server.route("GET", "/at_users", call -> {
            JsonObject viewer = call.user();
            long postId = parseId(call.param("imageid", ""));
            List<Long> order = new ArrayList<>();
            JsonObject post = call.store.find("posts", postId);
            if (post != null) {
                order.add(post.get("author_id").getAsLong());
            }
            for (JsonObject comment : call.store.where("comments", c -> c.get("post_id").getAsLong() == postId)) {
                order.add(comment.get("author_id").getAsLong());
            }
            List<JsonObject> users = call.store.where("users", u -> viewer == null || Render.id(u) != Render.id(viewer));
            users.sort(Comparator.comparingInt((JsonObject u) -> order.contains(Render.id(u)) ? order.indexOf(Render.id(u)) : order.size())
                    .thenComparingLong(Render::id));
            call.json(users(call, users, postId));
        });

        // SEARCH_USER: users whose name holds "q", to invite to answer post "image_id", from "offset" (SearchUserResp)
        server.route("GET", "/search_user", call -> {
            JsonObject viewer = call.user();
            long postId = parseId(call.param("image_id", ""));
            String word = call.param("q", "").trim().toLowerCase(Locale.ROOT);
            List<JsonObject> users = call.store.where("users", u -> (viewer == null || Render.id(u) != Render.id(viewer))
                    && (Render.text(u, "real_name").toLowerCase(Locale.ROOT).contains(word)
                    || Render.text(u, "user_name").toLowerCase(Locale.ROOT).contains(word)));
            call.json(users(call, users, postId));
        });

        // INVITE_ANSWER: invites user "answer_user_id" to answer post "image_id"; the user is told once
        server.route("POST", "/invite_answer", call -> {
            JsonObject user = call.requireUser();
            JsonObject post = post(call, call.param("image_id", ""));
            JsonObject invited = call.store.find("users", parseId(call.param("answer_user_id", "")));
            if (invited == null || Render.id(invited) == Render.id(user)) {
                refuse(call, "不能邀请该用户");
            }
            if (!invited(call.store, Render.id(post), Render.id(invited))) {
                JsonObject invitation = new JsonObject();
                invitation.addProperty("post_id", Render.id(post));
                invitation.addProperty("user_id", Render.id(invited));
                invitation.addProperty("inviter_id", Render.id(user));
                call.store.insert("answer_invitations", invitation);
                notice(call, Render.id(invited), "invite", user, post, null);
            }
            call.json(Render.ok());
        });

        // POST + id + POST_DISEASE / POST_CHALLENGES / POST_VIDEOS: what relates to a post. The first page comes
        // as "data"; a page asked for by "offset" as a REST page ("results"), as the app reads them.
        relatedRoute(server, "diseases", "diseases", (call, disease) -> DiseaseEndpoints.disease(disease));
        relatedRoute(server, "challenges", "challenges", (call, challenge) -> challenge(call, challenge, call.user()));
        relatedRoute(server, "videos", "videos", (call, video) -> CoursewareEndpoints.video(call, video, call.user(), false));
    }

    /** Adds the titles of what relates to the post to its MessageBean (related_*_title), as the post's page shows them. */
    static void relatedTitles(Store store, JsonObject post, JsonObject bean) {
        bean.addProperty("related_disease_title", titles(related(store, Render.id(post), "diseases", "diseases"), "cn"));
        bean.addProperty("related_challenge_title", titles(related(store, Render.id(post), "challenges", "challenges"), "title"));
        bean.addProperty("related_video_title", titles(related(store, Render.id(post), "videos", "videos"), "subject"));
    }

    private static void relatedRoute(StandInServer server, String kind, String collection, BiFunction<Call, JsonObject, JsonObject> render) {
        server.route("GET", "/images/{id}/related-" + kind, call -> {
            long postId = call.id("id");
            if (call.store.find("posts", postId) == null) {
                call.error(404, "Not found");
            }
            List<JsonObject> items = related(call.store, postId, kind, collection);
            int offset = Math.max(0, call.intParam("offset", 0));
            JsonArray page = new JsonArray();
            for (JsonObject item : Render.page(items, offset, RELATED_PAGE_SIZE)) {
                page.add(render.apply(call, item));
            }
            JsonObject body = new JsonObject();
            if (offset + RELATED_PAGE_SIZE < items.size()) {
                body.addProperty("next", call.baseUrl() + call.path + "?offset=" + (offset + RELATED_PAGE_SIZE));
            } else {
                body.add("next", JsonNull.INSTANCE);
            }
            if (call.param("offset") == null) {
                body.add("data", page);
            } else {
                body.addProperty("count", items.size());
                body.add("results", page);
            }
            call.json(body);
        });
    }

    /**
     * The records of a collection that relate to the post: those that the post's links ("post_links") name, and those
     * whose own "posts" list names the post. Disabled diseases are left out.
     */
    private static List<JsonObject> related(Store store, long postId, String kind, String collection) {
        TreeSet<Long> ids = new TreeSet<>();
        for (JsonObject link : store.where("post_links", l -> l.get("post_id").getAsLong() == postId)) {
            if (link.has(kind)) {
                for (JsonElement id : link.getAsJsonArray(kind)) {
                    ids.add(id.getAsLong());
                }
            }
        }
        for (JsonObject record : store.where(collection, r -> r.has("posts") && Render.contains(r.getAsJsonArray("posts"), postId))) {
            ids.add(Render.id(record));
        }
        List<JsonObject> records = new ArrayList<>();
        for (long id : ids) {
            JsonObject record = store.find(collection, id);
            if (record != null && (!record.has("enabled") || record.get("enabled").getAsBoolean())) {
                records.add(record);
            }
        }
        return records;
    }

    private static String titles(List<JsonObject> records, String key) {
        List<String> titles = new ArrayList<>();
        for (JsonObject record : records) {
            titles.add(Render.text(record, key));
        }
        return String.join("、", titles);
    }

    /** ChallengeBean of a challenge, seen by the viewer (may be null). */
    private static JsonObject challenge(Call call, JsonObject challenge, JsonObject viewer) {
        long challengeId = Render.id(challenge);
        List<JsonObject> answers = call.store.where("challenge_answers", a -> a.get("challenge_id").getAsLong() == challengeId);
        List<JsonObject> favorites = call.store.where("challenge_favorites", f -> f.get("challenge_id").getAsLong() == challengeId);
        JsonArray images = challenge.getAsJsonArray("images");
        JsonObject bean = new JsonObject();
        bean.addProperty("id", challengeId);
        bean.addProperty("title", Render.text(challenge, "title"));
        bean.addProperty("category", Render.text(challenge, "category"));
        bean.addProperty("create_time", Render.text(challenge, "create_time"));
        bean.addProperty("image_url", images.size() > 0 ? Render.media(call, images.get(0).getAsString()) : "");
        bean.addProperty("num_participants", answers.size());
        bean.addProperty("share_count", challenge.get("share_count").getAsInt());
        bean.addProperty("fav_count", favorites.size());
        bean.addProperty("favorited", viewer != null && favorites.stream().anyMatch(f -> f.get("user_id").getAsLong() == Render.id(viewer)));
        bean.addProperty("has_participated", viewer != null && answers.stream().anyMatch(a -> a.get("user_id").getAsLong() == Render.id(viewer)));
        return bean;
    }

    private static void favorite(Call call, boolean collect) throws IOException {
        JsonObject user = call.requireUser();
        JsonObject post = post(call, call.param("pid", ""));
        long postId = Render.id(post);
        long userId = Render.id(user);
        List<JsonObject> own = call.store.where("favorites",
                f -> f.get("post_id").getAsLong() == postId && f.get("user_id").getAsLong() == userId);
        if (collect && own.isEmpty()) {
            JsonObject favorite = new JsonObject();
            favorite.addProperty("user_id", userId);
            favorite.addProperty("post_id", postId);
            call.store.insert("favorites", favorite);
        } else if (!collect) {
            for (JsonObject favorite : own) {
                call.store.remove("favorites", Render.id(favorite));
            }
        }
        JsonObject body = Render.ok();
        body.addProperty("total", call.store.where("favorites", f -> f.get("post_id").getAsLong() == postId).size());
        call.json(body);
    }

    private static void vote(Call call, String side, String other) throws IOException {
        JsonObject user = call.requireUser();
        JsonObject comment = comment(call, call.param("comment", ""));
        long userId = Render.id(user);
        boolean withdraw = Render.contains(votes(comment, side), userId);
        comment.add(side, without(votes(comment, side), userId));
        comment.add(other, without(votes(comment, other), userId));
        if (!withdraw) {
            comment.getAsJsonArray(side).add(userId);
        }
        JsonObject body = Render.ok();
        body.addProperty("comment", String.valueOf(Render.id(comment)));
        body.addProperty("action", withdraw ? 0 : 1);
        body.addProperty("up_count", votes(comment, "up").size());
        body.addProperty("down_count", votes(comment, "down").size());
        body.addProperty("vote", vote(comment, userId));
        call.json(body);
    }

    /** The user's vote on a comment: 1 up, -1 down, 0 none. */
    private static int vote(JsonObject comment, long userId) {
        return Render.contains(votes(comment, "up"), userId) ? 1 : Render.contains(votes(comment, "down"), userId) ? -1 : 0;
    }

    private static JsonArray votes(JsonObject comment, String side) {
        return comment.has(side) ? comment.getAsJsonArray(side) : new JsonArray();
    }

    private static JsonArray without(JsonArray ids, long id) {
        JsonArray rest = new JsonArray();
        for (JsonElement element : ids) {
            if (element.getAsLong() != id) {
                rest.add(element);
            }
        }
        return rest;
    }

    private static JsonObject addComment(Call call, JsonObject post, JsonObject user, String text, long replyTo) {
        JsonObject comment = new JsonObject();
        comment.addProperty("post_id", Render.id(post));
        comment.addProperty("author_id", Render.id(user));
        comment.addProperty("content", text);
        comment.addProperty("create_time", LocalDateTime.now().format(TIME));
        comment.add("up", new JsonArray());
        comment.add("down", new JsonArray());
        comment.addProperty("reply_to", replyTo);
        call.store.insert("comments", comment);
        // the users mentioned ("@name") are told
        for (JsonObject mentioned : call.store.all("users")) {
            String name = Render.text(mentioned, "real_name");
            if (!name.isEmpty() && text.contains("@" + name)) {
                notice(call, Render.id(mentioned), "at", user, post, comment);
            }
        }
        return comment;
    }

    /** CommentBean, seen by the viewer (may be null). */
    private static JsonObject comment(Call call, JsonObject comment, JsonObject viewer) {
        JsonObject author = call.store.find("users", comment.get("author_id").getAsLong());
        long replyTo = comment.has("reply_to") ? comment.get("reply_to").getAsLong() : 0;
        JsonObject to = replyTo == 0 ? null : call.store.find("users", replyTo);
        JsonObject bean = new JsonObject();
        bean.addProperty("comment_id", Render.id(comment));
        bean.addProperty("comment", Render.text(comment, "content"));
        bean.addProperty("create_time", Render.text(comment, "create_time"));
        bean.addProperty("from_user_id", String.valueOf(Render.id(author)));
        bean.addProperty("from_user_name", Render.text(author, "real_name"));
        bean.addProperty("replyto_user_id", to == null ? "" : String.valueOf(Render.id(to)));
        bean.addProperty("replyto_user_name", to == null ? "" : Render.text(to, "real_name"));
        bean.addProperty("avatar", Render.media(call, Render.text(author, "avatar")));
        bean.addProperty("hospital", Render.text(author, "hospital"));
        bean.addProperty("department", Render.text(author, "department"));
        bean.addProperty("job_title", Render.text(author, "job_title"));
        bean.addProperty("cert_status", author.get("cert_status").getAsInt());
        bean.addProperty("is_author", viewer != null && Render.id(viewer) == Render.id(author) ? 1 : 0);
        bean.addProperty("up_count", votes(comment, "up").size());
        bean.addProperty("down_count", votes(comment, "down").size());
        bean.addProperty("vote", viewer == null ? 0 : vote(comment, Render.id(viewer)));
        return bean;
    }

    /** SearchUserResp: a page of the users from "offset", as InvitedBeans for the post. */
    private static JsonObject users(Call call, List<JsonObject> users, long postId) {
        JsonArray data = new JsonArray();
        for (JsonObject user : Render.page(users, call.intParam("offset", 0), USER_PAGE_SIZE)) {
            JsonObject bean = new JsonObject();
            bean.addProperty("userid", String.valueOf(Render.id(user)));
            bean.addProperty("name", Render.text(user, "real_name"));
            bean.addProperty("avatar_url", Render.media(call, Render.text(user, "avatar")));
            bean.addProperty("cert_status", user.get("cert_status").getAsInt());
            bean.addProperty("invited", invited(call.store, postId, Render.id(user)));
            data.add(bean);
        }
        JsonObject body = Render.ok();
        body.add("data", data);
        return body;
    }

    private static boolean invited(Store store, long postId, long userId) {
        return !store.where("answer_invitations", i -> i.get("post_id").getAsLong() == postId && i.get("user_id").getAsLong() == userId).isEmpty();
    }

    /** A notice for a user about something another user did under a post (not for one's own doings). */
    private static void notice(Call call, long userId, String kind, JsonObject from, JsonObject post, JsonObject comment) {
        if (userId == Render.id(from)) {
            return;
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("user_id", userId);
        notice.addProperty("kind", kind);
        notice.addProperty("read", false);
        notice.addProperty("from_user_id", Render.id(from));
        notice.addProperty("post_id", Render.id(post));
        notice.addProperty("comment_id", comment == null ? 0 : Render.id(comment));
        notice.addProperty("content", comment == null ? "" : Render.text(comment, "content"));
        notice.addProperty("create_time", LocalDateTime.now().format(TIME));
        call.store.insert("notices", notice);
    }

    /** Adds the user to the record's "spam" list: those who reported it. */
    private static void report(JsonObject record, JsonObject user) {
        if (!record.has("spam")) {
            record.add("spam", new JsonArray());
        }
        if (!reportedBy(record, user)) {
            record.getAsJsonArray("spam").add(Render.id(user));
        }
    }

    private static boolean reportedBy(JsonObject record, JsonObject user) {
        return record.has("spam") && Render.contains(record.getAsJsonArray("spam"), Render.id(user));
    }

    private static JsonObject post(Call call, String idText) throws IOException {
        JsonObject post = call.store.find("posts", parseId(idText));
        if (post == null) {
            refuse(call, "帖子不存在");
        }
        return post;
    }

    private static JsonObject comment(Call call, String idText) throws IOException {
        JsonObject comment = call.store.find("comments", parseId(idText));
        if (comment == null) {
            refuse(call, "评论不存在");
        }
        return comment;
    }

    /** A failure as the app's beans read it: result and status "fail", with the reason. */
    private static void refuse(Call call, String reason) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("result", "fail");
        body.addProperty("status", "fail");
        body.addProperty("reason", reason);
        call.json(body);
        throw new Call.Refused();
    }

    private static long parseId(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
