/*
 * Reads the event's locales from the "locales" setting in key:Name form. The chosen locale goes
 * into the event's preferences, where getSetting finds it ahead of the settings file.
 */
package com.dralatix.quickstart.configuration;

import java.util.Map;

/**
 * The event's locales by code and name, and the selected one, which is kept across restarts.
 */
public class QMEventLocaleManager {

    private static final String SELECTED_LOCALE = "selectedLocale";
    private final QMQuickEvent mQuickEvent;

    QMEventLocaleManager(QMQuickEvent quickEvent) {
        mQuickEvent = quickEvent;
    }

    public Map<String, String> getLocales() {
        return QMQuickEvent.parseList(mQuickEvent.getSetting("locales"));
    }

    public String getSelectedLocale() {
        return mQuickEvent.getSetting(SELECTED_LOCALE);
    }

    public void setSelectedLocale(String locale) {
        // apply writes to disk in the background, but getSelectedLocale sees the new value at
        // once.
        mQuickEvent.getPreferences().edit().putString(SELECTED_LOCALE, locale).apply();
    }

    public String getLocaleName(String locale) {
        // Re-parses the list on every call; an unknown code gives null.
        return getLocales().get(locale);
    }
}
