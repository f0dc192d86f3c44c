/*
 * A serializable record of one document: ids, hospital and visit links, report naming and
 * classification, flags, URL and number, two Date fields, and a local temp path and name. The long
 * constructor fills twelve fields and leaves the other eight null, and the no-arg constructor
 * leaves all twenty null. Getters return stored objects directly, so the Date instances are shared
 * with callers. DocIndexGroupByDate reads visitDateTime to split a list of these into day groups,
 * and DocIndexWrapper and ReportListWrapper carry lists of them.
 */
package com.landatro.chaoyangmrb.mr.vo;

import java.io.Serializable;
import java.util.Date;

public class DocIndex implements Serializable {
    private Long id;
    private String docId;
    private String patientId;
    private String docRowkey;
    private String hospitalNo;
    /**
     * A mutable Date shared with callers through the getter, so changing the returned Date changes
     * this record.
     */
    private Date reportDateTime;
    private String reportType;
    private String reportName;
    private String visitId;
    /**
     * Both flags are boxed, so null (unset) is distinct from 0. Unboxing without a null check
     * throws.
     */
    private Integer resourceFlag;
    private Integer existFlag;
    private String reportClass;
    /**
     * Not set by the long constructor; it stays null until setDataResource is called.
     */
    private Integer dataResource;
    private String fileType;
    private String imageAccNo;
    private String reportUrl;
    private String reportNo;
    /**
     * groupDocIndexByDate compares the day part of this value between neighbours to decide where a
     * new group starts. It is not set by the long constructor, so records built that way need
     * setVisitDateTime before grouping.
     */
    private Date visitDateTime;
    /**
     * Local temp path and name are separate from reportUrl and are only filled through their
     * setters.
     */
    private String localTempPath;
    private String localTempReportName;

    /**
     * All twenty fields start null.
     */
    public DocIndex() {
    }

    /**
     * Sets twelve fields in declaration order. dataResource, fileType, imageAccNo, reportUrl,
     * reportNo, visitDateTime, localTempPath and localTempReportName stay null.
     */
    public DocIndex(Long id, String docId, String patientId, String docRowkey, String hospitalNo, Date reportDateTime, String reportType, String reportName, String visitId, Integer resourceFlag, Integer existFlag, String reportClass) {
        this.id = id;
        this.docId = docId;
        this.patientId = patientId;
        this.docRowkey = docRowkey;
        this.hospitalNo = hospitalNo;
        this.reportDateTime = reportDateTime;
        this.reportType = reportType;
        this.reportName = reportName;
        this.visitId = visitId;
        this.resourceFlag = resourceFlag;
        this.existFlag = existFlag;
        this.reportClass = reportClass;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getDocRowkey() {
        return docRowkey;
    }

    public void setDocRowkey(String docRowkey) {
        this.docRowkey = docRowkey;
    }

    public String getHospitalNo() {
        return hospitalNo;
    }

    public void setHospitalNo(String hospitalNo) {
        this.hospitalNo = hospitalNo;
    }

    public Date getReportDateTime() {
        return reportDateTime;
    }

    public void setReportDateTime(Date reportDateTime) {
        this.reportDateTime = reportDateTime;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public Integer getResourceFlag() {
        return resourceFlag;
    }

    public void setResourceFlag(Integer resourceFlag) {
        this.resourceFlag = resourceFlag;
    }

    public Integer getExistFlag() {
        return existFlag;
    }

    public void setExistFlag(Integer existFlag) {
        this.existFlag = existFlag;
    }

    public String getReportClass() {
        return reportClass;
    }

    public void setReportClass(String reportClass) {
        this.reportClass = reportClass;
    }

    public Integer getDataResource() {
        return dataResource;
    }

    public void setDataResource(Integer dataResource) {
        this.dataResource = dataResource;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getImageAccNo() {
        return imageAccNo;
    }

    public void setImageAccNo(String imageAccNo) {
        this.imageAccNo = imageAccNo;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public String getReportNo() {
        return reportNo;
    }

    public void setReportNo(String reportNo) {
        this.reportNo = reportNo;
    }

    public Date getVisitDateTime() {
        return visitDateTime;
    }

    public void setVisitDateTime(Date visitDateTime) {
        this.visitDateTime = visitDateTime;
    }

    public String getLocalTempPath() {
        return localTempPath;
    }

    public void setLocalTempPath(String localTempPath) {
        this.localTempPath = localTempPath;
    }

    public String getLocalTempReportName() {
        return localTempReportName;
    }

    public void setLocalTempReportName(String localTempReportName) {
        this.localTempReportName = localTempReportName;
    }
}
