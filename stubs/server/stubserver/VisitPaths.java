// Stand-in for the app's hospital backend (not the real service): a visit's documents by type, and the self-made
// visits a user makes, edits and deletes for a member (kept in Records; their photos come by updateImgs).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

final class VisitPaths {

    /** The fields of a self-made visit as the app sends them, and the key each is kept under. */
    private static final String[][] FIELDS = {{"diagnosis", "diagnosis"}, {"doctorName", "doctorName"},
            {"startDateTime", "startDateTime"}, {"endDateTime", "endDateTime"}, {"visitDept", "visitDept"},
            {"visitDeptCode", "visitDeptCode"}, {"visitType", "visitType"}, {"hospitalNo", "hospitalNo"},
            {"hospitalName", "hospitalName"}, {"educationTitle", "eduationTitle"}};

    private VisitPaths() {
    }

    static void register(StubServer server) {
        Accounts accounts = server.accounts;
        Records records = server.records;

        // the visit's documents, one group a report type: [{reportType, reportTypeName, docIndexs: [DocIndex]}]
        server.on("/app/doc/select_by_visit", call -> {
            synchronized (accounts) {
                JSONObject visit = records.visit(call.param("visitId"));
                if (!Records.patientId(visit).equals(call.param("patientId"))) {
                    throw new StubServer.Fail(998, "就诊记录不存在");
                }
                List<JSONObject> docs = records.docsOf(visit.getString("visitId"));
                JSONArray data = new JSONArray();
                for (Map.Entry<String, String[]> type : Records.TYPES.entrySet()) {
                    JSONArray docIndexs = new JSONArray();
                    for (JSONObject doc : docs) {
                        if (type.getKey().equals(doc.getString("reportType"))) {
                            docIndexs.add(records.docIndex(doc, call.base()));
                        }
                    }
                    if (!docIndexs.isEmpty()) {
                        JSONObject group = new JSONObject(true);
                        group.put("reportType", type.getKey());
                        group.put("reportTypeName", type.getValue()[0]);
                        group.put("docIndexs", docIndexs);
                        data.add(group);
                    }
                }
                return data;
            }
        });

        // a new self-made visit of the user's member: {visitId, hospitalNo}
        server.on("/app/clinic_visit/create", call -> {
            JSONObject body = call.json();
            synchronized (accounts) {
                JSONObject patient = accounts.patient(body.getString("pid"));
                if (!patient.getString("userId").equals(body.getString("userId"))) {
                    throw new StubServer.Fail(998, "就诊人不存在");
                }
                return saved(records.newVisit(body.getString("userId"), patient.getString("pid")), body);
            }
        });

        // an edit of a self-made visit; only the fields sent change: {visitId, hospitalNo}
        server.on("/app/clinic_visit/update", call -> {
            JSONObject body = call.json();
            synchronized (accounts) {
                JSONObject visit = own(records, body.getString("visitRecordId"), body.getString("userId"));
                if (!visit.getString("pid").equals(body.getString("pid"))) {
                    throw new StubServer.Fail(998, "就诊记录不存在");
                }
                return saved(visit, body);
            }
        });

        // a self-made visit deleted with its documents
        server.on("/app/clinic_visit/delete", call -> {
            synchronized (accounts) {
                records.removeVisit(own(records, call.param("visitRecordId"), call.param("userId")).getString("visitId"));
                return null;
            }
        });
    }

    /** The user's self-made visit of that id; any other fails as the backend does. */
    private static JSONObject own(Records records, String visitId, String userId) {
        JSONObject visit = records.visit(visitId);
        if (!Records.selfMade(visit) || !visit.getString("userId").equals(userId)) {
            throw new StubServer.Fail(998, "就诊记录不存在");
        }
        return visit;
    }

    /** Keeps the fields the body holds (dates sent as yyyyMMddHHmmss kept as yyyy.MM.dd, as the list shows them). */
    private static JSONObject saved(JSONObject visit, JSONObject body) {
        for (String[] field : FIELDS) {
            if (body.containsKey(field[0])) {
                String value = body.getString(field[0]);
                if (field[0].endsWith("DateTime") && value != null && value.matches("\\d{14}")) {
                    value = value.substring(0, 4) + "." + value.substring(4, 6) + "." + value.substring(6, 8);
                }
                visit.put(field[1], value);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("visitId", visit.getString("visitId"));
        data.put("hospitalNo", visit.getString("hospitalNo"));
        return data;
    }
}
