// Stand-in for the app's hospital backend (not the real service): SMS verification codes. No SMS is sent: the
// code is printed on this server's output as "SMS <mobile>: <code>".
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

final class SmsPaths {

    private SmsPaths() {
    }

    static void register(StubServer server) {
        Accounts accounts = server.accounts;
        // the last code sent to each mobile
        Map<String, String> codes = new ConcurrentHashMap<>();
        Random random = new SecureRandom();

        // type 1 (register) and 3 (new mobile) need a free mobile (11), type 2 (reset password) a registered one (24);
        // data: {code: the code's MD5, mobile}, which the app compares with what the user types
        server.on("/app/sendIdentifyCode", call -> {
            String mobile = call.param("mobile");
            boolean registered;
            synchronized (accounts) {
                registered = accounts.byMobile(mobile) != null;
            }
            if ("2".equals(call.param("type")) ? !registered : registered) {
                throw registered ? new StubServer.Fail(11, "手机号码已注册") : new StubServer.Fail(24, "手机号码未注册");
            }
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(mobile, code);
            System.out.println("SMS " + mobile + ": " + code);
            JSONObject data = new JSONObject(true);
            data.put("code", Accounts.md5(code));
            data.put("mobile", mobile);
            return data;
        });
    }
}
