// Stand-in for the app's hospital backend (not the real service): the members' visits and their documents.
// Hospital visits, their documents and the doctors come from seed.json; a hospital visit belongs to the member whose
// ID number it names and who has a card bound at its hospital. Self-made visits and their pictures are what the app
// sends, kept in memory for their user and member.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * visits: visitId -> visit. A hospital visit (seed "visits") has {visitId, idNo, hospitalNo, visitType "0" 门诊 "1" 住院
 * "2" 体检 "3" 急诊, startDateTime "yyyy.MM.dd", endDateTime, visitDept, diagnosis (names joined by ","), doctorId}; a
 * self-made one has userId and pid instead of idNo, and hospitalName, visitDeptCode, doctorName, eduationTitle
 * instead of doctorId.
 * docs: docId -> document {docId, visitId, reportType (see TYPES), reportClass, reportName, existFlag (0 web report,
 * 1 picture), imageAccNo, reportNo, drugs}; an uploaded picture's bytes are in pictures under its docId.
 * doctors: doctorId -> {doctorId, doctorName, eduationTitle, dept, hospitalNo}.
 * All of it is used inside synchronized (server.accounts), the lock of the members it belongs to.
 */
public class Records {

    /** Rows a page of the visit and doctor lists; documents come 20 a page, as the viewer counts them. */
    public static final int PAGE = 5, DOC_PAGE = 20;
    /** Report type codes with their names and the keys of ClinicVisitRecord.icons, in the order they are listed. */
    public static final Map<String, String[]> TYPES = new LinkedHashMap<>();

    static {
        TYPES.put("6", new String[]{"病历", "medical_record"});
        TYPES.put("5", new String[]{"处方", "recipe"});
        TYPES.put("4", new String[]{"病理", "pathology"});
        TYPES.put("2", new String[]{"检查", "inspect"});
        TYPES.put("1", new String[]{"检验", "examine"});
        TYPES.put("7", new String[]{"体检", "physical_examination"});
        TYPES.put("0", new String[]{"其他", "other"});
        TYPES.put("-1", new String[]{"未分类", "notclass"});
    }

    public final Map<String, JSONObject> visits = new LinkedHashMap<>();
    public final Map<String, JSONObject> docs = new LinkedHashMap<>();
    public final Map<String, JSONObject> doctors = new LinkedHashMap<>();
    public final Map<String, byte[]> pictures = new LinkedHashMap<>();
    private final Accounts accounts;
    private final Map<String, String> hospitalNames = new LinkedHashMap<>();

    Records(JSONObject seed, Accounts accounts) {
        this.accounts = accounts;
        for (Object o : seed.getJSONArray("hospitals")) {
            hospitalNames.put(((JSONObject) o).getString("hospitalNo"), ((JSONObject) o).getString("hospitalName"));
        }
        Accounts.put(visits, "visitId", seed.getJSONArray("visits"));
        Accounts.put(docs, "docId", seed.getJSONArray("documents"));
        Accounts.put(doctors, "doctorId", seed.getJSONArray("doctors"));
    }

