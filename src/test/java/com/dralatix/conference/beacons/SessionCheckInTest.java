/*
 * Covers session check-in through beacon notifications, where each beacon offers check-in to its
 * linked session. The first action stores a check-in row for the attendee, and the second cancels
 * with a toast. Both answers are reported to the server. After a restart, a checked-in session
 * shows a notice without actions.
 */
package com.dralatix.conference.beacons;

import static com.dralatix.TestSupport.app;
import static com.dralatix.TestSupport.event;
import static com.dralatix.TestSupport.insert;
import static com.dralatix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.dralatix.conference.beacons.service.QMBeaconManager;
import com.dralatix.conference.sessioncheckin.QMSessionCheckInComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionCheckInTest extends BeaconRangingTest {

    static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void checkInAtTheSessionsBeacon() throws Exception {
        insert("Sessions", "s1", "Keynote", "1111");
        insert("Sessions", "s2", "Workshop", "2222");
        insert("Beacons", "b1", UUID, 1, 1, "Hall A", "NEAR");
        insert("Beacons", "b2", UUID, 1, 2, "Room 2", "NEAR");
        insert("BeaconEntityLinks", "l1", "b1", "Session Check-In", "s1");
        insert("BeaconEntityLinks", "l2", "b2", "Session Check-In", "s2");
        beacons.startService(app());

        // Only beacon b1 is seen, so only its session, Keynote, is offered.
        List<Notification> shown = seen(1, -50);
        assertEquals(1, shown.size());
        Notification keynote = shown.get(0);
        assertEquals("Check in to \"Keynote\"?", text(keynote));
        answer(keynote.actions[0].actionIntent);
        // Exactly one check-in row exists for s1 and attendee A100 after the first action.
        assertEquals(1, DatabaseUtils.queryNumEntries(event().getQMContext().getDatabase(), "SessionCheckIns",
                "sessionId='s1' AND attendeeId='A100'"));
        // After the check-in the notification is gone, and leaving to 8.5 m and coming back to 0.2
        // m brings no new one.
        seen(1, -90);
        assertEquals(0, seen(1, -50).size());

        Notification workshop = seen(2, -50).get(0);
        assertEquals("Check in to \"Workshop\"?", text(workshop));
        answer(workshop.actions[1].actionIntent);
        assertEquals("You can check in to \"Workshop\" later in Session Check-In.", ShadowToast.getTextOfLatestToast());
        // Polled for and compared as a set, since the two reports may arrive in either order.
        waitFor(() -> server.getReports().size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("A100 b1 sessioncheckin s1 CheckInButton", "A100 b2 sessioncheckin s2 CancelButton")),
                new HashSet<>(server.getReports()));

        // After a restart the checked-in session is announced as done, with no action buttons.
        beacons.beaconManager.stop();
        beacons.startService(app());
        Notification checkedIn = seen(1, -50).get(0);
        assertEquals("You are checked in to \"Keynote\".", text(checkedIn));
        assertNull(checkedIn.actions);

        ((QMSessionCheckInComponent) event().getQMComponentsByKey().get(QMSessionCheckInComponent.getComponentKey()))
                .submitPin("9999", new Intent(QMBeaconManager.ACTION_BEACON_CHECKIN));
        assertEquals(1, seen(1, -50).size());
    }
}
