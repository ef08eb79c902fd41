// Part of the stand-in server (see StandInServer): accounts and profiles.
package standin;

import com.google.gson.JsonObject;

final class AccountEndpoints {
    private AccountEndpoints() {
    }

    static void register(StandInServer server) {
        // PROFILE: a user's profile (userid, or the nickname "last_name"), or the signed-in user's
        server.route("GET", "/profile", call -> {
            String userId = call.param("userid", "");
            String name = call.param("last_name", "");
            JsonObject user = !name.isEmpty() && userId.isEmpty() ? call.store.where("users", u -> name.equals(Render.text(u, "user_name"))).stream().findFirst().orElse(null)
                    : userId.isEmpty() || "0".equals(userId) ? call.requireUser() : call.store.find("users", Long.parseLong(userId));
            if (user == null) {
                call.fail("用户不存在");
            }
            JsonObject body = Render.ok();
            body.add("data", Render.userInfo(call, user));
            call.json(body);
        });

        // ACCESS_DEVICE_INFO: the signed-in user's device, kept
        server.route("POST", "/access_device_info", call -> {
            JsonObject user = call.requireUser();
            JsonObject device = new JsonObject();
            device.addProperty("user_id", Render.id(user));
            for (String key : new String[]{"device_model", "identifier", "system_version", "app_version", "token"}) {
                device.addProperty(key, call.param(key, ""));
            }
            call.store.insert("devices", device);
            call.json(Render.ok());
        });
    }
}
