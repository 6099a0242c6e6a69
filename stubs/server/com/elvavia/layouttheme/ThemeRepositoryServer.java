// Stand-in for the theme repository that ThemeFileDownloader calls (system property
// layouttheme.repositoryUrl points it here): GET /api/theme/{name}/archive?version=stable answers
// the zip {name}.zip of a folder with Last-Modified (the file's date), 304 when If-Modified-Since
// is not older than it, 404 for an unknown theme. HTTP on 127.0.0.1, any free port.
package com.elvavia.layouttheme;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThemeRepositoryServer implements AutoCloseable {
    private static final Pattern PATH = Pattern.compile("/api/theme/([^/]+)/archive");
    private final HttpServer server;
    private final File folder;
    /** Status codes answered, in order. */
    public final List<Integer> replies = Collections.synchronizedList(new ArrayList<>());

    public ThemeRepositoryServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base URL for layouttheme.repositoryUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        Matcher m = PATH.matcher(ex.getRequestURI().getPath());
        File zip = m.matches() ? new File(folder, m.group(1) + ".zip") : null;
        if (!"GET".equals(ex.getRequestMethod()) || zip == null || !zip.isFile()
                || !"version=stable".equals(ex.getRequestURI().getQuery())) {
            reply(ex, 404, null);
            return;
        }
        long modified = zip.lastModified() / 1000;
        String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null) {
            try {
                if (ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond() >= modified) {
                    reply(ex, 304, null);
                    return;
                }
            } catch (RuntimeException ignored) {
                // An unreadable date is ignored, as HTTP says.
            }
        }
        ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Instant.ofEpochSecond(modified).atZone(ZoneOffset.UTC)));
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        reply(ex, 200, Files.readAllBytes(zip.toPath()));
    }

    private void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        replies.add(code);
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (body != null) os.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
