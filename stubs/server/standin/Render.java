// Part of the stand-in server (see StandInServer): turns stored records into the JSON shapes of the
// app's beans (UserInfoBean, MessageBean, ...).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Render {
    private Render() {
    }

    /** The answer fields that the app's BaseResp reads. */
    public static JsonObject ok() {
        JsonObject body = new JsonObject();
        body.addProperty("result", "success");
        body.addProperty("status", "success");
        return body;
    }

    public static String media(Call call, String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        return name.startsWith("http") ? name : call.baseUrl() + "/media/" + name + (name.contains(".") ? "" : ".png");
    }

    public static String text(JsonObject record, String key) {
        JsonElement value = record.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    public static long id(JsonObject record) {
        return record.get("id").getAsLong();
    }

    public static boolean contains(JsonArray array, long value) {
        for (JsonElement element : array) {
            if (element.getAsLong() == value) {
                return true;
            }
        }
        return false;
    }

    /** The records of the page that starts at offset. */
    public static <T> List<T> page(List<T> records, int offset, int size) {
        int from = Math.min(Math.max(0, offset), records.size());
        return records.subList(from, Math.min(records.size(), from + size));
    }

    /** The page of posts that the call's "offset" asks for, as MessageBeans seen by the viewer. */
    public static JsonArray posts(Call call, List<JsonObject> posts, JsonObject viewer) {
        JsonArray data = new JsonArray();
        for (JsonObject post : page(posts, call.intParam("offset", 0), HomeEndpoints.PAGE_SIZE)) {
            data.add(post(call, post, viewer));
        }
        return data;
    }

    /** RestListBean: count, results and the address of the next page (null after the last). */
    public static JsonObject restPage(Call call, int count, JsonArray results, int size) {
        int offset = Math.max(0, call.intParam("offset", 0));
        JsonObject body = new JsonObject();
        body.addProperty("count", count);
        if (offset + size < count) {
            Map<String, String> query = new LinkedHashMap<>(call.query);
            query.put("offset", String.valueOf(offset + size));
            StringBuilder next = new StringBuilder(call.baseUrl()).append(call.path);
            String separator = "?";
            for (Map.Entry<String, String> entry : query.entrySet()) {
                next.append(separator).append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
                separator = "&";
            }
            body.addProperty("next", next.toString());
        } else {
            body.add("next", JsonNull.INSTANCE);
        }
        body.add("results", results);
        return body;
    }

    /** UserInfoBean. */
    public static JsonObject userInfo(Call call, JsonObject user) {
        JsonObject bean = new JsonObject();
        bean.addProperty("userid", id(user));
        bean.addProperty("user_name", text(user, "user_name"));
        bean.addProperty("real_name", text(user, "real_name"));
        bean.addProperty("gender", text(user, "gender"));
        bean.addProperty("job_title", text(user, "job_title"));
        bean.addProperty("hospital", text(user, "hospital"));
        bean.addProperty("department", text(user, "department"));
        bean.addProperty("avatar", media(call, text(user, "avatar")));
        bean.addProperty("cert_status", user.get("cert_status").getAsInt());
        bean.addProperty("cert_deny_reason", text(user, "cert_deny_reason"));
        bean.addProperty("is_complete", !text(user, "real_name").isEmpty() && !text(user, "hospital").isEmpty()
                && !text(user, "department").isEmpty() && !text(user, "job_title").isEmpty());
        bean.add("flags", user.get("flags").deepCopy());
        bean.add("checkin", Checkins.status(user));
        return bean;
    }

    /** AvatarBean of a user. */
    public static JsonObject avatar(Call call, JsonObject user) {
        JsonObject avatar = new JsonObject();
        avatar.addProperty("avatar_url", media(call, text(user, "avatar")));
        avatar.addProperty("avatar_width", Media.SIZE);
        avatar.addProperty("avatar_height", Media.SIZE);
        return avatar;
    }

    /** MessageBean: a post as the feed and the lists show it, seen by the viewer (may be null). */
    public static JsonObject post(Call call, JsonObject post, JsonObject viewer) {
        Store store = call.store;
        long postId = id(post);
        JsonObject author = store.find("users", post.get("author_id").getAsLong());
        JsonObject bean = new JsonObject();
        bean.addProperty("pid", String.valueOf(postId));
        bean.addProperty("title", text(post, "title"));
        bean.addProperty("create_time", text(post, "create_time"));
        bean.addProperty("display_type", post.get("display_type").getAsInt());
        // featured ("加精") unless the record says otherwise
        bean.addProperty("quality", post.has("quality") ? post.get("quality").getAsInt() : 1);
        bean.add("category", post.get("category").deepCopy());
        bean.addProperty("enabled", 1);
        bean.addProperty("author_id", id(author));
        bean.addProperty("author", text(author, "real_name"));
        bean.add("avatar", avatar(call, author));
        bean.addProperty("gender", text(author, "gender"));
        bean.addProperty("hospital", text(author, "hospital"));
        bean.addProperty("job_title", text(author, "job_title"));
        bean.addProperty("department", text(author, "department"));
        bean.addProperty("cert_status", author.get("cert_status").getAsInt());
        bean.add("flags", author.get("flags").deepCopy());
        JsonArray images = new JsonArray();
        for (JsonElement image : post.getAsJsonArray("images")) {
            JsonObject item = new JsonObject();
            item.addProperty("url", media(call, image.getAsString()));
            item.addProperty("width", Media.SIZE);
            item.addProperty("height", Media.SIZE);
            images.add(item);
        }
        String first = images.size() > 0 ? images.get(0).getAsJsonObject().get("url").getAsString() : "";
        bean.addProperty("img_url", first);
        bean.addProperty("img_small_url", first);
        bean.addProperty("img_width", Media.SIZE);
        bean.addProperty("img_height", Media.SIZE);
        bean.add("img_url_set", images);
        bean.add("items", images.deepCopy());
        List<JsonObject> favorites = store.where("favorites", f -> f.get("post_id").getAsLong() == postId);
        bean.addProperty("fav_count", favorites.size());
        bean.addProperty("fav_status", viewer != null && favorites.stream()
                .anyMatch(f -> f.get("user_id").getAsLong() == id(viewer)) ? 1 : 0);
        bean.addProperty("comment_count", store.where("comments", c -> c.get("post_id").getAsLong() == postId).size());
        bean.addProperty("subject", text(post, "subject"));
        bean.addProperty("chief_complaint", text(post, "chief_complaint"));
        bean.addProperty("age", text(post, "age"));
        bean.addProperty("supplements", text(post, "supplements"));
        PostEndpoints.relatedTitles(store, post, bean);
        return bean;
    }
}
