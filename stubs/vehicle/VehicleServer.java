/*
 * A stand-in for the vehicle server that the app talks to, for tests and local runs.
 *
 * The real server is outside the app and is not rebuilt. This one holds one account and one
 * vehicle in memory, serves the app's /remote/* paths (POST, form-urlencoded UTF-8, XML answers)
 * and its /web/* pages (small HTML) on localhost, and answers from its state and the request.
 *
 * By hand:  java vehicle.VehicleServer ID PASSWORD PIN NICKNAME [PORT]   (port 18080 by default)
 * In tests: VehicleServer server = VehicleServer.start(18080, "user", "pass", "1234", "MyCar");
 *           ... server.stop();
 */
package vehicle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

public final class VehicleServer {

    private static final List<String> WEB_PAGES = List.of("eula", "faq", "faq_login", "manual",
            "portal", "dialog_hazard", "dialog_lock", "dialog_panic", "dialog_refresh",
            "dialog_start", "dialog_stop", "dialog_unlock");
    private static final int MAX_FAILED_LOGINS = 5;
    /** The app polls a command 5 s after it, then every 2 s, and gives up after 5 retries. */
    private static final long UNPOLLED_COMMAND_ENDS_MS = 20_000;

    // What a test may set up. Auth flags are "1" (allowed) or "0".
    public volatile String authEngineStart = "1";
    public volatile String authDoorLock = "1";
    public volatile String authDoorUnlock = "1";
    public volatile String authCarLocation = "1";
    public volatile String authPanicAlarm = "1";
    public volatile String country = "US";
    public volatile String latitude = "35.681236";
    public volatile String longitude = "139.767125";
    public volatile String accuracy = "10";
    /** When false, url_command answers eventState 9999 (the vehicle did not answer), which ends the command. */
    public volatile boolean vehicleAnswers = true;
    /** When true, url_command gets no answer (HTTP 404), which the app counts as a missed poll; the command is dropped. */
    public volatile boolean commandResultsLost = false;
    /** When set, the next polled command ends with CMR-0003 and this factorialCode. */
    public volatile String factorialCode = null;

    private record Command(String path, Map<String, String> form, long requestedAt) {
    }

    private final String id;
    private final String password;
    private final String pin;
    private final String nickname;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();

    // Account and session.
    private String phoneId;
    private String authInfo;
    private int failedLogins;
    private int logoutCount;

    // The vehicle.
    private boolean engineRunning;
    private boolean defoggerOn;
    private boolean doorsLocked;
    private boolean panicOn;
    private int hazardCount;
    private long engineEndsAt;
    private long updateTime = System.currentTimeMillis();

    // Commands accepted but not polled yet, and those already done.
    private final Map<String, Command> pending = new HashMap<>();
    private final Set<String> done = new HashSet<>();

    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    private final List<Map<String, String>> safetynetReports = new ArrayList<>();

    private VehicleServer(int port, String id, String password, String pin, String nickname)
            throws IOException {
        this.id = id;
        this.password = password;
        this.pin = pin;
        this.nickname = nickname;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.http.createContext("/", this::handle);
    }

