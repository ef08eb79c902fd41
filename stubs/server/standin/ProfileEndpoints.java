// Part of the stand-in server (see StandInServer): profiles, certification, a user's posts and comments.
package standin;

final class ProfileEndpoints {
    private ProfileEndpoints() {
    }

    static void register(StandInServer server) {
    }
}
