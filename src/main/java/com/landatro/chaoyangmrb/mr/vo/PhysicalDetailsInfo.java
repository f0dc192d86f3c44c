/*
 * Holds one result line as four strings: item name, result, unit and reference. The result stays
 * text, so non-numeric values pass through unparsed.
 */
package com.landatro.chaoyangmrb.mr.vo;

public class PhysicalDetailsInfo {
    private String itemName;
    private String result;
    private String unit;
    private String reference;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}
