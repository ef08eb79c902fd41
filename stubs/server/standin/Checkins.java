// Part of the stand-in server (see StandInServer): a user's check-ins (dates, "yyyy-MM-dd").
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;

public final class Checkins {
    private Checkins() {
    }

    /** CheckInBean: the days checked in, the latest day, and whether today is one of them (stat 2, as CheckInActivity reads it; 0 not yet). */
    public static JsonObject status(JsonObject user) {
        JsonArray days = user.getAsJsonArray("checkins");
        String recent = days.size() == 0 ? "" : days.get(days.size() - 1).getAsString();
        JsonObject bean = new JsonObject();
        bean.addProperty("count", days.size());
        bean.addProperty("recent", recent);
        bean.addProperty("stat", LocalDate.now().toString().equals(recent) ? 2 : 0);
        return bean;
    }
}
