// Part of the stand-in server (see StandInServer): sign-in, registration, passwords and account binding.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class AuthEndpoints {
    /** The secret that a verification code request is signed with: checksum = MD5(key:secret:phone), as the app signs it. */
    static final String CHECKSUM_SECRET = "YOUR_CHECKSUM_SECRET";
    /** A verification code (text message or e-mail) is good for 10 minutes, once. */
    private static final long CODE_LIFETIME = 10 * 60 * 1000;
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String CAPTCHA_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    /** The ends of a sign-in's account name, by source: the app tells how the user signed in by them. */
    private static final Map<String, String> MARKS = Map.of("wechat", "@w", "weibo", "@t", "xctmr", "@y");
    private static final SecureRandom RANDOM = new SecureRandom();

    private AuthEndpoints() {
    }

    static void register(StandInServer server) {
        // LOGIN: "email" holds a phone number or an e-mail address; a session starts on success
        server.route("POST", "/login", call -> {
            String account = call.param("email", "").trim();
            String password = call.param("password", "");
            JsonObject user = findByAccount(call.store, account);
            if (user == null || password.isEmpty() || !password.equals(Render.text(user, "password"))) {
                call.fail("auth_error");
            }
            signIn(call, user, account.contains("@") ? Render.text(user, "email") : Render.text(user, "phone") + "@m");
        });

        // LOGOUT: the sessions that the device (identifier and push token) signed in end, whether or not the app
        // still sends their cookie, and the device leaves the account
        server.route("POST", "/logout", call -> {
            String identifier = call.param("identifier", "");
            String token = call.param("token", "");
            if (!identifier.isEmpty()) {
                for (JsonObject signIn : call.store.where("sign_ins", s -> identifier.equals(Render.text(s, "identifier"))
                        && token.equals(Render.text(s, "token")))) {
                    call.store.sessions.remove(Render.text(signIn, "session"));
                }
                for (JsonObject device : call.store.where("devices", d -> identifier.equals(Render.text(d, "identifier"))
                        && token.equals(Render.text(d, "token")))) {
                    call.store.remove("devices", Render.id(device));
                }
            }
            if (call.user() != null && call.csrfTokenMatches()) {
                call.signOut();
            }
            call.json(Render.ok());
        });

        // JMESSAGE_PROFILE: the IM account of the signed-in user
        server.route("GET", "/im/users/self/", call -> {
            JsonObject user = call.requireUser();
            JsonObject bean = new JsonObject();
            bean.addProperty("id", Render.id(user));
            bean.addProperty("username", "yxyx_" + Render.id(user));
            bean.addProperty("nickname", Render.text(user, "real_name"));
            bean.addProperty("password", Media.md5(Media.utf8("im-" + Render.id(user))));
            call.json(bean);
        });

        // CAPTCHA: a new picture captcha (asked for by XMLHttpRequest); its key signs the next text message request
        server.route("GET", "/captcha/refresh/", call -> {
            if (!"XMLHttpRequest".equals(call.header("X-Requested-With"))) {
                call.error(404, "Not found");
            }
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                text.append(CAPTCHA_LETTERS.charAt(RANDOM.nextInt(CAPTCHA_LETTERS.length())));
            }
            JsonObject captcha = new JsonObject();
            captcha.addProperty("key", token());
            captcha.addProperty("text", text.toString());
            captcha.addProperty("used", false);
            call.store.insert("captchas", captcha);
            JsonObject body = new JsonObject();
            body.addProperty("key", Render.text(captcha, "key"));
            body.addProperty("image_url", call.baseUrl() + "/captcha/image/" + Render.text(captcha, "key") + "/");
            body.add("audio_url", JsonNull.INSTANCE);
            call.json(body);
        });

        // the picture of a captcha: its text, drawn
        server.route("GET", "/captcha/image/{key}/", call -> {
            String key = call.pathParams.get("key");
            JsonObject captcha = first(call.store.where("captchas", c -> key.equals(Render.text(c, "key"))));
            if (captcha == null) {
                call.error(404, "Not found");
            }
            call.bytes("image/png", captchaPicture(Render.text(captcha, "text")));
        });

        // PHONE_CODE_NEW: sends a verification code by text message, for an unused captcha key and a right checksum
        server.route("POST", "/send_verify_sms", call -> {
            String phone = call.param("phone", "").trim();
            String key = call.param("key", "");
            if (!PHONE.matcher(phone).matches()) {
                call.fail("invalid_phone");
            }
            JsonObject captcha = first(call.store.where("captchas", c -> !key.isEmpty() && key.equals(Render.text(c, "key"))
                    && !c.get("used").getAsBoolean()));
            if (captcha == null || !Media.md5(Media.utf8(key + ":" + CHECKSUM_SECRET + ":" + phone)).equals(call.param("checksum"))) {
                call.fail("图形验证码无效，请重试");
            }
            captcha.addProperty("used", true);
            String code = issueCode(call.store, "sms_codes", "phone", phone);
            call.store.send("SMS to " + phone + ": 【医学影像】您的验证码是" + code + "，10分钟内有效。");
            call.json(Render.ok());
        });

        // PHONE_REGISTER: a new account for a phone number with the code sent to it; a session starts
        server.route("POST", "/phone_register", call -> {
            String phone = call.param("phone", "").trim();
            String nickname = call.param("nickname", "").trim();
            String password = call.param("password", "");
            if (!PHONE.matcher(phone).matches()) {
                call.fail("invalid_phone");
            }
            if (findByAccount(call.store, phone) != null) {
                call.fail("exist_user");
            }
            if (nickname.isEmpty()) {
                call.fail("请输入昵称");
            }
            if (!call.store.where("users", u -> nickname.equalsIgnoreCase(Render.text(u, "user_name"))).isEmpty()) {
                call.fail("exist_nickname");
            }
            if (password.isEmpty()) {
                call.fail("请输入密码");
            }
            if (!useCode(call.store, "sms_codes", "phone", phone, call.param("code", ""))) {
                call.fail("invalid_code");
            }
            JsonObject user = newUser(call.store, nickname);
            user.addProperty("phone", phone);
            user.addProperty("password", password);
            signIn(call, user, phone + "@m");
        });

        // PHONE_RESET_PASSWORD: a new password for the account of a phone number, with the code sent to it
        server.route("POST", "/phone_reset_password", call -> {
            String phone = call.param("phone", "").trim();
            String password = call.param("password", "");
            JsonObject user = PHONE.matcher(phone).matches() ? findByAccount(call.store, phone) : null;
            if (user == null) {
                call.fail("no_such_user");
            }
            if (password.isEmpty()) {
                call.fail("新密码不能为空");
            }
            if (!useCode(call.store, "sms_codes", "phone", phone, call.param("code", ""))) {
                call.fail("invalid_code");
            }
            setPassword(call.store, user, password);
            call.json(Render.ok());
        });

        // FORGET_PSW: sends a reset code to the e-mail address of an account
        server.route("POST", "/forget_password", call -> {
            String email = call.param("email", "").trim();
            JsonObject user = email.contains("@") ? findByAccount(call.store, email) : null;
            if (user == null) {
                call.fail("no_such_user");
            }
            String code = issueCode(call.store, "reset_codes", "user_id", String.valueOf(Render.id(user)));
            call.store.send("Mail to " + Render.text(user, "email") + ": 您正在找回医学影像的密码，验证码是" + code + "，10分钟内有效。");
            call.json(Render.ok());
        });

        // CODE_RESET: a new password for the account that a mailed reset code was sent for
        server.route("POST", "/code_reset", call -> {
            String code = call.param("code", "").trim();
            String password = call.param("password", "");
            JsonObject sent = first(call.store.where("reset_codes", c -> code.equals(Render.text(c, "code")) && usable(c)));
            if (sent == null) {
                call.fail("验证码无效");
            }
            if (password.isEmpty()) {
                call.fail("新密码不能为空");
            }
            sent.addProperty("used", true);
            setPassword(call.store, call.store.find("users", sent.get("user_id").getAsLong()), password);
            call.json(Render.ok());
        });

        // MODIFY_PSW: the signed-in user's new password, given the old one; the user signs in again
        server.route("POST", "/modify_password", call -> {
            JsonObject user = call.requireUser();
            String old = call.param("oldpassword", "");
            String password = call.param("newpassword", "");
            if (old.isEmpty() || !old.equals(Render.text(user, "password"))) {
                call.fail("old password is not valid");
            }
            if (password.isEmpty()) {
                call.fail("新密码不能为空");
            }
            setPassword(call.store, user, password);
            call.json(Render.ok());
        });

        // YXY_LOGIN: the web sign-in page of the partner account (source xctmr) that the app's WebView shows
        server.route("GET", "/oauth_login", call -> call.html(signInPage(token(), "")));

        // the page's form: right account and password lead back to the app with a one-time code (denied: none)
        server.route("POST", "/oauth_login/authorize", call -> {
            String state = call.param("state", "");
            if (!state.matches("[0-9a-f]{1,64}")) {
                state = token();
            }
            String code = "";
            if (call.param("deny") == null) {
                String account = call.param("account", "").trim();
                String password = call.param("password", "");
                JsonObject partner = first(call.store.where("oauth_accounts", a -> "xctmr".equals(Render.text(a, "source"))
                        && !account.isEmpty() && account.equals(Render.text(a, "account"))
                        && !password.isEmpty() && password.equals(Render.text(a, "password"))));
                if (partner == null) {
                    call.html(signInPage(state, "账号或密码错误"));
                    return;
                }
                code = token();
                JsonObject grant = new JsonObject();
                grant.addProperty("source", "xctmr");
                grant.addProperty("code", code);
                grant.addProperty("state", state);
                grant.addProperty("openid", Render.text(partner, "openid"));
                grant.addProperty("used", false);
                call.store.insert("oauth_codes", grant);
            }
            // the address the partner hands its code to: this server's OAUTH_LOGIN, which the app's WebView stops at
            call.redirect(call.baseUrl() + "/oauth_login?code=" + code + "&state=" + state);
        });

        // OAUTH_LOGIN: signs in with a WeChat or partner code, or a Weibo token; a new account for one not yet bound
        server.route("POST", "/oauth_login", call -> {
            String source = call.param("source", "");
            JsonObject account = thirdParty(call, source);
            JsonObject user = account.get("user_id").getAsLong() == 0 ? null : call.store.find("users", account.get("user_id").getAsLong());
            if (user == null) {
                user = newUser(call.store, freeName(call.store, Render.text(account, "nickname")));
                account.addProperty("user_id", Render.id(user));
            }
            signIn(call, user, Render.text(account, "openid") + MARKS.get(source));
        });

        // BIND_INFO: what the signed-in user can sign in with
        server.route("GET", "/bind_info", call -> call.json(bindInfo(call, call.requireUser())));

        // BIND_PHONE: binds a phone number with the code sent to it (and a first password, if the account has none)
        server.route("POST", "/phone_bind", call -> {
            JsonObject user = call.requireUser();
            String phone = call.param("phone", "").trim();
            String password = call.param("password", "");
            if (!PHONE.matcher(phone).matches()) {
                call.fail("invalid_phone");
            }
            JsonObject owner = findByAccount(call.store, phone);
            if (owner != null && Render.id(owner) != Render.id(user)) {
                call.fail("exist_user");
            }
            if (Render.text(user, "password").isEmpty() && password.isEmpty()) {
                call.fail("请设置密码");
            }
            if (!useCode(call.store, "sms_codes", "phone", phone, call.param("code", ""))) {
                call.fail("验证码无效");
            }
            user.addProperty("phone", phone);
            if (Render.text(user, "password").isEmpty()) {
                user.addProperty("password", password);
            }
            call.json(bindInfo(call, user));
        });

        // BIND_EMAIL: binds an e-mail address (and a first password, if the account has none)
        server.route("POST", "/email_bind", call -> {
            JsonObject user = call.requireUser();
            String email = call.param("email", "").trim();
            String password = call.param("password", "");
            if (!EMAIL.matcher(email).matches()) {
                call.fail("邮箱格式不正确");
            }
            JsonObject owner = findByAccount(call.store, email);
            if (owner != null && Render.id(owner) != Render.id(user)) {
                call.fail("exist_user");
            }
            if (Render.text(user, "password").isEmpty() && password.isEmpty()) {
                call.fail("请设置密码");
            }
            user.addProperty("email", email);
            if (Render.text(user, "password").isEmpty()) {
                user.addProperty("password", password);
            }
            call.json(bindInfo(call, user));
        });

        // AUTH_BIND: binds a WeChat, Weibo or partner account to the signed-in user
        server.route("POST", "/oauth_bind", call -> {
            JsonObject user = call.requireUser();
            String source = call.param("source", "");
            JsonObject account = thirdParty(call, source);
            long owner = account.get("user_id").getAsLong();
            if (owner != 0 && owner != Render.id(user)) {
                call.fail("该账号已绑定其他用户");
            }
            if (owner == 0 && boundAccount(call.store, user, source) != null) {
                call.fail("已绑定其他账号");
            }
            account.addProperty("user_id", Render.id(user));
            call.json(bindInfo(call, user));
        });
    }

    static JsonObject findByAccount(Store store, String account) {
        if (account.isEmpty()) {
            return null;
        }
        for (JsonObject user : store.all("users")) {
            if (account.equals(Render.text(user, "phone")) || account.equalsIgnoreCase(Render.text(user, "email"))) {
                return user;
            }
        }
        return null;
    }

    /** Starts a session, kept with the account name and the device it was started with, and answers RegisterResp. */
    private static void signIn(Call call, JsonObject user, String auth) throws IOException {
        JsonObject signIn = new JsonObject();
        signIn.addProperty("session", call.signIn(Render.id(user)));
        signIn.addProperty("user_id", Render.id(user));
        signIn.addProperty("auth", auth);
        signIn.addProperty("identifier", call.param("identifier", ""));
        signIn.addProperty("token", call.param("token", ""));
        call.store.insert("sign_ins", signIn);
        call.json(signedIn(user, auth));
    }

    /** RegisterResp of a signed-in user; "email" is the account name signed in with. */
    static JsonObject signedIn(JsonObject user, String auth) {
        JsonObject body = Render.ok();
        body.addProperty("id", Render.id(user));
        body.addProperty("nickname", Render.text(user, "user_name"));
        body.addProperty("email", auth);
        return body;
    }

    /** BindInfoResp of the user, with the account name of this session. */
    private static JsonObject bindInfo(Call call, JsonObject user) {
        JsonObject body = Render.ok();
        body.addProperty("password", !Render.text(user, "password").isEmpty());
        for (String key : new String[]{"phone", "email"}) {
            if (!Render.text(user, key).isEmpty()) {
                JsonObject bound = new JsonObject();
                bound.addProperty(key, Render.text(user, key));
                body.add(key, bound);
            }
        }
        for (String source : MARKS.keySet()) {
            JsonObject account = boundAccount(call.store, user, source);
            if (account != null) {
                JsonObject bound = new JsonObject();
                bound.addProperty("nickname", Render.text(account, "nickname"));
                body.add(source, bound);
            }
        }
        String session = call.cookies.get("sessionid");
        JsonObject signIn = first(call.store.where("sign_ins", s -> Render.text(s, "session").equals(session)));
        body.addProperty("username", signIn != null ? Render.text(signIn, "auth") : Render.text(user, "phone") + "@m");
        return body;
    }

    private static JsonObject boundAccount(Store store, JsonObject user, String source) {
        return first(store.where("oauth_accounts", a -> source.equals(Render.text(a, "source"))
                && a.get("user_id").getAsLong() == Render.id(user)));
    }

    /** The third-party account of an OAuth call: by a one-time WeChat or partner code, or by a Weibo uid and its token. */
    private static JsonObject thirdParty(Call call, String source) throws IOException {
        Store store = call.store;
        if ("weibo".equals(source)) {
            String uid = call.param("userId", "");
            String token = call.param("accessToken", "");
            JsonObject account = first(store.where("oauth_accounts", a -> "weibo".equals(Render.text(a, "source"))
                    && uid.equals(Render.text(a, "openid")) && !token.isEmpty() && token.equals(Render.text(a, "access_token"))));
            if (account == null) {
                call.fail("微博授权无效");
            }
            return account;
        }
        if (!"wechat".equals(source) && !"xctmr".equals(source)) {
            call.fail("unknown source");
        }
        String code = call.param("code", "");
        String state = call.param("state", "");
        JsonObject grant = first(store.where("oauth_codes", g -> source.equals(Render.text(g, "source"))
                && !code.isEmpty() && code.equals(Render.text(g, "code")) && !g.get("used").getAsBoolean()));
        // a partner code comes back with the state of the page that asked for it
        if (grant == null || "xctmr".equals(source) && !state.equals(Render.text(grant, "state"))) {
            call.fail("授权已失效，请重新登录");
        }
        grant.addProperty("used", true);
        return first(store.where("oauth_accounts", a -> source.equals(Render.text(a, "source"))
                && Render.text(grant, "openid").equals(Render.text(a, "openid"))));
    }

    /** A new 6-digit code for the holder (a phone number, a user id): the last one sent is the one that counts. */
    private static String issueCode(Store store, String collection, String holderKey, String holder) {
        for (JsonObject old : store.where(collection, c -> holder.equals(Render.text(c, holderKey)))) {
            old.addProperty("used", true);
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject sent = new JsonObject();
        sent.addProperty(holderKey, holder);
        sent.addProperty("code", code);
        sent.addProperty("sent", System.currentTimeMillis());
        sent.addProperty("used", false);
        store.insert(collection, sent);
        return code;
    }

    private static boolean useCode(Store store, String collection, String holderKey, String holder, String code) {
        JsonObject sent = first(store.where(collection, c -> holder.equals(Render.text(c, holderKey))
                && code.trim().equals(Render.text(c, "code")) && usable(c)));
        if (sent == null) {
            return false;
        }
        sent.addProperty("used", true);
        return true;
    }

    private static boolean usable(JsonObject code) {
        return !code.get("used").getAsBoolean() && System.currentTimeMillis() - code.get("sent").getAsLong() < CODE_LIFETIME;
    }

    /** Sets the password; the user's sessions end, so every device signs in again. */
    private static void setPassword(Store store, JsonObject user, String password) {
        user.addProperty("password", password);
        store.sessions.values().removeIf(id -> id == Render.id(user));
    }

    /** A new account with the fields of the seeded ones, blank, and the name. */
    private static JsonObject newUser(Store store, String name) {
        JsonObject user = new JsonObject();
        for (Map.Entry<String, JsonElement> field : store.all("users").get(0).entrySet()) {
            user.add(field.getKey(), blank(field.getValue()));
        }
        user.remove("id");
        user.addProperty("user_name", name);
        return store.insert("users", user);
    }

    private static JsonElement blank(JsonElement value) {
        if (value.isJsonArray()) {
            return new JsonArray();
        }
        if (value.isJsonObject()) {
            return new JsonObject();
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
            return new JsonPrimitive(0);
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
            return new JsonPrimitive(false);
        }
        return value.isJsonNull() ? JsonNull.INSTANCE : new JsonPrimitive("");
    }

    /** The name, or the name with a number when another account has it. */
    private static String freeName(Store store, String name) {
        String free = name;
        for (int n = 2; taken(store, free); n++) {
            free = name + n;
        }
        return free;
    }

    private static boolean taken(Store store, String name) {
        return !store.where("users", u -> name.equalsIgnoreCase(Render.text(u, "user_name"))).isEmpty();
    }

    private static JsonObject first(List<JsonObject> records) {
        return records.isEmpty() ? null : records.get(0);
    }

    private static String token() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] captchaPicture(String text) throws IOException {
        BufferedImage image = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xf2f2f2));
        g.fillRect(0, 0, 120, 48);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 6; i++) {
            g.setColor(Color.getHSBColor(RANDOM.nextFloat(), 0.4f, 0.7f));
            g.drawLine(RANDOM.nextInt(120), RANDOM.nextInt(48), RANDOM.nextInt(120), RANDOM.nextInt(48));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        g.setColor(new Color(0x333366));
        for (int i = 0; i < text.length(); i++) {
            g.drawString(String.valueOf(text.charAt(i)), 12 + i * 26, 34 + RANDOM.nextInt(7) - 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String signInPage(String state, String error) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>同门账号登录</title></head>"
                + "<body><h3>使用同门账号登录医学影像</h3>"
                + (error.isEmpty() ? "" : "<p class=\"error\">" + error + "</p>")
                + "<form method=\"post\" action=\"/oauth_login/authorize\">"
                + "<input type=\"hidden\" name=\"state\" value=\"" + state + "\">"
                + "<p><input name=\"account\" placeholder=\"账号\"></p>"
                + "<p><input name=\"password\" type=\"password\" placeholder=\"密码\"></p>"
                + "<p><button type=\"submit\">授权并登录</button> <button type=\"submit\" name=\"deny\" value=\"1\">拒绝</button></p>"
                + "</form></body></html>";
    }
}
