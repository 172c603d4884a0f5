// Stands in for the app server's shop API: courseUser/* (courses and course orders) and card/* (vip cards and card orders).
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.Store.obj;
import static backend.Store.where;

/**
 * Course and card shop handlers over the same Store, which MiscApi also uses. The course list
 * keeps courses with courseState 1 that match the level and type filters. It sorts them by
 * distance or by newest, then re-sorts them by price with Java's stable sort, and pages them five
 * at a time. Buying goes through newOrder, which cancels the user's earlier unpaid order of the
 * same item and frees that order's coupon. It then takes off the chosen coupon, capped at the
 * price, so a price of 30 with a 50 coupon leaves 0 to pay, finishes at once and raises the join
 * or sale count. aliPay and wxPay only record wantWay and return payment parameters; marking an
 * order paid happens in MiscApi's notify/pay.
 */
final class ShopApi {
    private static final Store S = BackendServer.store;
    private static final int COURSE_PAGE = 5;
    private static final int ORDER_PAGE = 10;

    private ShopApi() {
    }

    static void register(Map<String, BackendServer.Handler> r) {
        r.put("courseUser/getCourseList", q -> {
            Double lat = q.d("latti"), lng = q.d("longti");
            String level = q.s("levelType"), type = q.s("courseType"), overall = q.s("overallType"), price = q.s("priceType");
            List<JSONObject> l = where(S.courses, c -> c.getIntValue("courseState") == 1
                    && (level.isEmpty() || level.equals("ALL") || level.equals(c.getString("courseLevel")))
                    && (type.isEmpty() || type.equals("ALL") || type.equals(c.getString("courseType"))));
            if (overall.equals("NEARST") && lat != null && lng != null) {
                l.sort(Comparator.comparingDouble(c -> S.gymKm(S.gym(c.getIntValue("businessId")), lat, lng)));
            } else if (overall.equals("NEWEST")) {
                l.sort(Comparator.comparing((JSONObject c) -> c.getString("createdAt")).reversed());
            }
            if (price.equals("HTOL") || price.equals("LTOH")) {
                Comparator<JSONObject> byPrice = Comparator.comparingDouble(c -> c.getDoubleValue("coursePrice"));
                l.sort(price.equals("LTOH") ? byPrice : byPrice.reversed());
            }
            List<JSONObject> page = Store.page(l, q.i("pageNumber") - 1, COURSE_PAGE);
            return ok(page.isEmpty() ? "没有更多了" : "获取成功",
                    page.stream().map(c -> S.courseItem(c, lat, lng)).collect(Collectors.toList()));
        });
        r.put("courseUser/getCourseInfo", q -> {
            JSONObject c = S.course(q.i("courseId"));
            if (c == null) {
                return fail("课程不存在");
            }
            JSONObject coach = S.coach(c.getIntValue("coachId"));
            JSONObject info = obj("courseId", c.getIntValue("courseId"), "businessId", c.getIntValue("businessId"),
                    "coachId", c.getIntValue("coachId"), "courseName", c.getString("courseName"),
                    "courseIntro", c.getString("courseIntro"), "courseDetail", c.getString("courseIntro"),
                    "courseMainImg", S.url(c.getString("courseMainImg")), "courseImgs", S.urls(c.getString("courseImgs")),
                    "courseType", c.getString("courseType"), "hourType", c.getString("hourType"), "hourNum", c.getIntValue("hourNum"),
                    "courseOriginalPrice", c.getDoubleValue("courseOriginalPrice"), "coursePrice", c.getDoubleValue("coursePrice"),
                    "courseTime", c.getString("courseTime"), "courseSigns", c.getString("courseSigns"),
                    "coursePeople", c.getIntValue("coursePeople"), "joinNum", c.getIntValue("joinNum"),
                    "courseInitiator", coach.getString("coach_name"), "courseState", c.getIntValue("courseState"), "reason", null);
            return ok("获取成功", obj("courseInfo", info, "businessInfo", S.businessInfo(c.getIntValue("businessId")),
                    "coachInfo", obj("coachId", coach.getIntValue("coach_id"), "coachName", coach.getString("coach_name"),
                            "coachSign", coach.getString("coach_sign"), "coachIntro", coach.getString("coach_intro"),
                            "coachLogo", S.url(coach.getString("coach_logo")), "coachTel", coach.getString("coach_tel"))));
        });
        r.put("courseUser/getSingleCourseInfo", q -> {
            JSONObject c = S.course(q.i("courseId"));
            return c == null ? fail("课程不存在") : ok("获取成功", S.courseItem(c, q.d("latti"), q.d("longti")));
        });
        r.put("courseUser/buyCourse", q -> {
            JSONObject c = S.course(q.i("courseId"));
            int userId = q.i("userId");
            if (S.user(userId) == null) {
                return fail("请先登录");
            }
            if (c == null || c.getIntValue("courseState") != 1) {
                return fail("课程不存在");
            }
            if (!where(S.courseOrders, o -> o.getIntValue("userId") == userId && o.getIntValue("courseId") == c.getIntValue("courseId")
                    && "FINISH".equals(o.getString("orderState"))).isEmpty()) {
                return fail("您已购买过该课程");
            }
            if (c.getIntValue("joinNum") >= c.getIntValue("coursePeople") && "GROUP".equals(c.getString("courseType"))) {
                return fail("报名人数已满");
            }
            Object o = newOrder(S.courseOrders, "C", "courseId", c.getIntValue("courseId"), userId,
                    c.getDoubleValue("coursePrice"), q.i("receiverId"), "COUPON");
            if (o instanceof String) {
                return fail((String) o);
            }
            JSONObject order = (JSONObject) o;
            if ("FINISH".equals(order.getString("orderState"))) {
                c.put("joinNum", c.getIntValue("joinNum") + 1);
            }
            return ok("FINISH".equals(order.getString("orderState")) ? "报名成功" : "下单成功", shortOrder(order));
        });
        r.put("courseUser/aliPay", q -> pay(S.courseOrders, q.i("orderId"), "ALIPAY"));
        r.put("courseUser/wxPay", q -> pay(S.courseOrders, q.i("orderId"), "WECHAT"));
        r.put("courseUser/getMyOrderList", q -> ok("获取成功", myOrders(S.courseOrders, q).stream()
                .map(ShopApi::courseOrder).collect(Collectors.toList())));
        r.put("courseUser/getCourseOrderInfo", q -> {
            JSONObject o = S.byId(S.courseOrders, "orderId", q.i("orderId"));
            return o == null ? fail("订单不存在") : ok("获取成功", courseOrder(o));
        });

        r.put("card/getCardInfo", q -> {
            JSONObject c = S.card(q.i("cardId"));
            return c == null ? fail("会员卡不存在")
                    : ok("获取成功", obj("cardInfo", S.vipCard(c), "businessInfo", S.businessInfo(c.getIntValue("businessId"))));
        });
        r.put("card/buyCard", q -> {
            JSONObject c = S.card(q.i("cardId"));
            if (S.user(q.i("userId")) == null) {
                return fail("请先登录");
            }
            if (c == null) {
                return fail("会员卡不存在");
            }
            Object o = newOrder(S.cardOrders, "K", "cardId", c.getIntValue("cardId"), q.i("userId"),
                    c.getDoubleValue("cardPrice"), q.i("receiverId"), "CARD");
            if (o instanceof String) {
                return fail((String) o);
            }
            JSONObject order = (JSONObject) o;
            if ("FINISH".equals(order.getString("orderState"))) {
                c.put("saleNum", c.getIntValue("saleNum") + 1);
            }
            return ok("下单成功", shortOrder(order));
        });
        r.put("card/aliPay", q -> pay(S.cardOrders, q.i("orderId"), "ALIPAY"));
        r.put("card/wxPay", q -> pay(S.cardOrders, q.i("orderId"), "WECHAT"));
        r.put("card/getMyOrderList", q -> ok("获取成功", myOrders(S.cardOrders, q).stream()
                .map(ShopApi::cardOrder).collect(Collectors.toList())));
        r.put("card/getCardOrderInfo", q -> {
            JSONObject o = S.byId(S.cardOrders, "orderId", q.i("orderId"));
            return o == null ? fail("订单不存在") : ok("获取成功", cardOrder(o));
        });
    }

