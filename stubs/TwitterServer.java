/*
 * Stand-in for the Twitter API, which these machines can't reach. It keeps
 * the statuses posted to it (POST statuses/update.json, form field status),
 * all from one account, and answers search/tweets.json with the ones whose
 * text holds the query q, newest first. It also serves that account's
 * profile image, a small PNG it draws itself. The client's twitter4j reaches
 * it through its base URL:
 *
 *     java stubs/TwitterServer.java PORT
 *     java -Dtwitter4j.restBaseURL=http://127.0.0.1:PORT/1.1/ ...
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Runs an HTTP server on the loopback address whose handlers share one in-memory list of statuses.
 * Update decodes the form body and appends a status; search walks the list from its end and joins
 * the matches into one JSON reply. Every status is written by json with the same fixed user and an
 * image URL built from the port, and the PNG is drawn once at startup.
 */
public class TwitterServer {
    private static final String IMAGE_PATH = "/profile_images/avatar.png";

    /** A status posted: its id, its text and when it was posted. */
    private record Status(long id, String text, Date createdAt) {
    }

    private final List<Status> statuses = new ArrayList<>();
    private final String imageUrl;
    private final byte[] image;

    private TwitterServer(final int port) throws IOException {
        imageUrl = "http://127.0.0.1:" + port + IMAGE_PATH;
        image = drawImage();
    }

    public static void main(final String[] args) throws IOException {
        final int port = Integer.parseInt(args[0]);
        final TwitterServer twitter = new TwitterServer(port);
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/1.1/statuses/update.json", twitter::update);
        server.createContext("/1.1/search/tweets.json", twitter::search);
        server.createContext(IMAGE_PATH, exchange -> send(exchange, 200, "image/png", twitter.image));
        server.start();
        System.out.println("twitter server on 127.0.0.1:" + port);
    }

    /** A 48 by 48 image: a ring on a plain ground. */
    private static byte[] drawImage() throws IOException {
        final BufferedImage picture = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                final int distance = (x - 24) * (x - 24) + (y - 24) * (y - 24);
                picture.setRGB(x, y, distance >= 100 && distance < 300 ? 0xffffff : 0x1d6fa5);
            }
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", bytes);
        return bytes.toByteArray();
    }

    private void update(final HttpExchange exchange) throws IOException {
        final String text = parameters(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8)).get("status");
        if (text == null || text.isEmpty()) {
            send(exchange, 403, "application/json", error(170, "Missing required parameter: status."));
            return;
        }
        // Ids simply count up from 1, and no OAuth signature is checked here, unlike Twitter,
        // which assigns its own ids and rejects unsigned requests.
        final Status status = new Status(statuses.size() + 1, text, new Date());
        statuses.add(status);
        send(exchange, 200, "application/json", json(status).getBytes(StandardCharsets.UTF_8));
    }

    private void search(final HttpExchange exchange) throws IOException {
        final String query = parameters(exchange.getRequestURI().getRawQuery()).getOrDefault("q", "");
        final StringBuilder out = new StringBuilder("{\"statuses\":[");
        int count = 0;
        for (int i = statuses.size() - 1; i >= 0; i--) {
            final Status status = statuses.get(i);
            // The query is matched as a raw, case-sensitive substring with no limit on results,
            // unlike Twitter's search, which returns 15 by default.
            if (status.text().contains(query)) {
                out.append(count++ == 0 ? "" : ",").append(json(status));
            }
        }
        out.append("],\"search_metadata\":{}}");
        send(exchange, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String json(final Status status) {
        final SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "{\"id\":" + status.id() + ",\"id_str\":\"" + status.id() + "\",\"text\":" + quote(status.text())
                + ",\"full_text\":" + quote(status.text()) + ",\"created_at\":\""
                + format.format(status.createdAt()) + "\",\"user\":{\"id\":1,\"id_str\":\"1\",\"name\":\"Stand-in\","
                + "\"screen_name\":\"standin\",\"location\":\"Loopback\",\"profile_image_url\":\"" + imageUrl
                + "\",\"profile_image_url_https\":\"" + imageUrl + "\"}}";
    }

    private static byte[] error(final int code, final String message) {
        return ("{\"errors\":[{\"code\":" + code + ",\"message\":" + quote(message) + "}]}")
                .getBytes(StandardCharsets.UTF_8);
    }

    /** @return the fields of a URL-encoded query or form body */
    private static Map<String, String> parameters(final String encoded) {
        final Map<String, String> fields = new HashMap<>();
        if (encoded == null) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            final int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** @return the text as a JSON string */
    private static String quote(final String text) {
        final StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static void send(final HttpExchange exchange, final int code, final String type, final byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