    static void register(StubServer server) {
        Accounts accounts = server.accounts;
        Records records = server.records;

        // a document's picture: an upload as uploaded, a hospital one drawn from its own data
        server.on("/app/doc/stream", call -> {
            synchronized (accounts) {
                JSONObject doc = records.doc(call.param("docrowkey"));
                byte[] bytes = records.pictures.get(doc.getString("docId"));
                if (bytes != null) {
                    return new StubServer.Raw(bytes.length > 0 && bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg", bytes);
                }
                JSONObject visit = records.visit(doc.getString("visitId"));
                return new StubServer.Raw("image/png", Pictures.png(600, 800, "2E5E8C", doc.getString("docId"),
                        TYPES.get(doc.getString("reportType"))[1], visit.getString("hospitalNo"), visit.getString("startDateTime")));
            }
        });
        for (JSONObject doc : records.docs.values()) {
            if (doc.getIntValue("existFlag") == 0) {
                server.on(reportPath(doc), call -> {
                    synchronized (accounts) {
                        return records.reportPage(doc);
                    }
                });
            }
        }

        // the visit list, a page at a time: {currentPage (as asked), content: [ClinicVisitRecord]}
        server.on("/app/clinic_visit/list##1.0.0.1", call -> {
            JSONObject body = call.json();
            synchronized (accounts) {
                JSONObject patient = accounts.patient(body.getString("pid"));
                List<JSONObject> content = new ArrayList<>();
                for (JSONObject visit : records.visitsOf(patient.getString("pid"))) {
                    if (matches(visit, body)) {
                        content.add(records.record(visit, patient));
                    }
                }
                return paged(body.getIntValue("currentPage"), page(content, body.getIntValue("currentPage"), PAGE));
            }
        });

        // the member's visits with a diagnosis: {content: [ClinicVisitRecord]}
        server.on("/app/clinic_visit/list##1.2.2", call -> {
            synchronized (accounts) {
                JSONObject patient = accounts.patient(call.param("pid"));
                JSONArray content = new JSONArray();
                for (JSONObject visit : records.visitsOf(patient.getString("pid"))) {
                    if (hasDiagnosis(visit, call.param("disease"))) {
                        content.add(records.record(visit, patient));
                    }
                }
                JSONObject data = new JSONObject();
                data.put("content", content);
                return data;
            }
        });

        // the diagnoses of the member's visits, the most frequent first
        server.on("/app/clinic_visit/show_diagnosis_list", call -> {
            synchronized (accounts) {
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (JSONObject visit : records.visitsOf(accounts.patient(call.param("pid")).getString("pid"))) {
                    for (String name : diagnoses(visit)) {
                        counts.merge(name, 1, Integer::sum);
                    }
                }
                List<String> names = new ArrayList<>(counts.keySet());
                names.sort((a, b) -> counts.get(b) - counts.get(a));
                return names;
            }
        });

        // the member's documents by type, with the classes of each: [ReportType]
        server.on("/app/doc/get_report_type", call -> {
            JSONObject body = call.json();
            synchronized (accounts) {
                Map<String, Map<String, Integer>> classes = new LinkedHashMap<>();
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (String type : TYPES.keySet()) {
                    classes.put(type, new LinkedHashMap<>());
                }
                for (JSONObject doc : records.docsOf(body.getString("pid"), body)) {
                    String type = doc.getString("reportType"), reportClass = doc.getString("reportClass");
                    counts.merge(type, 1, Integer::sum);
                    if (reportClass != null && !reportClass.isEmpty()) {
                        classes.get(type).merge(reportClass, 1, Integer::sum);
                    }
                }
                JSONArray data = new JSONArray();
                if (body.getIntValue("currentPage") > 1) {
                    return data;
                }
                for (String type : TYPES.keySet()) {
                    if (counts.containsKey(type)) {
                        JSONObject reportType = new JSONObject(true);
                        reportType.put("reportType", type);
                        reportType.put("reportTypeName", TYPES.get(type)[0]);
                        reportType.put("reportTypeCount", counts.get(type));
                        JSONArray reportClasses = new JSONArray();
                        for (Map.Entry<String, Integer> e : classes.get(type).entrySet()) {
                            JSONObject reportClass = new JSONObject(true);
                            reportClass.put("reportClass", e.getKey());
                            reportClass.put("reportClassCount", e.getValue());
                            reportClasses.add(reportClass);
                        }
                        reportType.put("reportClasses", reportClasses);
                        data.add(reportType);
                    }
                }
                return data;
            }
        });

        // the member's documents of one type (and class, when given), a page at a time: {currentPage, content: [DocIndex]}
        server.on("/app/doc/select_by_report_class", call -> {
            JSONObject body = call.json();
            synchronized (accounts) {
                String reportClass = body.getString("reportClass");
                List<JSONObject> content = new ArrayList<>();
                for (JSONObject doc : records.docsOf(body.getString("pid"), body)) {
                    if (doc.getString("reportType").equals(body.getString("reportType"))
                            && (reportClass == null || reportClass.isEmpty() || reportClass.equals(doc.getString("reportClass")))) {
                        content.add(records.docIndex(doc, call.base()));
                    }
                }
                return paged(body.getIntValue("currentPage"), page(content, body.getIntValue("currentPage"), DOC_PAGE));
            }
        });

        // the doctors the member saw, with how often: {count, content: [DoctorInfo]}
        server.on("/app/doctor/clinic_list", call -> {
            synchronized (accounts) {
                Map<String, Integer> times = new LinkedHashMap<>();
                for (JSONObject visit : records.visitsOf(accounts.patient(call.param("pid")).getString("pid"))) {
                    if (records.doctors.containsKey(visit.getString("doctorId"))) {
                        times.merge(visit.getString("doctorId"), 1, Integer::sum);
                    }
                }
                List<JSONObject> content = new ArrayList<>();
                for (Map.Entry<String, Integer> e : times.entrySet()) {
                    JSONObject doctor = records.doctors.get(e.getKey());
                    JSONObject info = new JSONObject(true);
                    info.putAll(doctor);
                    info.put("hospitalName", records.hospitalNames.get(doctor.getString("hospitalNo")));
                    info.put("visitTimes", e.getValue());
                    content.add(info);
                }
                JSONObject data = new JSONObject(true);
                data.put("count", content.size());
                data.put("content", page(content, Integer.parseInt(call.param("currentPage")), PAGE));
                return data;
            }
        });

        // the member's visits to one doctor (with a diagnosis, when given), a page at a time: {content: [ClinicVisitRecord]}
        server.on("/app/doctor/p_visit_list", call -> {
            synchronized (accounts) {
                JSONObject patient = accounts.patient(call.param("pid"));
                List<JSONObject> content = new ArrayList<>();
                for (JSONObject visit : records.ofDoctor(call, patient.getString("pid"))) {
                    content.add(records.record(visit, patient));
                }
                JSONObject data = new JSONObject();
                data.put("content", page(content, Integer.parseInt(call.param("currentPage")), PAGE));
                return data;
            }
        });

        // how many of those visits are of each type: [{code, count}]
        server.on("/app/doctor/statistic", call -> {
            synchronized (accounts) {
                return countByType(records.ofDoctor(call, accounts.patient(call.param("pid")).getString("pid")));
            }
        });
        server.on("/app/statistic/diagnosis_visit_record", call -> {
            synchronized (accounts) {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject visit : records.visitsOf(accounts.patient(call.param("pid")).getString("pid"))) {
                    if (hasDiagnosis(visit, call.param("disease"))) {
                        list.add(visit);
                    }
                }
                return countByType(list);
            }
        });
    }

