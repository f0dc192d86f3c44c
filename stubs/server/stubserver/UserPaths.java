// Stand-in for the app's hospital backend (not the real service): SMS codes, registration, a forgotten password,
// and the member a user is shown.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;

final class UserPaths {

    private static final SecureRandom RANDOM = new SecureRandom();

    private UserPaths() {
    }

    static void register(StubServer server) {
        Accounts accounts = server.accounts;

        // type 1 register or 3 new mobile (errCode 11 when the mobile is taken), 2 reset password (errCode 24 when it
        // is unknown): draws a 4-digit code, "sends" it on the output, and replies {code: its MD5, mobile}
        server.on("/app/sendIdentifyCode", call -> {
            String mobile = call.param("mobile");
            synchronized (accounts) {
                boolean known = accounts.byMobile(mobile) != null;
                if (known && !"2".equals(call.param("type"))) {
                    throw new StubServer.Fail(11, "手机号码已注册");
                }
                if (!known && "2".equals(call.param("type"))) {
                    throw new StubServer.Fail(24, "手机号码未注册");
                }
                String code = String.format("%04d", RANDOM.nextInt(10000));
                accounts.codes.put(mobile, code);
                System.out.println("SMS " + mobile + ": " + code);
                JSONObject data = new JSONObject(true);
                data.put("code", Accounts.md5(code));
                data.put("mobile", mobile);
                return data;
            }
        });

        // a new account (password as the app sends it, MD5) with one member, the account holder; data: the signed-in User
        server.on("/app/user/register", call -> {
            synchronized (accounts) {
                if (accounts.byMobile(call.param("mobile")) != null) {
                    throw new StubServer.Fail(11, "手机号码已注册");
                }
                String userId = String.valueOf(10001 + accounts.users.size());
                while (accounts.users.containsKey(userId)) {
                    userId = String.valueOf(Integer.parseInt(userId) + 1);
                }
                JSONObject patient = new JSONObject(true);
                patient.put("pid", "p" + userId);
                patient.put("userId", userId);
                patient.put("name", "本人");
                patient.put("idNo", "");
                patient.put("isShow", 1);
                accounts.patients.put(patient.getString("pid"), patient);
                JSONObject user = new JSONObject(true);
                user.put("userId", userId);
                user.put("mobile", call.param("mobile"));
                user.put("loginName", call.param("mobile"));
                user.put("password", call.param("password"));
                user.put("headIcon", "");
                user.put("pid", patient.getString("pid"));
                accounts.users.put(userId, user);
                return accounts.signIn(user);
            }
        });

        // the new password of a forgotten one; errCode 24 for an unknown mobile
        server.on("/app/user/forget_mobile", call -> {
            synchronized (accounts) {
                JSONObject user = accounts.byMobile(call.param("mobile"));
                if (user == null) {
                    throw new StubServer.Fail(24, "手机号码未注册");
                }
                user.put("password", call.param("password"));
                return null;
            }
        });

        // the member the user is shown from now on (one of the user's own)
        server.on("/app/user/change", call -> {
            synchronized (accounts) {
                JSONObject user = accounts.user(call.param("userId"));
                if (!user.getString("userId").equals(accounts.patient(call.param("pid")).getString("userId"))) {
                    throw new StubServer.Fail(998, "就诊人不存在");
                }
                user.put("pid", call.param("pid"));
                return null;
            }
        });
    }
}
