/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh), which no registry serves.
 * A small working replacement: the texts and icon of a header or footer of PullToRefreshBase.
 */
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	/** Text shown while the user pulls, before the threshold is reached. */
	void setPullLabel(CharSequence pullLabel);

	/** Text shown once letting go would start a refresh. */
	void setReleaseLabel(CharSequence releaseLabel);

	/** Text shown while the refresh runs. */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/** Second line under the label; an empty or null text hides it. */
	void setLastUpdatedLabel(CharSequence label);

	/** Icon beside the label, spun while refreshing; null hides it. */
	void setLoadingDrawable(Drawable drawable);
}
