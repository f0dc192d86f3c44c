/*
 * One page of DocIndex results with its page number. content stays null until set, and currentPage
 * defaults to 0.
 */
package com.landatro.chaoyangmrb.mr.vo;

import java.util.ArrayList;

public class DocIndexWrapper {
    private int currentPage;
    private ArrayList<DocIndex> content;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public ArrayList<DocIndex> getContent() {
        return content;
    }

    public void setContent(ArrayList<DocIndex> content) {
        this.content = content;
    }
}
