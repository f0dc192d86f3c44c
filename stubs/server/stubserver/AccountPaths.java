// Stand-in for the app's hospital backend (not the real service): a user's members (added, renamed, deleted),
// login name, mobile, password and icon, kept in the shared Accounts; the images of /app/get_image.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

final class AccountPaths {

    private AccountPaths() {
    }

    static void register(StubServer server) {
        Accounts accounts = server.accounts;

        // data: {pid, patientName}: a new member of the user, with no card yet
        server.on("/app/patient/add", call -> {
            synchronized (accounts) {
                String userId = accounts.user(call.param("userId")).getString("userId");
                int n = 1001 + accounts.patients.size();
                while (accounts.patients.containsKey("p" + n)) {
                    n++;
                }
                JSONObject patient = new JSONObject(true);
                patient.put("pid", "p" + n);
                patient.put("userId", userId);
                patient.put("name", call.param("patientName"));
                patient.put("idNo", "");
                patient.put("isShow", 1);
                accounts.patients.put("p" + n, patient);
                return member(patient);
            }
        });

        // data: {pid, patientName}: the member with its new name
        server.on("/app/patient/update", call -> {
            synchronized (accounts) {
                JSONObject patient = ownPatient(accounts, call.param("userId"), call.param("pid"));
                patient.put("name", call.param("patientName"));
                return member(patient);
            }
        });

        // body {userId, pids}: the members go, with their cards
        server.on("/app/patient/delete", call -> {
            JSONObject body = call.json();
            synchronized (accounts) {
                for (Object pid : body.getJSONArray("pids")) {
                    ownPatient(accounts, body.getString("userId"), (String) pid);
                }
                for (Object pid : body.getJSONArray("pids")) {
                    accounts.patients.remove(pid);
                    accounts.cards.values().removeIf(card -> card.getString("pid").equals(pid));
                }
                return null;
            }
        });

        // body {userId, headIcon: Base64 image}: kept as a new image, which becomes the user's headIcon
        server.on("/app/user/modify_headicon", call -> {
            JSONObject body = call.json();
            byte[] bytes = Base64.getDecoder().decode(body.getString("headIcon"));
            synchronized (accounts) {
                JSONObject user = accounts.user(body.getString("userId"));
                String name = "icon" + user.getString("userId") + "_" + (accounts.images.size() + 1) + ".jpg";
                accounts.images.put(name, bytes);
                user.put("headIcon", name);
                return name;
            }
        });

        // the image's bytes as uploaded; a hospital service's icon (seed's "services", iconOpenUrl) is drawn
        JSONArray services = server.seed.getJSONArray("services");
        server.on("/app/get_image", call -> {
            String name = call.param("imageName");
            synchronized (accounts) {
                if (accounts.images.containsKey(name)) {
                    return new StubServer.Raw("image/jpeg", accounts.images.get(name));
                }
            }
            for (int i = 0; i < services.size(); i++) {
                if (name.equals(services.getJSONObject(i).getString("iconOpenUrl"))) {
                    return new StubServer.Raw("image/png", Pictures.png(96, 96, "00897B", name));
                }
            }
            throw new StubServer.Fail(998, "图片不存在");
        });

        // errCode 12 when another user has the name
        server.on("/app/user/modify_login_name", call -> {
            synchronized (accounts) {
                JSONObject user = accounts.user(call.param("userId"));
                String name = call.param("newLoginName");
                for (JSONObject other : accounts.users.values()) {
                    if (other != user && name.equalsIgnoreCase(other.getString("loginName"))) {
                        throw new StubServer.Fail(12, "用户名已注册");
                    }
                }
                user.put("loginName", name);
                return null;
            }
        });

        // password: the user's (MD5), else errCode 10; errCode 11 when the new mobile has an account
        server.on("/app/user/modify_mobile", call -> {
            synchronized (accounts) {
                JSONObject user = accounts.user(call.param("userId"));
                if (!user.getString("password").equals(call.param("password"))) {
                    throw new StubServer.Fail(10, "用户名或密码错误");
                }
                if (accounts.byMobile(call.param("newMobile")) != null) {
                    throw new StubServer.Fail(11, "手机号码已注册");
                }
                user.put("mobile", call.param("newMobile"));
                return null;
            }
        });

        // errCode 19 when oldPassword (MD5) is not the user's
        server.on("/app/user/modify_password", call -> {
            synchronized (accounts) {
                JSONObject user = accounts.user(call.param("userId"));
                if (!user.getString("password").equals(call.param("oldPassword"))) {
                    throw new StubServer.Fail(19, "旧密码错误");
                }
                user.put("password", call.param("newPassword"));
                return null;
            }
        });
    }

    /** The member of that id if it is the user's; another's fails as the backend does. */
    private static JSONObject ownPatient(Accounts accounts, String userId, String pid) {
        JSONObject patient = accounts.patient(pid);
        if (!patient.getString("userId").equals(accounts.user(userId).getString("userId"))) {
            throw new StubServer.Fail(998, "就诊人不存在");
        }
        return patient;
    }

    private static JSONObject member(JSONObject patient) {
        JSONObject data = new JSONObject(true);
        data.put("pid", patient.getString("pid"));
        data.put("patientName", patient.getString("name"));
        return data;
    }
}
