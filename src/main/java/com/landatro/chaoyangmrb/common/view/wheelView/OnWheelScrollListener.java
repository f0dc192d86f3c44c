package com.landatro.chaoyangmrb.common.view.wheelView;

/**
 * 轮view的滚动监听器
 */
public interface OnWheelScrollListener
{
	/**
	 * 当轮被拉出或者滚动开始
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 通知的时候停止滚动或滚动的结束
	 */
	void onScrollingFinished(WheelView wheel);
}
