/*
 * Holds one event's configuration and the objects built from it. Every setting is looked up first
 * in the SharedPreferences file named after appId and then in the settings properties, so stored
 * values override the file. The constructor builds the database context, localer and style sheet,
 * then creates one component per entry of the "components" setting and indexes it by key and by
 * name. inject hands the shared navigator to annotated fields, and callServer posts forms to the
 * URL in the server setting on a new thread.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralatix.conference.beacons.QMBeaconsComponent;
import com.dralatix.conference.documents.QMDocumentsComponent;
import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.conference.sessioncheckin.QMSessionCheckInComponent;
import com.dralatix.core.QMContext;
import com.dralatix.core.conference.container.QMContainerComponent;
import com.dralatix.core.conference.navigation.QMComponentNavigator;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.localization.Localer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import javax.inject.Inject;

/**
 * One event: its settings (the settings file, overridden by the values stored for the event), its
 * components, texts, user, locales and the calls to its event server.
 */
public class QMQuickEvent {

    private final Properties mSettings;
    private final SharedPreferences mPreferences;
    private final QMContext mQMContext;
    private final Localer mLocaler;
    private final QMStyleSheet mStyleSheet;
    /**
     * These initializers run before the constructor body and pass this; the managers only store
     * the reference.
     */
    private final QMUserManager mUserManager = new QMUserManager(this);
    private final QMEventLocaleManager mLocaleManager = new QMEventLocaleManager(this);
    private final QMComponentNavigator mComponentNavigator = new QMComponentNavigator();
    private final Map<String, QMComponent> mComponentsByKey = new HashMap<>();
    private final Map<String, QMComponent> mComponentsByName = new HashMap<>();

    QMQuickEvent(Context context, Properties settings) {
        mSettings = settings;
        // Reads appId straight from the file because getSetting needs mPreferences, which is
        // assigned on this line.
        mPreferences = context.getSharedPreferences(settings.getProperty("appId"), Context.MODE_PRIVATE);
        // From here getSetting works, so a stored appId would name the database while the
        // preferences file keeps the file's appId.
        mQMContext = new QMContext(context, getAppId());
        mLocaler = new Localer(context);
        mStyleSheet = new QMStyleSheet(this);
        // The list keeps the settings order, but the HashMaps below do not. If two keys share a
        // name, the later one wins in the by-name map, so isConfigured returns false for the
        // earlier component.
        for (Map.Entry<String, String> component : parseList(getSetting("components")).entrySet()) {
            QMComponent qmComponent = createComponent(component.getKey(), component.getValue());
            mComponentsByKey.put(component.getKey(), qmComponent);
            mComponentsByName.put(component.getValue(), qmComponent);
        }
    }

    private QMComponent createComponent(String key, String name) {
        // Unknown keys get a plain QMComponent; parseList trims keys and never yields a null one.
        switch (key) {
            case QMBeaconsComponent.COMPONENT_KEY:
                return new QMBeaconsComponent(this, name);
            case QMDocumentsComponent.COMPONENT_KEY:
                return new QMDocumentsComponent(this, name);
            case QMSessionCheckInComponent.COMPONENT_KEY:
                return new QMSessionCheckInComponent(this, name);
            case QMLogonComponent.COMPONENT_KEY:
                return new QMLogonComponent(this, name);
            case QMContainerComponent.COMPONENT_KEY:
                return new QMContainerComponent(this, name);
            default:
                return new QMComponent(this, name);
        }
    }

    /** "key:Name,key:Name" in order */
    static Map<String, String> parseList(String value) {
        // For example, "docs:Documents, beacons : Beacons,bad,a:b:c" gives docs=Documents,
        // beacons=Beacons and a="b:c": a piece without a colon is dropped, and only the first
        // colon splits. A repeated key keeps its last name, at the first key's position. A null
        // value gives an empty map.
        Map<String, String> list = new LinkedHashMap<>();
        if (value != null) {
            for (String item : value.split(",")) {
                String[] pair = item.split(":", 2);
                if (pair.length == 2) {
                    list.put(pair[0].trim(), pair[1].trim());
                }
            }
        }
        return list;
    }

    public String getSetting(String key) {
        // Missing in both places gives null. A stored value that is not a String makes getString
        // throw ClassCastException.
        return mPreferences.getString(key, mSettings.getProperty(key));
    }

    SharedPreferences getPreferences() {
        return mPreferences;
    }

    public String getAppId() {
        return getSetting("appId");
    }

    public boolean isContainerLogin() {
        return Boolean.parseBoolean(getSetting("containerLogin"));
    }

    public Map<String, QMComponent> getQMComponentsByKey() {
        return mComponentsByKey;
    }

    public Map<String, QMComponent> getQMComponentsByName() {
        return mComponentsByName;
    }

    public Localer getLocaler() {
        return mLocaler;
    }

    public QMContext getQMContext() {
        return mQMContext;
    }

    public QMStyleSheet getStyleSheet() {
        return mStyleSheet;
    }

    public QMUserManager getQMUserManager() {
        return mUserManager;
    }

    public QMEventLocaleManager getQMEventLocaleManager() {
        return mLocaleManager;
    }

    /** fills the @Inject QMComponentNavigator fields of the target */
    public void inject(Object target) {
        // Only fields declared by the target's own class are filled, not inherited ones, and only
        // fields whose type is exactly QMComponentNavigator.
        for (Field field : target.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(Inject.class) && field.getType() == QMComponentNavigator.class) {
                try {
                    // Needed so private fields can be set.
                    field.setAccessible(true);
                    field.set(target, mComponentNavigator);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * posts the form of name, value pairs to the event server's path off the main thread and
     * answers with the server's text, or with the error when the server can't be reached
     */
    public void callServer(final String path, final QMCallback<String> callback, final String... form) {
        // A new thread per call; the callback also runs on that thread, not the main one, so
        // callers must move to the UI thread themselves.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = null;
                Exception error = null;
                try {
                    StringBuilder body = new StringBuilder();
                    // form alternates name and value, e.g. "id","a b" gives "id=a+b"; only values
                    // are URL-encoded. An odd count throws ArrayIndexOutOfBoundsException, which
                    // is not caught, so the callback never runs.
                    for (int i = 0; i < form.length; i += 2) {
                        body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(String.valueOf(form[i + 1]), "UTF-8"));
                    }
                    // The path is appended as it is to the server setting, so the slash between
                    // them must come from one of the two. setDoOutput makes the request a POST.
                    HttpURLConnection connection = (HttpURLConnection) new URL(getSetting("server") + path).openConnection();
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes("UTF-8"));
                    }
                    // The "\A" delimiter reads the whole body as one token; an empty body gives
                    // "". An HTTP error status makes getInputStream throw IOException, which is
                    // reported as the error.
                    try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                        answer = in.hasNext() ? in.next().trim() : "";
                    }
                } catch (IOException e) {
                    error = e;
                }
                // On a caught IOException the answer is null and the error set; otherwise the
                // error is null.
                callback.done(answer, error);
            }
        }).start();
    }
}
