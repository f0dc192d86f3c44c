/*
 * Serializable record of a physical examination: checkin time, hospital name and number,
 * testAppointmentType, visit id and patient id, all Strings. It is Serializable because Patient
 * holds one in lastMedical, and Patient is itself Serializable.
 */
package com.landatro.chaoyangmrb.home.vo;

import java.io.Serializable;

public class LastPhysical implements Serializable {
    /**
     * checkinTime is a String and is not parsed into a date here.
     */
    private String checkinTime;
    private String hospitalName;
    private String testAppointmentType;
    private String visitId;
    private String hospitalNo;
    private String patientId;

    public String getCheckinTime() {
        return checkinTime;
    }

    public void setCheckinTime(String checkinTime) {
        this.checkinTime = checkinTime;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getTestAppointmentType() {
        return testAppointmentType;
    }

    public void setTestAppointmentType(String testAppointmentType) {
        this.testAppointmentType = testAppointmentType;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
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
}
