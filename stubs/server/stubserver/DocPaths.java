// Stand-in for the app's hospital backend (not the real service): the document viewer's paths. A picture of a
// self-made visit is deleted or given another type; a visit's documents of one type come a page at a time; what the
// app shares is kept among the user's share records.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DocPaths {

    private DocPaths() {
    }

    static void register(StubServer server) {
        Accounts accounts = server.accounts;
        Records records = server.records;

        // deletes the member's picture of a self-made visit
        server.on("/app/clinic_visit/deleteImg", call -> {
            synchronized (accounts) {
                JSONObject doc = picture(records, call);
                records.docs.remove(doc.getString("docId"));
                records.pictures.remove(doc.getString("docId"));
                return null;
            }
        });

        // gives the picture another type and class: CustomDocInfo {docId, reportType, reportClass, reportName}
        server.on("/app/clinic_visit/updateImgReportType", call -> {
            synchronized (accounts) {
                JSONObject doc = picture(records, call);
                Records.classify(doc, call.param("reportType"), call.param("reportClass"));
                JSONObject data = new JSONObject(true);
                data.put("docId", doc.getString("docId"));
                data.put("reportType", doc.getString("reportType"));
                data.put("reportClass", doc.getString("reportClass"));
                data.put("reportName", doc.getString("reportName"));
                return data;
            }
        });

        // the visit's documents of one type, a page at a time: {currentPage, content: [DocIndex]}
        server.on("/app/doc/select_by_report_type##1.2.2", call -> {
            synchronized (accounts) {
                JSONObject visit = records.visit(call.param("visitId"));
                if (!Records.patientId(visit).equals(call.param("patientId"))) {
                    throw new StubServer.Fail(998, "就诊记录不存在");
                }
                List<JSONObject> content = new ArrayList<>();
                for (JSONObject doc : records.docsOf(visit.getString("visitId"))) {
                    if (doc.getString("reportType").equals(call.param("reportType"))) {
                        content.add(records.docIndex(doc, call.base()));
                    }
                }
                int currentPage = Integer.parseInt(call.param("currentPage"));
                JSONObject data = new JSONObject(true);
                data.put("currentPage", currentPage);
                data.put("content", Records.page(content, currentPage, Records.DOC_PAGE));
                return data;
            }
        });

        // a share of a document (or of a physical exam, its visitId): {uid, pid, share_id, doc_index_id, share_url,
        // share_plat}, kept with the report's names in the user's share records
        server.on("/app/shareCtrl/add_share_record##1.0.5", call -> {
            JSONObject share = call.json();
            synchronized (accounts) {
                accounts.user(share.getString("uid"));
                String id = share.getString("doc_index_id");
                JSONObject doc = records.docs.get(id);
                JSONObject visit = records.visit(doc == null ? id : doc.getString("visitId"));
                String type = Records.TYPES.getOrDefault(doc == null ? "7" : doc.getString("reportType"), new String[]{"其他"})[0];
                share.put("report_name", doc == null ? type + "报告" : doc.getString("reportName"));
                share.put("report_type", type + "报告");
                share.put("patient_name", accounts.patient(share.getString("pid")).getString("name"));
                share.put("visit_date", visit.getString("startDateTime"));
                share.put("visit_type", VISIT_TYPES.getOrDefault(visit.getString("visitType"), ""));
                share.put("share_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                accounts.shares.put(share.getString("share_id"), share);
                return null;
            }
        });
    }

    private static final Map<String, String> VISIT_TYPES = new HashMap<>();

    static {
        VISIT_TYPES.put("0", "门诊");
        VISIT_TYPES.put("1", "住院");
        VISIT_TYPES.put("2", "体检");
        VISIT_TYPES.put("3", "急诊");
    }

    /** The picture of the query's docIndexId, which must be of a self-made visit of the query's member (pid). */
    private static JSONObject picture(Records records, StubServer.Call call) {
        JSONObject doc = records.docs.get(call.param("docIndexId"));
        if (doc == null) {
            throw new StubServer.Fail(40, "图片不存在或已被删除");
        }
        JSONObject visit = records.visit(doc.getString("visitId"));
        if (!Records.selfMade(visit) || !visit.getString("pid").equals(call.param("pid"))) {
            throw new StubServer.Fail(41, "只能修改自建病历的图片");
        }
        return doc;
    }
}
