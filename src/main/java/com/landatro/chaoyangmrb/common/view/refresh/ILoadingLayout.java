/*
 * Lets callers set the labels, icon and font of a pull-to-refresh loading view; DoctorFragment
 * uses it for the last-updated text.
 */
package com.landatro.chaoyangmrb.common.view.refresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setLoadingDrawable(Drawable drawable);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);

	void setTextTypeface(Typeface tf);

}
