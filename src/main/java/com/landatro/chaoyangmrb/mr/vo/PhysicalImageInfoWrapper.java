/*
 * Mutable bean that groups one report's String attributes (patient, visit, report, file and flag
 * values) with a list of PhysicalImageInfo entries held in docrowkeyList. Every accessor stores or
 * returns the reference as given, with no parsing, defaults or validation, so any field never set
 * reads as null. Dates, flags and numbers stay as text here, and callers parse them themselves.
 * Because the class is Serializable, Java serialization of an instance succeeds only when the list
 * it holds is itself serializable, as an ArrayList of PhysicalImageInfo is.
 */
package com.landatro.chaoyangmrb.mr.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 图片包装类
 */
public class PhysicalImageInfoWrapper implements Serializable{

    /**
     * All scalar fields are Strings, including reportDateTime, visitDateTime and existFlag, while
     * ReportInfo and ReportClass keep a Date, an int and an Integer under similar names, so values
     * moved between these classes need converting.
     */
    private String dataResource;
    private String docId;
    private String docRowkey;
    private String existFlag;
    private String fileType;
    private String hospitalNo;
    private String imageAccNo;
    private String isWeb;
    private String partFirstClassCode;
    private String patientId;
    private String reportClass;
    private String reportDateTime;
    private String reportName;
    private String reportNo;
    private String reportType;
    private String resourceFlag;
    private String visitDateTime;
    private String visitId;
    /**
     * Holds the list reference itself and may be null; no copy is taken either way, so the
     * getter's result and this field are the same list.
     */
    private List<PhysicalImageInfo> docrowkeyList;

    public String getDataResource() {
        return dataResource;
    }

    public void setDataResource(String dataResource) {
        this.dataResource = dataResource;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDocRowkey() {
        return docRowkey;
    }

    public void setDocRowkey(String docRowkey) {
        this.docRowkey = docRowkey;
    }

    public String getExistFlag() {
        return existFlag;
    }

    public void setExistFlag(String existFlag) {
        this.existFlag = existFlag;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getHospitalNo() {
        return hospitalNo;
    }

    public void setHospitalNo(String hospitalNo) {
        this.hospitalNo = hospitalNo;
    }

    public String getImageAccNo() {
        return imageAccNo;
    }

    public void setImageAccNo(String imageAccNo) {
        this.imageAccNo = imageAccNo;
    }

    public String getIsWeb() {
        return isWeb;
    }

    public void setIsWeb(String isWeb) {
        this.isWeb = isWeb;
    }

    public String getPartFirstClassCode() {
        return partFirstClassCode;
    }

    public void setPartFirstClassCode(String partFirstClassCode) {
        this.partFirstClassCode = partFirstClassCode;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getReportClass() {
        return reportClass;
    }

    public void setReportClass(String reportClass) {
        this.reportClass = reportClass;
    }

    public String getReportDateTime() {
        return reportDateTime;
    }

    public void setReportDateTime(String reportDateTime) {
        this.reportDateTime = reportDateTime;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getReportNo() {
        return reportNo;
    }

    public void setReportNo(String reportNo) {
        this.reportNo = reportNo;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getResourceFlag() {
        return resourceFlag;
    }

    public void setResourceFlag(String resourceFlag) {
        this.resourceFlag = resourceFlag;
    }

    public String getVisitDateTime() {
        return visitDateTime;
    }

    public void setVisitDateTime(String visitDateTime) {
        this.visitDateTime = visitDateTime;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    /**
     * Returns null rather than an empty list when nothing was set, unlike RecipeData.getDrugs, so
     * callers check before iterating.
     */
    public List<PhysicalImageInfo> getDocrowkeyList() {
        return docrowkeyList;
    }

    /**
     * Stores the caller's list without copying it, so later additions or removals the caller makes
     * also change this wrapper's contents.
     */
    public void setDocrowkeyList(List<PhysicalImageInfo> docrowkeyList) {
        this.docrowkeyList = docrowkeyList;
    }
}
