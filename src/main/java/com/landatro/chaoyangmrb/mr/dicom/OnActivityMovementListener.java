/*
 * Callback that lets code ask the implementing Activity to go back.
 */
package com.landatro.chaoyangmrb.mr.dicom;

public interface OnActivityMovementListener {

    /**
     * Activity中实现该方法，返回按钮并退出Activity
     */
    void doBack();
}
