/*
 * Maps four visit kinds to codes 0 to 3 with Chinese labels, and looks them up by numeric or
 * textual code.
 */
package com.landatro.chaoyangmrb.common.enums;

public enum VisitType {

    OUT_PATIENT(0, "门诊"),
    IN_HOSPITAL(1, "住院"),
    EXAMINATION(2, "体检"),
    EMERGENCY(3, "急诊"),
    ;

    private String msg = "";
    private Integer code;


    VisitType(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Integer getCode() {
        return code;
    }

    public String getCodeStr() {
        // Renders the code as decimal text; for example, EMERGENCY gives "3".
        return code + "";
    }

    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public static String getMsg(Integer code) {
        for (VisitType re : VisitType.values()) {
            if (re.code.intValue() == code.intValue()) {
                return re.msg;
            }
        }
        return "";
    }

    public static VisitType getRc(Integer code) {
        for (VisitType re : VisitType.values()) {
            if (re.code.intValue() == code.intValue()) {
                return re;
            }
        }
        return null;
    }

    public static VisitType getRc(String code) {
        for (VisitType re : VisitType.values()) {
            // The text must be a decimal integer, because Integer.parseInt throws
            // NumberFormatException otherwise and nothing here catches it. "1" gives IN_HOSPITAL.
            if (re.code.intValue() == Integer.parseInt(code)) {
                return re;
            }
        }
        return null;
    }


}
