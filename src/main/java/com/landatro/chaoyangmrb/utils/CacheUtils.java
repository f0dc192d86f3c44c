/*
 * Resolves the app's file and cache directories, and keeps small pieces of app state in shared
 * preferences through SPUtils, mostly as fastjson strings under fixed keys. The token, the update
 * flag and the attention list are also held in static fields, so reads after a save or a first
 * load come from memory. The hospital-number-to-name map is built once from DbService and then
 * kept. Getters fall back to an empty string, empty JSON, zero or false when nothing was saved.
 * Methods without a Context parameter use the application context from MainApplication, so it must
 * be set before they run.
 */
package com.landatro.chaoyangmrb.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.common.db.DbService;
import com.landatro.chaoyangmrb.common.enums.DictType;
import com.landatro.chaoyangmrb.doctor.vo.DoctorWrapper;
import com.landatro.chaoyangmrb.home.vo.Attention;
import com.landatro.chaoyangmrb.home.vo.Patient;
import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;
import com.landatro.chaoyangmrb.mr.vo.ReportType;
import com.landatro.chaoyangmrb.others.vo.HospitalInfo;
import com.dorredor.frame.utils.SPUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Android缓存管理
 */
public class CacheUtils {
    private static final String TAG = "CacheUtils";
    private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String IS_NEED_UPDATE = "isNeedUpdate";
    private static final String ATTENTIONLIST="ATTENTIONLIST";
    private static final String PARTNERHOSPITALLIST="PARTNERHOSPITALLIST";
    private static final String CLASSIFYPHOTOPATHLIST ="classifyPhotoPathList";
    /**
     * Memory copy of the saved token; an empty value counts as not loaded, so getToken reads
     * preferences again.
     */
    private static String token;
    /**
     * Boxed so that null can mean the flag has not yet been read from preferences in this process.
     */
    private static Boolean isNeedUpdate;
    private final static String FILTERCLASSDISEASE = "filterClassDiseases";
    private final static String FILTERLISTDISEASE = "filterListDiseases";
    /**
     * Built on the first getHospitalNameByNo call and kept for the life of the process; no method
     * here clears or rebuilds it.
     */
    private static Map<String, String> hospitalNoToName;

    private static ArrayList<Attention> tmpAttentions=null;
    /**
     * Holds the subset of the last saved attentions whose isShow is 1; it is filled only by
     * saveAttentions.
     */
    private static ArrayList<Attention> tmpNeedShowAttentions=null;
    private static ArrayList<String> classifyPhotoPathList=null;


