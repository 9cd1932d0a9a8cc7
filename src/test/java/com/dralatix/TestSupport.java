/*
 * Shared helpers for the Robolectric tests. They reach the application and its current event,
 * write the event's preferences and database rows, reset and switch Bluetooth, and launch the app
 * as its launcher would. They also wait for background work by running the main looper, and search
 * view trees for text. Rows and settings must be written before the code under test reads them, so
 * the tests write them before launching or starting a component.
 */
package com.dralatix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.conference.start.AppStartupFlowActivity;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the event's stored settings and rows, Bluetooth, waiting, texts on screen. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static QMQuickEvent event() {
        return QMMultiEventManager.getInstance(app()).getCurrentQuickEvent();
    }

    /** stores a setting of the event, as the app does for the selected locale */
    public static void setting(String key, String value) {
        // commit() writes synchronously, so the value is stored before the next step reads it.
        app().getSharedPreferences("ptc17", 0).edit().putString(key, value).commit();
    }

    /**
     * Writes one row with no column list, so the values must match the table's columns in count
     * and order; three values give VALUES (?,?,?).
     */
    public static void insert(String table, Object... values) {
        StringBuilder marks = new StringBuilder("?");
        for (int i = 1; i < values.length; i++) {
            marks.append(",?");
        }
        event().getQMContext().getDatabase().execSQL("INSERT INTO " + table + " VALUES (" + marks + ")", values);
    }

    /** a device with Bluetooth LE, switched on or off; AltBeacon's singletons of an earlier test are dropped */
    public static void bluetooth(boolean on) throws Exception {
        // Clearing the static sInstance fields makes the next getInstanceForApplication call build
        // a fresh manager, so monitored regions do not carry over between tests.
        for (Class<?> singleton : new Class<?>[]{BeaconManager.class, MonitoringStatus.class}) {
            Field instance = singleton.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of running queued main-thread work and sleeping 50 ms, about five
        // seconds in all, before the final assertion fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** the launcher's activity, started as Android starts it */
    public static Activity launch() {
        return Robolectric.buildActivity(AppStartupFlowActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup().get();
    }

    /** the first view whose text or content description is the given one, or null */
    public static View find(View view, String text) {
        if (text.equals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Searches depth first, checking a view before its children, so the match reached first on
        // the earliest branch wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Collects every TextView's text, empty ones included, in the same depth-first order as find,
     * descending through each ViewGroup.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
