package com.dralatix.qmactivity.detailwidget;

import com.dralatix.qmactivity.WidgetDetailsFragment;

/**
 * A helper that keeps the fragment it is attached to.
 */
public abstract class QMDetailViewFragmentHelper2 implements QMDetailViewFragmentHelper {

    protected WidgetDetailsFragment mFragment;

    @Override
    public void attachFragment(WidgetDetailsFragment fragment) {
        mFragment = fragment;
    }
}
