/*
 * Builds the request and page URLs the app uses to reach its record server and its web pages.
 * Endpoint paths are kept as constants. getBaseRequestUrl joins the server root from UrlUtils, a
 * path, fixed query fields and the cached token, and getRequestUrl appends URL-encoded key/value
 * pairs to that, so every API helper here goes through those two. Share, card-binding,
 * health-record and prescription page addresses start instead from page URLs stored in SPUtils
 * preferences; card binding and health records fall back to a built-in address when none is
 * stored. Report and share pages receive their fields as one DES-encrypted, URL-encoded
 * "parameter" value. Nothing is kept between calls: the token and preferences are read fresh on
 * every call.
 */
package com.landatro.chaoyangmrb.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.common.AppConfig;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.UrlUtils;
import com.landatro.chaoyangmrb.mr.vo.DcmImg;
import com.landatro.chaoyangmrb.mr.vo.DocIndex;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.landatro.chaoyangmrb.utils.DesAlgorithm;
import com.orhanobut.logger.Logger;
import com.dorredor.frame.utils.SPUtils;

import java.net.URLEncoder;

public class UrlWrapper {

    /**
     * Host name used to form SERVER_URL and the fallback addresses in getBaseBindCardUrl and
     * getBaseHealthRecordUrl; the request builders below take their root from
     * UrlUtils.getServerUrl rather than from this constant.
     */
    public static final String SERVER_DNS = "app.records.example";

    /**
     * Root made of the host plus the web app path; the fallback page addresses further down
     * rebuild the same prefix inline instead of reading this constant.
     */
    public static final String SERVER_URL = "http://" + SERVER_DNS + "/records-webapp";

    public static final String SHARE_SERVER_URL = "http://api.records.example";

    //版本区分符
    public static final String VERSION_SEPARATE = "##";

    //获取验证码
    public static final String SENDMESSAGE = "/app/sendIdentifyCode";
    //注册
    public static final String REGISTER = "/app/user/register" + VERSION_SEPARATE + "1.2.0" + VERSION_SEPARATE;
    //登录
    public static final String LOGIN = "/app/user/login" + VERSION_SEPARATE + "1.2.0" + VERSION_SEPARATE;
    //切换成员
    public static final String SWITCH_MEMBER = "/app/user/change" + VERSION_SEPARATE + "1.2.0" + VERSION_SEPARATE;
    //修改密码
    public static final String ALTER_PASSWORD = "/app/user/modify_password";
    //设置新密码
    public static final String SET_NEW_PASSWORD = "/app/user/forget_mobile";
    //检查短信校验码
    public static final String CHECK_TICKET = "/app/user/ticket" + VERSION_SEPARATE + "1.2.0" + VERSION_SEPARATE;
    //修改用户头像
    public static final String MODIFY_USERICON = "/app/user/modify_headicon";
    //修改用户手机号
    public static final String MODIFY_MOBILE = "/app/user/modify_mobile";
    //修改用户登录名
    public static final String MODIFY_LOGIN_NAME = "/app/user/modify_login_name";

