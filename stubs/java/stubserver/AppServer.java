/*
 * Stands in for the app's server (the barter service's back end, which can't be had). A small HTTP
 * server on the JDK's com.sun.net.httpserver, JSON through Jackson: it answers every request code
 * of the app (the table in API.md) by its rules from the seed data in <stub.server.dir>/seed.json and the
 * state the requests build (users, tokens, SMS and email codes, offers, exchanges, coins, coin
 * records, feedback), kept in memory while it runs. The SMS gateway and the mail server are stood
 * in for by lines on the console: "SMS <mobile> <type> <code>" and "EMAIL <address> <code>".
 * It also serves the placeholder PNGs of <stub.server.dir>/img/ and the seed's plain pages.
 *
 * Run: AppServer.start(0) in tests (free port, stop() after), or main with a port (default 8080).
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

public class AppServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String API_PATH = "/bms/api/app/";
    private static final String SERVICE_PATH = "/bms/api/system/getServiceUrl";

    private final HttpServer http;
    private final File dir;
    private final SecureRandom random = new SecureRandom();

    // seed data (users are changed by the requests)
    private final List<Map<String, Object>> banners, catgs, areas, requests, projects, cars, users;
    private final Map<String, Object> pages;

    // state built by the requests
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();   // current token -> user_id
    private final Map<String, String> codes = new HashMap<String, String>();      // "SMS <mobile> <type>" / "EMAIL <address>" -> code
    private final List<Map<String, Object>> offers = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> houseExchanges = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> carExchanges = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> coinRecords = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
    private int seq;

    /** A refused request: its State and Msg. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int state;

        Fail(int state, String msg) {
            super(msg);
            this.state = state;
        }
    }

    /** A Result with its own Msg. */
    private static class Answer {
        final Object result;
        final String msg;

        Answer(Object result, String msg) {
            this.result = result;
            this.msg = msg;
        }
    }

    public static AppServer start(int port) {
        try {
            return new AppServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        AppServer server = start(port);
        System.out.println("App server stand-in: http://127.0.0.1:" + server.getPort() + SERVICE_PATH + "?");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    @SuppressWarnings("unchecked")
    private AppServer(int port) throws IOException {
        dir = new File(System.getProperty("stub.server.dir", "stubs/server"));
        Map<String, Object> seed = JSON.readValue(new File(dir, "seed.json"), Map.class);
        banners = list(seed.get("banners"));
        catgs = list(seed.get("catgs"));
        areas = list(seed.get("areas"));
        requests = list(seed.get("requests"));
        projects = list(seed.get("projects"));
        cars = list(seed.get("cars"));
        users = list(seed.get("users"));
        pages = seed.get("pages") == null ? new HashMap<String, Object>() : (Map<String, Object>) seed.get("pages");
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        for (Map<String, Object> r : requests) {
            // deadlines are relative to the day the server starts, so the open ones stay open
            r.put("deadline", LocalDate.now().plusDays(num(r.get("deadline_days"))).format(day) + " 18:00:00");
        }
        for (Map<String, Object> u : users) {
            u.put("password", passwordHash(str(u.get("password"))));
            List<Map<String, Object>> recs = list(u.remove("coin_records"));
            for (Map<String, Object> rec : recs) {
                Date when = new Date(System.currentTimeMillis() + num(rec.get("days")) * 86400000L);
                addCoinRecord(num(u.get("user_id")), str(rec.get("content")), num(rec.get("amount")), when);
            }
        }
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) {
                host = "127.0.0.1:" + getPort();
            }
            if (path.equals(SERVICE_PATH)) {
                Object body = map("code", 1, "data", map("serviceUrl", "http://" + host + API_PATH));
                send(ex, 200, "application/json;charset=UTF-8", JSON.writeValueAsBytes(body));
            } else if (path.startsWith(API_PATH) && "POST".equals(ex.getRequestMethod())) {
                String code = path.substring(API_PATH.length());
                send(ex, 200, "application/json;charset=UTF-8", JSON.writeValueAsBytes(api(code, host, readAll(ex.getRequestBody()))));
            } else if (path.startsWith("/img/") && path.substring(5).matches("[A-Za-z0-9_\\-]+\\.png")
                    && new File(dir, "img/" + path.substring(5)).isFile()) {
                send(ex, 200, "image/png", Files.readAllBytes(new File(dir, "img/" + path.substring(5)).toPath()));
            } else if (path.startsWith("/page/") && pages.get(path.substring(6)) instanceof Map) {
                Map<?, ?> page = (Map<?, ?>) pages.get(path.substring(6));
                String html = "<html><head><meta charset=\"utf-8\"><title>" + page.get("title") + "</title></head><body><h3>"
                        + page.get("title") + "</h3><p>" + page.get("body") + "</p></body></html>";
                send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain;charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    /** Reads {"Global":{…,"Token":…},"Data":{…}} and answers {"Basis":{State,Sign,Msg},"Result":…}. */
    private Map<String, Object> api(String code, String host, byte[] body) {
        int state = 200;
        String msg = "操作成功";
        Object result = "";
        try {
            JsonNode root = body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body);
            JsonNode global = object(root.get("Global"));
            JsonNode data = object(root.get("Data"));
            synchronized (this) {
                Object r = dispatch(code, host, data, text(global, "Token"));
                if (r instanceof Answer) {
                    msg = ((Answer) r).msg;
                    result = ((Answer) r).result;
                } else {
                    result = r;
                }
            }
        } catch (Fail f) {
            state = f.state;
            msg = f.getMessage();
        } catch (IOException e) {
            state = 400;
            msg = "请求格式错误";
        }
        System.out.println("API " + code + " " + state + " " + msg);
        return map("Basis", map("State", state, "Sign", "", "Msg", msg), "Result", result);
    }

    /** Global and Data may come as objects or as JSON text. */
    private static JsonNode object(JsonNode n) throws IOException {
        if (n == null || n.isNull()) {
            return JSON.createObjectNode();
        }
        return n.isTextual() ? (n.asText().trim().isEmpty() ? JSON.createObjectNode() : JSON.readTree(n.asText())) : n;
    }

    private Object dispatch(String code, String host, JsonNode d, String token) {
        switch (code) {
            case "100": return login(d, host);
            case "101": return register(d);
            case "102": return findPassword(d);
            case "103": return changePassword(d, token);
            case "104": return changePhone(d, token, host);
            case "105": return verifyEmail(d, token, host);
            case "110": return smsCode(d, token);
            case "111": return emailCode(d, token);
            case "200": return banners(host);
            case "201": return supplyRequests(d, host);
            case "202": return requestDetail(d, host);
            case "203": return supplyOffer(d, token);
            case "204": return houseProjects(d, host);
            case "206": return mayOffer(d, token);
            case "208": return carList(d, host);
            case "209": return projectDetail(d, host);
            case "210": return houseTypeDetail(d, host);
            case "211": return filters();
            case "300": return userMap(user(token), host);
            case "301": return editUser(d, token, host);
            case "302": return vipApplication(d, token, host);
            case "303": return coinRecordPage(d, token);
            case "304": return coins(token);
            case "305": return bidRecords(d, token);
            case "306": return exchangePage(houseExchanges, d, token, true);
            case "308": return exchange(d, token, true);
            case "309": return cancelExchange(houseExchanges, d, token, "20");
            case "310": return feedback(d, token);
            case "311": return exchange(d, token, false);
            case "312": return cancelExchange(carExchanges, d, token, "30");
            case "313": return exchangePage(carExchanges, d, token, false);
            case "314": return carPhotos(d, host);
            case "315": return contracts(d, token, host);
            default: throw new Fail(404, "未知的请求：" + code);
        }
    }

    // ---------------------------------------------------------------- users and codes

    private Object login(JsonNode d, String host) {
        Map<String, Object> u = userByMobile(text(d, "LoginName"));
        if (u == null) {
            throw new Fail(400, "该手机号未注册");
        }
        if (!text(d, "Password").equalsIgnoreCase(str(u.get("password")))) {
            throw new Fail(400, "密码错误");
        }
        endToken(u);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, num(u.get("user_id")));
        u.put("token", token);
        return new Answer(userMap(u, host), "登录成功");
    }

    private Object register(JsonNode d) {
        String mobile = text(d, "LoginName");
        checkMobile(mobile);
        if (userByMobile(mobile) != null) {
            throw new Fail(400, "该手机号已注册");
        }
        String password = text(d, "Password");
        checkPassword(password);
        useCode("SMS " + mobile + " 1", text(d, "Captcha"));
        int id = 0;
        for (Map<String, Object> u : users) {
            id = Math.max(id, num(u.get("user_id")));
        }
        users.add(map("user_id", id + 1, "mobile", mobile, "password", passwordHash(password),
                "nickname", "用户" + mobile.substring(mobile.length() - 4), "headimg", "", "email", "", "is_email_auth", false,
                "sex", 0, "is_vip", false, "vip_auth_status", 0, "province", "", "city", "", "area", "", "birth", "",
                "available", 0, "frozen", 0, "contracts", new ArrayList<Object>()));
        return new Answer("", "注册成功");
    }

    private Object findPassword(JsonNode d) {
        String mobile = text(d, "Mobile");
        Map<String, Object> u = userByMobile(mobile);
        if (u == null) {
            throw new Fail(400, "该手机号未注册");
        }
        checkPassword(text(d, "Psw"));
        useCode("SMS " + mobile + " 10", text(d, "Captcha"));
        u.put("password", passwordHash(text(d, "Psw")));
        return new Answer("", "密码已重置，请登录");
    }

    private Object changePassword(JsonNode d, String token) {
        Map<String, Object> u = user(token);
        if (!passwordHash(text(d, "Psw")).equals(u.get("password"))) {
            throw new Fail(400, "原密码错误");
        }
        checkPassword(text(d, "NPsw"));
        u.put("password", passwordHash(text(d, "NPsw")));
        endToken(u);
        return new Answer("", "密码已修改，请重新登录");
    }

    private Object changePhone(JsonNode d, String token, String host) {
        Map<String, Object> u = user(token);
        String mobile = text(d, "Mobile");
        checkMobile(mobile);
        if (userByMobile(mobile) != null) {
            throw new Fail(400, "该手机号已被使用");
        }
        useCode("SMS " + mobile + " 5", text(d, "Captcha"));
        u.put("mobile", mobile);
        return new Answer(userMap(u, host), "手机号已修改");
    }

    private Object verifyEmail(JsonNode d, String token, String host) {
        Map<String, Object> u = user(token);
        String email = text(d, "Email");
        useCode("EMAIL " + email, text(d, "Captcha"));
        u.put("email", email);
        u.put("is_email_auth", true);
        return new Answer(userMap(u, host), "邮箱已验证");
    }

    private Object smsCode(JsonNode d, String token) {
        String mobile = text(d, "Mobile");
        int type = num(text(d, "Type"));
        switch (type) {
            case 1:
                checkMobile(mobile);
                if (userByMobile(mobile) != null) {
                    throw new Fail(400, "该手机号已注册");
                }
                break;
            case 10:
                if (userByMobile(mobile) == null) {
                    throw new Fail(400, "该手机号未注册");
                }
                break;
            case 5:
                user(token);
                checkMobile(mobile);
                if (userByMobile(mobile) != null) {
                    throw new Fail(400, "该手机号已被使用");
                }
                break;
            case 15: case 20: case 25: case 30:
                mobile = str(user(token).get("mobile"));   // exchange codes go to the user's own mobile
                break;
            default:
                throw new Fail(400, "验证码类型错误");
        }
        sendCode("SMS " + mobile + " " + type);
        return new Answer("", "验证码已发送至" + mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4));
    }

    private Object emailCode(JsonNode d, String token) {
        user(token);
        String email = text(d, "Email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail(400, "邮箱格式不正确");
        }
        sendCode("EMAIL " + email);
        return new Answer("", "验证码已发送至邮箱" + email);
    }

    private Object editUser(JsonNode d, String token, String host) {
        Map<String, Object> u = user(token);
        u.put("nickname", text(d, "NickName"));
        u.put("sex", num(text(d, "Sex")));
        u.put("birth", text(d, "Birth"));
        u.put("province", text(d, "Province"));
        u.put("city", text(d, "City"));
        u.put("area", text(d, "Area"));
        return new Answer(userMap(u, host), "资料已保存");
    }

    private Object vipApplication(JsonNode d, String token, String host) {
        Map<String, Object> u = user(token);
        Map<String, Object> form = new LinkedHashMap<String, Object>();
        for (String k : new String[]{"CompanyName", "Contacts", "Mobile", "Address"}) {
            if (text(d, k).isEmpty()) {
                throw new Fail(400, "请填写完整的认证资料");
            }
            form.put(k, text(d, k));
        }
        form.put("created_time", now());
        u.put("vip_application", form);
        // 3: submitted, waiting for review; 12: a VIP's changed data waiting for review
        u.put("vip_auth_status", bool(u.get("is_vip")) ? 12 : 3);
        return new Answer(userMap(u, host), "认证资料已提交，等待审核");
    }

    /** The user map the app stores (SApplication.fillUserData reads every key). */
    private Map<String, Object> userMap(Map<String, Object> u, String host) {
        return map("Token", str(u.get("token")), "nickname", str(u.get("nickname")), "mobile", str(u.get("mobile")),
                "headimg", img(host, str(u.get("headimg"))), "user_id", num(u.get("user_id")), "email", str(u.get("email")),
                "sex", num(u.get("sex")), "is_vip", bool(u.get("is_vip")), "vip_auth_status", num(u.get("vip_auth_status")),
                "is_email_auth", bool(u.get("is_email_auth")), "province", str(u.get("province")), "city", str(u.get("city")),
                "area", str(u.get("area")), "birth", str(u.get("birth")), "coin_balance", num(u.get("available")));
    }

    /** The user whose current token this is; State 401 otherwise. */
    private Map<String, Object> user(String token) {
        if (token.isEmpty()) {
            throw new Fail(401, "请先登录");
        }
        Integer id = tokens.get(token);
        if (id == null) {
            throw new Fail(401, "账号状态过期或在其他手机登录，请重新登录");
        }
        for (Map<String, Object> u : users) {
            if (num(u.get("user_id")) == id) {
                return u;
            }
        }
        throw new Fail(401, "请先登录");
    }

    private Map<String, Object> userByMobile(String mobile) {
        for (Map<String, Object> u : users) {
            if (str(u.get("mobile")).equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private void endToken(Map<String, Object> u) {
        if (u.get("token") != null) {
            tokens.remove(str(u.get("token")));
        }
        u.put("token", null);
    }

    private static void checkMobile(String mobile) {
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail(400, "手机号码格式不正确");
        }
    }

    private static void checkPassword(String password) {
        if (!password.matches("[A-Za-z0-9]{6,16}")) {
            throw new Fail(400, "密码须为6-16位字母或数字");
        }
    }

    /** The stand-in for the SMS gateway and the mail server: the code goes to the console. */
    private void sendCode(String key) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, code);
        System.out.println(key + " " + code);
        System.out.flush();
    }

    /** The captcha must be the last code sent for key; it is used up by the request it passes. */
    private void useCode(String key, String captcha) {
        String code = codes.get(key);
        if (code == null || !code.equals(captcha.trim())) {
            throw new Fail(400, "验证码错误");
        }
        codes.remove(key);
    }

    /** ParameterUtils.ConvertTo32BitSHA1: SHA-1 (upper-case hex) of the reversed string with each char less one. */
    static String passwordHash(String s) {
        StringBuilder shifted = new StringBuilder();
        for (int k = s.length() - 1; k >= 0; k--) {
            shifted.append((char) (byte) (s.charAt(k) - 1));
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest(shifted.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- supply requests

    private Object banners(String host) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> b : banners) {
            rows.add(map("imgurl", img(host, str(b.get("img"))), "link_url", str(b.get("link_url")).replace("{host}", host)));
        }
        return rows;
    }

    private Object supplyRequests(JsonNode d, String host) {
        int ctgy = num(text(d, "CtgyID"));
        String area = text(d, "Area");
        String name = text(d, "Name");
        double[] range = range(text(d, "RangeNum"));
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : requests) {
            if ((ctgy != 0 && num(r.get("ctgy_id")) != ctgy) || (!area.isEmpty() && !area.equals(r.get("city")))
                    || !str(r.get("name")).contains(name) || !inRange(range, num(r.get("num")))) {
                continue;
            }
            Map<String, Object> row = pick(r, "id", "serial_no", "name", "city", "num", "unit", "deadline", "bid_count");
            row.put("img_url", img(host, str(r.get("img"))));
            rows.add(row);
        }
        return page(rows, d);
    }

    private Object requestDetail(JsonNode d, String host) {
        Map<String, Object> r = requestById(num(text(d, "ID")));
        List<String> imgs = new ArrayList<String>();
        for (Object name : list2(r.get("imgs"))) {
            imgs.add(img(host, str(name)));
        }
        if (imgs.isEmpty()) {
            imgs.add(img(host, str(r.get("img"))));
        }
        Map<String, Object> entity = pick(r, "id", "serial_no", "name", "city", "area", "unit", "deadline",
                "material_require", "specset", "model", "remarks", "bid_count");
        entity.put("num", num(r.get("num")));
        return map("imgs", imgs, "entity", entity);
    }

    private Object supplyOffer(JsonNode d, String token) {
        Map<String, Object> u = user(token);
        Map<String, Object> r = requestById(num(text(d, "BID")));
        if (LocalDate.parse(str(r.get("deadline")).substring(0, 10)).isBefore(LocalDate.now())) {
            throw new Fail(400, "该供货需求已截止");
        }
        if (offerOf(u, num(r.get("id"))) != null) {
            throw new Fail(400, "您已经提交过这个供货需求，不能重复提交");
        }
        int type = num(text(d, "Type"));
        if (type != 1 && type != 5) {
            throw new Fail(400, "请选择经营类型");
        }
        if (!text(d, "Supply").matches("\\d+(\\.\\d+)?")) {
            throw new Fail(400, "供货量不正确");
        }
        for (String k : new String[]{"Contacts", "Mobile"}) {
            if (text(d, k).isEmpty()) {
                throw new Fail(400, "请填写完整的供货信息");
            }
        }
        String quote = "供货量：" + text(d, "Supply") + str(r.get("unit"))
                + (text(d, "BrandName").isEmpty() ? "" : "，品牌：" + text(d, "BrandName")) + "，" + (type == 1 ? "厂家" : "经销商");
        Map<String, Object> o = map("user_id", u.get("user_id"), "bid_id", r.get("id"), "serial_no", serial("GY"),
                "quote_content", quote, "created_date", now(), "release_name", r.get("name"),
                "province", text(d, "Province"), "city", text(d, "City"), "state", -1);
        for (String k : new String[]{"Area", "Address", "BrandName", "Contacts", "Mobile", "Supply"}) {
            o.put(k, text(d, k));
        }
        o.put("Type", type);
        offers.add(o);
        r.put("bid_count", num(r.get("bid_count")) + 1);
        return new Answer("", "供货申请已提交");
    }

    private Object mayOffer(JsonNode d, String token) {
        Map<String, Object> u = user(token);
        return offerOf(u, num(requestById(num(text(d, "Id"))).get("id"))) == null;
    }

    private Object bidRecords(JsonNode d, String token) {
        Map<String, Object> u = user(token);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (int i = offers.size() - 1; i >= 0; i--) {
            Map<String, Object> o = offers.get(i);
            if (o.get("user_id").equals(u.get("user_id"))) {
                rows.add(pick(o, "serial_no", "quote_content", "created_date", "release_name", "province", "city", "state"));
            }
        }
        return page(rows, d);
    }

    private Map<String, Object> offerOf(Map<String, Object> u, int bidId) {
        for (Map<String, Object> o : offers) {
            if (o.get("user_id").equals(u.get("user_id")) && num(o.get("bid_id")) == bidId) {
                return o;
            }
        }
        return null;
    }

    private Map<String, Object> requestById(int id) {
        for (Map<String, Object> r : requests) {
            if (num(r.get("id")) == id) {
                return r;
            }
        }
        throw new Fail(400, "该供货需求不存在");
    }

    private Object filters() {
        return map("catgs", catgs, "areas", areas);
    }

    // ---------------------------------------------------------------- houses and cars

    private Object houseProjects(JsonNode d, String host) {
        String area = text(d, "Area");
        String name = text(d, "Name");
        double[] range = range(text(d, "RangeNum"));
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : projects) {
            if ((!area.isEmpty() && !area.equals(p.get("city"))) || !str(p.get("name")).contains(name)
                    || !inRange(range, num(p.get("avg_price")))) {
                continue;
            }
            Map<String, Object> row = pick(p, "id", "name", "avg_price", "type_path_name", "province", "city");
            row.put("img_url", img(host, str(p.get("img"))));
            rows.add(row);
        }
        return page(rows, d);
    }

    private Object projectDetail(JsonNode d, String host) {
        Map<String, Object> p = null;
        for (Map<String, Object> x : projects) {
            if (num(x.get("id")) == num(text(d, "Id"))) {
                p = x;
            }
        }
        if (p == null) {
            throw new Fail(400, "该楼盘不存在");
        }
        // num_bedroom lists the bedroom counts of the house types ("2,3,4"); more than five is 10
        TreeSet<Integer> bedrooms = new TreeSet<Integer>();
        List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> h : list(p.get("house_types"))) {
            bedrooms.add(num(h.get("bedrooms")) > 5 ? 10 : num(h.get("bedrooms")));
            Map<String, Object> row = pick(h, "photoid", "name", "coin_count", "avg_price", "house_type", "facing", "floor_area", "is_sell_out");
            row.put("thmimg_src", img(host, str(h.get("img"))));
            row.put("url", img(host, str(h.get("img"))));
            types.add(row);
        }
        StringBuilder nums = new StringBuilder();
        for (Integer n : bedrooms) {
            nums.append(nums.length() == 0 ? "" : ",").append(n);
        }
        Map<String, Object> entity = pick(p, "id", "name", "avg_price", "type_path_name", "province", "city", "area",
                "deliver_criterion", "developer_name");
        entity.put("num_bedroom", nums.toString());
        List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> ph : list(p.get("photos"))) {
            photos.add(map("type", str(ph.get("type")), "url", img(host, str(ph.get("img"))), "thmimg_src", img(host, str(ph.get("img")))));
        }
        return map("imgs", map("entity", entity, "house_types", types, "photos", photos));
    }

    private Object houseTypeDetail(JsonNode d, String host) {
        Map<String, Object> h = houseTypeById(num(text(d, "Id")));
        List<String> imgs = new ArrayList<String>();
        for (Object name : list2(h.get("imgs"))) {
            imgs.add(img(host, str(name)));
        }
        if (imgs.isEmpty()) {
            imgs.add(img(host, str(h.get("img"))));
        }
        return map("entity", pick(h, "photoid", "name", "intro"), "imgs", imgs);
    }

    private Object carList(JsonNode d, String host) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : cars) {
            Map<String, Object> row = pick(c, "id", "name", "need_coin");
            row.put("img_url", img(host, str(c.get("img"))));
            rows.add(row);
        }
        return page(rows, d);
    }

    private Object carPhotos(JsonNode d, String host) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> ph : list(carById(num(text(d, "Id"))).get("photos"))) {
            rows.add(map("type", str(ph.get("type")), "url", img(host, str(ph.get("img")))));
        }
        return rows;
    }

    /** A house type by photoid; its project's name is noted on it as project_name. */
    private Map<String, Object> houseTypeById(int photoid) {
        for (Map<String, Object> p : projects) {
            for (Map<String, Object> h : list(p.get("house_types"))) {
                if (num(h.get("photoid")) == photoid) {
                    h.put("project_name", p.get("name"));
                    return h;
                }
            }
        }
        throw new Fail(400, "该户型不存在");
    }

    private Map<String, Object> carById(int id) {
        for (Map<String, Object> c : cars) {
            if (num(c.get("id")) == id) {
                return c;
            }
        }
        throw new Fail(400, "该车辆不存在");
    }

    // ---------------------------------------------------------------- coins and exchanges

    /** 308 (a house type) and 311 (a car): the price moves from available to frozen, a record in state 0. */
    private Object exchange(JsonNode d, String token, boolean house) {
        Map<String, Object> u = user(token);
        Map<String, Object> item = house ? houseTypeById(num(text(d, "Id"))) : carById(num(text(d, "Id")));
        int price = num(item.get(house ? "coin_count" : "need_coin"));
        if (house && bool(item.get("is_sell_out"))) {
            throw new Fail(400, "该户型已售罄");
        }
        if (price > num(u.get("available"))) {
            throw new Fail(400, "易货币不足");
        }
        useCode("SMS " + u.get("mobile") + " " + (house ? "15" : "25"), text(d, "Captcha"));
        u.put("available", num(u.get("available")) - price);
        u.put("frozen", num(u.get("frozen")) + price);
        List<Map<String, Object>> records = house ? houseExchanges : carExchanges;
        String what = house ? item.get("project_name") + " " + item.get("name") : str(item.get("name"));
        String content = (house ? item.get("name") + " " + item.get("house_type") + " " + item.get("floor_area") + "平米" : what)
                + "，冻结易货币" + price;
        records.add(map("id", houseExchanges.size() + carExchanges.size() + 1, "user_id", u.get("user_id"),
                "serial_no", serial(house ? "FC" : "QC"), "created_time", now(), "project_name", str(item.get("project_name")),
                "content", content, "state", 0, "coins", price, "what", what));
        addCoinRecord(num(u.get("user_id")), (house ? "兑换房产冻结：" : "兑换汽车冻结：") + what, -price, new Date());
        return new Answer("", "兑换申请已提交");
    }

    /** 309 and 312: only a record in state 0; state 2 and the coins back to available. */
    private Object cancelExchange(List<Map<String, Object>> records, JsonNode d, String token, String type) {
        Map<String, Object> u = user(token);
        Map<String, Object> e = null;
        for (Map<String, Object> x : records) {
            if (num(x.get("id")) == num(text(d, "Id")) && x.get("user_id").equals(u.get("user_id"))) {
                e = x;
            }
        }
        if (e == null) {
            throw new Fail(400, "兑换记录不存在");
        }
        if (num(e.get("state")) != 0) {
            throw new Fail(400, "该兑换申请不能取消");
        }
        useCode("SMS " + u.get("mobile") + " " + type, text(d, "Captcha"));
        int coins = num(e.get("coins"));
        e.put("state", 2);
        u.put("frozen", num(u.get("frozen")) - coins);
        u.put("available", num(u.get("available")) + coins);
        addCoinRecord(num(u.get("user_id")), "取消兑换返还：" + e.get("what"), coins, new Date());
        return new Answer("", "兑换申请已取消");
    }

    private Object exchangePage(List<Map<String, Object>> records, JsonNode d, String token, boolean house) {
        Map<String, Object> u = user(token);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (int i = records.size() - 1; i >= 0; i--) {
            Map<String, Object> e = records.get(i);
            if (e.get("user_id").equals(u.get("user_id"))) {
                rows.add(house ? pick(e, "id", "serial_no", "created_time", "project_name", "content", "state")
                        : pick(e, "id", "serial_no", "created_time", "content", "state"));
            }
        }
        return page(rows, d);
    }

    private Object coins(String token) {
        Map<String, Object> u = user(token);
        return map("available_amount", num(u.get("available")), "ex_change_freeze_amount", num(u.get("frozen")));
    }

    private Object coinRecordPage(JsonNode d, String token) {
        Map<String, Object> u = user(token);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (int i = coinRecords.size() - 1; i >= 0; i--) {
            Map<String, Object> c = coinRecords.get(i);
            if (c.get("user_id").equals(u.get("user_id"))) {
                rows.add(pick(c, "serial_no", "created_time", "content", "amount"));
            }
        }
        return page(rows, d);
    }

    private void addCoinRecord(int userId, String content, int amount, Date when) {
        coinRecords.add(map("user_id", userId, "serial_no", serial("YB"),
                "created_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(when), "content", content, "amount", amount));
    }

    private Object feedback(JsonNode d, String token) {
        String content = text(d, "Content").trim();
        if (content.isEmpty()) {
            throw new Fail(400, "请输入反馈内容");
        }
        Integer id = token.isEmpty() ? null : tokens.get(token);
        feedback.add(map("user_id", id == null ? 0 : id, "content", content, "created_time", now()));
        return new Answer("", "感谢您的反馈，我们会尽快处理");
    }

    private Object contracts(JsonNode d, String token, String host) {
        Map<String, Object> u = user(token);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        if (bool(u.get("is_vip"))) {
            for (Object name : list2(u.get("contracts"))) {
                rows.add(map("url", img(host, str(name))));
            }
        }
        return page(rows, d);
    }

    // ---------------------------------------------------------------- helpers

    /** Page Index (from 0) of Size rows (10 when missing). */
    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, JsonNode d) {
        int size = num(text(d, "Size"));
        if (size <= 0) {
            size = 10;
        }
        long from = Math.max(0, num(text(d, "Index"))) * (long) size;
        if (from >= rows.size()) {
            return new ArrayList<Map<String, Object>>();
        }
        return new ArrayList<Map<String, Object>>(rows.subList((int) from, (int) Math.min(rows.size(), from + size)));
    }

    /** RangeNum "a-b" (inclusive); "" or anything else is no filter. */
    private static double[] range(String s) {
        if (!s.matches("\\d+(\\.\\d+)?-\\d+(\\.\\d+)?")) {
            return null;
        }
        String[] p = s.split("-");
        return new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])};
    }

    private static boolean inRange(double[] range, double v) {
        return range == null || (v >= range[0] && v <= range[1]);
    }

    /** A map of key, value, key, value… in that order. */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> pick(Map<String, Object> src, String... keys) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String k : keys) {
            m.put(k, src.get(k) == null ? "" : src.get(k));
        }
        return m;
    }

    private static String img(String host, String name) {
        return name.isEmpty() ? "" : "http://" + host + "/img/" + name + ".png";
    }

    private String serial(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ++seq);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A Data field as text ("" when missing or null). */
    private static String text(JsonNode n, String key) {
        JsonNode v = n.get(key);
        return v == null || v.isNull() ? "" : v.asText();
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private static int num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return (int) Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean bool(Object o) {
        return Boolean.parseBoolean(str(o));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) {
        return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
    }

    private static List<?> list2(Object o) {
        return o instanceof List ? (List<?>) o : new ArrayList<Object>();
    }
}
