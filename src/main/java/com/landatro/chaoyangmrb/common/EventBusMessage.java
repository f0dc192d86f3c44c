/*
 * A plain mutable message object posted on EventBus. The int what distinguishes messages, and pid,
 * patientName and updateUserIcon carry optional details.
 */
package com.landatro.chaoyangmrb.common;

/**
 * EventBus 消息
 */
public class EventBusMessage {

    private int what;
    private String pid;
    private String patientName;
    private boolean updateUserIcon;

    /**
     * The no-argument constructor leaves what at 0, both strings null and updateUserIcon false.
     */
    public EventBusMessage() {
    }

    public EventBusMessage(int what) {
        this.what = what;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public boolean isUpdateUserIcon() {
        return updateUserIcon;
    }

    public void setUpdateUserIcon(boolean updateUserIcon) {
        this.updateUserIcon = updateUserIcon;
    }
}
