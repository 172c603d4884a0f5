// Stands in for the app server's gym API: gym/*, basic/getCityAreas and basic/getAreas, order/* and v1/weixin/apppay2.json
// (gym sessions and their payment), coupon/*, coach/*, comment/*, businessMsg/*, plan/*.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.Store.obj;
import static backend.Store.where;

final class GymApi {
    private static final Store S = BackendServer.store;
    private static final int GYM_PAGE = 5;
    private static final int COACH_PAGE = 5;
    private static final int ORDER_PAGE = 10;

    private GymApi() {
    }

    static void register(Map<String, BackendServer.Handler> r) {
        registerGyms(r);
        registerOrders(r);
        registerCoupons(r);
        registerCoachesAndComments(r);
        registerPlans(r);
    }

    private static boolean sameCity(String a, String b) {
        return a.replaceAll("市$", "").equals(b.replaceAll("市$", ""));
    }

    /** The 32-character code of a scanned text: the code itself, or the code URL (a dynamic one only while fresh). */
    private static String codeOf(String text) {
        if (text.length() == 32) {
            return text;
        }
        for (Object prefix : S.config.getJSONArray("qr_prefixes")) {
            if (text.startsWith((String) prefix) && text.length() >= 73) {
                return text.length() < 92 || fresh(text.substring(79)) ? text.substring(41, 73) : null;
            }
        }
        return null;
    }

    private static boolean fresh(String millis) {
        Double t = Store.num(millis);
        return t != null && Math.abs(System.currentTimeMillis() - t) <= S.config.getIntValue("qr_valid_seconds") * 1000L;
    }

    private static JSONObject gymByCode(String code) {
        for (JSONObject g : S.gyms) {
            if (g.getString("qr_code").equals(code)) {
                return g;
            }
        }
        return null;
    }

    /** A dynamic code is genuine when sign = md5(md5(code + time)) and time is fresh; null when it is, else the refusal. */
    private static String checkDynamic(BackendServer.Req q) {
        if (!Store.md5(Store.md5(q.s("code") + q.s("time"))).equalsIgnoreCase(q.s("sign"))) {
            return "二维码校验失败";
        }
        return fresh(q.s("time")) ? null : "二维码已过期，请刷新后重新扫码";
    }

    // ---------------------------------------------------------------- gyms

