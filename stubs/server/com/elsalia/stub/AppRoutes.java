/* Part of the stand-in server for the course backend and the class platform's web side (not the real servers); see StubServer. */
package com.elsalia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the course backend's API (the GET endpoints of the app's FenziHttpService; not the
 * real server), answering from stubs/data/app.json: products, course details, plans, class lists,
 * users with their bought products, addresses and orders. Sign-in (WeChat or guest) finds or makes
 * the user and issues a token, kept in memory; the user endpoints answer only to a user_id with a
 * token issued for it. It also serves the placeholder images that the data names (img/NAME.png,
 * one small solid PNG each, its colour taken from the name).
 */
class AppRoutes {
    static final int OK = 1;
    static final int BAD_TOKEN = 1001;
    static final int NOT_FOUND = 1002;
    static final int BAD_LOGIN = 1003;
    static final int NO_GUEST = 1004;

    /** Tokens issued since the server started: token to user id. */
    static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** Users that a WeChat sign-in made, by open id (the data file's users are read anew each time). */
    static final Map<String, JsonObject> NEW_USERS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(20001);

    interface UserHandler {
        void handle(StubServer.Request request, JsonObject app, JsonObject user) throws IOException;
    }

    static void register(StubServer server) {
        server.route("/img/", r -> r.send(200, "image/png", png(r.path)));

        server.route("/support/is_support_guest", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("is_support", app(server).getAsJsonObject("guest").get("is_support").getAsInt());
            r.json(answer(OK, "data", data));
        });

        server.route("/support/guest_login", r -> {
            JsonObject app = app(server);
            JsonObject guest = app.getAsJsonObject("guest");
            JsonObject user = guest.get("is_support").getAsInt() == 1 ? findUser(app, guest.get("user_id").getAsString()) : null;
            r.json(user == null ? answer(NO_GUEST) : signIn(user));
        });

        server.route("/Common/AppLogin", r -> {
            String openId = r.param("open_id");
            if (openId.isEmpty()) {
                r.json(answer(BAD_LOGIN));
                return;
            }
            JsonObject user = null;
            for (JsonElement e : app(server).getAsJsonArray("users")) {
                if (openId.equals(e.getAsJsonObject().get("open_id").getAsString())) user = e.getAsJsonObject();
            }
            if (user == null) user = NEW_USERS.computeIfAbsent(openId, k -> newUser(r));
            r.json(signIn(user));
        });

        userRoute(server, "/Product/GetProductList", (r, app, user) -> {
            JsonArray bought = user.getAsJsonArray("bought");
            JsonArray list = app.getAsJsonArray("products");
            for (JsonElement e : list) {
                JsonObject product = e.getAsJsonObject();
                product.addProperty("is_purchased", bought.contains(product.get("product_id")));
            }
            JsonObject answer = answer(OK, "list", list);
            answer.add("carousel_picture", new JsonArray());
            answer.addProperty("is_show", true);
            answer.addProperty("have_list", list.size() > 0);
            r.json(answer);
        });

        userRoute(server, "/Product/GetCourseDetailPub", (r, app, user) ->
                r.json(found(app, "course_details", r.param("product_id"), "data")));

        userRoute(server, "/Plan/GetMyPlanInfo", (r, app, user) ->
                r.json(found(app, "plan_infos", r.param("product_id"), "data")));

        userRoute(server, "/Plan/GetMyPlanList", (r, app, user) -> {
            JsonObject stages = app.getAsJsonObject("plans").getAsJsonObject(r.param("product_id"));
            JsonElement days = stages == null ? null : stages.get(r.param("stage"));
            if (days == null) {
                r.json(answer(NOT_FOUND));
                return;
            }
            JsonObject answer = answer(OK, "list", days);
            answer.addProperty("stage", r.param("stage"));
            answer.addProperty("show_type", 1);
            r.json(answer);
        });

        userRoute(server, "/Product/GetCourseClassList", (r, app, user) -> {
            JsonElement classes = app.getAsJsonObject("class_lists").get(r.param("course_id"));
            if (classes == null) {
                r.json(answer(NOT_FOUND));
                return;
            }
            JsonObject answer = classes.getAsJsonObject();
            answer.addProperty("response_code", OK);
            r.json(answer);
        });

        userRoute(server, "/Common/GetUserInfo", (r, app, user) -> {
            JsonObject answer = answer(OK);
            for (String key : new String[]{"user_id", "user_name", "created_time", "avatar", "is_open"}) {
                answer.add(key, user.get(key));
            }
            r.json(answer);
        });

        userRoute(server, "/Common/GetUserAddress", (r, app, user) -> {
            JsonElement address = user.get("address");
            boolean have = address != null && address.isJsonObject();
            JsonObject answer = answer(OK, "data", have ? address : JsonNull.INSTANCE);
            answer.addProperty("have_address", have);
            r.json(answer);
        });

        userRoute(server, "/Order/GetMyOrderList", (r, app, user) -> {
            JsonElement orders = user.get("orders");
            r.json(answer(OK, "data", orders == null ? new JsonArray() : orders));
        });

        userRoute(server, "/Common/ClassEntryUrl", (r, app, user) -> {
            JsonObject entry = RoomRoutes.classEntry(server, app, user, r.param("course_id"), r.param("class_id"), r.param("task_id"));
            r.json(entry == null ? answer(NOT_FOUND) : answer(OK, "data", entry));
        });
    }

