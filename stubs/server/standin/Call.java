// Part of the stand-in server (see StandInServer): one request, with its parameters, cookies and
// session, and the ways to answer it.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Call {
    /** Thrown after an answer was sent, to leave the handler. */
    static class Refused extends RuntimeException {
        Refused() {
            super(null, null, false, false);
        }
    }

    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final Map<String, String> form = new LinkedHashMap<>();
    /** Parts of a multipart body: file contents by field name. */
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, String> pathParams = new HashMap<>();
    public final Map<String, String> cookies;
    public final StandInServer server;
    public final Store store;
    private final HttpExchange mExchange;
    private byte[] mBody;

    Call(StandInServer server, HttpExchange exchange) throws IOException {
        this.server = server;
        this.store = server.store;
        mExchange = exchange;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        query = StandInServer.parseForm(exchange.getRequestURI().getRawQuery());
        cookies = StandInServer.cookies(exchange);
        mBody = StandInServer.readAll(exchange.getRequestBody());
        String type = header("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(type, mBody, form, files);
        } else if (mBody.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            form.putAll(StandInServer.parseForm(new String(mBody, StandardCharsets.UTF_8)));
        }
    }

    public String header(String name) {
        return mExchange.getRequestHeaders().getFirst(name);
    }

    public byte[] body() {
        return mBody;
    }

    /** A parameter from the form body, else from the query string. */
    public String param(String name) {
        String value = form.get(name);
        return value != null ? value : query.get(name);
    }

    public String param(String name, String fallback) {
        String value = param(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name, String.valueOf(fallback)).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public long id(String pathParam) {
        try {
            return Long.parseLong(pathParams.get(pathParam));
        } catch (NumberFormatException e) {
            error(404, "Not found");
            return -1;
        }
    }

    /** The signed-in user of the session cookie, or null. */
    public JsonObject user() {
        String session = cookies.get("sessionid");
        Long id = session == null ? null : store.sessions.get(session);
        return id == null ? null : store.find("users", id);
    }

    /** The signed-in user; answers 403 when there is none. */
    public JsonObject requireUser() {
        JsonObject user = user();
        if (user == null) {
            error(403, "Authentication credentials were not provided.");
        }
        if (!"GET".equals(method) && !csrfTokenMatches()) {
            error(403, "CSRF verification failed.");
        }
        return user;
    }

    /** Unsafe calls carry the csrftoken cookie's value in X-CSRFToken, as the app's requests do. */
    public boolean csrfTokenMatches() {
        String cookie = cookies.get("csrftoken");
        return cookie != null && cookie.equals(header("X-CSRFToken"));
    }

    /** Starts a session for the user: sets the csrftoken cookie first (the app reads the first one), then sessionid; returns the session id. */
    public String signIn(long userId) {
        String csrf = cookies.get("csrftoken");
        if (csrf == null) {
            csrf = UUID.randomUUID().toString().replace("-", "");
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        store.sessions.put(session, userId);
        mExchange.getResponseHeaders().add("Set-Cookie", "csrftoken=" + csrf + "; Path=/");
        mExchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/; HttpOnly");
        return session;
    }

    public void signOut() {
        String session = cookies.get("sessionid");
        if (session != null) {
            store.sessions.remove(session);
        }
        mExchange.getResponseHeaders().add("Set-Cookie", "sessionid=; Path=/; Max-Age=0");
    }

    public void setHeader(String name, String value) {
        mExchange.getResponseHeaders().set(name, value);
    }

    public void json(Object body) throws IOException {
        json(200, body);
    }

    public void json(int status, Object body) throws IOException {
        String text = body instanceof String ? (String) body : StandInServer.GSON.toJson(body);
        StandInServer.send(mExchange, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public void html(String text) throws IOException {
        StandInServer.send(mExchange, 200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** A redirect (302) to the address, as a browser follows it. */
    public void redirect(String location) throws IOException {
        mExchange.getResponseHeaders().set("Location", location);
        StandInServer.send(mExchange, 302, "text/html; charset=utf-8", new byte[0]);
    }

    public void bytes(String contentType, byte[] data) throws IOException {
        StandInServer.send(mExchange, 200, contentType, data);
    }

    /** The app's own failure answer: status "fail" with the reason it shows. */
    public void fail(String reason) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("status", "fail");
        body.addProperty("reason", reason);
        json(body);
        throw new Refused();
    }

    /** An HTTP error with a "detail" body; leaves the handler. */
    public void error(int status, String detail) {
        try {
            Map<String, String> body = new LinkedHashMap<>();
            body.put("detail", detail);
            json(status, body);
        } catch (IOException ignored) {
            // the client went away
        }
        throw new Refused();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.port();
    }

    List<String> headers(String name) {
        return mExchange.getRequestHeaders().get(name);
    }
}
