/*
 * Maps the add, edit and delete operations to codes 1 to 3 with display labels, and looks them up
 * by code.
 */
package com.landatro.chaoyangmrb.common.enums;

public enum OperateType {
    ADD(1, "添加"),
    UPDATE(2, "编辑"),
    DELETE(3, "删除"),
    ;

    private Integer code;
    private String msg;

    OperateType(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg == null ? "" : msg;
    }

    /**
     * An unknown code yields an empty string: 2 gives "编辑", while 4 gives "".
     */
    public static String getMsg(Integer code) {
        for (OperateType re : OperateType.values()) {
            if (re.code.intValue() == code.intValue()) {
                return re.msg;
            }
        }
        return "";
    }

    /**
     * Runs the same search as getMsg but returns null for an unknown code.
     */
    public static OperateType getRc(Integer code) {
        for (OperateType re : OperateType.values()) {
            if (re.code.intValue() == code.intValue()) {
                return re;
            }
        }
        return null;
    }


}