    /** A route that answers only a signed-in user: user_id with a token issued for it. */
    static void userRoute(StubServer server, String path, UserHandler handler) {
        server.route(path, r -> {
            JsonObject app = app(server);
            JsonObject user = user(app, r);
            if (user == null) {
                r.json(answer(BAD_TOKEN));
            } else {
                handler.handle(r, app, user);
            }
        });
    }

    /** The signed-in user of a request, or null when its user_id and user_token don't match. */
    static JsonObject user(JsonObject app, StubServer.Request r) {
        String userId = TOKENS.get(r.param("user_token"));
        return userId != null && userId.equals(r.param("user_id")) ? findUser(app, userId) : null;
    }

    static JsonObject findUser(JsonObject app, String userId) {
        for (JsonElement e : app.getAsJsonArray("users")) {
            if (userId.equals(e.getAsJsonObject().get("user_id").getAsString())) return e.getAsJsonObject();
        }
        for (JsonObject user : NEW_USERS.values()) {
            if (userId.equals(user.get("user_id").getAsString())) return user;
        }
        return null;
    }

    /** app.json with ${base} replaced by this server's address. */
    static JsonObject app(StubServer server) throws IOException {
        return new JsonParser().parse(server.data("app.json").toString().replace("${base}", server.base())).getAsJsonObject();
    }

    private static JsonObject signIn(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, user.get("user_id").getAsString());
        JsonObject data = new JsonObject();
        data.add("user_id", user.get("user_id"));
        data.addProperty("user_token", token);
        data.add("user_name", user.get("user_name"));
        data.add("avatar", user.get("avatar"));
        return answer(OK, "data", data);
    }

    /** A user made by a WeChat sign-in: its name and avatar (Base64 of the URL) from the request. */
    private static JsonObject newUser(StubServer.Request r) {
        JsonObject user = new JsonObject();
        user.addProperty("user_id", String.valueOf(NEXT_ID.getAndIncrement()));
        user.addProperty("user_name", r.param("nickname"));
        user.addProperty("open_id", r.param("open_id"));
        String avatar = r.param("avatar");
        user.addProperty("avatar", avatar.isEmpty() ? "" : new String(Base64.getMimeDecoder().decode(avatar), StandardCharsets.UTF_8));
        user.addProperty("created_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        user.addProperty("is_open", false);
        user.add("bought", new JsonArray());
        user.add("orders", new JsonArray());
        return user;
    }

    private static JsonObject found(JsonObject app, String table, String key, String field) {
        JsonElement value = app.getAsJsonObject(table).get(key);
        return value == null ? answer(NOT_FOUND) : answer(OK, field, value);
    }

    static JsonObject answer(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("response_code", code);
        return answer;
    }

    static JsonObject answer(int code, String field, JsonElement value) {
        JsonObject answer = answer(code);
        answer.add(field, value);
        return answer;
    }

    /** A 48x48 PNG of one colour, taken from the image's path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
