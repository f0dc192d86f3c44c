// Stand-in for the app's hospital backend (not the real service): a member's bound medical cards, from the
// shared accounts (cards seeded in seed.json, bound in the React Native flow), each drawn in its hospital's
// colour (seed's "cardColors") with a hospital icon drawn at request time.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

final class CardPaths {

    private CardPaths() {
    }

    static void register(StubServer server) {
        Accounts accounts = server.accounts;
        JSONObject colors = server.seed.getJSONObject("cardColors");

        // data: [Card] of the user's member pid: bindCardId, cardNo, cardName, hospitalIcon (address), cardBkColor (RGB, no '#')
        server.on("/app/patient/get_bind_card_list", call -> {
            synchronized (accounts) {
                JSONObject patient = accounts.patient(call.param("pid"));
                if (!patient.getString("userId").equals(call.param("userId"))) {
                    throw new StubServer.Fail(998, "就诊人不存在");
                }
                JSONArray data = new JSONArray();
                for (JSONObject card : accounts.cardsOf(patient.getString("pid"))) {
                    JSONObject item = new JSONObject(true);
                    item.put("bindCardId", card.getString("bindCardId"));
                    item.put("cardNo", card.getString("cardNo"));
                    item.put("cardName", card.getString("cardName"));
                    item.put("hospitalIcon", call.base() + "/files/hospital/" + card.getString("hospitalNo") + ".png");
                    item.put("cardBkColor", colors.getString(card.getString("hospitalNo")));
                    data.add(item);
                }
                return data;
            }
        });

        // body {userId, pids}: pids the bindCardIds to unbind; all or none (errCode 16 when one is not bound)
        server.on("/app/patient/batch_del_bind_card", call -> {
            synchronized (accounts) {
                List<String> ids = call.json().getJSONArray("pids").toJavaList(String.class);
                for (String id : ids) {
                    if (!accounts.cards.containsKey(id)) {
                        throw new StubServer.Fail(16, "无效就诊卡");
                    }
                }
                accounts.cards.keySet().removeAll(ids);
                return null;
            }
        });

        for (String hospitalNo : colors.keySet()) {
            server.on("/files/hospital/" + hospitalNo + ".png",
                    call -> new StubServer.Raw("image/png", Pictures.png(96, 96, "455A64", hospitalNo)));
        }
    }
}