    //绑定卡号
    public static final String BINDCARD = "/app/patient/app_band"; //公卡
    //解绑医疗卡
    public static final String UNBINDCARD = "/app/patient/remove_band_card";
    //换绑医疗卡
    public static final String REBINDCARD = "/app/patient/renew_band_card";
    //删除医疗卡
    public static final String DELETECARD = "/app/patient/delete_band_card";
    //新增成员
    public static final String ADDMEMBER = "/app/patient/create";
    //成员信息设置
    public static final String SETTING = "/app/patient/setting";
    //切换成员时调用
    public static final String SETTING_MEMBERCONFIG = "/app/patient/show";
    //关注用户信息
    public static final String GETINFOS = "/app/patient/getInfos" + VERSION_SEPARATE + "1.0.0.1" + VERSION_SEPARATE;
    //门诊记录
    public static final String CLINICRECORD = "/app/clinic_visit/list" + VERSION_SEPARATE + "1.2.2" + VERSION_SEPARATE;
    //token验证
    public static final String TOKEN = "/app/token";
    //办理就诊卡
    public static final String COMMON_HOSPITAL = "/app/patient/visit_hospital" + VERSION_SEPARATE + "1.2.0" + VERSION_SEPARATE;
    //建议
    public static final String FEEDBACK = "/app/system/feedback";
    //获取头像
    public static final String ATTENTION_ICON = "/app/get_image";
    //关注病人列表
    public static final String ATTENTIONS = "/app/user/getAttentions" + VERSION_SEPARATE + "1.0.0.1" + VERSION_SEPARATE;
    /**
     * Like the other versioned paths, the version sits between two VERSION_SEPARATE marks and
     * stays part of the path text. getBaseRequestUrl appends cmd unchanged before "?", so this
     * becomes "/app/dict/get_update_info##1.0.2##?app=...".
     */
    public static final String DICT_UPDATE_INFO = "/app/dict/get_update_info" + VERSION_SEPARATE + "1.0.2" + VERSION_SEPARATE;
    /**
     * Carries the same 1.0.2 tag as the dictionary update query above.
     */
    public static final String GET_VERSION_INFO = "/app/system/get_current_version" + VERSION_SEPARATE + "1.0.2" + VERSION_SEPARATE;
    //系统字典查询
    public static final String QUERY_SYSTEM_DICT = "/app/dict/getDicts";
    //查询平台内全部医院
    public static final String QUERY_HOSPITAL_LIST = "/app/dict/hospital_list";
    //添加成员
    public static final String ADD_MEMBER = "/app/patient/add" + VERSION_SEPARATE + "1.2.0" + VERSION_SEPARATE;
    /**
     * Delete and rename share the 1.2.0 tag used by ADD_MEMBER, so the three member operations are
     * requested under one version.
     */
    public static final String DELETE_MEMBER = "/app/patient/delete" + VERSION_SEPARATE + "1.2.0" + VERSION_SEPARATE;
    public static final String AMEND_MEMBER_NAME = "/app/patient/update" + VERSION_SEPARATE + "1.2.0" + VERSION_SEPARATE;

    /**
     * 获取自定义标签库
     */
    public static final String CUSTOM_TAGS = "/app/tags/statistic_tags";
    /**
     * 自定义标签库删除
     */
    public static final String CUSTOM_TAGS_DELETE = "/app/tags/delete_user_tag";
    /**
     * 标签置顶
     */
    public static final String STICK_TAG = "/app/tags/stick";

    /**
     * Removes one message, while the next constant clears them all; neither has a version tag, so
     * the path is sent as written.
     */
    public static final String DELET_SINGLE_MESSAGE = "/app/message/single_delete";
    public static final String DELETE_ALL_MESSAGE = "/app/message/clear";
    //人体各部伤情
    public static final String DIAGNOSIS_LIST = "/app/diagnosis/key_list";

    //新的消息接口
    public static final String MESSAGE = "/app/message/p_list" + VERSION_SEPARATE + "1.0.5" + VERSION_SEPARATE;
    //设置个人中心消息阅读状态
    public static final String SET_MSG_STATE = "/app/message/set_read_state";
    //批量获取多份报告单信息
    public static final String MESSAGE_GET_MULT_REPORT = "/app/message/get_docs" + VERSION_SEPARATE + "1.2.2" + VERSION_SEPARATE;
    //开处方跳转规则列表查询
    public static final String DISEASE_LIST = "/app/disease/list";
    //报告单列表查询
    public static final String DOC_LIST = "/app/doc/list";

    //新增病历 create
    public static final String CREATE_MEDICAL_RECORD = "/app/clinic_visit/create" + VERSION_SEPARATE + "1.2.0" + VERSION_SEPARATE;
    //修改病历 update
    public static final String EDIT_MEDICAL_RECORD = "/app/clinic_visit/update" + VERSION_SEPARATE + "1.2.0" + VERSION_SEPARATE;
    //删除病历  delete
    public static final String DELETE_CLINIC_VISIT = "/app/clinic_visit/delete";
    /**
     * Untagged path, unlike the versioned clinic-visit create and update paths above it.
     */
    public static final String EDIT_BASEINFO = "/app/patient/edit";

