// Stand-in for the app's hospital backend (not the real service): the drug reminders the hospital side pushes to a
// member, seeded from seed.json's "drugMessages" and kept in memory; the drugs of one reminder.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** drugMessages: drugMsgId -> {drugMsgId, pid (the member), date, time, drugs: [{drugName, drugUseDesc}]}. */
final class DrugPaths {

    private DrugPaths() {
    }

    static void register(StubServer server) {
        Map<String, JSONObject> messages = new LinkedHashMap<>();
        Accounts.put(messages, "drugMsgId", server.seed.getJSONArray("drugMessages"));

        // data: [DrugRemindInfo] of the reminder; an unknown reminder fails as the backend does
        server.on("/app/drug_task/get_drug_msg", call -> {
            JSONObject message = messages.get(call.param("drugMsgId"));
            if (message == null) {
                throw new StubServer.Fail(998, "用药提醒不存在");
            }
            return message.getJSONArray("drugs");
        });
    }
}
