// Part of the stand-in server (see StandInServer): the disease encyclopedia and the global search.
package standin;

final class DiseaseEndpoints {
    private DiseaseEndpoints() {
    }

    static void register(StandInServer server) {
    }
}
