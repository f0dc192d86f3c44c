/*
 * Exercises DbService on the test Application's database: hospital lists, disease and diagnosis
 * lists, and dictionary entries by class code. Saving a hospital or diagnosis list replaces what
 * was stored. Diseases come back sorted by orderNo. getDeptInfoList groups "ks" entries under
 * their parent entry's name, using pid.
 */
package com.landatro.chaoyangmrb.common.db;

import android.content.Context;

import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.others.vo.Diagnosis;
import com.landatro.chaoyangmrb.others.vo.Dict;
import com.landatro.chaoyangmrb.others.vo.Disease;
import com.landatro.chaoyangmrb.others.vo.HospitalInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DbServiceTest {
    private Context context;
    private DbService dbService;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dbService = DbService.getInstance(context);
    }

    /**
     * Builds a hospital for the tests. isPartner may be null, and such a hospital is not counted
     * among the partners.
     */
    private static HospitalInfo hospital(String no, String name, Integer isPartner) {
        HospitalInfo h = new HospitalInfo();
        h.setHospitalNo(no);
        h.setHospitalName(name);
        h.setIsPartner(isPartner);
        return h;
    }

    /**
     * Builds a dictionary entry. A null pid makes a top-level entry, and a pid equal to another
     * entry's dictId nests the entry under that one.
     */
    private static Dict dict(String classCode, Integer dictId, Integer pid, String name, int orderNo) {
        return new Dict(null, dictId, pid, classCode, name, null, name, orderNo, null);
    }

    @Test
    public void hospitals_partnersAndSearchByName_newListReplacesOld() {
        // Only hospital "1" has isPartner 1, so exactly one partner is returned. The substring
        // "朝阳" matches hospitals "1" and "3", giving 2, whatever their partner flag.
        dbService.saveHospitalList(Arrays.asList(hospital("1", "朝阳医院", 1),
                hospital("2", "协和医院", 0), hospital("3", "朝阳区妇幼保健院", null)));

        List<HospitalInfo> partners = dbService.getPartnerHospitalList();
        assertEquals(1, partners.size());
        assertEquals("1", partners.get(0).getHospitalNo());
        assertEquals(2, dbService.getHospitalListBySearchTxt("朝阳").size());

        // A one-element save leaves exactly one hospital, which shows the new list replaces the
        // old one rather than adding to it.
        dbService.saveHospitalList(Collections.singletonList(hospital("4", "天坛医院", 1)));
        assertEquals(1, dbService.getHospitalInfoList().size());
        assertEquals("天坛医院", dbService.getHospitalInfoList().get(0).getHospitalName());
    }

    @Test
    public void diseases_comeInOrderNo_diagnosesReplaced() {
        // The orderNo values are 2, 1 and 3, so getDiseaseList returns the entry with 1 first and
        // the entry with 3 last.
        dbService.saveDiseaseList(Arrays.asList(new Disease(null, "高血压", "gxy", 2),
                new Disease(null, "糖尿病", "tnb", 1), new Disease(null, "冠心病", "gxb", 3)));
        List<Disease> diseases = dbService.getDiseaseList();
        assertEquals("糖尿病", diseases.get(0).getDiseaseName());
        assertEquals("冠心病", diseases.get(2).getDiseaseName());

        Diagnosis a = new Diagnosis();
        a.setDiagnosisName("骨折");
        Diagnosis b = new Diagnosis();
        b.setDiagnosisName("扭伤");
        dbService.saveDiagnosisList(Arrays.asList(a, b));
        Diagnosis c = new Diagnosis();
        c.setDiagnosisName("挫伤");
        dbService.saveDiagnosisList(Collections.singletonList(c));
        // The stored rows are read through the DaoSession directly, so the check sees the table
        // content itself.
        List<Diagnosis> saved = MainApplication.getDaoSession(context).getDiagnosisDao().loadAll();
        assertEquals(1, saved.size());
        assertEquals("挫伤", saved.get(0).getDiagnosisName());
    }

    @Test
    public void dicts_byType_deleteByType_departmentTree() {
        // 单例数据库在同一进程的测试间保留，先清掉这两类
        dbService.deleteDictAllByType("3");
        dbService.deleteDictAllByType("ks");
        // Seven entries are saved: two with class "3" and five with class "ks". Among the "ks"
        // entries, 1 and 2 are top level, 101 and 102 are under 1, and 201 is under 2.
        dbService.saveDictList(Arrays.asList(dict("3", 11, null, "青霉素", 1), dict("3", 12, null, "海鲜", 2),
                dict("ks", 1, null, "内科", 1), dict("ks", 2, null, "外科", 2),
                dict("ks", 101, 1, "心内科", 2), dict("ks", 102, 1, "消化内科", 1), dict("ks", 201, 2, "骨科", 1)));
        assertEquals(2, dbService.getDictListByType("3").size());

        // Deleting class "3" removes only its entries and leaves all five "ks" entries in place.
        dbService.deleteDictAllByType("3");
        assertEquals(0, dbService.getDictListByType("3").size());
        assertEquals(5, dbService.getDictListByType("ks").size());

        // Only the two top-level "ks" entries become keys. Under 内科, child 102 (orderNo 1) comes
        // before child 101 (orderNo 2). 骨科 alone sits under 外科.
        Map<String, List<Dict>> depts = dbService.getDeptInfoList();
        assertEquals(2, depts.size());
        assertEquals("消化内科", depts.get("内科").get(0).getDictName());
        assertEquals("心内科", depts.get("内科").get(1).getDictName());
        assertEquals("骨科", depts.get("外科").get(0).getDictName());
    }
}
