/*
 * Holds a list of ClinicVisitRecord. content stays null until setContent is called.
 */
package com.landatro.chaoyangmrb.doctor.vo;

import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;
import java.util.ArrayList;

public class PatientMedicineInfo {
    private ArrayList<ClinicVisitRecord> content;

    public ArrayList<ClinicVisitRecord> getContent() {
        return content;
    }

    public void setContent(ArrayList<ClinicVisitRecord> content) {
        this.content = content;
    }
}
