package com.evmeza.mayiyihuo.view.pulltorefresh.library;

/**
 * Texts of a pull-to-refresh header or footer, see
 * {@link PullToRefreshBase#getLoadingLayoutProxy(boolean, boolean)}.
 */
public interface ILoadingLayout {

    /** Shown while pulling, before the pull is far enough to refresh. */
    void setPullLabel(CharSequence pullLabel);

    /** Shown while refreshing. */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /** Shown once the pull is far enough that letting go refreshes. */
    void setReleaseLabel(CharSequence releaseLabel);

    /** Second line under the label, e.g. when the list was last updated; empty hides it. */
    void setLastUpdatedLabel(CharSequence label);
}
