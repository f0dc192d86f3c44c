/*
 * Holds one disease as a serializable bean with an id, a name, an input key and an order number.
 */
package com.landatro.chaoyangmrb.others.vo;

import java.io.Serializable;

public class Disease implements Serializable{
	private Long id;
	private String diseaseName;
	private String diseaseInput;
	private Integer orderNo;

	public Disease() {
	}

	public Disease(Long id) {
		this.id = id;
	}

	public Disease(Long id, String diseaseName, String diseaseInput, Integer orderNo) {
		this.id = id;
		this.diseaseName = diseaseName;
		this.diseaseInput = diseaseInput;
		this.orderNo = orderNo;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDiseaseName() {
		return diseaseName;
	}

	public void setDiseaseName(String diseaseName) {
		this.diseaseName = diseaseName;
	}

	public String getDiseaseInput() {
		return diseaseInput;
	}

	public void setDiseaseInput(String diseaseInput) {
		this.diseaseInput = diseaseInput;
	}

	public Integer getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(Integer orderNo) {
		this.orderNo = orderNo;
	}

	/**
	 * Gives diseaseName when tagInput exactly equals diseaseInput, else null; a null tagInput
	 * returns null.
	 */
	public String getNameByInput(String tagInput) {
		if (diseaseInput.equals(tagInput))
			return diseaseName;
		return null;
	}
}