    private static void registerGyms(Map<String, BackendServer.Handler> r) {
        r.put("gym/getNearGym", q -> {
            if (q.d("latti") == null || q.d("longti") == null) {
                return fail("定位失败");
            }
            return ok("获取成功", S.gymBeans(S.nearest(S.gyms, q.d("latti"), q.d("longti")), q.d("latti"), q.d("longti")));
        });
        r.put("gym/selectGym", q -> {
            Double lat = q.d("latti"), lng = q.d("longti");
            String type = q.s("type");
            List<JSONObject> l = where(S.gyms, g -> sameCity(g.getString("city"), q.s("city")));
            if (type.equals("near")) {
                l = S.nearest(l, lat, lng);
            } else if (type.equals("latest")) {
                l.sort(Comparator.comparing((JSONObject g) -> g.getString("created_at")).reversed());
            } else if (!type.equals("all") && !type.isEmpty()) {
                l = where(l, g -> type.equals(g.getString("area")));
            }
            if (q.s("price").equals("ltoh") || q.s("price").equals("htol")) {
                Comparator<JSONObject> byPrice = Comparator.comparingDouble(g -> Store.num(g.getString("business_price")));
                l.sort(q.s("price").equals("ltoh") ? byPrice : byPrice.reversed());
            }
            List<JSONObject> page = Store.page(l, q.i("page_num"), GYM_PAGE);
            if (page.isEmpty()) {
                return fail(q.i("page_num") == 0 ? "暂无符合条件的健身房" : "没有更多了", new ArrayList<>());
            }
            return ok("获取成功", S.gymBeans(page, lat, lng));
        });
        r.put("gym/goldGym", q -> {
            List<JSONObject> l = where(S.gyms, g -> "Y".equals(g.getString("is_gold")));
            return ok("获取成功", S.gymBeans(S.nearest(l, q.d("latti"), q.d("longti")), q.d("latti"), q.d("longti")));
        });
        r.put("gym/searchGym", q -> {
            String name = q.s("business_name").toLowerCase();
            if (name.isEmpty()) {
                return fail("请输入健身房名称", new ArrayList<>());
            }
            List<JSONObject> l = where(S.gyms, g -> g.getString("business_name").toLowerCase().contains(name));
            if (l.isEmpty()) {
                return fail("未找到相关健身房", new ArrayList<>());
            }
            return ok("获取成功", S.gymBeans(S.nearest(l, q.d("latti"), q.d("longti")), q.d("latti"), q.d("longti")));
        });
        r.put("gym/getGymMessage", q -> {
            JSONObject g = S.gym(q.i("business_id"));
            if (g == null) {
                return fail("健身房不存在");
            }
            int id = g.getIntValue("business_id");
            LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
            String from = monday.format(Store.DAY), to = monday.plusDays(6).format(Store.DAY);
            List<JSONObject> week = where(S.courses, c -> c.getIntValue("businessId") == id
                    && c.getString("courseDate").compareTo(from) >= 0 && c.getString("courseDate").compareTo(to) <= 0);
            week.sort(Comparator.comparing(c -> c.getString("courseTime")));
            int privilege = S.privilege(q.i("user_id"));
            return ok("获取成功", obj("business_message", S.gymBean(g, null, null),
                    "user_right", obj("type", privilege),
                    "business_album", where(S.albums, a -> a.getIntValue("business_id") == id).stream()
                            .map(S::albumBean).collect(Collectors.toList()),
                    "business_comment", Store.page(S.gymComments(id), 0, 3).stream().map(S::commentBean).collect(Collectors.toList()),
                    "business_coach", where(S.coaches, c -> c.getIntValue("business_id") == id).stream()
                            .map(c -> S.coachBean(c, q.i("user_id"))).collect(Collectors.toList()),
                    "business_course", week.stream().map(c -> obj("courseId", c.getIntValue("courseId"),
                            "courseName", c.getString("courseName"), "courseMainImg", S.url(c.getString("courseMainImg")),
                            "courseDate", c.getString("courseDate"), "courseTime", c.getString("at"),
                            "coachName", S.coach(c.getIntValue("coachId")).getString("coach_name"),
                            "coursePrice", c.getDoubleValue("coursePrice")))
                            .collect(Collectors.toList()),
                    "business_card", where(S.cards, c -> c.getIntValue("businessId") == id).stream()
                            .map(S::vipCard).collect(Collectors.toList())));
        });
        r.put("gym/getGymByQRCode", q -> {
            String code = codeOf(q.s("qr_code"));
            JSONObject g = code == null ? null : gymByCode(code);
            return g == null ? fail("无效的二维码") : ok("获取成功", S.gymBean(g, null, null));
        });
        r.put("gym/getGymByNewQRCode", q -> {
            String refused = checkDynamic(q);
            JSONObject g = gymByCode(q.s("code"));
            if (refused != null || g == null) {
                return fail(refused != null ? refused : "无效的二维码");
            }
            return ok("获取成功", S.gymBean(g, null, null));
        });
        r.put("businessMsg/getBusinessMsg", q -> {
            JSONObject g = S.gym(q.i("businessId"));
            return g == null ? fail("健身房不存在") : ok("获取成功", S.gymBean(g, null, null));
        });
        r.put("businessMsg/getBusinessAlbum", q -> {
            if (S.gym(q.i("businessId")) == null) {
                return fail("健身房不存在", new ArrayList<>());
            }
            return ok("获取成功", where(S.albums, a -> a.getIntValue("business_id") == q.i("businessId")).stream()
                    .map(S::albumBean).collect(Collectors.toList()));
        });
        r.put("basic/getCityAreas", GymApi::areas);
        r.put("basic/getAreas", GymApi::areas);
    }

