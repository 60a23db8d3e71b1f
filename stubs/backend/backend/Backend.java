/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server, in memory, with
 * each endpoint that utils/MiddleConnect calls. The texts of rates, terms and contact come from
 * stubs/backend/content.properties; the password-recovery mail is printed on standard output.
 * Start: java backend.Backend PORT (from the repository root); see README.md.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Backend {

    private static class User {
        int id;
        String email, password, name, cellphone;
        LocalDate birthDate;
        final List<JSONObject> services = new ArrayList<>();
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Properties content = new Properties();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;
    private static final Object NOT_FOUND = new Object();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Backend stand-in on http://127.0.0.1:" + args[0] + "/");
    }

    public static HttpServer start(int port) throws IOException {
        final Backend backend = new Backend();
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/backend/content.properties"), StandardCharsets.UTF_8)) {
            backend.content.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> backend.handle(exchange));
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        Map<String, String> form = form(exchange);
        Object body;
        try {
            body = answer(route, form, authorized(exchange));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body == null || body == NOT_FOUND ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        int status = body == null ? 401 : body == NOT_FOUND ? 404 : 200;
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to one request, or null where the Basic auth pair is wrong. */
    private Object answer(String route, Map<String, String> form, User auth) throws JSONException {
        switch (route) {
            case "POST /public/api/users/login": {
                User user = users.get(form.get("email"));
                return user != null && user.password.equals(form.get("password")) ? json(user) : new JSONObject();
            }
            case "POST /public/api/users/register": {
                if (users.containsKey(form.get("email"))) {
                    return new JSONObject().put("error", "El correo ya está registrado");
                }
                User user = new User();
                user.id = nextId++;
                user.email = form.get("email");
                update(user, form);
                users.put(user.email, user);
                return json(user);
            }
            case "POST /public/api/users/token": {
                String email = form.get("email");
                if (!users.containsKey(email)) {
                    return new JSONObject().put("error", "Correo no registrado");
                }
                String token = String.format("%06d", random.nextInt(1000000));
                tokens.put(email, token);
                System.out.println("Mail to " + email + ": token " + token);
                return new JSONObject().put("success", "Token enviado");
            }
            case "POST /public/api/users/reset": {
                String email = form.get("email");
                if (form.get("token") == null || !form.get("token").equals(tokens.get(email))) {
                    return new JSONObject().put("error", "Token no válido");
                }
                tokens.remove(email);
                users.get(email).password = form.get("password");
                return new JSONObject().put("success", "Contraseña cambiada");
            }
            case "GET /public/api/users/data":
                return auth == null ? null : json(auth);
            case "POST /public/api/users/data":
                if (auth == null) {
                    return null;
                }
                update(auth, form);
                return json(auth);
            case "GET /public/api/users/services":
                return auth == null ? null : new JSONArray(auth.services);
            case "POST /michofer/api/services/new": {
                if (auth == null) {
                    return null;
                }
                JSONObject service = new JSONObject(form);
                service.put("id", nextId++).put("state", "1").put("push_message", "");
                auth.services.add(0, service);
                return service;
            }
            case "GET /public/api/rates":
                return new JSONObject().put("rates", content.getProperty("rates"));
            case "GET /public/api/terms":
                return new JSONObject().put("terms", content.getProperty("terms"));
            case "GET /public/api/contact": {
                JSONObject contact = new JSONObject();
                for (String key : new String[] {"facebook", "mail", "twitter", "phone"}) {
                    contact.put(key, content.getProperty(key));
                }
                return contact;
            }
            default:
                return NOT_FOUND;
        }
    }

    private static void update(User user, Map<String, String> form) {
        user.name = form.get("name");
        user.cellphone = form.get("cellphone");
        String[] date = form.get("birth_date").split("-");
        user.birthDate = LocalDate.of(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
        user.password = form.get("password");
    }

    private static JSONObject json(User user) throws JSONException {
        return new JSONObject().put("id", user.id).put("user_id", user.id).put("email", user.email)
                .put("name", user.name).put("cellphone", user.cellphone)
                .put("birth_date", user.birthDate.toString());
    }

    private User authorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String[] pair = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        User user = users.get(pair[0]);
        return user != null && pair.length == 2 && user.password.equals(pair[1]) ? user : null;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }
}
