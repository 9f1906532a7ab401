// Stand-in for the publisher's editions feed server: an HTTP server on 127.0.0.1 that builds the
// OPDS editions feed from the edition folders it is given and serves each edition's files.
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves a folder of editions:
 * <ul>
 * <li>{@code /editions.xml}: an OPDS feed with one entry per edition folder, newest issue first,
 * built on each request from the folder's {@code edition.properties}: title, summary, author,
 * id (default: the folder name), issued, published, updated, valid (ISO 8601 dates), type (atom,
 * package, manifest or epub), source (the acquisition file; default content.xml, package.xml,
 * edition.manifest or edition.epub), cover (default cover.jpg or cover.png), buy=yes (a buy link
 * only: the edition needs authorisation), draft=yes, deleted=date (a withdrawn edition: a
 * deleted entry only). The download size is the folder's.</li>
 * <li>{@code /subsProxy/...}: the sign-in service stand-in (SubsProxy), with the accounts of the
 * folder's {@code accounts.properties}. The files of a buy=yes edition, but its cover, are served
 * only with the edition credentials it hands out (else 401).</li>
 * <li>{@code /identity/...}: the core identity API stand-in (IdentityService), same accounts.</li>
 * <li>{@code /<name>}: the file {@code support/<name>.html} of the folder, where there is one (the
 * support pages that remote config's PrivacyPolicyURL, TermsOfUseURL, FAQsURL and CreditsURL name:
 * /privacy-policy, /terms-and-conditions, /faqs, /credits).</li>
 * <li>{@code /NETWORK_CODE/adx/...} and {@code /offlineAds/creatives/...}: the offline-ads
 * request service stand-in (OfflineAdServer), with the creatives of the folder's
 * {@code offline-ads} folder.</li>
 * <li>{@code /editions/<key>/<path>}: the file {@code <key>/<path>} of the folder. A folder whose
 * name ends in {@code .zip} or {@code .epub} is sent as a zip archive of its files.</li>
 * </ul>
 * Every answer carries Content-Type, Date, Last-Modified, ETag and Cache-Control, and a matching
 * If-None-Match or If-Modified-Since gets 304.
 */
public class FeedServer {

    static final String PROPERTIES_FILE = "edition.properties";
    static final String SCHEMA = "http://schema.pugpig.com/";
    static final int FEED_MAX_AGE = 300;
    static final int FILE_MAX_AGE = 3600;

    /** Edition type name: { acquisition MIME type, default source file }. */
    static final Map<String, String[]> TYPES = new HashMap<String, String[]>();
    static {
        TYPES.put("atom", new String[] { "application/atom+xml", "content.xml" });
        TYPES.put("package", new String[] { "application/pugpigpkg+xml", "package.xml" });
        TYPES.put("manifest", new String[] { "text/cache-manifest", "edition.manifest" });
        TYPES.put("epub", new String[] { "application/epub+zip", "edition.epub" });
    }

    static final Map<String, String> CONTENT_TYPES = new HashMap<String, String>();
    static {
        CONTENT_TYPES.put("html", "text/html");
        CONTENT_TYPES.put("htm", "text/html");
        CONTENT_TYPES.put("xhtml", "application/xhtml+xml");
        CONTENT_TYPES.put("manifest", "text/cache-manifest");
        CONTENT_TYPES.put("appcache", "text/cache-manifest");
        CONTENT_TYPES.put("zip", "application/zip");
        CONTENT_TYPES.put("epub", "application/epub+zip");
        CONTENT_TYPES.put("opf", "application/oebps-package+xml");
        CONTENT_TYPES.put("ncx", "application/x-dtbncx+xml");
        CONTENT_TYPES.put("css", "text/css");
        CONTENT_TYPES.put("js", "application/javascript");
        CONTENT_TYPES.put("json", "application/json");
        CONTENT_TYPES.put("txt", "text/plain");
        CONTENT_TYPES.put("png", "image/png");
        CONTENT_TYPES.put("jpg", "image/jpeg");
        CONTENT_TYPES.put("jpeg", "image/jpeg");
        CONTENT_TYPES.put("gif", "image/gif");
        CONTENT_TYPES.put("svg", "image/svg+xml");
    }

    private static final Pattern ROOT_ELEMENT = Pattern.compile("<([A-Za-z_][\\w:.-]*)");

    private final File editionsDir;
    private final int requestedPort;
    private volatile HttpServer server;
    private ExecutorService executor;
    /** The sign-in service stand-in, with the accounts of the folder's accounts.properties. */
    public final SubsProxy subsProxy = new SubsProxy();
    /** The core identity API stand-in, with the same accounts. */
    public final IdentityService identityService = new IdentityService();

