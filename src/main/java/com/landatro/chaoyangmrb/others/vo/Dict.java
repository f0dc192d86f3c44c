/*
 * Holds one dictionary entry as a serializable bean. The entry carries ids, a parent id, class and
 * code strings, an input key, a display name, an order number and a value. Its only behaviour is
 * getNameByInput, which resolves the display name from an input key for this single entry.
 */
package com.landatro.chaoyangmrb.others.vo;

import java.io.Serializable;

public class Dict implements Serializable {

	private Long id;
	private Integer dictId;
	private Integer pid;
	private String classCode;
	private String dictCode;
	private String dictInput;
	private String dictName;
	private Integer dictOrderNo;
	private String dictValue;

	public Dict() {
	}

	/**
	 * Sets only id; every other field stays null until its setter is called.
	 */
	public Dict(Long id) {
		this.id = id;
	}

	public Dict(Long id, Integer dictId, Integer pid, String classCode, String dictCode, String dictInput, String dictName, Integer dictOrderNo, String dictValue) {
		this.id = id;
		this.dictId = dictId;
		this.pid = pid;
		this.classCode = classCode;
		this.dictCode = dictCode;
		this.dictInput = dictInput;
		this.dictName = dictName;
		this.dictOrderNo = dictOrderNo;
		this.dictValue = dictValue;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getDictId() {
		return dictId;
	}

	public void setDictId(Integer dictId) {
		this.dictId = dictId;
	}

	public Integer getPid() {
		return pid;
	}

	public void setPid(Integer pid) {
		this.pid = pid;
	}

	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	public String getDictCode() {
		return dictCode;
	}

	public void setDictCode(String dictCode) {
		this.dictCode = dictCode;
	}

	public String getDictInput() {
		return dictInput;
	}

	public void setDictInput(String dictInput) {
		this.dictInput = dictInput;
	}

	public String getDictName() {
		return dictName;
	}

	public void setDictName(String dictName) {
		this.dictName = dictName;
	}

	public Integer getDictOrderNo() {
		return dictOrderNo;
	}

	public void setDictOrderNo(Integer dictOrderNo) {
		this.dictOrderNo = dictOrderNo;
	}

	public String getDictValue() {
		return dictValue;
	}

	public void setDictValue(String dictValue) {
		this.dictValue = dictValue;
	}

	/**
	 * Returns dictName only when tagInput equals dictInput exactly and case-sensitively, and
	 * otherwise returns null. For example, with dictInput "abc", the input "abc" yields the name,
	 * while "ABC" or null yields null. A matching entry with no name set also returns null, so a
	 * null result does not always mean no match.
	 */
	public String getNameByInput(String tagInput) {
		if (dictInput.equals(tagInput))
			return dictName;
		return null;
	}
}
