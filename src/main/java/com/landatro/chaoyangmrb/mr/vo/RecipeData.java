/*
 * Serializable record of one bill: department, doctor and time of billing, hospital, patient and
 * visit identifiers, an order class, a report number, a list of drug strings and a list of
 * DocIndex entries. Only getDrugs does more than return its field: it creates an empty list the
 * first time it is read, so callers can add to it directly. getDocIndexs, by contrast, returns
 * null until setDocIndexs has been called.
 */
package com.landatro.chaoyangmrb.mr.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecipeData implements Serializable {
    private String billDept;//开单部门名称
    /**
     * billDateTime is held as a Date but lastDrugsDate as a String, so the two times must be
     * brought to one form before they are compared or sorted together.
     */
    private Date billDateTime;//开单时间
    private String billDoctor;//开单医生
    private String hospitalNo;//医院编号
    private String lastDrugsDate;//最后一次开单时间（检查与处方）
    private List<String> drugs;

    private String orderClass;
    private String reportNo;
    private String patientId;
    private String visitId;

    private ArrayList<DocIndex>docIndexs;

    public String getReportNo() {
        return reportNo;
    }

    public void setReportNo(String reportNo) {
        this.reportNo = reportNo;
    }

    public String getOrderClass() {
        return orderClass;
    }

    public void setOrderClass(String orderClass) {
        this.orderClass = orderClass;
    }

    public String getBillDept() {
        return billDept;
    }

    public void setBillDept(String billDept) {
        this.billDept = billDept;
    }

    public Date getBillDateTime() {
        return billDateTime;
    }

    public void setBillDateTime(Date billDateTime) {
        this.billDateTime = billDateTime;
    }

    public String getBillDoctor() {
        return billDoctor;
    }

    public void setBillDoctor(String billDoctor) {
        this.billDoctor = billDoctor;
    }

    public String getHospitalNo() {
        return hospitalNo;
    }

    public void setHospitalNo(String hospitalNo) {
        this.hospitalNo = hospitalNo;
    }

    public String getLastDrugsDate() {
        return lastDrugsDate;
    }

    public void setLastDrugsDate(String lastDrugsDate) {
        this.lastDrugsDate = lastDrugsDate;
    }

    /**
     * Creates and stores an empty ArrayList when drugs is null, so the first call after
     * construction or after setDrugs(null) returns a live list that every later call also returns;
     * adding to the result changes this object.
     */
    public List<String> getDrugs() {
        if(drugs == null){
            drugs = new ArrayList<>();
        }
        return drugs;
    }

    public void setDrugs(List<String> drugs) {
        this.drugs = drugs;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public ArrayList<DocIndex> getDocIndexs() {
        return docIndexs;
    }

    public void setDocIndexs(ArrayList<DocIndex> docIndexs) {
        this.docIndexs = docIndexs;
    }
}