    //病历属性排序分级
    public static final String DIAGNOSE_SORTLIST = "/app/clinic_visit/show_diagnosis_list" + VERSION_SEPARATE + "1.2.0" + VERSION_SEPARATE;
    //医生工作台统计
    public static final String DOCTOR_STATISTIC = "/app/doctor/statistic" + VERSION_SEPARATE + "1.2.0" + VERSION_SEPARATE;
    //日常用药查询待提醒药物
    public static final String DURG_REMIND_MSG = "/app/drug_task/get_drug_msg" + VERSION_SEPARATE + "1.2.1" + VERSION_SEPARATE;
    //开出处方时调用支持同时开的项目
    public static final String DIAGNOSE_LIST = "/app/clinic_visit/diagnosis_list";
    /**
     * Only the photo upload carries a version tag; the classify and delete paths that follow are
     * plain.
     */
    public static final String CUSTOM_MR_PHOTO_UPLOAD = "/app/clinic_visit/updateImgs" + VERSION_SEPARATE + "1.2.0" + VERSION_SEPARATE;
    public static final String CUSTOM_MR_PHOTO_CLASSIFY = "/app/clinic_visit/updateImgReportType";
    public static final String CUSTOM_MR_PHOTO_DELETE = "/app/clinic_visit/deleteImg";

    //心电分享
    //分享列表查询
    public static final String SHARE_RECORD_LIST = "/app/shareCtrl/get_share_record_list" + VERSION_SEPARATE + "1.0.0.1" + VERSION_SEPARATE;

    /**
     * Path passed through the request builders like the others, tagged 1.0.0.0.
     */
    public static final String H5 = "/app/system/get_url" + VERSION_SEPARATE + "1.0.0.0" + VERSION_SEPARATE;

    //暂停分享
    public static final String STOP_SHARE = "/app/shareCtrl/stop_share" + VERSION_SEPARATE + "1.0.4" + VERSION_SEPARATE;



    //健康档案
    public static final String HEALTH_ARCHIVES = "/app/health/get_health_info" + VERSION_SEPARATE + "1.2.0" + VERSION_SEPARATE;
    //健康档案数据修改
    public static final String UPDATE_HEALTH_ARCHIVES = "/app/health/update_health_info" + VERSION_SEPARATE + "1.2.0" + VERSION_SEPARATE;
    /**
     * Adding a share record is tagged 1.0.5 while STOP_SHARE above is tagged 1.0.4, so the two
     * share calls do not share a version.
     */
    public static final String ADD_SHARE_RECORD = "/app/shareCtrl/add_share_record" + VERSION_SEPARATE + "1.0.5" + VERSION_SEPARATE;


     //图片流地址
    public static final String GET_DOC_STREAM = "/app/doc/stream";
    /**
     * Path used by both getDcmImgStream overloads; they send the image rowkey under the key
     * "docrowkey".
     */
    public static final String GET_DCM_IMG_STREAM = "/app/dcm/image/stream";
    //缩略图
    public static final String GET_THUMBNAIL = "/app/doc/getThumbnail";
    /**
     * Unversioned image info query, while the two serial-grouping queries below carry a 1.0.0 tag.
     */
    public static final String GET_DCM_IMG_LIST = "/app/dcm/getInfo";
    public static final String DCM_GROUP_BY_SERIALID = "/app/dcm/getSerialIdGroup" + VERSION_SEPARATE + "1.0.0" + VERSION_SEPARATE;
    public static final String DCM_INFO_BY_SERIAL = "/app/dcm/getSerialIdDcmInfo" + VERSION_SEPARATE + "1.0.0" + VERSION_SEPARATE;

    /**
     * Relative path only; it holds no host of its own.
     */
    public static final String SHARE_URL = "/share/share_api.php";

