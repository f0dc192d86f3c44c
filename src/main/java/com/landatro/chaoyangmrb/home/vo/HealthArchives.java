/*
 * Serializable health record. Height, weight, blood groups and disease histories are kept as
 * Strings, and allergies as a list of TagRelation. The accessors do no parsing or checks.
 */
package com.landatro.chaoyangmrb.home.vo;

import java.io.Serializable;
import java.util.List;

public class HealthArchives implements Serializable {
    /**
     * Height and weight are Strings, so no unit or numeric range is enforced here.
     */
    private String height;
    private String weight;
    private String aboBlood;
    private String rhBlood;
    /**
     * Serializing this object also writes the allergic list. TagRelation is Serializable, but the
     * List implementation passed to setAllergic must be serializable as well.
     */
    private List<TagRelation> allergic;
    private String criticalDiseases;
    private String familyDiseasesHistory;

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getAboBlood() {
        return aboBlood;
    }

    public void setAboBlood(String aboBlood) {
        this.aboBlood = aboBlood;
    }

    public String getRhBlood() {
        return rhBlood;
    }

    public void setRhBlood(String rhBlood) {
        this.rhBlood = rhBlood;
    }

    public List<TagRelation> getAllergic() {
        return allergic;
    }

    public void setAllergic(List<TagRelation> allergic) {
        this.allergic = allergic;
    }

    public String getCriticalDiseases() {
        return criticalDiseases;
    }

    public void setCriticalDiseases(String criticalDiseases) {
        this.criticalDiseases = criticalDiseases;
    }

    public String getFamilyDiseasesHistory() {
        return familyDiseasesHistory;
    }

    public void setFamilyDiseasesHistory(String familyDiseasesHistory) {
        this.familyDiseasesHistory = familyDiseasesHistory;
    }
}
