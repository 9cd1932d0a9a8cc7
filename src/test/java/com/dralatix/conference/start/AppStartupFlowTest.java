/*
 * Checks the startup flow's location step, which ends by starting the categories activity. One
 * region is monitored when location is granted and one beacon row is stored. A denied prompt and a
 * missing beacons component each reach the first screen with no region monitored.
 */
package com.dralatix.conference.start;

import static com.dralatix.TestSupport.app;
import static com.dralatix.TestSupport.insert;
import static com.dralatix.TestSupport.launch;
import static com.dralatix.TestSupport.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.dralatix.TestSupport;
import com.dralatix.conference.categories.CategoriesActivity;

import org.altbeacon.beacon.BeaconManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartupFlowTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.bluetooth(true);
    }

    /**
     * The startup activity must have started the categories activity, and the monitored-region
     * count shows whether scanning began.
     */
    private void assertFirstScreenOpened(Activity activity, int monitoredRegions) {
        assertEquals(CategoriesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(monitoredRegions, BeaconManager.getInstanceForApplication(app()).getMonitoredRegions().size());
    }

    @Test
    public void locationGrantedStartsScanning() {
        insert("Beacons", "b1", "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6", 1, 1, "Hall A", "NEAR");
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertFirstScreenOpened(launch(), 1);
    }

    @Test
    public void locationDeniedAtThePromptOpensTheFirstScreenWithoutScanning() {
        Activity activity = launch();
        // Robolectric records the request and starts the system permission activity; the test then
        // answers by calling onRequestPermissionsResult itself with a denial.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFirstScreenOpened(activity, 0);
    }

    @Test
    public void withoutBeaconsComponentTheStepIsSkipped() {
        setting("components", "documents:Documents");
        Activity activity = launch();
        // No permission was asked for, since the step is skipped.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFirstScreenOpened(activity, 0);
    }
}
