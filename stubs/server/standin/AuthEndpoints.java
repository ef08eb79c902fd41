// Part of the stand-in server (see StandInServer): sign-in, registration, passwords and account binding.
package standin;

import com.google.gson.JsonObject;

final class AuthEndpoints {
    private AuthEndpoints() {
    }

    static void register(StandInServer server) {
        // LOGIN: "email" holds a phone number or an e-mail address; a session starts on success
        server.route("POST", "/login", call -> {
            String account = call.param("email", "").trim();
            String password = call.param("password", "");
            JsonObject user = findByAccount(call.store, account);
            if (user == null || !password.equals(Render.text(user, "password"))) {
                call.fail("auth_error");
            }
            call.signIn(Render.id(user));
            call.json(signedIn(user));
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

    /** RegisterResp of a signed-in user. */
    static JsonObject signedIn(JsonObject user) {
        JsonObject body = Render.ok();
        body.addProperty("id", Render.id(user));
        body.addProperty("nickname", Render.text(user, "user_name"));
        body.addProperty("email", Render.text(user, "email"));
        return body;
    }
}
