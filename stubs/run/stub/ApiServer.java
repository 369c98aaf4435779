/* Stand-in for the app's API server (the real one can't be had): a small HTTP server on a
 * loopback port that answers Lib.uri + "/tools/index.ashx?action=..." like the real one, from a
 * seed data set held in this file (hospitals of areas 1 and 2, departments, doctors, members).
 * Actions: getareayy, getsks, getzjbyhd, login, ef, ggh; any other action is HTTP 404.
 * Parameters are read from the query string and from an application/x-www-form-urlencoded body
 * (UTF-8; the body wins on a clash). Replies are JSON arrays, UTF-8.
 * Use: ApiServer s = new ApiServer(); Lib.uri = s.start(); ... s.stop(); */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class ApiServer {

    // ---- seed data (read-only; members are copied per instance) ----

    /** {id, area, name, latitude, longitude} */
    private static final Object[][] HOSPITALS = {
        {1, 1, "市第一人民医院", 30.2741, 120.1551},
        {2, 1, "市中医院", 30.2587, 120.1702},
        {3, 1, "市第二人民医院", 30.2905, 120.1423},
        {4, 2, "县人民医院", 30.4210, 120.2987},
        {5, 2, "县妇幼保健院", 30.4133, 120.3102},
    };

    /** {id, hospital, group, name}; the rows of one hospital and one group are adjacent. */
    private static final Object[][] DEPARTMENTS = {
        {11, 1, "内科", "心血管内科"}, {12, 1, "内科", "消化内科"}, {13, 1, "内科", "呼吸内科"},
        {14, 1, "外科", "普通外科"}, {15, 1, "外科", "骨科"},
        {21, 2, "内科", "中医内科"}, {22, 2, "内科", "针灸推拿科"},
        {23, 2, "外科", "中医骨伤科"}, {24, 2, "外科", "肛肠科"},
        {31, 3, "内科", "神经内科"}, {32, 3, "内科", "内分泌科"},
        {33, 3, "外科", "泌尿外科"}, {34, 3, "外科", "神经外科"},
        {41, 4, "内科", "心血管内科"}, {42, 4, "内科", "呼吸内科"},
        {43, 4, "外科", "普通外科"}, {44, 4, "外科", "骨科"},
        {51, 5, "内科", "儿内科"}, {52, 5, "内科", "新生儿科"},
        {53, 5, "外科", "小儿外科"}, {54, 5, "外科", "乳腺外科"},
    };

    /** {id, department, name, title, intro, schedule}. Schedule: comma-separated codes, tens
     *  digit the period (1 上午, 2 下午, 3 夜晚), units digit the weekday (1 Mon .. 7 Sun). */
    private static final Object[][] DOCTORS = {
        {1, 11, "王静", "主任医师", "擅长心血管内科常见病、疑难病的诊治", "11,23,35"},
        {2, 11, "李俊", "副主任医师", "", ""},
        {3, 11, "张雪", "主治医师", "擅长心血管内科常见病、疑难病的诊治", "12,14,21,26,37"},
        {4, 12, "刘志强", "主任医师", "擅长消化内科常见病、疑难病的诊治", "13,15,33"},
        {5, 12, "陈婷", "副主任医师", "擅长消化内科常见病、疑难病的诊治", "21,22,24,25"},
        {6, 13, "杨晓东", "主任医师", "擅长呼吸内科常见病、疑难病的诊治", "31,32,33,34,35"},
        {7, 13, "黄秀英", "副主任医师", "", "16,17,26,27"},
        {8, 14, "赵伟", "主任医师", "", "11,12,13,14,15"},
        {9, 14, "吴玉兰", "副主任医师", "擅长普通外科常见病、疑难病的诊治", "22,24,36"},
        {10, 14, "周国庆", "主治医师", "擅长普通外科常见病、疑难病的诊治", "15,25,35,17"},
        {11, 15, "徐海燕", "主任医师", "擅长骨科常见病、疑难病的诊治", "11,23,35"},
        {12, 15, "孙洪涛", "副主任医师", "", ""},
        {13, 21, "马红", "主任医师", "擅长中医内科常见病、疑难病的诊治", "12,14,21,26,37"},
        {14, 21, "朱明", "副主任医师", "", "13,15,33"},
        {15, 21, "胡敏", "主治医师", "擅长中医内科常见病、疑难病的诊治", "21,22,24,25"},
        {16, 22, "郭斌", "主任医师", "擅长针灸推拿科常见病、疑难病的诊治", "31,32,33,34,35"},
        {17, 22, "何丹", "副主任医师", "擅长针灸推拿科常见病、疑难病的诊治", "16,17,26,27"},
        {18, 23, "高军", "主任医师", "擅长中医骨伤科常见病、疑难病的诊治", "11,12,13,14,15"},
        {19, 23, "林春梅", "副主任医师", "", "22,24,36"},
        {20, 24, "罗凯", "主任医师", "", "15,25,35,17"},
        {21, 24, "郑丽华", "副主任医师", "擅长肛肠科常见病、疑难病的诊治", "11,23,35"},
        {22, 31, "梁磊", "主任医师", "擅长神经内科常见病、疑难病的诊治", ""},
        {23, 31, "谢慧", "副主任医师", "", "12,14,21,26,37"},
        {24, 31, "宋建国", "主治医师", "擅长神经内科常见病、疑难病的诊治", "13,15,33"},
        {25, 32, "唐静", "主任医师", "擅长内分泌科常见病、疑难病的诊治", "21,22,24,25"},
        {26, 32, "许俊", "副主任医师", "擅长内分泌科常见病、疑难病的诊治", "31,32,33,34,35"},
        {27, 33, "韩雪", "主任医师", "擅长泌尿外科常见病、疑难病的诊治", "16,17,26,27"},
        {28, 33, "冯志强", "副主任医师", "", "11,12,13,14,15"},
        {29, 34, "邓婷", "主任医师", "", "22,24,36"},
        {30, 34, "曹晓东", "副主任医师", "擅长神经外科常见病、疑难病的诊治", "15,25,35,17"},
        {31, 41, "彭秀英", "主任医师", "擅长心血管内科常见病、疑难病的诊治", "11,23,35"},
        {32, 41, "曾伟", "副主任医师", "", ""},
        {33, 41, "肖玉兰", "主治医师", "擅长心血管内科常见病、疑难病的诊治", "12,14,21,26,37"},
        {34, 42, "田国庆", "主任医师", "擅长呼吸内科常见病、疑难病的诊治", "13,15,33"},
        {35, 42, "董海燕", "副主任医师", "擅长呼吸内科常见病、疑难病的诊治", "21,22,24,25"},
        {36, 43, "袁洪涛", "主任医师", "擅长普通外科常见病、疑难病的诊治", "31,32,33,34,35"},
        {37, 43, "潘红", "副主任医师", "", "16,17,26,27"},
        {38, 44, "于明", "主任医师", "", "11,12,13,14,15"},
        {39, 44, "蒋敏", "副主任医师", "擅长骨科常见病、疑难病的诊治", "22,24,36"},
        {40, 51, "蔡斌", "主任医师", "擅长儿内科常见病、疑难病的诊治", "15,25,35,17"},
        {41, 51, "余丹", "副主任医师", "", "11,23,35"},
        {42, 51, "杜军", "主治医师", "擅长儿内科常见病、疑难病的诊治", ""},
        {43, 52, "叶春梅", "主任医师", "擅长新生儿科常见病、疑难病的诊治", "12,14,21,26,37"},
        {44, 52, "程凯", "副主任医师", "擅长新生儿科常见病、疑难病的诊治", "13,15,33"},
        {45, 53, "苏丽华", "主任医师", "擅长小儿外科常见病、疑难病的诊治", "21,22,24,25"},
        {46, 53, "魏磊", "副主任医师", "", "31,32,33,34,35"},
        {47, 54, "吕慧", "主任医师", "", "16,17,26,27"},
        {48, 54, "丁建国", "副主任医师", "擅长乳腺外科常见病、疑难病的诊治", "11,12,13,14,15"},
    };

    /** {id, phone, password, name, sex, age, idcard, address, company} */
    private static final String[][] MEMBERS = {
        {"8", "13800000008", "123456", "张伟", "男", "35", "110101198901011234", "市中山路18号", "市自来水公司"},
        {"9", "13900000009", "abc123", "李娜", "女", "28", "11010119960202222X", "市解放路7号", "市第三中学"},
        {"10", "15000000010", "pass10", "王芳", "女", "", "330102198003033336", "", ""},
    };

    // ---- per-instance state ----

    /** member id -> {id, phone, password, name, sex, age, idcard, address, company} */
    private final Map<String, String[]> members = new LinkedHashMap<>();
    private final List<String> bookings = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public ApiServer() {
        for (String[] m : MEMBERS) members.put(m[0], m.clone());
    }

    /** Binds 127.0.0.1 on a free port, starts serving, and returns the base URI ("http://127.0.0.1:PORT"). */
    public String start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind the stub API server", e);
        }
        server.createContext("/tools/index.ashx", this::handle);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
        executor = null;
    }

    /** The bookings kept so far, one line each as printed on standard output. */
    public synchronized List<String> bookings() {
        return new ArrayList<>(bookings);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Map<String, String> p;
            try {
                p = new LinkedHashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            } catch (IllegalArgumentException e) { // malformed %-escape
                ex.sendResponseHeaders(400, -1);
                return;
            }
            String reply;
            try {
                reply = dispatch(p.getOrDefault("action", ""), p);
            } catch (RuntimeException e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
                return;
            }
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** The JSON reply for an action, or null for an unknown action. */
    private synchronized String dispatch(String action, Map<String, String> p) {
        switch (action) {
            case "getareayy": return getareayy(p.get("aid"));
            case "getsks": return getsks(p.get("hid"));
            case "getzjbyhd": return getzjbyhd(p.get("hdid"));
            case "login": return login(p.get("login"), p.get("pass"));
            case "ef": return ef(p);
            case "ggh": return ggh(p);
            default: return null;
        }
    }

    // ---- actions ----

    private String getareayy(String aid) {
        List<Object> out = new ArrayList<>();
        for (Object[] h : HOSPITALS)
            if (String.valueOf(h[1]).equals(trim(aid))) out.add(List.of(h[0], h[2]));
        return json(out);
    }

    private String getsks(String hid) {
        List<Object> out = new ArrayList<>();
        for (Object[] h : HOSPITALS)
            if (String.valueOf(h[0]).equals(trim(hid))) out.add(List.of(h[3], h[4]));
        if (out.isEmpty()) return "[]";
        for (Object[] d : DEPARTMENTS)
            if (String.valueOf(d[1]).equals(trim(hid))) out.add(List.of(d[0], d[2], d[3]));
        return json(out);
    }

    private String getzjbyhd(String hdid) {
        List<Object> out = new ArrayList<>();
        for (Object[] d : DOCTORS)
            if (String.valueOf(d[1]).equals(trim(hdid))) out.add(List.of(d[0], d[2], d[3], d[4], d[5]));
        return json(out);
    }

    private String login(String phone, String pass) {
        for (String[] m : members.values()) {
            if (!m[1].equals(trim(phone))) continue;
            if (!m[2].equals(pass)) return "[2]";
            return json(List.of(0, Integer.parseInt(m[0]), m[3], m[4], m[5], m[6], m[1], m[7], m[8]));
        }
        return "[1]";
    }

    private String ef(Map<String, String> p) {
        String[] m = members.get(trim(p.get("fmid")));
        if (m == null) return "[1]";
        String idcard = trim(p.get("idcard")).toUpperCase();
        String tel = trim(p.get("tel"));
        if (!idcard.matches("\\d{17}[\\dX]")) return "[2]";
        for (String[] o : members.values()) if (o != m && o[6].equals(idcard)) return "[3]";
        if (!tel.matches("1\\d{10}")) return "[4]";
        for (String[] o : members.values()) if (o != m && o[1].equals(tel)) return "[5]";
        String name = trim(p.get("name"));
        if (name.isEmpty()) return "[-1]";
        m[1] = tel;
        m[3] = name;
        m[4] = trim(p.get("sex"));
        m[5] = trim(p.get("age"));
        m[6] = idcard;
        m[7] = trim(p.get("address"));
        m[8] = trim(p.get("company"));
        return "[0]";
    }

    private String ggh(Map<String, String> p) {
        String fmid = trim(p.get("fmid")), hdid = trim(p.get("hdid")), date = trim(p.get("date"));
        if (!members.containsKey(fmid)) return "[1]";
        if (Arrays.stream(DEPARTMENTS).noneMatch(d -> String.valueOf(d[0]).equals(hdid))) return "[2]";
        if (!p.getOrDefault("p", "").matches("[123]") || !validDate(date)) return "[3]";
        String line = "booked: member " + fmid + " department " + hdid + " doctor " + trim(p.get("eid"))
                + " name " + trim(p.get("t")) + " period " + p.get("p") + " date " + date;
        bookings.add(line);
        System.out.println(line);
        return "[0]";
    }

    /** yyyyMMddHH, ten digits forming a real date and an hour 00-23. */
    private static boolean validDate(String s) {
        if (!s.matches("\\d{10}")) return false;
        try {
            LocalDate.of(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)),
                    Integer.parseInt(s.substring(6, 8)));
        } catch (DateTimeException e) {
            return false;
        }
        return Integer.parseInt(s.substring(8)) < 24;
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /** A list of numbers, strings and lists, as a JSON array. */
    private static String json(List<?> list) {
        return new JSONArray(list).toString();
    }
}
