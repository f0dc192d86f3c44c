/*
 * Holds one service entry: its name, serviceDisc text, icon URL and target URL, all Strings
 * returned unchanged.
 */
package com.landatro.chaoyangmrb.home.vo;

public class ServiceInfo {
    private String serviceName;
    private String serviceDisc;
    private String iconOpenUrl;
    private String targetUrl;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceDisc() {
        return serviceDisc;
    }

    public void setServiceDisc(String serviceDisc) {
        this.serviceDisc = serviceDisc;
    }

    public String getIconOpenUrl() {
        return iconOpenUrl;
    }

    public void setIconOpenUrl(String iconOpenUrl) {
        this.iconOpenUrl = iconOpenUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
