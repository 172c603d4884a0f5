// Stands in for the rest of the app server's API: basic/upLoadPicture, banner/*, activity/*, share/*, contact/*, apply/*,
// agentManager/*, agent/*, artical/*, Report/*, and the payment provider's notify (notify/pay, called only by tests).
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.Store.obj;
import static backend.Store.where;

/**
 * Registers route handlers that answer from and change the shared in-memory Store S. Banners come
 * back sorted by banner_order, and articles come back newest first in pages of five. Agent wallets
 * add up the paid gym, course and card orders of every user the agent referred and multiply the
 * sum by the agent's rate, so 100 plus 50 paid at rate 0.1 gives 15. Report/addReport and
 * activity/outShareSuccess only run their checks and keep nothing. An uploaded picture is stored
 * under type_id.ext, and notifyPay marks a found unpaid order paid and raises its gym, course or
 * card counter.
 */
final class MiscApi {
    private static final Store S = BackendServer.store;
    private static final int ARTICAL_PAGE = 5;
    private static final int SPREAD_PAGE = 5;

    private MiscApi() {
    }

    static void register(Map<String, BackendServer.Handler> r) {
        r.put("banner/getBannerList", q -> {
            List<JSONObject> l = new ArrayList<>(S.banners);
            l.sort(Comparator.comparingInt(b -> b.getIntValue("banner_order")));
            return ok("获取成功", l.stream().map(b -> obj("banner_id", b.getIntValue("banner_id"),
                    "banner_order", b.getIntValue("banner_order"), "banner_img", S.url(b.getString("banner_img")),
                    "jump_url", b.getString("jump_url"))).collect(Collectors.toList()));
        });
        r.put("artical/getArticalList", q -> {
            List<JSONObject> l = new ArrayList<>(S.articles);
            l.sort(Comparator.comparing((JSONObject a) -> a.getString("created_at")).reversed());
            List<JSONObject> page = Store.page(l, q.i("pageNumber") - 1, ARTICAL_PAGE);
            if (page.isEmpty()) {
                return fail("没有更多了", new ArrayList<>());
            }
            return ok("获取成功", page.stream().map(a -> {
                JSONObject b = new JSONObject(true);
                b.putAll(a);
                b.put("artical_img", S.url(a.getString("artical_img")));
                return b;
            }).collect(Collectors.toList()));
        });
        r.put("contact/getContactInfo", q -> ok("获取成功", S.contact));
        r.put("share/getShareUrl", q -> ok("获取成功", obj("url_adress", S.share.getString("url_adress"))));
        r.put("activity/getOutShareTip", q -> {
            JSONObject u = S.user(q.i("user_id"));
            return u == null ? fail("请先登录") : ok("获取成功", shareTip(S.share.getJSONObject("out_share"), u));
        });
        r.put("activity/getShareTip", q -> {
            JSONObject o = S.gymOrder(q.i("order_id"));
            return o == null ? fail("订单不存在")
                    : ok("获取成功", shareTip(S.share.getJSONObject("order_share"), S.user(o.getIntValue("user_id"))));
        });
        r.put("activity/shareRight", q -> {
            JSONObject u = S.user(q.i("user_id"));
            if (u == null) {
                return fail("请先登录");
            }
            if (u.getIntValue("share_right") != 0) {
                return fail("您已领取过分享特权");
            }
            u.put("share_right", 1);
            return ok("领取成功", "恭喜获得一次" + S.config.getIntValue("privilege_money") + "元健身特权");
        });
        r.put("activity/outShareSuccess", q -> {
            if (S.user(q.i("user_id")) == null) {
                return fail("请先登录");
            }
            return ok("分享成功", null);
        });

        r.put("apply/checkApply", q -> {
            if (S.user(q.i("user_id")) == null) {
                return fail("请先登录");
            }
            JSONObject a = latestApply(q.i("user_id"));
            return ok("获取成功", a == null ? obj("is_apply", "N", "state", "0")
                    : obj("is_apply", "Y", "state", String.valueOf(a.getIntValue("state"))));
        });
        r.put("apply/add", q -> {
            int userId = q.i("userId");
            if (S.user(userId) == null) {
                return fail("请先登录");
            }
            JSONObject last = latestApply(userId);
            if (last != null && last.getIntValue("state") != 3) {
                return fail("无需重复提交");
            }
            for (String k : new String[]{"business_name", "business_adress", "business_contain", "business_contact",
                    "img1", "img2", "img3", "img4", "business_license"}) {
                if (q.s(k).isEmpty()) {
                    return fail("请完善申请信息");
                }
            }
            if (Store.num(q.s("business_contain")) == null || Store.num(q.s("business_contain")) <= 0) {
                return fail("请输入正确的容纳人数");
            }
            S.applications.add(obj("apply_id", S.nextId("applications"), "user_id", userId,
                    "business_name", q.s("business_name"), "business_adress", q.s("business_adress"),
                    "business_contain", q.s("business_contain"), "business_contact", q.s("business_contact"),
                    "imgs", new String[]{q.s("img1"), q.s("img2"), q.s("img3"), q.s("img4")},
                    "business_license", q.s("business_license"), "code", q.s("code"), "state", 1, "created_at", Store.now()));
            return ok("提交成功", null);
        });

        r.put("agentManager/getAgentWallet", q -> {
            JSONObject a = S.byId(S.agents, "agent_id", q.i("agentId"));
            if (a == null) {
                return fail("合伙人不存在");
            }
            double paid = 0;
            for (JSONObject u : spreadUsers(a)) {
                int id = u.getIntValue("user_id");
                for (JSONObject o : where(S.gymOrders, o -> o.getIntValue("user_id") == id && "paid".equals(o.getString("state")))) {
                    paid += o.getDoubleValue("pay_money");
                }
                for (JSONObject o : where(S.courseOrders, o -> o.getIntValue("userId") == id && o.getString("payTime") != null)) {
                    paid += o.getDoubleValue("orderMoney");
                }
                for (JSONObject o : where(S.cardOrders, o -> o.getIntValue("userId") == id && o.getString("payTime") != null)) {
                    paid += o.getDoubleValue("orderMoney");
                }
            }
            return ok("获取成功", obj("agentMoney", Store.round2(paid * a.getDoubleValue("rate"))));
        });
        r.put("agentManager/getUserSpreadCode", q -> {
            JSONObject a = S.byId(S.agents, "agent_id", q.i("agentId"));
            return a == null ? fail("合伙人不存在") : ok("获取成功", S.url(a.getString("spread_img")));
        });
        r.put("agent/getMySpreadUser", q -> {
            JSONObject a = S.byId(S.agents, "agent_id", q.i("agentId"));
            if (a == null) {
                JSONObject answer = fail("合伙人不存在", new ArrayList<>());
                answer.put("total", 0);
                return answer;
            }
            List<JSONObject> users = spreadUsers(a);
            JSONObject answer = ok("获取成功", Store.page(users, q.i("pageNumber") - 1, SPREAD_PAGE).stream()
                    .map(u -> obj("nickName", u.getString("nick_name"),
                            "userLogo", S.url(u.getString("user_logo")),
                            "userPhone", u.getString("user_phone").substring(0, 3) + "****" + u.getString("user_phone").substring(7),
                            "createdAt", u.getString("created_at"))).collect(Collectors.toList()));
            answer.put("total", users.size());
            return answer;
        });

        r.put("Report/addReport", q -> {
            int userId = q.i("userId"), orderId = q.i("orderId"), type = q.i("type");
            if (S.user(userId) == null) {
                return fail("请先登录");
            }
            if (type < 1 || type > 4) {
                return fail("投诉建议类型错误");
            }
            if (q.s("text").length() < 6) {
                return fail("内容不能少于6个字");
            }
            JSONObject o = S.gymOrder(orderId);
            if ((type == 1 || orderId != 0) && (o == null || o.getIntValue("user_id") != userId)) {
                return fail("订单不存在");
            }
            return ok("提交成功", null);
        });

        r.put("basic/upLoadPicture", q -> {
            String type = q.s("type");
            if (!type.equals("apply") && !type.equals("comment") && !type.equals("head_img")) {
                return fail("图片类型错误");
            }
            if (q.file == null || q.file.length == 0) {
                return fail("请选择图片");
            }
            String ext = q.fileName == null ? "" : q.fileName.toLowerCase().replaceAll("^.*\\.", "");
            if (!ext.matches("png|jpg|jpeg|gif|webp")) {
                ext = q.file.length > 3 && q.file[1] == 'P' && q.file[2] == 'N' && q.file[3] == 'G' ? "png" : "jpg";
            }
            String name = type + "_" + S.nextId("uploads") + "." + ext;
            S.uploads.put(name, q.file);
            return ok("上传成功", S.base + "upload/" + name);
        });

        r.put("notify/pay", MiscApi::notifyPay);
    }

