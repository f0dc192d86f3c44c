/*
 * Serializable value object for a diagnosis: a Long id, a name and an input string, each read and
 * written through a plain getter and setter with no checks or defaults.
 */
package com.landatro.chaoyangmrb.others.vo;

import java.io.Serializable;

public class Diagnosis implements Serializable {
    private Long id;
    private String diagnosisName;
    private String diagnosisInput;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDiagnosisName() {
        return diagnosisName;
    }

    public void setDiagnosisName(String diagnosisName) {
        this.diagnosisName = diagnosisName;
    }

    public String getDiagnosisInput() {
        return diagnosisInput;
    }

    public void setDiagnosisInput(String diagnosisInput) {
        this.diagnosisInput = diagnosisInput;
    }
}
