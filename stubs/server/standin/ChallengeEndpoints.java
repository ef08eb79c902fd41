// Part of the stand-in server (see StandInServer): image challenges: lists, questions, answers, scores.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Registers the image-challenge routes on the server, each a handler that reads its parameters
 * through Call and reads or writes JSON records in the store's "challenges", "challenge_answers"
 * and "challenge_favorites" tables. Every success body starts from Render.ok(). The shared helpers
 * build the list entries, detail fields, questions and images, and page cuts a sorted list into
 * PAGE_SIZE entries from an offset. Participant counts, favorite counts and a user's answer are
 * not kept anywhere; each request finds them again by scanning the store. A new answer from a user
 * replaces that user's earlier record for the same challenge. Handlers that need a signed-in user
 * call requireUser. An unknown challenge id ends the handler through Call.error with 404.
 */
final class ChallengeEndpoints {
    static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private ChallengeEndpoints() {
    }

    static void register(StandInServer server) {
        // CHALLENGE_MENU: the departments that challenges are filed under (CategoryResp.categories)
        server.route("GET", "/imagechallenge/selectmenu", call -> {
            Set<String> categories = new LinkedHashSet<>();
            for (JsonObject challenge : call.store.all("challenges")) {
                categories.add(Render.text(challenge, "category"));
            }
            JsonArray list = new JsonArray();
            categories.forEach(list::add);
            JsonObject body = Render.ok();
            body.add("categories", list);
            call.json(body);
        });

        // CHALLENGE_LIST: a page from "offset", filtered by "tag" (department) and "search" (a word),
        // sorted by "order_by" (0 oldest, 1 newest, 2 most taken; none: newest); the topic
        // challenges among them come with the first page
        server.route("GET", "/imagechallenge/list", call -> {
            String tag = call.param("tag", "");
            String search = call.param("search", "").trim().toLowerCase();
            List<JsonObject> challenges = call.store.where("challenges", c ->
                    (tag.isEmpty() || "全部".equals(tag) || tag.equals(Render.text(c, "category")))
                            && (search.isEmpty() || (Render.text(c, "title") + " " + Render.text(c, "description") + " "
                            + Render.text(c, "category")).toLowerCase().contains(search)));
            Comparator<JsonObject> newest = Comparator.comparing((JsonObject c) -> Render.text(c, "create_time")).reversed();
            switch (call.intParam("order_by", 1)) {
                case 0:
                    challenges.sort(newest.reversed());
                    break;
                case 2:
                    challenges.sort(Comparator.comparingInt((JsonObject c) -> -participants(call.store, c).size()).thenComparing(newest));
                    break;
                default:
                    challenges.sort(newest);
            }
            int offset = Math.max(0, call.intParam("offset", 0));
            JsonObject body = Render.ok();
            body.add("data", page(call, challenges, offset));
            JsonArray topics = new JsonArray();
            if (offset == 0) {
                for (JsonObject challenge : challenges) {
                    if (challenge.has("topic") && challenge.get("topic").getAsBoolean()) {
                        topics.add(bean(call, challenge, call.user()));
                    }
                }
            }
            body.add("topic_challenges", topics);
            body.addProperty("page_size", PAGE_SIZE);
            call.json(body);
        });

        // CHALLENGE + /{id}/favorites: PUT collects the challenge, DELETE lets it go; answers the count
        server.route("PUT", "/imagechallenge/{id}/favorites", call -> favorite(call, true));
        server.route("DELETE", "/imagechallenge/{id}/favorites", call -> favorite(call, false));

        // CHALLENGE_DESC: title, description and author of a challenge
        server.route("GET", "/imagechallenge/description", call -> {
            JsonObject challenge = challenge(call, call.param("imagechallenge_id", ""));
            JsonObject body = Render.ok();
            describe(call, challenge, body);
            call.json(body);
        });

        // CHALLENGE_QUES: the pictures and the questions with their choices, without the right answers
        server.route("GET", "/imagechallenge/questions", call -> {
            JsonObject challenge = challenge(call, call.param("imagechallenge_id", ""));
            JsonObject body = Render.ok();
            body.add("question_choice", questions(challenge, null));
            body.add("image", images(call, challenge));
            call.json(body);
        });

        // SUBMIT_ANSWER: "question_<question id>" = choice id for every question; a new answer
        // replaces the user's earlier one
        server.route("POST", "/imagechallenge/submitanswer", call -> {
            JsonObject user = call.requireUser();
            JsonObject challenge = challenge(call, call.param("imagechallenge_id", ""));
            JsonObject answers = new JsonObject();
            for (JsonElement element : challenge.getAsJsonArray("questions")) {
                JsonObject question = element.getAsJsonObject();
                String key = String.valueOf(Render.id(question));
                String choice = call.param("question_" + key, "");
                if (choice.isEmpty()) {
                    call.error(400, "还有题未作答");
                }
                if (choice(question, choice) == null) {
                    call.error(400, "选项不存在");
                }
                answers.addProperty(key, Long.parseLong(choice.trim()));
            }
            JsonObject earlier = answer(call.store, challenge, user);
            if (earlier != null) {
                call.store.remove("challenge_answers", Render.id(earlier));
            }
            JsonObject record = new JsonObject();
            record.addProperty("user_id", Render.id(user));
            record.addProperty("challenge_id", Render.id(challenge));
            record.add("answers", answers);
            record.addProperty("create_time", LocalDateTime.now().format(TIME));
            call.store.insert("challenge_answers", record);
            call.json(Render.ok());
        });

        // SCORE: the user's share of right answers and how many of the challenge's takers they beat
        server.route("GET", "/imagechallenge/score", call -> {
            JsonObject user = call.requireUser();
            JsonObject challenge = challenge(call, call.param("imagechallenge_id", ""));
            JsonObject mine = answer(call.store, challenge, user);
            if (mine == null) {
                call.error(404, "尚未参加该挑战");
            }
            int accuracy = accuracy(challenge, mine);
            List<JsonObject> takers = participants(call.store, challenge);
            int beaten = 0;
            int ahead = 0;
            for (JsonObject taker : takers) {
                int other = accuracy(challenge, taker);
                beaten += other < accuracy ? 1 : 0;
                ahead += other > accuracy ? 1 : 0;
            }
            JsonObject body = Render.ok();
            body.addProperty("accuracy_rate", accuracy);
            body.addProperty("rank_pct", beaten * 100 / takers.size());
            body.addProperty("rank_abs", ahead + 1);
            body.add("avatar", author(call, user));
            body.addProperty("name", Render.text(user, "real_name"));
            call.json(body);
        });

        // CHALLENGE_REVIEW: the challenge with the right answers, their explanations and the user's choices
        server.route("GET", "/imagechallenge/review", call -> {
            JsonObject user = call.requireUser();
            JsonObject challenge = challenge(call, call.param("imagechallenge_id", ""));
            JsonObject mine = answer(call.store, challenge, user);
            if (mine == null) {
                call.error(403, "尚未参加该挑战");
            }
            JsonObject body = Render.ok();
            describe(call, challenge, body);
            body.add("question_choice", questions(challenge, mine));
            body.add("image", images(call, challenge));
            call.json(body);
        });

        // SHARE_CHALLENGE: the page that a shared link opens: the challenge and its questions
        server.route("GET", "/imagechallenge/share/questions", call -> {
            JsonObject challenge = challenge(call, call.param("imagechallenge_id", ""));
            StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                    .append(escape(Render.text(challenge, "title"))).append("</title></head><body><h1>")
                    .append(escape(Render.text(challenge, "title"))).append("</h1><p>")
                    .append(escape(Render.text(challenge, "description"))).append("</p>");
            for (JsonElement image : challenge.getAsJsonArray("images")) {
                page.append("<img src=\"").append(escape(Render.media(call, image.getAsString()))).append("\">");
            }
            page.append("<ol>");
            for (JsonElement element : challenge.getAsJsonArray("questions")) {
                JsonObject question = element.getAsJsonObject();
                page.append("<li>").append(escape(Render.text(question, "text"))).append("<ul>");
                for (JsonElement choice : question.getAsJsonArray("choices")) {
                    page.append("<li>").append(escape(Render.text(choice.getAsJsonObject(), "text"))).append("</li>");
                }
                page.append("</ul></li>");
            }
            call.html(page.append("</ol></body></html>").toString());
        });

        // USER_FAVORITES + {uid}/favorites/imagechallenges: the challenges a user collected, latest first
        server.route("GET", "/users/{uid}/favorites/imagechallenges", call -> {
            long userId = call.id("uid");
            if (call.store.find("users", userId) == null) {
                call.error(404, "Not found");
            }
            List<JsonObject> favorites = call.store.where("challenge_favorites", f -> f.get("user_id").getAsLong() == userId);
            favorites.sort(Comparator.comparingLong((JsonObject f) -> Render.id(f)).reversed());
            List<JsonObject> challenges = new ArrayList<>();
            for (JsonObject favorite : favorites) {
                JsonObject challenge = call.store.find("challenges", favorite.get("challenge_id").getAsLong());
                if (challenge != null) {
                    challenges.add(challenge);
                }
            }
            JsonObject body = Render.ok();
            body.add("data", page(call, challenges, Math.max(0, call.intParam("offset", 0))));
            body.addProperty("page_size", PAGE_SIZE);
            call.json(body);
        });
    }

