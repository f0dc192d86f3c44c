/*
 * Serializable bean for one report class: the reportClass string, a count, a display name, a
 * document index id and an existence flag. The count and the flag are Integer objects, so they
 * read as null rather than 0 until set, and unboxing an unset one into an int throws
 * NullPointerException.
 */
package com.landatro.chaoyangmrb.mr.vo;

import java.io.Serializable;

public class ReportClass implements Serializable {
    private String reportClass;
    private Integer reportClassCount;
    private String reportName;
    private String docIndexId;
    private Integer existFlag;

    public Integer getExistFlag() {
        return existFlag;
    }

    public void setExistFlag(Integer existFlag) {
        this.existFlag = existFlag;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public Integer getReportClassCount() {
        return reportClassCount;
    }

    public void setReportClassCount(Integer reportClassCount) {
        this.reportClassCount = reportClassCount;
    }

    public String getReportClass() {
        return reportClass;
    }

    public void setReportClass(String reportClass) {
        this.reportClass = reportClass;
    }

    public String getDocIndexId() {
        return docIndexId;
    }

    public void setDocIndexId(String docIndexId) {
        this.docIndexId = docIndexId;
    }
}
