// Part of the stand-in server (see StandInServer): profiles, certification, a user's posts and comments.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;

final class ProfileEndpoints {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] PROFILE_FIELDS = {"real_name", "gender", "hospital", "department", "job_title"};

    private ProfileEndpoints() {
    }

    static void register(StandInServer server) {
        // SUBMIT_PROFILE: the signed-in user's names, sex and work place, and the key of an uploaded
        // avatar; a field left out stays as it was. Answers whether the profile is now complete.
        server.route("POST", "/submit_profile", call -> {
            JsonObject user = call.requireUser();
            String gender = call.param("gender", "");
            if (!gender.isEmpty() && !"男".equals(gender) && !"女".equals(gender)) {
                call.fail("性别有误");
            }
            String avatar = call.param("avatar", "");
            if (!avatar.isEmpty() && !uploaded(call, user, avatar)) {
                call.fail("头像未上传");
            }
            for (String field : PROFILE_FIELDS) {
                String value = call.param(field);
                if (value != null) {
                    user.addProperty(field, value.trim());
                }
            }
            if (!avatar.isEmpty()) {
                user.addProperty("avatar", avatar);
                user.addProperty("avatar_width", call.intParam("avatar_width", 0));
                user.addProperty("avatar_height", call.intParam("avatar_height", 0));
            }
            JsonObject body = Render.ok();
            body.add("is_complete", Render.userInfo(call, user).get("is_complete"));
            call.json(body);
        });

        // MODIFY_NAME: the signed-in user's nickname ("username"), unique among the users
        server.route("POST", "/modify_name", call -> {
            JsonObject user = call.requireUser();
            String name = call.param("username", "").trim();
            if (name.isEmpty()) {
                call.fail("昵称不能为空");
            }
            if (!call.store.where("users", u -> Render.id(u) != Render.id(user)
                    && name.equalsIgnoreCase(Render.text(u, "user_name"))).isEmpty()) {
                call.fail("昵称已存在");
            }
            user.addProperty("user_name", name);
            call.json(Render.ok());
        });

        // SUBMIT_CERT: the uploaded certificate photos ("key", "width", "height", each "/"-joined in
        // the same order); the user's certification is then pending review
        server.route("POST", "/submit_cert", call -> {
            JsonObject user = call.requireUser();
            if (user.get("cert_status").getAsInt() == 2) {
                call.fail("已认证");
            }
            String[] keys = call.param("key", "").split("/");
            String[] widths = call.param("width", "").split("/");
            String[] heights = call.param("height", "").split("/");
            if (keys[0].isEmpty() || widths.length != keys.length || heights.length != keys.length) {
                call.fail("请上传证件照");
            }
            JsonArray images = new JsonArray();
            for (int i = 0; i < keys.length; i++) {
                if (!uploaded(call, user, keys[i])) {
                    call.fail("证件照未上传");
                }
                JsonObject image = new JsonObject();
                image.addProperty("key", keys[i]);
                image.addProperty("width", number(widths[i]));
                image.addProperty("height", number(heights[i]));
                images.add(image);
            }
            JsonObject cert = new JsonObject();
            cert.addProperty("user_id", Render.id(user));
            cert.add("images", images);
            cert.addProperty("status", "pending");
            cert.addProperty("create_time", LocalDateTime.now().format(TIME));
            call.store.insert("certs", cert);
            user.addProperty("cert_status", 1);
            user.addProperty("cert_deny_reason", "");
            call.json(Render.ok());
        });

        // USER_POSTS: a page of a user's posts (userid; none or 0: the signed-in user), newest first
        server.route("GET", "/v2/user_upload", call -> {
            JsonObject viewer = call.user();
            long owner = Render.id(owner(call));
            List<JsonObject> posts = HomeEndpoints.visiblePosts(call.store, viewer);
            posts.removeIf(p -> p.get("author_id").getAsLong() != owner);
            JsonObject body = Render.ok();
            body.add("data", Render.posts(call, posts, viewer));
            call.json(body);
        });

        // USER_COMMENT: a page of a user's comments (userid; none or 0: the signed-in user), newest
        // first, each with the post it was made on (NoticeBean)
        server.route("GET", "/v2/user_comment", call -> {
            long owner = Render.id(owner(call));
            List<JsonObject> comments = call.store.where("comments", c -> c.get("author_id").getAsLong() == owner
                    && call.store.find("posts", c.get("post_id").getAsLong()) != null);
            comments.sort(Comparator.comparing((JsonObject c) -> Render.text(c, "create_time")).reversed());
            JsonArray data = new JsonArray();
            for (JsonObject comment : Render.page(comments, call.intParam("offset", 0), HomeEndpoints.PAGE_SIZE)) {
                data.add(commentNotice(call, comment));
            }
            JsonObject body = Render.ok();
            body.add("data", data);
            call.json(body);
        });
    }

    /** The user of "userid", or the signed-in one when it is none or 0; fails for an unknown user. */
    private static JsonObject owner(Call call) throws IOException {
        String userId = call.param("userid", "0");
        JsonObject user = "0".equals(userId) ? call.requireUser() : call.store.find("users", number(userId));
        if (user == null) {
            call.fail("用户不存在");
        }
        return user;
    }

    /** Whether the user uploaded the file of the key, with a token of GET_TOKEN (see UploadEndpoints). */
    private static boolean uploaded(Call call, JsonObject user, String key) {
        return !call.store.where("uploads", u -> key.equals(Render.text(u, "key"))
                && u.get("user_id").getAsLong() == Render.id(user) && u.has("size")).isEmpty();
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** NoticeBean of a comment: who wrote what, when, on which post. */
    private static JsonObject commentNotice(Call call, JsonObject comment) {
        JsonObject author = call.store.find("users", comment.get("author_id").getAsLong());
        JsonObject post = call.store.find("posts", comment.get("post_id").getAsLong());
        JsonObject postAuthor = call.store.find("users", post.get("author_id").getAsLong());
        JsonArray images = post.getAsJsonArray("images");
        JsonObject bean = new JsonObject();
        bean.addProperty("notice_type", "comment");
        bean.addProperty("author_id", Render.id(author));
        bean.addProperty("author", Render.text(author, "real_name"));
        bean.addProperty("avatar", Render.media(call, Render.text(author, "avatar")));
        bean.addProperty("avatar_width", Media.SIZE);
        bean.addProperty("avatar_height", Media.SIZE);
        bean.addProperty("content", Render.text(comment, "content"));
        bean.addProperty("create_time", Render.text(comment, "create_time"));
        bean.addProperty("is_new", "0");
        bean.addProperty("image_id", String.valueOf(Render.id(post)));
        JsonElement first = images.size() > 0 ? images.get(0) : null;
        bean.addProperty("img_url", first == null ? "" : Render.media(call, first.getAsString()));
        bean.addProperty("display_type", String.valueOf(post.get("display_type").getAsInt()));
        bean.addProperty("is_set", images.size() > 1 ? "1" : "0");
        bean.addProperty("img_author", Render.text(postAuthor, "real_name"));
        bean.addProperty("img_author_id", Render.id(postAuthor));
        bean.addProperty("img_content", Render.text(post, "title"));
        return bean;
    }
}