    private static void favorite(Call call, boolean collect) throws IOException {
        JsonObject user = call.requireUser();
        JsonObject challenge = challenge(call, call.pathParams.get("id"));
        long userId = Render.id(user);
        long challengeId = Render.id(challenge);
        List<JsonObject> mine = call.store.where("challenge_favorites",
                f -> f.get("user_id").getAsLong() == userId && f.get("challenge_id").getAsLong() == challengeId);
        if (collect && mine.isEmpty()) {
            JsonObject favorite = new JsonObject();
            favorite.addProperty("user_id", userId);
            favorite.addProperty("challenge_id", challengeId);
            call.store.insert("challenge_favorites", favorite);
        }
        if (!collect) {
            for (JsonObject favorite : mine) {
                call.store.remove("challenge_favorites", Render.id(favorite));
            }
        }
        JsonObject body = Render.ok();
        body.addProperty("count", favorites(call.store, challenge).size());
        call.json(body);
    }

    /** The challenge of the id text; answers 404 when there is none. */
    private static JsonObject challenge(Call call, String idText) {
        JsonObject challenge = null;
        try {
            challenge = call.store.find("challenges", Long.parseLong(idText.trim()));
        } catch (NumberFormatException e) {
            // not an id
        }
        if (challenge == null) {
            call.error(404, "Not found");
        }
        return challenge;
    }

