package com.evmeza.mayiyihuo.view.snapscrollview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Top page of a {@link McoySnapPageLayout}: the given content inside its own vertical scroller.
 * It counts as at its end once the content is scrolled to the bottom.
 */
public class McoyProductDetailInfoPage implements McoySnapPageLayout.McoySnapPage {

    private final ScrollView mRootView;

    public McoyProductDetailInfoPage(Context context, View content) {
        mRootView = new ScrollView(context);
        mRootView.setFillViewport(true);
        mRootView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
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
