/*
 * Holds a drug-use description and start date, both as Strings, plus an int viewType.
 */
package com.landatro.chaoyangmrb.home.vo;

public class DrugRemind {
    private String drugUseDesc;
    private String drugStartDate;
    /**
     * viewType reads 0 when never set.
     */
    private int viewType;

    public String getDrugUseDesc() {
        return drugUseDesc;
    }

    public void setDrugUseDesc(String drugUseDesc) {
        this.drugUseDesc = drugUseDesc;
    }

    public String getDrugStartDate() {
        return drugStartDate;
    }

    public void setDrugStartDate(String drugStartDate) {
        this.drugStartDate = drugStartDate;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
