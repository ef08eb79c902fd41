// Part of the stand-in server (see StandInServer): registers the endpoints of each part of the app.
package standin;

final class Endpoints {
    private Endpoints() {
    }

    static void register(StandInServer server) {
        Media.register(server);
        HomeEndpoints.register(server);
        AccountEndpoints.register(server);
        NoticeEndpoints.register(server);
        AuthEndpoints.register(server);
        ProfileEndpoints.register(server);
        PostEndpoints.register(server);
        UploadEndpoints.register(server);
        ChallengeEndpoints.register(server);
        CoursewareEndpoints.register(server);
        DiseaseEndpoints.register(server);
        MemberEndpoints.register(server);
        MessageEndpoints.register(server);
    }
}
