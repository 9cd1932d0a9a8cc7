/*
 * Base for tests that feed ranged beacons straight to the beacons component. Before each test it
 * switches Bluetooth on, starts a local event server and points the event's "server" setting at
 * that server's port. Afterwards it stops both the beacon manager and the server. Subclasses call
 * startService themselves once their rows are stored.
 */
package com.dralatix.conference.beacons;

import static com.dralatix.TestSupport.app;
import static com.dralatix.TestSupport.event;
import static com.dralatix.TestSupport.setting;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;

import com.dralatix.TestSupport;
import com.dralatix.stubs.EventServerStub;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.distance.ModelSpecificDistanceCalculator;
import org.junit.After;
import org.junit.Before;

import java.util.Collections;
import java.util.List;

/** The beacons component, the event server stand-in and the beacons that the scanner ranges. */
public abstract class BeaconRangingTest {

    static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";
    EventServerStub server;
    QMBeaconsComponent beacons;

    @Before
    public void setUp() throws Exception {
        TestSupport.bluetooth(true);
        server = new EventServerStub(0, Collections.singletonList("A100"));
        setting("server", "http://localhost:" + server.getPort());
        // The distances quoted on seen() come from this calculator.
        Beacon.setDistanceCalculator(new ModelSpecificDistanceCalculator(app(), null));
        beacons = (QMBeaconsComponent) event().getQMComponentsByKey().get(QMBeaconsComponent.getComponentKey());
    }

    @After
    public void tearDown() {
        beacons.beaconManager.stop();
        server.stop();
    }

    /** the notifications shown once the beacon of that minor is seen with that signal strength (-50: 0.2 m, -90: 8.5 m) */
    List<Notification> seen(int minor, int rssi) {
        // Identifiers are the test UUID, major 1 and the given minor. The Bluetooth address ends
        // in the minor, so minor 1 gives 00:11:22:33:44:01, the address a test's broadcast names.
        Beacon beacon = new Beacon.Builder().setId1(UUID).setId2("1").setId3(String.valueOf(minor))
                .setTxPower(-59).setRssi(rssi).setBluetoothAddress("00:11:22:33:44:0" + minor).build();
        // The ranging callback is called directly with no region. The returned list holds every
        // notification currently shown, not only new ones.
        beacons.beaconManager.didRangeBeaconsInRegion(Collections.singletonList(beacon), null);
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static void answer(PendingIntent answer) throws Exception {
        // Running the main looper after sending lets receivers and activity starts triggered by
        // the intent finish before the test asserts.
        answer.send();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
