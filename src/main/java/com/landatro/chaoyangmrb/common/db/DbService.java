/*
 * Keeps a local greenDAO cache of hospitals, diagnoses, diseases and dictionary entries behind one
 * shared instance, and answers lookups from it. getInstance must run before any other call,
 * because it builds the instance and fetches every DAO from the session that MainApplication
 * provides. The hospital, diagnosis and disease save methods replace their whole table. Dictionary
 * saves only upsert, so a category is replaced by first calling deleteDictAllByType and then
 * saveDictList. getDeptInfoList reads department dictionary rows twice, parents first and then
 * children, and groups the children under their parent's name.
 */
package com.landatro.chaoyangmrb.common.db;

import android.content.Context;
import android.text.TextUtils;

import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.common.enums.DictType;
import com.landatro.chaoyangmrb.others.vo.Diagnosis;
import com.landatro.chaoyangmrb.others.vo.Dict;
import com.landatro.chaoyangmrb.others.vo.Disease;
import com.landatro.chaoyangmrb.others.vo.HospitalInfo;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 本地DB数据库操作服务类
 *
 */
public class DbService {
    /**
     * Built on the first getInstance call only; every later call returns this same object whatever
     * Context it passes.
     */
    private static DbService instance;

    private DbService() {}

    /**
     * Used by initDao to fetch the session. If this is set from outside before the first
     * getInstance call, the Context passed to getInstance is ignored.
     */
    public static Context appContext;

    private static final String TAG = DbService.class.getSimpleName();

    private ClinicVisitRecordDao visitRecordDao;
    private DocIndexDao docIndexDao;
    private PatientDao patientDao;
    private DictDao dictDao;
    private HospitalInfoDao hospitalInfoDao;
    private DiagnosisDao diagnosisDao;
    private DiseaseDao diseaseDao;
    private MessageInfoDao messageInfoDao;
    // 配置数据库
    private DaoSession mDaoSession;

    /**
     * The context is read only when the instance and appContext are both still null. Its
     * application context is kept, not the context itself.
     */
    public static DbService getInstance(final Context context) {
        if (instance == null) {
            instance = new DbService();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            initDao();
        }
        return instance;
    }

    /**
     * Needs instance to be non-null and appContext to be set, so it is only called after
     * getInstance has created the instance.
     */
    private static void initDao() {
        instance.mDaoSession = MainApplication.getDaoSession(appContext);
        instance.visitRecordDao = instance.mDaoSession.getClinicVisitRecordDao();
        instance.docIndexDao = instance.mDaoSession.getDocIndexDao();
        instance.patientDao = instance.mDaoSession.getPatientDao();
        instance.dictDao = instance.mDaoSession.getDictDao();
        instance.hospitalInfoDao = instance.mDaoSession.getHospitalInfoDao();
        instance.diagnosisDao = instance.mDaoSession.getDiagnosisDao();
        instance.diseaseDao = instance.mDaoSession.getDiseaseDao();
        instance.messageInfoDao = instance.mDaoSession.getMessageInfoDao();
    }

