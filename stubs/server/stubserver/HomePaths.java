// Stand-in for the app's hospital backend (not the real service): the home tab's ads and hospital services from
// seed.json (pictures drawn and pages served here), a member's summary, and the photos of a self-made visit.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

final class HomePaths {

    private HomePaths() {
    }

    static void register(StubServer server) {
        Accounts accounts = server.accounts;
        Records records = server.records;

        // the ads of a place: [{picUrl, targetUrl}], each a picture and a page served below
        JSONArray adverts = server.seed.getJSONArray("adverts");
        server.on("/app/getAdvert", call -> {
            JSONArray data = new JSONArray();
            for (int i = 0; i < adverts.size(); i++) {
                JSONObject ad = adverts.getJSONObject(i);
                if (ad.getString("locationCode").equals(call.param("locationCode"))) {
                    JSONObject item = new JSONObject(true);
                    item.put("picUrl", call.base() + "/h5/ad/" + ad.getString("adId") + ".png");
                    item.put("targetUrl", call.base() + "/h5/ad/" + ad.getString("adId") + ".html");
                    data.add(item);
                }
            }
            return data;
        });
        for (int i = 0; i < adverts.size(); i++) {
            JSONObject ad = adverts.getJSONObject(i);
            server.on("/h5/ad/" + ad.getString("adId") + ".png",
                    call -> new StubServer.Raw("image/png", Pictures.png(720, 320, ad.getString("color"), "AD " + ad.getString("adId"))));
            server.on("/h5/ad/" + ad.getString("adId") + ".html", call -> SystemPaths.page(ad.getString("title"), ad.getString("text")));
        }

        // the hospital's services: [{serviceName, serviceDisc, iconOpenUrl (an image name of /app/get_image), targetUrl}]
        JSONArray services = server.seed.getJSONArray("services");
        server.on("/app/hospital_service/all", call -> {
            JSONArray data = new JSONArray();
            for (int i = 0; i < services.size(); i++) {
                JSONObject item = (JSONObject) services.getJSONObject(i).clone();
                item.put("targetUrl", call.base() + "/h5/service/" + item.getString("iconOpenUrl") + ".html");
                data.add(item);
            }
            return data;
        });
        for (int i = 0; i < services.size(); i++) {
            JSONObject service = services.getJSONObject(i);
            server.on("/h5/service/" + service.getString("iconOpenUrl") + ".html",
                    call -> SystemPaths.page(service.getString("serviceName"), service.getString("serviceDisc")));
        }

        // the member's summary: Patient {pid, name, idNo, cardCount, lastClinicVisit, lastDrug, lastMedical};
        // no pid (the app's first load after a login, before it has the member list) is the member the user is shown
        server.on("/app/patient/getInfos", call -> {
            synchronized (accounts) {
                String pid = call.param("pid");
                JSONObject patient = accounts.patient(pid.isEmpty() ? accounts.user(call.param("userId")).getString("pid") : pid);
                if (!patient.getString("userId").equals(call.param("userId"))) {
                    throw new StubServer.Fail(998, "就诊人不存在");
                }
                JSONObject data = new JSONObject(true);
                data.put("pid", patient.getString("pid"));
                data.put("name", patient.getString("name"));
                data.put("idNo", patient.getString("idNo"));
                data.put("cardCount", accounts.cardsOf(patient.getString("pid")).size());
                for (JSONObject visit : records.visitsOf(patient.getString("pid"))) {
                    if (!"2".equals(visit.getString("visitType")) && !data.containsKey("lastClinicVisit")) {
                        data.put("lastClinicVisit", records.record(visit, patient));
                    }
                    if ("2".equals(visit.getString("visitType")) && !data.containsKey("lastMedical")) {
                        JSONObject exam = new JSONObject(true);
                        exam.put("checkinTime", visit.getString("startDateTime"));
                        exam.put("hospitalName", records.record(visit, patient).getString("hospitalName"));
                        exam.put("testAppointmentType", visit.getString("diagnosis"));
                        exam.put("visitId", visit.getString("visitId"));
                        exam.put("hospitalNo", visit.getString("hospitalNo"));
                        exam.put("patientId", Records.patientId(visit));
                        data.put("lastMedical", exam);
                    }
                    JSONObject recipe = data.containsKey("lastDrug") ? null : lastDrug(records, visit, call.base());
                    if (recipe != null) {
                        data.put("lastDrug", recipe);
                    }
                }
                return data;
            }
        });

        // the photos of a self-made visit, kept with their types; data: [{reportNamePath (the path the app sent), ...}]
        server.on("/app/clinic_visit/updateImgs", call -> {
            JSONObject body = call.json();
            synchronized (accounts) {
                JSONArray data = new JSONArray();
                for (Object o : body.getJSONArray("doucuments")) {
                    JSONObject sent = (JSONObject) o;
                    JSONObject visit = records.visit(sent.getString("visitId"));
                    if (!Records.selfMade(visit) || !visit.getString("pid").equals(sent.getString("pid"))) {
                        throw new StubServer.Fail(998, "就诊记录不存在");
                    }
                    JSONObject doc = records.addPicture(visit.getString("visitId"), sent.getString("reportType"),
                            sent.getString("reportClass"), sent.getString("fileType"), Base64.getDecoder().decode(sent.getString("doc")));
                    JSONObject item = new JSONObject(true);
                    item.put("visitId", visit.getString("visitId"));
                    item.put("hospitalNo", visit.getString("hospitalNo"));
                    item.put("reportName", doc.getString("reportName"));
                    item.put("reportNamePath", sent.getString("reportName"));
                    data.add(item);
                }
                return data;
            }
        });
    }

    /** The visit's prescriptions with their drugs, as RecipeData; null when it has none. */
    private static JSONObject lastDrug(Records records, JSONObject visit, String base) {
        JSONArray drugs = new JSONArray(), docIndexs = new JSONArray();
        for (JSONObject doc : records.docsOf(visit.getString("visitId"))) {
            if (doc.containsKey("drugs")) {
                drugs.addAll(doc.getJSONArray("drugs"));
                docIndexs.add(records.docIndex(doc, base));
            }
        }
        if (docIndexs.isEmpty()) {
            return null;
        }
        JSONObject recipe = new JSONObject(true);
        recipe.put("lastDrugsDate", visit.getString("startDateTime"));
        recipe.put("drugs", drugs);
        recipe.put("docIndexs", docIndexs);
        recipe.put("visitId", visit.getString("visitId"));
        recipe.put("hospitalNo", visit.getString("hospitalNo"));
        recipe.put("patientId", Records.patientId(visit));
        return recipe;
    }
}