    public FeedServer(File editionsDir, int port) throws IOException {
        this.editionsDir = editionsDir;
        this.requestedPort = port;
        subsProxy.loadAccounts(new File(editionsDir, "accounts.properties"));
        identityService.loadAccounts(new File(editionsDir, "accounts.properties"));
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "FeedServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.createContext("/subsProxy/", subsProxy::handle);
        server.createContext("/identity/", identityService::handle);
        OfflineAdServer.register(server, new File(editionsDir, "offline-ads"));
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Arguments: the editions folder (default stubs/editions) and the port (default 8003). */
    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "stubs/editions");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8003;
        if (!dir.isDirectory()) {
            System.err.println("No editions folder: " + dir.getAbsolutePath());
            System.exit(1);
        }
        FeedServer feedServer = new FeedServer(dir, port);
        feedServer.start();
        System.out.println("Serving " + dir.getAbsolutePath() + " at " + feedServer.baseUrl() + "editions.xml");
    }

    // ---- requests

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (!method.equals("GET") && !method.equals("HEAD")) {
                exchange.getResponseHeaders().set("Allow", "GET, HEAD");
                sendError(exchange, 405);
            } else if (path.equals("/editions.xml")) {
                sendFeed(exchange);
            } else if (path.startsWith("/editions/")) {
                sendEditionFile(exchange, path.substring("/editions/".length()));
            } else if (new File(new File(editionsDir, "support"), path.substring(1) + ".html").isFile()) {
                sendSupportPage(exchange, path.substring(1) + ".html");
            } else {
                sendError(exchange, 404);
            }
        } catch (IOException | RuntimeException e) {
            // After stop() the connections are closed under the handlers: nothing to report.
            if (server != null) {
                System.err.println("FeedServer: " + exchange.getRequestURI() + ": " + e);
                sendError(exchange, 500);
            }
        } finally {
            exchange.close();
        }
    }

    private void sendFeed(HttpExchange exchange) throws IOException {
        byte[] body = feedXml(readEditions()).getBytes(StandardCharsets.UTF_8);
        // The feed reads the editions' files (sizes, covers), so it is as new as the newest of them.
        send(exchange, body, "application/atom+xml;profile=opds-catalog;kind=acquisition; charset=utf-8",
                newestFileTime(editionsDir), FEED_MAX_AGE);
    }

    private void sendEditionFile(HttpExchange exchange, String relativePath) throws IOException {
        File file = resolve(relativePath);
        if (file == null) {
            sendError(exchange, 404);
        } else if (needsCredentials(relativePath) && !subsProxy.grantsEdition(exchange.getRequestHeaders())) {
            sendError(exchange, 401);
        } else if (file.isDirectory()) {
            send(exchange, zipFolder(file), contentType(file.getName(), null), newestFileTime(file), FILE_MAX_AGE);
        } else {
            byte[] body = Files.readAllBytes(file.toPath());
            send(exchange, body, contentType(file.getName(), body), file.lastModified(), FILE_MAX_AGE);
        }
    }

    /** The app's support pages (privacy, terms, FAQs, credits): an HTML file of the folder's support/. */
    private void sendSupportPage(HttpExchange exchange, String name) throws IOException {
        File file = new File(new File(editionsDir, "support"), name);
        if (!name.matches("[\\w-]+\\.html")) {
            sendError(exchange, 404);
            return;
        }
        send(exchange, Files.readAllBytes(file.toPath()), contentType(name, null), file.lastModified(), FILE_MAX_AGE);
    }

    /** The files of an edition with a buy link, but its cover, need edition credentials. */
    private boolean needsCredentials(String relativePath) throws IOException {
        for (Edition edition : readEditions()) {
            if (relativePath.startsWith(edition.key + "/"))
                return isBuy(edition) && !relativePath.equals(edition.key + "/" + cover(edition));
        }
        return false;
    }

    /**
     * Maps {@code <key>/<path>} to a file of an edition folder, or null. Only files, and folders
     * named *.zip or *.epub, are served; "..", hidden names and edition.properties are not.
     */
    private File resolve(String relativePath) {
        String[] segments = relativePath.split("/");
        if (segments.length < 2)
            return null;
        for (String segment : segments) {
            if (segment.isEmpty() || segment.startsWith("."))
                return null;
        }
        if (!new File(new File(editionsDir, segments[0]), PROPERTIES_FILE).isFile())
            return null;
        if (segments.length == 2 && segments[1].equals(PROPERTIES_FILE))
            return null;
        File file = new File(editionsDir, relativePath);
        if (file.isFile())
            return file;
        if (file.isDirectory() && isArchiveName(file.getName()))
            return file;
        return null;
    }

    private static boolean isArchiveName(String name) {
        return name.endsWith(".zip") || name.endsWith(".epub");
    }

    private void send(HttpExchange exchange, byte[] body, String contentType, long lastModified, int maxAge)
            throws IOException {
        String etag = etag(body);
        long lastModifiedSeconds = lastModified / 1000 * 1000;
        Headers headers = exchange.getResponseHeaders();
        headers.set("Date", httpDate(System.currentTimeMillis()));
        headers.set("Last-Modified", httpDate(lastModifiedSeconds));
        headers.set("ETag", etag);
        headers.set("Cache-Control", "max-age=" + maxAge);

        if (notModified(exchange.getRequestHeaders(), etag, lastModifiedSeconds)) {
            exchange.sendResponseHeaders(304, -1);
            return;
        }
        headers.set("Content-Type", contentType);
        if (exchange.getRequestMethod().equals("HEAD")) {
            headers.set("Content-Length", Integer.toString(body.length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        // Range headers are never read, and no Accept-Ranges header is sent. A ranged request
        // always gets the whole body with 200, which HTTP allows a server to do, so a client
        // resuming a download starts again from the first byte.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** If-None-Match decides when present; otherwise If-Modified-Since does. */
    private static boolean notModified(Headers request, String etag, long lastModified) {
        String ifNoneMatch = request.getFirst("If-None-Match");
        if (ifNoneMatch != null) {
            for (String tag : ifNoneMatch.split(",")) {
                tag = tag.trim();
                if (tag.startsWith("W/"))
                    tag = tag.substring(2);
                if (tag.equals("*") || tag.equals(etag))
                    return true;
            }
            return false;
        }
        String ifModifiedSince = request.getFirst("If-Modified-Since");
        if (ifModifiedSince != null) {
            Date since = parseHttpDate(ifModifiedSince);
            return since != null && lastModified <= since.getTime();
        }
        return false;
    }

    private static void sendError(HttpExchange exchange, int status) {
        try {
            byte[] body = (status + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Date", httpDate(System.currentTimeMillis()));
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
        } catch (IOException e) {
            // The client has gone or the headers are already sent.
        }
    }

    // ---- content types

    /**
     * By file extension; an .xml file by its root element: feed = Atom, package without a
     * namespace = Pugpig package.
     */
    static String contentType(String fileName, byte[] body) {
        String name = fileName.toLowerCase(Locale.ROOT);
        if (name.equals("mimetype"))
            return "text/plain; charset=utf-8";
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot + 1) : "";
        String type;
        if (ext.equals("xml"))
            type = xmlContentType(body);
        else
            type = CONTENT_TYPES.getOrDefault(ext, "application/octet-stream");
        if (type.startsWith("text/") || type.endsWith("+xml") || type.endsWith("/xml"))
            type += "; charset=utf-8";
        return type;
    }

    private static String xmlContentType(byte[] body) {
        if (body == null)
            return "application/xml";
        String head = new String(body, 0, Math.min(body.length, 2048), StandardCharsets.UTF_8);
        head = head.replaceAll("(?s)<\\?.*?\\?>|<!--.*?-->|<!DOCTYPE[^>]*>", "");
        Matcher m = ROOT_ELEMENT.matcher(head);
        if (m.find()) {
            String root = m.group(1);
            if (root.equals("feed") || root.endsWith(":feed"))
                return "application/atom+xml";
            if (root.equals("package")) {
                int end = head.indexOf('>', m.end());
                String tag = end > 0 ? head.substring(m.start(), end) : head.substring(m.start());
                if (!tag.contains("xmlns"))
                    return "application/pugpigpkg+xml";
            }
        }
        return "application/xml";
    }

    // ---- archives

    /**
     * Zips a folder's files, stored (not compressed) and dated 2000-01-01 so that the same files
     * give the same bytes; an .epub gets its "mimetype" file first.
     */
    static byte[] zipFolder(File folder) throws IOException {
        List<String> names = new ArrayList<String>();
        listFiles(folder, "", names);
        names.sort(null);
        if (folder.getName().endsWith(".epub") && names.remove("mimetype"))
            names.add(0, "mimetype");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (String name : names) {
            byte[] data = Files.readAllBytes(new File(folder, name).toPath());
            ZipEntry entry = new ZipEntry(name);
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(data.length);
            entry.setCompressedSize(data.length);
            CRC32 crc = new CRC32();
            crc.update(data);
            entry.setCrc(crc.getValue());
            entry.setTimeLocal(LocalDateTime.of(2000, 1, 1, 0, 0));
            zip.putNextEntry(entry);
            zip.write(data);
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    private static void listFiles(File folder, String prefix, List<String> names) {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.getName().startsWith("."))
                continue;
            if (file.isDirectory())
                listFiles(file, prefix + file.getName() + "/", names);
            else
                names.add(prefix + file.getName());
        }
    }

    private static long newestFileTime(File file) {
        long newest = file.lastModified();
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files)
                newest = Math.max(newest, newestFileTime(child));
        }
        return newest;
    }

    private static long folderSize(File file) {
        if (file.isFile())
            return file.length();
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files)
                size += folderSize(child);
        }
        return size;
    }

    // ---- the editions feed

    /** One edition folder and its edition.properties. */
    static class Edition {
        String key;
        File folder;
        Properties properties = new Properties();
        Date issued;

        String get(String name) {
            String value = properties.getProperty(name);
            return value == null || value.trim().isEmpty() ? null : value.trim();
        }
    }

    /** The edition folders, newest issue first; folders without edition.properties are skipped. */
    List<Edition> readEditions() throws IOException {
        List<Edition> editions = new ArrayList<Edition>();
        File[] folders = editionsDir.listFiles();
        if (folders == null)
            return editions;
        Arrays.sort(folders);
        for (File folder : folders) {
            File propertiesFile = new File(folder, PROPERTIES_FILE);
            if (!propertiesFile.isFile())
                continue;
            Edition edition = new Edition();
            edition.key = folder.getName();
            edition.folder = folder;
            try (Reader reader = Files.newBufferedReader(propertiesFile.toPath(), StandardCharsets.UTF_8)) {
                edition.properties.load(reader);
            }
            edition.issued = parseIsoDate(firstOf(edition, "issued", "published", "updated", "deleted"));
            if (edition.issued == null)
                edition.issued = new Date(propertiesFile.lastModified());
            editions.add(edition);
        }
        // Newest issue first, withdrawn editions (deleted entries) last.
        editions.sort((a, b) -> (a.get("deleted") != null) != (b.get("deleted") != null)
                ? (a.get("deleted") != null ? 1 : -1) : b.issued.compareTo(a.issued));
        return editions;
    }

    private static String firstOf(Edition edition, String... names) {
        for (String name : names) {
            if (edition.get(name) != null)
                return edition.get(name);
        }
        return null;
    }

    String feedXml(List<Edition> editions) {
        String feedUpdated = null;
        for (Edition edition : editions) {
            String updated = firstOf(edition, "updated", "issued", "deleted");
            if (updated != null && (feedUpdated == null || parseIsoDate(updated).after(parseIsoDate(feedUpdated))))
                feedUpdated = updated;
        }
        if (feedUpdated == null)
            feedUpdated = isoDate(new Date());

        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:dcterms=\"http://purl.org/dc/terms/\"\n");
        xml.append("      xmlns:app=\"http://www.w3.org/2007/app\" xmlns:at=\"http://purl.org/atompub/tombstones/1.0\"\n");
        xml.append("      xmlns:opds=\"http://opds-spec.org/2010/catalog\">\n");
        xml.append(" <id>urn:tellelio:editions</id>\n");
        xml.append(" <title>Editions</title>\n");
        xml.append(" <updated>").append(esc(feedUpdated)).append("</updated>\n");
        xml.append(" <author><name>Tellelio Editions</name></author>\n");
        xml.append(" <link rel=\"self\" type=\"application/atom+xml;profile=opds-catalog;kind=acquisition\" href=\"editions.xml\"/>\n");
        for (Edition edition : editions) {
            if (edition.get("deleted") != null)
                appendDeletedEntry(xml, edition);
            else
                appendEntry(xml, edition);
        }
        xml.append("</feed>\n");
        return xml.toString();
    }

    private static void appendDeletedEntry(StringBuilder xml, Edition edition) {
        String id = edition.get("id") != null ? edition.get("id") : edition.key;
        xml.append(" <at:deleted-entry ref=\"").append(esc(id)).append("\" when=\"")
           .append(esc(edition.get("deleted"))).append("\"/>\n");
    }

    private static void appendEntry(StringBuilder xml, Edition edition) {
        String key = edition.key;
        String typeName = edition.get("type") != null ? edition.get("type") : "atom";
        String[] type = TYPES.get(typeName);
        if (type == null) {
            System.err.println("FeedServer: " + key + ": unknown type " + typeName);
            return;
        }
        String id = edition.get("id") != null ? edition.get("id") : key;
        String base = "editions/" + key + "/";
        String source = edition.get("source") != null ? edition.get("source") : type[1];
        String updated = firstOf(edition, "updated", "issued");

        xml.append(" <entry>\n");
        xml.append("  <id>").append(esc(id)).append("</id>\n");
        xml.append("  <title>").append(esc(edition.get("title") != null ? edition.get("title") : key)).append("</title>\n");
        if (edition.get("summary") != null)
            xml.append("  <summary>").append(esc(edition.get("summary"))).append("</summary>\n");
        if (edition.get("author") != null)
            xml.append("  <author><name>").append(esc(edition.get("author"))).append("</name></author>\n");
        if (updated != null)
            xml.append("  <updated>").append(esc(updated)).append("</updated>\n");
        if (edition.get("published") != null)
            xml.append("  <published>").append(esc(edition.get("published"))).append("</published>\n");
        if (edition.get("issued") != null)
            xml.append("  <dcterms:issued>").append(esc(edition.get("issued"))).append("</dcterms:issued>\n");
        if (edition.get("valid") != null)
            xml.append("  <dcterms:valid>").append(esc(edition.get("valid"))).append("</dcterms:valid>\n");
        xml.append("  <app:control><app:draft>")
           .append("yes".equalsIgnoreCase(edition.get("draft")) ? "yes" : "no")
           .append("</app:draft></app:control>\n");
        xml.append("  <category scheme=\"").append(SCHEMA).append("download_size\" term=\"")
           .append(String.format(Locale.ROOT, "%.3f MB", folderSize(edition.folder) / (1024.0 * 1024.0)))
           .append("\"/>\n");

        String cover = cover(edition);
        if (cover != null) {
            String coverType = contentType(cover, null);
            xml.append("  <link rel=\"http://opds-spec.org/image\" type=\"").append(coverType)
               .append("\" href=\"").append(esc(base + cover)).append("\"/>\n");
            xml.append("  <link rel=\"http://opds-spec.org/image/thumbnail\" type=\"").append(coverType)
               .append("\" href=\"").append(esc(base + cover)).append("\"/>\n");
        }
        boolean buy = isBuy(edition);
        xml.append("  <link rel=\"http://opds-spec.org/acquisition").append(buy ? "/buy" : "")
           .append("\" type=\"").append(type[0]).append("\" href=\"").append(esc(base + source)).append("\"/>\n");
        xml.append(" </entry>\n");
    }

    private static String cover(Edition edition) {
        String cover = edition.get("cover");
        if (cover == null) {
            for (String candidate : new String[] { "cover.jpg", "cover.png" }) {
                if (new File(edition.folder, candidate).isFile())
                    cover = candidate;
            }
        }
        return cover;
    }

    private static boolean isBuy(Edition edition) {
        return "yes".equalsIgnoreCase(edition.get("buy")) || "true".equalsIgnoreCase(edition.get("buy"));
    }

    // ---- helpers

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String etag(byte[] body) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(body);
            StringBuilder hex = new StringBuilder("\"");
            for (int i = 0; i < 10; i++)
                hex.append(String.format("%02x", digest[i] & 0xff));
            return hex.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SimpleDateFormat httpDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    static String httpDate(long time) {
        return httpDateFormat().format(new Date(time));
    }

    /**
     * Only the IMF-fixdate form ("Sun, 06 Nov 1994 08:49:37 GMT") is parsed here, although HTTP
     * also asks recipients to accept the obsolete RFC 850 and asctime forms. A date in those forms
     * gives null, so If-Modified-Since is ignored and the full body is sent.
     */
    static Date parseHttpDate(String s) {
        try {
            return httpDateFormat().parse(s.trim());
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    private static String isoDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    static Date parseIsoDate(String s) {
        if (s == null)
            return null;
        try {
            return Date.from(java.time.OffsetDateTime.parse(s).toInstant());
        } catch (java.time.format.DateTimeParseException e) {
            try {
                return Date.from(java.time.LocalDate.parse(s).atStartOfDay(java.time.ZoneOffset.UTC).toInstant());
            } catch (java.time.format.DateTimeParseException e2) {
                return null;
            }
        }
    }
}
