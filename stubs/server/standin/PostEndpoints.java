// Part of the stand-in server (see StandInServer): posts, their comments and what relates to them.
package standin;

final class PostEndpoints {
    private PostEndpoints() {
    }

    static void register(StandInServer server) {
    }
}
