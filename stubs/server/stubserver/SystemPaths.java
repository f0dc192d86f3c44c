// Stand-in for the app's hospital backend (not the real service): the system paths, the H5 pages and
// pictures whose addresses /app/system/get_url gives, and the app downloads.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class SystemPaths {

    private SystemPaths() {
    }

    static void register(StubServer server) {
        JSONObject system = server.seed.getJSONObject("system");
        JSONObject h5 = system.getJSONObject("h5");

        // ad_type and one address per H5 key; each points at a page or a picture served below
        server.on("/app/system/get_url", call -> {
            JSONObject data = new JSONObject(true);
            data.put("ad_type", system.getIntValue("ad_type"));
            for (String key : h5.keySet()) {
                data.put(key, call.base() + h5Path(key, h5.getJSONObject(key)));
            }
            return data;
        });
        for (Map.Entry<String, Object> e : h5.entrySet()) {
            JSONObject page = (JSONObject) e.getValue();
            server.on(h5Path(e.getKey(), page), call -> h5(e.getKey(), page));
        }

        // the newest version of seed's "versions", with its notes and where to download it
        JSONArray versions = server.seed.getJSONArray("versions");
        server.on("/app/system/get_current_version", call -> {
            JSONObject newest = null;
            for (int i = 0; i < versions.size(); i++) {
                JSONObject v = versions.getJSONObject(i);
                if (newest == null || compare(v.getString("version"), newest.getString("version")) > 0) {
                    newest = v;
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("version", newest.getString("version"));
            data.put("updateMsg", newest.getString("updateMsg"));
            data.put("url", call.base() + apkPath(newest));
            return data;
        });
        for (int i = 0; i < versions.size(); i++) {
            JSONObject v = versions.getJSONObject(i);
            server.on(apkPath(v), call -> new StubServer.Raw("application/vnd.android.package-archive", apk(v)));
        }
    }

    private static String h5Path(String key, JSONObject page) {
        return "/h5/" + key + (page.containsKey("picture") ? ".png" : page.containsKey("video") ? ".mov" : ".html");
    }

    private static String apkPath(JSONObject version) {
        return "/files/app-" + version.getString("version") + ".apk";
    }

    /** A picture drawn from the entry's key, size and colour, a movie of its size and seconds, or a plain HTML page of its title and text. */
    private static StubServer.Raw h5(String key, JSONObject page) throws IOException {
        if (page.containsKey("video")) {
            JSONArray video = page.getJSONArray("video");
            return new StubServer.Raw("video/quicktime",
                    Pictures.mov(video.getIntValue(0), video.getIntValue(1), page.getString("color"), video.getIntValue(2), key));
        }
        if (page.containsKey("picture")) {
            int w = page.getJSONArray("picture").getIntValue(0), h = page.getJSONArray("picture").getIntValue(1);
            return new StubServer.Raw("image/png", Pictures.png(w, h, page.getString("color"), key, w + " x " + h));
        }
        return page(page.getString("title"), page.getString("text"));
    }

    /** A plain HTML page of the title and the text. */
    static StubServer.Raw page(String title, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
        return new StubServer.Raw("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The download: a package (zip) whose one entry holds the version and its notes. */
    private static byte[] apk(JSONObject version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((version.getString("version") + "\n" + version.getString("updateMsg")).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Compares dotted version numbers part by part: 1.10.0 is newer than 1.9.2. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
