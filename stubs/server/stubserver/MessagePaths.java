// Stand-in for the app's hospital backend (not the real service): the user's messages from seed.json ("messages"):
// msgType 0 a web notice (a page served here), 1 one report (docId), 5 several reports (docIds). Read marks and
// deletions are kept in memory.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MessagePaths {

    private MessagePaths() {
    }

    static void register(StubServer server) {
        Accounts accounts = server.accounts;
        Records records = server.records;
        Map<String, JSONObject> messages = new LinkedHashMap<>();
        for (Object o : server.seed.getJSONArray("messages")) {
            JSONObject message = (JSONObject) ((JSONObject) o).clone();
            messages.put(message.getString("msgId"), message);
            if (message.getIntValue("msgType") == 0) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + message.getString("msgTitle")
                        + "</title></head><body><h1>" + message.getString("msgContent") + "</h1><p>" + message.getString("text")
                        + "</p></body></html>";
                server.on(page(message), call -> new StubServer.Raw("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8)));
            }
        }

        // the user's messages, newest first, a page at a time: {currentPage, content: [MessageInfo]}
        server.on("/app/message/p_list##1.0.5", call -> {
            synchronized (accounts) {
                accounts.user(call.param("userId"));
                List<JSONObject> content = new ArrayList<>();
                for (JSONObject message : messages.values()) {
                    if (message.getString("userId").equals(call.param("userId"))) {
                        content.add(info(records, message, call.base()));
                    }
                }
                content.sort((a, b) -> b.getString("msgDateTime").compareTo(a.getString("msgDateTime")));
                int currentPage = Integer.parseInt(call.param("currentPage"));
                JSONObject data = new JSONObject(true);
                data.put("currentPage", currentPage);
                data.put("content", Records.page(content, currentPage, Records.PAGE));
                return data;
            }
        });

        // marks a message read (isRead 1) or unread (0)
        server.on("/app/message/set_read_state", call -> {
            synchronized (accounts) {
                message(messages, call).put("isRead", "1".equals(call.param("isRead")) ? 1 : 0);
                return null;
            }
        });

        server.on("/app/message/single_delete", call -> {
            synchronized (accounts) {
                messages.remove(message(messages, call).getString("msgId"));
                return null;
            }
        });

        // deletes all of the user's messages
        server.on("/app/message/clear", call -> {
            synchronized (accounts) {
                accounts.user(call.param("userId"));
                messages.values().removeIf(message -> message.getString("userId").equals(call.param("userId")));
                return null;
            }
        });

        // the reports of a message of several: {content: [DocIndex]}
        server.on("/app/message/get_docs##1.2.2", call -> {
            synchronized (accounts) {
                JSONArray content = new JSONArray();
                JSONArray docIds = message(messages, call).getJSONArray("docIds");
                for (int i = 0; docIds != null && i < docIds.size(); i++) {
                    content.add(records.docIndex(records.doc(docIds.getString(i)), call.base()));
                }
                JSONObject data = new JSONObject();
                data.put("content", content);
                return data;
            }
        });
    }

    private static JSONObject message(Map<String, JSONObject> messages, StubServer.Call call) {
        JSONObject message = messages.get(call.param("msgId"));
        if (message == null) {
            throw new StubServer.Fail(998, "消息不存在");
        }
        return message;
    }

    private static String page(JSONObject message) {
        return "/h5/message/" + message.getString("msgId") + ".html";
    }

    /** The message as the app reads a MessageInfo; extraValue: the page's address (0), the report as DocIndex JSON text (1). */
    private static JSONObject info(Records records, JSONObject message, String base) {
        JSONObject info = new JSONObject(true);
        for (String key : new String[]{"msgId", "msgType", "isRead", "pid", "msgDateTime", "msgTitle", "msgContent"}) {
            info.put(key, message.get(key));
        }
        int type = message.getIntValue("msgType");
        info.put("extraValue", type == 0 ? base + page(message)
                : type == 1 ? records.docIndex(records.doc(message.getString("docId")), base).toJSONString() : "");
        return info;
    }
}