    private static JSONObject areas(BackendServer.Req q) {
        for (String city : S.areas.keySet()) {
            if (sameCity(city, q.s("city"))) {
                return ok("获取成功", S.areas.getJSONArray(city).stream().map(a -> obj("area", a)).collect(Collectors.toList()));
            }
        }
        return fail("暂未开通该城市", new ArrayList<>());
    }

    // ---------------------------------------------------------------- gym sessions

    /** The user's open session (running or unpaid), or null. */
    private static JSONObject openOrder(int userId) {
        for (JSONObject o : S.gymOrders) {
            if (o.getIntValue("user_id") == userId && !"paid".equals(o.getString("state"))) {
                return o;
            }
        }
        return null;
    }

    private static JSONObject ended(JSONObject o, String msg) {
        S.endGymOrder(o, LocalDateTime.now());
        return ok(msg, null);
    }

    /** Ends a running session by its gym's code (a dynamic code must also be genuine and fresh). */
    private static JSONObject endByCode(BackendServer.Req q, boolean dynamic) {
        JSONObject o = S.gymOrder(q.i("order_id"));
        if (o == null || !"ing".equals(o.getString("state"))) {
            return fail(o == null ? "订单不存在" : "订单已结束");
        }
        String refused = dynamic ? checkDynamic(q) : null;
        if (refused != null) {
            return fail(refused);
        }
        if (!S.gym(o.getIntValue("business_id")).getString("qr_code").equals(q.s("code"))) {
            return fail("该二维码不属于本次健身的场馆");
        }
        return ended(o, "订单结束成功");
    }

