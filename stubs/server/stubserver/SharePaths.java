// Stand-in for the app's hospital backend (not the real service): a user's report share records, listed and
// stopped, kept in the shared Accounts.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class SharePaths {

    private SharePaths() {
    }

    static void register(StubServer server) {
        Accounts accounts = server.accounts;

        // data: the user's records, the newest share_date first
        server.on("/app/shareCtrl/get_share_record_list", call -> {
            JSONArray list = new JSONArray();
            synchronized (accounts) {
                for (JSONObject share : accounts.shares.values()) {
                    if (share.getString("uid").equals(call.param("uid"))) {
                        JSONObject record = (JSONObject) share.clone();
                        if (record.getString("share_url").startsWith("/")) {
                            record.put("share_url", call.base() + record.getString("share_url"));
                        }
                        list.add(record);
                    }
                }
            }
            list.sort((a, b) -> ((JSONObject) b).getString("share_date").compareTo(((JSONObject) a).getString("share_date")));
            return list;
        });

        // query id: the share ends
        server.on("/app/shareCtrl/stop_share", call -> {
            synchronized (accounts) {
                if (accounts.shares.remove(call.param("id")) == null) {
                    throw new StubServer.Fail(998, "分享记录不存在");
                }
                return null;
            }
        });
    }
}
