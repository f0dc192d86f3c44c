/*
 * A serializable holder of one visit record's fields as strings, with a Long id and an Integer
 * dataResoure. Setters store values as given with no checks, and getters return the stored values.
 * No serialVersionUID is declared, so Java computes the stream id from the class shape; adding,
 * removing or retyping a field changes it, and previously serialized copies then fail to load.
 */
package com.landatro.chaoyangmrb.mr.vo;

import java.io.Serializable;

public class ClinicVisitRecord implements Serializable {
    /**
     * Boxed so that an unset id stays null rather than 0.
     */
    private Long id;
    private String visitId;
    private String visitRecordId;
    private String visitType;
    private String visitDept;
    private String hospitalName;
    private String hospitalNo;
    private String patientId;
    /**
     * Boxed Integer: null means not set and is distinct from 0, so callers that unbox it must
     * check for null first.
     */
    private Integer dataResoure;
    /**
     * Start and end are kept as plain text in whatever format the source supplied. Nothing here
     * parses them or checks that the end comes after the start.
     */
    private String startDateTime;
    private String endDateTime;
    private String diagnosis;
    private String icons;
    private String doctorName;
    private String eduationTitle;
    private String relationship;
    private String nextOfKen;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public String getVisitRecordId() {
        return visitRecordId;
    }

    public void setVisitRecordId(String visitRecordId) {
        this.visitRecordId = visitRecordId;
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

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getHospitalNo() {
        return hospitalNo;
    }

    public void setHospitalNo(String hospitalNo) {
        this.hospitalNo = hospitalNo;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public Integer getDataResoure() {
        return dataResoure;
    }

    public void setDataResoure(Integer dataResoure) {
        this.dataResoure = dataResoure;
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

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getIcons() {
        return icons;
    }

    public void setIcons(String icons) {
        this.icons = icons;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getEduationTitle() {
        return eduationTitle;
    }

    public void setEduationTitle(String eduationTitle) {
        this.eduationTitle = eduationTitle;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getNextOfKen() {
        return nextOfKen;
    }

    public void setNextOfKen(String nextOfKen) {
        this.nextOfKen = nextOfKen;
    }
}
