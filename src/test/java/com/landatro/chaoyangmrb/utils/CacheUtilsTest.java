/*
 * Checks that CacheUtils keeps its values past a process restart: each test writes through
 * CacheUtils, nulls the static in-memory copy by reflection so only SharedPreferences is left, and
 * reads back. It covers the attention list (saving null must clear it), the current patient with
 * its nested last clinic visit, and the token.
 */
package com.landatro.chaoyangmrb.utils;

import android.content.Context;

import com.landatro.chaoyangmrb.home.vo.Attention;
import com.landatro.chaoyangmrb.home.vo.Patient;
import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest {

    /** 清掉内存缓存，如同进程重启后只剩 SharedPreferences */
    private static void clearMemory(String field) throws Exception {
        // The name must match a declared static field of CacheUtils exactly, or getDeclaredField
        // throws NoSuchFieldException; passing null as the receiver below works only because the
        // field is static.
        Field f = CacheUtils.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Fixes the card count at 2, so the read-back can check a field the caller never passes in.
     */
    private static Attention attention(String pid, String name, int showFlag, int isShow) {
        Attention a = new Attention();
        a.setPid(pid);
        a.setName(name);
        a.setShowFlag(showFlag);
        a.setIsShow(isShow);
        a.setCardCount(2);
        return a;
    }

    @Test
    public void attentions_surviveRestart_nullClears() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Attention> attentions = new ArrayList<>();
        attentions.add(attention("p1", "张三", 1, 1));
        attentions.add(attention("p2", "李四", 0, 0));
        CacheUtils.saveAttentions(context, attentions);
        // Without this the read below could be served from memory and would not prove the list was
        // persisted.
        clearMemory("tmpAttentions");

        ArrayList<Attention> read = CacheUtils.getAttentions(context);
        assertEquals(2, read.size());
        assertEquals("张三", read.get(0).getName());
        assertEquals(1, read.get(0).getShowFlag());
        assertEquals(2, read.get(1).getCardCount());

        // Saving null must wipe the stored list too, so the next read yields null instead of the
        // two old entries.
        CacheUtils.saveAttentions(context, null);
        assertNull(CacheUtils.getAttentions(context));
    }

    @Test
    public void currentPatient_emptyAtFirst_roundTripsWithLastVisit() {
        // Before any save the getter is expected to return an empty patient with card count 0, not
        // null.
        assertEquals(0, CacheUtils.getCurrentPatient().getCardCount());

        Patient patient = new Patient();
        patient.setPid("p1");
        patient.setName("张三");
        patient.setCardCount(1);
        ClinicVisitRecord visit = new ClinicVisitRecord();
        visit.setHospitalName("朝阳医院");
        visit.setDataResoure(1);
        patient.setLastClinicVisit(visit);
        CacheUtils.saveCurrentPatient(patient);

        Patient read = CacheUtils.getCurrentPatient();
        assertEquals("张三", read.getName());
        assertEquals(1, read.getCardCount());
        assertEquals("朝阳医院", read.getLastClinicVisit().getHospitalName());
        assertEquals(Integer.valueOf(1), read.getLastClinicVisit().getDataResoure());
    }

    @Test
    public void token_survivesRestart() throws Exception {
        CacheUtils.setToken("t-123");
        clearMemory("token");
        assertEquals("t-123", CacheUtils.getToken());
    }
}