    // 查询互联网专业列表
    public static final String HOME_SERVICE_ALL = "/app/hospital_service/all" + VERSION_SEPARATE + "1.0.0.1" + VERSION_SEPARATE;
    //绑定卡列表查询
    public static final String CARD_LIST = "/app/patient/get_bind_card_list" + VERSION_SEPARATE + "1.0.0.1" + VERSION_SEPARATE;
    //批量删除绑定医疗卡
    public static final String CARD_DELETE = "/app/patient/batch_del_bind_card" + VERSION_SEPARATE + "1.0.0.1" + VERSION_SEPARATE;
    //首页广告页
    public static final String HOME_AD_PAGE = "/app/getAdvert" + VERSION_SEPARATE + "1.2.0" + VERSION_SEPARATE;

    /************************************/
    /***********医院特殊需要***************/
    /************************************/
    //医生信息查询
    public static final String DOCTOR_LIST = "/app/doctor/clinic_list" + VERSION_SEPARATE + "1.0.0.1" + VERSION_SEPARATE;
    //医生就诊人信息
    public static final String DOCTOR_VISIT_RECORD = "/app/doctor/p_visit_list" + VERSION_SEPARATE + "1.2.2" + VERSION_SEPARATE;
    //诊断就诊信息
    public static final String DIAGNOSIS_VISIT_RECORD = "/app/statistic/diagnosis_visit_record";

    //体检报告相关接口
    //体检摘要
    public static final String PHYSICAL_SUMMARY = "/app/medicalCheckup/get_medical_summary"+ VERSION_SEPARATE + "1.0.5" + VERSION_SEPARATE;
    //体检报告
    public static final String PHYSICAL_DOCROWKEY = "/app/medicalCheckup/get_medical_report"+ VERSION_SEPARATE + "1.0.5" + VERSION_SEPARATE;
    //体检结果
    public static final String PHYSICAL_DETAILS = "/app/medicalCheckup/get_medical_result"+ VERSION_SEPARATE + "1.0.5" + VERSION_SEPARATE;
    //体检建议
    public static final String PHYSICAL_HEALTH_ADVICE = "/app/medicalCheckup/get_medical_suggest"+ VERSION_SEPARATE + "1.0.5" + VERSION_SEPARATE;

    public static final String MR_VISIT_RECORD_LIST = "/app/clinic_visit/list" + VERSION_SEPARATE + "1.0.0.1" + VERSION_SEPARATE;
    //获取合作医院列表
    public static final String PARTNER_HOSPITAL = "/app/system/partner_hospital_list";

    /*****   报告单     */
    //报告单目录查询
    public static final String MR_VISIT_RECORD_CATEGORY = "/app/doc/get_report_type" + VERSION_SEPARATE + "1.0.0.1" + VERSION_SEPARATE;
    //报告单目录依据院区查询
    public static final String MR_DOC_SELECT_BY_VIST = "/app/doc/select_by_visit" + VERSION_SEPARATE + "1.2.2" + VERSION_SEPARATE;
    //报告单标签化查询
    public static final String MR_LISTMODE_REPORTTAG = "/app/doc/select_by_report_type" + VERSION_SEPARATE + "1.2.2" + VERSION_SEPARATE;
    //报告单目录分类查询
    public static final String MR_SELECT_BY_REPORTTYPE = "/app/doc/select_by_report_class" + VERSION_SEPARATE + "1.0.0.1" + VERSION_SEPARATE;
    //单张处方报告单信息获取（h5）
    public static final String SINGLE_DOCINDEX = "/app/doc/select_by_id" + VERSION_SEPARATE + "1.0.1" + VERSION_SEPARATE;

