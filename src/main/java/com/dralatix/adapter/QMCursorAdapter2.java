/*
 * Turns each cursor row into a view in two steps: newView inflates the layout a subclass maps from
 * the row's view type, then bindView fills it through bindContents and styles it through
 * styleContents. Subclasses supply the layout for each view type, the binding, the styling and
 * each row's header id, and can use the stylesheet kept from the constructor.
 */
package com.dralatix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.dralatix.qmstylesheet.QMStyleSheet;

/**
 * A cursor adapter whose rows are inflated from getLayoutByViewType, then bound and styled.
 */
public abstract class QMCursorAdapter2 extends CursorAdapter {

    protected final QMStyleSheet mStyleSheet;
    private final boolean mAllowOnClickListener;

    public QMCursorAdapter2(Context context, QMStyleSheet styleSheet, Cursor c, boolean autoRequery, boolean allowOnClickListener) {
        super(context, c, autoRequery);
        mStyleSheet = styleSheet;
        mAllowOnClickListener = allowOnClickListener;
    }

    /** the id of the section header the row at the position belongs to */
    public abstract long getHeaderId(int position);

    protected abstract int getLayoutByViewType(int viewType);

    protected abstract void bindContents(View view, Context context, Cursor cursor);

    protected abstract void styleContents(View view);

    @Override
    public boolean isEnabled(int position) {
        // Every row is enabled, or every row is disabled, by the constructor flag; the position is
        // ignored.
        return mAllowOnClickListener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The view type comes from the cursor's current position, so the cursor must already sit
        // on the row being created; the view is inflated against the parent but not attached to
        // it.
        return LayoutInflater.from(context).inflate(getLayoutByViewType(getItemViewType(cursor.getPosition())), parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindContents(view, context, cursor);
        // Styling runs after binding, so whatever styleContents sets wins over bindContents on the
        // same view property.
        styleContents(view);
    }
}
