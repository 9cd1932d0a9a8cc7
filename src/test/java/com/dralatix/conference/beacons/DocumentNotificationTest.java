/*
 * Follows a beacon linked to two documents from detection to the attendee's answers. Notifications
 * appear only within the beacon's NEAR range, and tapping one or sending a yes broadcast opens the
 * linked document. Dismissing a notification or choosing its first action shows a toast. Each
 * answer is reported to the server, and after a restart the document refused for good stays
 * hidden.
 */
package com.dralatix.conference.beacons;

import static com.dralatix.TestSupport.app;
import static com.dralatix.TestSupport.insert;
import static com.dralatix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.dralatix.conference.documents.DocumentActivity;
import com.dralatix.snap.ContainerSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocumentNotificationTest extends BeaconRangingTest {

    static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void nearBeaconOffersItsDocumentsAndTakesTheAnswers() throws Exception {
        insert("Beacons", "b1", UUID, 1, 1, "Hall A", "NEAR");
        insert("Documents", "d1", "Floor plan", "Where the rooms are");
        insert("Documents", "d2", "Agenda", "The talks of the day");
        insert("BeaconEntityLinks", "l1", "b1", "Documents", "d1");
        insert("BeaconEntityLinks", "l2", "b1", "Documents", "d2");
        beacons.startService(app());

        // At -90 (8.5 m) the beacon is beyond NEAR and nothing is shown; at -50 (0.2 m) each
        // linked document gets its own notification.
        assertEquals(0, seen(1, -90).size());
        List<Notification> shown = seen(1, -50);
        assertEquals(2, shown.size());
        // Notification order is not fixed, so the floor plan is picked by title and the other one
        // by index: 1 - 0 = 1, or 1 - 1 = 0.
        Notification floorPlan = title(shown.get(0)).equals("Floor plan") ? shown.get(0) : shown.get(1);
        Notification agenda = shown.get(1 - shown.indexOf(floorPlan));
        assertEquals("Agenda", title(agenda));
        assertEquals("The talks of the day", agenda.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapping the notification body starts DocumentActivity with the document's id as
        // objectId, and the tap is reported as YesButton.
        answer(floorPlan.contentIntent);
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("d1", opened.getStringExtra("objectId"));
        // a broadcast from elsewhere that names another screen opens the beacon's own document
        app().sendBroadcast(new Intent("com.dralatix.conference.beacon.yes").putExtra("beaconBeaconAddress", "00:11:22:33:44:01")
                .putExtra("beaconEntityId", "l2").putExtra("beaconId", "b1")
                .putExtra("beaconIntent", new Intent(app(), ContainerSettingsActivity.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("d2", shadowOf(app()).getNextStartedActivity().getStringExtra("objectId"));
        answer(agenda.deleteIntent);
        assertEquals("You can find \"Agenda\" later in Documents.", ShadowToast.getTextOfLatestToast());
        answer(floorPlan.actions[0].actionIntent);
        assertEquals("You can find \"Floor plan\" later in Documents.", ShadowToast.getTextOfLatestToast());
        // Reports are polled for with waitFor and compared as a set, since their order is not
        // fixed: two yes answers, one no and one don't-show-again.
        waitFor(() -> server.getReports().size() == 4);
        assertEquals(new HashSet<>(Arrays.asList("A100 b1 documents d1 YesButton", "A100 b1 documents d2 YesButton", "A100 b1 documents d2 NoButton",
                "A100 b1 documents d1 DontShowAgainButton")), new HashSet<>(server.getReports()));

        // After a restart only Agenda comes back: its no answer did not hide it again, while the
        // floor plan's don't-show-again answer keeps that document hidden for this attendee.
        beacons.beaconManager.stop();
        beacons.startService(app());
        List<String> titles = new ArrayList<>();
        for (Notification notification : seen(1, -50)) {
            titles.add(title(notification));
        }
        assertEquals(Collections.singletonList("Agenda"), titles);
    }
}
