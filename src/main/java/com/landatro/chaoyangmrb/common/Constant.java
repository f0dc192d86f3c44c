/*
 * Holds string keys shared across the app. Only the names are defined here; the values they stand
 * for are stored in preferences, passed in Intents or read from the server response.
 */
package com.landatro.chaoyangmrb.common;

/**
 * 常量：偏好设置的键、Intent 参数的键。
 * H5 地址的键同时是 /app/system/get_url 返回数据里的键。
 */
public class Constant {

    /**
     * Charset name used when encoding URIs.
     */
    public static final String URIEncoding = "UTF-8";

    // 服务器地址（偏好设置），默认为 UrlWrapper.SERVER_URL
    public static final String SERVER_URL = "server_url";

    // H5 地址
    public static final String ANDROID720 = "android720";
    public static final String ANDROID1080 = "android1080";
    public static final String LAW_CLAUSE = "law_clause";
    public static final String INSTRUCTION = "instruction";
    public static final String PUSH_URL = "push_url";
    public static final String SHARE_PAGE = "share_page";
    public static final String RECIPE_REPORT = "recipe_report";
    public static final String RECIPE_REPORT_SINAGLE = "recipe_report_single";
    public static final String ANDROIDVIDEO = "android_video";
    public static final String HOME_SERVER = "home_server";
    public static final String SHARE_ICON = "share_icon";
    public static final String HEALTH_RECORD = "health_record";
    public static final String BIND_CARD = "bind_card";
    public static final String BIND_CARD_MANAGER = "bind_card_manager";

    // 同步标识
    public static final String SYNC_H5 = "sync_h5";
    public static final String DB_SYNC_FLAG = "db_sync_flag";

    public static final String ADDMEMBER_TO_BINDCARDFROM_RN = "addmember_to_bindcard_from_rn";

    // 自定义相机
    public static final String CUSTOMCAMERA_TAGFLAG = "customcamera_tagflag";
    public static final String CUSTOMCAMERA_TAGFLAG_NEWMEDICINE = "customcamera_tagflag_newmedicine";
    public static final String CUSTOMCAMERA_TAGFLAG_EDITMEDICINE = "customcamera_tagflag_editmedicine";

    // 病历详情
    public static final String DELETED_LOCAL_TEMPPATH_LIST = "deleted_local_temppath_list";
    public static final String ISREFRESHMRDETAILS = "isrefreshmrdetails";
    public static final String IS_OPERATE_REPORT_PHOTO = "is_operate_report_photo";
}