    private static JSONObject shareTip(JSONObject campaign, JSONObject u) {
        int type = campaign.getIntValue("share_type");
        boolean earned = type == 1 ? u.getIntValue("share_right") != 0
                : S.hasCoupon(u.getIntValue("user_id"), campaign.getIntValue("coupon_id"));
        if (earned) {
            return obj("order_tip", S.share.getString("done_tip"), "share_type", 0, "coupon_id", 0);
        }
        return obj("order_tip", campaign.getString("order_tip"), "share_type", type,
                "coupon_id", type == 2 ? campaign.getIntValue("coupon_id") : 0);
    }

    private static JSONObject latestApply(int userId) {
        List<JSONObject> l = where(S.applications, a -> a.getIntValue("user_id") == userId);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** Users who registered through the agent, newest first. */
    private static List<JSONObject> spreadUsers(JSONObject agent) {
        List<JSONObject> l = where(S.users, u -> u.getIntValue("ref_agent") == agent.getIntValue("agent_id"));
        l.sort(Comparator.comparing((JSONObject u) -> u.getString("created_at")).reversed());
        return l;
    }

    /**
     * What the payment provider's notify does: marks a gym, course or card order paid. Parameters: out_trade_no (the
     * order number, whose first letter G / C / K tells the kind) or kind (gym, course, card) with order_id; optional
     * pay_way (ALIPAY, WECHAT; default the way the app asked for) and total_amount (must match what is to pay).
     */
    private static JSONObject notifyPay(BackendServer.Req q) {
        String no = q.s("out_trade_no");
        String kind = q.s("kind").isEmpty() && !no.isEmpty() ? (no.startsWith("G") ? "gym" : no.startsWith("C") ? "course" : "card")
                : q.s("kind");
        boolean gym = kind.equals("gym");
        List<JSONObject> orders = gym ? S.gymOrders : kind.equals("course") ? S.courseOrders : kind.equals("card") ? S.cardOrders : null;
        if (orders == null) {
            return fail("kind must be gym, course or card");
        }
        JSONObject o = null;
        for (JSONObject x : orders) {
            if (no.isEmpty() ? x.getIntValue(gym ? "order_id" : "orderId") == q.i("order_id") : no.equals(x.getString(gym ? "order_num" : "orderNum"))) {
                o = x;
            }
        }
        if (o == null) {
            return fail("订单不存在");
        }
        String state = o.getString(gym ? "state" : "orderState");
        if (!state.equals(gym ? "unpay" : "UNPAY")) {
            return fail(state.equals("ing") ? "订单未结束" : state.equals("CANCEL") ? "订单已取消" : "订单已支付");
        }
        double amount = o.getDoubleValue(gym ? "pay_money" : "orderMoney");
        if (q.d("total_amount") != null && Math.abs(q.d("total_amount") - amount) > 0.001) {
            return fail("金额不符，应付" + Store.money(amount));
        }
        String want = o.getString(gym ? "want_way" : "wantWay");
        String way = !q.s("pay_way").isEmpty() ? q.s("pay_way") : want != null ? want : "ALIPAY";
        if (gym) {
            o.put("state", "paid");
            o.put("pay_way", way);
            o.put("pay_time", Store.now());
            for (JSONObject c : S.receipts) {
                if (("gym" + o.getIntValue("order_id")).equals(c.getString("order_ref"))) {
                    c.put("used", true);
                }
            }
            JSONObject g = S.gym(o.getIntValue("business_id"));
            g.put("business_sale", g.getIntValue("business_sale") + 1);
        } else {
            o.put("orderState", "FINISH");
            o.put("payWay", way);
            o.put("payTime", Store.now());
            JSONObject item = kind.equals("course") ? S.course(o.getIntValue("courseId"))
                    : S.card(o.getIntValue("cardId"));
            String count = kind.equals("course") ? "joinNum" : "saleNum";
            item.put(count, item.getIntValue(count) + 1);
        }
        return ok("success", null);
    }
}
