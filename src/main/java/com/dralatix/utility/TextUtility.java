/*
 * Static helpers that apply a text size, color and typeface to a TextView in one call, and set a
 * view's background color.
 */
package com.dralatix.utility;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public final class TextUtility {

    private TextUtility() {
    }

    public static void setTextStyle(TextView textView, float size, int color, Typeface typeface) {
        textView.setTextSize(size);
        textView.setTextColor(color);
        textView.setTypeface(typeface);
    }

    public static void setTextBackgroundColor(View view, int color) {
        view.setBackgroundColor(color);
    }
}