    /**
     * A course or card order at the full price less the chosen coupon (receiverId, -1 = none), which is used up at once.
     * An order with nothing left to pay finishes at once; an earlier unpaid order of the same item is cancelled and its
     * coupon given back. A String is the refusal.
     */
    private static Object newOrder(List<JSONObject> orders, String prefix, String itemKey, int itemId, int userId, double price,
                                   int receiverId, String couponType) {
        for (JSONObject old : orders) {
            if (old.getIntValue("userId") == userId && old.getIntValue(itemKey) == itemId && "UNPAY".equals(old.getString("orderState"))) {
                old.put("orderState", "CANCEL");
                for (JSONObject c : S.receipts) {
                    if ((prefix + old.getIntValue("orderId")).equals(c.getString("order_ref"))) {
                        c.put("used", false);
                        c.put("order_ref", null);
                    }
                }
            }
        }
        JSONObject coupon = null;
        if (receiverId > 0) {
            for (JSONObject c : S.usable(userId, couponType, price, null, false)) {
                if (c.getIntValue("receiver_id") == receiverId) {
                    coupon = c;
                }
            }
            if (coupon == null) {
                return "该红包不可用";
            }
        }
        int id = S.nextId(prefix);
        double reduce = coupon == null ? 0 : Math.min(price, S.coupon(coupon).getIntValue("reduce_money"));
        double pay = Store.round2(price - reduce);
        String now = Store.now();
        JSONObject o = obj("orderId", id, "orderNum", prefix + now.replaceAll("[^0-9]", "") + id, "userId", userId,
                "originMoney", price, "reduceMoney", reduce, "orderMoney", pay, "receiverId", coupon == null ? -1 : receiverId,
                "orderState", pay <= 0 ? "FINISH" : "UNPAY", "payWay", null, "payTime", null, "createdAt", now);
        if (coupon != null) {
            coupon.put("used", true);
            coupon.put("order_ref", prefix + id);
        }
        o.put(itemKey, itemId);
        orders.add(o);
        return o;
    }