    /**
     * Appends each keys[i]/values[i] pair to the base URL from getBaseRequestUrl. Values are
     * URL-encoded with Constant.URIEncoding; keys are appended as given.
     */
    public static String getRequestUrl(String cmd,String[] keys,String[] values){
        StringBuffer sBuffer = new StringBuffer(getBaseRequestUrl(cmd));
        // With null or empty keys the result is just the base URL, and values is never read.
        if(keys != null && keys.length > 0){
            try {
                // The loop runs over keys.length, so values must have at least as many entries.
                // Each pair starts with "&" because the base already ends with the token field;
                // for example, keys {"imageName"} and values {"a b"} give
                // "...&token=T&imageName=a+b".
                for(int i = 0; i < keys.length; i++){
                    sBuffer.append("&" + keys[i] + "=").append(URLEncoder.encode(values[i], Constant.URIEncoding));
                }
            } catch (Exception e) {
                // Any exception, such as a null value making URLEncoder.encode throw or values
                // being shorter than keys, ends the loop here. The URL is still returned with the
                // pairs appended so far.
                e.printStackTrace();
            }
        }
        // The logged URL includes the token.
        Logger.i("=====get: "+sBuffer.toString());
        return sBuffer.toString();
    }

    public static String getBaseRequestUrl(String cmd) {
        // The token is read from CacheUtils on every call, so a newly stored token takes effect on
        // the next URL built; a null token is written as the text "null" by StringBuffer.append.
        String token = CacheUtils.getToken();
        StringBuffer sBuffer = new StringBuffer(UrlUtils.getServerUrl());
        // cmd is appended unchanged, version tag included, followed by "?". The fixed fields come
        // next in the order app, plat, partner, format and token, with token last so that
        // getRequestUrl can continue with "&".
        sBuffer.append(cmd + "?");
        sBuffer.append("app=").append(AppConfig.APP).append("&plat=").append("AD").append("&partner=").append
                ("jh100000").append("&format=json").append("&token=").append(token);
        return sBuffer.toString();
    }

    public static String getHeadIcon(String imageName, boolean timeMillis) {
        // The image name goes through getRequestUrl, so it is URL-encoded and follows the token.
        String url = getRequestUrl(ATTENTION_ICON, new String[]{"imageName"}, new String[]{imageName});
        if (timeMillis) {
            // Adds the current time in milliseconds, so calls made in different milliseconds yield
            // different URLs for the same image.
            url += "&timeMillis=" + System.currentTimeMillis();
        }
        Logger.i("图像下载地址:" + url);
        return url;

    }


    /**
     * docIndex must not be null, because its getters are called before getRequestUrl. resourceFlag
     * is joined with "", so a null flag is sent as "null", and debug is always sent as "1".
     */
    public static String getDocIndexeThumbnail(DocIndex docIndex) {
        return getRequestUrl(UrlWrapper.GET_THUMBNAIL, new String[]{"docrowkey", "hospitalNo",
                        "resourceFlag", "reportType", "debug"},
                new String[]{docIndex.getDocRowkey(), docIndex.getHospitalNo(), docIndex.getResourceFlag() +
                        "", docIndex.getReportType(), "1"});
    }

    public static String getDocStreamUrl(DocIndex docIndex) {
        String path = "";
        // A null DocIndex gives an empty string rather than an exception.
        if(docIndex == null){
            return path;
        }

        // A non-empty local temp path is returned as is and takes priority over any server URL.
        path = docIndex.getLocalTempPath();
        if (!TextUtils.isEmpty(path))
            return path;

        // Without a rowkey no stream URL can be formed, so the result is "".
        if (docIndex != null && !TextUtils.isEmpty(docIndex.getDocRowkey())) {
            Logger.i("isExistFlag : "+ docIndex.getExistFlag()+ "docRowkey: "+docIndex.getDocRowkey());
            path = getRequestUrl(UrlWrapper.GET_DOC_STREAM, new String[]{"docrowkey", "hospitalNo",
                            "resourceFlag","fileType"},
                    new String[]{docIndex.getDocRowkey(), docIndex.getHospitalNo(), docIndex.getResourceFlag().intValue() +
                            "",docIndex.getFileType()});
            Logger.i("====path: "+path);
        } else {
            path = "";
        }
        return path;
    }

