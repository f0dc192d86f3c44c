// Stand-in for the app's hospital backend (not the real service): DICOM studies from seed.json ("dicomStudies": an
// exam's imageAccNo at a hospital, its series, each with the frame counts of its files). A frame is drawn at request
// time from its series' data, as the app shows it: an 8-bit picture, already windowed.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class DicomPaths {

    private DicomPaths() {
    }

    static void register(StubServer server) {
        JSONArray studies = server.seed.getJSONArray("dicomStudies");
        // a frame's row key: its study, series, file and frame, numbered from 1
        Map<String, Object[]> frames = new LinkedHashMap<>();
        for (int i = 0; i < studies.size(); i++) {
            JSONObject study = studies.getJSONObject(i);
            for (Object s : study.getJSONArray("series")) {
                JSONObject series = (JSONObject) s;
                JSONArray files = series.getJSONArray("files");
                for (int f = 1, n = 1; f <= files.size(); f++) {
                    for (int k = 1; k <= files.getIntValue(f - 1); k++, n++) {
                        frames.put(rowkey(study, series, f, k), new Object[]{study, series, n, count(series)});
                    }
                }
            }
        }

        // the study's series: [{serialId, thumbnailRowkey (its first frame), count (its frames)}]
        server.on("/app/dcm/getSerialIdGroup##1.0.0", call -> {
            JSONObject study = study(studies, call);
            JSONArray data = new JSONArray();
            for (Object s : study.getJSONArray("series")) {
                JSONObject series = (JSONObject) s;
                JSONObject group = new JSONObject(true);
                group.put("serialId", series.getString("serialId"));
                group.put("thumbnailRowkey", rowkey(study, series, 1, 1));
                group.put("count", count(series));
                data.add(group);
            }
            return data;
        });

        // the series' files: [{tags: {patientsName, studyDate, studyTime, windowWidth, windowCenter}, dcmImgs: [{imgRowkey}]}]
        server.on("/app/dcm/getSerialIdDcmInfo##1.0.0", call -> {
            JSONObject study = study(studies, call);
            for (Object s : study.getJSONArray("series")) {
                JSONObject series = (JSONObject) s;
                if (series.getString("serialId").equals(call.param("serialId"))) {
                    JSONObject tags = new JSONObject(true);
                    tags.put("patientsName", study.getString("patientsName"));
                    tags.put("studyDate", study.getString("studyDate"));
                    tags.put("studyTime", study.getString("studyTime"));
                    tags.put("windowWidth", series.getString("windowWidth"));
                    tags.put("windowCenter", series.getString("windowCenter"));
                    JSONArray data = new JSONArray();
                    JSONArray files = series.getJSONArray("files");
                    for (int f = 1; f <= files.size(); f++) {
                        JSONArray imgs = new JSONArray();
                        for (int k = 1; k <= files.getIntValue(f - 1); k++) {
                            JSONObject img = new JSONObject();
                            img.put("imgRowkey", rowkey(study, series, f, k));
                            imgs.add(img);
                        }
                        JSONObject file = new JSONObject(true);
                        file.put("tags", tags);
                        file.put("dcmImgs", imgs);
                        data.add(file);
                    }
                    return data;
                }
            }
            throw new StubServer.Fail(998, "影像序列不存在");
        });

        // one frame (or a series' thumbnail): a grey picture, lighter frame by frame, with its series and place in it
        server.on("/app/dcm/image/stream", call -> {
            Object[] frame = frames.get(call.param("docrowkey"));
            if (frame == null || !((JSONObject) frame[0]).getString("hospitalNo").equals(call.param("hospitalNo"))) {
                throw new StubServer.Fail(998, "影像不存在");
            }
            JSONObject series = (JSONObject) frame[1];
            int n = (Integer) frame[2], grey = 0x20 + 0x60 * n / (Integer) frame[3];
            return new StubServer.Raw("image/png", Pictures.png(512, 512, String.format("%02X%02X%02X", grey, grey, grey),
                    series.getString("name"), n + " / " + frame[3],
                    "W " + series.getString("windowWidth") + "  L " + series.getString("windowCenter")));
        });
    }

    private static JSONObject study(JSONArray studies, StubServer.Call call) {
        for (int i = 0; i < studies.size(); i++) {
            JSONObject study = studies.getJSONObject(i);
            if (study.getString("imageAccNo").equals(call.param("imageAccNo"))
                    && study.getString("hospitalNo").equals(call.param("hospitalNo"))) {
                return study;
            }
        }
        throw new StubServer.Fail(998, "影像不存在");
    }

    private static String rowkey(JSONObject study, JSONObject series, int file, int frame) {
        return study.getString("imageAccNo") + "_" + series.getString("serialId") + "_" + file + "_" + frame;
    }

    private static int count(JSONObject series) {
        int count = 0;
        for (Object n : series.getJSONArray("files")) {
            count += (Integer) n;
        }
        return count;
    }
}
