/*
 * Serializable record of one doctor: id, name, eduationTitle, hospital number and name,
 * department, head icon and a visit count. The getter and setter pairs store and return values
 * with no checks or conversion.
 */
package com.landatro.chaoyangmrb.doctor.ui;

import java.io.Serializable;

/**
 * Because it uses Java serialization, every field must be serializable; all of them are String or
 * int.
 */
public class DoctorInfo implements Serializable {
    private String doctorId;
    private String doctorName;
    private String eduationTitle;
    private String hospitalNo;
    private String hospitalName;
    private String dept;
    private String headIcon;
    /**
     * visitTimes is a primitive int, so it reads 0 when never set, while the String fields stay
     * null.
     */
    private int visitTimes;

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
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

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public int getVisitTimes() {
        return visitTimes;
    }

    public void setVisitTimes(int visitTimes) {
        this.visitTimes = visitTimes;
    }
}
