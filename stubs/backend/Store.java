// Stands in for the app server's database: the backend stand-in's in-memory store, seeded from seed.json, with the shared rules.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final Random RANDOM = new Random();

    /** Base of the URLs in answers, set from the Host header of the request being served. */
    String base = "http://127.0.0.1:8080/plb_bsm/";
    JSONObject config, contact, share, areas;
    String articalUrl;
    List<JSONObject> gyms, albums, coaches, courses, cards, coupons, banners, articles, users, agents, receipts,
            gymOrders, courseOrders, cardOrders, comments, plans, applications;
    final Set<String> likes = new HashSet<>();
    final Set<String> openIds = new HashSet<>();
    final Map<String, String[]> sms = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Integer> seq = new HashMap<>();

    static String dir() {
        return System.getProperty("backend.dir", "stubs/backend");
    }

    /** (Re)loads the seed: everything made since is dropped. */
    void load() {
        JSONObject s;
        try {
            s = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dir(), "seed.json")), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot read " + Paths.get(dir(), "seed.json").toAbsolutePath(), e);
        }
        likes.clear();
        openIds.clear();
        sms.clear();
        lastSms.clear();
        uploads.clear();
        seq.clear();
        config = s.getJSONObject("config");
        contact = s.getJSONObject("contact");
        share = s.getJSONObject("share");
        areas = s.getJSONObject("areas");
        articalUrl = s.getString("artical_url");
        gyms = list(s, "gyms");
        coaches = list(s, "coaches");
        courses = list(s, "courses");
        cards = list(s, "cards");
        coupons = list(s, "coupons");
        banners = list(s, "banners");
        articles = list(s, "articles");
        users = list(s, "users");
        seq.put("users", users.size());
        agents = list(s, "agents");
        albums = new ArrayList<>();
        receipts = new ArrayList<>();
        gymOrders = new ArrayList<>();
        courseOrders = new ArrayList<>();
        cardOrders = new ArrayList<>();
        comments = new ArrayList<>();
        plans = new ArrayList<>();
        applications = new ArrayList<>();
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        for (JSONObject g : gyms) {
            g.put("created_at", fmt(ago(g.remove("days_ago"), "09:00")));
            for (Object img : (JSONArray) g.remove("album")) {
                albums.add(obj("album_id", nextId("albums"), "album_url", img, "album_intro", g.getString("business_name"),
                        "business_id", g.getIntValue("business_id")));
            }
        }
        for (JSONObject c : coaches) {
            c.put("header_img", String.join(",", c.getJSONArray("header_img").toJavaList(String.class)));
        }
        for (JSONObject c : courses) {
            LocalDate date = monday.plusDays(c.getIntValue("weekday"));
            c.put("courseDate", date.format(DAY));
            c.put("courseTime", date.format(DAY) + " " + c.getString("at"));
            c.put("courseImgs", String.join(",", c.getJSONArray("courseImgs").toJavaList(String.class)));
            c.put("createdAt", fmt(ago(c.remove("days_ago"), "10:00")));
            c.put("courseState", 1);
        }
        for (JSONObject a : articles) {
            a.put("created_at", fmt(ago(a.remove("days_ago"), "08:00")));
            a.put("artical_url", articalUrl);
        }
        for (JSONObject u : users) {
            u.put("created_at", fmt(ago(u.remove("days_ago"), "12:00")));
        }
        for (JSONObject r : list(s, "coupon_receipts")) {
            giveCoupon(r.getIntValue("user_id"), coupon(r), LocalDate.now().minusDays(r.getIntValue("days_ago")))
                    .put("used", r.getBooleanValue("used"));
        }
        for (JSONObject o : list(s, "gym_orders")) {
            LocalDateTime start = ago(o.remove("days_ago"), o.getString("at"));
            JSONObject order = newGymOrder(o.getIntValue("user_id"), o.getIntValue("business_id"), o.getIntValue("order_type"), start);
            order.put("is_comment", o.getString("is_comment"));
            endGymOrder(order, start.plusMinutes(o.getIntValue("minutes")));
            order.put("state", "paid");
            order.put("pay_way", o.getString("pay_way"));
            order.put("pay_time", order.getString("end_time"));
        }
        for (JSONObject c : list(s, "comments")) {
            comments.add(obj("comment_id", nextId("comments"), "user_id", c.getIntValue("user_id"),
                    "business_id", c.getIntValue("business_id"), "order_id", c.getIntValue("order"),
                    "score", c.getIntValue("score"), "content", c.getString("content"),
                    "img", c.getJSONArray("imgs").isEmpty() ? "N" : String.join(",", c.getJSONArray("imgs").toJavaList(String.class)),
                    "created_at", fmt(ago(c.remove("days_ago"), "21:00"))));
        }
        for (JSONObject a : list(s, "applications")) {
            a.put("apply_id", nextId("applications"));
            a.put("created_at", fmt(ago(a.remove("days_ago"), "15:00")));
            applications.add(a);
        }
    }

    private static List<JSONObject> list(JSONObject s, String key) {
        return new ArrayList<>(s.getJSONArray(key).toJavaList(JSONObject.class));
    }

    int nextId(String kind) {
        int id = seq.getOrDefault(kind, 0) + 1;
        seq.put(kind, id);
        return id;
    }

    // ---------------------------------------------------------------- small helpers

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    JSONObject byId(List<JSONObject> l, String key, int id) {
        for (JSONObject o : l) {
            if (o.getIntValue(key) == id) {
                return o;
            }
        }
        return null;
    }

    JSONObject gym(int id) {
        return byId(gyms, "business_id", id);
    }

    JSONObject coach(int id) {
        return byId(coaches, "coach_id", id);
    }

    JSONObject course(int id) {
        return byId(courses, "courseId", id);
    }

    JSONObject card(int id) {
        return byId(cards, "cardId", id);
    }

    static List<JSONObject> where(List<JSONObject> l, Predicate<JSONObject> p) {
        return l.stream().filter(p).collect(Collectors.toList());
    }

    /** One page of a list; index is 0-based. */
    static <T> List<T> page(List<T> l, int index, int size) {
        int from = Math.max(0, index) * size;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    static Double num(String s) {
        try {
            return s == null || s.isEmpty() ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String fmt(LocalDateTime t) {
        return t.format(TIME);
    }

    static LocalDateTime time(String s) {
        return LocalDateTime.parse(s, TIME);
    }

    static String now() {
        return fmt(LocalDateTime.now());
    }

    static String today() {
        return LocalDate.now().format(DAY);
    }

    private static LocalDateTime ago(Object days, String at) {
        return LocalDate.now().minusDays(days == null ? 0 : ((Number) days).intValue()).atTime(LocalTime.parse(at));
    }

    static String money(double m) {
        return String.format("%.2f", m);
    }

    static double round2(double m) {
        return Math.round(m * 100) / 100.0;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean isMobile(String phone) {
        return phone.matches("1[3-9]\\d{9}");
    }

    /** Absolute URL for a stored image name (files of images/ or uploads); full URLs pass unchanged. */
    String url(String img) {
        if (img == null || img.isEmpty() || img.startsWith("http")) {
            return img;
        }
        return base + (img.startsWith("upload/") ? img : "images/" + img);
    }

    String urls(String commaList) {
        if (commaList == null || commaList.isEmpty() || "N".equals(commaList)) {
            return commaList;
        }
        List<String> out = new ArrayList<>();
        for (String s : commaList.split(",")) {
            out.add(url(s));
        }
        return String.join(",", out);
    }

    /** Great-circle distance in km, or null when a coordinate is missing. */
    static Double km(Double lat1, Double lng1, Double lat2, Double lng2) {
        if (lat1 == null || lng1 == null || lat2 == null || lng2 == null) {
            return null;
        }
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String distText(Double km) {
        if (km == null) {
            return null;
        }
        return km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
    }

    Double gymKm(JSONObject g, Double lat, Double lng) {
        return km(lat, lng, num(g.getString("business_lat")), num(g.getString("business_lng")));
    }

    /** Sorts by distance from the point, nearest first (unchanged when there is no point). */
    List<JSONObject> nearest(List<JSONObject> gs, Double lat, Double lng) {
        List<JSONObject> l = new ArrayList<>(gs);
        if (lat != null && lng != null) {
            l.sort(Comparator.comparingDouble(g -> gymKm(g, lat, lng)));
        }
        return l;
    }

    // ---------------------------------------------------------------- SMS codes

    void sendSms(String purpose, String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        sms.put(purpose + "|" + phone, new String[]{code, now()});
        lastSms.put(phone, code);
        System.out.println("[backend] SMS to " + phone + " (" + purpose + "): " + code);
    }

    /** Checks and uses up a code; returns null when it is right, else the refusal. */
    String checkSms(String purpose, String phone, String code) {
        String[] sent = sms.get(purpose + "|" + phone);
        if (sent == null) {
            return "请先获取验证码";
        }
        if (time(sent[1]).plusMinutes(config.getIntValue("sms_valid_minutes")).isBefore(LocalDateTime.now())) {
            return "验证码已过期，请重新获取";
        }
        if (!sent[0].equals(code)) {
            return "验证码错误";
        }
        sms.remove(purpose + "|" + phone);
        return null;
    }

    // ---------------------------------------------------------------- users

    JSONObject user(int id) {
        return id == 0 ? null : byId(users, "user_id", id);
    }

    JSONObject userByPhone(String phone) {
        for (JSONObject u : users) {
            if (phone.equals(u.getString("user_phone"))) {
                return u;
            }
        }
        return null;
    }

    JSONObject newUser(String phone) {
        JSONObject u = obj("user_id", nextId("users"), "user_phone", phone, "user_pwd", null,
                "nick_name", null, "user_logo", null, "gender", null, "created_at", now());
        users.add(u);
        return u;
    }

    JSONObject userTemp(JSONObject u) {
        return obj("user_id", u.getIntValue("user_id"), "user_name", u.getString("user_phone"),
                "nick_name", u.getString("nick_name"), "user_logo", url(u.getString("user_logo")));
    }

    JSONObject agentOfUser(int userId) {
        for (JSONObject a : agents) {
            if (a.getIntValue("user_id") == userId) {
                return a;
            }
        }
        return null;
    }

    /** Privilege of the user's next gym session: 1 new user (never had a session), 2 unused share right, else 0. */
    int privilege(int userId) {
        JSONObject u = user(userId);
        if (u == null) {
            return 0;
        }
        if (where(gymOrders, o -> o.getIntValue("user_id") == userId).isEmpty()) {
            return 1;
        }
        return u.getIntValue("share_right") == 1 ? 2 : 0;
    }

    // ---------------------------------------------------------------- gym orders

    JSONObject gymOrder(int id) {
        return byId(gymOrders, "order_id", id);
    }

    JSONObject newGymOrder(int userId, int gymId, int orderType, LocalDateTime start) {
        int id = nextId("gymOrders");
        JSONObject o = obj("order_id", id, "order_num", "G" + start.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + id,
                "user_id", userId, "business_id", gymId, "order_type", orderType, "start_time", fmt(start),
                "end_time", null, "random_code", String.format("%04d", RANDOM.nextInt(10000)), "state", "ing",
                "minutes", 0, "money", 0.0, "pay_money", 0.0, "receiver_id", -1, "pay_way", null, "pay_time", null,
                "is_comment", "N");
        gymOrders.add(o);
        return o;
    }

    /** Minutes of a session (at least 1, started minutes count), up to its end or now. */
    static int minutes(JSONObject o, LocalDateTime end) {
        long secs = Duration.between(time(o.getString("start_time")), end).getSeconds();
        return (int) Math.max(1, (secs + 59) / 60);
    }

    /** Price of a session: every started hour at the gym's price; a privileged session (type 1 or 2) costs the privilege money. */
    double price(JSONObject o, int minutes) {
        if (o.getIntValue("order_type") != 3) {
            return config.getDoubleValue("privilege_money");
        }
        JSONObject g = gym(o.getIntValue("business_id"));
        return round2(((minutes + 59) / 60) * num(g.getString("business_price")));
    }

    void endGymOrder(JSONObject o, LocalDateTime end) {
        int m = minutes(o, end);
        o.put("end_time", fmt(end));
        o.put("minutes", m);
        o.put("money", price(o, m));
        o.put("pay_money", price(o, m));
        o.put("state", "unpay");
    }

    static String durText(int minutes) {
        return minutes < 60 ? minutes + "分钟" : minutes / 60 + "小时" + (minutes % 60 == 0 ? "" : minutes % 60 + "分钟");
    }

    JSONObject gymOrderBean(JSONObject o) {
        JSONObject g = gym(o.getIntValue("business_id"));
        boolean ing = "ing".equals(o.getString("state"));
        int m = ing ? minutes(o, LocalDateTime.now()) : o.getIntValue("minutes");
        return obj("order_id", o.getIntValue("order_id"), "order_num", o.getString("order_num"),
                "business_id", g.getIntValue("business_id"), "business_name", g.getString("business_name"),
                "order_date", o.getString("start_time").substring(0, 10), "duration", durText(m),
                "order_money", money(ing ? price(o, m) : o.getDoubleValue("pay_money")),
                "order_single_price", g.getString("business_price"), "order_type", o.getIntValue("order_type"),
                "is_comment", o.getString("is_comment"));
    }

    // ---------------------------------------------------------------- coupons

    JSONObject coupon(JSONObject receipt) {
        return byId(coupons, "coupon_id", receipt.getIntValue("coupon_id"));
    }

    boolean valid(JSONObject r) {
        String today = today();
        return today.compareTo(r.getString("start_time")) >= 0 && today.compareTo(r.getString("end_time")) <= 0;
    }

    /**
     * The user's coupons of a type usable for an amount, best first (biggest reduction, then the one that
     * ends first). orderRef lets a gym order see the coupon it has reserved; a gym payment must stay above 0.
     */
    List<JSONObject> usable(int userId, String type, double amount, String orderRef, boolean keepPositive) {
        List<JSONObject> l = where(receipts, r -> r.getIntValue("user_id") == userId && !r.getBooleanValue("used")
                && (r.getString("order_ref") == null || r.getString("order_ref").equals(orderRef)) && valid(r)
                && type.equals(coupon(r).getString("coupon_type")) && coupon(r).getIntValue("full_money") <= amount
                && (!keepPositive || coupon(r).getIntValue("reduce_money") < amount));
        l.sort(Comparator.comparingInt((JSONObject r) -> -coupon(r).getIntValue("reduce_money"))
                .thenComparing(r -> r.getString("end_time")).thenComparingInt(r -> r.getIntValue("receiver_id")));
        return l;
    }

    JSONObject couponBean(JSONObject r) {
        JSONObject c = coupon(r);
        return obj("receiver_id", r.getIntValue("receiver_id"), "coupon_id", c.getIntValue("coupon_id"),
                "full_money", c.getIntValue("full_money"),
                "reduce_money", c.getIntValue("reduce_money"), "start_time", r.getString("start_time"),
                "end_time", r.getString("end_time"));
    }

    List<JSONObject> couponBeans(List<JSONObject> receipts) {
        return receipts.stream().map(this::couponBean).collect(Collectors.toList());
    }

    JSONObject giveCoupon(int userId, JSONObject c, LocalDate start) {
        JSONObject r = obj("receiver_id", nextId("receipts"), "user_id", userId, "coupon_id", c.getIntValue("coupon_id"),
                "start_time", start.format(DAY), "end_time", start.plusDays(c.getIntValue("valid_days")).format(DAY),
                "used", false, "order_ref", null);
        receipts.add(r);
        return r;
    }

    /** Whether the user has ever had a coupon of this kind (used, run out or not). */
    boolean hasCoupon(int userId, int couponId) {
        return receipts.stream().anyMatch(r -> r.getIntValue("user_id") == userId && r.getIntValue("coupon_id") == couponId);
    }

    // ---------------------------------------------------------------- payment requests (only notify/pay marks an order paid)

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Alipay app-pay order string of an order (the stand-in can't sign it with Alipay's key). */
    String alipayOrder(String orderNum, double amount, String subject) {
        String biz = JSON.toJSONString(obj("out_trade_no", orderNum, "total_amount", money(amount), "subject", subject,
                "product_code", "QUICK_MSECURITY_PAY"));
        String s = "app_id=" + config.getString("alipay_app_id") + "&biz_content=" + enc(biz) + "&charset=utf-8&format=json"
                + "&method=alipay.trade.app.pay&notify_url=" + enc(base + "notify/pay") + "&sign_type=RSA2&timestamp="
                + enc(now()) + "&version=1.0";
        // The sign is the lowercase md5 hex of this string even though sign_type says RSA2.
        // Alipay's RSA2 sign is an SHA256withRSA signature in base64, so Alipay would not accept
        // this order string.
        return s + "&sign=" + md5(s);
    }

    /** The six parameters the WeChat SDK's PayReq takes (plus package), signed the WeChat way with md5. */
    JSONObject wechatParams(String orderNum, double amount) {
        JSONObject p = obj("appid", config.getString("wechat_app_id"), "noncestr", md5(orderNum + System.nanoTime()),
                "package", "Sign=WXPay", "partnerid", config.getString("wechat_partner_id"),
                "prepayid", "wx" + md5(orderNum + money(amount)).substring(0, 30),
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        for (String k : p.keySet()) {
            sb.append(k).append('=').append(p.getString(k)).append('&');
        }
        // The keys are already in ASCII order, as WeChat Pay requires for the MD5 sign, because
        // obj keeps insertion order. Unlike WeChat Pay, which appends the merchant's API key after
        // key=, this stub appends the partner id.
        p.put("sign", md5(sb.append("key=").append(config.getString("wechat_partner_id")).toString()).toUpperCase());
        return p;
    }

    // ---------------------------------------------------------------- beans of the answers

    JSONObject gymBean(JSONObject g, Double lat, Double lng) {
        return obj("business_id", g.getIntValue("business_id"), "business_name", g.getString("business_name"),
                "business_logo", url(g.getString("business_logo")), "business_adress", g.getString("business_adress"),
                "business_price", g.getString("business_price"), "business_top_price", g.getString("business_top_price"),
                "business_score", (float) (Math.round(g.getDoubleValue("business_score") * 10) / 10.0),
                "business_sale", String.valueOf(g.getIntValue("business_sale")), "is_gold", g.getString("is_gold"),
                "distance", distText(gymKm(g, lat, lng)), "business_lat", g.getString("business_lat"),
                "business_lng", g.getString("business_lng"), "createdAt", g.getString("created_at"),
                "business_tel", g.getString("business_tel"), "business_shower", g.getString("business_shower"),
                "business_hour", g.getString("business_hour"), "business_intro", g.getString("business_intro"),
                "business_hold", g.getString("business_hold"));
    }

    List<JSONObject> gymBeans(List<JSONObject> gs, Double lat, Double lng) {
        return gs.stream().map(g -> gymBean(g, lat, lng)).collect(Collectors.toList());
    }

    JSONObject coachBean(JSONObject c, int userId) {
        return obj("coach_id", c.getIntValue("coach_id"), "coach_name", c.getString("coach_name"), "coach_logo", url(c.getString("coach_logo")),
                "coach_sign", c.getString("coach_sign"), "coach_intro", c.getString("coach_intro"),
                "coach_tel", c.getString("coach_tel"), "header_img", urls(c.getString("header_img")),
                "favor_num", String.valueOf(c.getIntValue("favor_num")),
                "is_favor", likes.contains(userId + ":" + c.getIntValue("coach_id")) ? 1 : 0);
    }

    JSONObject albumBean(JSONObject a) {
        JSONObject b = new JSONObject(true);
        b.putAll(a);
        b.put("album_url", url(a.getString("album_url")));
        return b;
    }

    JSONObject commentBean(JSONObject c) {
        JSONObject u = user(c.getIntValue("user_id"));
        return obj("user_logo", url(u.getString("user_logo")),
                "nick_name", u.getString("nick_name") == null ? "跑友" + u.getString("user_phone").substring(7) : u.getString("nick_name"),
                "content", c.getString("content"), "score", String.valueOf(c.getIntValue("score")),
                "created_at", c.getString("created_at"), "img", urls(c.getString("img")));
    }

    /** Comments of a gym, newest first. */
    List<JSONObject> gymComments(int gymId) {
        List<JSONObject> l = where(comments, c -> c.getIntValue("business_id") == gymId);
        l.sort(Comparator.comparing((JSONObject c) -> c.getString("created_at")).thenComparingInt(c -> c.getIntValue("comment_id")).reversed());
        return l;
    }

    JSONObject businessInfo(int gymId) {
        JSONObject g = gym(gymId);
        return obj("businessName", g.getString("business_name"),
                "businessLogo", url(g.getString("business_logo")), "businessAdress", g.getString("business_adress"));
    }

    JSONObject courseItem(JSONObject c, Double lat, Double lng) {
        JSONObject g = gym(c.getIntValue("businessId"));
        JSONObject coach = coach(c.getIntValue("coachId"));
        return obj("courseId", c.getIntValue("courseId"), "courseName", c.getString("courseName"),
                "courseType", c.getString("courseType"), "coursePeople", c.getIntValue("coursePeople"), "joinNum", c.getIntValue("joinNum"),
                "courseSigns", c.getString("courseSigns"), "reason", null, "distance", distText(gymKm(g, lat, lng)),
                "businessId", g.getIntValue("business_id"), "businessName", g.getString("business_name"),
                "businessLongti", num(g.getString("business_lng")), "businessLati", num(g.getString("business_lat")),
                "coachId", coach.getIntValue("coach_id"), "coachName", coach.getString("coach_name"),
                "coachLogo", url(coach.getString("coach_logo")), "courseMainImg", url(c.getString("courseMainImg")),
                "createdAt", c.getString("createdAt"), "courseOriginalPrice", c.getDoubleValue("courseOriginalPrice"),
                "coursePrice", c.getDoubleValue("coursePrice"), "hourNum", c.getIntValue("hourNum"),
                "hourType", c.getString("hourType"), "courseState", c.getIntValue("courseState"),
                "courseTime", c.getString("courseTime"));
    }

    JSONObject vipCard(JSONObject c) {
        return obj("cardId", c.getIntValue("cardId"), "cardName", c.getString("cardName"), "cardType", c.getString("cardType"),
                "cardPrice", c.getDoubleValue("cardPrice"), "saleNum", c.getIntValue("saleNum"),
                "cardIntro", c.getString("cardIntro"), "useRule", c.getString("useRule"), "useTip", c.getString("useTip"));
    }
}