    /**
     * 缓存 医院列表
     * @param hospitalList
     */
    public void saveHospitalList(final List<HospitalInfo> hospitalList) {
        // A null or empty list leaves the cached rows as they are. Otherwise the table is cleared
        // before the transaction starts, so afterwards it holds only the given hospitals.
        if (hospitalList != null && !hospitalList.isEmpty()) {
            hospitalInfoDao.deleteAll();
            // Running all inserts inside one runInTx commits them together instead of as one
            // transaction per row.
            hospitalInfoDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < hospitalList.size(); i++) {
                        hospitalInfoDao.insertOrReplace(hospitalList.get(i));
                    }
                }
            });
        }
    }

    /**
     * 缓存 诊断信息
     * @param diagnosisList
     */
    public void saveDiagnosisList(final List<Diagnosis> diagnosisList) {
        // Same replace pattern as saveHospitalList: clear the table, then insert every item in one
        // transaction.
        if (diagnosisList != null && !diagnosisList.isEmpty()) {
            diagnosisDao.deleteAll();
            diagnosisDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < diagnosisList.size(); i++) {
                        diagnosisDao.insertOrReplace(diagnosisList.get(i));
                    }
                }
            });
        }
    }

    /**
     * 缓存 疾病信息
     * @param diseaseList
     */
    public void saveDiseaseList(final List<Disease> diseaseList) {
        // Same replace pattern: a null or empty list keeps the old disease rows.
        if (diseaseList != null && !diseaseList.isEmpty()) {
            diseaseDao.deleteAll();
            diseaseDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < diseaseList.size(); i++) {
                        diseaseDao.insertOrReplace(diseaseList.get(i));
                    }
                }
            });
        }
    }

    /**
     * 删除 某个类别的所有字典表信息
     * @param classCode
     */
    public void deleteDictAllByType(String classCode) {
        // An empty or null code does nothing, so it cannot reach the DELETE and remove rows by an
        // empty category.
        if (!TextUtils.isEmpty(classCode) && dictDao != null) {
            dictDao.deleteByType(classCode);
        }
    }

    /**
     * 缓存 字典列表
     * @param dictList
     */
    public void saveDictList(final List<Dict> dictList) {
        // Unlike the other save methods, existing rows are not cleared. A row whose key matches an
        // incoming entry is replaced, and every other row stays.
        if (dictList == null || dictList.isEmpty()) {
            return;
        }
        // Rebuilds all DAO fields from the session if the dictionary DAO was never set.
        if (dictDao == null) {
            initDao();
        }
        dictDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < dictList.size(); i++) {
                    dictDao.insertOrReplace(dictList.get(i));
                }
            }
        });
    }

    /**
     * 获取 某个类别的字典列表
     * @param classCode
     */
    public List<Dict> getDictListByType(String classCode) {
        // Exact match on CLASS_CODE with no ordering clause, so rows come back in whatever order
        // SQLite returns them.
        QueryBuilder<Dict> dictQueryBuilder = dictDao.queryBuilder().where(
                DictDao.Properties.ClassCode.eq(classCode));
        return dictQueryBuilder.list();
    }

    public List<HospitalInfo> getHospitalInfoList() {
        return hospitalInfoDao.loadAll();
    }

    public List<Disease> getDiseaseList(){
        QueryBuilder<Disease> diseaseQueryBuilder = diseaseDao.queryBuilder().orderAsc(DiseaseDao.Properties.OrderNo);
        // Sorted by OrderNo, lowest first, and capped at 300 rows. Rows past the 300th are never
        // returned.
        diseaseQueryBuilder.limit(300);
        return diseaseQueryBuilder.list();
    }

    public List<HospitalInfo> getPartnerHospitalList() {
        QueryBuilder<HospitalInfo> hospitalInfoQueryBuilder = hospitalInfoDao.queryBuilder();
        // Only rows whose IsPartner column equals 1 count as partners.
        hospitalInfoQueryBuilder.where(HospitalInfoDao.Properties.IsPartner.eq(1));
        return hospitalInfoQueryBuilder.list();
    }

    public List<HospitalInfo> getHospitalListBySearchTxt(String searchTxt) {
        QueryBuilder<HospitalInfo> hospitalInfoQueryBuilder = hospitalInfoDao.queryBuilder();
        // The text is wrapped in % for a substring match. Any % or _ inside it also acts as a
        // wildcard, an empty string matches every non-null name, and a null argument searches for
        // the text "null".
        hospitalInfoQueryBuilder.where(HospitalInfoDao.Properties.HospitalName.like("%" + searchTxt + "%"));
        return hospitalInfoQueryBuilder.list();
    }

    /**
     * Returns null when there are no top-level department rows. Otherwise it returns a map from
     * parent name to that parent's children, each list in DictOrderNo order. For example, a parent
     * with dictId 5 named "Surgery" and a child with pid 5 give {"Surgery": [child]}. Two parents
     * with the same name share one key, and children of both land in the list put last.
     */
    public Map<String, List<Dict>> getDeptInfoList() {
        Map<String, List<Dict>> deptInfoMap = null;
        QueryBuilder<Dict> dictQueryBuilder = dictDao.queryBuilder();
        dictQueryBuilder.where(
                DictDao.Properties.ClassCode.eq(DictType.DEPT_DATA.getType()),
                DictDao.Properties.Pid.isNull()

        );
        dictQueryBuilder.orderAsc(DictDao.Properties.DictOrderNo);
        List<Dict> parentDict = dictQueryBuilder.list();
        // Maps each parent's dictId, as a string, to its name, so a child's pid can find its
        // group.
        Map<String, String> parentDepts = new HashMap<>();
        if (parentDict != null && !parentDict.isEmpty()) {
            parentDepts.clear();
            deptInfoMap = new HashMap<>();
            for (Dict dict : parentDict) {
                String dictName = dict.getDictName();
                List<Dict> dicts = new ArrayList<>();
                deptInfoMap.put(dictName, dicts);
                parentDepts.put(dict.getDictId().toString(), dictName);

            }
            // Children are every department row that has a pid, sorted once, so each group keeps
            // that order as children are appended.
            QueryBuilder<Dict> childDictQueryBuilder = dictDao.queryBuilder();
            childDictQueryBuilder.where(
                    DictDao.Properties.ClassCode.eq(DictType.DEPT_DATA.getType()),
                    DictDao.Properties.Pid.isNotNull()
            );
            childDictQueryBuilder.orderAsc(DictDao.Properties.DictOrderNo);
            List<Dict> childDicts = childDictQueryBuilder.list();
            for (Dict child : childDicts) {
                // A child whose pid matches no parent's dictId finds no name and is skipped.
                String pid = child.getPid().toString();
                String dictName = parentDepts.get(pid);
                if (!TextUtils.isEmpty(dictName) && deptInfoMap.containsKey(dictName)) {
                    deptInfoMap.get(dictName).add(child);
                }
            }
        }
        return deptInfoMap;
    }

}
