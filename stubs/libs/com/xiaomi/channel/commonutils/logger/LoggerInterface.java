/*
 * Stand-in for the Mi push SDK's logger interface, which no registry serves here: what the app's logger implements.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
