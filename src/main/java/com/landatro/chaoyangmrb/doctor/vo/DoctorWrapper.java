/*
 * Pairs a count with a list of DoctorInfo. count is stored on its own and is never derived from
 * the size of content.
 */
package com.landatro.chaoyangmrb.doctor.vo;

import com.landatro.chaoyangmrb.doctor.ui.DoctorInfo;
import java.util.ArrayList;

public class DoctorWrapper {
    private int count;
    /**
     * Starts as an empty list, so getContent is non-null unless setContent(null) is called.
     */
    private ArrayList<DoctorInfo> content = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<DoctorInfo> getContent() {
        return content;
    }

    public void setContent(ArrayList<DoctorInfo> content) {
        this.content = content;
    }
}