    private static JSONObject shortOrder(JSONObject o) {
        return obj("orderId", o.getIntValue("orderId"), "orderNum", o.getString("orderNum"),
                "orderState", o.getString("orderState"), "orderMoney", o.getDoubleValue("orderMoney"));
    }

    /** Answers the payment request of an unpaid order; only the provider's notify (notify/pay) marks it paid. */
    private static JSONObject pay(List<JSONObject> orders, int orderId, String way) {
        JSONObject o = S.byId(orders, "orderId", orderId);
        if (o == null) {
            return fail("订单不存在");
        }
        if (!"UNPAY".equals(o.getString("orderState"))) {
            return fail("CANCEL".equals(o.getString("orderState")) ? "订单已取消"
                    : o.getString("payTime") == null ? "订单已完成，无需支付" : "订单已支付");
        }
        o.put("wantWay", way);
        String subject = o.containsKey("courseId") ? S.course(o.getIntValue("courseId")).getString("courseName")
                : S.card(o.getIntValue("cardId")).getString("cardName");
        return ok("获取成功", way.equals("ALIPAY") ? S.alipayOrder(o.getString("orderNum"), o.getDoubleValue("orderMoney"), subject)
                : S.wechatParams(o.getString("orderNum"), o.getDoubleValue("orderMoney")));
    }

    /** A page (pageNumber from 1) of the user's orders, newest first. */
    private static List<JSONObject> myOrders(List<JSONObject> orders, BackendServer.Req q) {
        List<JSONObject> l = where(orders, o -> o.getIntValue("userId") == q.i("userId")
                && !"CANCEL".equals(o.getString("orderState")));
        l.sort(Comparator.comparing((JSONObject o) -> o.getString("createdAt")).thenComparingInt(o -> o.getIntValue("orderId")).reversed());
        return Store.page(l, q.i("pageNumber") - 1, ORDER_PAGE);
    }

    private static JSONObject courseOrder(JSONObject o) {
        JSONObject c = S.course(o.getIntValue("courseId"));
        JSONObject b = S.courseItem(c, null, null);
        b.remove("distance");
        b.putAll(obj("orderId", o.getIntValue("orderId"), "orderNum", o.getString("orderNum"), "orderState", o.getString("orderState"),
                "orderOriginMoney", o.getDoubleValue("originMoney"), "reduceMoney", o.getDoubleValue("reduceMoney"),
                "orderMoney", o.getDoubleValue("orderMoney"), "receiverId", o.getIntValue("receiverId"),
                "payWay", o.getString("payWay"), "payTime", o.getString("payTime"), "createdAt", o.getString("createdAt"),
                "isComment", "N"));
        return b;
    }

    private static JSONObject cardOrder(JSONObject o) {
        JSONObject c = S.card(o.getIntValue("cardId"));
        return obj("orderId", o.getIntValue("orderId"), "orderNum", o.getString("orderNum"), "orderState", o.getString("orderState"),
                "cardId", c.getIntValue("cardId"), "cardName", c.getString("cardName"), "cardType", c.getString("cardType"),
                "cardPrice", c.getDoubleValue("cardPrice"), "originMoney", o.getDoubleValue("originMoney"),
                "reduceMoney", o.getDoubleValue("reduceMoney"), "orderMoney", o.getDoubleValue("orderMoney"), "payWay", o.getString("payWay"), "payTime", o.getString("payTime"), "createdAt", o.getString("createdAt"));
    }
}
