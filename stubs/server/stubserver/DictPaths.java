// Stand-in for the app's hospital backend (not the real service): the dictionaries the app keeps locally,
// from seed.json.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class DictPaths {

    private DictPaths() {
    }

    static void register(StubServer server) {
        JSONObject seed = server.seed;

        // when each dictionary type last changed: [{dictType, timeStamp "yyyy-MM-dd HH:mm:ss"}]
        server.on("/app/dict/get_update_info", call -> {
            JSONArray data = new JSONArray();
            for (Map.Entry<String, Object> e : seed.getJSONObject("dictTimes").entrySet()) {
                JSONObject item = new JSONObject(true);
                item.put("dictType", e.getKey());
                item.put("timeStamp", e.getValue());
                data.add(item);
            }
            return data;
        });

        // the items of one class ("3" allergies, "4" main diseases, "ks" departments, a child naming its parent's dictId in pid)
        server.on("/app/dict/getDicts", call -> {
            JSONArray content = new JSONArray();
            for (Object item : seed.getJSONArray("dicts")) {
                if (call.param("type").equals(((JSONObject) item).getString("classCode"))) {
                    content.add(item);
                }
            }
            JSONObject data = new JSONObject();
            data.put("content", content);
            return data;
        });

        server.on("/app/diagnosis/key_list", call -> seed.getJSONArray("diagnoses"));
        server.on("/app/disease/list", call -> seed.getJSONArray("diseases"));
        server.on("/app/dict/hospital_list", call -> seed.getJSONArray("hospitals"));
    }
}