    /** The visit of that id; an unknown one fails as the backend does. */
    public JSONObject visit(String visitId) {
        JSONObject visit = visits.get(visitId);
        if (visit == null) {
            throw new StubServer.Fail(998, "就诊记录不存在");
        }
        return visit;
    }

    /** The document of that id (also its docRowkey); an unknown one fails as the backend does. */
    public JSONObject doc(String docId) {
        JSONObject doc = docs.get(docId);
        if (doc == null) {
            throw new StubServer.Fail(998, "报告不存在");
        }
        return doc;
    }

    /** A self-made visit has its user and member; a hospital visit names the ID number of its patient. */
    public static boolean selfMade(JSONObject visit) {
        return visit.containsKey("pid");
    }

    /** How the hospital knows the visit's patient: the ID number; a self-made visit's member id. */
    public static String patientId(JSONObject visit) {
        return selfMade(visit) ? visit.getString("pid") : visit.getString("idNo");
    }

    /** The member's visits, newest first: the hospital visits of the hospitals it has a card at, and its self-made ones. */
    public List<JSONObject> visitsOf(String pid) {
        JSONObject patient = accounts.patient(pid);
        Set<String> hospitals = new HashSet<>();
        for (JSONObject card : accounts.cardsOf(pid)) {
            hospitals.add(card.getString("hospitalNo"));
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject visit : visits.values()) {
            if (selfMade(visit) ? pid.equals(visit.getString("pid"))
                    : patient.getString("idNo").equals(visit.getString("idNo")) && hospitals.contains(visit.getString("hospitalNo"))) {
                list.add(visit);
            }
        }
        list.sort((a, b) -> String.valueOf(b.getString("startDateTime")).compareTo(String.valueOf(a.getString("startDateTime"))));
        return list;
    }