    private static void registerOrders(Map<String, BackendServer.Handler> r) {
        r.put("order/createOrder", q -> {
            JSONObject u = S.user(q.i("user_id"));
            JSONObject g = S.gym(q.i("business_id"));
            if (u == null) {
                return fail("请先登录");
            }
            if (g == null) {
                return fail("健身房不存在");
            }
            JSONObject open = openOrder(u.getIntValue("user_id"));
            if (open != null) {
                return fail("ing".equals(open.getString("state")) ? "您有正在进行的健身，请先结束" : "您有订单未支付，请先支付");
            }
            int inside = where(S.gymOrders, o -> o.getIntValue("business_id") == g.getIntValue("business_id")
                    && "ing".equals(o.getString("state"))).size();
            if (inside >= Integer.parseInt(g.getString("business_hold"))) {
                return fail("场馆人数已满，请稍后再来");
            }
            int privilege = S.privilege(u.getIntValue("user_id"));
            if (privilege == 2) {
                u.put("share_right", 2);
            }
            JSONObject o = S.newGymOrder(u.getIntValue("user_id"), g.getIntValue("business_id"),
                    privilege == 0 ? 3 : privilege, LocalDateTime.now());
            return ok("开始健身", obj("order_id", o.getIntValue("order_id")));
        });
        r.put("order/checkOrder", q -> {
            JSONObject o = openOrder(q.i("user_id"));
            if (o == null) {
                return ok("normal", null);
            }
            return ok("ing".equals(o.getString("state")) ? "ing" : "unpay",
                    obj("order_id", o.getIntValue("order_id"), "start_time", o.getString("start_time")));
        });
        r.put("order/getOrderById", q -> {
            JSONObject o = S.gymOrder(q.i("order_id"));
            if (o == null) {
                return fail("订单不存在");
            }
            JSONObject b = S.gymOrderBean(o);
            b.put("start_time", o.getString("start_time"));
            b.put("random_code", o.getString("random_code"));
            return ok("获取成功", b);
        });
        r.put("order/getOrderList", q -> {
            List<JSONObject> l = where(S.gymOrders, o -> o.getIntValue("user_id") == q.i("user_id"));
            l.sort(Comparator.comparing((JSONObject o) -> o.getString("start_time")).reversed());
            List<JSONObject> page = Store.page(l, q.i("pageNumber") - 1, ORDER_PAGE);
            if (page.isEmpty()) {
                return fail(q.i("pageNumber") <= 1 ? "暂无健身记录" : "没有更多了", new ArrayList<>());
            }
            return ok("获取成功", page.stream().map(S::gymOrderBean).collect(Collectors.toList()));
        });
        r.put("order/isCanFinish", q -> {
            JSONObject o = S.gymOrder(q.i("order_id"));
            if (o == null || (q.has("user_id") && o.getIntValue("user_id") != q.i("user_id"))) {
                return fail("订单不存在");
            }
            if (!"ing".equals(o.getString("state"))) {
                return ok("获取成功", obj("reason", "订单已结束", "is_can", "N", "is_finish", "Y"));
            }
            int m = Store.minutes(o, LocalDateTime.now());
            boolean can = m >= S.config.getIntValue("finish_hours") * 60;
            return ok("获取成功", obj("reason", can ? "您已健身" + Store.durText(m) + "，确定结束本次健身吗？"
                    : "未满" + S.config.getIntValue("finish_hours") + "小时，请等待商家结束订单或扫码结束",
                    "is_can", can ? "Y" : "N", "is_finish", "N"));
        });
        r.put("order/finishOrderByUser", q -> {
            JSONObject o = S.gymOrder(q.i("order_id"));
            if (o == null || o.getIntValue("user_id") != q.i("user_id")) {
                return fail("订单不存在");
            }
            if (!"ing".equals(o.getString("state"))) {
                return fail("订单已结束");
            }
            if (Store.minutes(o, LocalDateTime.now()) < S.config.getIntValue("finish_hours") * 60) {
                return fail("未满" + S.config.getIntValue("finish_hours") + "小时，请扫码结束");
            }
            return ended(o, "订单已结束，请支付");
        });
        r.put("order/finishOrderByStaticCode", q -> endByCode(q, false));
        r.put("order/finishOrderByQrCode", q -> endByCode(q, true));
        r.put("order/getOrderPayInfoById", q -> {
            JSONObject o = S.gymOrder(q.i("order_id"));
            if (o == null) {
                return fail("订单不存在");
            }
            boolean ing = "ing".equals(o.getString("state"));
            double money = ing ? S.price(o, Store.minutes(o, LocalDateTime.now())) : o.getDoubleValue("money");
            JSONObject b = S.gymOrderBean(o);
            b.put("businessId", o.getIntValue("business_id"));
            b.put("order_money", Store.money(money));
            return ok("获取成功", obj("coupon", S.couponBeans(gymCoupons(o)), "order", b));
        });
        r.put("order/pay/alipay2", q -> {
            Object o = payGym(q, "ALIPAY");
            if (o instanceof String) {
                return fail((String) o);
            }
            JSONObject order = (JSONObject) o;
            return ok("获取成功", S.alipayOrder(order.getString("order_num"), order.getDoubleValue("pay_money"),
                    S.gym(order.getIntValue("business_id")).getString("business_name") + "健身"));
        });
        r.put("v1/weixin/apppay2.json", q -> {
            Object o = payGym(q, "WECHAT");
            if (o instanceof String) {
                return fail((String) o);
            }
            JSONObject order = (JSONObject) o;
            return ok("获取成功", S.wechatParams(order.getString("order_num"), order.getDoubleValue("pay_money")));
        });
    }

    /** Coupons usable for an unpaid session (the same list, in the same order, for the pay screen and the coupon picker). */
    private static List<JSONObject> gymCoupons(JSONObject o) {
        if (!"unpay".equals(o.getString("state"))) {
            return new ArrayList<>();
        }
        return S.usable(o.getIntValue("user_id"), "COUPON", o.getDoubleValue("money"), "gym" + o.getIntValue("order_id"), true);
    }

