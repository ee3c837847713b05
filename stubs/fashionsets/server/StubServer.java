// Stand-in for the app's own server (FashionSets), which can't be had here: a small HTTP server on
// loopback with its state in memory, seeded from seed.json beside it. Every endpoint takes a form
// POST and answers JSON; bad input answers {"error_code": 400, "error": "..."}. GET
// /images/RRGGBB.png answers a small image of that solid colour.
package fashionsets.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {

    private final HttpServer server;
    private final Map<Integer, JSONObject> sets = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
    private final Set<String> likes = new HashSet<String>();
    private final List<JSONObject> comments = new ArrayList<JSONObject>();
    private final Set<Integer> outOfStock = new HashSet<Integer>();

    /** Starts the server on 127.0.0.1 at the given port, 0 for a free one. */
    public StubServer(int port) throws IOException, JSONException {
        InputStream in = StubServer.class.getResourceAsStream("seed.json");
        JSONObject seed = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        for (JSONObject set : objects(seed.getJSONArray("sets"))) sets.put(set.getInt("set_id"), set);
        for (JSONObject user : objects(seed.getJSONArray("users"))) users.put(user.getInt("user_id"), user);
        JSONArray seedLikes = seed.getJSONArray("likes");
        for (int i = 0; i < seedLikes.length(); i++) {
            likes.add(seedLikes.getJSONArray(i).getInt(0) + ":" + seedLikes.getJSONArray(i).getInt(1));
        }
        for (JSONObject comment : objects(seed.getJSONArray("comments"))) {
            comment.put("comment_id", comments.size() + 1);
            comments.add(comment);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The base URL that the app's guru.baseUrl setting takes. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer stubServer = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Serving at " + stubServer.getBaseUrl());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int status = 200;
        byte[] body;
        String type = "application/json";
        try {
            if (path.matches("images/[0-9a-fA-F]{6}\\.png")) {
                body = image(Integer.parseInt(path.substring(7, 13), 16));
                type = "image/png";
            } else {
                Map<String, String> params = form(exchange.getRequestBody());
                synchronized (this) {
                    body = answer(path, params).toString().getBytes("UTF-8");
                }
            }
        } catch (Exception e) {
            status = 400;
            body = ("{\"error_code\":400,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}").getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject answer(String endpoint, Map<String, String> params) throws JSONException {
        if (endpoint.equals("fetch-sets")) {
            int sort = number(params, "sort");
            Integer userId = params.containsKey("user_id") ? number(params, "user_id") : null;
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject set : sets.values()) {
                if (sort != 2 || (userId != null && likes.contains(userId + ":" + set.getInt("set_id")))) {
                    list.add(setJSON(set, userId));
                }
            }
            final boolean popular = sort == 0;
            Collections.sort(list, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    int byLikes = popular ? b.optInt("num_likes") - a.optInt("num_likes") : 0;
                    return byLikes != 0 ? byLikes : b.optInt("set_id") - a.optInt("set_id");
                }
            });
            return page(list, number(params, "page"), 10);
        }
        if (endpoint.equals("add-like") || endpoint.equals("remove-like")) {
            int userId = user(params).getInt("user_id");
            JSONObject set = set(params);
            String like = userId + ":" + set.getInt("set_id");
            if (endpoint.equals("add-like")) likes.add(like); else likes.remove(like);
            return setJSON(set, userId);
        }
        if (endpoint.equals("load-comments")) {
            int setId = set(params).getInt("set_id");
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int i = comments.size() - 1; i >= 0; i--) {
                JSONObject comment = comments.get(i);
                if (comment.getInt("set_id") == setId) {
                    list.add(new JSONObject(comment.toString()).put("user", users.get(comment.getInt("user_id"))));
                }
            }
            Collections.sort(list, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    return Long.compare(b.optLong("comment_epoch"), a.optLong("comment_epoch"));
                }
            });
            return page(list, number(params, "page"), 5);
        }
        if (endpoint.equals("create-comment")) {
            JSONObject user = user(params);
            JSONObject set = set(params);
            String text = params.get("comment_text");
            if (text == null || text.trim().isEmpty() || text.length() > 140) throw new IllegalArgumentException("comment_text must be 1 to 140 characters");
            comments.add(new JSONObject().put("comment_id", comments.size() + 1).put("set_id", set.getInt("set_id"))
                    .put("user_id", user.getInt("user_id")).put("comment_text", text)
                    .put("comment_code", params.containsKey("comment_code") ? params.get("comment_code") : "")
                    .put("comment_epoch", System.currentTimeMillis() / 1000));
            return setJSON(set, user.getInt("user_id"));
        }
        if (endpoint.equals("login-with-facebook")) {
            String fbId = params.get("fb_id");
            if (fbId == null || fbId.isEmpty()) throw new IllegalArgumentException("fb_id is required");
            JSONObject found = null;
            for (JSONObject user : users.values()) {
                if (user.getString("fb_id").equals(fbId)) found = user;
            }
            if (found == null) {
                found = new JSONObject().put("user_id", users.size() + 1).put("fb_id", fbId);
                users.put(found.getInt("user_id"), found);
            }
            found.put("username", params.containsKey("username") ? params.get("username") : "");
            found.put("email", params.containsKey("email") ? params.get("email") : "");
            return found;
        }
        if (endpoint.equals("out-of-stock")) {
            int productId = number(params, "product_id");
            for (JSONObject set : sets.values()) {
                for (JSONObject product : objects(set.getJSONArray("products"))) {
                    if (product.getInt("product_id") == productId) {
                        outOfStock.add(productId);
                        return setJSON(set, null);
                    }
                }
            }
            throw new IllegalArgumentException("no product " + productId);
        }
        throw new IllegalArgumentException("no endpoint " + endpoint);
    }

    private JSONObject setJSON(JSONObject set, Integer userId) throws JSONException {
        int setId = set.getInt("set_id");
        int numLikes = 0;
        for (String like : likes) {
            if (like.endsWith(":" + setId)) numLikes++;
        }
        int numComments = 0;
        for (JSONObject comment : comments) {
            if (comment.getInt("set_id") == setId) numComments++;
        }
        return new JSONObject(set.toString()).put("num_likes", numLikes).put("num_comments", numComments)
                .put("user_has_liked", userId != null && likes.contains(userId + ":" + setId) ? 1 : 0);
    }

    private JSONObject page(List<JSONObject> list, int page, int size) throws JSONException {
        JSONArray objects = new JSONArray();
        for (int i = page * size; i < Math.min(list.size(), (page + 1) * size); i++) objects.put(list.get(i));
        return new JSONObject().put("objects", objects);
    }

    private JSONObject set(Map<String, String> params) {
        JSONObject set = sets.get(number(params, "set_id"));
        if (set == null) throw new IllegalArgumentException("no set " + params.get("set_id"));
        return set;
    }

    private JSONObject user(Map<String, String> params) {
        JSONObject user = users.get(number(params, "user_id"));
        if (user == null) throw new IllegalArgumentException("no user " + params.get("user_id"));
        return user;
    }

    private static int number(Map<String, String> params, String name) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name + " must be a number");
        }
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] image(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
