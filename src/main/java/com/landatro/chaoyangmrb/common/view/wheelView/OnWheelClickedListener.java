package com.landatro.chaoyangmrb.common.view.wheelView;

/**
 *轮view的点击监听器
 */
public interface OnWheelClickedListener
{
	/**
	 * item点击回调
	 */

	void onItemClicked(WheelView wheel, int itemIndex);
}
