// Stands in for the app server's account API: user/*, ChangePhone/* and third/* (WeChat and Alipay sign-in).
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

final class UserApi {
    private static final Store S = BackendServer.store;

    private UserApi() {
    }

    static void register(Map<String, BackendServer.Handler> r) {
        r.put("user/login", q -> {
            JSONObject u = S.userByPhone(q.s("user_name"));
            if (u == null) {
                return fail("用户不存在");
            }
            if (u.getString("user_pwd") == null) {
                return fail("该账号未设置密码，请使用第三方登录或找回密码");
            }
            if (!u.getString("user_pwd").equalsIgnoreCase(q.s("user_pwd"))) {
                return fail("密码错误");
            }
            return ok("登录成功", S.userTemp(u));
        });
        r.put("user/getSmscode", q -> {
            String phone = q.s("user_phone");
            if (!Store.isMobile(phone)) {
                return fail("请输入正确的手机号");
            }
            if (S.userByPhone(phone) != null) {
                return fail("该手机号已注册");
            }
            S.sendSms("register", phone);
            return ok("验证码发送成功", null);
        });
        r.put("user/savePwd", q -> {
            String phone = q.s("userPhone");
            JSONObject u = S.userByPhone(phone);
            if (!q.has("userPwd")) {
                // the real-name step after registering: userName and identityCard for that phone
                if (u == null) {
                    return fail("用户不存在");
                }
                if (u.getString("real_name") != null) {
                    return fail("已完成实名认证");
                }
                if (q.s("userName").isEmpty() || q.s("identityCard").length() != 18) {
                    return fail("请填写姓名和18位身份证号");
                }
                u.put("real_name", q.s("userName"));
                u.put("id_card", q.s("identityCard"));
                return ok("实名认证成功", null);
            }
            if (!Store.isMobile(phone)) {
                return fail("请输入正确的手机号");
            }
            if (u != null) {
                return fail("该手机号已注册");
            }
            if (q.s("userPwd").isEmpty()) {
                return fail("请输入密码");
            }
            String refused = S.checkSms("register", phone, q.s("smsNum"));
            if (refused != null) {
                return fail(refused);
            }
            u = S.newUser(phone);
            u.put("user_pwd", q.s("userPwd").toLowerCase());
            return ok("注册成功", u.getIntValue("user_id"));
        });
        r.put("user/forgetPwd", q -> {
            JSONObject u = S.userByPhone(q.s("userPhone"));
            if (u == null) {
                return fail("该手机号未注册", 0);
            }
            S.sendSms("forget", u.getString("user_phone"));
            return ok("验证码发送成功", u.getIntValue("user_id"));
        });
        r.put("user/settingNewPwd", q -> {
            JSONObject u = S.user(q.i("userId"));
            if (u == null) {
                return fail("用户不存在");
            }
            if (q.s("newPwd").isEmpty()) {
                return fail("请输入新密码");
            }
            String refused = S.checkSms("forget", u.getString("user_phone"), q.s("smsCode"));
            if (refused != null) {
                return fail(refused);
            }
            u.put("user_pwd", q.s("newPwd").toLowerCase());
            return ok("密码修改成功", null);
        });
        r.put("user/changePwd", q -> {
            JSONObject u = S.user(q.i("userId"));
            if (u == null) {
                return fail("请先登录");
            }
            if (u.getString("user_pwd") != null && !u.getString("user_pwd").equalsIgnoreCase(q.s("oldPwd"))) {
                return fail("原密码错误");
            }
            if (q.s("newPwd").isEmpty()) {
                return fail("请输入新密码");
            }
            u.put("user_pwd", q.s("newPwd").toLowerCase());
            return ok("密码修改成功", null);
        });
        r.put("user/getUserInfo", q -> {
            JSONObject u = S.user(q.i("user_id"));
            if (u == null) {
                return fail("用户不存在");
            }
            JSONObject agent = S.agentOfUser(u.getIntValue("user_id"));
            return ok("获取成功", Store.obj("user_logo", S.url(u.getString("user_logo")), "nick_name", u.getString("nick_name"),
                    "gender", u.getString("gender"), "user_phone", u.getString("user_phone"),
                    "id_card", u.getString("id_card"), "wechat", u.getString("wechat"), "alipay", u.getString("alipay"),
                    "agentId", agent == null ? null : agent.getInteger("agent_id")));
        });
        r.put("user/updateUserMsg", q -> {
            JSONObject u = S.user(q.i("user_id"));
            if (u == null) {
                return fail("请先登录");
            }
            String[][] fields = {{"nick_name", "nick_name"}, {"gender", "gender"}, {"user_logo", "user_logo"},
                    {"identity_card", "id_card"}, {"wechat_num", "wechat"}, {"alipay_num", "alipay"}};
            for (String[] f : fields) {
                if (!q.has(f[0])) {
                    continue;
                }
                String v = q.s(f[0]);
                if (v.isEmpty()) {
                    return fail("更新内容不能为空");
                }
                if (f[0].equals("nick_name") && v.length() > 8) {
                    return fail("昵称不能超过8个字");
                }
                if (f[0].equals("gender") && !v.equals("男") && !v.equals("女")) {
                    return fail("性别只能是男或女");
                }
                if (f[0].equals("identity_card") && v.length() != 18) {
                    return fail("请输入18位身份证号码");
                }
                if ((f[0].equals("wechat_num") || f[0].equals("alipay_num")) && v.length() > 20) {
                    return fail("账号不能超过20位");
                }
                u.put(f[1], v);
                return ok("更新成功", null);
            }
            return fail("没有要更新的内容");
        });

        r.put("ChangePhone/checkPhone", q -> {
            JSONObject u = S.user(q.i("userId"));
            String phone = q.s("newphone");
            if (u == null) {
                return fail("请先登录");
            }
            if (!Store.isMobile(phone)) {
                return fail("请输入正确的手机号");
            }
            if (phone.equals(u.getString("user_phone"))) {
                return fail("新手机号与当前手机号相同");
            }
            if (S.userByPhone(phone) != null) {
                return fail("该手机号已被其他用户使用");
            }
            S.sendSms("change" + u.getIntValue("user_id"), phone);
            return ok("验证码发送成功", null);
        });
        r.put("ChangePhone/changePhone", q -> {
            JSONObject u = S.user(q.i("userId"));
            String phone = q.s("newphone");
            if (u == null) {
                return fail("请先登录");
            }
            if (S.userByPhone(phone) != null) {
                return fail("该手机号已被其他用户使用");
            }
            String refused = S.checkSms("change" + u.getIntValue("user_id"), phone, q.s("smscode"));
            if (refused != null) {
                return fail(refused);
            }
            u.put("user_phone", phone);
            return ok("手机号更换成功", null);
        });

        r.put("third/alipayAuth", q -> {
            String target = Store.md5("auth" + System.nanoTime()).substring(0, 16);
            String info = "apiname=com.alipay.account.auth&app_id=" + S.config.getString("alipay_app_id")
                    + "&app_name=mc&auth_type=AUTHACCOUNT&biz_type=openservice&method=alipay.open.auth.sdk.code.get"
                    + "&pid=2088000000000000&product_id=APP_FAST_LOGIN&scope=kuaijie&sign_type=RSA2&target_id=" + target;
            // The sign here is only an MD5 of the info string, and the pid is a fixed value,
            // whereas Alipay's app authorization expects the info string to carry an RSA2
            // (SHA256withRSA) signature made with the app's private key, which the client SDK
            // passes on to Alipay.
            return ok("获取成功", info + "&sign=" + Store.md5(info));
        });
        third(r, "wechat", "code", "wx_openid", "wxopen_id", "o");
        third(r, "alipay", "auth_code", "alipay_openid", "alipay_openid", "2088");
    }

