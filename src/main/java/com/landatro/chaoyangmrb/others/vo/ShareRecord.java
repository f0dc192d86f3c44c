/*
 * Carries one shared report as a serializable bean: the share and document ids, the report name
 * and type, the patient and visit details, and the share URL and date. Every value, including the
 * dates and the URL, is a plain String that is never parsed or checked, so its format is whatever
 * the caller supplies.
 */
package com.landatro.chaoyangmrb.others.vo;

import java.io.Serializable;

public class ShareRecord implements Serializable {
    /**
     * Field and accessor names use underscores, so bean-based mapping sees properties such as
     * share_id, not shareId.
     */
    private String share_id;
    private String doc_index_id;
    private String report_name;
    private String report_type;

    private String patient_name;
    private String visit_date;
    private String visit_type;

    /**
     * The link is stored as given; nothing here builds or encodes it.
     */
    private String share_url;
    private String share_date;

    /**
     * Leaves every field null; values arrive only through the setters.
     */
    public ShareRecord() {

    }

    public String getShare_id() {
        return share_id;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    public String getDoc_index_id() {
        return doc_index_id;
    }

    public void setDoc_index_id(String doc_index_id) {
        this.doc_index_id = doc_index_id;
    }

    public String getReport_name() {
        return report_name;
    }

    public void setReport_name(String report_name) {
        this.report_name = report_name;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public void setPatient_name(String patient_name) {
        this.patient_name = patient_name;
    }

    public String getVisit_date() {
        return visit_date;
    }

    public void setVisit_date(String visit_date) {
        this.visit_date = visit_date;
    }

    public String getVisit_type() {
        return visit_type;
    }

    public void setVisit_type(String visit_type) {
        this.visit_type = visit_type;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getShare_date() {
        return share_date;
    }

    public void setShare_date(String share_date) {
        this.share_date = share_date;
    }

    public String getReport_type() {
        return report_type;
    }

    public void setReport_type(String report_type) {
        this.report_type = report_type;
    }
}
