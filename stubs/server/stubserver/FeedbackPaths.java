// Stand-in for the app's hospital backend (not the real service): the users' feedback, with its photos.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FeedbackPaths {

    /** One feedback as it was kept: who sent it, from which device and version, its text and the photos' bytes. */
    public static final class Feedback {
        public String userId, devicePlat, contactMethod, content, version;
        public final List<byte[]> files = new ArrayList<>();
    }

    private static final Map<StubServer, List<Feedback>> KEPT = Collections.synchronizedMap(new WeakHashMap<>());

    private FeedbackPaths() {
    }

    /** The feedback a server has been sent, oldest first. */
    public static List<Feedback> of(StubServer server) {
        return KEPT.computeIfAbsent(server, s -> new CopyOnWriteArrayList<>());
    }

    static void register(StubServer server) {
        List<Feedback> kept = of(server);
        // {userId, devicePlat, contactMethod, content, version, files: [Base64 JPEG]}; the reply carries no data
        server.on("/app/system/feedback", call -> {
            JSONObject body = call.json();
            Feedback feedback = new Feedback();
            feedback.userId = body.getString("userId");
            feedback.devicePlat = body.getString("devicePlat");
            feedback.contactMethod = body.getString("contactMethod");
            feedback.content = body.getString("content");
            feedback.version = body.getString("version");
            JSONArray files = body.getJSONArray("files");
            for (int i = 0; files != null && i < files.size(); i++) {
                feedback.files.add(Base64.getDecoder().decode(files.getString(i)));
            }
            kept.add(feedback);
            return null;
        });
    }
}