    /** Reserves the chosen coupon (receiver_id, -1 = none) for an unpaid session and sets what is to pay; a String is the refusal. */
    private static Object payGym(BackendServer.Req q, String way) {
        JSONObject o = S.gymOrder(q.i("order_id"));
        if (o == null) {
            return "订单不存在";
        }
        if (!"unpay".equals(o.getString("state"))) {
            return "ing".equals(o.getString("state")) ? "订单未结束" : "订单已支付";
        }
        String ref = "gym" + o.getIntValue("order_id");
        JSONObject chosen = null;
        if (q.i("receiver_id") > 0) {
            for (JSONObject c : gymCoupons(o)) {
                if (c.getIntValue("receiver_id") == q.i("receiver_id")) {
                    chosen = c;
                }
            }
            if (chosen == null) {
                return "该红包不可用";
            }
        }
        for (JSONObject c : S.receipts) {
            if (ref.equals(c.getString("order_ref")) && !c.getBooleanValue("used")) {
                c.put("order_ref", null);
            }
        }
        double reduce = 0;
        if (chosen != null) {
            chosen.put("order_ref", ref);
            reduce = S.coupon(chosen).getIntValue("reduce_money");
        }
        o.put("receiver_id", chosen == null ? -1 : chosen.getIntValue("receiver_id"));
        o.put("pay_money", Store.round2(o.getDoubleValue("money") - reduce));
        o.put("want_way", way);
        return o;
    }

    // ---------------------------------------------------------------- coupons

    private static void registerCoupons(Map<String, BackendServer.Handler> r) {
        r.put("coupon/getMyCoupon", q -> {
            List<JSONObject> l = where(S.receipts, c -> c.getIntValue("user_id") == q.i("user_id")
                    && !c.getBooleanValue("used") && S.valid(c));
            l.sort(Comparator.comparing((JSONObject c) -> c.getString("end_time")).thenComparingInt(c -> c.getIntValue("receiver_id")));
            return ok("获取成功", S.couponBeans(l));
        });
        r.put("coupon/getAvailableCoupon", q -> {
            JSONObject o = S.gymOrder(q.i("order_id"));
            return o == null ? fail("订单不存在", new ArrayList<>()) : ok("获取成功", S.couponBeans(gymCoupons(o)));
        });
        r.put("coupon/getAvailableCouponByType", q -> {
            String type = q.s("couponType");
            if (!type.equals("COUPON") && !type.equals("CARD")) {
                return fail("红包类型错误");
            }
            Double amount = q.d("orderMoney");
            // nothing to reduce on a free item, so no coupon is offered (and none spent) for it
            List<JSONObject> l = amount == null || amount <= 0 ? new ArrayList<>() : S.usable(q.i("userId"), type, amount, null, false);
            return ok(l.isEmpty() ? "暂无可用红包" : "获取成功", l.isEmpty() ? null : S.couponBean(l.get(0)));
        });
        r.put("coupon/receiverCoupon", q -> {
            JSONObject u = S.user(q.i("user_id"));
            JSONObject c = S.byId(S.coupons, "coupon_id", q.i("coupon_id"));
            if (u == null) {
                return fail("请先登录");
            }
            if (c == null || !c.getBooleanValue("receivable")) {
                return fail("该红包不可领取");
            }
            if (S.hasCoupon(u.getIntValue("user_id"), c.getIntValue("coupon_id"))) {
                return fail("您已领取过该红包");
            }
            S.giveCoupon(u.getIntValue("user_id"), c, LocalDate.now());
            String tip = "恭喜获得" + c.getIntValue("reduce_money") + "元红包";
            return ok(tip, tip);
        });
    }

    // ---------------------------------------------------------------- coaches and comments

