// Part of the stand-in server (see StandInServer): collections, check-in, missions, the points mall, membership, invitations, feedback.
package standin;

final class MemberEndpoints {
    private MemberEndpoints() {
    }

    static void register(StandInServer server) {
    }
}
