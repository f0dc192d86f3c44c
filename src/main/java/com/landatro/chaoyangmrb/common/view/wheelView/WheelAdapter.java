/*
 * Supplies a wheel with string items by index, their count and maximum length.
 */
package com.landatro.chaoyangmrb.common.view.wheelView;

public interface WheelAdapter {
    /**
     *从适配器中获取项目
     */

    String getItem(int index);

    /**
     * 从适配器中获得项目数
     */
    int getItemsCount();

    /**
     * 从适配器中获取最长的item
     */
    int getMaximumLength();

}
