/*
 * A serializable set of string fields that identify one document and hold its report name and
 * report name path. CustomMrInfo carries a list of these in its doucuments field, so serializing
 * that object also writes each of these.
 */
package com.landatro.chaoyangmrb.mr.vo;

import java.io.Serializable;

public class CustomDocInfo implements Serializable {
    private String pid;
    private String hospitalNo;
    private String visitType;
    private String userId;
    /**
     * Kept as text and not parsed, so comparing or sorting on it is done by string value unless
     * the caller parses it.
     */
    private String startDateTime;
    private String visitId;
    private String reportName;
    /**
     * Only a string. Nothing here checks that it names an existing file or that it matches
     * reportName.
     */
    private String reportNamePath;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getHospitalNo() {
        return hospitalNo;
    }

    public void setHospitalNo(String hospitalNo) {
        this.hospitalNo = hospitalNo;
    }

    public String getVisitType() {
        return visitType;
    }

    public void setVisitType(String visitType) {
        this.visitType = visitType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getReportNamePath() {
        return reportNamePath;
    }

    public void setReportNamePath(String reportNamePath) {
        this.reportNamePath = reportNamePath;
    }
}
