// Part of the stand-in server (see StandInServer): messages and notices, sharing, web pages and crash reports.
package standin;

final class MessageEndpoints {
    private MessageEndpoints() {
    }

    static void register(StandInServer server) {
    }
}
