/*
 * Checks that the beacon manager monitors one AltBeacon region per stored beacon row. That set
 * must stay in step with the database, with region entry and exit, and with Bluetooth state
 * changes. A second test checks that starting with Bluetooth off fails with a toast. Each test
 * stores the manager it uses so tearDown can stop it.
 */
package com.dralatix.conference.beacons;

import static com.dralatix.TestSupport.app;
import static com.dralatix.TestSupport.event;
import static com.dralatix.TestSupport.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.dralatix.TestSupport;
import com.dralatix.conference.beacons.event.QMBeaconUpdateRegionsEvent;
import com.dralatix.conference.beacons.service.BeaconManagerException;
import com.dralatix.conference.beacons.service.QMBeaconManager;
import com.dralatix.core.tools.bus.QMEventBus;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BeaconScanningTest {

    static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";
    private QMBeaconManager manager;

    @After
    public void tearDown() {
        manager.stop();
    }

    private int monitoredRegions() {
        return BeaconManager.getInstanceForApplication(app()).getMonitoredRegions().size();
    }

    private void bluetoothBroadcast(boolean on) {
        // The adapter is switched before the state-change broadcast goes out, and the idle
        // delivers the broadcast before the caller asserts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void monitorsTheStoredBeaconsWhileBluetoothIsOn() throws Exception {
        TestSupport.bluetooth(true);
        insert("Beacons", "b1", UUID, 1, 1, "Hall A", "NEAR");
        insert("Beacons", "b2", UUID, 1, 2, "Hall B", "NEAR");
        QMBeaconsComponent beacons = (QMBeaconsComponent) event().getQMComponentsByKey().get(QMBeaconsComponent.getComponentKey());
        beacons.startService(app());
        manager = beacons.beaconManager;
        // Two beacon rows give two monitored regions.
        assertEquals(2, monitoredRegions());

        Region region = BeaconManager.getInstanceForApplication(app()).getMonitoredRegions().iterator().next();
        // Entering a monitored region starts ranging it and exiting stops it again, so the
        // ranged-region count goes to 1 and then to 0.
        manager.didEnterRegion(region);
        assertEquals(1, BeaconManager.getInstanceForApplication(app()).getRangedRegions().size());
        manager.didExitRegion(region);
        assertEquals(0, BeaconManager.getInstanceForApplication(app()).getRangedRegions().size());

        // A row added after start is picked up once the update event is posted, raising the count
        // from 2 to 3.
        insert("Beacons", "b3", UUID, 1, 3, "Hall C", "FAR");
        QMEventBus.getInstance().post(new QMBeaconUpdateRegionsEvent());
        assertEquals(3, monitoredRegions());

        // Bluetooth off drops every monitored region and shows the disabled toast. Switching it
        // back on restores all three regions with the enabled toast.
        bluetoothBroadcast(false);
        assertEquals(app().getString(com.dralatix.ptc17.R.string.ALERT_BEACON_DISABLED), ShadowToast.getTextOfLatestToast());
        assertEquals(0, monitoredRegions());

        bluetoothBroadcast(true);
        assertEquals(app().getString(com.dralatix.ptc17.R.string.ALERT_BEACON_ENABLED), ShadowToast.getTextOfLatestToast());
        assertEquals(3, monitoredRegions());
    }

    @Test
    public void startWithBluetoothOffShowsItsToastAndFails() throws Exception {
        TestSupport.bluetooth(false);
        // The manager is built directly rather than through startService, so its start() call is
        // the one under test.
        manager = new QMBeaconManager((QMBeaconsComponent) event().getQMComponentsByKey().get(QMBeaconsComponent.getComponentKey()));
        try {
            manager.start(app());
            // Reaching this line means start() returned normally with Bluetooth off.
            fail();
        } catch (BeaconManagerException expected) {
            assertEquals(app().getString(com.dralatix.ptc17.R.string.ALERT_BEACON_DISABLED), ShadowToast.getTextOfLatestToast());
        }
    }
}
