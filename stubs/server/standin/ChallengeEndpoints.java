// Part of the stand-in server (see StandInServer): image challenges: lists, questions, answers, scores.
package standin;

final class ChallengeEndpoints {
    private ChallengeEndpoints() {
    }

    static void register(StandInServer server) {
    }
}