    public static String getDocStreamUrl(String hospitalNo, String resourceFlag, String docRowkey) {
        String path = "";
        // All three strings must be non-empty, otherwise "" is returned. Unlike the DocIndex
        // overload, no fileType is sent.
        if (!TextUtils.isEmpty(hospitalNo) && !TextUtils.isEmpty(resourceFlag)
                && !TextUtils.isEmpty(docRowkey)) {
            path = getRequestUrl(UrlWrapper.GET_DOC_STREAM, new String[]{"docrowkey", "hospitalNo",
                            "resourceFlag"},
                    new String[]{docRowkey, hospitalNo, resourceFlag});
            Logger.i("==体检图片图片路径==path: "+path);
        }
        return path;
    }

    public static String getDcmImgStream(DcmImg dcmImg,String hospitalNo){
        String path="";
        // Only the image and its rowkey are checked. A null hospitalNo makes encoding throw inside
        // getRequestUrl, which then returns the URL with only docrowkey appended.
        if (dcmImg!=null&&!TextUtils.isEmpty(dcmImg.getImgRowkey())){
            path = getRequestUrl(UrlWrapper.GET_DCM_IMG_STREAM, new String[]{"docrowkey", "hospitalNo"},
                    new String[]{dcmImg.getImgRowkey(), hospitalNo});
            Logger.i("====path: "+path);
        }
        return path;
    }

    public static String getDcmImgStream(String dcmImgRowkey,String hospitalNo){
        String path="";
        // Same request as the overload above, built from a bare rowkey and without logging.
        if (!TextUtils.isEmpty(dcmImgRowkey)){
            path = getRequestUrl(UrlWrapper.GET_DCM_IMG_STREAM, new String[]{"docrowkey", "hospitalNo"},
                    new String[]{dcmImgRowkey, hospitalNo});
        }
        return path;
    }

    //分享页面
    public static String getBaseShareUrl() {
        // The page address is read from the SHARE_PAGE preference with "" as default, so with
        // nothing stored the base is just "?".
        String pageUrl = (String) SPUtils.get(MainApplication.getContext(), Constant.SHARE_PAGE, "");
        StringBuffer sBuffer = new StringBuffer(pageUrl);
        sBuffer.append("?");
        return sBuffer.toString();
    }

    public static String getShareUrl(String[] keys, String[] values) {
        // Pairs are written straight after the base with no separator of their own. For one key,
        // such as "parameter", the result is "<page>?parameter=<encoded value>".
        StringBuffer sBuffer = new StringBuffer(getBaseShareUrl());
        if (keys != null && keys.length > 0) {
            try {
                for (int i = 0; i < keys.length; i++) {
                    sBuffer.append(keys[i] + "=").append(URLEncoder.encode(values[i], Constant.URIEncoding));
                }
            } catch (Exception e) {
                // As in getRequestUrl, an encoding exception stops the loop, and the text built so
                // far is returned.
                e.printStackTrace();
            }
        }
        Logger.i("分享链接:" + sBuffer.toString());
        return sBuffer.toString();
    }

    /**
     * 绑定医疗卡
     */
    public static String getBaseBindCardUrl(boolean isBind) {
        // The stored BIND_CARD page address is preferred. When it is empty, a fixed address on
        // SERVER_DNS is used.
        String pageUrl = (String) SPUtils.get(MainApplication.context, Constant.BIND_CARD, "");
        String baseUrl = "";
        if (TextUtils.isEmpty(pageUrl)) {
            // isBind picks the action: true gives "card_list_add" and false gives "card_list".
            // Both forms end with "&" so a key=value pair can follow directly.
            baseUrl = "http://"+ SERVER_DNS +"/records-webapp/patientapi/api.php?partner=jh100000" + (isBind ? "&action=card_list_add&" : "&action=card_list&");
        } else {
            // The stored page gets the same partner and action fields as the fallback, so either
            // branch yields the same query shape.
            StringBuffer sBuffer = new StringBuffer(pageUrl);
            sBuffer.append("?partner=jh100000");
            if(isBind){
                sBuffer.append("&action=card_list_add&");
            }else{
                sBuffer.append("&action=card_list&");
            }
            baseUrl = sBuffer.toString();
        }
        return baseUrl;
    }

