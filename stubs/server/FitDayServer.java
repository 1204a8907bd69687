/*
 * Stand-in for the app's server: the OAuth 1 sign-in (BASE/oauth/...) and the REST API (BASE/mobile/v1/...)
 * that the app's communication layer talks to, so that the app and its tests run on this machine. It is not
 * that server: JDK only, state in memory, OAuth signatures are not checked (a /mobile/v1 request belongs to
 * the user of the oauth_token in its Authorization header). System foods and the reference amounts of units
 * come from foods.txt beside this file.
 *
 * Start: java stubs/server/FitDayServer.java [host [port]]
 * or with -Dfitday.server.host=... -Dfitday.server.port=... (default: the host and port of the server_base_url
 * of res/values/config.xml, run from the project's folder). With -Dfitday.server.ready=<file> it writes its pid
 * there once it listens (the build waits for it before the tests).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FitDayServer {

    static final String LBS = "s-fd-muLbs", KGS = "s-fd-muKgs";
    static final double LBS_PER_KG = 2.20462262;
    static final int RECENT_ACTIVITIES = 20;
    /** The nutrient keys of the app's NutritionItemsUtil. */
    static final Set<String> NUTRIENTS = new HashSet<String>(Arrays.asList("carbs", "fat", "protein", "satFat",
            "sugar", "fiber", "polyFat", "monoFat", "calories", "cholest", "potassium", "sodium", "alcohol", "vitA",
            "vitAIU", "vitC", "vitD", "vitE", "vitEIU", "vitB6", "vitB12", "niacin", "calcium", "thiamin", "phosph",
            "selenium", "zinc", "iron", "riboflav", "manga", "copper", "magn", "pantAcid", "calsFat", "calsProt",
            "calsCarb", "calsAlc"));
    /** Daily values in the units of foods.txt: those of the app's Dv2000 (g, mg, µg, IU for vitA and vitE). */
    static final Map<String, Object> RDA = map("carbs", 300, "fiber", 25, "protein", 50, "sodium", 2400,
            "potassium", 3500, "potas", 3500, "calcium", 1000, "iron", 18, "magn", 400, "phosph", 1000, "zinc", 15,
            "copper", 2, "zCopper", 2, "manga", 2, "selenium", 70, "iodine", 150, "vitA", 5000, "vitC", 60,
            "vitD", 10, "vitE", 30, "vitK", 80, "thiamin", 1.5, "riboflav", 1.7, "niacin", 20, "vitB6", 2,
            "vitB12", 6, "folDfe", 400, "biotin", 0.3, "pantAcid", 10);
    static final Pattern RECENT_FOODS = Pattern.compile("/logs/food/recent/(\\d+)/(\\d+)");
    static final Pattern NOTE = Pattern.compile("/user/notes/([^/]+)/(update|delete)");
    static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    static class Unit { String foodKey, pkey, unitKey, name; double ref; }
    static class Food { String id, name, photo = ""; Unit unit; double amount = 1;
        Map<String, Object> facts = new LinkedHashMap<String, Object>(); }
    static class Log { String id; long date; }
    static class FoodLog extends Log { Food food; Unit unit; double amount; }
    static class ActivityLog extends Log { String activity; double minutes; }
    static class WeightLog extends Log { double lbs; }
    static class Note { String id, content, photo; long created; }
    static class Goal { Double current; double goal; long start, end; String startUnit, endUnit, measurement; }
    static class User {
        String id, username, password, email, activity;
        int gender;
        LocalDate birthday;
        double height, weight;
        long premiumBegin, premiumEnd, mobileBegin, mobileEnd;
        Goal goal;
        final List<Food> foods = new ArrayList<Food>();
        final List<FoodLog> foodLogs = new ArrayList<FoodLog>();
        final List<ActivityLog> activityLogs = new ArrayList<ActivityLog>();
        final List<WeightLog> weightLogs = new ArrayList<WeightLog>();
        final List<Note> notes = new ArrayList<Note>();
    }

    /** Ends a request: HTTP status, and response_code/code/message in the JSON body. */
    static class Failure extends RuntimeException {
        final int status, code;
        Failure(int status, int code, String message) { super(message); this.status = status; this.code = code; }
        /** A business failure: HTTP 200 with the code in the body. */
        Failure(int code, String message) { this(200, code, message); }
    }

    static class Request {
        final Map<String, String> params = new HashMap<String, String>(), oauth = new HashMap<String, String>();

        String opt(String name) {
            String v = params.get(name);
            return v == null || v.trim().isEmpty() || v.equals("null") ? null : v.trim();
        }
        String req(String name) {
            String v = opt(name);
            if (v == null) throw new Failure(400, "Missing parameter " + name);
            return v;
        }
        double num(String name) {
            try {
                double d = Double.parseDouble(req(name));
                if (!Double.isNaN(d) && !Double.isInfinite(d)) return d;
            } catch (NumberFormatException e) { }
            throw new Failure(400, "Invalid value for " + name);
        }
        double positive(String name) {
            double d = num(name);
            if (d <= 0) throw new Failure(400, name + " must be more than 0");
            return d;
        }
        long lng(String name) { return (long) num(name); }
        long lng(String name, long def) { return opt(name) == null ? def : lng(name); }
    }

    final Map<String, Unit> units = new LinkedHashMap<String, Unit>();
    final Map<String, Food> systemFoods = new LinkedHashMap<String, Food>();
    final Map<String, User> users = new HashMap<String, User>();
    final Map<String, User> accessTokens = new HashMap<String, User>();
    final Set<String> requestTokens = new HashSet<String>();
    final SecureRandom random = new SecureRandom();
    long lastId = 100000;

    FitDayServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("unit")) {
                Unit u = new Unit();
                u.foodKey = f[1]; u.pkey = f[2]; u.unitKey = f[3]; u.ref = Double.parseDouble(f[4]); u.name = f[5];
                units.put(u.pkey, u);
            } else if (f[0].equals("food")) {
                Food food = new Food();
                food.id = f[1]; food.unit = units.get(f[2]); food.name = f[3];
                for (String fact : f[4].trim().split("\\s+")) {
                    String[] kv = fact.split("=");
                    food.facts.put(kv[0], Double.parseDouble(kv[1]));
                }
                addEnergyFacts(food);
                systemFoods.put(food.id, food);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // the app's setting, server_base_url in res/values/config.xml, gives the default host and port
        java.util.regex.Matcher base = java.util.regex.Pattern.compile("server_base_url[^>]*>https?://([^:/<]+):(\\d+)")
                .matcher(new String(Files.readAllBytes(Paths.get("res/values/config.xml")), StandardCharsets.UTF_8));
        boolean set = base.find();
        String host = args.length > 0 ? args[0] : System.getProperty("fitday.server.host", set ? base.group(1) : "localhost");
        int port = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("fitday.server.port", set ? base.group(2) : "8089"));
        FitDayServer server = new FitDayServer(Paths.get(FitDayServer.class.getProtectionDomain().getCodeSource()
                .getLocation().toURI()).resolveSibling("foods.txt"));
        HttpServer http = null;
        // the server of another run may hold the port for a while: wait up to 10 minutes for it
        for (int tries = 0; http == null; tries++) {
            try {
                http = HttpServer.create(new InetSocketAddress(host, port), 0);
            } catch (BindException e) {
                if (tries == 1200) throw e;
                if (tries == 0) System.out.println("FitDay stand-in server: port " + port + " is busy, waiting");
                Thread.sleep(500);
            }
        }
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        String url = "http://" + host + ":" + port;
        System.out.println("FitDay stand-in server listening on " + url);
        String ready = System.getProperty("fitday.server.ready");
        if (ready != null) Files.write(Paths.get(ready), String.valueOf(ProcessHandle.current().pid()).getBytes());
    }

    void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        try {
            Request request = read(exchange);
            synchronized (this) {
                body = route(exchange.getRequestURI().getPath(), request);
            }
        } catch (Failure f) {
            status = f.status;
            body = map("response_code", f.code, "code", f.code, "message", f.getMessage(), "error", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = map("errorMessage", String.valueOf(e));
        }
        boolean form = body instanceof String;
        byte[] bytes = (form ? (String) body : json(body, new StringBuilder()).toString())
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (form ? "application/x-www-form-urlencoded" : "application/json") + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, request.params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (type != null && type.contains("x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("OAuth ")) {
            Matcher m = OAUTH_PARAM.matcher(authorization);
            while (m.find()) request.oauth.put(m.group(1), decode(m.group(2).replace("+", "%2B")));
        }
        return request;
    }

    static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            into.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    Object route(String path, Request r) {
        if (path.equals("/oauth/get_request_token")) return requestToken(r);
        if (path.equals("/oauth/authorize_access")) return authorizeAccess(r);
        if (path.equals("/oauth/user/register")) return register(r);
        if (!path.startsWith("/mobile/v1/")) throw new Failure(404, 404, "No such path: " + path);
        User u = accessTokens.get(r.oauth.get("oauth_token"));
        if (u == null) throw new Failure(401, 401, "Unknown or missing access token");
        String api = path.substring("/mobile/v1".length());
        switch (api) {
            case "/foods/get_user_foods": return map("foods", foodsJson(u.foods));
            case "/foods/get_system_foods": return searchFoods(r);
            case "/foods/add": return addFood(u, r);
            case "/logs/food/get": return map("foodLogs", foodLogsJson(inRange(u.foodLogs, r)));
            case "/logs/food/add": return addFoodLog(u, r);
            case "/logs/food/edit": return editFoodLog(u, r);
            case "/logs/food/delete": u.foodLogs.remove(foodLog(u, r.req("logPkey"))); return ok();
            case "/logs/activity/get": return activitiesJson(inRange(u.activityLogs, r));
            case "/logs/activity/add": return addActivityLog(u, r);
            case "/logs/activity/edit": return editActivityLog(u, r);
            case "/logs/activity/delete": u.activityLogs.remove(activityLog(u, r.req("logID"))); return ok();
            case "/logs/activity/recent": return recentActivities(u);
            case "/logs/weight/get": return weightLogsJson(inRange(u.weightLogs, r));
            case "/logs/weight/add": return addWeightLog(u, r);
            case "/logs/weight/update": return updateWeightLog(u, r);
            case "/goals/weight/get": return map("weightGoal", goalJson(u));
            case "/goals/weight/add":
            case "/goals/weight/update": return setGoal(u, r);
            case "/goals/weight/delete": u.goal = null; return ok();
            case "/user/info": return map("user", userJson(u));
            case "/user/update": return updateUser(u, r);
            case "/user/upgrade/premium": u.premiumEnd = r.lng("end_date"); u.premiumBegin = now(); return ok();
            case "/user/upgrade/mobile": u.mobileEnd = r.lng("end_date"); u.mobileBegin = now(); return ok();
            case "/user/get_rda_budget": return map("rdabudget", RDA);
            case "/user/notes": return map("response_code", 200, "notes", notesJson(u.notes));
            case "/user/notes/add": return addNote(u, r);
            default:
        }
        Matcher m = RECENT_FOODS.matcher(api);
        if (m.matches()) return recentFoodLogs(u, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        m = NOTE.matcher(api);
        if (m.matches()) return editNote(u, m.group(1), m.group(2).equals("delete"), r);
        throw new Failure(404, 404, "No such path: " + path);
    }

    // ---- sign-in

    Object requestToken(Request r) {
        if (r.oauth.get("oauth_consumer_key") == null) throw new Failure(401, 401, "No OAuth consumer key");
        String token = newToken();
        requestTokens.add(token);
        // The token secret returned here is not stored anywhere. Under OAuth 1 a server keeps it
        // to check the signatures made with it, so the secret the app signs with later has no
        // effect here. This request's oauth_callback parameter, which OAuth 1.0a requires, is not
        // read either.
        return "oauth_token=" + token + "&oauth_token_secret=" + newToken() + "&oauth_callback_confirmed=true";
    }

    Object authorizeAccess(Request r) {
        String requestToken = r.opt("oauth_token") != null ? r.opt("oauth_token") : r.oauth.get("oauth_token");
        if (!requestTokens.remove(requestToken)) return map("errors", "The sign-in request has expired, please try again");
        String username = r.opt("username");
        User u = username == null ? null : users.get(username.toLowerCase(Locale.ROOT));
        if (u == null || !u.password.equals(r.params.get("password"))) {
            return map("errors", "Wrong username or password");
        }
        return accessToken(u);
    }

    Object register(Request r) {
        if (!requestTokens.remove(r.oauth.get("oauth_token"))) {
            return map("errors", "The sign-up request has expired, please try again");
        }
        for (String field : new String[]{"username", "password", "email", "gender", "birthday", "birthmonth",
                "birthyear", "height", "weight", "activity-level"}) {
            if (r.opt(field) == null) return map("errors", "Please enter your " + field.replace('-', ' '));
        }
        if (users.containsKey(r.opt("username").toLowerCase(Locale.ROOT))) {
            return map("errors", "The username " + r.opt("username") + " is already taken");
        }
        User u = new User();
        try {
            u.username = r.opt("username");
            u.password = r.params.get("password");
            u.email = r.opt("email");
            u.activity = r.opt("activity-level");
            u.gender = gender(r.req("gender"));
            u.height = r.positive("height");
            u.weight = r.positive("weight");
            u.birthday = LocalDate.of((int) r.lng("birthyear"), (int) r.lng("birthmonth"), (int) r.lng("birthday"));
        } catch (Failure f) {
            return map("errors", f.getMessage());
        } catch (DateTimeException e) {
            return map("errors", "The birthday is not a valid date");
        }
        u.id = nextId();
        users.put(u.username.toLowerCase(Locale.ROOT), u);
        return accessToken(u);
    }

    Object accessToken(User u) {
        String token = newToken();
        accessTokens.put(token, u);
        // The access token's secret is not kept either, so later /mobile/v1 requests signed with
        // any secret are accepted. Under OAuth 1 that secret would be checked against the
        // request's signature. Here only the token itself, looked up in accessTokens, decides the
        // user.
        return map("oauth_token", token, "oauth_token_secret", newToken());
    }

    String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) b.append(String.format("%02x", x));
        return b.toString();
    }

    static int gender(String value) {
        if (value.equals("0") || value.equals("1")) return Integer.parseInt(value);
        throw new Failure(400, "Invalid value for gender");
    }

    // ---- foods and food logs

    Object searchFoods(Request r) {
        String search = r.opt("search") == null ? "" : r.opt("search").toLowerCase(Locale.ROOT);
        List<Food> found = new ArrayList<Food>();
        for (Food f : systemFoods.values()) {
            if (f.name.toLowerCase(Locale.ROOT).contains(search)) found.add(f);
        }
        return map("total", found.size(), "foods", foodsJson(page(found, r.lng("offset", 0), r.lng("limit", 20))));
    }

    Object addFood(User u, Request r) {
        Food f = new Food();
        f.name = r.req("foodName");
        f.amount = r.positive("amount");
        f.unit = units.get(r.req("unitKey"));
        if (f.unit == null) throw new Failure(400, "Unknown unit " + r.req("unitKey"));
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!e.getKey().startsWith("nutritionalFacts_")) continue;
            String key = e.getKey().substring("nutritionalFacts_".length());
            key = key.equals("Selen") ? "selenium" : key.equals("Potas") ? "potassium"
                    : key.isEmpty() ? key : Character.toLowerCase(key.charAt(0)) + key.substring(1);
            if (NUTRIENTS.contains(key) && r.opt(e.getKey()) != null) f.facts.put(key, r.num(e.getKey()));
        }
        // a food's JSON carries no amount, so the app sends its facts per one of its unit, but the calories typed for amount
        f.facts.computeIfPresent("calories", (k, v) -> (Double) v / f.amount);
        f.amount = 1;
        addEnergyFacts(f);
        f.id = nextId();
        u.foods.add(f);
        return map("foodID", f.id);
    }

    /** Calories from carbs, protein, fat and alcohol (4, 4, 9 and 7 a gram), where the facts don't give them. */
    static void addEnergyFacts(Food f) {
        String[] from = {"carbs", "protein", "fat", "alcohol"}, to = {"calsCarb", "calsProt", "calsFat", "calsAlc"};
        double[] perGram = {4, 4, 9, 7};
        for (int i = 0; i < from.length; i++) {
            if (f.facts.containsKey(from[i]) && !f.facts.containsKey(to[i])) f.facts.put(to[i], (Double) f.facts.get(from[i]) * perGram[i]);
        }
    }

    Object addFoodLog(User u, Request r) {
        FoodLog l = new FoodLog();
        l.food = food(u, r.req("foodID"));
        l.unit = unit(l.food, r.req("unitkey"));
        l.amount = r.positive("amount");
        l.date = r.lng("logDate");
        l.id = nextId();
        u.foodLogs.add(l);
        return map("response_code", 200, "pKey", l.id);
    }

    Object editFoodLog(User u, Request r) {
        FoodLog l = foodLog(u, r.req("logPKey"));
        Unit unit = unit(l.food, r.req("foodunitID"));
        l.amount = r.positive("foodamount");
        l.unit = unit;
        return ok();
    }

    Object recentFoodLogs(User u, int offset, int limit) {
        List<FoodLog> recent = new ArrayList<FoodLog>();
        Set<String> foods = new HashSet<String>();
        for (FoodLog l : newestFirst(u.foodLogs)) {
            if (foods.add(l.food.id)) recent.add(l);
        }
        return map("foodLogs", foodLogsJson(page(recent, offset, limit)));
    }

    Food food(User u, String id) {
        for (Food f : u.foods) if (f.id.equals(id)) return f;
        if (systemFoods.containsKey(id)) return systemFoods.get(id);
        throw new Failure(404, "No food " + id);
    }

    /** A unit of the food: its own unit, a unit of the data file for this food, or a generic unit. */
    Unit unit(Food food, String pkey) {
        Unit u = units.get(pkey);
        if (u == null || !(u == food.unit || u.foodKey.isEmpty() || u.foodKey.equals(food.id))) {
            throw new Failure(400, "Unit " + pkey + " is not a unit of " + food.name);
        }
        return u;
    }

    FoodLog foodLog(User u, String id) {
        for (FoodLog l : u.foodLogs) if (l.id.equals(id)) return l;
        throw new Failure(404, "No food log " + id);
    }

    List<Object> foodsJson(List<Food> foods) {
        List<Object> list = new ArrayList<Object>();
        for (Food f : foods) {
            list.add(map("foodID", f.id, "name", f.name, "photo", f.photo, "unit", map("amount_unit", f.unit.name,
                    "unitKey", f.unit.unitKey, "pKey", f.unit.pkey), "nutritional_facts", f.facts));
        }
        return list;
    }

    /** The facts of a log are the food's, scaled from its amount of its unit to the logged amount of the log's unit. */
    List<Object> foodLogsJson(List<FoodLog> logs) {
        List<Object> list = new ArrayList<Object>();
        for (FoodLog l : logs) {
            double factor = l.amount * l.unit.ref / (l.food.amount * l.food.unit.ref);
            Map<String, Object> facts = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> e : l.food.facts.entrySet()) facts.put(e.getKey(), (Double) e.getValue() * factor);
            list.add(map("pKey", l.id, "logDate", l.date, "amount_logged", l.amount,
                    "food", map("name", l.food.name, "foodID", l.food.id, "photo", l.food.photo),
                    "unit", map("pKey", l.unit.pkey, "name", l.unit.name), "nutritional_facts", facts));
        }
        return list;
    }

    // ---- activity logs

    Object addActivityLog(User u, Request r) {
        ActivityLog l = new ActivityLog();
        setActivityLog(l, r);
        l.id = nextId();
        u.activityLogs.add(l);
        return map("response_code", 200, "logID", l.id);
    }

    Object editActivityLog(User u, Request r) {
        setActivityLog(activityLog(u, r.req("logID")), r);
        return ok();
    }

    static void setActivityLog(ActivityLog l, Request r) {
        String activity = r.req("activityPKey");
        long date = r.lng("logDate");
        l.minutes = r.positive("duration");
        l.activity = activity;
        l.date = date;
    }

    Object recentActivities(User u) {
        List<ActivityLog> recent = new ArrayList<ActivityLog>();
        Set<String> activities = new HashSet<String>();
        for (ActivityLog l : newestFirst(u.activityLogs)) {
            if (recent.size() < RECENT_ACTIVITIES && activities.add(l.activity)) recent.add(l);
        }
        if (recent.isEmpty()) throw new Failure(404, 404, "No recent activities");
        return activitiesJson(recent);
    }

    ActivityLog activityLog(User u, String id) {
        for (ActivityLog l : u.activityLogs) if (l.id.equals(id)) return l;
        throw new Failure(404, "No activity log " + id);
    }

    /** Logs grouped by activity, in the order of the list. */
    static Object activitiesJson(List<ActivityLog> logs) {
        Map<String, List<Object>> byActivity = new LinkedHashMap<String, List<Object>>();
        for (ActivityLog l : logs) {
            if (!byActivity.containsKey(l.activity)) byActivity.put(l.activity, new ArrayList<Object>());
            byActivity.get(l.activity).add(map("logDate", l.date, "duration", l.minutes,
                    "durationInSeconds", Math.round(l.minutes * 60), "logID", l.id));
        }
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, List<Object>> e : byActivity.entrySet()) {
            list.add(map("activityPKey", e.getKey(), "logs", e.getValue()));
        }
        return map("activityLogs", list);
    }

    // ---- weight logs and the weight goal

    Object addWeightLog(User u, Request r) {
        WeightLog l = new WeightLog();
        l.lbs = lbs(r.positive("weight"), r.req("unitKey"));
        l.date = r.lng("logDate");
        l.id = nextId();
        u.weightLogs.add(l);
        u.weight = newestFirst(u.weightLogs).get(0).lbs;
        return ok();
    }

    Object updateWeightLog(User u, Request r) {
        String id = r.req("log_pkey");
        double lbs = lbs(r.positive("weight"), r.req("unitKey"));
        for (WeightLog l : u.weightLogs) {
            if (l.id.equals(id)) {
                l.lbs = lbs;
                u.weight = newestFirst(u.weightLogs).get(0).lbs;
                return ok();
            }
        }
        throw new Failure(404, "No weight log " + id);
    }

    static Object weightLogsJson(List<WeightLog> logs) {
        List<Object> list = new ArrayList<Object>();
        for (WeightLog l : logs) list.add(map("date", l.date, "weightLogID", l.id, "weight", l.lbs));
        return map("weight_progres", list);
    }

    static double lbs(double weight, String unitKey) {
        if (unitKey.equals(LBS)) return weight;
        if (unitKey.equals(KGS)) return weight * LBS_PER_KG;
        throw new Failure(400, "Unknown weight unit " + unitKey);
    }

    Object setGoal(User u, Request r) {
        Goal g = new Goal();
        g.goal = r.positive("weightGoal");
        g.end = r.lng("end_date");
        g.start = r.lng("start_date", now());
        g.current = r.opt("currentWeight") == null ? null : r.num("currentWeight");
        g.startUnit = r.opt("start_unitKey") == null ? LBS : r.opt("start_unitKey");
        g.endUnit = r.opt("end_unitKey") == null ? LBS : r.opt("end_unitKey");
        g.measurement = r.opt("measurement_key") == null ? "s-fd-mtWeight" : r.opt("measurement_key");
        lbs(1, g.startUnit);
        lbs(1, g.endUnit);
        u.goal = g;
        return ok();
    }

    /**
     * dailyCalorieBudget: the calories a day below the user's own daily budget that reach the goal weight by its end
     * date, 3500 kcal a pound (the app subtracts it from the budget it works out itself).
     */
    Object goalJson(User u) {
        Goal g = u.goal;
        if (g == null) {
            return map("current_weight", u.weight, "weight_goal", 0, "dailyCalorieBudget", 0, "start_date", 0,
                    "end_date", 0, "start_unitKey", "", "end_unitKey", "", "measurement_key", "");
        }
        double days = (g.end - now()) / 86400.0;
        double budget = days >= 1 ? (u.weight - lbs(g.goal, g.endUnit)) * 3500 / days : 0;
        return map("current_weight", g.current, "weight_goal", g.goal, "dailyCalorieBudget", Math.round(budget),
                "start_date", g.start, "end_date", g.end, "start_unitKey", g.startUnit, "end_unitKey", g.endUnit,
                "measurement_key", g.measurement);
    }

    // ---- the user

    Object updateUser(User u, Request r) {
        String username = r.opt("username");
        if (username != null && !username.equalsIgnoreCase(u.username)
                && users.containsKey(username.toLowerCase(Locale.ROOT))) {
            throw new Failure(409, "The username " + username + " is already taken");
        }
        int gender = r.opt("gender") == null ? u.gender : gender(r.opt("gender"));
        double height = r.opt("height") == null ? u.height : r.positive("height");
        double weight = r.opt("weight") == null ? u.weight : r.positive("weight");
        LocalDate birthday = r.opt("birthday") == null ? u.birthday
                : LocalDate.ofEpochDay(Math.floorDiv(r.lng("birthday"), 86400L));
        if (username != null) {
            users.remove(u.username.toLowerCase(Locale.ROOT));
            u.username = username;
            users.put(username.toLowerCase(Locale.ROOT), u);
        }
        if (r.opt("email") != null) u.email = r.opt("email");
        if (r.opt("activity-level") != null) u.activity = r.opt("activity-level");
        u.gender = gender;
        u.height = height;
        u.weight = weight;
        u.birthday = birthday;
        return ok();
    }

    /** Mifflin-St Jeor, kcal a day. */
    static double bmr(User u) {
        int age = Period.between(u.birthday, LocalDate.now()).getYears();
        return 10 * u.weight / LBS_PER_KG + 6.25 * u.height * 2.54 - 5 * age + (u.gender == 1 ? 5 : -161);
    }

    Object userJson(User u) {
        double bmr = bmr(u);
        return map("username", u.username, "email", u.email, "activity-level", u.activity,
                "birthday", u.birthday.toString(), "gender", u.gender == 1 ? "male" : "female",
                "height", u.height, "weight", u.weight,
                "bmr", map("bmrPKey", "bmr-" + u.id, "bmrPerDay", bmr, "bmrPerMinute", bmr / 1440),
                "is_premium", u.premiumEnd > now(), "premium_begin_date", u.premiumBegin,
                "premium_end_date", u.premiumEnd, "is_mobile_upgrade", u.mobileEnd > now() ? 1 : 0,
                "mobile_upgrade_begin_date", u.mobileBegin, "mobile_upgrade_end_date", u.mobileEnd);
    }

    // ---- notes

    Object addNote(User u, Request r) {
        Note n = new Note();
        n.content = r.req("content");
        n.photo = r.opt("photo") == null ? "" : r.opt("photo");
        n.created = System.currentTimeMillis();
        n.id = nextId();
        u.notes.add(n);
        return ok();
    }

    Object editNote(User u, String id, boolean delete, Request r) {
        for (Iterator<Note> it = u.notes.iterator(); it.hasNext();) {
            Note n = it.next();
            if (!n.id.equals(id)) continue;
            if (delete) {
                it.remove();
            } else {
                n.content = r.req("content");
                if (r.opt("photo") != null) n.photo = r.opt("photo");
            }
            return ok();
        }
        throw new Failure(404, "No note " + id);
    }

    static List<Object> notesJson(List<Note> notes) {
        List<Object> list = new ArrayList<Object>();
        for (Note n : notes) {
            list.add(map("noteID", n.id, "dateCreated", String.valueOf(n.created), "content", n.content, "photo", n.photo));
        }
        return list;
    }

    // ---- helpers

    String nextId() {
        return String.valueOf(++lastId);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Map<String, Object> ok() {
        return map("response_code", 200);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static <T> List<T> page(List<T> list, long offset, long limit) {
        int from = (int) Math.max(0, Math.min(offset, list.size()));
        return list.subList(from, (int) Math.max(from, Math.min(list.size(), from + Math.max(0, limit))));
    }

    /** Logs with start_date <= date <= end_date, oldest first. */
    static <T extends Log> List<T> inRange(List<T> logs, Request r) {
        long start = r.lng("start_date"), end = r.lng("end_date");
        List<T> found = new ArrayList<T>();
        for (T l : logs) {
            if (start <= l.date && l.date <= end) found.add(l);
        }
        found.sort(Comparator.comparingLong(l -> l.date));
        return found;
    }

    /** Newest date first; of the same date, the last added first. */
    static <T extends Log> List<T> newestFirst(List<T> logs) {
        List<T> sorted = new ArrayList<T>(logs);
        Collections.reverse(sorted);
        sorted.sort((a, b) -> Long.compare(b.date, a.date));
        return sorted;
    }

    static StringBuilder json(Object o, StringBuilder b) {
        if (o instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (b.charAt(b.length() - 1) != '{') b.append(',');
                json(e.getKey(), b).append(':');
                json(e.getValue(), b);
            }
            b.append('}');
        } else if (o instanceof Collection) {
            b.append('[');
            for (Object item : (Collection<?>) o) {
                if (b.charAt(b.length() - 1) != '[') b.append(',');
                json(item, b);
            }
            b.append(']');
        } else if (o instanceof String) {
            b.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else if (o instanceof Double) {
            b.append(BigDecimal.valueOf(Math.round((Double) o * 10000) / 10000.0).stripTrailingZeros().toPlainString());
        } else {
            b.append(o);
        }
        return b;
    }
}
