/*
 * One page of ClinicVisitRecord results with its page number, which defaults to 0.
 */
package com.landatro.chaoyangmrb.mr.vo;

import java.util.List;

public class VisitRecordWrapper {
    private int currentPage;
    private List<ClinicVisitRecord> content;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public List<ClinicVisitRecord> getContent() {
        return content;
    }

    public void setContent(List<ClinicVisitRecord> content) {
        this.content = content;
    }
}
