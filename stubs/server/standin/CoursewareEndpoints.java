// Part of the stand-in server (see StandInServer): courseware (slides) and videos.
package standin;

final class CoursewareEndpoints {
    private CoursewareEndpoints() {
    }

    static void register(StandInServer server) {
    }
}