    private static void registerCoachesAndComments(Map<String, BackendServer.Handler> r) {
        r.put("coach/getAllCoachList2", q -> {
            List<JSONObject> page = Store.page(S.coaches, q.i("pageNumber") - 1, COACH_PAGE);
            if (page.isEmpty()) {
                return fail("没有更多了", new ArrayList<>());
            }
            return ok("获取成功", page.stream().map(c -> S.coachBean(c, q.i("user_id"))).collect(Collectors.toList()));
        });
        r.put("coach/favorCoach", q -> {
            JSONObject u = S.user(q.i("user_id"));
            JSONObject c = S.coach(q.i("coach_id"));
            if (u == null) {
                return fail("请先登录");
            }
            if (c == null) {
                return fail("教练不存在");
            }
            if (!S.likes.add(u.getIntValue("user_id") + ":" + c.getIntValue("coach_id"))) {
                return fail("您已经赞过该教练了");
            }
            c.put("favor_num", c.getIntValue("favor_num") + 1);
            return ok("点赞成功", c.getIntValue("favor_num"));
        });
        r.put("coach/getCoachInfo", q -> {
            JSONObject c = S.coach(q.i("coach_id"));
            if (c == null) {
                return fail("教练不存在");
            }
            return ok("获取成功", obj("coach_info", S.coachBean(c, 0),
                    "business_info", S.gymBean(S.gym(c.getIntValue("business_id")), null, null)));
        });
        r.put("businessMsg/getBusinessComment", q -> {
            int size = q.i("pageSize") > 0 ? q.i("pageSize") : 10;
            List<JSONObject> page = Store.page(S.gymComments(q.i("businessId")), q.i("pageNum") - 1, size);
            return ok(page.isEmpty() ? "没有更多了" : "获取成功", page.stream().map(S::commentBean).collect(Collectors.toList()));
        });
        r.put("comment/sendComment", q -> {
            JSONObject o = S.gymOrder(q.i("order_id"));
            int score = q.i("score");
            if (S.user(q.i("user_id")) == null) {
                return fail("请先登录");
            }
            if (o == null || o.getIntValue("user_id") != q.i("user_id") || o.getIntValue("business_id") != q.i("business_id")) {
                return fail("订单不存在");
            }
            if ("ing".equals(o.getString("state"))) {
                return fail("健身结束后才可评价");
            }
            if ("Y".equals(o.getString("is_comment"))) {
                return fail("该订单已评价");
            }
            if (score < 1 || score > 5) {
                return fail("请进行评分");
            }
            if (q.s("content").length() < 6) {
                return fail("评价不能少于6个字");
            }
            String imgs = q.s("imgs").isEmpty() ? "N" : q.s("imgs");
            S.comments.add(obj("comment_id", S.nextId("comments"), "user_id", q.i("user_id"), "business_id", q.i("business_id"),
                    "order_id", q.i("order_id"), "score", score, "content", q.s("content"), "img", imgs, "created_at", Store.now()));
            o.put("is_comment", "Y");
            JSONObject g = S.gym(q.i("business_id"));
            int count = g.getIntValue("score_count");
            g.put("business_score", (g.getDoubleValue("business_score") * count + score) / (count + 1));
            g.put("score_count", count + 1);
            return ok("评论成功", null);
        });
    }

    // ---------------------------------------------------------------- plans

    /** The calendar periods of this year: week (ISO weeks), month or session (quarter), each {num, start, end}. */
    private static List<LocalDate[]> periods(String type) {
        LocalDate today = LocalDate.now();
        List<LocalDate[]> l = new ArrayList<>();
        if (type.equals("week")) {
            LocalDate first = LocalDate.of(today.get(IsoFields.WEEK_BASED_YEAR), 1, 4).with(DayOfWeek.MONDAY);
            long weeks = IsoFields.WEEK_OF_WEEK_BASED_YEAR.rangeRefinedBy(today).getMaximum();
            for (int i = 0; i < weeks; i++) {
                l.add(new LocalDate[]{first.plusWeeks(i), first.plusWeeks(i).plusDays(6)});
            }
        } else {
            int months = type.equals("month") ? 1 : 3;
            for (int m = 1; m <= 12; m += months) {
                LocalDate start = LocalDate.of(today.getYear(), m, 1);
                l.add(new LocalDate[]{start, start.plusMonths(months - 1).with(TemporalAdjusters.lastDayOfMonth())});
            }
        }
        return l;
    }

    private static int current(List<LocalDate[]> periods) {
        LocalDate today = LocalDate.now();
        for (int i = 0; i < periods.size(); i++) {
            if (!today.isBefore(periods.get(i)[0]) && !today.isAfter(periods.get(i)[1])) {
                return i + 1;
            }
        }
        return 1;
    }

