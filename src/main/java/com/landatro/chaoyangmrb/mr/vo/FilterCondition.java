/*
 * Holds five string lists of selected filter values, one per filter kind. Each list is null until
 * set. The getters return the stored list itself, so a caller adding to it changes this condition.
 * Null and empty lists are not told apart here.
 */
package com.landatro.chaoyangmrb.mr.vo;

import java.util.ArrayList;

public class FilterCondition {
    private ArrayList<String> medicalTypes;
    private ArrayList<String> visitTypes;
    private ArrayList<String> visitDates;
    private ArrayList<String> diseases;
    /**
     * Singular name, but like the others it is a list of values.
     */
    private ArrayList<String> reportType;

    public ArrayList<String> getMedicalTypes() {
        return medicalTypes;
    }

    public void setMedicalTypes(ArrayList<String> medicalTypes) {
        this.medicalTypes = medicalTypes;
    }

    public ArrayList<String> getVisitTypes() {
        return visitTypes;
    }

    public void setVisitTypes(ArrayList<String> visitTypes) {
        this.visitTypes = visitTypes;
    }

    public ArrayList<String> getVisitDates() {
        return visitDates;
    }

    public void setVisitDates(ArrayList<String> visitDates) {
        this.visitDates = visitDates;
    }

    public ArrayList<String> getDiseases() {
        return diseases;
    }

    public void setDiseases(ArrayList<String> diseases) {
        this.diseases = diseases;
    }

    public ArrayList<String> getReportType() {
        return reportType;
    }

    public void setReportType(ArrayList<String> reportType) {
        this.reportType = reportType;
    }
}
