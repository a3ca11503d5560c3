package com.evmeza.mayiyihuo.view.snapscrollview;

import android.content.Context;
import android.view.View;

/**
 * Bottom page of a {@link McoySnapPageLayout}: the given content as it is, scrolled by its own
 * scrolling views (a web view or a scroll view in the layout). It counts as at its top while none
 * of them can scroll further up.
 */
public class McoyProductContentPage implements McoySnapPageLayout.McoySnapPage {

    private final View mRootView;

    public McoyProductContentPage(Context context, View content) {
        mRootView = content;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public boolean isAtTop() {
        return !McoySnapPageLayout.canScrollVertically(mRootView, -1);
    }

    @Override
    public boolean isAtBottom() {
        return !McoySnapPageLayout.canScrollVertically(mRootView, 1);
    }
}
