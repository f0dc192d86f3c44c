/*
 * Holds a drug name and its use description. Both are Strings, stored and returned unchanged.
 */
package com.landatro.chaoyangmrb.home.vo;

public class DrugRemindInfo {
    private String drugName;
    private String drugUseDesc;

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getDrugUseDesc() {
        return drugUseDesc;
    }

    public void setDrugUseDesc(String drugUseDesc) {
        this.drugUseDesc = drugUseDesc;
    }
}
