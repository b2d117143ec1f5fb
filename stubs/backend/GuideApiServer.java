// Stands in for the two remote backends of retrofitClass.ApiClient (the 2FA guides and the ads
// ids), which can't be had. It answers the three calls of ApiInterface from a JSON data file
// (stubs/backend/guides-data.json) and runs on 127.0.0.1 only. The app reaches it when the system
// property "security.api.url" holds the URL this server prints.
//
//   java -cp <build classes + gson> backend.GuideApiServer [data file] [port]    (port 0: any free)
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class GuideApiServer {
    public static final String DEFAULT_DATA = "stubs/backend/guides-data.json";

    private final HttpServer server;
    private final JsonObject data;

    private GuideApiServer(File dataFile, int port) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free one). */
    public static GuideApiServer start(File dataFile, int port) throws IOException {
        return new GuideApiServer(dataFile, port);
    }

    /** Base URL for "security.api.url", ending with a slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            // Only the last segment counts, so both ApiClient base paths may point here.
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> form = readForm(ex);
            if (path.contains("/logo/") && name.endsWith(".png")) {
                send(ex, 200, "image/png", png(name.substring(0, name.length() - 4)));
            } else if (name.equals("getallsocial.php")) {
                sendJson(ex, allSocial());
            } else if (name.equals("get2faguide.php")) {
                sendJson(ex, guide(form.get("title")));
            } else if (name.equals("getAllData.php")) {
                sendJson(ex, adsData(form.get("package_name")));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Rows of [name, logo URL, website], the order SocialImageListAdapter reads. */
    private JsonObject allSocial() {
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("social")) {
            JsonObject s = e.getAsJsonObject();
            JsonArray row = new JsonArray();
            row.add(s.get("name").getAsString());
            row.add(link(s, "logo"));
            row.add(s.has("website") ? s.get("website").getAsString() : "");
            rows.add(row);
        }
        return result(rows);
    }

    /** The steps of the service whose name equals the title (case ignored); none if unknown. */
    private JsonObject guide(String title) {
        JsonArray steps = new JsonArray();
        int found = 0;
        for (JsonElement e : data.getAsJsonArray("social")) {
            JsonObject s = e.getAsJsonObject();
            if (title != null && s.get("name").getAsString().equalsIgnoreCase(title.trim()) && s.has("steps")) {
                found = 1;
                for (JsonElement st : s.getAsJsonArray("steps")) {
                    JsonObject step = st.getAsJsonObject();
                    JsonObject item = new JsonObject();
                    item.addProperty("title", s.get("name").getAsString());
                    item.addProperty("step_title", text(step, "step_title"));
                    item.addProperty("sub_title", text(step, "sub_title"));
                    item.addProperty("images", link(step, "images"));
                    steps.add(item);
                }
            }
        }
        JsonObject r = result(steps);
        r.addProperty("success", found);
        return r;
    }

    /** The ad ids stored for a package name; an empty object when the package is unknown. */
    private JsonObject adsData(String packageName) {
        JsonObject apps = data.getAsJsonObject("apps");
        if (packageName != null && apps != null && apps.has(packageName)) {
            return apps.getAsJsonObject(packageName);
        }
        return new JsonObject();
    }

    private static JsonObject result(JsonArray rows) {
        JsonObject r = new JsonObject();
        r.addProperty("success", 1);
        r.add("data", rows);
        return r;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** A path relative to this server (e.g. "logo/4285F4.png") becomes a full URL. */
    private String link(JsonObject o, String key) {
        String v = text(o, key);
        return v.isEmpty() || v.contains("://") ? v : url() + v;
    }

    /** A 48x48 PNG in one colour, named by its hex RGB value. */
    private static byte[] png(String hex) throws IOException {
        int rgb = Integer.parseInt(hex, 16);
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, new Color(rgb).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        String all = query == null ? body : query + "&" + body;
        for (String pair : all.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void sendJson(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File file = new File(args.length > 0 ? args[0] : DEFAULT_DATA);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        GuideApiServer s = start(file, port);
        System.out.println(s.url());
    }
}
