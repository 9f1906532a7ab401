// Stand-in for the publisher's core identity API (the "Nitro" core API): password resets and the
// credentials an upgraded app sends once, checked against the sign-in stand-in's accounts.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Served by FeedServer under {@code /identity/}. Every request needs the {@code app_id} header
 * (else 401). Answers are {@code {}} with status 200, or an empty error status:
 * <ul>
 * <li>GET {@code profiles/passwordreset/<email>}: 200 and the email is "sent" (logged) when an
 * account has that email address, else 404.</li>
 * <li>POST {@code tokens/credentials} with the JSON body {@code credential_type, identifier,
 * auth_key, refresh_token}: 200 when the identifier and secret are an account's, 401 when not,
 * 400 for a body that is not such JSON.</li>
 * </ul>
 * Accounts are those of the sign-in stand-in's {@code accounts.properties}: identifier = secret, ...
 */
public class IdentityService {
    private final Map<String, String> secrets = new HashMap<String, String>();

    /** Reads the identifiers and secrets of an accounts file; a missing file adds none. */
    public void loadAccounts(File file) throws IOException {
        if (!file.isFile())
            return;
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        for (String identifier : properties.stringPropertyNames())
            secrets.put(identifier.toLowerCase(Locale.ROOT), properties.getProperty(identifier).split(",")[0].trim());
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath().substring("/identity/".length());
            String method = exchange.getRequestMethod();
            int status;
            if (exchange.getRequestHeaders().getFirst("app_id") == null)
                status = 401;
            else if (method.equals("GET") && path.startsWith("profiles/passwordreset/"))
                status = passwordReset(URLDecoder.decode(path.substring("profiles/passwordreset/".length()), StandardCharsets.UTF_8));
            else if (method.equals("POST") && path.equals("tokens/credentials"))
                status = credentials(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            else
                status = 404;
            byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
            if (status != 200) {
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    private int passwordReset(String email) {
        String key = email.toLowerCase(Locale.ROOT);
        if (!key.contains("@") || !secrets.containsKey(key))
            return 404;
        System.out.println("IdentityService: password reset email sent to " + email);
        return 200;
    }

    private int credentials(String body) {
        try {
            JsonObject params = JsonParser.parseString(body).getAsJsonObject();
            String secret = secrets.get(params.get("identifier").getAsString().toLowerCase(Locale.ROOT));
            return secret != null && secret.equals(params.get("auth_key").getAsString()) ? 200 : 401;
        } catch (RuntimeException e) {
            // Not JSON, or no identifier or secret string.
            return 400;
        }
    }
}
