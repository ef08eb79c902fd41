// Part of the stand-in server (see StandInServer): the home feed and the app's version.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

final class HomeEndpoints {
    static final int PAGE_SIZE = 10;

    private HomeEndpoints() {
    }

    static void register(StandInServer server) {
        // BANNERS_FEED and BANNERS_FEED_HIGH: banners and a page of posts, newest first, from "offset"
        server.route("GET", "/banners_feed", call -> {
            JsonObject viewer = call.user();
            List<JsonObject> posts = visiblePosts(call.store, viewer);
            if ("high".equals(call.param("quality"))) {
                // BANNERS_FEED_HIGH: the featured posts only
                posts.removeIf(p -> p.has("quality") && p.get("quality").getAsInt() == 0);
            }
            JsonArray banners = new JsonArray();
            for (JsonObject banner : call.store.all("banners")) {
                JsonObject bean = new JsonObject();
                bean.addProperty("img_url", Render.media(call, Render.text(banner, "image")));
                bean.addProperty("url", call.baseUrl() + Render.text(banner, "url"));
                banners.add(bean);
            }
            JsonObject body = Render.ok();
            body.add("banner", banners);
            body.add("data", Render.posts(call, posts, viewer));
            if (viewer != null) {
                // days left of the doctor certificate's check, read by WelcomeActivity
                call.setHeader("X-YouKang-Cert-Days", String.valueOf(viewer.get("cert_status").getAsInt() == 2 ? 365 : 0));
            }
            call.json(body);
        });

        // ANDROID_VERSION: the newest package, its notes, address and MD5
        server.route("GET", "/android_version", call -> {
            JsonObject newest = call.store.all("versions").stream()
                    .max(Comparator.comparingInt(v -> v.get("version").getAsInt())).orElseThrow();
            String apk = Render.text(newest, "apk");
            JsonObject body = Render.ok();
            body.addProperty("version", newest.get("version").getAsInt());
            body.addProperty("detail", Render.text(newest, "detail"));
            body.addProperty("apk_url", call.baseUrl() + "/media/" + apk);
            body.addProperty("md5sum", Media.md5(apkBytes(call.store, apk)));
            call.json(body);
        });
    }

    /** The package file of a version: stored once, so that its download and its MD5 agree. */
    static byte[] apkBytes(Store store, String apk) {
        return store.files.computeIfAbsent(apk, name -> Media.utf8("package " + name));
    }

    /** Posts newest first, without those the viewer reported as spam. */
    static List<JsonObject> visiblePosts(Store store, JsonObject viewer) {
        List<JsonObject> posts = store.where("posts",
                p -> viewer == null || !Render.contains(p.getAsJsonArray("spam"), Render.id(viewer)));
        posts.sort(Comparator.comparing((JsonObject p) -> Render.text(p, "create_time")).reversed());
        return posts;
    }
}
