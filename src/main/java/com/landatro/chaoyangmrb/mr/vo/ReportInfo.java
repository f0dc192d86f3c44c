/*
 * Serializable bean for one report entry: its name, visit time as a Date, visit id, document id,
 * report class and an int existFlag. Every accessor only reads or writes its own field.
 */
package com.landatro.chaoyangmrb.mr.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * 报告信息
 */
public class ReportInfo implements Serializable{
    private String reportName;
    /**
     * The Date is kept by reference; the setter does not copy it, so later changes to the caller's
     * Date object show through this field.
     */
    private Date visitDateTime;
    private String visitId;
    private String docId;
    private String reportClass;
    /**
     * A primitive int, so it is 0 when never set, whereas ReportClass holds a field of the same
     * name as a nullable Integer.
     */
    private int existFlag;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public Date getVisitDateTime() {
        return visitDateTime;
    }

    public void setVisitDateTime(Date visitDateTime) {
        this.visitDateTime = visitDateTime;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public String getReportClass() {
        return reportClass;
    }

    public void setReportClass(String reportClass) {
        this.reportClass = reportClass;
    }

    public int getExistFlag() {
        return existFlag;
    }

    public void setExistFlag(int existFlag) {
        this.existFlag = existFlag;
    }
}
