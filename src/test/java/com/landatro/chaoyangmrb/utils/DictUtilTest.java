/*
 * Runs the dictionary sync against the StubServer and checks what it leaves behind. After one run
 * every DictType must have a nonzero update timestamp equal to the server's seeded time, the local
 * tables must hold the seeded rows, and the sync flag must be set in preferences. A second run
 * with unchanged timestamps must ask only for the update info and fetch no tables.
 */
package com.landatro.chaoyangmrb.utils;

import android.content.Context;

import com.dorredor.frame.utils.SPUtils;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.db.DbService;
import com.landatro.chaoyangmrb.common.enums.DictType;
import com.landatro.chaoyangmrb.others.vo.Dict;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DictUtilTest {

    @Test
    public void sync_fillsTablesAndTimestamps_secondRunFetchesNothing() throws Exception {
        final StubServer server = TestServer.start();
        final Context context = RuntimeEnvironment.getApplication();
        // The token set here is issued by the same server that the sync's requests go to.
        CacheUtils.setToken(server.newToken());

        DictUtil.getInstance(context).checkAndSyncDictData();
        // The result is polled rather than read at once: the wait ends when no DictType still
        // reports 0, and fails after 10000 ms.
        assertTrue(TestServer.waitFor(() -> {
            for (DictType dt : DictType.values()) {
                if (CacheUtils.getDictUpdateStatus(context, dt) == 0) {
                    return false;
                }
            }
            return true;
        }, 10000));

        for (DictType dt : DictType.values()) {
            String time = server.seed.getJSONObject("dictTimes").getString(dt.getDictCode());
            // A stored timestamp is the seed's time string parsed by DateUtils, in milliseconds.
            assertEquals(DateUtils.getDate(time).getTime(), CacheUtils.getDictUpdateStatus(context, dt));
        }
        DbService db = DbService.getInstance(context);
        assertEquals(5, db.getDictListByType(DictType.ALLERGIC_TAG.getType()).size());
        assertEquals(4, db.getDictListByType(DictType.MAIN_DISEASE_TAG.getType()).size());
        Map<String, List<Dict>> depts = db.getDeptInfoList();
        assertEquals(4, depts.size());
        // Departments are grouped under their parent name; this checks the second entry under 内科.
        assertEquals("呼吸内科", depts.get("内科").get(1).getDictName());
        assertEquals(5, db.getDiseaseList().size());
        // The diagnosis table, read through its DAO, must hold the same 5 rows as the disease
        // list.
        assertEquals(5, MainApplication.getDaoSession(context).getDiagnosisDao().loadAll().size());
        assertEquals(4, db.getHospitalInfoList().size());
        assertEquals(2, db.getPartnerHospitalList().size());
        assertTrue((Boolean) SPUtils.get(context, Constant.DB_SYNC_FLAG, false));

        // unchanged timestamps: only the update info is asked for again
        final int calls = server.calls.size();
        DictUtil.getInstance(context).checkAndSyncDictData();
        // First wait up to 5 s for one new request, then allow 1 s for any further request, which
        // must not appear.
        assertTrue(TestServer.waitFor(() -> server.calls.size() > calls, 5000));
        assertFalse(TestServer.waitFor(() -> server.calls.size() > calls + 1, 1000));
        // calls is the index of the first request made by the second run.
        assertEquals("/app/dict/get_update_info", server.calls.get(calls).path);
    }
}