    /** Starts a server on localhost:port with one account and one vehicle. */
    public static VehicleServer start(int port, String id, String password, String pin, String nickname) {
        try {
            VehicleServer server = new VehicleServer(port, id, password, pin, nickname);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        if (args.length < 4) {
            System.err.println("usage: java vehicle.VehicleServer ID PASSWORD PIN NICKNAME [PORT]");
            System.exit(2);
        }
        int port = args.length > 4 ? Integer.parseInt(args[4]) : 18080;
        start(port, args[0], args[1], args[2], args[3]);
        System.out.println("Vehicle server stand-in listening on http://localhost:" + port + "/");
    }

    // State for tests to check.
    public synchronized boolean isEngineRunning() { expireEngine(); return engineRunning; }
    public synchronized boolean isDefoggerOn() { expireEngine(); return defoggerOn; }
    public synchronized boolean isDoorsLocked() { return doorsLocked; }
    public synchronized boolean isPanicOn() { return panicOn; }
    public synchronized int getHazardCount() { return hazardCount; }
    public synchronized int getLogoutCount() { return logoutCount; }
    /** The valid session, or null when nobody is logged in. */
    public synchronized String getAuthInfo() { return authInfo; }

    /** The form fields of the last request on a path ("/remote/lock" or just "lock"), or null. */
    public synchronized Map<String, String> lastRequest(String path) {
        Map<String, String> form = lastRequests.get(path.startsWith("/") ? path : "/remote/" + path);
        return form == null ? null : new LinkedHashMap<>(form);
    }

    /** Every safetynetError report received: phoneId, deviceVersion, errorCode, errorMessage. */
    public synchronized List<Map<String, String>> safetynetReports() {
        return new ArrayList<>(safetynetReports);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/web/") && WEB_PAGES.contains(path.substring(5))) {
                String name = path.substring(5);
                send(exchange, 200, "text/html", "<html><head><title>" + name + "</title></head>"
                        + "<body><h1>" + name + "</h1><p>Page served by the vehicle server stand-in.</p></body></html>");
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer = method.equals("POST") && path.startsWith("/remote/")
                    ? answer(path, parseForm(body)) : null;
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found: " + path);
            } else {
                send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                        + "<response>" + answer + "</response>");
            }
        } finally {
            exchange.close();
        }
    }

    /** The inside of the response element, or null for an unknown path or a lost command result. */
    private synchronized String answer(String path, Map<String, String> form) {
        lastRequests.put(path, form);
        expireEngine();
        endUnpolledCommands();
        switch (path) {
            case "/remote/loginfirst":
                return login(form);
            case "/remote/logout":
                logoutCount++;
                if (Objects.equals(authInfo, form.get("authInfo"))) {
                    authInfo = null;
                }
                return success("");
            case "/remote/safetynetError":
                Map<String, String> report = new LinkedHashMap<>();
                for (String key : List.of("phoneId", "deviceVersion", "errorCode", "errorMessage")) {
                    report.put(key, form.get(key));
                }
                safetynetReports.add(report);
                return success("");
            default:
                break;
        }
        if (authInfo == null || !authInfo.equals(form.get("authInfo"))) {
            return path.equals("/remote/command")
                    ? code("APA-0002") + tag("eventErrorCode", "APA-0002") : code("APA-0002");
        }
        switch (path) {
            case "/remote/ecuinfo":
                return success(tag("resEcuNickName", nickname)
                        + tag("engineStart", flag(authEngineStart)) + tag("engineStop", flag(authEngineStart))
                        + tag("doorLock", flag(authDoorLock)) + tag("doorUnlock", flag(authDoorUnlock)));
            case "/remote/carinfo":
                return success(carInfo());
            case "/remote/command":
                return poll(form.get("trackingId"));
            default:
                return command(path, form);
        }
    }

    private String login(Map<String, String> form) {
        if (failedLogins >= MAX_FAILED_LOGINS) {
            return code("APA-0027");
        }
        if (!id.equals(form.get("id")) || !password.equals(form.get("password"))) {
            failedLogins++;
            return code("APA-0001");
        }
        String phone = form.getOrDefault("phoneId", "");
        if (phoneId != null && !phoneId.equals(phone) && !"1".equals(form.get("phoneIdUpdate"))) {
            return code("APA-0010");
        }
        failedLogins = 0;
        phoneId = phone;
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        authInfo = HexFormat.of().formatHex(bytes);
        return success(tag("authInfo", authInfo) + authFlags() + tag("country", country));
    }

    private String carInfo() {
        long remainder = engineRunning ? Math.max(0, (engineEndsAt - updateTime + 9_999) / 10_000) : 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return tag("engineState", engineRunning ? "3" : "1")
                + tag("canStopEngine", engineRunning ? "1" : "0")
                + tag("ignState", "2")
                + tag("updateTime", format.format(new Date(updateTime)))
                + tag("remainderTime", String.valueOf(remainder))
                + tag("defoggerState", defoggerOn ? "2" : "1")
                + tag("panicAlarmState", panicOn ? "2" : "1")
                + tag("latitude", latitude) + tag("longitude", longitude) + tag("accuracy", accuracy)
                + authFlags();
    }

    /** Checks a command request; an accepted one waits for its url_command poll. */
    private String command(String path, Map<String, String> form) {
        String allowed;
        String refused = "APA-0006";
        boolean pinNeeded = false;
        switch (path) {
            case "/remote/enginestart": allowed = authEngineStart; refused = "APA-0003"; pinNeeded = true; break;
            case "/remote/enginestop": allowed = authEngineStart; refused = "APA-0005"; break;
            case "/remote/lock": allowed = authDoorLock; break;
            case "/remote/unlock": allowed = authDoorUnlock; refused = "APA-0007"; pinNeeded = true; break;
            case "/remote/panic": allowed = authPanicAlarm; break;
            case "/remote/hazardHorn": allowed = authCarLocation; break;
            case "/remote/resupdate": allowed = "1"; break;
            default: return null;
        }
        // A login action (flg 1) sends the login password in place of the PIN.
        String secret = "1".equals(form.get("flg")) ? password : pin;
        if (pinNeeded && !sha256Hex(secret + authInfo).equals(form.get("pin"))) {
            return code("APA-0028");
        }
        if (!"1".equals(allowed)) {
            return code(refused);
        }
        // One command at a time: another waits until the pending one's result is polled or it ends.
        if (!pending.isEmpty()) {
            return code("APA-0012");
        }
        pending.put(form.get("trackingId"), new Command(path, form, System.currentTimeMillis()));
        return success("");
    }

    private String poll(String trackingId) {
        if (commandResultsLost) {
            pending.remove(trackingId); // the result is gone, and the command with it
            return null;
        }
        Command command = pending.remove(trackingId);
        if (command == null) {
            return success(done.contains(trackingId)
                    ? tag("eventState", "1") : tag("eventErrorCode", "CMA-0001"));
        }
        if (!vehicleAnswers) {
            return success(tag("eventState", "9999"));
        }
        if (factorialCode != null) {
            String factorial = factorialCode;
            factorialCode = null;
            return success(tag("eventErrorCode", "CMR-0003") + tag("factorialCode", factorial));
        }
        apply(command);
        done.add(trackingId);
        return success(tag("eventState", "1"));
    }

    /** Changes the vehicle as the command asks. */
    private void apply(Command command) {
        switch (command.path()) {
            case "/remote/enginestart":
                engineRunning = true;
                defoggerOn = "1".equals(command.form().get("rDef"));
                engineEndsAt = command.requestedAt() + minutes(command.form().get("idleTime")) * 60_000L;
                break;
            case "/remote/enginestop":
                engineRunning = false;
                defoggerOn = false;
                break;
            case "/remote/lock": doorsLocked = true; break;
            case "/remote/unlock": doorsLocked = false; break;
            case "/remote/panic": panicOn = true; break;
            case "/remote/hazardHorn": hazardCount++; break;
            default: return; // resupdate changes nothing
        }
        updateTime = System.currentTimeMillis();
    }

    /** A command that nobody polls in time is carried out all the same, and polls as finished. */
    private void endUnpolledCommands() {
        pending.entrySet().removeIf(entry -> {
            boolean over = System.currentTimeMillis() - entry.getValue().requestedAt() >= UNPOLLED_COMMAND_ENDS_MS;
            if (over) {
                apply(entry.getValue());
                done.add(entry.getKey());
            }
            return over;
        });
    }

    /** The engine stops by itself when its run time is over. */
    private void expireEngine() {
        if (engineRunning && System.currentTimeMillis() >= engineEndsAt) {
            engineRunning = false;
            defoggerOn = false;
            updateTime = engineEndsAt;
        }
    }

    private static int minutes(String idleTime) {
        try {
            return Integer.parseInt(idleTime);
        } catch (NumberFormatException | NullPointerException e) {
            return 10;
        }
    }

    private String authFlags() {
        return tag("authEngineStart", authEngineStart) + tag("authDoorLock", authDoorLock)
                + tag("authDoorUnlock", authDoorUnlock) + tag("authCarLocation", authCarLocation)
                + tag("authPanicAlarm", authPanicAlarm);
    }

    private static String flag(String auth) { return "1".equals(auth) ? "1" : "0"; }

    private static String success(String values) { return "<result>success</result>" + values; }

    private static String code(String errorCode) { return "<code>" + errorCode + "</code>"; }

    private static String tag(String name, String text) {
        String value = text == null ? "" : text;
        value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + value + "</" + name + ">";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String sha256Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
