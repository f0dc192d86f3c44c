// Stand-in for the app's hospital backend (not the real service): the accounts, their members (patients) and the
// members' bound cards, seeded from seed.json and kept in memory; login, tickets and the member list.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * users: userId -> {userId, mobile, loginName, password (MD5 as the app sends it), headIcon, pid (the shown member)};
 * patients: pid -> {pid, userId, name, idNo, isShow}; cards: bindCardId -> {bindCardId, pid, hospitalNo, cardNo, cardName};
 * shares: share_id -> {share_id, uid, pid, doc_index_id, report_name, report_type, patient_name, visit_date, visit_type,
 * share_url (an address on this server may be given from "/"), share_plat, share_date}; images: name -> uploaded bytes.
 * Every map keeps its insertion order; use them inside synchronized (accounts).
 */
public class Accounts {

    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    public final Map<String, JSONObject> patients = new LinkedHashMap<>();
    public final Map<String, JSONObject> cards = new LinkedHashMap<>();
    public final Map<String, JSONObject> shares = new LinkedHashMap<>();
    public final Map<String, byte[]> images = new LinkedHashMap<>();
    /** mobile -> the last SMS code sent to it (plain, as the user reads it). */
    public final Map<String, String> codes = new LinkedHashMap<>();
    private final Map<String, String> tickets = Collections.synchronizedMap(new LinkedHashMap<>());

    Accounts(JSONObject seed) {
        for (Object o : seed.getJSONArray("users")) {
            JSONObject user = (JSONObject) ((JSONObject) o).clone();
            user.put("password", md5(user.getString("password")));
            users.put(user.getString("userId"), user);
        }
        put(patients, "pid", seed.getJSONArray("patients"));
        put(cards, "bindCardId", seed.getJSONArray("cards"));
        put(shares, "share_id", seed.getJSONArray("shareRecords"));
    }

    /** Copies of the seed's items into the map, by their key. */
    static void put(Map<String, JSONObject> map, String key, JSONArray items) {
        for (Object o : items) {
            JSONObject item = (JSONObject) ((JSONObject) o).clone();
            map.put(item.getString(key), item);
        }
    }

    static void register(StubServer server) {
        Accounts accounts = server.accounts;

        // data: the signed-in User; errCode 10 for an unknown mobile or a wrong password
        server.on("/app/user/login", call -> {
            synchronized (accounts) {
                JSONObject user = accounts.byMobile(call.param("mobile"));
                if (user == null || !user.getString("password").equals(call.param("password"))) {
                    throw new StubServer.Fail(10, "用户名或密码错误");
                }
                return accounts.signIn(user);
            }
        });

        // data: the ticket's User; a ticket that was never handed out, or was ended, has expired
        server.on("/app/user/ticket", call -> {
            synchronized (accounts) {
                String userId = accounts.tickets.get(call.param("ticket"));
                if (userId == null) {
                    throw new StubServer.Fail(2, "登录已失效");
                }
                return accounts.userData(accounts.user(userId), call.param("ticket"));
            }
        });

        // data: {content: [Attention]}: the user's members, the shown one with showFlag 1, with their card counts
        server.on("/app/user/getAttentions", call -> {
            synchronized (accounts) {
                JSONObject user = accounts.user(call.param("userId"));
                JSONArray content = new JSONArray();
                for (JSONObject patient : accounts.patientsOf(user.getString("userId"))) {
                    JSONObject attention = new JSONObject(true);
                    attention.put("pid", patient.getString("pid"));
                    attention.put("name", patient.getString("name"));
                    attention.put("idNo", patient.getString("idNo"));
                    attention.put("showFlag", patient.getString("pid").equals(user.getString("pid")) ? 1 : 0);
                    attention.put("cardCount", accounts.cardsOf(patient.getString("pid")).size());
                    attention.put("isShow", patient.getIntValue("isShow"));
                    content.add(attention);
                }
                JSONObject data = new JSONObject();
                data.put("content", content);
                return data;
            }
        });
    }

    /** The user of that id; an unknown one fails as the backend does. */
    public JSONObject user(String userId) {
        JSONObject user = users.get(userId);
        if (user == null) {
            throw new StubServer.Fail(998, "用户不存在");
        }
        return user;
    }

    public JSONObject byMobile(String mobile) {
        for (JSONObject user : users.values()) {
            if (user.getString("mobile").equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    /** The member of that id; an unknown one fails as the backend does. */
    public JSONObject patient(String pid) {
        JSONObject patient = patients.get(pid);
        if (patient == null) {
            throw new StubServer.Fail(998, "就诊人不存在");
        }
        return patient;
    }

    public List<JSONObject> patientsOf(String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject patient : patients.values()) {
            if (patient.getString("userId").equals(userId)) {
                list.add(patient);
            }
        }
        return list;
    }

    public List<JSONObject> cardsOf(String pid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject card : cards.values()) {
            if (card.getString("pid").equals(pid)) {
                list.add(card);
            }
        }
        return list;
    }

    /** A new ticket for the user, and the User the app keeps. */
    public JSONObject signIn(JSONObject user) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, user.getString("userId"));
        return userData(user, ticket);
    }

    /** Ends every ticket of the user. */
    public void signOut(String userId) {
        tickets.values().removeIf(userId::equals);
    }

    private JSONObject userData(JSONObject user, String ticket) {
        JSONObject data = new JSONObject(true);
        data.put("userId", user.getString("userId"));
        data.put("loginName", user.getString("loginName"));
        data.put("mobile", user.getString("mobile"));
        data.put("headIcon", user.getString("headIcon"));
        data.put("ticket", ticket);
        return data;
    }

    /** MD5 as 32 lower-case hex digits, the form the app sends passwords and codes in. */
    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
