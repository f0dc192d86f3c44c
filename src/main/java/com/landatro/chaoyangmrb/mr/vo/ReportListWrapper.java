/*
 * Groups a list of DocIndex under one report type code and its display name. The list is stored
 * and returned as given.
 */
package com.landatro.chaoyangmrb.mr.vo;

import java.util.List;

public class ReportListWrapper {
    private String reportType;
    private String reportTypeName;
    private List<DocIndex> docIndexs;

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getReportTypeName() {
        return reportTypeName;
    }

    public void setReportTypeName(String reportTypeName) {
        this.reportTypeName = reportTypeName;
    }

    public List<DocIndex> getDocIndexs() {
        return docIndexs;
    }

    public void setDocIndexs(List<DocIndex> docIndexs) {
        this.docIndexs = docIndexs;
    }
}
