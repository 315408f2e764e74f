// Stand-in for the school screening server the app posts to (its hosts in the code are
// placeholders): a small working server on loopback, built on the JDK's com.sun.net.httpserver.
// It loads schools' accounts, classes, students and keypad whitelist from a seed file (JSON, see
// src/test/resources/school_seed.json), keeps them and the submitted reports in memory, and
// answers the app's form POSTs in the {status, msg, obj} envelope (status 1 = OK).
// Endpoints: /android/school/{login, getInfoSch, getInfoClass, getInfoGrade, selectClass, getNum,
// getHis, addReport, addReportForAuto} and /app/bluetooth/getList.
// The app reaches it when the system property "school.host" names it (me.fhq.basekits.common.HttpUtils).
// Run alone: java schoolserver.SchoolServer <seed.json> [port]
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SchoolServer {
    /** Report parameters that name who and where rather than a measured value. */
    private static final Set<String> NOT_VALUES = Set.of("scid", "grid", "rid", "devtype", "gat");

    private final HttpServer server;
    private final JsonArray accounts;
    private final JsonArray classes;
    private final JsonArray students;
    private final JsonArray keypads;
    /** Last report per student id. */
    private final Map<Integer, Map<String, String>> reports = new HashMap<>();

    private SchoolServer(JsonObject seed, int port) throws IOException {
        accounts = seed.getAsJsonArray("accounts");
        classes = seed.getAsJsonArray("classes");
        students = seed.getAsJsonArray("students");
        keypads = seed.getAsJsonArray("keypads");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static SchoolServer start(InputStream seed, int port) throws IOException {
        JsonObject json = JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        return new SchoolServer(json, port);
    }

    public static void main(String[] args) throws IOException {
        try (InputStream in = new FileInputStream(args[0])) {
            SchoolServer s = start(in, args.length > 1 ? Integer.parseInt(args[1]) : 8090);
            System.out.println("school server at " + s.url());
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last report the app submitted for a student, or null. */
    public synchronized Map<String, String> report(int studentId) {
        return reports.get(studentId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = form(exchange);
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        JsonObject answer;
        synchronized (this) {
            answer = answer(name, p);
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String name, Map<String, String> p) {
        switch (name) {
            case "login":
                return login(p.get("account"), p.get("pwd"));
            case "getInfoSch":
                return getInfoSch(num(p.get("scid")));
            case "getInfoClass":
                return getInfoClass(num(p.get("scid")));
            case "getInfoGrade":
                return getInfoGrade(num(p.get("scid")), p.get("gname"));
            case "selectClass":
                return selectClass(num(p.get("scid")), num(p.get("grid")));
            case "getNum":
                return getNum(num(p.get("scid")), num(p.get("grid")));
            case "getHis":
                return getHis(num(p.get("rid")));
            case "addReport":
            case "addReportForAuto":
                return addReport(p);
            case "getList":
                JsonObject page = new JsonObject();
                page.add("list", keypads);
                page.addProperty("total", keypads.size());
                return ok(page);
            default:
                return null;
        }
    }

    private JsonObject login(String account, String pwd) {
        for (JsonElement e : accounts) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("account").getAsString().equals(account)) {
                if (a.get("pwd").getAsString().equals(pwd)) {
                    JsonObject r = envelope(1, "登录成功");
                    r.addProperty("obj", a.get("id").getAsInt());
                    return r;
                }
                return fail("密码错误");
            }
        }
        return fail("账号不存在");
    }

    private JsonObject getInfoSch(int scid) {
        JsonObject a = account(scid);
        if (a == null) {
            return fail("账号不存在");
        }
        int tested = 0;
        int untested = 0;
        int classCount = 0;
        for (JsonElement c : classes) {
            if (c.getAsJsonObject().get("scid").getAsInt() == scid) {
                classCount++;
                int[] n = counts(c.getAsJsonObject().get("id").getAsInt());
                tested += n[0];
                untested += n[1];
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("id", scid);
        info.addProperty("cname", a.get("cname").getAsString());
        info.addProperty("scname", a.get("scname").getAsString());
        info.addProperty("num1", tested);
        info.addProperty("num2", untested);
        info.addProperty("num3", classCount);
        return ok(info);
    }

    private JsonObject getInfoClass(int scid) {
        Set<String> names = new LinkedHashSet<>();
        for (JsonElement c : classes) {
            if (c.getAsJsonObject().get("scid").getAsInt() == scid) {
                names.add(c.getAsJsonObject().get("gname").getAsString());
            }
        }
        JsonArray list = new JsonArray();
        for (String n : names) {
            JsonObject g = new JsonObject();
            g.addProperty("gname", n);
            list.add(g);
        }
        return ok(list);
    }

    /** The classes of one grade; "全部" (all) or no name gives every class of the school. */
    private JsonObject getInfoGrade(int scid, String gname) {
        boolean all = gname == null || gname.isEmpty() || "全部".equals(gname);
        JsonArray list = new JsonArray();
        for (JsonElement e : classes) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("scid").getAsInt() == scid && (all || c.get("gname").getAsString().equals(gname))) {
                list.add(gradeInfo(c));
            }
        }
        return ok(list);
    }

    private JsonObject selectClass(int scid, int grid) {
        JsonObject c = klass(grid);
        if (c == null || c.get("scid").getAsInt() != scid) {
            return fail("班级不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : students) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("grid").getAsInt() == grid) {
                list.add(withReport(s));
            }
        }
        return ok(list);
    }

    private JsonObject getNum(int scid, int grid) {
        JsonObject c = klass(grid);
        if (c == null || c.get("scid").getAsInt() != scid) {
            return fail("班级不存在");
        }
        return ok(gradeInfo(c));
    }

    /** The student's last report, or "" when there is none. */
    private JsonObject getHis(int rid) {
        for (JsonElement e : students) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("id").getAsInt() == rid) {
                if (reports.containsKey(rid)) {
                    return ok(withReport(s));
                }
                break;
            }
        }
        JsonObject r = envelope(1, "");
        r.addProperty("obj", "");
        return r;
    }

    private JsonObject addReport(Map<String, String> p) {
        int rid = num(p.get("rid"));
        JsonObject student = null;
        for (JsonElement e : students) {
            if (e.getAsJsonObject().get("id").getAsInt() == rid) {
                student = e.getAsJsonObject();
            }
        }
        if (student == null || student.get("grid").getAsInt() != num(p.get("grid"))) {
            return fail("学生不存在");
        }
        reports.put(rid, new LinkedHashMap<>(p));
        return envelope(1, "提交成功");
    }

    private JsonObject withReport(JsonObject student) {
        JsonObject s = student.deepCopy();
        Map<String, String> report = reports.get(s.get("id").getAsInt());
        if (report != null) {
            for (Map.Entry<String, String> v : report.entrySet()) {
                if (!NOT_VALUES.contains(v.getKey())) {
                    try {
                        s.addProperty(v.getKey(), Double.parseDouble(v.getValue()));
                    } catch (NumberFormatException ignored) {
                        // not a number: not a value StudentInfo holds
                    }
                }
            }
        }
        return s;
    }

    private JsonObject gradeInfo(JsonObject c) {
        int[] n = counts(c.get("id").getAsInt());
        JsonObject g = new JsonObject();
        g.addProperty("id", c.get("id").getAsInt());
        g.addProperty("gname", c.get("gname").getAsString());
        g.addProperty("cname", c.get("cname").getAsString());
        g.addProperty("num1", n[0]);
        g.addProperty("num2", n[1]);
        return g;
    }

    /** {tested, untested} students of a class: tested means a report was submitted. */
    private int[] counts(int grid) {
        int tested = 0;
        int untested = 0;
        for (JsonElement e : students) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("grid").getAsInt() == grid) {
                if (reports.containsKey(s.get("id").getAsInt())) {
                    tested++;
                } else {
                    untested++;
                }
            }
        }
        return new int[]{tested, untested};
    }

    private JsonObject account(int id) {
        for (JsonElement e : accounts) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject klass(int id) {
        for (JsonElement e : classes) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject envelope(int status, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("msg", msg);
        return r;
    }

    private static JsonObject ok(JsonElement obj) {
        JsonObject r = envelope(1, "");
        r.add("obj", obj);
        return r;
    }

    private static JsonObject fail(String msg) {
        JsonObject r = envelope(0, msg);
        r.addProperty("obj", "");
        return r;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return p;
    }
}
