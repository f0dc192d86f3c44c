/*
 * Exposes two ways of attaching an empty-state view to a list.
 */
package com.landatro.chaoyangmrb.common.view.refresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	void setEmptyView(View emptyView);

	void setEmptyViewInternal(View emptyView);
}
