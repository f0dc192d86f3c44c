/*
 * Serializable value object for a hospital: id, number, name, a partner flag and a second, custom
 * name. Each field has a plain getter and setter with no validation.
 */
package com.landatro.chaoyangmrb.others.vo;

import java.io.Serializable;

public class HospitalInfo implements Serializable {
    private Long id;
    private String hospitalNo;
    private String hospitalName;
    /**
     * Kept as an Integer rather than a boolean, so it can be null when unset; nothing here gives
     * meaning to particular values.
     */
    private Integer isPartner;
    /**
     * The underscore in the field name carries into the accessor names, so the property is
     * hospitalName_custom.
     */
    private String hospitalName_custom;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Integer getIsPartner() {
        return isPartner;
    }

    public void setIsPartner(Integer isPartner) {
        this.isPartner = isPartner;
    }

    public String getHospitalName_custom() {
        return hospitalName_custom;
    }

    public void setHospitalName_custom(String hospitalName_custom) {
        this.hospitalName_custom = hospitalName_custom;
    }
}
