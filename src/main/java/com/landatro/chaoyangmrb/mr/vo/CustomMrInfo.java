/*
 * A serializable record of visit-level string fields plus a list of CustomDocInfo documents.
 * Because ArrayList and CustomDocInfo are both Serializable, the whole tree, including every
 * document, is written when this object is serialized. Setters store values without checks, and
 * the list getter and setter hand over the same ArrayList instance rather than a copy.
 */
package com.landatro.chaoyangmrb.mr.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomMrInfo implements Serializable {
    private String pid;
    private String userId;
    private String hospitalNo;
    private String hospitalName;
    private String visitType;
    private String visitDept;
    /**
     * Stored alongside visitDept with no check that the two agree.
     */
    private String visitDeptCode;
    /**
     * Both times are plain text, and no ordering between start and end is enforced.
     */
    private String startDateTime;
    private String endDateTime;
    private String doctorName;
    private String diagnosis;
    /**
     * Null until setDoucuments is called. Callers iterating it must handle null as well as an
     * empty list. Edits made through the returned list change this object.
     */
    private ArrayList<CustomDocInfo> doucuments;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHospitalNo() {
        return hospitalNo;
    }

    public void setHospitalNo(String hospitalNo) {
        this.hospitalNo = hospitalNo;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getVisitType() {
        return visitType;
    }

    public void setVisitType(String visitType) {
        this.visitType = visitType;
    }

    public String getVisitDept() {
        return visitDept;
    }

    public void setVisitDept(String visitDept) {
        this.visitDept = visitDept;
    }

    public String getVisitDeptCode() {
        return visitDeptCode;
    }

    public void setVisitDeptCode(String visitDeptCode) {
        this.visitDeptCode = visitDeptCode;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public ArrayList<CustomDocInfo> getDoucuments() {
        return doucuments;
    }

    public void setDoucuments(ArrayList<CustomDocInfo> doucuments) {
        this.doucuments = doucuments;
    }
}
