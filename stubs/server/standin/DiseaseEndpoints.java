// Part of the stand-in server (see StandInServer): the disease encyclopedia and the global search.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class DiseaseEndpoints {
    static final int HOT_TERMS = 10;

    private DiseaseEndpoints() {
    }

    static void register(StandInServer server) {
        // DISEASES: the enabled diseases whose name (Chinese, English or pinyin) holds "search", by pinyin
        server.route("GET", "/diseases/", call -> {
            String word = call.param("search", "").trim().toLowerCase(Locale.ROOT);
            JsonArray results = new JsonArray();
            for (JsonObject disease : enabledDiseases(call.store)) {
                if (word.isEmpty() || Render.text(disease, "cn").toLowerCase(Locale.ROOT).contains(word)
                        || Render.text(disease, "en").toLowerCase(Locale.ROOT).contains(word)
                        || Render.text(disease, "pinyin").toLowerCase(Locale.ROOT).contains(word)) {
                    results.add(disease(disease));
                }
            }
            call.json(list(results));
        });

        // DISEASES + id + "/": DiseaseDetailBean with its cases, courseware, related diseases and text
        server.route("GET", "/diseases/{id}/", call -> {
            JsonObject disease = findEnabled(call, call.id("id"));
            JsonObject viewer = call.user();
            JsonObject bean = disease(disease);
            JsonArray cases = new JsonArray();
            for (JsonObject post : linked(call.store, disease, "posts", "posts")) {
                cases.add(postCase(call, post, viewer));
            }
            bean.add("cases", cases);
            JsonArray slides = new JsonArray();
            for (JsonObject slide : linked(call.store, disease, "slides", "slides")) {
                slides.add(CoursewareEndpoints.slide(call, slide, viewer, false));
            }
            bean.add("slides", slides);
            JsonArray related = new JsonArray();
            for (JsonObject other : linked(call.store, disease, "related", "diseases")) {
                if (other.get("enabled").getAsBoolean()) {
                    related.add(disease(other));
                }
            }
            bean.add("related", related);
            JsonArray paragraphs = new JsonArray();
            for (JsonElement text : disease.getAsJsonArray("paragraphs")) {
                JsonObject paragraph = new JsonObject();
                paragraph.addProperty("content", text.getAsString());
                paragraphs.add(paragraph);
            }
            bean.add("paragraphs", paragraphs);
            call.json(bean);
        });

        // DISEASES + id + ".html": the disease's page of knowledge, with links (yxyx://) to its cases,
        // courseware, videos and related diseases, which the app's browser opens natively
        server.route("GET", "/diseases/{id}.html", call -> {
            JsonObject disease = findEnabled(call, call.id("id"));
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                    .append(escape(Render.text(disease, "cn"))).append("</title></head><body><h1>")
                    .append(escape(Render.text(disease, "cn"))).append("</h1><p>")
                    .append(escape(Render.text(disease, "en"))).append("</p>");
            for (JsonElement text : disease.getAsJsonArray("paragraphs")) {
                // the paragraphs are the encyclopedia's own HTML
                html.append("<p>").append(text.getAsString()).append("</p>");
            }
            links(html, "相关病例", linked(call.store, disease, "posts", "posts"), "image", "title");
            links(html, "相关课件", linked(call.store, disease, "slides", "slides"), "slides", "title");
            links(html, "相关视频", linked(call.store, disease, "videos", "videos"), "video", "subject");
            links(html, "相关疾病", linked(call.store, disease, "related", "diseases"), "diseases", "cn");
            call.html(html.append("</body></html>").toString());
        });

        // HOT_SEARCH: the words searched most often, most recent first among equals
        server.route("GET", "/search-summaries/", call -> {
            Map<String, long[]> counts = new LinkedHashMap<>();
            for (JsonObject search : call.store.all("searches")) {
                long[] count = counts.computeIfAbsent(Render.text(search, "term"), k -> new long[2]);
                count[0]++;
                count[1] = Math.max(count[1], Render.id(search));
            }
            List<Map.Entry<String, long[]>> terms = new ArrayList<>(counts.entrySet());
            terms.sort(Comparator.comparingLong((Map.Entry<String, long[]> e) -> -e.getValue()[0])
                    .thenComparingLong(e -> -e.getValue()[1]));
            JsonArray results = new JsonArray();
            for (Map.Entry<String, long[]> term : terms.subList(0, Math.min(HOT_TERMS, terms.size()))) {
                JsonObject bean = new JsonObject();
                bean.addProperty("term", term.getKey());
                results.add(bean);
            }
            call.json(list(results));
        });

        // SEARCH_FEED: a page (from "offset") of the posts, newest first, whose texts hold the word "q";
        // the first page of a search counts it for the hot words. No word, no posts.
        server.route("GET", "/search_feed", call -> {
            JsonObject viewer = call.user();
            String word = call.param("q", "").trim();
            int offset = Math.max(0, call.intParam("offset", 0));
            List<JsonObject> found = new ArrayList<>();
            if (!word.isEmpty()) {
                for (JsonObject post : HomeEndpoints.visiblePosts(call.store, viewer)) {
                    if (matches(post, word.toLowerCase(Locale.ROOT))) {
                        found.add(post);
                    }
                }
                if (offset == 0) {
                    JsonObject search = new JsonObject();
                    search.addProperty("term", word);
                    search.addProperty("user_id", viewer == null ? 0 : Render.id(viewer));
                    call.store.insert("searches", search);
                }
            }
            JsonObject body = Render.ok();
            body.add("data", Render.posts(call, found, viewer));
            call.json(body);
        });
    }

    static List<JsonObject> enabledDiseases(Store store) {
        List<JsonObject> diseases = store.where("diseases", d -> d.get("enabled").getAsBoolean());
        diseases.sort(Comparator.comparing(d -> Render.text(d, "pinyin")));
        return diseases;
    }

    private static JsonObject findEnabled(Call call, long id) {
        JsonObject disease = call.store.find("diseases", id);
        if (disease == null || !disease.get("enabled").getAsBoolean()) {
            call.error(404, "Not found.");
        }
        return disease;
    }

    /** DiseaseBean. */
    static JsonObject disease(JsonObject record) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", Render.id(record));
        bean.addProperty("pinyin", Render.text(record, "pinyin"));
        bean.addProperty("cn", Render.text(record, "cn"));
        bean.addProperty("en", Render.text(record, "en"));
        bean.addProperty("enabled", record.get("enabled").getAsBoolean());
        return bean;
    }

    /** RestListBean of one page that holds all. */
    private static JsonObject list(JsonArray results) {
        JsonObject body = new JsonObject();
        body.add("next", null);
        body.add("results", results);
        return body;
    }

    /** The records of the collection whose ids the disease lists under the key; ids no longer there are left out. */
    private static List<JsonObject> linked(Store store, JsonObject disease, String key, String collection) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement id : disease.getAsJsonArray(key)) {
            JsonObject record = store.find(collection, id.getAsLong());
            if (record != null) {
                found.add(record);
            }
        }
        return found;
    }

    /** PostsBean: a post as a case of a disease. */
    private static JsonObject postCase(Call call, JsonObject post, JsonObject viewer) {
        JsonObject bean = Render.post(call, post, viewer);
        bean.addProperty("serial", Render.text(post, "id"));
        bean.addProperty("intro_cn", Render.text(post, "title"));
        bean.addProperty("enabled", true);
        List<String> names = new ArrayList<>();
        for (JsonElement name : post.getAsJsonArray("category")) {
            names.add(name.getAsString());
        }
        bean.addProperty("category", String.join(",", names));
        return bean;
    }

    private static boolean matches(JsonObject post, String word) {
        List<String> texts = new ArrayList<>();
        for (String key : new String[]{"title", "subject", "chief_complaint", "supplements"}) {
            texts.add(Render.text(post, key));
        }
        for (JsonElement name : post.getAsJsonArray("category")) {
            texts.add(name.getAsString());
        }
        for (String text : texts) {
            if (text.toLowerCase(Locale.ROOT).contains(word)) {
                return true;
            }
        }
        return false;
    }

    private static void links(StringBuilder html, String heading, List<JsonObject> records, String flag, String titleKey) {
        if (records.isEmpty()) {
            return;
        }
        html.append("<h2>").append(heading).append("</h2><ul>");
        for (JsonObject record : records) {
            html.append("<li><a href=\"yxyx://").append(flag).append('/').append(Render.id(record)).append("\">")
                    .append(escape(Render.text(record, titleKey))).append("</a></li>");
        }
        html.append("</ul>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
