// Stand-in for the app's hospital backend (not the real service): physical exams. An exam is a hospital visit of type
// "2"; its summary by division (with each division's items) and its advice come from seed.json ("exams", by visitId);
// its scanned report pages are its type "7" documents, whose pictures /app/doc/stream draws.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class ExamPaths {

    private ExamPaths() {
    }

    static void register(StubServer server) {
        Accounts accounts = server.accounts;
        Records records = server.records;
        Map<String, JSONObject> exams = new LinkedHashMap<>();
        for (Object o : server.seed.getJSONArray("exams")) {
            exams.put(((JSONObject) o).getString("visitId"), (JSONObject) o);
        }

        // the exam's divisions: [PhysicalSummaryInfo {displayType, divisionName, divisionSummary, testAppId, eid}]
        server.on("/app/medicalCheckup/get_medical_summary##1.0.5", call -> {
            synchronized (accounts) {
                JSONArray data = part(records, exams, call, "summary");
                for (int i = 0; i < data.size(); i++) {
                    data.getJSONObject(i).put("testAppId", call.param("visitId"));
                    data.getJSONObject(i).put("eid", String.valueOf(i + 1));
                }
                return data;
            }
        });

        // the exam's advice: [PhysicalHealthAdviceInfo {title, content}]
        server.on("/app/medicalCheckup/get_medical_suggest##1.0.5", call -> {
            synchronized (accounts) {
                return part(records, exams, call, "advice");
            }
        });

        // one division's items (testAppId: the exam, eid: the division): [PhysicalDetailsInfo {itemName, result, unit, reference}]
        server.on("/app/medicalCheckup/get_medical_result##1.0.5", call -> {
            JSONObject exam = exams.get(call.param("testAppId"));
            int eid = call.param("eid").matches("\\d+") ? Integer.parseInt(call.param("eid")) : 0;
            if (exam == null || eid < 1 || eid > exam.getJSONArray("summary").size()) {
                throw new StubServer.Fail(998, "体检项目不存在");
            }
            return exam.getJSONArray("summary").getJSONObject(eid - 1).getJSONArray("items");
        });

        // the scanned pages of the patient's latest exam at the hospital: PhysicalImageInfoWrapper
        // {hospitalNo, resourceFlag, reportType, visitId, docrowkeyList: [{IMG_ROWKEY, TESTAPPID, REPORT_NO}]}
        server.on("/app/medicalCheckup/get_medical_report##1.0.5", call -> {
            synchronized (accounts) {
                String idNo = call.param("patientId");
                if (accounts.patients.containsKey(idNo)) {
                    idNo = accounts.patient(idNo).getString("idNo");
                }
                JSONObject latest = null;
                for (JSONObject visit : records.visits.values()) {
                    if (!Records.selfMade(visit) && "2".equals(visit.getString("visitType")) && idNo.equals(visit.getString("idNo"))
                            && visit.getString("hospitalNo").equals(call.param("hospitalNo"))
                            && (latest == null || visit.getString("startDateTime").compareTo(latest.getString("startDateTime")) > 0)) {
                        latest = visit;
                    }
                }
                JSONObject data = new JSONObject(true);
                data.put("hospitalNo", call.param("hospitalNo"));
                data.put("resourceFlag", "1");
                data.put("reportType", "7");
                JSONArray pages = new JSONArray();
                if (latest != null) {
                    data.put("visitId", latest.getString("visitId"));
                    for (JSONObject doc : records.docsOf(latest.getString("visitId"))) {
                        if ("7".equals(doc.getString("reportType"))) {
                            JSONObject page = new JSONObject(true);
                            page.put("IMG_ROWKEY", doc.getString("docId"));
                            page.put("TESTAPPID", latest.getString("visitId"));
                            page.put("REPORT_NO", doc.getString("docId"));
                            pages.add(page);
                        }
                    }
                }
                data.put("docrowkeyList", pages);
                return data;
            }
        });
    }

    /** The summary or advice of the query's exam (visitId), which must be the query's patient's (idNo); none when not seeded. */
    private static JSONArray part(Records records, Map<String, JSONObject> exams, StubServer.Call call, String part) {
        JSONObject visit = records.visit(call.param("visitId"));
        if (!"2".equals(visit.getString("visitType")) || !call.param("idNo").equals(visit.getString("idNo"))) {
            throw new StubServer.Fail(998, "体检记录不存在");
        }
        JSONObject exam = exams.get(visit.getString("visitId"));
        if (exam == null) {
            return new JSONArray();
        }
        JSONArray data = new JSONArray();
        for (Object o : exam.getJSONArray(part)) {
            JSONObject item = (JSONObject) ((JSONObject) o).clone();
            item.remove("items");
            data.add(item);
        }
        return data;
    }
}