    private static JsonArray page(Call call, List<JsonObject> challenges, int offset) {
        JsonObject viewer = call.user();
        JsonArray data = new JsonArray();
        for (int i = offset; i < Math.min(challenges.size(), offset + PAGE_SIZE); i++) {
            data.add(bean(call, challenges.get(i), viewer));
        }
        return data;
    }

    /** ChallengeBean: a challenge as the lists show it, seen by the viewer (may be null). */
    static JsonObject bean(Call call, JsonObject challenge, JsonObject viewer) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", Render.id(challenge));
        bean.addProperty("title", Render.text(challenge, "title"));
        bean.addProperty("category", Render.text(challenge, "category"));
        bean.addProperty("create_time", Render.text(challenge, "create_time"));
        JsonArray images = challenge.getAsJsonArray("images");
        bean.addProperty("image_url", images.size() > 0 ? Render.media(call, images.get(0).getAsString()) : "");
        bean.addProperty("num_participants", participants(call.store, challenge).size());
        bean.addProperty("share_count", challenge.get("share_count").getAsInt());
        List<JsonObject> favorites = favorites(call.store, challenge);
        bean.addProperty("fav_count", favorites.size());
        bean.addProperty("favorited", viewer != null && favorites.stream().anyMatch(f -> f.get("user_id").getAsLong() == Render.id(viewer)));
        bean.addProperty("has_participated", viewer != null && answer(call.store, challenge, viewer) != null);
        return bean;
    }

    /** ChallengeDetailsResp's fields, put into the body. */
    private static void describe(Call call, JsonObject challenge, JsonObject body) {
        body.addProperty("title", Render.text(challenge, "title"));
        body.addProperty("description", Render.text(challenge, "description"));
        body.addProperty("create_time", Render.text(challenge, "create_time"));
        body.add("author", author(call, call.store.find("users", challenge.get("author_id").getAsLong())));
    }

    /** AuthorBean of a user. */
    private static JsonObject author(Call call, JsonObject user) {
        JsonObject author = new JsonObject();
        author.addProperty("real_name", Render.text(user, "real_name"));
        author.addProperty("hospital", Render.text(user, "hospital"));
        author.addProperty("department", Render.text(user, "department"));
        author.addProperty("job_title", Render.text(user, "job_title"));
        author.addProperty("cert_status", user.get("cert_status").getAsInt());
        author.addProperty("avatar_url", Render.media(call, Render.text(user, "avatar")));
        author.addProperty("avatar_width", Media.SIZE);
        author.addProperty("avatar_height", Media.SIZE);
        return author;
    }

    /** QuestionChoiceBeans; with the user's answer (a review), the right choices and explanations too. */
    private static JsonArray questions(JsonObject challenge, JsonObject answer) {
        JsonArray list = new JsonArray();
        for (JsonElement element : challenge.getAsJsonArray("questions")) {
            JsonObject question = element.getAsJsonObject();
            JsonObject questionBean = new JsonObject();
            questionBean.addProperty("question_id", Render.id(question));
            questionBean.addProperty("text", Render.text(question, "text"));
            JsonArray choices = new JsonArray();
            for (JsonElement choiceElement : question.getAsJsonArray("choices")) {
                JsonObject choice = choiceElement.getAsJsonObject();
                JsonObject choiceBean = new JsonObject();
                choiceBean.addProperty("choice_id", Render.id(choice));
                choiceBean.addProperty("text", Render.text(choice, "text"));
                if (answer != null) {
                    choiceBean.addProperty("correct_option", choice.get("correct").getAsBoolean());
                }
                choices.add(choiceBean);
            }
            JsonObject item = new JsonObject();
            item.add("question", questionBean);
            item.add("choices", choices);
            if (answer != null) {
                questionBean.addProperty("answer", Render.text(question, "answer"));
                JsonElement chosen = answer.getAsJsonObject("answers").get(String.valueOf(Render.id(question)));
                item.addProperty("user_choice_id", chosen == null ? 0 : chosen.getAsLong());
            }
            list.add(item);
        }
        return list;
    }

    /** QuestionImageBeans of the challenge's pictures. */
    private static JsonArray images(Call call, JsonObject challenge) {
        JsonArray list = new JsonArray();
        for (JsonElement image : challenge.getAsJsonArray("images")) {
            JsonObject bean = new JsonObject();
            bean.addProperty("url_normal", Render.media(call, image.getAsString()));
            bean.addProperty("url_small", Render.media(call, image.getAsString()));
            bean.addProperty("width", Media.SIZE);
            bean.addProperty("height", Media.SIZE);
            list.add(bean);
        }
        return list;
    }

    /** The choice of the question with the id text, or null. */
    private static JsonObject choice(JsonObject question, String idText) {
        for (JsonElement element : question.getAsJsonArray("choices")) {
            if (String.valueOf(Render.id(element.getAsJsonObject())).equals(idText.trim())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** Percent of the challenge's questions that the answer got right. */
    static int accuracy(JsonObject challenge, JsonObject answer) {
        JsonArray questions = challenge.getAsJsonArray("questions");
        int right = 0;
        for (JsonElement element : questions) {
            JsonObject question = element.getAsJsonObject();
            JsonElement chosen = answer.getAsJsonObject("answers").get(String.valueOf(Render.id(question)));
            JsonObject choice = chosen == null ? null : choice(question, chosen.getAsString());
            right += choice != null && choice.get("correct").getAsBoolean() ? 1 : 0;
        }
        return Math.round(right * 100f / questions.size());
    }

    private static JsonObject answer(Store store, JsonObject challenge, JsonObject user) {
        List<JsonObject> found = store.where("challenge_answers", a -> a.get("challenge_id").getAsLong() == Render.id(challenge)
                && a.get("user_id").getAsLong() == Render.id(user));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The answers given to the challenge, one per user. */
    private static List<JsonObject> participants(Store store, JsonObject challenge) {
        return store.where("challenge_answers", a -> a.get("challenge_id").getAsLong() == Render.id(challenge));
    }

    private static List<JsonObject> favorites(Store store, JsonObject challenge) {
        return store.where("challenge_favorites", f -> f.get("challenge_id").getAsLong() == Render.id(challenge));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
