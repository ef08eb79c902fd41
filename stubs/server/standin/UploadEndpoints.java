// Part of the stand-in server (see StandInServer): uploading posts, and the upload service (Qiniu's upload calls) that the app's UploadManager talks to.
package standin;

final class UploadEndpoints {
    private UploadEndpoints() {
    }

    static void register(StandInServer server) {
    }
}
