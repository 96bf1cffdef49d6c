/*
 * Stand-in for the app's backend: the HTTPS/JSON server behind utils.ApiServices (base URL
 * https://<host>:8080/services/v2/, every host name the app uses points here through stubs/hosts), plus the
 * update check's version.xml, the update APK and the pictures. Written for this project from the app's calls;
 * it keeps its data in memory, seeded from stubs/backend/seed.json at each start.
 *
 * Every API answer is the app's ReturnReslut: {"code": 1 ok / 0 refused, "msg": ..., "result": ...}.
 * Login and SMS-code validation answer with an "Authorization" header; later calls send it back and the
 * server finds the user by it.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer implements HttpHandler {

    /** Where pictures are served from, as the app gets them in URLs. */
    public static final String FILES_URL = "https://api.neighborhood.example:8080/files/";
    private static final String API = "/services/v2/";
    private static final String SEED = "stubs/backend/seed.json";
    /** TLS key and certificate made by the build (pom: backend-tls-key), which the test JVM trusts. */
    private static final String KEY_STORE = "target/backend-tls.p12";
    private static BackendServer current;
    private static HttpsConfigurator tls;

    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> projects = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> buildings = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> notices = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> complaints = new LinkedHashMap<String, JSONObject>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> tokens = new HashMap<String, String>();     // token -> phone
    private final Map<String, String> codes = new HashMap<String, String>();      // phone -> code not yet used
    private final Map<String, String> lastCodes = new HashMap<String, String>();  // phone -> last code sent
    private final SecureRandom random = new SecureRandom();
    private int nextId = 50000;
    private int versionCode;
    private String versionName;
    private String versionInfo;

    /** Refusal of a request: answered as code 0 with this message. */
    private static class Refused extends RuntimeException {
        Refused(String msg) {
            super(msg);
        }
    }

    // ------------------------------------------------------------------ start / stop and test accessors

    /** Starts a fresh server (its own copy of the seed) on 127.0.0.1 ports 8080 and 443 (HTTPS), stopping the last one. */
    public static synchronized BackendServer start() {
        if (current != null) {
            current.stop();
        }
        BackendServer server = new BackendServer();
        try {
            server.load(new File(System.getProperty("backend.seed", SEED)));
            server.listen(8080);
            server.listen(443);
        } catch (Exception e) {
            server.stop();
            throw new IllegalStateException("backend stand-in could not start: " + e, e);
        }
        current = server;
        return server;
    }

    /** Stops listening at once and frees the ports. */
    public void stop() {
        List<HttpServer> running;
        synchronized (this) {
            running = new ArrayList<HttpServer>(servers);
            servers.clear();
            if (current == this) {
                current = null;
            }
        }
        // outside the lock: stop(0) waits for a request in flight, whose handler takes that lock
        for (HttpServer s : running) {
            s.stop(0);
        }
    }

    /** The last SMS code "sent" to this phone, or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** The newest token handed out to this phone's user (null if none is valid). */
    public synchronized String tokenOf(String phone) {
        String found = null;
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(phone)) {
                found = e.getKey();
            }
        }
        return found;
    }

    /** A copy of the user's record (telephone, password, name, ..., projects, houses, channelId of the last sign-in), or null. */
    public synchronized JSONObject user(String phone) {
        JSONObject u = users.get(phone);
        return u == null ? null : (JSONObject) JSON.parse(u.toJSONString());
    }

    /** A copy of a work order as zh/service/info answers it (plus "user"), or null. */
    public synchronized JSONObject workOrder(String id) {
        JSONObject o = orders.get(id);
        return o == null ? null : (JSONObject) JSON.parse(o.toJSONString());
    }

    /** A copy of a complaint as zh/complaint/info answers it (plus "user"), or null. */
    public synchronized JSONObject complaint(String id) {
        JSONObject c = complaints.get(id);
        return c == null ? null : (JSONObject) JSON.parse(c.toJSONString());
    }

    /** Ids of the work orders of this phone's user, oldest first. */
    public synchronized List<String> workOrdersOf(String phone) {
        return idsOf(orders, phone);
    }

    /** Ids of the complaints of this phone's user, oldest first. */
    public synchronized List<String> complaintsOf(String phone) {
        return idsOf(complaints, phone);
    }

    /** The version version.xml announces (default: the seed's, the app's own versionCode 4). */
    public synchronized void setVersion(int code, String name) {
        versionCode = code;
        versionName = name;
    }

    private static List<String> idsOf(Map<String, JSONObject> map, String phone) {
        List<String> ids = new ArrayList<String>();
        for (JSONObject o : map.values()) {
            if (phone.equals(o.getString("user"))) {
                ids.add(o.getString("id"));
            }
        }
        return ids;
    }

    /** The server side of TLS: the build's key and certificate for the app's host names, loaded once. */
    public static synchronized HttpsConfigurator tls() throws Exception {
        if (tls != null) {
            return tls;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", KEY_STORE))) {
            keys.load(in, "backend".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "backend".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        tls = new HttpsConfigurator(context);
        return tls;
    }

    private void listen(int port) throws Exception {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        HttpsServer server = null;
        for (int attempt = 0; server == null; attempt++) {
            try {
                server = HttpsServer.create(address, 0);
            } catch (BindException e) {
                if (attempt >= 50) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
        server.setHttpsConfigurator(tls());
        server.createContext("/", this);
        server.start();
        servers.add(server);
    }

    // ------------------------------------------------------------------ seed

    private void load(File seedFile) throws IOException {
        JSONObject seed = JSON.parseObject(new String(readAll(new FileInputStream(seedFile)), "UTF-8"));
        JSONObject version = seed.getJSONObject("version");
        versionCode = version.getIntValue("code");
        versionName = version.getString("name");
        versionInfo = version.getString("info");
        for (Object o : seed.getJSONArray("projects")) {
            JSONObject p = (JSONObject) o;
            projects.put(p.getString("id"), p);
            for (Object b : p.getJSONArray("buildings")) {
                JSONObject building = (JSONObject) b;
                building.put("projectId", p.getString("id"));
                buildings.put(building.getString("id"), building);
            }
        }
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            u.put("avatar", picture(u.getString("avatar")));
            users.put(u.getString("telephone"), u);
        }
        for (Object o : seed.getJSONArray("notices")) {
            JSONObject n = (JSONObject) o;
            n.put("time", seedTime(n.getString("time")));
            n.put("image", picture(n.getString("image")));
            notices.put(n.getString("id"), n);
        }
        for (Object o : seed.getJSONArray("workOrders")) {
            JSONObject w = (JSONObject) o;
            for (String key : new String[]{"createTime", "assginedTime", "planTime", "takingTime", "handleTime", "assessTime"}) {
                w.put(key, seedTime(w.getString(key)));
            }
            for (String key : new String[]{"applyPics", "handlePics", "assessPics"}) {
                JSONArray urls = new JSONArray();
                JSONArray names = w.getJSONArray(key);
                if (names != null) {
                    for (Object name : names) {
                        urls.add(picture((String) name));
                    }
                }
                w.put(key, urls);
            }
            completeOrder(w);
            w.put("records", seedRecords(w));
            orders.put(w.getString("id"), w);
        }
        for (Object o : seed.getJSONArray("complaints")) {
            JSONObject c = (JSONObject) o;
            c.put("time", seedTime(c.getString("time")));
            c.put("handleTime", seedTime(c.getString("handleTime")));
            JSONArray urls = new JSONArray();
            for (Object name : c.getJSONArray("applyPics")) {
                urls.add(picture((String) name));
            }
            c.put("applyPics", urls);
            completeComplaint(c);
            complaints.put(c.getString("id"), c);
        }
    }

    /** The fields the detail screens read that depend on the applicant and the project. */
    private void completeOrder(JSONObject w) {
        JSONObject u = users.get(w.getString("user"));
        w.put("projectName", projects.get(w.getString("projectId")).getString("name"));
        w.put("applicant", u.getString("name"));
        w.put("telephone", u.getString("telephone"));
        if (!w.containsKey("isTake")) {
            w.put("isTake", w.getIntValue("status") >= 3 ? 1 : 0);
        }
    }

    private void completeComplaint(JSONObject c) {
        JSONObject u = users.get(c.getString("user"));
        c.put("projectName", projects.get(c.getString("projectId")).getString("name"));
        c.put("complainant", u.getString("name"));
        c.put("telephone", u.getString("telephone"));
        List<String> rooms = addressesIn(u, c.getString("projectId"));
        c.put("room", rooms.isEmpty() ? "" : rooms.get(0));
    }

    /** A seed order's history, newest first, from its timeline fields. */
    private JSONArray seedRecords(JSONObject w) {
        int status = w.getIntValue("status");
        JSONArray records = new JSONArray();
        records.add(0, record(w.getString("applicant"), w.getString("telephone"), 1, w.getLongValue("createTime"), "提交报修申请"));
        if (status >= 2) {
            records.add(0, record(w.getString("dispatcher"), "", 2, w.getLongValue("assginedTime"),
                    "指派给" + w.getString("assigned") + "：" + w.getString("assignedDesc")));
        }
        if (status >= 3) {
            records.add(0, record(w.getString("assigned"), w.getString("assignedPhone"), 3, w.getLongValue("takingTime"), "已接单"));
        }
        if (status >= 4) {
            records.add(0, record(w.getString("handler"), w.getString("handlePhone"), 4, w.getLongValue("handleTime"), w.getString("handleDesc")));
        }
        if (status >= 5) {
            records.add(0, record(w.getString("applicant"), w.getString("telephone"), 5, w.getLongValue("assessTime"), w.getString("assessDesc")));
        }
        return records;
    }

    private static JSONObject record(String operator, String phone, int status, long time, String desc) {
        JSONObject r = new JSONObject(true);
        r.put("operator", operator);
        r.put("phone", phone);
        r.put("status", status);
        r.put("time", time);
        r.put("desc", desc);
        return r;
    }

    private static long seedTime(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("seed time " + text, e);
        }
    }

    /** The URL of a seed picture, drawn now as a small JPEG. */
    private String picture(String name) throws IOException {
        if (!files.containsKey(name)) {
            int hash = name.hashCode();
            BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x40 + (hash & 0x7f), 0x40 + ((hash >> 8) & 0x7f), 0x40 + ((hash >> 16) & 0x7f)));
            g.fillRect(0, 0, 160, 120);
            g.setColor(Color.WHITE);
            g.fillOval(40 + (hash >>> 28), 20, 80, 80);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            files.put(name, out.toByteArray());
        }
        return FILES_URL + name;
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith(API)) {
                Map<String, List<String>> params = new HashMap<String, List<String>>();
                parseForm(ex.getRequestURI().getRawQuery(), params);
                parseForm(new String(readAll(ex.getRequestBody()), "UTF-8"), params);
                JSONObject answer = new JSONObject(true);
                byte[] body;
                synchronized (this) {
                    try {
                        Object result = api(ex, method, path.substring(API.length()), params);
                        if (result == NOT_FOUND) {
                            send(ex, 404, "text/plain;charset=UTF-8", ("Not found: " + path).getBytes("UTF-8"));
                            return;
                        }
                        answer.put("code", 1);
                        answer.put("msg", "成功");
                        answer.put("result", result);
                    } catch (Refused r) {
                        answer.put("code", 0);
                        answer.put("msg", r.getMessage());
                        answer.put("result", null);
                    }
                    body = answer.toJSONString().getBytes("UTF-8");
                }
                send(ex, 200, "application/json;charset=UTF-8", body);
            } else if ("GET".equals(method) && "/version.xml".equals(path)) {
                send(ex, 200, "text/xml;charset=UTF-8", versionXml().getBytes("UTF-8"));
            } else if ("GET".equals(method) && "/app.apk".equals(path)) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else if ("GET".equals(method) && path.startsWith("/files/") && file(path.substring(7)) != null) {
                send(ex, 200, "image/jpeg", file(path.substring(7)));
            } else {
                send(ex, 404, "text/plain;charset=UTF-8", ("Not found: " + path).getBytes("UTF-8"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    private synchronized byte[] file(String name) {
        return files.get(name);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void parseForm(String text, Map<String, List<String>> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            List<String> values = params.get(key);
            if (values == null) {
                values = new ArrayList<String>();
                params.put(key, values);
            }
            values.add(value);
        }
    }

    private synchronized String versionXml() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n"
                + "    <version>" + versionCode + "</version>\n"
                + "    <versionName>" + escapeHtml(versionName) + "</versionName>\n"
                + "    <info>" + escapeHtml(versionInfo) + "</info>\n"
                + "    <url>https://update.example/app.apk</url>\n</update>\n";
    }

    /** Some bytes for the update download: a small zip, as an APK is one. */
    private synchronized byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("assets/version.txt"));
        zip.write(("stand-in update package " + versionName + " (" + versionCode + ")\n").getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ API

    private static final Object NOT_FOUND = new Object();

    private Object api(HttpExchange ex, String method, String path, Map<String, List<String>> p) throws IOException {
        String route = method + " " + path;
        // calls without a user
        if (route.equals("POST msgCode/send") || route.equals("GET user/sendCode")) {
            return sendCode(phone(p));
        } else if (route.equals("POST msgCode/validate")) {
            return validateCode(ex, p);
        } else if (route.equals("POST zh/user/login")) {
            return login(ex, p);
        } else if (route.equals("POST zh/user/logout")) {
            tokens.remove(ex.getRequestHeaders().getFirst("Authorization"));
            return null;
        }
        if (!route.startsWith("GET zh/") && !route.startsWith("POST zh/") && !route.startsWith("PUT zh/")
                && !route.startsWith("DELETE zh/")) {
            return NOT_FOUND;
        }
        JSONObject me = null;
        String token = ex.getRequestHeaders().getFirst("Authorization");
        if (token != null && tokens.containsKey(token)) {
            me = users.get(tokens.get(token));
        }
        String id = path.substring(path.lastIndexOf('/') + 1);
        if (route.equals("POST zh/user/password")) {
            if (!str(p, "password").equals(need(me).getString("password"))) {
                throw new Refused("原密码错误");
            }
            return null;
        } else if (route.equals("PUT zh/user/password")) {
            String password = str(p, "password");
            need(me);
            if (password.length() < 6 || password.length() > 20) {
                throw new Refused("密码长度应为6-20位");
            }
            me.put("password", password);
            return null;
        } else if (route.equals("GET zh/project/list")) {
            return projectList(need(me), num(p, "related", 0) == 1, num(p, "detail", 0) == 1);
        } else if (route.equals("POST zh/project/add")) {
            relate(need(me), project(str(p, "projectId")).getString("id"));
            return null;
        } else if (route.startsWith("DELETE zh/project/delete/")) {
            return unrelate(need(me), id);
        } else if (route.equals("GET zh/project/building/list")) {
            need(me);
            return buildingList(project(str(p, "projectId")));
        } else if (route.equals("GET zh/project/house/list")) {
            need(me);
            return houseList(building(str(p, "buildingId")), num(p, "unit", 0));
        } else if (route.equals("POST zh/project/house")) {
            return bindHouse(need(me), null, str(p, "buildingId"), str(p, "houseId"));
        } else if (route.equals("PUT zh/project/house/list")) {
            return bindHouse(need(me), str(p, "id"), str(p, "buildingId"), str(p, "houseId"));
        } else if (route.equals("GET zh/activity/list")) {
            return noticeList(need(me), p);
        } else if (route.startsWith("GET zh/activity/info/")) {
            need(me);
            JSONObject notice = notices.get(id);
            if (notice == null) {
                throw new Refused("公告不存在");
            }
            return escapeHtml(notice.getString("content"));
        } else if (route.equals("GET zh/yellowPage/list")) {
            need(me);
            JSONArray list = new JSONArray();
            for (String projectId : list(p, "projects")) {
                JSONObject project = projects.get(projectId);
                if (project != null) {
                    list.addAll(project.getJSONArray("contacts"));
                }
            }
            return list;
        } else if (route.equals("GET zh/service/chargeStandard")) {
            need(me);
            return chargeStandard(project(str(p, "projectId")));
        } else if (route.equals("POST zh/service/application")) {
            return applyService(need(me), p);
        } else if (route.equals("GET zh/service/list")) {
            return orderList(orders, need(me), p, "createTime",
                    new String[]{"id", "serviceNo", "type", "projectType", "status", "createTime"});
        } else if (route.startsWith("GET zh/service/info/")) {
            return detail(orders, need(me), id, "工单不存在");
        } else if (route.equals("POST zh/service/evaluate")) {
            return evaluateService(need(me), p);
        } else if (route.equals("POST zh/complaint/application")) {
            return applyComplaint(need(me), p);
        } else if (route.equals("GET zh/complaint/list")) {
            return orderList(complaints, need(me), p, "time", new String[]{"id", "serviceNo", "status", "time"});
        } else if (route.startsWith("GET zh/complaint/info/")) {
            return detail(complaints, need(me), id, "投诉不存在");
        } else if (route.equals("POST zh/complaint/evaluate")) {
            return evaluateComplaint(need(me), p);
        }
        return NOT_FOUND;
    }

    // ---- parameters

    private static String str(Map<String, List<String>> p, String key) {
        List<String> values = p.get(key);
        return values == null || values.isEmpty() ? "" : values.get(0).trim();
    }

    private static List<String> list(Map<String, List<String>> p, String key) {
        List<String> values = new ArrayList<String>();
        if (p.get(key) != null) {
            for (String v : p.get(key)) {
                if (!v.trim().isEmpty()) {
                    values.add(v.trim());
                }
            }
        }
        return values;
    }

    private static long num(Map<String, List<String>> p, String key, long absent) {
        String value = str(p, key);
        if (value.isEmpty()) {
            return absent;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new Refused("参数错误：" + key);
        }
    }

    private static String phone(Map<String, List<String>> p) {
        String phone = str(p, "telephone");
        if (!phone.matches("1[3-9]\\d{9}")) {
            throw new Refused("手机号码格式错误");
        }
        return phone;
    }

    private static JSONObject need(JSONObject me) {
        if (me == null) {
            throw new Refused("未登录");
        }
        return me;
    }

    private JSONObject project(String id) {
        JSONObject project = projects.get(id);
        if (project == null) {
            throw new Refused("小区不存在");
        }
        return project;
    }

    private JSONObject building(String id) {
        JSONObject building = buildings.get(id);
        if (building == null) {
            throw new Refused("楼栋不存在");
        }
        return building;
    }

    // ---- users

    private Object sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        lastCodes.put(phone, code);
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        return null;
    }

    private Object validateCode(HttpExchange ex, Map<String, List<String>> p) {
        String phone = phone(p);
        String code = str(p, "msgCode");
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            throw new Refused("验证码错误");
        }
        JSONObject u = users.get(phone);
        if (u == null) {
            if (num(p, "isCreate", 0) != 1) {
                throw new Refused("该手机号未注册");
            }
            u = new JSONObject(true);
            u.put("telephone", phone);
            u.put("password", null);
            u.put("name", phone);
            u.put("emial", "");
            u.put("title", "业主");
            u.put("avatar", "");
            u.put("role", 1);
            u.put("company", "");
            u.put("projects", new JSONArray());
            u.put("houses", new JSONArray());
            users.put(phone, u);
        }
        codes.remove(phone);
        u.put("channelId", str(p, "channelId"));
        return signIn(ex, u);
    }

    private Object login(HttpExchange ex, Map<String, List<String>> p) {
        JSONObject u = users.get(str(p, "telephone"));
        String password = str(p, "password");
        if (u == null || password.isEmpty() || !password.equals(u.getString("password"))) {
            throw new Refused("用户名或密码错误");
        }
        u.put("channelId", str(p, "channelId"));
        return signIn(ex, u);
    }

    /** A new token in the Authorization header; the result is the app's LoginBean. */
    private JSONObject signIn(HttpExchange ex, JSONObject u) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        tokens.put(token.toString(), u.getString("telephone"));
        ex.getResponseHeaders().set("Authorization", token.toString());
        JSONObject bean = new JSONObject(true);
        for (String key : new String[]{"name", "emial", "title", "avatar", "role", "company"}) {
            bean.put(key, u.get(key));
        }
        JSONArray houses = u.getJSONArray("houses");
        bean.put("building", houses.isEmpty() ? "" : address(houses.getJSONObject(houses.size() - 1)));
        return bean;
    }

    // ---- projects, buildings, houses

    private JSONArray projectList(JSONObject me, boolean related, boolean detail) {
        JSONArray list = new JSONArray();
        for (JSONObject project : projects.values()) {
            String id = project.getString("id");
            if (related && !me.getJSONArray("projects").contains(id)) {
                continue;
            }
            JSONObject item = new JSONObject(true);
            item.put("id", id);
            item.put("name", project.getString("name"));
            if (related && detail) {
                item.put("addressList", addressesIn(me, id));
            }
            list.add(item);
        }
        return list;
    }

    private void relate(JSONObject me, String projectId) {
        if (!me.getJSONArray("projects").contains(projectId)) {
            me.getJSONArray("projects").add(projectId);
        }
    }

    /** Removes the relation and the user's houses in that project. */
    private Object unrelate(JSONObject me, String projectId) {
        if (!me.getJSONArray("projects").remove(projectId)) {
            throw new Refused("未关联该小区");
        }
        JSONArray houses = me.getJSONArray("houses");
        for (int i = houses.size() - 1; i >= 0; i--) {
            if (projectId.equals(buildings.get(houses.getJSONObject(i).getString("buildingId")).getString("projectId"))) {
                houses.remove(i);
            }
        }
        return null;
    }

    private JSONArray buildingList(JSONObject project) {
        JSONArray list = new JSONArray();
        for (Object o : project.getJSONArray("buildings")) {
            JSONObject b = (JSONObject) o;
            JSONObject item = new JSONObject(true);
            item.put("id", b.getString("id"));
            item.put("name", b.getString("name"));
            item.put("unitCount", b.getIntValue("unitCount"));
            list.add(item);
        }
        return list;
    }

    private JSONArray houseList(JSONObject building, long unit) {
        if (unit < 1 || unit > building.getIntValue("unitCount")) {
            throw new Refused("单元不存在");
        }
        JSONArray list = new JSONArray();
        for (int floor = 1; floor <= building.getIntValue("floors"); floor++) {
            for (int n = 1; n <= building.getIntValue("rooms"); n++) {
                JSONObject item = new JSONObject(true);
                item.put("id", building.getString("id") + "-" + unit + "-" + (floor * 100 + n));
                item.put("house", String.valueOf(floor * 100 + n));
                list.add(item);
            }
        }
        return list;
    }

    /** The room number of a house id of this building ("<buildingId>-<unit>-<room>"), or null. */
    private static String room(JSONObject building, String houseId) {
        String prefix = building.getString("id") + "-";
        if (!houseId.startsWith(prefix) || !houseId.substring(prefix.length()).matches("\\d+-\\d+")) {
            return null;
        }
        String[] parts = houseId.substring(prefix.length()).split("-");
        int unit = Integer.parseInt(parts[0]);
        int room = Integer.parseInt(parts[1]);
        boolean exists = unit >= 1 && unit <= building.getIntValue("unitCount")
                && room / 100 >= 1 && room / 100 <= building.getIntValue("floors")
                && room % 100 >= 1 && room % 100 <= building.getIntValue("rooms");
        return exists ? parts[0] + "单元" + parts[1] + "室" : null;
    }

    /** Binds a house to the user (new binding when bindingId is null, else changes that one). */
    private Object bindHouse(JSONObject me, String bindingId, String buildingId, String houseId) {
        JSONObject building = building(buildingId);
        if (room(building, houseId) == null) {
            throw new Refused("房号不存在");
        }
        JSONArray houses = me.getJSONArray("houses");
        JSONObject binding = null;
        for (Object o : houses) {
            JSONObject h = (JSONObject) o;
            if (bindingId != null ? bindingId.equals(h.getString("id")) : houseId.equals(h.getString("houseId"))) {
                binding = h;
            }
        }
        if (binding == null && bindingId != null) {
            throw new Refused("房屋信息不存在");
        }
        if (binding == null) {
            binding = new JSONObject(true);
            binding.put("id", "h" + (++nextId));
            houses.add(binding);
        }
        binding.put("buildingId", buildingId);
        binding.put("houseId", houseId);
        relate(me, building.getString("projectId"));
        JSONObject result = new JSONObject(true);
        result.put("id", binding.getString("id"));
        result.put("address", address(binding));
        return result;
    }

    /** e.g. 阳光花园1号楼1单元301室 */
    private String address(JSONObject binding) {
        JSONObject building = buildings.get(binding.getString("buildingId"));
        return projects.get(building.getString("projectId")).getString("name") + building.getString("name")
                + room(building, binding.getString("houseId"));
    }

    private List<String> addressesIn(JSONObject u, String projectId) {
        List<String> list = new ArrayList<String>();
        for (Object o : u.getJSONArray("houses")) {
            JSONObject h = (JSONObject) o;
            if (projectId.equals(buildings.get(h.getString("buildingId")).getString("projectId"))) {
                list.add(address(h));
            }
        }
        return list;
    }

    // ---- notices, contacts, charges

    private JSONArray noticeList(JSONObject me, Map<String, List<String>> p) {
        List<String> wanted = list(p, "projects");
        if (wanted.isEmpty()) {
            wanted = me.getJSONArray("projects").toJavaList(String.class);
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject n : notices.values()) {
            if (wanted.contains(n.getString("projectId")) && inTime(n.getLongValue("time"), p)) {
                found.add(n);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject n : page(found, "time", p)) {
            JSONObject item = new JSONObject(true);
            for (String key : new String[]{"id", "time", "title", "summary", "image"}) {
                item.put(key, n.get(key));
            }
            item.put("projectName", projects.get(n.getString("projectId")).getString("name"));
            list.add(item);
        }
        return list;
    }

    /** dateTime with back=1: at or before it (older items); back=0: after it. No dateTime: all. */
    private static boolean inTime(long time, Map<String, List<String>> p) {
        long dateTime = num(p, "dateTime", 0);
        if (dateTime <= 0) {
            return true;
        }
        return num(p, "back", 1) == 1 ? time <= dateTime : time > dateTime;
    }

    /** Newest first, then offset/size. */
    private static List<JSONObject> page(List<JSONObject> items, final String timeKey, Map<String, List<String>> p) {
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue(timeKey), a.getLongValue(timeKey));
            }
        });
        long offset = num(p, "offset", 0);
        long size = num(p, "size", 10);
        if (offset < 0 || size <= 0) {
            throw new Refused("分页参数错误");
        }
        int from = (int) Math.min(offset, items.size());
        return items.subList(from, (int) Math.min(items.size(), from + size));
    }

    /** The project's charge standard as an HTML text. */
    private static String chargeStandard(JSONObject project) {
        StringBuilder html = new StringBuilder("<h3>" + escapeHtml(project.getString("name")) + " 收费标准</h3>");
        JSONArray charges = project.getJSONArray("charges");
        if (charges.isEmpty()) {
            html.append("<p>暂无收费标准，请咨询物业服务中心。</p>");
        }
        for (Object o : charges) {
            JSONObject c = (JSONObject) o;
            html.append("<p>").append(escapeHtml(c.getString("name"))).append("：").append(escapeHtml(c.getString("price")))
                    .append(" ").append(escapeHtml(c.getString("unit"))).append("</p>");
        }
        return html.toString();
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- work orders and complaints

    /** A project of the user's, by id. */
    private JSONObject myProject(JSONObject me, String projectId) {
        JSONObject project = project(projectId);
        if (!me.getJSONArray("projects").contains(projectId)) {
            throw new Refused("您未关联该小区");
        }
        return project;
    }

    /** Decodes base64 pictures, keeps them under /files/ and gives their URLs. */
    private JSONArray storePictures(List<String> pics) {
        JSONArray urls = new JSONArray();
        for (String pic : pics) {
            String data = pic.startsWith("data:") ? pic.substring(pic.indexOf(',') + 1) : pic;
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(data);
            } catch (IllegalArgumentException e) {
                throw new Refused("图片格式错误");
            }
            if (bytes.length == 0) {
                throw new Refused("图片格式错误");
            }
            String name = "upload_" + (++nextId) + ".jpg";
            files.put(name, bytes);
            urls.add(FILES_URL + name);
        }
        return urls;
    }

    private String number(String prefix, String id) {
        return prefix + new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis()) + id;
    }

    private Object applyService(JSONObject me, Map<String, List<String>> p) {
        JSONObject project = myProject(me, str(p, "projectId"));
        long type = num(p, "type", 0);
        long projectType = num(p, "projectType", 0);
        long reserveType = num(p, "reserveType", 1);
        long reserveTime = num(p, "reserveTime", 0);
        if (type != 1 && type != 2) {
            throw new Refused("请选择报修区域");
        }
        if (projectType < 1 || projectType > 8) {
            throw new Refused("请选择报修类别");
        }
        if (str(p, "address").isEmpty()) {
            throw new Refused("请填写详细地址");
        }
        if (str(p, "desc").isEmpty()) {
            throw new Refused("请填写问题描述");
        }
        if (reserveType == 2 && reserveTime <= 0) {
            throw new Refused("请选择预约时间");
        }
        JSONArray pics = storePictures(list(p, "pics"));
        long now = System.currentTimeMillis();
        String id = String.valueOf(++nextId);
        JSONObject w = new JSONObject(true);
        w.put("id", id);
        w.put("serviceNo", number("FW", id));
        w.put("projectId", project.getString("id"));
        w.put("user", me.getString("telephone"));
        w.put("type", type);
        w.put("projectType", projectType);
        w.put("status", 1);
        w.put("createTime", now);
        w.put("address", str(p, "address"));
        w.put("desc", str(p, "desc"));
        w.put("reserveType", reserveType);
        w.put("reserveTime", reserveType == 2 ? reserveTime : 0);
        w.put("applyPics", pics);
        w.put("handlePics", new JSONArray());
        w.put("assessPics", new JSONArray());
        completeOrder(w);
        JSONArray records = new JSONArray();
        records.add(record(me.getString("name"), me.getString("telephone"), 1, now, "提交报修申请"));
        w.put("records", records);
        orders.put(id, w);
        JSONObject result = new JSONObject(true);
        result.put("id", id);
        result.put("serviceNo", w.getString("serviceNo"));
        return result;
    }

    private Object applyComplaint(JSONObject me, Map<String, List<String>> p) {
        JSONObject project = myProject(me, str(p, "projectId"));
        if (str(p, "desc").isEmpty()) {
            throw new Refused("请填写投诉内容");
        }
        JSONArray pics = storePictures(list(p, "pics"));
        String id = String.valueOf(++nextId);
        JSONObject c = new JSONObject(true);
        c.put("id", id);
        c.put("serviceNo", number("TS", id));
        c.put("projectId", project.getString("id"));
        c.put("user", me.getString("telephone"));
        c.put("status", 1);
        c.put("time", System.currentTimeMillis());
        c.put("desc", str(p, "desc"));
        c.put("applyPics", pics);
        completeComplaint(c);
        complaints.put(id, c);
        JSONObject result = new JSONObject(true);
        result.put("id", id);
        result.put("serviceNo", c.getString("serviceNo"));
        return result;
    }

    /** The user's items of a project (projects), in the given statuses (status, repeated), paged. */
    private JSONArray orderList(Map<String, JSONObject> items, JSONObject me, Map<String, List<String>> p,
                                String timeKey, String[] keys) {
        String projectId = str(p, "projects");
        List<String> statuses = list(p, "status");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject o : items.values()) {
            if (me.getString("telephone").equals(o.getString("user"))
                    && (projectId.isEmpty() || projectId.equals(o.getString("projectId")))
                    && (statuses.isEmpty() || statuses.contains(o.getString("status")))
                    && inTime(o.getLongValue(timeKey), p)) {
                found.add(o);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject o : page(found, timeKey, p)) {
            JSONObject item = new JSONObject(true);
            for (String key : keys) {
                item.put(key, o.get(key));
            }
            list.add(item);
        }
        return list;
    }

    private JSONObject detail(Map<String, JSONObject> items, JSONObject me, String id, String missing) {
        JSONObject o = items.get(id);
        if (o == null || !me.getString("telephone").equals(o.getString("user"))) {
            throw new Refused(missing);
        }
        return o;
    }

    private Object evaluateService(JSONObject me, Map<String, List<String>> p) {
        JSONObject w = detail(orders, me, str(p, "serviceId"), "工单不存在");
        if (w.getIntValue("status") == 5) {
            throw new Refused("该工单已评价");
        }
        if (w.getIntValue("status") != 4) {
            throw new Refused("工单尚未处理完成，不能评价");
        }
        long assess = num(p, "assess", 0);
        long attitude = num(p, "attitude", 0);
        long responseTime = num(p, "responseTime", 0);
        if (assess < 1 || assess > 5 || attitude < 1 || attitude > 5 || responseTime < 1 || responseTime > 5) {
            throw new Refused("请为服务打分");
        }
        JSONArray pics = storePictures(list(p, "pics"));
        long now = System.currentTimeMillis();
        w.put("status", 5);
        w.put("assess", assess);
        w.put("attitude", attitude);
        w.put("responseTime", responseTime);
        w.put("assessDesc", str(p, "desc"));
        w.put("assessPics", pics);
        w.put("assessTime", now);
        w.getJSONArray("records").add(0, record(me.getString("name"), me.getString("telephone"), 5, now, str(p, "desc")));
        return null;
    }

    private Object evaluateComplaint(JSONObject me, Map<String, List<String>> p) {
        JSONObject c = detail(complaints, me, str(p, "serviceId"), "投诉不存在");
        if (c.getIntValue("status") == 3) {
            throw new Refused("该投诉已评价");
        }
        if (c.getIntValue("status") != 2) {
            throw new Refused("投诉尚未处理，不能评价");
        }
        long satisfaction = num(p, "satisfaction", 0);
        if (satisfaction < 1 || satisfaction > 4) {
            throw new Refused("请选择满意度");
        }
        JSONArray pics = storePictures(list(p, "pics"));
        c.put("status", 3);
        c.put("satisfaction", String.valueOf(satisfaction));
        c.put("assessDesc", str(p, "assessDesc"));
        c.put("assessPics", pics);
        return null;
    }
}
