/*
 * Base detail screen: when its view is created it loads the current event and the component named
 * in the activity's intent. It then asks the helper for the object, its sections and an optional
 * footer, adds their views to the layout, and lets the subclass style the result. Subclasses
 * supply the layout and the styling, and must also supply the helper.
 */
package com.dralatix.qmactivity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMObject;
import com.dralatix.ptc17.R;
import com.dralatix.qmactivity.detailwidget.QMDetailViewFragmentHelper;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * A detail screen of the component named by the activity's EXTRA_COMPONENT_KEY: the helper's
 * sections in the layout's detailSections, its footer in detailFooter.
 */
public abstract class WidgetDetailsFragment extends Fragment {

    public static final String EXTRA_COMPONENT_KEY = "componentKey";

    protected QMDetailViewFragmentHelper mDetailViewFragmentHelper;
    protected QMComponent qmComponent;
    protected QMQuickEvent qmQuickEvent;
    protected QMContext qmContext;
    protected Context mContext;
    protected View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before initData, which looks up the event manager with it.
        mContext = getActivity();
        // The helper is not assigned in this class, so a subclass must set it by the time initData
        // returns, or the next line throws NullPointerException.
        initData();
        setHasOptionsMenu(mDetailViewFragmentHelper.hasOptionsMenu());
        mView = inflater.inflate(getFragmentLayout(), container, false);
        QMObject data = mDetailViewFragmentHelper.getQMObject(-1);
        ViewGroup sections = mView.findViewById(R.id.detailSections);
        // The sections and the footer get the same object, style sheet and child fragment manager,
        // so they all show the same data.
        for (QMWidgetSectionInterface section : mDetailViewFragmentHelper.getWidgetSections(mContext, getStyleSheet(), data, getChildFragmentManager())) {
            sections.addView(section.getView());
        }
        QMWidgetSectionInterface footer = mDetailViewFragmentHelper.getFooterSection(mContext, getStyleSheet(), data, getChildFragmentManager());
        // With no footer the detailFooter container stays empty.
        if (footer != null) {
            ((ViewGroup) mView.findViewById(R.id.detailFooter)).addView(footer.getView());
        }
        // Runs after all section views are in place, so the subclass can style them.
        styleViews();
        return mView;
    }

    protected void initData() {
        qmQuickEvent = QMMultiEventManager.getInstance(mContext).getCurrentQuickEvent();
        qmContext = qmQuickEvent.getQMContext();
        // A missing extra or an unknown key leaves qmComponent null.
        qmComponent = qmQuickEvent.getQMComponentsByKey().get(getActivity().getIntent().getStringExtra(EXTRA_COMPONENT_KEY));
    }

    protected abstract void styleViews();

    protected abstract int getFragmentLayout();

    public QMStyleSheet getStyleSheet() {
        return qmQuickEvent.getStyleSheet();
    }

    public void runOnUiThread(Runnable runnable) {
        // Throws NullPointerException when the fragment is no longer attached and getActivity
        // returns null.
        getActivity().runOnUiThread(runnable);
    }
}
