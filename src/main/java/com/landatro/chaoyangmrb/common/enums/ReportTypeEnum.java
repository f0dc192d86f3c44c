/*
 * Lists report categories, each with a numeric code, an English value and a Chinese label. The
 * codes run 0, 1, 2 and then 4 to 8, so 3 matches no constant. Static lookups turn a numeric or
 * textual code into the constant, its label or its value.
 */
package com.landatro.chaoyangmrb.common.enums;

public enum  ReportTypeEnum {
    OTHER(0, "other", "其它"),
    EXAMINE(1, "examine", "检验"),
    INSPECT(2, "inspect", "检查"),
    PATHOLOGY(4, "pathology", "病理"),
    RECIPE(5, "recipe", "处方"),//电子处方
    MEDICAL_RECORD(6, "medical_record", "病历"),
    PHYSICAL_EXAMINATION(7, "physical_examination", "体检"),
    TAG_FLAG(8, "tags", "标签"),
    ;

    private String msg = "";
    private String value = "";
    private Integer code;

    ReportTypeEnum(Integer code, String value, String msg) {
        this.code = code;
        this.msg = msg;
        this.value = value;
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg == null ? "" : msg;
    }

    /**
     * Returns "" when no constant has the code; for example, 3 gives "".
     */
    public static String getMsg(Integer code) {
        for (ReportTypeEnum re : ReportTypeEnum.values()) {
            if (re.code.intValue() == code.intValue()) {
                return re.msg;
            }
        }
        return "";
    }

    public static ReportTypeEnum getRc(Integer code) {
        for (ReportTypeEnum re : ReportTypeEnum.values()) {
            if (re.code.intValue() == code.intValue()) {
                return re;
            }
        }
        return null;
    }

    /**
     * Null or empty text returns null. Otherwise the text is parsed on each pass, and "4" gives
     * PATHOLOGY. Non-numeric text such as "x" throws on the first pass; the exception is printed
     * and the method also returns null.
     */
    public static ReportTypeEnum getRc(String code) {
        if(code != null && !"".equals(code)){
            try {
                for (ReportTypeEnum re : ReportTypeEnum.values()) {
                    if (re.code.intValue() == Integer.parseInt(code)) {
                        return re;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Unlike getMsg, this returns null for an unknown code, while the instance getValue never
     * returns null.
     */
    public static String getValue(Integer code) {
        for (ReportTypeEnum re : ReportTypeEnum.values()) {
            if (re.code.intValue() == code.intValue()) {
                return re.value;
            }
        }
        return null;
    }

    public String getValue() {
        return value != null ? value : "";
    }


}
