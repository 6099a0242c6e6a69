/*
 * Stand-in for the kiosk server (the maker's REST API, download servers, DRM licence server and
 * OJD audience counter), which cannot be had: one small HTTP server on 127.0.0.1 (any free port)
 * serving the stand-in ".dly" archives of a folder.
 *   POST .../anonymous-token                    sign-in: {x_anonymous_token} for a well-formed body, 400 otherwise
 *   POST /sla/download/get-download-info        needs the token header of the mode named in crypt_value
 *                                               (401 otherwise), 404 for an unknown issue or document
 *   GET  /files/<name>                          the file with content-md5 (RFC 1864; "<name>.md5" beside
 *                                               the file is sent instead when there is one, as mirrors publish)
 *   POST /drm/<name>                            the licence server: it always refuses (403)
 *   GET  /ojd/<name>                            the audience counter (hits counted)
 * Issue N is the file "issue-N.dly", logistic document N is "doc-N.dly".
 */
package com.elvavia.kioskserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KioskServer implements Closeable {
    /** The one offer the stand-in kiosk sells its issues through. */
    public static final int OFFER_ID = 7;

    private final File folder;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final AtomicInteger ojdHits = new AtomicInteger();

    public KioskServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException | JSONException e) {
                send(exchange, 400, "bad request");
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int ojdHits() {
        return ojdHits.get();
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        boolean post = "POST".equals(ex.getRequestMethod());
        if (post && path.endsWith("/anonymous-token")) {
            signIn(ex);
        } else if (post && path.equals("/sla/download/get-download-info")) {
            downloadInfo(ex);
        } else if (path.startsWith("/files/")) {
            file(ex, new File(folder, new File(path.substring("/files/".length())).getName()));
        } else if (post && path.startsWith("/drm/")) {
            ex.getRequestBody().readAllBytes();
            send(ex, 403, "licence refused");
        } else if (path.startsWith("/ojd/")) {
            ojdHits.incrementAndGet();
            send(ex, 200, "");
        } else {
            send(ex, 404, "not found");
        }
    }

    private void signIn(HttpExchange ex) throws IOException, JSONException {
        JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject token = body.getJSONObject("device_auth").getJSONObject("token");
        if (body.getString("app_id").isEmpty() || body.getString("app_secret").isEmpty()
                || !"jdly".equals(token.getString("crypt_mode"))
                || decode(token.getString("crypt_value")).getString("id").isEmpty()) {
            send(ex, 400, "bad request");
            return;
        }
        send(ex, 200, new JSONObject().put("x_anonymous_token", UUID.randomUUID().toString()).toString());
    }

    private void downloadInfo(HttpExchange ex) throws IOException, JSONException {
        JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!"jdly".equals(body.getString("crypt_mode"))) {
            send(ex, 400, "unknown crypt_mode");
            return;
        }
        JSONObject request = decode(body.getString("crypt_value"));
        String header = "anonymous".equals(request.getString("mode")) ? "x-anonymous-token" : "x-user-token";
        String token = ex.getRequestHeaders().getFirst(header);
        if (token == null || token.isEmpty()) {
            send(ex, 401, "missing " + header);
            return;
        }
        String name = request.has("issue_id") ? "issue-" + request.getInt("issue_id") + ".dly"
                : "doc-" + request.getInt("logistic_doc_id") + ".dly";
        if (!new File(folder, name).isFile()) {
            send(ex, 404, "unknown document");
            return;
        }
        String base = baseUrl();
        JSONObject info = new JSONObject()
                .put("dwnl_file_url", new JSONArray().put(base + "/files/" + name))
                .put("dwnl_drm_url", new JSONArray().put(base + "/drm/" + name))
                .put("drm_token", UUID.randomUUID().toString())
                .put("ojd_url", base + "/ojd/" + name)
                .put("offer", new JSONObject().put("offer_id", OFFER_ID));
        send(ex, 200, info.toString());
    }

    private void file(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, "not found");
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        File published = new File(file.getPath() + ".md5");
        String md5 = published.isFile() ? new String(Files.readAllBytes(published.toPath()), StandardCharsets.US_ASCII).trim()
                : Base64.getEncoder().encodeToString(md5(data));
        ex.getResponseHeaders().add("content-md5", md5);
        ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static JSONObject decode(String cryptValue) throws JSONException {
        return new JSONObject(new String(Base64.getDecoder().decode(cryptValue), StandardCharsets.UTF_8));
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Serves the folder given as argument until the process ends. */
    public static void main(String[] args) throws IOException {
        KioskServer server = new KioskServer(new File(args.length > 0 ? args[0] : "."));
        System.out.println(server.baseUrl());
    }
}