    /**
     * 获取ROM存储内部  /data/data/< application package >/files
     *
     * @param context
     * @return
     */
    public static File getFileDirectory(Context context) {
        File appCacheDir = null;
        //part 1 getFilesDir
        if (appCacheDir == null) {
            // getFilesDir is tried first; the hard-coded /data/data path below is used only when
            // it returns null.
            appCacheDir = context.getFilesDir();
        }
        //part 2 onTargetPath
        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/files/";
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    /**
     * 获取方法参数指定的缓存目录。可以选择是否需要存在于SDCard上。
     * preferExternal 是否优先保存在SDCard上
     */
    public static File getCacheDirectory(Context context, boolean preferExternal, String uniqueName) {
        File appCacheDir = null;
        //part 1 getExternalCacheDir
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasExternalStoragePermission(context)) {
            appCacheDir = getExternalCacheDir(context, uniqueName);
        }
        //part 2 getCacheDir
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        //part 3 onTargetPath
        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    /**
     * 取得SDCard的指定缓存目录
     */
    public static File getExternalCacheDir(Context context, String uniqueName) {
        // The resulting path is external storage root / Charismatic_yichang / data / package name
        // / cache / uniqueName.
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Charismatic_yichang"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        appCacheDir = new File(appCacheDir, uniqueName);
        if (!appCacheDir.exists()) {
            // If the directory cannot be created, null is returned so that getCacheDirectory falls
            // back to internal storage.
            if (!appCacheDir.mkdirs()) {
                Log.w(TAG, "Unable to create external cache directory");
                return null;
            }
            try {
                // An empty .nomedia file tells Android media scanners to skip this directory; if
                // creating it fails, this is only logged and the directory is still returned.
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                Log.i(TAG, "Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return appCacheDir;
    }

    /*
     * 检查是否有权限访问和写入SDCard
     */
    private static boolean hasExternalStoragePermission(Context context) {
        // checkCallingOrSelfPermission also counts a permission held by the calling process during
        // IPC, not only one held by this app.
        int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    public static void saveAttentions(Context context, ArrayList<Attention> attentions) {
        // Null clears both memory lists and stores an empty string, which getAttentions treats as
        // nothing saved, so it then returns null.
        if (attentions==null) {
            tmpAttentions =null;
            tmpNeedShowAttentions=null;
            SPUtils.put(context,ATTENTIONLIST,"");
        }else {
            // The caller's list object itself is kept, so later changes the caller makes to it
            // show up in getAttentions without another save.
            tmpAttentions =attentions;
            String attentionStrs=JSON.toJSONString(attentions);
            SPUtils.put(context,ATTENTIONLIST,attentionStrs);

            tmpNeedShowAttentions=new ArrayList<>();
            for (Attention attention : attentions) {
                if (attention.getIsShow()==1) {
                    tmpNeedShowAttentions.add(attention);
                }
            }
        }
    }

    public static ArrayList<Attention> getAttentions(Context context) {
        ArrayList<Attention> tmpAttentions=null;
        // The memory list wins; otherwise the preference string is parsed on every call, because
        // the result goes into a local variable and not into the static cache.
        if (CacheUtils.tmpAttentions!=null){
            tmpAttentions = CacheUtils.tmpAttentions;
        }else{
            String attentionStrs= (String) SPUtils.get(context, ATTENTIONLIST,"");
            if (!TextUtils.isEmpty(attentionStrs)) {
                tmpAttentions=(ArrayList<Attention>) JSON.parseArray(attentionStrs,Attention.class);
            }
        }
        return tmpAttentions;
    }

    public static void savePartnerHospitalList(ArrayList<HospitalInfo> partnerHospitalList) {
        // Null is saved as an empty string, which makes getPartnerHospitalList return null.
        if (partnerHospitalList==null){
            SPUtils.put(MainApplication.getContext(),PARTNERHOSPITALLIST,"");
        }else{
            String json = JSON.toJSONString(partnerHospitalList);
            SPUtils.put(MainApplication.getContext(),PARTNERHOSPITALLIST,json);
        }
    }

    public static ArrayList<HospitalInfo> getPartnerHospitalList() {
        ArrayList<HospitalInfo> partnerHospitalList=null;
        String json= (String) SPUtils.get(MainApplication.getContext(), PARTNERHOSPITALLIST, "");
        if (!TextUtils.isEmpty(json)) {
           partnerHospitalList= (ArrayList<HospitalInfo>) JSON.parseArray(json,HospitalInfo.class);
        }

        return partnerHospitalList;
    }

    public static String getHospitalNameByNo(Context context,String hospitalNo) {
        String hospitalName="";
        if (TextUtils.isEmpty(hospitalNo)) {
            return hospitalName;
        }else{
            // Lazy load: all hospitals are read from the database once. A duplicate hospital
            // number keeps the name of the last row. An empty table leaves an empty map cached, so
            // every later lookup returns an empty string.
            if (hospitalNoToName ==null) {
                hospitalNoToName = new HashMap<>();

                List<HospitalInfo> hospitalInfoList = DbService.getInstance(context)
                        .getHospitalInfoList();
                if (hospitalInfoList!=null && !hospitalInfoList.isEmpty()) {
                    for (HospitalInfo hospital : hospitalInfoList) {
                        hospitalNoToName.put(hospital.getHospitalNo(),hospital.getHospitalName());
                    }
                }
            }

            hospitalName = hospitalNoToName.get(hospitalNo);
            // Unknown numbers give an empty string, never null.
            hospitalName = hospitalName==null?"":hospitalName;
            return hospitalName;
        }
    }


    /**
     * 保存字典更新时间戳
     * @param context
     * @param dt 字典类型
     */
    public static void saveDictUpdateStatus(Context context,DictType dt,long timeStamp) {
        // The key is the dictionary code followed by SYNC_DATA; for example, a code ABC is stored
        // under ABCSYNC_DATA.
        SPUtils.put(context,dt.getDictCode()+"SYNC_DATA",timeStamp);
    }

    public static long getDictUpdateStatus(Context context,DictType dt) {
        // A null context or type returns 0, the same value as a dictionary that was never synced.
        if (context == null || dt == null) {
            return 0;
        }else {
            // The cast needs the stored value to be a Long; saveDictUpdateStatus,
            // saveAdUpdateStatus and clearDictUpdateState all store long values under this key.
            long timeStamp = (long) SPUtils.get(context, dt.getDictCode() + "SYNC_DATA", (long)0);
            return timeStamp;
        }
    }

    /**
     * 清空所有字典更新状态
     * @param context
     */
    public static void clearDictUpdateState(Context context) {
        DictType[] dictTypes = DictType.values();
        for (int i = 0; i <dictTypes.length ; i++) {
            // Each DictType key is overwritten with 0 rather than removed, so getDictUpdateStatus
            // then returns 0 for every type.
            SPUtils.put(context,dictTypes[i].getDictCode()+"SYNC_DATA", (long) 0);
        }
    }

    /**
     * 设置是否需要进行版本更新
     * @param context
     * @param isNeed
     */
    public static void setIsNeedUpdate(Context context,boolean isNeed) {
        // Memory and preferences are updated together, so later isNeedUpdate calls return this
        // value without reading storage.
        isNeedUpdate = isNeed;
        SPUtils.put(context,IS_NEED_UPDATE,isNeedUpdate);
    }
    public static boolean isNeedUpdate (Context context) {
        if (isNeedUpdate == null) {
            isNeedUpdate = (boolean) SPUtils.get(context,IS_NEED_UPDATE,false);
        }
        return isNeedUpdate;
    }

    /**
     * 保存用户输入的密码
     * @param userPassword
     */
    public static void saveUserPassword(String userPassword) {
        SPUtils.put(MainApplication.getContext(),"password",userPassword);
    }

    /**
     * 获取缓存的密码
     * @return
     */
    public static String getUserPassword() {
        String userPassword = (String) SPUtils.get(MainApplication.getContext(),
                "password","");
        // Makes sure callers get an empty string instead of null.
        userPassword = TextUtils.isEmpty(userPassword)?"":userPassword;
        return userPassword;
    }

    /**
     * 保存用户输入的的账号
     * @param userAccount
     */
    public static void saveUserAccount(String userAccount) {
        SPUtils.put(MainApplication.getContext(),"account",userAccount);
    }

    /**
     * 获取缓存的账号
     * @return
     */
    public static String getUserAccount() {
        String userAccount = (String) SPUtils.get(MainApplication.getContext(),
                "account","");
        userAccount = TextUtils.isEmpty(userAccount)?"":userAccount;
        return userAccount;
    }

    /**
     * 获取缓存的token
     * @return
     */
    public static String getToken() {
        if (!TextUtils.isEmpty(token)){
            return token;
        }
        // The loaded value is kept in memory only if it is non-empty, because the empty check
        // above runs again on the next call.
        token = (String) SPUtils.get(MainApplication.getContext(),"TOKEN", "");
        return token;
    }

    public static void setToken(String t) {
        token = t;
        SPUtils.put(MainApplication.getContext(),"TOKEN",token);
    }

    /**
     * 搜索关键字
     *
     * @param ctx
     * @return
     */
    public static ArrayList<String> getFilterClassDiseases(Context ctx) {
        String listStr = (String) SPUtils.get(ctx, FILTERCLASSDISEASE, "");
        if (TextUtils.isEmpty(listStr)) {
            // An empty or missing value becomes an empty JSON array, so the parse gives an empty
            // list instead of null.
            listStr = "[]";
        }

        ArrayList<String> list = (ArrayList<String>) JSON.parseArray(listStr, String.class);

        return list;
    }

    public static void saveAdUpdateStatus(Context context,DictType dt,long timeStamp) {
        // Writes the same dictCode + SYNC_DATA key as saveDictUpdateStatus, so both methods share
        // one stored timestamp for each type.
        SPUtils.put(context,dt.getDictCode()+"SYNC_DATA",timeStamp);
    }

    public static void saveNewMrPhotos(Context ctx,ArrayList<String> filelist) {
        if(filelist ==null){
            classifyPhotoPathList =null;
            SPUtils.put(ctx,CLASSIFYPHOTOPATHLIST,"");
        }else{
            if(classifyPhotoPathList==null){
                classifyPhotoPathList =new ArrayList<>();
            }
            // Only the list passed in is written, and it replaces any earlier stored value; the
            // static list is set back to null before returning, so it holds nothing between calls.
            classifyPhotoPathList.addAll(filelist);
            String json = JSON.toJSONString(filelist);
            SPUtils.put(ctx, CLASSIFYPHOTOPATHLIST,json);
            classifyPhotoPathList =null;
        }
    }

    /**
     * 获取切图保存的文件
     * @return
     */
    public static ArrayList<String> getNewMrPhotos(Context ctx) {
        String listStr = (String) SPUtils.get(ctx,CLASSIFYPHOTOPATHLIST, "");
        if (TextUtils.isEmpty(listStr)) {
            listStr = "[]";
        }
        ArrayList<String> list = (ArrayList<String>) JSON.parseArray(listStr, String.class);
        // The stored value is cleared after it is read, so a second call without a new save
        // returns an empty list.
        SPUtils.put(ctx,CLASSIFYPHOTOPATHLIST,"");
        return list;
    }

    public static void saveCurrentPatient(Patient patient) {
        String patientStr = JSON.toJSONString(patient);
        // Uses the MainApplication.context field directly, not getContext().
        SPUtils.put(MainApplication.context, "patient", patientStr);
    }

    public static Patient getCurrentPatient() {
        // The default of "{}" makes the parse return an empty Patient object, not null, when
        // nothing was saved.
        String patientStr = (String) SPUtils.get(MainApplication.context, "patient", "{}");
        Patient patient = JSON.parseObject(patientStr, Patient.class);
        return patient;
    }

    public static void saveCurrentVisitRecordList(ArrayList<ClinicVisitRecord> visitRecordList) {
        String visitRecordListStr = JSON.toJSONString(visitRecordList);
        SPUtils.put(MainApplication.context, "visitRecordList", visitRecordListStr);
    }

    public static ArrayList<ClinicVisitRecord> getCurrentVisitRecordList() {
        // The default of "[]" gives an empty list when nothing was saved.
        String visitRecordListStr = (String) SPUtils.get(MainApplication.context, "visitRecordList", "[]");
        ArrayList<ClinicVisitRecord> clinicVisitRecords = (ArrayList<ClinicVisitRecord>) JSON.parseArray(visitRecordListStr, ClinicVisitRecord.class);
        return clinicVisitRecords;
    }

    public static void saveCurrentReportTypeList(ArrayList<ReportType> reportTypeList) {
        String reportTypeListStr = JSON.toJSONString(reportTypeList);
        SPUtils.put(MainApplication.context, "reportTypeList", reportTypeListStr);
    }

    public static ArrayList<ReportType> getCurrentReportTypeList() {
        // The default of "[]" gives an empty list when nothing was saved.
        String reportTypeListStr = (String) SPUtils.get(MainApplication.context, "reportTypeList", "[]");
        ArrayList<ReportType> reportTypeList = (ArrayList<ReportType>) JSON.parseArray(reportTypeListStr, ReportType.class);
        return reportTypeList;
    }

    public static void saveCurrentDoctorWrapper(DoctorWrapper doctorWrapper) {
        String doctorWrapperStr = JSON.toJSONString(doctorWrapper);
        SPUtils.put(MainApplication.context, "doctorWrapper", doctorWrapperStr);
    }

    public static DoctorWrapper getCurrentDoctorWrapper() {
        // The default of "{}" gives an empty DoctorWrapper, not null, when nothing was saved.
        String doctorWrapperStr = (String) SPUtils.get(MainApplication.context, "doctorWrapper", "{}");
        DoctorWrapper doctorWrapper = JSON.parseObject(doctorWrapperStr, DoctorWrapper.class);
        return doctorWrapper;
    }
}
