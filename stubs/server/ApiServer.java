package server;

import com.renretro.app.pro.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the app's server (Utils.getServer), which can't be reached here. It answers the
 * four calls the app makes, keeping users and workouts in memory while it runs, on 127.0.0.1.
 * The app reaches it through the JVM's http.proxyHost and http.proxyPort, set to its port.
 * Alone: java server.ApiServer [port]
 */
public class ApiServer {

    private final HttpServer http;
    private final Map<String, JSONObject> usersByEmail = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> usersByToken = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> usersByFacebookToken = new HashMap<String, JSONObject>();
    /** Workouts by uuid, in the order they came. */
    private final Map<String, JSONObject> workouts = new LinkedHashMap<String, JSONObject>();
    private int lastUserID = 0;

    private interface Call {
        JSONObject answer(Map<String, String> form) throws JSONException;
    }

    public ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/api/users/auth", this::auth);
        route("/api/workouts/create", this::createWorkout);
        route("/api/workouts/getall", this::getAllWorkouts);
        route("/api/workouts/delete", this::deleteWorkout);
    }

    /** Starts serving and returns the port. */
    public int start() {
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void route(String path, final Call call) {
        http.createContext(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] reply;
                int status = 200;
                try {
                    Map<String, String> form = parseForm(exchange.getRequestBody());
                    synchronized (ApiServer.this) {
                        reply = call.answer(form).toString().getBytes(StandardCharsets.UTF_8);
                    }
                } catch (Exception e) {
                    status = 500;
                    reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static JSONObject refuse(String reason) throws JSONException {
        return new JSONObject().put("status", false).put("reason", reason);
    }

    private static String field(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null ? "" : value;
    }

    /** A decimal field; one that is not a finite number (a workout of under a second) reads as 0. */
    private static double number(Map<String, String> form, String name) {
        double value = Double.parseDouble(field(form, name));
        return Double.isInfinite(value) || Double.isNaN(value) ? 0 : value;
    }

    private JSONObject auth(Map<String, String> form) throws JSONException {
        JSONObject user;
        if (form.containsKey("registration")) {
            String name = field(form, "name");
            String email = field(form, "email");
            String password = field(form, "password");
            if (name.isEmpty()) {
                return refuse("empty_name");
            } else if (email.isEmpty()) {
                return refuse("empty_email");
            } else if (password.isEmpty()) {
                return refuse("empty_password");
            } else if (usersByEmail.containsKey(email)) {
                return refuse("email_taken");
            }
            user = newUser(name, email, password);
            usersByEmail.put(email, user);
        } else if (form.containsKey("facebook_token")) {
            String token = field(form, "facebook_token");
            user = usersByFacebookToken.get(token);
            if (user == null) {
                user = newUser("", "", "");
                usersByFacebookToken.put(token, user);
            }
        } else {
            user = usersByEmail.get(field(form, "email"));
            if (user == null) {
                return refuse("incorrect_email");
            } else if (!user.getString("password").equals(field(form, "password"))) {
                return refuse("incorrect_password");
            }
        }
        JSONObject reply = new JSONObject(user.toString());
        reply.remove("password");
        return reply.put("status", true);
    }

    private JSONObject newUser(String name, String email, String password) throws JSONException {
        JSONObject user = new JSONObject();
        user.put("id", ++lastUserID);
        user.put("name", name);
        user.put("email", email);
        user.put("password", password);
        user.put("auth_token", UUID.randomUUID().toString().replace("-", ""));
        usersByToken.put(user.getString("auth_token"), user);
        return user;
    }

    private JSONObject createWorkout(Map<String, String> form) throws JSONException {
        JSONObject user = usersByToken.get(field(form, "auth_token"));
        if (user == null) {
            return refuse("invalid_auth_token");
        }
        JSONObject workout = new JSONObject();
        workout.put("uuid", field(form, "uuid"));
        workout.put("user_id", user.getInt("id"));
        workout.put("activity_id", Integer.parseInt(field(form, "activity_id")));
        workout.put("distance", Integer.parseInt(field(form, "distance")));
        workout.put("max_speed", number(form, "max_speed"));
        workout.put("avg_speed", number(form, "avg_speed"));
        workout.put("avg_altitude", number(form, "avg_altitude"));
        workout.put("calories", Integer.parseInt(field(form, "calories")));
        workout.put("start_date", field(form, "start_date"));
        workout.put("end_date", field(form, "end_date"));
        workout.put("created", Utils.getUtcDatetime());
        workout.put("checkpoints", new JSONArray(field(form, "checkpoints")));
        workouts.put(workout.getString("uuid"), workout);
        return new JSONObject().put("status", true);
    }

    private JSONObject getAllWorkouts(Map<String, String> form) throws JSONException {
        JSONObject user = usersByToken.get(field(form, "auth_token"));
        if (user == null) {
            return refuse("invalid_auth_token");
        }
        List<String> exclude = Arrays.asList(field(form, "exclude").split(","));
        JSONArray data = new JSONArray();
        for (JSONObject workout : workouts.values()) {
            if (workout.getInt("user_id") == user.getInt("id") && !exclude.contains(workout.getString("uuid"))) {
                JSONObject summary = new JSONObject(workout.toString());
                summary.remove("checkpoints");
                data.put(summary);
            }
        }
        return new JSONObject().put("status", true).put("data", data);
    }

    private JSONObject deleteWorkout(Map<String, String> form) throws JSONException {
        JSONObject user = usersByToken.get(field(form, "auth_token"));
        if (user == null) {
            return refuse("invalid_auth_token");
        }
        JSONObject workout = workouts.get(field(form, "uuid"));
        if (workout == null || workout.getInt("user_id") != user.getInt("id")) {
            return refuse("unknown_workout");
        }
        workouts.remove(field(form, "uuid"));
        return new JSONObject().put("status", true);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server replacement on 127.0.0.1:" + server.start()
                + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<that port>");
    }
}
