/*
 * Serializable holder of five String fields for one summary entry: display type, division name,
 * summary text, testAppId and eid. Its accessors only get and set, so any field never set reads as
 * null and no value is checked or trimmed.
 */
package com.landatro.chaoyangmrb.mr.vo;

import java.io.Serializable;

/**
 * 诊断信息
 */
public class PhysicalSummaryInfo implements Serializable{
    private String displayType;
    private String divisionName;
    private String divisionSummary;
    private String testAppId;
    private String eid;

    /**
     * testAppId has the same spelling, in camel case, as TESTAPPID in PhysicalImageInfo, but
     * nothing in these classes links or compares the two.
     */
    public String getTestAppId() {
        return testAppId;
    }

    public void setTestAppId(String testAppId) {
        this.testAppId = testAppId;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public String getDivisionName() {
        return divisionName;
    }

    public void setDivisionName(String divisionName) {
        this.divisionName = divisionName;
    }

    public String getDivisionSummary() {
        return divisionSummary;
    }

    public void setDivisionSummary(String divisionSummary) {
        this.divisionSummary = divisionSummary;
    }
}
