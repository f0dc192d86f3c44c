/*
 * Serializable set of text tags read for an image: patient name, study date and time, and window
 * width and center.
 */
package com.landatro.chaoyangmrb.mr.vo;

import java.io.Serializable;

public class DcmTag implements Serializable {
    private String patientsName;
    private String studyDate;
    private String studyTime;
    /**
     * Window width and center are kept as strings. Callers must parse them to numbers themselves
     * and handle null or non-numeric text.
     */
    private String windowWidth;
    private String windowCenter;

    public String getPatientsName() {
        return patientsName;
    }

    public void setPatientsName(String patientsName) {
        this.patientsName = patientsName;
    }

    public String getStudyDate() {
        return studyDate;
    }

    public void setStudyDate(String studyDate) {
        this.studyDate = studyDate;
    }

    public String getStudyTime() {
        return studyTime;
    }

    public void setStudyTime(String studyTime) {
        this.studyTime = studyTime;
    }

    public String getWindowWidth() {
        return windowWidth;
    }

    public void setWindowWidth(String windowWidth) {
        this.windowWidth = windowWidth;
    }

    public String getWindowCenter() {
        return windowCenter;
    }

    public void setWindowCenter(String windowCenter) {
        this.windowCenter = windowCenter;
    }
}