    /**
     * The sign-in of one provider: the code becomes an open id (the provider can't be asked), a known open id
     * signs in, an unknown one is bound to a phone through an SMS code.
     */
    private static void third(Map<String, BackendServer.Handler> r, String kind, String codeKey, String idKey,
                              String answerKey, String idPrefix) {
        String field = kind + "_openid";
        r.put("third/" + kind, q -> {
            if (q.s(codeKey).isEmpty()) {
                return fail("授权码为空");
            }
            String openId = idPrefix + Store.md5(kind + ":" + q.s(codeKey)).substring(0, 24);
            boolean isNew = S.openIds.add(openId);
            JSONObject u = null;
            for (JSONObject x : S.users) {
                if (openId.equals(x.getString(field))) {
                    u = x;
                }
            }
            return ok("获取成功", Store.obj("is_bind_phone", u == null ? "N" : "Y", "is_new", isNew ? "Y" : "N",
                    "is_can_login", u == null ? "N" : "Y", answerKey, openId, "user_info", u == null ? null : S.userTemp(u)));
        });
        r.put("third/" + kind + "SendSMS", q -> {
            String openId = q.s(idKey);
            String phone = q.s("phone");
            if (!S.openIds.contains(openId)) {
                return fail("授权已失效，请重新登录");
            }
            if (!Store.isMobile(phone)) {
                return fail("请输入正确的手机号");
            }
            JSONObject u = S.userByPhone(phone);
            if (u != null && u.getString(field) != null && !openId.equals(u.getString(field))) {
                return fail("该手机号已绑定其他账号");
            }
            S.sendSms(kind + openId, phone);
            return ok("发送成功", "验证码已发送");
        });
        r.put("third/" + kind + "CheckSMS", q -> {
            String openId = q.s(idKey);
            String phone = q.s("phone");
            if (!S.openIds.contains(openId)) {
                return fail("授权已失效，请重新登录");
            }
            String refused = S.checkSms(kind + openId, phone, q.s("code"));
            if (refused != null) {
                return fail(refused);
            }
            JSONObject u = S.userByPhone(phone);
            if (u != null && u.getString(field) != null && !openId.equals(u.getString(field))) {
                return fail("该手机号已绑定其他账号");
            }
            if (u == null) {
                u = S.newUser(phone);
            }
            u.put(field, openId);
            return ok("绑定成功", S.userTemp(u));
        });
    }
}