    /** The visit's documents, in the order they were made. */
    public List<JSONObject> docsOf(String visitId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject doc : docs.values()) {
            if (visitId.equals(doc.getString("visitId"))) {
                list.add(doc);
            }
        }
        return list;
    }

    /** The member's documents that the list filters of the request body (and its reportTypes) let through. */
    private List<JSONObject> docsOf(String pid, JSONObject body) {
        JSONArray types = body.getJSONArray("reportTypes");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject visit : visitsOf(pid)) {
            if (matches(visit, body)) {
                for (JSONObject doc : docsOf(visit.getString("visitId"))) {
                    if (types == null || types.isEmpty() || types.contains(doc.getString("reportType"))) {
                        list.add(doc);
                    }
                }
            }
        }
        return list;
    }

    /** A new self-made visit of the user's member, kept, with only its ids set. */
    public JSONObject newVisit(String userId, String pid) {
        JSONObject visit = new JSONObject(true);
        visit.put("visitId", "s" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        visit.put("userId", userId);
        visit.put("pid", pid);
        visits.put(visit.getString("visitId"), visit);
        return visit;
    }

    /** A picture uploaded to a self-made visit, kept with its bytes; an empty type is kept as unclassified. */
    public JSONObject addPicture(String visitId, String reportType, String reportClass, String fileType, byte[] bytes) {
        JSONObject doc = new JSONObject(true);
        doc.put("docId", "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        doc.put("visitId", visit(visitId).getString("visitId"));
        doc.put("existFlag", 1);
        doc.put("fileType", fileType);
        classify(doc, reportType, reportClass);
        docs.put(doc.getString("docId"), doc);
        pictures.put(doc.getString("docId"), bytes);
        return doc;
    }

    /** Gives an uploaded picture its type and class, and the name that follows from them. */
    public static void classify(JSONObject doc, String reportType, String reportClass) {
        String type = TYPES.containsKey(reportType) ? reportType : "-1";
        doc.put("reportType", type);
        doc.put("reportClass", reportClass == null ? "" : reportClass);
        doc.put("reportName", "图片_" + doc.getString("reportClass") + TYPES.get(type)[0]);
    }

    /** Removes a visit and its documents. */
    public void removeVisit(String visitId) {
        visits.remove(visitId);
        for (JSONObject doc : docsOf(visitId)) {
            docs.remove(doc.getString("docId"));
            pictures.remove(doc.getString("docId"));
        }
    }

    /** The visit as the app reads a ClinicVisitRecord, shown to the member. */
    public JSONObject record(JSONObject visit, JSONObject patient) {
        boolean selfMade = selfMade(visit);
        JSONObject doctor = selfMade ? visit : doctors.getOrDefault(visit.getString("doctorId"), new JSONObject());
        JSONObject record = new JSONObject(true);
        record.put("visitId", visit.getString("visitId"));
        record.put("visitRecordId", visit.getString("visitId"));
        record.put("visitType", visit.getString("visitType"));
        record.put("visitDept", visit.getString("visitDept"));
        record.put("hospitalNo", visit.getString("hospitalNo"));
        record.put("hospitalName", selfMade ? visit.getString("hospitalName") : hospitalNames.get(visit.getString("hospitalNo")));
        record.put("patientId", patientId(visit));
        record.put("dataResoure", selfMade ? 2 : 1);
        record.put("startDateTime", visit.getString("startDateTime"));
        record.put("endDateTime", visit.getString("endDateTime"));
        record.put("diagnosis", visit.getString("diagnosis") == null ? "" : visit.getString("diagnosis"));
        record.put("doctorName", doctor.getString("doctorName"));
        record.put("eduationTitle", doctor.getString("eduationTitle"));
        record.put("relationship", patient.getString("name"));
        record.put("nextOfKen", patient.getString("idNo"));
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject doc : docsOf(visit.getString("visitId"))) {
            counts.merge(doc.getString("reportType"), 1, Integer::sum);
        }
        StringBuilder icons = new StringBuilder();
        for (Map.Entry<String, String[]> e : TYPES.entrySet()) {
            icons.append(icons.length() == 0 ? "" : ",").append(e.getValue()[1]).append(':').append(counts.getOrDefault(e.getKey(), 0));
        }
        record.put("icons", icons.toString());
        return record;
    }

    /** The document as the app reads a DocIndex; base is the server's address as the caller reached it. */
    public JSONObject docIndex(JSONObject doc, String base) {
        JSONObject visit = visit(doc.getString("visitId"));
        int resource = selfMade(visit) ? 2 : 1;
        String date = visit.getString("startDateTime").replace('.', '-') + " 00:00:00";
        JSONObject docIndex = new JSONObject(true);
        docIndex.put("docId", doc.getString("docId"));
        docIndex.put("docRowkey", doc.getString("docId"));
        docIndex.put("visitId", visit.getString("visitId"));
        docIndex.put("patientId", patientId(visit));
        docIndex.put("hospitalNo", visit.getString("hospitalNo"));
        docIndex.put("reportType", doc.getString("reportType"));
        docIndex.put("reportClass", doc.getString("reportClass"));
        docIndex.put("reportName", doc.getString("reportName"));
        docIndex.put("reportDateTime", date);
        docIndex.put("visitDateTime", date);
        docIndex.put("existFlag", doc.getIntValue("existFlag"));
        docIndex.put("resourceFlag", resource);
        docIndex.put("dataResource", resource);
        docIndex.put("fileType", doc.containsKey("fileType") ? doc.getString("fileType") : "2");
        docIndex.put("imageAccNo", doc.getString("imageAccNo"));
        docIndex.put("reportNo", doc.getString("reportNo"));
        if (doc.getIntValue("existFlag") == 0) {
            docIndex.put("reportUrl", base + reportPath(doc));
        }
        return docIndex;
    }

    private static String reportPath(JSONObject doc) {
        return "/h5/report/" + doc.getString("docId") + ".html";
    }

    /** A web report: a plain page of its name, hospital, date and, for a prescription, its drugs. */
    private StubServer.Raw reportPage(JSONObject doc) {
        JSONObject visit = visit(doc.getString("visitId"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(doc.getString("reportName")).append("</title></head><body><h1>").append(doc.getString("reportName"))
                .append("</h1><p>").append(hospitalNames.get(visit.getString("hospitalNo"))).append(" ")
                .append(visit.getString("visitDept")).append(" ").append(visit.getString("startDateTime")).append("</p><p>")
                .append(visit.getString("diagnosis")).append("</p>");
        JSONArray drugs = doc.getJSONArray("drugs");
        for (int i = 0; drugs != null && i < drugs.size(); i++) {
            html.append("<p>").append(drugs.getString(i)).append("</p>");
        }
        return new StubServer.Raw("text/html;charset=UTF-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The member's visits to the doctor of the query (doctorId, hospitalNo), with its disease when one is given. */
    private List<JSONObject> ofDoctor(StubServer.Call call, String pid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject visit : visitsOf(pid)) {
            if (call.param("doctorId").equals(visit.getString("doctorId")) && call.param("hospitalNo").equals(visit.getString("hospitalNo"))
                    && hasDiagnosis(visit, call.param("disease"))) {
                list.add(visit);
            }
        }
        return list;
    }

    /** Whether the visit passes the list filters of a request body; an absent or empty filter lets every visit through. */
    static boolean matches(JSONObject visit, JSONObject body) {
        JSONArray sources = body.getJSONArray("dataResoures"), types = body.getJSONArray("visitTypes");
        JSONArray years = body.getJSONArray("yearCondition"), diseases = body.getJSONArray("diseases");
        if (sources != null && !sources.isEmpty() && !sources.contains(selfMade(visit) ? 2 : 1)) {
            return false;
        }
        if (types != null && !types.isEmpty() && !types.contains(visit.getString("visitType"))) {
            return false;
        }
        if (years != null && !years.isEmpty()) {
            int year = Integer.parseInt(visit.getString("startDateTime").substring(0, 4));
            boolean any = false;
            for (int i = 0; i < years.size(); i++) {
                // isCurrentYear 1: that year or earlier
                JSONObject y = years.getJSONObject(i);
                any |= y.getIntValue("isCurrentYear") == 1 ? year <= y.getIntValue("year") : year == y.getIntValue("year");
            }
            if (!any) {
                return false;
            }
        }
        return diseases == null || diseases.isEmpty() || !Collections.disjoint(diagnoses(visit), diseases);
    }

    static List<String> diagnoses(JSONObject visit) {
        List<String> list = new ArrayList<>();
        String diagnosis = visit.getString("diagnosis");
        for (String name : diagnosis == null ? new String[0] : diagnosis.split(",")) {
            if (!name.trim().isEmpty()) {
                list.add(name.trim());
            }
        }
        return list;
    }

    private static boolean hasDiagnosis(JSONObject visit, String disease) {
        return disease.isEmpty() || diagnoses(visit).contains(disease);
    }

    private static JSONArray countByType(List<JSONObject> visits) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject visit : visits) {
            counts.merge(visit.getString("visitType"), 1, Integer::sum);
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JSONObject item = new JSONObject(true);
            item.put("code", e.getKey());
            item.put("count", e.getValue());
            data.add(item);
        }
        return data;
    }

    /** The items of page currentPage (from 1) of that size; past the end, none. */
    public static <T> List<T> page(List<T> list, int currentPage, int size) {
        int from = Math.max(0, (currentPage - 1) * size);
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static JSONObject paged(int currentPage, List<JSONObject> content) {
        JSONObject data = new JSONObject(true);
        data.put("currentPage", currentPage);
        data.put("content", content);
        return data;
    }
}
