/*
 * Enumerates dictionary kinds, each with a numeric code, a display name, a dictionary code string
 * and a type string, several of which are empty. Static lookups map a dictionary code or a numeric
 * code back to its constant.
 */
package com.landatro.chaoyangmrb.common.enums;

public enum DictType {


    ALLERGIC_TAG(0, "过敏史", "allergic_tag", "3"),
    MAIN_DISEASE_TAG(1, "主要疾病", "disease_tag", "4"),
    CUSTOMER_TAG(2, "自定义标签", "custom_tag", "5"),
    DISEASE_DATA(3, "疾病库", "disease", ""),
    DIAGNOSIS_DATA(4, "诊断关键词", "diagnosis_key", ""),
    USER_TAG(5, "自建标签库", "user_tags", ""),
    HOSPITAL_DATA(6, "机构列表", "hospital_data", ""),
    DEPT_DATA(7, "科室字典数据", "dept_data", "ks"),

    AD_UPDATE_FLAGE(8, "广告更新标识", "ad_update_date", ""),

    ;

    private Integer code;
    private String dictName;

    private String dictCode;
    private String type;

    DictType(Integer code, String dictName, String dictCode, String type) {
        this.code = code;
        this.dictName = dictName;
        this.dictCode = dictCode;
        this.type = type;
    }

    public Integer getCode() {
        return code;
    }

    public String getDictCode() {
        return dictCode == null ? "" : dictCode;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    /**
     * An empty argument returns null without searching. Otherwise the first constant with an equal
     * dictCode wins: "disease_tag" gives MAIN_DISEASE_TAG, and an unknown code gives null.
     */
    public static DictType getDictCode(String dictCode) {
        if (!"".equals(dictCode)) {
            for (DictType re : DictType.values()) {
                if (re.dictCode.equals(dictCode)) {
                    return re;
                }
            }
        }
        return null;
    }

    public static DictType getRc(Integer code) {
        for (DictType re : DictType.values()) {
            // Compares int values rather than Integer references; for example, 7 finds DEPT_DATA.
            if (re.code.intValue() == code.intValue()) {
                return re;
            }
        }
        return null;
    }


}
