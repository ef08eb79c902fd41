// Part of the stand-in server (see StandInServer): uploading posts, and the upload service (Qiniu's upload calls) that the app's UploadManager talks to.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class UploadEndpoints {
    static final String ACCESS_KEY = "standin";
    static final String BUCKET = "media";
    /** The files that an upload token allows: pictures of at most 1 MB (the app sends them compressed). */
    static final int FSIZE_LIMIT = 1 << 20;
    static final int TOKEN_SECONDS = 3600;
    /** What the upload answers, filled in with the stored file (Qiniu's returnBody). */
    static final String RETURN_BODY = "{\"key\":$(key),\"hash\":$(etag),\"size\":$(fsize),\"mimeType\":$(mimeType)}";
    /**
     * The key that signs upload tokens is drawn at random each time this class loads, unlike
     * Qiniu, which checks tokens against the account's fixed secret key. So a token made before
     * the server restarted fails with 401 "bad token".
     */
    private static final byte[] SECRET_KEY = new byte[20];
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static {
        new SecureRandom().nextBytes(SECRET_KEY);
    }

    private UploadEndpoints() {
    }

    static void register(StandInServer server) {
        // GET_TOKEN: an upload token for one new file, and the key it is to be stored under
        server.route("GET", "/get_token", call -> {
            JsonObject user = call.requireUser();
            String key = UUID.randomUUID().toString().replace("-", "") + ".jpg";
            JsonObject upload = new JsonObject();
            upload.addProperty("key", key);
            upload.addProperty("user_id", Render.id(user));
            call.store.insert("uploads", upload);
            JsonObject body = Render.ok();
            body.addProperty("token", token(key));
            body.addProperty("key", key);
            call.json(body);
        });

        // Qiniu's form upload (the SDK's FormUploader): multipart "file", "key", "token", "crc32". The app
        // puts byte arrays, which SDK 7.3.15 always sends this way (putThreshhold only splits files)
        server.route("POST", "/", UploadEndpoints::formUpload);

        // CATEGORY: the body parts (anatomy) a post is filed under, and the departments (specialty)
        server.route("GET", "/home_category_list", call -> {
            JsonObject body = Render.ok();
            body.add("anatomy", names(call.store.all("categories")));
            body.add("specialty", names(call.store.all("specialties")));
            call.json(body);
        });

        // SUBMIT_POSTS: a new post of the uploaded pictures ("key", "height", "width" joined by "/")
        server.route("POST", "/submit_image", call -> {
            JsonObject user = call.requireUser();
            List<String> categories = new ArrayList<>();
            for (String name : call.param("category", "").split("[、,]")) {
                if (!name.trim().isEmpty()) {
                    categories.add(name.trim());
                }
            }
            if (categories.isEmpty()) {
                call.fail("请添加分类");
            }
            JsonArray images = uploadedImages(call, user);
            if (images.size() == 0) {
                call.fail("请添加图片");
            }
            JsonObject post = new JsonObject();
            post.addProperty("author_id", Render.id(user));
            post.addProperty("title", call.param("description", "").trim());
            JsonArray category = new JsonArray();
            categories.forEach(category::add);
            post.add("category", category);
            post.add("images", images);
            post.addProperty("display_type", 0);
            post.addProperty("create_time", LocalDateTime.now().format(TIME));
            post.addProperty("subject", "");
            post.addProperty("chief_complaint", call.param("chief_complaint", "").trim());
            post.addProperty("age", call.param("age", ""));
            post.addProperty("patient_gender", call.param("gender", ""));
            post.addProperty("supplements", "");
            post.add("spam", new JsonArray());
            call.store.insert("posts", post);
            JsonObject body = Render.ok();
            body.addProperty("image_id", String.valueOf(Render.id(post)));
            call.json(body);
        });

        // EDIT_POSTS: the author adds a supplement and/or more uploaded pictures to a post
        server.route("POST", "/submit_more_image", call -> {
            JsonObject user = call.requireUser();
            long pid;
            try {
                pid = Long.parseLong(call.param("pid", ""));
            } catch (NumberFormatException e) {
                pid = -1;
            }
            JsonObject post = call.store.find("posts", pid);
            if (post == null) {
                call.fail("帖子不存在");
            }
            if (post.get("author_id").getAsLong() != Render.id(user)) {
                call.fail("只能编辑自己的帖子");
            }
            String supplement = call.param("supplement", "").trim();
            JsonArray images = uploadedImages(call, user);
            if (supplement.isEmpty() && images.size() == 0) {
                call.fail("请添加补充或图片");
            }
            synchronized (call.store) {
                if (!supplement.isEmpty()) {
                    String before = Render.text(post, "supplements");
                    post.addProperty("supplements", before.isEmpty() ? supplement : before + "\n" + supplement);
                }
                post.getAsJsonArray("images").addAll(images);
            }
            JsonObject body = Render.ok();
            body.addProperty("image_id", String.valueOf(pid));
            call.json(body);
        });
    }

    /** The pictures of the "key" parameter; each must be an upload of this user that arrived. */
    private static JsonArray uploadedImages(Call call, JsonObject user) throws IOException {
        JsonArray images = new JsonArray();
        for (String key : call.param("key", "").split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            boolean uploaded = !call.store.where("uploads", u -> key.equals(Render.text(u, "key"))
                    && u.get("user_id").getAsLong() == Render.id(user) && u.has("size")).isEmpty();
            if (!uploaded) {
                call.fail("图片上传失败，请重新上传");
            }
            images.add(key);
        }
        return images;
    }

    private static void formUpload(Call call) throws IOException {
        call.setHeader("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
        byte[] data = call.files.get("file");
        String key = call.form.get("key");
        JsonObject policy = policyOf(call.form.get("token"));
        if (policy == null) {
            qiniuError(call, 401, "bad token");
        }
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            qiniuError(call, 401, "expired token");
        }
        String scope = policy.get("scope").getAsString();
        // Here the scope must be exactly "media:" plus the form's key. Qiniu also accepts a scope
        // of the bucket name alone, which lets the upload choose any key; this stub answers 403 to
        // such a token.
        if (key == null || !scope.equals(BUCKET + ":" + key)) {
            qiniuError(call, 403, "key doesn't match with scope");
        }
        if (data == null || data.length == 0) {
            qiniuError(call, 400, "file is empty");
        }
        if (data.length > policy.get("fsizeLimit").getAsLong()) {
            qiniuError(call, 413, "exceed FsizeLimit");
        }
        String crc32 = call.form.get("crc32");
        if (crc32 != null) {
            CRC32 crc = new CRC32();
            crc.update(data);
            if (!crc32.equals(String.valueOf(crc.getValue()))) {
                qiniuError(call, 406, "crc32 not match");
            }
        }
        String hash = etag(data);
        String mimeType = mimeType(data);
        synchronized (call.store) {
            // A key that already holds a file is always refused with 614 here. Qiniu instead
            // overwrites the file when the token's scope is "bucket:key", which is the only scope
            // form this stub accepts.
            if (call.store.files.containsKey(key)) {
                qiniuError(call, 614, "file exists");
            }
            call.store.files.put(key, data);
            for (JsonObject upload : call.store.where("uploads", u -> key.equals(Render.text(u, "key")))) {
                upload.addProperty("size", data.length);
                upload.addProperty("hash", hash);
            }
        }
        // the answer that the policy asks for: string values as JSON strings, numbers as they are
        Matcher m = Pattern.compile("\\$\\((\\w+)\\)").matcher(policy.get("returnBody").getAsString());
        StringBuffer body = new StringBuffer();
        while (m.find()) {
            String value;
            switch (m.group(1)) {
                case "key":
                    value = StandInServer.GSON.toJson(key);
                    break;
                case "etag":
                    value = StandInServer.GSON.toJson(hash);
                    break;
                case "fsize":
                    value = String.valueOf(data.length);
                    break;
                case "mimeType":
                    value = StandInServer.GSON.toJson(mimeType);
                    break;
                case "bucket":
                    value = StandInServer.GSON.toJson(BUCKET);
                    break;
                // Only $(key), $(etag), $(fsize), $(mimeType) and $(bucket) are filled in; every
                // other variable becomes JSON null. Qiniu fills more of them, such as $(fname),
                // from the upload.
                default:
                    value = "null";
            }
            m.appendReplacement(body, Matcher.quoteReplacement(value));
        }
        m.appendTail(body);
        call.json(body.toString());
    }

    /** Qiniu's error answer: {"error": ...} with its status. */
    private static void qiniuError(Call call, int status, String error) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        try {
            call.json(status, body);
        } catch (IOException ignored) {
            // the client went away
        }
        throw new Call.Refused();
    }

    /** An upload token as the SDK parses it: access key, signature and the put policy, "url-safe Base64". */
    static String token(String key) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", BUCKET + ":" + key);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
        policy.addProperty("fsizeLimit", FSIZE_LIMIT);
        policy.addProperty("returnBody", RETURN_BODY);
        String encoded = base64(policy.toString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + base64(sign(encoded)) + ":" + encoded;
    }

    /** The put policy of a token that this server signed, or null. */
    static JsonObject policyOf(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !ACCESS_KEY.equals(parts[0])
                || !MessageDigest.isEqual(Media.utf8(parts[1]), Media.utf8(base64(sign(parts[2]))))) {
            return null;
        }
        try {
            return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY, "HmacSHA1"));
            return mac.doFinal(Media.utf8(data));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    /** Qiniu's etag: SHA-1 of the data (of each 4 MB block's SHA-1 above 4 MB), after a marker byte. */
    static String etag(byte[] data) {
        try {
            int block = 4 << 20;
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest;
            byte marker;
            if (data.length <= block) {
                digest = sha1.digest(data);
                marker = 0x16;
            } else {
                MessageDigest all = MessageDigest.getInstance("SHA-1");
                for (int offset = 0; offset < data.length; offset += block) {
                    sha1.update(data, offset, Math.min(block, data.length - offset));
                    all.update(sha1.digest());
                }
                digest = all.digest();
                marker = (byte) 0x96;
            }
            byte[] tagged = new byte[digest.length + 1];
            tagged[0] = marker;
            System.arraycopy(digest, 0, tagged, 1, digest.length);
            return base64(tagged);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only PNG and JPEG are recognised, by their first bytes; anything else is reported as
     * application/octet-stream. Qiniu detects many more types.
     */
    private static String mimeType(byte[] data) {
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return "image/png";
        }
        if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    private static JsonArray names(List<JsonObject> records) {
        JsonArray names = new JsonArray();
        for (JsonObject record : records) {
            JsonObject bean = new JsonObject();
            bean.addProperty("name", Render.text(record, "name"));
            names.add(bean);
        }
        return names;
    }
}
