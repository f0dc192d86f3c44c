/*
 * Holds the latest version string, its update message and the download URL.
 */
package com.landatro.chaoyangmrb.launcher.vo;

/**
 * 最新版本信息
 */
public class VersionEntity {

    /**
     * The version is kept as a String and is not parsed or compared here.
     */
    private String version;
    private String updateMsg;
    private String url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
