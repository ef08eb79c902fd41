// Part of the stand-in server (see StandInServer): the pictures and files it serves. An uploaded
// file is served as stored; a seeded picture is drawn as a plain coloured square with its name.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.imageio.ImageIO;

public final class Media {
    public static final int SIZE = 240;

    private Media() {
    }

    static void register(StandInServer server) {
        server.route("GET", "/media/{file}", call -> {
            // a picture style that the app appends ("-index", "-avatar") gets the picture itself
            String file = call.pathParams.get("file").replaceAll("-(index|avatar)$", "");
            byte[] stored = call.store.files.get(file);
            if (stored != null) {
                call.bytes(file.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png", stored);
            } else if (file.endsWith(".png")) {
                call.bytes("image/png", picture(file.substring(0, file.length() - 4)));
            } else {
                call.error(404, "Not found");
            }
        });
    }

    static byte[] picture(String name) throws IOException {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.75f));
        g.fillRect(0, 0, SIZE, SIZE);
        g.setColor(Color.WHITE);
        g.drawString(name, 12, SIZE / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
