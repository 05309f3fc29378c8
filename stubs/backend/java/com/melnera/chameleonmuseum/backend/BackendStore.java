/*
 * Stand-in for the app's backend (and its SMS gateway): the data and the state behind BackendServer.
 * Venues, courses with their classes, the banner, articles, pages and the seeded users with their children and
 * paid orders come from seed.json; class dates there are day offsets (negative for classes already held) from the day
 * the store is made. Users, tokens, SMS codes, children, uploads and orders live in memory while it runs.
 * Every answer is the app's envelope {code, msg, data}; "0000" is success.
 */
package com.melnera.chameleonmuseum.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class BackendStore {
    static final String OK = "0000", NEED_LOGIN = "1001", BAD_REQUEST = "1002", REFUSED = "1003", NOT_FOUND = "1004";
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] WEEK_DAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /** Endpoints answered only with a valid token; those in LOGIN_LISTS answer an empty list when refused. */
    static final Set<String> LOGIN_LISTS = Set.of("GET user/course/order/list", "GET user/course/class/schedule",
            "GET user/course/class/schedule/detail");
    static final Set<String> NEEDS_LOGIN = Set.of("GET user/course/order/list", "GET user/course/class/schedule",
            "GET user/course/class/schedule/detail", "GET user/course/class/apply", "POST user/course/class/apply/submit",
            "POST user/course/pay/submission", "POST user/course/pay/result", "POST user/child/add", "POST user/child/update",
            "POST user/fileupload/portrait/child", "POST user/fileupload/portrait/user", "GET user/profile",
            "POST user/modify/nickname");

    static class Request {
        String method, path, token;
        Map<String, String> query = new HashMap<>();
        JSONObject body = new JSONObject();
        Map<String, Part> parts = new HashMap<>();

        String q(String key) { return query.getOrDefault(key, ""); }
    }

    static class Part { String name, filename, type; byte[] bytes; }

    static class User { int id; String mobile, pwd, nickName, portrait = ""; List<Child> children = new ArrayList<>(); }

    static class Child { int id; String name, idNum, portrait = "", created; }

    /** One class (a dated session of a course). */
    static class Session { int id, applied; LocalDate date; String start, end; JSONObject course, venue; }

    static class Order {
        String orderNo, wexin, created, payId = "", payChannel = "", tradeNo = "";
        User user; Session session; List<Integer> childIds, parentIds; BigDecimal price; boolean paid; int checkStatus;
    }

    static class Sms { String purpose, code; long expires; }

    static class Upload { String type; byte[] bytes; }

    final JSONObject seed;
    final LocalDate today = LocalDate.now(ZONE);
    final int pageSize;
    String baseUrl = "/";
    final Map<Integer, JSONObject> venues = new LinkedHashMap<>();
    final Map<String, JSONObject> courses = new LinkedHashMap<>();
    final Map<Integer, Session> sessions = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    int userSeq, childSeq, orderSeq, uploadSeq;

    BackendStore(String seedJson) {
        seed = JSON.parseObject(seedJson);
        pageSize = seed.getIntValue("pageSize");
        for (Object v : seed.getJSONArray("venues")) venues.put(((JSONObject) v).getInteger("id"), (JSONObject) v);
        for (Object o : seed.getJSONArray("courses")) {
            JSONObject c = (JSONObject) o;
            courses.put(c.getString("courseId"), c);
            for (Object k : c.getJSONArray("classes")) {
                JSONObject j = (JSONObject) k;
                Session s = new Session();
                s.id = j.getIntValue("classId");
                s.date = today.plusDays(j.getIntValue("day"));
                s.start = j.getString("start");
                s.end = j.getString("end");
                s.applied = j.getIntValue("applied");
                s.course = c;
                s.venue = venues.get(c.getInteger("venueId"));
                sessions.put(s.id, s);
            }
        }
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            User user = addUser(u.getString("mobile"), u.getString("pwd"), u.getString("nickName"));
            for (Object c : u.getJSONArray("children")) addChild(user, ((JSONObject) c).getString("name"), ((JSONObject) c).getString("idNum"));
            // the order history: paid orders for all the user's children, each marked checked in or not
            for (Object h : u.getJSONArray("orders")) {
                JSONObject j = (JSONObject) h;
                Order paid = addOrder(user, sessions.get(j.getIntValue("classId")), j.getString("wexin"),
                        user.children.stream().map(c -> c.id).collect(Collectors.toList()), new ArrayList<>());
                paid.paid = true;
                paid.checkStatus = j.getIntValue("checkStatus");
            }
        }
    }

    // ---- envelope and helpers

    static JSONObject answer(String code, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        o.put("data", data);
        return o;
    }

    static JSONObject ok(String msg, Object data) { return answer(OK, msg, data); }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** Image paths in the seed are relative ("img/x.png"); the app gets them on this server. */
    String url(String path) { return path == null || path.isEmpty() || path.startsWith("http") ? path : baseUrl + path; }

    <T> List<T> page(List<T> all, String pageNum) {
        int p = Math.max(1, parseInt(pageNum, 1));
        int from = Math.min(all.size(), (p - 1) * pageSize);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    static int parseInt(Object s, int fallback) {
        try { return Integer.parseInt(String.valueOf(s).trim()); } catch (NumberFormatException e) { return fallback; }
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String now() { return LocalDateTime.now(ZONE).format(STAMP); }

    static String hm(String time) { return time.substring(0, 5); }

    String classTime(Session s) { return s.date + " " + hm(s.start) + "-" + hm(s.end); }

    /** Sessions not over yet, in date order. */
    List<Session> upcoming(Predicate<Session> filter) {
        return sessions.values().stream().filter(s -> !s.date.isBefore(today)).filter(filter)
                .sorted(Comparator.comparing((Session s) -> s.date).thenComparing(s -> s.start)).collect(Collectors.toList());
    }

    // ---- dispatch

    synchronized JSONObject handle(Request r) {
        String key = r.method + " " + r.path;
        User u = r.token == null ? null : tokens.get(r.token);
        if (NEEDS_LOGIN.contains(key) && u == null) {
            Object data = LOGIN_LISTS.contains(key) ? new JSONArray()
                    : key.equals("GET user/course/class/apply") ? obj("children", new JSONArray(), "parents", new JSONArray()) : null;
            return answer(NEED_LOGIN, "请先登录", data);
        }
        switch (key) {
            case "GET sys/sms/verify-code/user/login": return sendCode(r.q("mobile"), "login");
            case "GET sys/sms/verify-code/user/registration": return sendCode(r.q("mobile"), "registration");
            case "POST user/registration": return register(r.body);
            case "POST user/login": return login(r.body);
            case "POST user/login-code": return loginWithCode(r.body);
            case "GET sys/region/info": return ok("ok", seed.getJSONArray("cities").toJSONString());
            case "GET user/course/open-city": return ok("ok", openCities());
            case "GET user/homepage/banner": return ok("ok", obj("banner", url(seed.getString("banner"))));
            case "GET user/homepage/course": return ok("ok", page(classItems(""), r.q("pageNum")));
            case "GET user/course/class/list": return ok("ok", page(classItems(r.q("cityId")), r.q("pageNum")));
            case "GET user/venue/list": return venueList(r);
            case "GET user/venue/detail": return venueDetail(r.q("venueId"));
            case "GET user/venue/album": return venueAlbum(r.q("venueId"));
            case "GET user/venue/class/list": return venueCourses(r.q("venueId"), r.q("pageNum"));
            case "GET user/course/class/detail": return classDetail(r.q("classId"));
            case "GET user/course/classes-info": return courseClasses(r.q("courseId"));
            case "GET user/course/class/apply": return applyDetail(u, r.q("classId"));
            case "POST user/course/class/apply/submit": return submitApply(u, r.body);
            case "POST user/course/pay/submission": return submitPayment(u, r.body);
            case "POST user/course/pay/result": return payResult(u, r.body);
            case "GET user/course/order/list": return orderList(u, r.q("status"), r.q("pageNum"));
            case "GET user/course/class/schedule": return ok("ok", schedule(u));
            case "GET user/course/class/schedule/detail": return scheduleDetail(u, r.q("date"));
            case "POST user/child/add": return addChild(u, r.body);
            case "POST user/child/update": return updateChild(u, r.body);
            case "POST user/fileupload/portrait/child": return uploadChildPortrait(u, r.parts);
            case "POST user/fileupload/portrait/user": return uploadUserPortrait(u, r.parts);
            case "GET user/profile": return ok("ok", profile(u));
            case "POST user/modify/nickname": return modifyNickname(u, r.body.getString("name"));
            case "GET user/infomation/list": return ok("ok", page(articles(), r.q("pageNum")));
            case "GET user/infomation/detail": return article(r.q("id"));
            default: return null;
        }
    }

    // ---- SMS, registration, login

    JSONObject sendCode(String mobile, String purpose) {
        if (!mobile.matches("1\\d{10}")) return answer(BAD_REQUEST, "请输入正确的手机号", null);
        if (purpose.equals("registration") && users.containsKey(mobile)) return answer(REFUSED, "该手机号已注册，请直接登录", null);
        if (purpose.equals("login") && !users.containsKey(mobile)) return answer(REFUSED, "该手机号未注册，请先注册", null);
        Sms s = new Sms();
        s.purpose = purpose;
        s.code = String.format("%06d", random.nextInt(1_000_000));
        s.expires = System.currentTimeMillis() + 10 * 60_000;
        sms.put(purpose + ":" + mobile, s);
        lastSms.put(mobile, s.code);
        // No text message is sent here. The code is only printed and kept in lastSms, which
        // lastSmsCode reads.
        System.out.println("[SMS] to " + mobile + " (" + purpose + "): verification code " + s.code);
        return ok("验证码已发送", null);
    }

    /** A code is good once, for its purpose, within ten minutes. */
    boolean takeCode(String mobile, String purpose, String code) {
        Sms s = sms.get(purpose + ":" + mobile);
        if (s == null || s.expires < System.currentTimeMillis() || !s.code.equals(code)) return false;
        sms.remove(purpose + ":" + mobile);
        return true;
    }

    JSONObject register(JSONObject b) {
        String mobile = b.getString("mobile"), pwd = b.getString("pwd"), name = b.getString("nickName");
        if (mobile == null || !mobile.matches("1\\d{10}")) return answer(BAD_REQUEST, "请输入正确的手机号", null);
        if (users.containsKey(mobile)) return answer(REFUSED, "该手机号已注册，请直接登录", null);
        if (pwd == null || pwd.isEmpty() || name == null || name.trim().isEmpty()) return answer(BAD_REQUEST, "请填写昵称和密码", null);
        if (!takeCode(mobile, "registration", b.getString("code"))) return answer(REFUSED, "验证码错误或已过期", null);
        addUser(mobile, pwd, name.trim());
        return ok("注册成功", null);
    }

    JSONObject login(JSONObject b) {
        User u = users.get(b.getString("mobile"));
        if (u == null || !u.pwd.equals(b.getString("pwd"))) return answer(REFUSED, "手机号或密码错误", null);
        return issueToken(u);
    }

    JSONObject loginWithCode(JSONObject b) {
        User u = users.get(b.getString("mobile"));
        if (u == null) return answer(REFUSED, "该手机号未注册，请先注册", null);
        if (!takeCode(u.mobile, "login", b.getString("code"))) return answer(REFUSED, "验证码错误或已过期", null);
        return issueToken(u);
    }

    JSONObject issueToken(User u) {
        String token = hex(16);
        tokens.put(token, u);
        return ok("登录成功", obj("token", token).toJSONString());
    }

    User addUser(String mobile, String pwd, String nickName) {
        User u = new User();
        u.id = ++userSeq;
        u.mobile = mobile;
        u.pwd = pwd;
        u.nickName = nickName;
        users.put(mobile, u);
        return u;
    }

    Child addChild(User u, String name, String idNum) {
        Child c = new Child();
        c.id = ++childSeq;
        c.name = name;
        c.idNum = idNum == null ? "" : idNum;
        c.created = now();
        u.children.add(c);
        return c;
    }

    // ---- cities, venues, courses

    String openCities() {
        JSONArray arr = new JSONArray();
        for (Object o : seed.getJSONArray("cities")) {
            JSONObject c = (JSONObject) o;
            if (!upcoming(s -> c.getString("id").equals(s.venue.getString("cityId"))).isEmpty()) arr.add(obj(c.getString("id"), c.getString("name")));
        }
        return arr.toJSONString();
    }

    List<JSONObject> classItems(String cityId) {
        return upcoming(s -> cityId.isEmpty() || cityId.equals(s.venue.getString("cityId"))).stream().map(s -> obj(
                "classId", s.id, "coverPic", url(s.course.getString("cover")), "classDate", s.date.toString(), "classStart", s.start,
                "teacherName", s.course.getString("teacherName"), "teacherPortrait", url(s.course.getString("teacherPortrait")),
                "lable", s.course.getString("lable"), "content", s.course.getString("title"), "address", s.venue.getString("address"),
                "courseIntro", s.course.getString("intro"), "price", s.course.getFloatValue("price"), "venueName", s.venue.getString("name")))
                .collect(Collectors.toList());
    }

    /** sort: 0 seed order, 1 most popular first, 2 newest first; tag: position in venueTypes, 0 = all. */
    JSONObject venueList(Request r) {
        JSONArray types = seed.getJSONArray("venueTypes");
        int sort = parseInt(r.q("sort"), 0), tag = parseInt(r.q("tag"), 0);
        if (tag < 0 || tag >= types.size()) return answer(BAD_REQUEST, "未知的场馆类型", new JSONArray());
        String city = r.q("cityId");
        List<JSONObject> list = venues.values().stream()
                .filter(v -> city.isEmpty() || city.equals(v.getString("cityId")))
                .filter(v -> tag == 0 || v.getJSONArray("tags").contains(types.getString(tag)))
                .collect(Collectors.toList());
        if (sort == 1) list.sort(Comparator.comparingInt((JSONObject v) -> v.getIntValue("hot")).reversed());
        if (sort == 2) list.sort(Comparator.comparingInt((JSONObject v) -> v.getIntValue("id")).reversed());
        return ok("ok", page(list, r.q("pageNum")).stream().map(v -> obj("id", v.getIntValue("id"), "name", v.getString("name"),
                "address", v.getString("address"), "pic", url(v.getString("pic")), "tags", v.getJSONArray("tags"))).collect(Collectors.toList()));
    }

    JSONObject venueDetail(String id) {
        JSONObject v = venues.get(parseInt(id, -1));
        if (v == null) return answer(NOT_FOUND, "场馆不存在", null);
        JSONArray tickets = new JSONArray();
        for (Object t : v.getJSONArray("tickets")) tickets.add(obj("price", ((JSONObject) t).getString("price"), "category", ((JSONObject) t).getString("category")));
        return ok("ok", obj("annunciate", v.getString("annunciate"), "coverPic", url(v.getString("pic")), "intro", v.getString("intro"),
                "shop", v.getString("shop"), "repast", v.getString("repast"), "tel", v.getString("tel"), "ticketInfoList", tickets,
                "addrInfo", obj("address", v.getString("address"), "traffic", v.getString("traffic"), "park", v.getString("park")),
                "timeInfo", obj("openDate", v.getString("openDate"), "closeDate", v.getString("closeDate"),
                        "openingTime", v.getString("openingTime"), "lastEnterTime", v.getString("lastEnterTime"))));
    }

    /** The app shows cttime as the picture's caption. */
    JSONObject venueAlbum(String id) {
        JSONObject v = venues.get(parseInt(id, -1));
        if (v == null) return answer(NOT_FOUND, "场馆不存在", new JSONArray());
        JSONArray arr = new JSONArray();
        for (Object o : v.getJSONArray("album")) arr.add(obj("url", url(((JSONObject) o).getString("img")), "cttime", ((JSONObject) o).getString("text")));
        return ok("ok", arr);
    }

    /** A venue's courses, each with its next class. */
    JSONObject venueCourses(String id, String pageNum) {
        int venueId = parseInt(id, -1);
        if (!venues.containsKey(venueId)) return answer(NOT_FOUND, "场馆不存在", new JSONArray());
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : courses.values()) {
            List<Session> next = upcoming(s -> s.course == c);
            if (c.getIntValue("venueId") != venueId || next.isEmpty()) continue;
            list.add(obj("teacherName", c.getString("teacherName"), "teacherPortrait", url(c.getString("teacherPortrait")),
                    "courseId", c.getString("courseId"), "courseTitle", c.getString("title"), "courseDuration", c.getString("duration"),
                    "courseIntro", c.getString("intro"), "classId", next.get(0).id));
        }
        return ok("ok", page(list, pageNum));
    }

    JSONArray content(JSONArray blocks) {
        JSONArray arr = new JSONArray();
        for (Object o : blocks) {
            JSONObject b = (JSONObject) o;
            int type = b.getIntValue("type");
            arr.add(obj("type", type, "content", type == 2 ? url(b.getString("content")) : b.getString("content")));
        }
        return arr;
    }

    JSONObject classDetail(String id) {
        Session s = sessions.get(parseInt(id, -1));
        if (s == null) return answer(NOT_FOUND, "课程不存在", null);
        JSONObject c = s.course, v = s.venue;
        return ok("ok", obj("courseId", c.getString("courseId"), "courseTitle", c.getString("title"), "courseDuration", c.getString("duration"),
                "courseContent", content(c.getJSONArray("content")), "coursePrice", c.getString("price"), "courseVisit", c.getString("visit"),
                "venueId", v.getString("id"), "classId", String.valueOf(s.id), "venueName", v.getString("name"), "venueCover", url(v.getString("pic")),
                "venueIntro", v.getString("intro"), "venueAddr", v.getString("address"), "openDate", v.getString("openDate"),
                "openingTime", v.getString("openingTime"), "lastEnterTime", v.getString("lastEnterTime"), "classStart", s.start, "classEnd", s.end,
                "teacherPortrait", url(c.getString("teacherPortrait")), "teacherName", c.getString("teacherName"),
                "servicePhone", seed.getString("servicePhone"), "venueTags", v.getJSONArray("tags")));
    }

    JSONObject courseClasses(String courseId) {
        JSONObject c = courses.get(courseId);
        if (c == null) return answer(NOT_FOUND, "课程不存在", new JSONArray());
        return ok("ok", upcoming(s -> s.course == c).stream().map(s -> obj("classId", String.valueOf(s.id), "date", s.date.toString(),
                "weekDay", WEEK_DAYS[s.date.getDayOfWeek().getValue() - 1], "price", c.getString("price"), "classStart", s.start,
                "classEnd", s.end)).collect(Collectors.toList()));
    }

    // ---- sign-up, orders, payment

    List<Order> ordersOf(Session s) { return orders.stream().filter(o -> o.session == s).collect(Collectors.toList()); }

    int applied(Session s) { return s.applied + ordersOf(s).stream().mapToInt(o -> o.childIds.size()).sum(); }

    boolean joined(User u, Session s, int memberId, boolean child) {
        return ordersOf(s).stream().anyMatch(o -> o.user == u && (child ? o.childIds : o.parentIds).contains(memberId));
    }

    static int age(String idNum, LocalDate today) {
        try { return Period.between(LocalDate.parse(idNum.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE), today).getYears(); }
        catch (RuntimeException e) { return -1; }
    }

    JSONObject applyDetail(User u, String classId) {
        Session s = sessions.get(parseInt(classId, -1));
        if (s == null) return answer(NOT_FOUND, "课程不存在", obj("children", new JSONArray(), "parents", new JSONArray()));
        JSONObject c = s.course;
        JSONArray children = new JSONArray(), parents = new JSONArray();
        for (Child k : u.children) {
            int age = age(k.idNum, today);
            children.add(obj("id", String.valueOf(k.id), "faId", String.valueOf(u.id), "name", k.name, "childName", k.name,
                    "age", age < 0 ? "" : String.valueOf(age), "idNum", k.idNum, "cttime", k.created, "portrait", k.portrait,
                    "childPortrait", k.portrait, "isChild", 1, "joined", joined(u, s, k.id, true) ? 1 : 0));
        }
        parents.add(obj("parentId", String.valueOf(u.id), "parentName", u.nickName, "parentPortrait", u.portrait, "isChild", 0,
                "joined", joined(u, s, u.id, false) ? 1 : 0));
        return ok("ok", obj("courseId", c.getString("courseId"), "recently", classTime(s), "venue", s.venue.getString("name"),
                "price", c.getString("price"), "parentPrice", c.getString("parentPrice"), "discountPrice", c.getString("discountPrice"),
                "peopleMax", c.getString("peopleMax"), "peopleMin", c.getString("peopleMin"), "peopleApplied", String.valueOf(applied(s)),
                "children", children, "parents", parents));
    }

    static List<Integer> ids(JSONArray arr) {
        return arr == null ? new ArrayList<>() : arr.stream().map(o -> parseInt(o, -1)).collect(Collectors.toList());
    }

    /** Parents pay parentPrice each; with a discount price the first child pays it and the others pay price. */
    JSONObject submitApply(User u, JSONObject b) {
        Session s = sessions.get(parseInt(b.getString("classId"), -1));
        if (s == null) return answer(NOT_FOUND, "课程不存在", null);
        if (s.date.isBefore(today)) return answer(REFUSED, "该课程报名已截止", null);
        String wexin = b.getString("wexin");
        if (wexin == null || wexin.trim().isEmpty()) return answer(BAD_REQUEST, "微信号不能为空", null);
        List<Integer> childIds = ids(b.getJSONArray("childrenIds"));
        // the app writes the key as "parentIds " (with a space)
        List<Integer> parentIds = ids(b.containsKey("parentIds ") ? b.getJSONArray("parentIds ") : b.getJSONArray("parentIds"));
        if (childIds.isEmpty()) return answer(BAD_REQUEST, "请选择参加课程的孩子", null);
        for (int id : childIds) {
            if (u.children.stream().noneMatch(k -> k.id == id)) return answer(BAD_REQUEST, "孩子信息不存在", null);
            if (joined(u, s, id, true)) return answer(REFUSED, "所选孩子已报名该课程", null);
        }
        for (int id : parentIds) {
            if (id != u.id) return answer(BAD_REQUEST, "家长信息不存在", null);
            if (joined(u, s, id, false)) return answer(REFUSED, "所选家长已报名该课程", null);
        }
        if (applied(s) + childIds.size() > s.course.getIntValue("peopleMax")) return answer(REFUSED, "名额不足，请选择其他课程时间", null);
        Order o = addOrder(u, s, wexin.trim(), childIds, parentIds);
        return ok("报名成功，请尽快支付", obj("orderNo", o.orderNo, "price", o.price.floatValue()));
    }

    Order addOrder(User u, Session s, String wexin, List<Integer> childIds, List<Integer> parentIds) {
        JSONObject c = s.course;
        String discount = c.getString("discountPrice");
        BigDecimal price = new BigDecimal(c.getString("price"));
        BigDecimal total = new BigDecimal(c.getString("parentPrice")).multiply(BigDecimal.valueOf(parentIds.size()))
                .add(price.multiply(BigDecimal.valueOf(childIds.size())));
        if (discount != null && !discount.isEmpty()) total = total.subtract(price).add(new BigDecimal(discount));
        Order o = new Order();
        o.orderNo = LocalDateTime.now(ZONE).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", ++orderSeq);
        o.user = u;
        o.session = s;
        o.wexin = wexin;
        o.childIds = childIds;
        o.parentIds = parentIds;
        o.price = total;
        o.created = now();
        orders.add(o);
        return o;
    }

    Order order(User u, String orderNo) {
        return orders.stream().filter(o -> o.orderNo.equals(orderNo) && (u == null || o.user == u)).findFirst().orElse(null);
    }

    /** Answers the pay order a payment SDK would be given; the order stays unpaid until a pay result names its payId. */
    JSONObject submitPayment(User u, JSONObject b) {
        Order o = order(u, b.getString("orderNo"));
        if (o == null) return answer(NOT_FOUND, "订单不存在", null);
        if (o.paid) return answer(REFUSED, "订单已支付", null);
        String channel = b.getString("payChannel");
        if (!"1".equals(channel) && !"2".equals(channel)) return answer(BAD_REQUEST, "不支持的支付方式", null);
        o.payId = "PAY" + o.orderNo + hex(2);
        o.payChannel = channel;
        // Every pay field is made up here. The prepay id, nonce and sign are random hex or local
        // hashes, and the partner and app ids are fixed strings, so no payment service has issued
        // this pay order.
        String amount = o.price.setScale(2).toPlainString(), nonce = hex(8), prepay = "wx" + hex(12);
        String time = String.valueOf(System.currentTimeMillis() / 1000), partner = "stand-in-partner", pkg = "Sign=WXPay", appId = "stand-in-app";
        String sign;
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(("appid=" + appId + "&noncestr=" + nonce + "&package=" + pkg + "&partnerid="
                    + partner + "&prepayid=" + prepay + "&timestamp=" + time).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02X", x));
            sign = sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
        return ok("ok", obj("payId", o.payId, "orderAmt", amount, "payAmt", amount, "notifyUrl", baseUrl + "user/course/pay/result",
                "appId", appId, "nonceStr", nonce, "packageValue", pkg, "partnerId", partner, "prepayId", prepay, "sign", sign, "timeStamp", time));
    }

    JSONObject payResult(User u, JSONObject b) {
        String payId = b.getString("payId");
        Order o = orders.stream().filter(x -> x.user == u && !x.payId.isEmpty() && x.payId.equals(payId)).findFirst().orElse(null);
        if (o == null) return answer(NOT_FOUND, "支付单不存在", null);
        // The order is marked paid on the word of the payId the app sends back, with no query to
        // any payment service. tradeNo is stored exactly as given, or as "" when absent.
        o.paid = true;
        o.tradeNo = b.getString("tradeNo") == null ? "" : b.getString("tradeNo");
        return ok("支付成功", null);
    }

    /** 0 unpaid, 1 paid and the class not over, 2 paid and the class over. */
    int status(Order o) {
        if (!o.paid) return 0;
        return LocalDateTime.of(o.session.date, LocalTime.parse(o.session.end)).isBefore(LocalDateTime.now(ZONE)) ? 2 : 1;
    }

    JSONObject orderItem(Order o) {
        Session s = o.session;
        String amount = o.price.setScale(2).toPlainString();
        return obj("orderNo", o.orderNo, "classId", String.valueOf(s.id), "orderTime", o.created, "payAmt", amount, "price", amount,
                "teacherName", s.course.getString("teacherName"), "teacherPortrait", url(s.course.getString("teacherPortrait")),
                "venueCover", url(s.venue.getString("pic")), "address", s.venue.getString("address"), "classTime", classTime(s), "checkStatus", o.checkStatus);
    }

    JSONObject orderList(User u, String status, String pageNum) {
        int st = parseInt(status, -1);
        if (st < 0 || st > 2) return answer(BAD_REQUEST, "未知的订单状态", new JSONArray());
        List<JSONObject> list = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.user == u && status(o) == st) list.add(orderItem(o));
        }
        return ok("ok", page(list, pageNum));
    }

    List<Order> paidOrders(User u) {
        return orders.stream().filter(o -> o.user == u && o.paid)
                .sorted(Comparator.comparing((Order o) -> o.session.date).thenComparing(o -> o.session.start)).collect(Collectors.toList());
    }

    JSONArray schedule(User u) {
        JSONArray arr = new JSONArray();
        paidOrders(u).stream().map(o -> o.session).distinct().forEach(s -> arr.add(obj("classId", String.valueOf(s.id),
                "classDate", s.date.toString(), "classStart", s.start, "classEnd", s.end)));
        return arr;
    }

    JSONObject scheduleDetail(User u, String date) {
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) return answer(BAD_REQUEST, "日期格式应为yyyy-MM-dd", new JSONArray());
        JSONArray arr = new JSONArray();
        for (Order o : paidOrders(u)) {
            if (!o.session.date.toString().equals(date)) continue;
            JSONObject item = orderItem(o);
            arr.add(obj("price", item.get("payAmt"), "classAddress", item.get("address"), "classTime", item.get("classTime"),
                    "orderNo", o.orderNo, "orderTime", o.created, "teacherPortrait", item.get("teacherPortrait"), "venueCover", item.get("venueCover")));
        }
        return ok("ok", arr);
    }

    // ---- family and profile

    JSONObject addChild(User u, JSONObject b) {
        String name = b.getString("name");
        if (name == null || name.trim().isEmpty()) return answer(BAD_REQUEST, "请输入孩子的姓名", null);
        Child c = addChild(u, name.trim(), b.getString("idNum"));
        if (b.getString("portrait") != null) c.portrait = b.getString("portrait");
        return ok("添加成功", obj("childId", String.valueOf(c.id)).toJSONString());
    }

    Child child(User u, Object childId) {
        int id = parseInt(childId, -1);
        return u.children.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    JSONObject updateChild(User u, JSONObject b) {
        Child c = child(u, b.getString("childId"));
        if (c == null) return answer(NOT_FOUND, "孩子信息不存在", null);
        String name = b.getString("name");
        if (name != null && !name.trim().isEmpty()) c.name = name.trim();
        if (b.getString("idNum") != null) c.idNum = b.getString("idNum");
        return ok("修改成功", null);
    }

    /** Keeps the picture and answers the address it is served at. */
    String keepUpload(Part file) {
        Upload up = new Upload();
        up.type = file.type == null ? "image/jpeg" : file.type;
        up.bytes = file.bytes;
        String ext = up.type.startsWith("image/") ? up.type.substring(6) : "bin";
        String path = "upload/" + (++uploadSeq) + "." + ext;
        uploads.put(path, up);
        return baseUrl + path;
    }

    JSONObject uploadChildPortrait(User u, Map<String, Part> parts) {
        Part id = parts.get("childId"), file = parts.get("file");
        Child c = id == null ? null : child(u, new String(id.bytes, StandardCharsets.UTF_8));
        if (c == null) return answer(NOT_FOUND, "孩子信息不存在", null);
        if (file == null || file.bytes.length == 0) return answer(BAD_REQUEST, "请选择图片", null);
        c.portrait = keepUpload(file);
        return ok("头像已上传", c.portrait);
    }

    JSONObject uploadUserPortrait(User u, Map<String, Part> parts) {
        Part file = parts.get("file");
        if (file == null || file.bytes.length == 0) return answer(BAD_REQUEST, "请选择图片", null);
        u.portrait = keepUpload(file);
        return ok("头像已上传", u.portrait);
    }

    JSONObject profile(User u) {
        JSONArray list = new JSONArray();
        for (Child c : u.children) {
            int age = age(c.idNum, today);
            list.add(obj("childName", c.name, "childPortrait", c.portrait, "childAge", age < 0 ? "" : String.valueOf(age),
                    "childIdNum", c.idNum, "childId", String.valueOf(c.id)));
        }
        return obj("userName", u.nickName, "userPortrait", u.portrait, "childList", list);
    }

    JSONObject modifyNickname(User u, String name) {
        if (name == null || name.trim().isEmpty()) return answer(BAD_REQUEST, "请输入昵称", null);
        u.nickName = name.trim();
        return ok("修改成功", null);
    }

    // ---- articles

    List<JSONObject> articles() {
        return seed.getJSONArray("articles").stream().map(o -> (JSONObject) o).map(a -> obj("id", a.getString("id"),
                "title", a.getString("title"), "intro", a.getString("intro"), "cover", url(a.getString("cover")))).collect(Collectors.toList());
    }

    JSONObject article(String id) {
        for (Object o : seed.getJSONArray("articles")) {
            JSONObject a = (JSONObject) o;
            if (a.getString("id").equals(id)) return ok("ok", obj("title", a.getString("title"), "infoContent", content(a.getJSONArray("content"))));
        }
        return answer(NOT_FOUND, "文章不存在", null);
    }

    // ---- state for tests

    synchronized String lastSmsCode(String mobile) { return lastSms.get(mobile); }

    synchronized List<JSONObject> orders(String mobile) {
        List<JSONObject> list = new ArrayList<>();
        for (Order o : orders) {
            if (!o.user.mobile.equals(mobile)) continue;
            JSONObject item = orderItem(o);
            item.put("classId", o.session.id);
            item.put("status", status(o));
            item.put("childrenIds", o.childIds);
            item.put("parentIds", o.parentIds);
            item.put("wexin", o.wexin);
            item.put("payId", o.payId);
            item.put("tradeNo", o.tradeNo);
            list.add(item);
        }
        return list;
    }

    synchronized Order orderByNo(String orderNo) { return order(null, orderNo); }

    synchronized Upload upload(String path) { return uploads.get(path); }
}
