/*
 * Binds category rows from a cursor: the DAO turns each cursor row into a category object, its
 * title goes into the row's title view, and the separator is styled when the layout has one. Every
 * row has header id 0 and an empty header text, so all rows form one group, and every view type
 * uses the same layout. textView and separator hold the views of the most recently bound row, and
 * styleContents styles that stored textView.
 */
package com.dralatix.conference.categories.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.categories.model.QMCategoryObject;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.ptc17.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

public class CategoryRowCursorAdapter<D extends QMBaseDAO<T>, T extends QMCategoryObject> extends
        QMCursorAdapter2 {

    protected TextView textView;
    protected D categoryDAO;
    protected View separator;

    @Override
    public long getHeaderId(int position) {
        // A constant 0 places every row under a single header.
        return 0;
    }

    protected String getHeaderViewText(int index) {
        return "";
    }

    public CategoryRowCursorAdapter(Context context, D categoryDAO, QMStyleSheet styleSheet,
                                    Cursor c, boolean allowOnClickListener) {
        super(context, styleSheet, c, true, allowOnClickListener);
        this.categoryDAO = categoryDAO;
    }

    public D getCategoryDAO() {
        return this.categoryDAO;
    }

    /**
     * Gives custom classes a chance to return other View
     * object to be bound to in bindContents(...)
     */
    protected View getItemFromView(View view, int itemViewId) {
        // Subclasses can override this to return a different view for a given id; bindContents
        // looks up both the title and the separator through it.
        return view.findViewById(itemViewId);
    }

    /**
     * Used to style the title text of the bound view
     */
    @Override
    protected void styleContents(View view) {
        TextUtility.setTextStyle(textView,
                mStyleSheet.getAttendeeTitleTextSize(),
                mStyleSheet.getTitleColor(),
                mStyleSheet.getSansSerifLightTypeface()
        );
    }

    /**
     * Used to style the separator when the list item is bound
     */
    protected void styleSeparator() {
        TextUtility.setTextBackgroundColor(separator,
                mStyleSheet.getSeparatorColor(separator.getContext()));
    }

    /**
     * Used to bind view with the category data from the cursor
     */
    @Override
    protected void bindContents(
            View v,
            Context context,
            Cursor c) {
        // Builds the category object from the cursor's current row.
        T categoryObject = categoryDAO.init(c);

        textView = (TextView) getItemFromView(v, R.id.groupRowTitle);
        String title = categoryObject.getTitle();
        // Null or empty titles become "", so setText always receives a non-null string.
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        textView.setText(title);
        separator = getItemFromView(v, R.id.viewSeparator);
        // Layouts without a separator view skip styling.
        if (separator != null) {
            this.styleSeparator();
        }
    }

    @Override
    protected int getLayoutByViewType(int viewType) {
        // Returns the same layout for every viewType.
        return R.layout.categories_row;
    }
}