    /**
     * 健康记录
     */
    public static String getBaseHealthRecordUrl(){
        // Same choice as for card binding: the HEALTH_RECORD preference if set, otherwise a fixed
        // address.
        String pageUrl = (String) SPUtils.get(MainApplication.context, Constant.HEALTH_RECORD, "");
        String baseUrl = "";
        if(TextUtils.isEmpty(pageUrl)){
            // The action is always "health_index", and the trailing "&" lets getHealthRecordUrl
            // append its first pair directly.
            baseUrl = "http://"+ SERVER_DNS +"/records-webapp/patientapi/api.php?partner=jh100000&action=health_index&";
        }else{
            StringBuffer sBuffer = new StringBuffer(pageUrl);
            sBuffer.append("?partner=jh100000");
            sBuffer.append("&action=health_index&");
            baseUrl = sBuffer.toString();
        }
        return baseUrl;
    }

    public static String getBindCardUrl(boolean isBind,String[] keys, String[] values){
        String baseUrl =getBaseBindCardUrl(isBind);
        StringBuffer sBuffer = new StringBuffer(baseUrl);
        // The base ends with "&", so one pair joins cleanly, e.g.
        // "...&action=card_list&cardNo=123".
        if (keys != null && keys.length > 0) {
            try {
                for (int i = 0; i < keys.length; i++) {
                    sBuffer.append(keys[i] + "=").append(URLEncoder.encode(values[i], Constant.URIEncoding));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.i("绑定医疗卡地址:" + sBuffer.toString());
        return sBuffer.toString();
    }

    public static String getHealthRecordUrl(String[] keys, String[] values){
        String baseUrl  =getBaseHealthRecordUrl();
        StringBuffer sBuffer = new StringBuffer(baseUrl);
        // Same appending rule and exception behaviour as getBindCardUrl, applied to the
        // health-record base.
        if (keys != null && keys.length > 0) {
            try {
                for (int i = 0; i < keys.length; i++) {
                    sBuffer.append(keys[i] + "=").append(URLEncoder.encode(values[i], Constant.URIEncoding));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.i("健康记录地址:" + sBuffer.toString());
        return sBuffer.toString();

    }

    //跳转H5页面，拼接地址和参数
    public static String getRecipeShowUrl(Context context, String visitId, String patientId, String hospitalNo){
        // The target page comes from the RECIPE_REPORT preference; when it is empty, result stays
        // "".
        String url  = (String)SPUtils.get(context, Constant.RECIPE_REPORT,"");
        String result = "";
        if (!TextUtils.isEmpty(url)){
            try {
                StringBuilder builder = new StringBuilder();
                // The fields are joined as plain text without URL encoding; only the encrypted
                // whole is encoded below.
                builder.append("visitId=").append(visitId);
                builder.append("&patientId=").append(patientId);
                builder.append("&hospitalNo=").append(hospitalNo);
                builder.append("&hpData=0");
                builder.append("&isApp=1");
                String params  =  builder.toString();
                Logger.i("===============params: "+params);
                // The plain field string is DES-encrypted with a fixed key. The ciphertext is
                // URL-encoded and becomes the single "parameter" value.
                String encryptedParams = DesAlgorithm.encrypt(params,"12345678");
                Logger.i("===================params.des: "+encryptedParams);
                result = url + "?parameter=" + URLEncoder.encode(encryptedParams, Constant.URIEncoding);
                Logger.i("=====================realUrl: "+result);
            } catch (Exception e) {
                // result is only assigned after encryption and encoding succeed, so any failure
                // returns "".
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String getSingleH5ReportUrl(DocIndex docIndex){
        // The target is the report's own URL, so docIndex must not be null; an empty report URL
        // gives "".
        String url  = docIndex.getReportUrl();
        String result = "";
        if (!TextUtils.isEmpty(url)){
            try {
                StringBuilder builder = new StringBuilder();
                builder.append("visitId=").append(docIndex.getVisitId());
                builder.append("&patientId=").append(docIndex.getPatientId());
                builder.append("&hospitalNo=").append(docIndex.getHospitalNo());
                // Sends app and reportNo where getRecipeShowUrl sends isApp, so the field set
                // differs between the two pages.
                builder.append("&app=").append(AppConfig.APP);
                builder.append("&hpData=0");
                builder.append("&reportNo=").append(docIndex.getReportNo());
                String params  =  builder.toString();
                Logger.i("=============单张处方分享加密前params: "+params);
                String encryptedParams = DesAlgorithm.encrypt(params,"12345678");
                Logger.i("===================单张处方分享des加密后params.des: "+encryptedParams);
                result = url + "?parameter=" + URLEncoder.encode(encryptedParams, Constant.URIEncoding);
                Logger.i("=====================单张处方realUrl: "+result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    //分享页面单张图片
    public static String getSinglePictureReportUrlToShare(DocIndex docIndex,String share_id){
        String result = "";
        // The whole body is inside the try block, so a null docIndex or an encryption failure ends
        // in the catch and returns "".
        try {
            StringBuffer  buffer = new StringBuffer();
            // ip_server carries the server host from UrlUtils, so the share page can reach the
            // same server the app uses.
            buffer.append("ip_server=").append(UrlUtils.getServerUrlDNS());
            buffer.append("&app=").append(AppConfig.APP);
            buffer.append("&hospitalNo=").append(docIndex.getHospitalNo());
            buffer.append("&resourceFlag=").append(String.valueOf(docIndex.getResourceFlag()));
            buffer.append("&fileType=").append(docIndex.getFileType());
            buffer.append("&docrowkey=").append(docIndex.getDocRowkey());
            buffer.append("&partner=").append("jh100000");
            buffer.append("&dataResource=").append(docIndex.getDataResource());
            buffer.append("&reportType=").append(docIndex.getReportType());
            buffer.append("&share_id=").append(share_id);
            buffer.append("&pageVersion=1.0.0");
            String paramsBefore = buffer.toString();
            Logger.i("=============单张图片报告分享加密前params: "+paramsBefore);
            String paramsAfter = DesAlgorithm.encrypt(paramsBefore,"12345678");
            Logger.i("===================单张图片报告分享des加密后params.des: "+paramsAfter);
            // The encrypted text is handed to getShareUrl, which URL-encodes it and appends it to
            // the stored share page as "parameter".
            result = getShareUrl(new String[]{"parameter"},new String[]{paramsAfter});
            Logger.i("=====================单张图片报告分享realUrl: "+result);
        } catch (Exception e) {
            e.printStackTrace();
            // result is reset so that a partly built value from getShareUrl is never returned
            // after a failure.
            result = "";
        }
        return result;
    }

    //分享页面单张处方
    public static String getSingleH5ReportUrlToShare(DocIndex docIndex,String share_id){
        // Like getSingleH5ReportUrl, this opens the report's own URL rather than the share page
        // preference. An empty report URL returns "".
        String url  = docIndex.getReportUrl();
        String result = "";
        if (!TextUtils.isEmpty(url)){
            try {
                StringBuilder builder = new StringBuilder();
                builder.append("visitId=").append(docIndex.getVisitId());
                builder.append("&patientId=").append(docIndex.getPatientId());
                builder.append("&hospitalNo=").append(docIndex.getHospitalNo());
                builder.append("&app=").append(AppConfig.APP);
                builder.append("&hpData=0");
                builder.append("&reportNo=").append(docIndex.getReportNo());
                // share_id and pageVersion are the only fields added beyond getSingleH5ReportUrl;
                // they are encrypted together with the rest.
                builder.append("&share_id=").append(share_id);
                builder.append("&pageVersion=1.0.0");
                String params  =  builder.toString();
                Logger.i("=============单张处方分享加密前params: "+params);
                String encryptedParams = DesAlgorithm.encrypt(params,"12345678");
                Logger.i("===================单张处方分享des加密后params.des: "+encryptedParams);
                result = url + "?parameter=" + URLEncoder.encode(encryptedParams, Constant.URIEncoding);
                Logger.i("=====================单张处方realUrl: "+result);
            } catch (Exception e) {
                // On failure result is still "", because it is assigned only after encoding
                // succeeds.
                e.printStackTrace();
            }
        }
        return result;
    }

}
