package com.sellalia.common.view.internal;

import android.graphics.drawable.Drawable;

/**
 * The texts and icon a pull-to-refresh header or footer shows.
 */
public interface ILoadingLayout {

    /** Shown while pulling, before the pull is far enough to refresh. */
    void setPullLabel(CharSequence pullLabel);

    /** Shown once letting go would start a refresh. */
    void setReleaseLabel(CharSequence releaseLabel);

    /** Shown while refreshing. */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /** Icon beside the label; null shows none. */
    void setLoadingDrawable(Drawable drawable);

    /** Second line under the label; null or empty hides it. */
    void setLastUpdatedLabel(CharSequence label);
}
