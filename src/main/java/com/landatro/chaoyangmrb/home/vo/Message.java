package com.landatro.chaoyangmrb.home.vo;

import java.util.List;

/**
 * Wraps a list of MessageInfo in content. The list stays null until it is set.
 */
public class Message {
    private List<MessageInfo> content;

    public List<MessageInfo> getContent() {
        return content;
    }

    public void setContent(List<MessageInfo> content) {
        this.content = content;
    }
}
