// Stand-in for the ad server's offline-ads request service: answers each ad position with one
// creative of a folder and serves that creative as a zip of its files.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Served by FeedServer, with the creatives of a folder (one sub-folder a creative, holding its
 * index.html), in name order:
 * <ul>
 * <li>{@code /NETWORK_CODE/adx/...pos=N...} (the path of the app's ad_offlineRequestURL template,
 * whose host is pointed here; its parameters may be split by ';' or '&'): {@code {"ad": {"id", "creativeID", "url", "updateDate"}}}
 * for the N-th creative (from 1), or 404 when there are fewer.</li>
 * <li>{@code /offlineAds/creatives/<creativeID>.zip}: the creative's files as a zip.</li>
 * </ul>
 */
public class OfflineAdServer {
    private static final Pattern POSITION = Pattern.compile("[;&?]pos=(\\d+)");

    private final File creativesDir;

    public OfflineAdServer(File creativesDir) {
        this.creativesDir = creativesDir;
    }

    /** Serves the ad requests and the creatives' zips on the server. */
    public static void register(HttpServer server, File creativesDir) {
        OfflineAdServer ads = new OfflineAdServer(creativesDir);
        server.createContext("/NETWORK_CODE/adx/", ads::handle);
        server.createContext("/offlineAds/creatives/", ads::handle);
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String request = exchange.getRequestURI().getRawPath() + (query != null ? "?" + query : "");
            if (path.startsWith("/offlineAds/creatives/") && path.endsWith(".zip")) {
                String name = path.substring("/offlineAds/creatives/".length(), path.length() - 4);
                File creative = creative(name);
                if (creative == null)
                    send(exchange, 404, null, null);
                else
                    send(exchange, 200, "application/zip", FeedServer.zipFolder(creative));
            } else if (path.startsWith("/NETWORK_CODE/adx/")) {
                Matcher position = POSITION.matcher(request);
                String[] names = creativeNames();
                int pos = position.find() ? Integer.parseInt(position.group(1)) : 0;
                if (pos < 1 || pos > names.length) {
                    send(exchange, 404, null, null);
                    return;
                }
                String name = names[pos - 1];
                String host = exchange.getRequestHeaders().getFirst("Host");
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                String json = "{\"ad\":{\"id\":\"" + name + "-" + pos + "\",\"creativeID\":\"" + name
                        + "\",\"url\":\"http://" + host + "/offlineAds/creatives/" + name + ".zip\",\"updateDate\":\""
                        + iso.format(new Date(new File(creativesDir, name).lastModified())) + "\"}}";
                send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, null, null);
            }
        } finally {
            exchange.close();
        }
    }

    private String[] creativeNames() {
        String[] names = creativesDir.list((dir, name) -> !name.startsWith(".") && new File(new File(dir, name), "index.html").isFile());
        if (names == null)
            return new String[0];
        Arrays.sort(names);
        return names;
    }

    private File creative(String name) {
        return Arrays.asList(creativeNames()).contains(name) ? new File(creativesDir, name) : null;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null)
            exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