    private static JSONObject periodInfo(String type, String numKey) {
        List<LocalDate[]> l = periods(type);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < l.size(); i++) {
            out.add(obj(numKey, i + 1, "start_date", l.get(i)[0].format(Store.DAY), "end_date", l.get(i)[1].format(Store.DAY)));
        }
        LocalDate today = LocalDate.now();
        return obj(type + "_list", out, "cur_" + type, current(l),
                "cur_year", type.equals("week") ? today.get(IsoFields.WEEK_BASED_YEAR) : today.getYear());
    }

    /** Hours of the user's ended sessions that started within the plan's dates. */
    private static double hoursDone(JSONObject p) {
        int minutes = 0;
        for (JSONObject o : S.gymOrders) {
            String day = o.getString("start_time").substring(0, 10);
            if (o.getIntValue("user_id") == p.getIntValue("user_id") && !"ing".equals(o.getString("state"))
                    && day.compareTo(p.getString("start_date")) >= 0 && day.compareTo(p.getString("end_date")) <= 0) {
                minutes += o.getIntValue("minutes");
            }
        }
        return Math.round(minutes / 6.0) / 10.0;
    }

    private static String numText(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static JSONObject planBean(JSONObject p) {
        double done = hoursDone(p);
        return obj("duration", numText(p.getDoubleValue("duration")), "start_date", p.getString("start_date"),
                "end_date", p.getString("end_date"), "duration_finish", numText(done),
                "completion", (float) Math.min(1.0, done / p.getDoubleValue("duration")));
    }

    private static void registerPlans(Map<String, BackendServer.Handler> r) {
        r.put("plan/getWeekInfo", q -> ok("获取成功", periodInfo("week", "week_num")));
        r.put("plan/getMonthInfo", q -> ok("获取成功", periodInfo("month", "month")));
        r.put("plan/getSessionInfo", q -> ok("获取成功", periodInfo("session", "session")));
        r.put("plan/getMyPlan", q -> {
            if (S.user(q.i("user_id")) == null) {
                return fail("请先登录");
            }
            String today = Store.today();
            JSONObject data = new JSONObject(true);
            for (String type : new String[]{"week", "month", "session"}) {
                List<JSONObject> l = where(S.plans, p -> p.getIntValue("user_id") == q.i("user_id") && type.equals(p.getString("plan_type"))
                        && today.compareTo(p.getString("start_date")) >= 0 && today.compareTo(p.getString("end_date")) <= 0);
                data.put(type + "_plan", l.isEmpty() ? null : planBean(l.get(0)));
            }
            return ok("获取成功", data);
        });
        r.put("plan/getPlanList", q -> {
            List<JSONObject> l = where(S.plans, p -> p.getIntValue("user_id") == q.i("user_id")
                    && q.s("plan_type").equals(p.getString("plan_type")));
            l.sort(Comparator.comparing((JSONObject p) -> p.getString("start_date")).reversed());
            return ok("获取成功", l.stream().map(GymApi::planBean).collect(Collectors.toList()));
        });
        r.put("plan/addPlan", q -> {
            String type = q.s("plan_type");
            Double hours = q.d("duration");
            if (S.user(q.i("user_id")) == null) {
                return fail("请先登录");
            }
            if (!type.equals("week") && !type.equals("month") && !type.equals("session")) {
                return fail("计划类型错误");
            }
            if (hours == null || hours <= 0) {
                return fail("请输入正确的健身时长");
            }
            if (periods(type).stream().noneMatch(d -> d[0].format(Store.DAY).equals(q.s("start_date"))
                    && d[1].format(Store.DAY).equals(q.s("end_date")))) {
                return fail("请选择计划周期");
            }
            if (!where(S.plans, p -> p.getIntValue("user_id") == q.i("user_id") && type.equals(p.getString("plan_type"))
                    && q.s("start_date").equals(p.getString("start_date"))).isEmpty()) {
                return fail("该周期已有计划");
            }
            S.plans.add(obj("user_id", q.i("user_id"), "plan_type", type, "start_date", q.s("start_date"),
                    "end_date", q.s("end_date"), "duration", hours));
            return ok("添加计划成功", null);
        });
    }
}
