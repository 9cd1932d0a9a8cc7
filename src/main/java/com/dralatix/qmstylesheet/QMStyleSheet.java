/*
 * Turns the event's string settings into typed style values. Each getter reads and parses its
 * setting on every call, so a changed stored setting takes effect at once; nothing is cached.
 */
package com.dralatix.qmstylesheet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.dralatix.ptc17.R;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * The event's style, from its settings and the app's colours.
 */
public class QMStyleSheet {

    private final QMQuickEvent mQuickEvent;

    public QMStyleSheet(QMQuickEvent quickEvent) {
        mQuickEvent = quickEvent;
    }

    public boolean isThemeTransparent() {
        // parseBoolean gives false for a missing setting and for any text other than "true", in
        // any case.
        return Boolean.parseBoolean(mQuickEvent.getSetting("themeTransparent"));
    }

    public float getAttendeeTitleTextSize() {
        // Throws NullPointerException when the setting is missing and NumberFormatException when
        // it is not a number.
        return Float.parseFloat(mQuickEvent.getSetting("titleTextSize"));
    }

    public int getTitleColor() {
        // Accepts forms like "#RRGGBB" or "#AARRGGBB", so "#FF0000" gives opaque red, 0xFFFF0000;
        // an unknown string throws IllegalArgumentException.
        return Color.parseColor(mQuickEvent.getSetting("titleColor"));
    }

    public int getBackgroundColor() {
        return Color.parseColor(mQuickEvent.getSetting("backgroundColor"));
    }

    public Typeface getSansSerifLightTypeface() {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public int getSeparatorColor(Context context) {
        return context.getResources().getColor(R.color.separator);
    }
}
