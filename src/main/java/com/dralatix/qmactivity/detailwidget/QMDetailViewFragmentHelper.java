package com.dralatix.qmactivity.detailwidget;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.WidgetDetailsFragment;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.qmstylesheet.QMStyleSheet;

import java.util.ArrayList;

/**
 * Supplies the sections of a WidgetDetailsFragment for the object it shows.
 */
public interface QMDetailViewFragmentHelper {

    void attachFragment(WidgetDetailsFragment fragment);

    boolean hasOptionsMenu();

    QMObject getQMObject(long rowId);

    ArrayList<QMWidgetSectionInterface> getWidgetSections(Context context, QMStyleSheet styleSheet, QMObject data, FragmentManager mgr);

    /** the section below the others, or null for none */
    QMWidgetSectionInterface getFooterSection(Context context, QMStyleSheet styleSheet, QMObject data, FragmentManager mgr);
}
