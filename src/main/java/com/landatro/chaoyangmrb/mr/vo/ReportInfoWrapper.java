package com.landatro.chaoyangmrb.mr.vo;

/**
 * 报告单分页包装类
 */
public class ReportInfoWrapper {
}
