// Stand-in for the app's backend server, which can't be had here: a small HTTP server on the JDK's
// com.sun.net.httpserver that keeps its data in memory (seeded from stubs/server/data.json) and
// answers the endpoints of Urls as the app's beans parse them.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer mServer;
    private final List<Route> mRoutes = new ArrayList<>();
    public final Store store;

    private StandInServer(HttpServer server, Store store) {
        mServer = server;
        this.store = store;
    }

    /** Starts on 127.0.0.1 at the given port (0: any free port), with the data of data.json. */
    public static StandInServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StandInServer standIn = new StandInServer(server, Store.load());
        Endpoints.register(standIn);
        server.createContext("/", standIn::dispatch);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return standIn;
    }

    /** The port of the setting app.server (for example http://127.0.0.1:18080). */
    public static int portOf(String address) {
        return URI.create(address).getPort();
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Runs alone: port from the setting app.server. */
    public static void main(String[] args) throws IOException {
        String address = System.getProperty("app.server");
        if (address == null) {
            System.err.println("Set -Dapp.server=http://127.0.0.1:<port>");
            System.exit(2);
        }
        StandInServer server = start(portOf(address));
        System.out.println("Stand-in server on http://127.0.0.1:" + server.port());
    }

    /** A path pattern: {name} matches one path segment. */
    public void route(String method, String pattern, Handler handler) {
        StringBuilder regex = new StringBuilder();
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(pattern);
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(pattern.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(pattern.substring(last)));
        mRoutes.add(new Route(method, Pattern.compile(regex.toString()), names, handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Call call = new Call(this, exchange);
        try {
            String path = exchange.getRequestURI().getPath();
            boolean pathKnown = false;
            for (Route route : mRoutes) {
                Matcher m = route.pattern.matcher(path);
                if (!m.matches()) {
                    continue;
                }
                pathKnown = true;
                if (!route.method.equals(call.method)) {
                    continue;
                }
                for (int i = 0; i < route.names.size(); i++) {
                    call.pathParams.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
                }
                route.handler.handle(call);
                return;
            }
            call.error(pathKnown ? 405 : 404, pathKnown ? "Method not allowed" : "Not found");
        } catch (Call.Refused refused) {
            // the answer was already sent
        } catch (RuntimeException e) {
            e.printStackTrace();
            try {
                call.error(500, "Server error: " + e);
            } catch (Call.Refused refused) {
                // sent
            }
        } finally {
            exchange.close();
        }
    }

    public interface Handler {
        void handle(Call call) throws IOException;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Handler handler;

        Route(String method, Pattern pattern, List<String> names, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.handler = handler;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static Map<String, String> cookies(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return map;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        return map;
    }
}
