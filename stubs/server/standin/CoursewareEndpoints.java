// Part of the stand-in server (see StandInServer): courseware (slides) and videos: the lists, a
// courseware's or video's page, collecting, sharing, comments and their up-votes, and the posts
// related to a video.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class CoursewareEndpoints {
    static final int PAGE_SIZE = 10;
    private static final int RELATED_SIZE = 4;

    private CoursewareEndpoints() {
    }

    static void register(StandInServer server) {
        // SLIDES: a page of courseware (RestListBean<SlideBean>): by department (category_name),
        // search word (search), a user's collection (favorites__user), ordering; paged by offset
        // with the next page's address in "next"
        server.route("GET", "/slides/", call -> {
            JsonObject viewer = call.user();
            List<JsonObject> slides = call.store.all("slides");
            String category = call.param("category_name", "");
            if (!category.isEmpty() && !"全部".equals(category)) {
                slides.removeIf(s -> !hasCategory(s, category));
            }
            String word = call.param("search", "").trim().toLowerCase(Locale.ROOT);
            if (!word.isEmpty()) {
                slides.removeIf(s -> !contains(word, Render.text(s, "title"), Render.text(s, "detail"),
                        Render.text(s.getAsJsonObject("author"), "name")));
            }
            String collector = call.param("favorites__user", "");
            if (!collector.isEmpty()) {
                long userId = parseId(collector);
                List<JsonObject> favorites = call.store.where("slide_favorites", f -> f.get("user_id").getAsLong() == userId);
                favorites.sort(Comparator.comparingLong(Render::id).reversed());
                List<JsonObject> collected = new ArrayList<>();
                for (JsonObject favorite : favorites) {
                    JsonObject slide = call.store.find("slides", favorite.get("slide_id").getAsLong());
                    if (slide != null) {
                        collected.add(slide);
                    }
                }
                slides = collected;
            } else {
                String ordering = call.param("ordering", "-created_at");
                if ("-view_count".equals(ordering)) {
                    slides.sort(Comparator.comparingInt((JsonObject s) -> s.get("view_count").getAsInt()).reversed());
                } else {
                    slides.sort(Comparator.comparing((JsonObject s) -> Render.text(s, "created_at")));
                    if (!"created_at".equals(ordering)) {
                        slides = reversed(slides);
                    }
                }
            }
            JsonArray results = new JsonArray();
            for (JsonObject slide : Render.page(slides, call.intParam("offset", 0), PAGE_SIZE)) {
                results.add(slide(call, slide, viewer, false));
            }
            call.json(Render.restPage(call, slides.size(), results, PAGE_SIZE));
        });

        // SLIDES + id: a courseware's page, with its pages and related courseware; counts a view
        server.route("GET", "/slides/{id}", call -> {
            JsonObject slide = slideOf(call);
            synchronized (slide) {
                slide.addProperty("view_count", slide.get("view_count").getAsInt() + 1);
            }
            call.json(slide(call, slide, call.user(), true));
        });

        // collecting a courseware: {"slide": id} -> CollectBean (the favourite's id)
        server.route("POST", "/users/{uid}/slide-favorites/", call -> {
            JsonObject user = ownUser(call);
            JsonObject slide = call.store.find("slides", parseId(call.param("slide", "")));
            if (slide == null) {
                call.json(400, errors("slide", "该课件不存在"));
                return;
            }
            long userId = Render.id(user);
            long slideId = Render.id(slide);
            JsonObject favorite;
            synchronized (CoursewareEndpoints.class) {
                if (!call.store.where("slide_favorites", f -> f.get("user_id").getAsLong() == userId
                        && f.get("slide_id").getAsLong() == slideId).isEmpty()) {
                    call.json(400, errors("slide", "已收藏该课件"));
                    return;
                }
                favorite = new JsonObject();
                favorite.addProperty("user_id", userId);
                favorite.addProperty("slide_id", slideId);
                favorite = call.store.insert("slide_favorites", favorite);
            }
            JsonObject bean = new JsonObject();
            bean.addProperty("id", Render.id(favorite));
            bean.addProperty("slide", slideId);
            bean.addProperty("user", userId);
            call.json(201, bean);
        });

        // cancelling a collected courseware, by the favourite's id
        server.route("DELETE", "/users/{uid}/slide-favorites/{fid}/", call -> {
            JsonObject user = ownUser(call);
            JsonObject favorite = call.store.find("slide_favorites", call.id("fid"));
            if (favorite == null || favorite.get("user_id").getAsLong() != Render.id(user)) {
                call.error(404, "Not found.");
            }
            call.store.remove("slide_favorites", Render.id(favorite));
            call.json(204, "");
        });

        // SLIDE_SHARE: what a shared courseware says (ShareMessage); the share is recorded
        server.route("POST", "/slide-share/{id}/", call -> {
            JsonObject user = call.requireUser();
            JsonObject slide = slideOf(call);
            JsonObject share = new JsonObject();
            share.addProperty("user_id", Render.id(user));
            share.addProperty("slide_id", Render.id(slide));
            call.store.insert("slide_shares", share);
            call.json(shareMessage(call, "课件：" + Render.text(slide, "title"), Render.text(slide, "detail"),
                    Render.text(slide, "cover"), "/slides/" + Render.id(slide)));
        });

        // a courseware's comments, newest first (RestListBean<CommentBean>), paged by offset
        server.route("GET", "/slides/{id}/comments/", call -> {
            JsonObject slide = slideOf(call);
            JsonObject viewer = call.user();
            List<JsonObject> comments = newestFirst(call.store.where("slide_comments",
                    c -> c.get("slide_id").getAsLong() == Render.id(slide)));
            JsonArray results = new JsonArray();
            for (JsonObject comment : Render.page(comments, call.intParam("offset", 0), PAGE_SIZE)) {
                results.add(slideComment(call, comment, viewer));
            }
            call.json(Render.restPage(call, comments.size(), results, PAGE_SIZE));
        });

        // writing a comment on a courseware: {"comment": text} -> CommentBean
        server.route("POST", "/slides/{id}/comments/", call -> {
            JsonObject user = call.requireUser();
            JsonObject slide = slideOf(call);
            String text = call.param("comment", "").trim();
            if (text.isEmpty()) {
                call.json(400, errors("comment", "评论内容不能为空"));
                return;
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("slide_id", Render.id(slide));
            comment.addProperty("user_id", Render.id(user));
            comment.addProperty("comment", text);
            comment.addProperty("created_at", now());
            comment.add("up", new JsonArray());
            comment = call.store.insert("slide_comments", comment);
            call.json(201, slideComment(call, comment, user));
        });

        // up-voting a courseware's comment (POST) and taking the vote back (DELETE) -> CommentBean
        StandInServer.Handler slideVote = call -> {
            JsonObject user = call.requireUser();
            JsonObject slide = slideOf(call);
            JsonObject comment = call.store.find("slide_comments", call.id("cid"));
            if (comment == null || comment.get("slide_id").getAsLong() != Render.id(slide)) {
                call.error(404, "Not found.");
            }
            vote(comment, Render.id(user), "POST".equals(call.method));
            call.json(slideComment(call, comment, user));
        };
        server.route("POST", "/slides/{id}/comments/{cid}/up-vote/", slideVote);
        server.route("DELETE", "/slides/{id}/comments/{cid}/up-vote/", slideVote);

        // VIDEOS: a page of videos (VideosResp) by department, search word and order ("new",
        // "classic", "hot"); paid videos only for callers that show them (charge=yes); the topic
        // videos come apart with the first page
        server.route("GET", "/videos", call -> {
            JsonObject viewer = call.user();
            boolean withPaid = "yes".equals(call.param("charge"));
            List<JsonObject> videos = call.store.where("videos", v -> withPaid || !v.get("charge").getAsBoolean());
            String category = call.param("category_name", "");
            if (!category.isEmpty() && !"全部".equals(category)) {
                videos.removeIf(v -> !hasCategory(v, category));
            }
            String word = call.param("search", "").trim().toLowerCase(Locale.ROOT);
            if (!word.isEmpty()) {
                videos.removeIf(v -> !contains(word, Render.text(v, "subject"), Render.text(v, "description"),
                        Render.text(v, "expert"), Render.text(v, "meeting")));
            }
            String order = call.param("order", "new");
            if ("hot".equals(order)) {
                videos.sort(Comparator.comparingInt((JsonObject v) -> v.get("play_count").getAsInt()).reversed());
            } else {
                videos.sort(Comparator.comparing((JsonObject v) -> Render.text(v, "created_at")));
                if (!"classic".equals(order)) {
                    videos = reversed(videos);
                }
            }
            JsonArray topics = new JsonArray();
            List<JsonObject> listed = new ArrayList<>();
            for (JsonObject video : videos) {
                if (video.get("topic").getAsBoolean() && word.isEmpty()) {
                    topics.add(video(call, video, viewer, false));
                } else {
                    listed.add(video);
                }
            }
            JsonObject body = videoPage(call, listed, viewer);
            body.add("topic_videos", call.intParam("offset", 0) == 0 ? topics : new JsonArray());
            call.json(body);
        });

        // VIDEOS/{id}: a video with its related videos (VideoRelatedResp); counts a play
        server.route("GET", "/videos/{id}", call -> {
            JsonObject video = videoOf(call);
            synchronized (video) {
                video.addProperty("play_count", video.get("play_count").getAsInt() + 1);
            }
            JsonObject body = Render.ok();
            body.add("video", video(call, video, call.user(), true));
            call.json(body);
        });

        // collecting a video (PUT) and cancelling it (DELETE) -> VideoCollectResp with the new count
        StandInServer.Handler videoFavorite = call -> {
            JsonObject user = call.requireUser();
            JsonObject video = videoOf(call);
            long userId = Render.id(user);
            long videoId = Render.id(video);
            synchronized (CoursewareEndpoints.class) {
                List<JsonObject> mine = call.store.where("video_favorites",
                        f -> f.get("video_id").getAsLong() == videoId && f.get("user_id").getAsLong() == userId);
                if ("PUT".equals(call.method) && mine.isEmpty()) {
                    JsonObject favorite = new JsonObject();
                    favorite.addProperty("user_id", userId);
                    favorite.addProperty("video_id", videoId);
                    call.store.insert("video_favorites", favorite);
                } else if ("DELETE".equals(call.method)) {
                    for (JsonObject favorite : mine) {
                        call.store.remove("video_favorites", Render.id(favorite));
                    }
                }
            }
            JsonObject body = Render.ok();
            body.addProperty("count", favoriteCount(call.store, videoId));
            call.json(body);
        };
        server.route("PUT", "/videos/{id}/favorites", videoFavorite);
        server.route("DELETE", "/videos/{id}/favorites", videoFavorite);

        // VIDEOS/{id}/share: what a shared video says (ShareMessage)
        server.route("GET", "/videos/{id}/share", call -> {
            JsonObject video = videoOf(call);
            call.json(shareMessage(call, "视频：" + Render.text(video, "subject"), Render.text(video, "description"),
                    Render.text(video, "cover"), "/video/" + Render.id(video)));
        });

        // a video's comments, newest first (VideoCommentListResp), from "offset"
        server.route("GET", "/videos/{id}/comments", call -> {
            JsonObject video = videoOf(call);
            JsonObject viewer = call.user();
            List<JsonObject> comments = newestFirst(call.store.where("video_comments",
                    c -> c.get("video_id").getAsLong() == Render.id(video)));
            JsonArray data = new JsonArray();
            for (JsonObject comment : Render.page(comments, call.intParam("offset", 0), PAGE_SIZE)) {
                data.add(videoComment(call, comment, viewer));
            }
            JsonObject body = Render.ok();
            body.add("data", data);
            call.json(body);
        });

        // writing a comment on a video: {"comment": text} -> VideoCommentResp
        server.route("POST", "/videos/{id}/comments", call -> {
            JsonObject user = call.requireUser();
            JsonObject video = videoOf(call);
            String text = call.param("comment", "").trim();
            if (text.isEmpty()) {
                call.json(400, errors("comment", "评论内容不能为空"));
                return;
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("video_id", Render.id(video));
            comment.addProperty("user_id", Render.id(user));
            comment.addProperty("comment", text);
            comment.addProperty("created_at", now());
            comment.add("up", new JsonArray());
            comment = call.store.insert("video_comments", comment);
            JsonObject body = Render.ok();
            body.addProperty("total", call.store.where("video_comments",
                    c -> c.get("video_id").getAsLong() == Render.id(video)).size());
            body.add("data", videoComment(call, comment, user));
            call.json(body);
        });

        // VIDEO_VOTE: up-voting a video's comment (PUT) and taking it back (DELETE) -> VideoCommentBean
        StandInServer.Handler videoVote = call -> {
            JsonObject user = call.requireUser();
            JsonObject comment = call.store.find("video_comments", call.id("cid"));
            if (comment == null) {
                call.error(404, "Not found.");
            }
            vote(comment, Render.id(user), "PUT".equals(call.method));
            call.json(videoComment(call, comment, user));
        };
        server.route("PUT", "/videos/comments/{cid}/votes", videoVote);
        server.route("DELETE", "/videos/comments/{cid}/votes", videoVote);

        // VIDEOS/{id}/related-images: the posts related to a video (RestListBean<MessageBean>): the
        // first page under "data", the pages from an offset under "results"
        server.route("GET", "/videos/{id}/related-images", call -> {
            JsonObject video = videoOf(call);
            JsonObject viewer = call.user();
            List<JsonObject> posts = new ArrayList<>();
            for (JsonElement id : video.getAsJsonArray("posts")) {
                JsonObject post = call.store.find("posts", id.getAsLong());
                if (post != null && (viewer == null || !Render.contains(post.getAsJsonArray("spam"), Render.id(viewer)))) {
                    posts.add(post);
                }
            }
            JsonArray items = new JsonArray();
            for (JsonObject post : Render.page(posts, call.intParam("offset", 0), PAGE_SIZE)) {
                items.add(Render.post(call, post, viewer));
            }
            JsonObject body = new JsonObject();
            body.add(call.param("offset") == null ? "data" : "results", items);
            call.json(body);
        });

        // USER_FAVORITES + {uid}/favorites/videos: the videos a user collected, latest first (VideosResp)
        server.route("GET", "/users/{uid}/favorites/videos", call -> {
            long userId = call.id("uid");
            if (call.store.find("users", userId) == null) {
                call.error(404, "Not found.");
            }
            boolean withPaid = "yes".equals(call.param("charge"));
            List<JsonObject> favorites = call.store.where("video_favorites", f -> f.get("user_id").getAsLong() == userId);
            favorites.sort(Comparator.comparingLong(Render::id).reversed());
            List<JsonObject> videos = new ArrayList<>();
            for (JsonObject favorite : favorites) {
                JsonObject video = call.store.find("videos", favorite.get("video_id").getAsLong());
                if (video != null && (withPaid || !video.get("charge").getAsBoolean())) {
                    videos.add(video);
                }
            }
            call.json(videoPage(call, videos, call.user()));
        });
    }

    /** SlideBean of a stored courseware, seen by the viewer (may be null); the page adds pages and related ones. */
    static JsonObject slide(Call call, JsonObject slide, JsonObject viewer, boolean page) {
        long slideId = Render.id(slide);
        JsonObject bean = new JsonObject();
        bean.addProperty("id", slideId);
        bean.addProperty("title", Render.text(slide, "title"));
        bean.addProperty("detail", Render.text(slide, "detail"));
        bean.addProperty("cover", Render.media(call, Render.text(slide, "cover")));
        bean.addProperty("width", slide.get("width").getAsInt());
        bean.addProperty("height", slide.get("height").getAsInt());
        bean.addProperty("view_count", slide.get("view_count").getAsInt());
        long favorite = 0;
        if (viewer != null) {
            for (JsonObject f : call.store.where("slide_favorites", f -> f.get("slide_id").getAsLong() == slideId
                    && f.get("user_id").getAsLong() == Render.id(viewer))) {
                favorite = Render.id(f);
            }
        }
        bean.addProperty("favorited", favorite);
        JsonObject author = slide.getAsJsonObject("author");
        JsonObject expert = new JsonObject();
        expert.addProperty("name", Render.text(author, "name"));
        expert.addProperty("title", Render.text(author, "title"));
        JsonObject hospital = new JsonObject();
        hospital.addProperty("name", Render.text(author, "hospital"));
        expert.add("hospital", hospital);
        bean.add("author", expert);
        JsonArray categories = new JsonArray();
        for (JsonElement name : slide.getAsJsonArray("categories")) {
            JsonObject category = new JsonObject();
            category.addProperty("name", name.getAsString());
            categories.add(category);
        }
        bean.add("categories", categories);
        if (page) {
            JsonArray pages = new JsonArray();
            for (JsonElement name : slide.getAsJsonArray("pages")) {
                pages.add(Render.media(call, name.getAsString()));
            }
            bean.add("pages", pages);
            JsonArray related = new JsonArray();
            for (JsonObject other : call.store.where("slides", s -> Render.id(s) != slideId && sharesCategory(s, slide))) {
                if (related.size() < RELATED_SIZE) {
                    related.add(slide(call, other, viewer, false));
                }
            }
            bean.add("related", related);
        }
        return bean;
    }

    /** VideoBean of a stored video, seen by the viewer (may be null); the page adds related videos. */
    static JsonObject video(Call call, JsonObject video, JsonObject viewer, boolean page) {
        long videoId = Render.id(video);
        JsonObject bean = new JsonObject();
        bean.addProperty("id", videoId);
        bean.addProperty("subject", Render.text(video, "subject"));
        bean.addProperty("expert", Render.text(video, "expert"));
        bean.addProperty("title", Render.text(video, "title"));
        bean.addProperty("hospital", Render.text(video, "hospital"));
        bean.addProperty("department", Render.text(video, "department"));
        // the app puts the avatar after the server's address
        bean.addProperty("avatar", "/media/" + Render.text(video, "avatar") + ".png");
        bean.addProperty("url", call.baseUrl() + "/media/" + Render.text(video, "url"));
        bean.addProperty("description", Render.text(video, "description"));
        bean.addProperty("detail", Render.text(video, "detail"));
        bean.addProperty("meeting", Render.text(video, "meeting"));
        bean.addProperty("length", Render.text(video, "length"));
        bean.addProperty("cover", Render.media(call, Render.text(video, "cover")));
        bean.addProperty("thumb", Render.media(call, Render.text(video, "cover")));
        bean.addProperty("play_count", String.valueOf(video.get("play_count").getAsInt()));
        bean.addProperty("favorite_count", String.valueOf(favoriteCount(call.store, videoId)));
        bean.addProperty("comment_count", String.valueOf(call.store.where("video_comments",
                c -> c.get("video_id").getAsLong() == videoId).size()));
        bean.addProperty("share_count", String.valueOf(video.get("share_count").getAsInt()));
        bean.addProperty("favorited", viewer != null && !call.store.where("video_favorites",
                f -> f.get("video_id").getAsLong() == videoId && f.get("user_id").getAsLong() == Render.id(viewer)).isEmpty());
        bean.addProperty("iframe_player", video.get("iframe_player").getAsBoolean());
        bean.addProperty("created_at", Render.text(video, "created_at"));
        boolean charge = video.get("charge").getAsBoolean();
        bean.addProperty("charge", charge);
        bean.add("charge_info", charge ? new JsonObject() : JsonNull.INSTANCE);
        if (page) {
            JsonArray related = new JsonArray();
            for (JsonObject other : call.store.where("videos", v -> Render.id(v) != videoId && sharesCategory(v, video))) {
                if (related.size() < RELATED_SIZE) {
                    related.add(video(call, other, viewer, false));
                }
            }
            bean.add("related", related);
        }
        return bean;
    }

    private static JsonObject slideOf(Call call) {
        JsonObject slide = call.store.find("slides", call.id("id"));
        if (slide == null) {
            call.error(404, "Not found.");
        }
        return slide;
    }

    private static JsonObject videoOf(Call call) {
        JsonObject video = call.store.find("videos", call.id("id"));
        if (video == null) {
            call.error(404, "Not found.");
        }
        return video;
    }

    /** The signed-in user, who may change only their own collection under /users/{uid}/. */
    private static JsonObject ownUser(Call call) {
        JsonObject user = call.requireUser();
        if (call.id("uid") != Render.id(user)) {
            call.error(403, "You do not have permission to perform this action.");
        }
        return user;
    }

    /** CommentBean: my_vote "1" when the viewer up-voted it. */
    private static JsonObject slideComment(Call call, JsonObject comment, JsonObject viewer) {
        JsonObject bean = comment(call, comment);
        bean.addProperty("my_vote", viewer != null && Render.contains(comment.getAsJsonArray("up"), Render.id(viewer)) ? "1" : "0");
        return bean;
    }

    /** VideoCommentBean: vote 1 when the viewer up-voted it. */
    private static JsonObject videoComment(Call call, JsonObject comment, JsonObject viewer) {
        JsonObject bean = comment(call, comment);
        bean.addProperty("vote", viewer != null && Render.contains(comment.getAsJsonArray("up"), Render.id(viewer)) ? 1 : 0);
        return bean;
    }

    private static JsonObject comment(Call call, JsonObject comment) {
        JsonObject author = call.store.find("users", comment.get("user_id").getAsLong());
        JsonObject user = new JsonObject();
        user.addProperty("id", Render.id(author));
        user.addProperty("last_name", Render.text(author, "real_name"));
        JsonObject bean = new JsonObject();
        bean.addProperty("id", Render.id(comment));
        bean.addProperty("comment", Render.text(comment, "comment"));
        bean.addProperty("created_at", Render.text(comment, "created_at"));
        bean.addProperty("up_count", comment.getAsJsonArray("up").size());
        bean.add("user", user);
        return bean;
    }

    private static void vote(JsonObject comment, long userId, boolean up) {
        synchronized (comment) {
            JsonArray votes = comment.getAsJsonArray("up");
            JsonArray kept = new JsonArray();
            for (JsonElement id : votes) {
                if (id.getAsLong() != userId) {
                    kept.add(id);
                }
            }
            if (up) {
                kept.add(userId);
            }
            comment.add("up", kept);
        }
    }

    private static JsonObject shareMessage(Call call, String title, String text, String image, String path) {
        JsonObject defaults = new JsonObject();
        defaults.addProperty("title", title);
        defaults.addProperty("text", title + " " + call.baseUrl() + path);
        defaults.addProperty("image", Render.media(call, image));
        defaults.addProperty("url", call.baseUrl() + path);
        JsonObject wechat = new JsonObject();
        wechat.addProperty("title", title);
        wechat.addProperty("text", text);
        JsonObject body = Render.ok();
        body.add("defaults", defaults);
        body.add("wechat", wechat);
        body.add("moments", wechat.deepCopy());
        return body;
    }

    /** VideosResp: a page of the videos from "offset", with their total. */
    private static JsonObject videoPage(Call call, List<JsonObject> videos, JsonObject viewer) {
        JsonArray items = new JsonArray();
        for (JsonObject video : Render.page(videos, call.intParam("offset", 0), PAGE_SIZE)) {
            items.add(video(call, video, viewer, false));
        }
        JsonObject body = Render.ok();
        body.addProperty("total", videos.size());
        body.add("videos", items);
        return body;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> records) {
        records.sort(Comparator.comparing((JsonObject r) -> Render.text(r, "created_at"))
                .thenComparingLong(Render::id).reversed());
        return records;
    }

    private static List<JsonObject> reversed(List<JsonObject> records) {
        List<JsonObject> list = new ArrayList<>(records);
        java.util.Collections.reverse(list);
        return list;
    }

    private static boolean hasCategory(JsonObject record, String name) {
        for (JsonElement category : record.getAsJsonArray("categories")) {
            if (category.getAsString().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static boolean sharesCategory(JsonObject a, JsonObject b) {
        for (JsonElement category : b.getAsJsonArray("categories")) {
            if (hasCategory(a, category.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String word, String... texts) {
        for (String text : texts) {
            if (text.toLowerCase(Locale.ROOT).contains(word)) {
                return true;
            }
        }
        return false;
    }

    private static int favoriteCount(Store store, long videoId) {
        return store.where("video_favorites", f -> f.get("video_id").getAsLong() == videoId).size();
    }

    private static long parseId(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A field's errors, as the server's forms answer them. */
    private static JsonObject errors(String field, String message) {
        JsonObject body = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(message);
        body.add(field, list);
        return body;
    }

    private static String now() {
        return LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    }
}
