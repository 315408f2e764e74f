/*
 * Stand-in for the cloud token and analysis service that baseadaptica/cloud (RestClient, AuthEndpoint,
 * AccessTokenInterceptor) and data/endpoint/MeasurementEndpoint talk to: a plain HTTP server on loopback,
 * built on the JDK's com.sun.net.httpserver. POST oauth2/token (client credentials in a Basic header) hands out
 * Bearer tokens; POST 2windata/ml checks the Bearer token and answers in the form PupilsResponse reads. The app
 * reaches it through the setting adaptica.cloud.url (see BaseAdapticaApplication), which start() sets.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

public class CloudService {

    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    private final HttpServer server;
    private final Set<String> validTokens = new HashSet<>();
    private int issuedTokens;
    private int analyses;
    private JsonObject lastAnalysis;

    private CloudService() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/oauth2/token", this::token);
        server.createContext("/2windata/ml", this::analyse);
    }

    /** Starts the service on a free loopback port and points the setting adaptica.cloud.url at it. */
    public static CloudService start() throws IOException {
        CloudService service = new CloudService();
        service.server.start();
        System.setProperty("adaptica.cloud.url", service.url());
        return service;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("adaptica.cloud.url");
    }

    /** Every token handed out so far stops being accepted, as when they expire. */
    public synchronized void expireTokens() {
        validTokens.clear();
    }

    /** Hands out a new token, as the token endpoint does. */
    public synchronized String issueToken() {
        String token = "token-" + (++issuedTokens);
        validTokens.add(token);
        return token;
    }

    public synchronized int issuedTokens() {
        return issuedTokens;
    }

    public synchronized int analyses() {
        return analyses;
    }

    /** The last accepted analysis request, as the JSON the app sent. */
    public synchronized JsonObject lastAnalysis() {
        return lastAnalysis;
    }

    private void token(HttpExchange exchange) throws IOException {
        String expected = "Basic " + Base64.getEncoder()
                .encodeToString((CLIENT_ID + ":" + CLIENT_SECRET).getBytes(StandardCharsets.ISO_8859_1));
        if (!"POST".equals(exchange.getRequestMethod())
                || !expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))
                || exchange.getRequestURI().getQuery() == null
                || !exchange.getRequestURI().getQuery().contains("grant_type=client_credentials")) {
            reply(exchange, 401, "{\"error\":\"invalid_client\"}");
            return;
        }
        reply(exchange, 200, "{\"access_token\":\"" + issueToken() + "\",\"expires_in\":3600,\"token_type\":\"Bearer\"}");
    }

    private void analyse(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            if (authorization == null || !authorization.startsWith("Bearer ")
                    || !validTokens.contains(authorization.substring(7))) {
                reply(exchange, 401, "{\"error\":\"invalid_token\"}");
                return;
            }
            analyses++;
            lastAnalysis = JsonParser.parseString(body).getAsJsonObject();
        }
        // Counts the pupil images of each eye: L1..L8 are keys 20482..20489, R1..R8 keys 20496..20503.
        int left = 0;
        int right = 0;
        for (int key = 20482; key <= 20489; key++) if (lastAnalysis.has(String.valueOf(key))) left++;
        for (int key = 20496; key <= 20503; key++) if (lastAnalysis.has(String.valueOf(key))) right++;
        String id = lastAnalysis.has("20512") ? lastAnalysis.get("20512").getAsString() : "";
        reply(exchange, 200, "{\"id\":\"" + id + "\",\"cl\":0.1,\"kl\":0.2,\"nl\":0.7,\"cr\":0.1,\"kr\":0.2,\"nr\":0.7,"
                + "\"nLeft\":" + left + ",\"nRight\":" + right + "}");
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
