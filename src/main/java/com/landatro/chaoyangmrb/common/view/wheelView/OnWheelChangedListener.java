package com.landatro.chaoyangmrb.common.view.wheelView;

/**
 *	滚轮view的改变监听器
 */
public interface OnWheelChangedListener
{
	/*
	 * 回调参数：轮view，旧值和新值的数字
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
