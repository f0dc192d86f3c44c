// Stand-in for the app's hospital backend (not the real service): each member's health archive (height, weight,
// blood type, illnesses, allergy tags) as the app saves it, kept in memory.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class HealthPaths {

    private static final String[] FIELDS = {"height", "weight", "aboBlood", "rhBlood", "criticalDiseases",
            "familyDiseasesHistory"};

    private HealthPaths() {
    }

    static void register(StubServer server) {
        // pid -> HealthArchives {height, weight, aboBlood, rhBlood, criticalDiseases, familyDiseasesHistory,
        // allergic: [TagRelation {reId, tagName}]}; a field never saved is ""
        Map<String, JSONObject> archives = new HashMap<>();
        int[] lastReId = {0};

        // data: the member's HealthArchives
        server.on("/app/health/get_health_info", call -> {
            synchronized (archives) {
                return archive(server, archives, call.param("userId"), call.param("pid"));
            }
        });

        // body {userId, pid, and the fields to change}; a field left out keeps its value; data: the HealthArchives
        server.on("/app/health/update_health_info", call -> {
            JSONObject body = call.json();
            synchronized (archives) {
                JSONObject archive = archive(server, archives, body.getString("userId"), body.getString("pid"));
                for (String field : FIELDS) {
                    if (body.containsKey(field)) {
                        archive.put(field, body.getString(field));
                    }
                }
                return archive;
            }
        });

        // body {userId, pid, stickId (the member), stickObj, tagType, tags: [{operateType 1 add / 3 delete, orderNo,
        // tagName, reId (to delete)}]}: the member's allergy tags; data: the TagRelations added
        server.on("/app/tags/stick", call -> {
            JSONObject body = call.json();
            synchronized (archives) {
                JSONArray allergic = archive(server, archives, body.getString("userId"), body.getString("stickId"))
                        .getJSONArray("allergic");
                JSONArray added = new JSONArray();
                for (Object o : body.getJSONArray("tags")) {
                    JSONObject tag = (JSONObject) o;
                    if (tag.getIntValue("operateType") == 1) {
                        JSONObject relation = new JSONObject(true);
                        relation.put("reId", "r" + ++lastReId[0]);
                        relation.put("tagName", tag.getString("tagName"));
                        allergic.add(relation);
                        added.add(relation);
                    } else if (tag.getIntValue("operateType") == 3) {
                        allergic.removeIf(r -> ((JSONObject) r).getString("reId").equals(tag.getString("reId")));
                    }
                }
                return added;
            }
        });
    }

    /** The member's archive (a new empty one at first); a member not of that user fails as the backend does. */
    private static JSONObject archive(StubServer server, Map<String, JSONObject> archives, String userId, String pid) {
        synchronized (server.accounts) {
            if (!server.accounts.patient(pid).getString("userId").equals(userId)) {
                throw new StubServer.Fail(998, "就诊人不存在");
            }
        }
        return archives.computeIfAbsent(pid, key -> {
            JSONObject archive = new JSONObject(true);
            for (String field : FIELDS) {
                archive.put(field, "");
            }
            archive.put("allergic", new JSONArray());
            return archive;
        });
    }
}
