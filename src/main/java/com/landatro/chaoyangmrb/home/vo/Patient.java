package com.landatro.chaoyangmrb.home.vo;

import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;
import com.landatro.chaoyangmrb.mr.vo.RecipeData;
import java.io.Serializable;

/**
 * Serializable record of a patient: id, pid, name, idNo and card count, plus the latest clinic
 * visit, drug record and physical examination. The accessors store and return references with no
 * copying.
 */
public class Patient implements Serializable {
    /**
     * id is a boxed Long and can be null, while cardCount is a primitive int that reads 0 when
     * unset.
     */
    private Long id;
    private String pid;
    private String name;
    private String idNo;
    private int cardCount;
    /**
     * Serializing a Patient also writes any non-null nested record, so ClinicVisitRecord and
     * RecipeData must be serializable too. LastPhysical is.
     */
    private ClinicVisitRecord lastClinicVisit;
    private RecipeData lastDrug;
    private LastPhysical lastMedical;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public int getCardCount() {
        return cardCount;
    }

    public void setCardCount(int cardCount) {
        this.cardCount = cardCount;
    }

    public ClinicVisitRecord getLastClinicVisit() {
        return lastClinicVisit;
    }

    public void setLastClinicVisit(ClinicVisitRecord lastClinicVisit) {
        this.lastClinicVisit = lastClinicVisit;
    }

    public RecipeData getLastDrug() {
        return lastDrug;
    }

    public void setLastDrug(RecipeData lastDrug) {
        this.lastDrug = lastDrug;
    }

    public LastPhysical getLastMedical() {
        return lastMedical;
    }

    public void setLastMedical(LastPhysical lastMedical) {
        this.lastMedical = lastMedical;
    }
}
