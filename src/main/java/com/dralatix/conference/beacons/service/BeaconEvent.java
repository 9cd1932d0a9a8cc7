/*
 * Holds one detected beacon's identity (address, beacon id, entity link id, attendee, target
 * object) and the notification content to show for it. updateDistance converts each distance
 * reading to a DetectionRange and calls the registered range handlers when the range differs from
 * the last reading or when the event has not been seen for five minutes. Ignoring combines a
 * permanent flag with a time-based delay, and isIgnored checks both. notify posts a notification
 * whose tap, dismiss and "don't show again" action each fire a broadcast carrying the beacon
 * extras. Equality, hashing and ordering go by beaconEntityLinkId, which also keys the broadcast
 * request codes.
 */
package com.dralatix.conference.beacons.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.dralatix.conference.beacons.QMBeaconsComponent;
import com.dralatix.conference.beacons.model.DetectionRange;
import com.dralatix.ptc17.R;
import com.dralatix.quickstart.localization.L;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class BeaconEvent implements Comparable<BeaconEvent> {

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final int EXPIRE_TIME = 5 * 60 * 1000;

    private final Intent entityIntent;
    private final String notificationTitle;
    private final String notificationMessage;
    private String beaconId;
    private String beaconEntityLinkId;
    private String attendeeId;
    private String bluetoothAddress;
    private String targetObjectId;
    private DetectionRange detectionRange;
    /**
     * 0 means no notification id has been assigned; createNotificationId never returns 0, so the
     * two states stay apart.
     */
    private int notificationId;
    /**
     * Null until the first updateDistance call, so the first handler call receives a null old
     * range.
     */
    private DetectionRange lastMeasuredDetectionRange;

    private boolean ignored;
    /**
     * Absolute wall-clock time in milliseconds until which the event counts as ignored; 0 disables
     * the delay.
     */
    private long delayedNotificationTime;
    /**
     * Set at construction so a new event does not count as expired before its first reading.
     */
    private long lastSeen;

    /**
     * A HashSet, so adding the same handler twice registers it once, and handlers are called in no
     * defined order.
     */
    private Set<BeaconRangeChangeEvent> mRangeEventHandlers;

    public BeaconEvent(Intent entityIntent, String notificationTitle, String notificationMessage) {
        this.entityIntent = entityIntent;
        this.notificationTitle = notificationTitle;
        this.notificationMessage = notificationMessage;
        this.notificationId = 0;
        this.lastMeasuredDetectionRange = null;

        this.ignored = false;
        this.delayedNotificationTime = 0;
        this.lastSeen = System.currentTimeMillis();

        mRangeEventHandlers = new HashSet<>();
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public String getBeaconId() {
        return beaconId;
    }

    public String getBeaconEntityLinkId(){
        return beaconEntityLinkId;
    }

    public DetectionRange getDetectionRange() {
        return this.detectionRange;
    }

    public int getNotificationId() {
        return this.notificationId;
    }

    public int createNotificationId() {
        // nextInt(Integer.MAX_VALUE - 1000) yields 0 to MAX_VALUE - 1001, and adding 1000 gives
        // 1000 to MAX_VALUE - 1, so the result is never 0.
        notificationId = new Random().nextInt(Integer.MAX_VALUE - 1000) + 1000;
        return notificationId;
    }

    public void clearNotificationId() {
        notificationId = 0;
    }

    public String getAttendeeId() {
        return attendeeId;
    }

    public String getTargetObjectId() {
        return targetObjectId;
    }

    public Intent getEntityIntent() {
        return this.entityIntent;
    }

    public String getNotificationTitle() {
        return this.notificationTitle;
    }

    public String getNotificationMessage() {
        return this.notificationMessage;
    }

    /**
     * Receivers of the broadcasts built in notify read these keys; any value is null if its setter
     * was never called.
     */
    public Bundle getExtras() {
        Bundle bundle = new Bundle();
        bundle.putString(QMBeaconManager.EXTRA_BEACON_ADDRESS, this.getBluetoothAddress());
        bundle.putString(QMBeaconManager.EXTRA_BEACON_ENTITY_ID, this.getBeaconEntityLinkId());
        bundle.putString(QMBeaconManager.EXTRA_BEACON_ID, this.getBeaconId());
        return bundle;
    }

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public void setBeaconEntityLinkId(String beaconEntityLinkId) {
        this.beaconEntityLinkId = beaconEntityLinkId;
    }

    public void setAttendeeId(String attendeeId) {
        this.attendeeId = attendeeId;
    }

    public void setTargetObjectId(String objectId) {
        this.targetObjectId = objectId;
    }

    public void setDetectionRange(DetectionRange detectionRange) {
        this.detectionRange = detectionRange;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }


    /**
     * Interface defining a callback for beacon range changes.
     */
    public interface BeaconRangeChangeEvent {
        void onBeaconRangeChange(BeaconEvent event, DetectionRange oldRange, DetectionRange newRange);
    }

    /**
     * Adds a handler for beacon range change events.
     *
     * @param handler callback to add
     */
    public void addRangeHandler(BeaconRangeChangeEvent handler) {
        mRangeEventHandlers.add(handler);
    }

    /**
     * Removes an previously added handler
     *
     * @param handler callback to be removed
     */
    public void removeRangeHandler(BeaconRangeChangeEvent handler) {
        mRangeEventHandlers.remove(handler);
    }

    /**
     * Notifies the registered handlers of a range change of the beacon
     *
     * @param old previously measured range, may be null
     * @param range newly measured range
     */
    protected void onRangeChanged(DetectionRange old, DetectionRange range) {
        // Handlers run synchronously on the caller's thread, before the log line.
        for (BeaconRangeChangeEvent event : mRangeEventHandlers) {
            event.onBeaconRangeChange(this, old,  range);
        }
        // The first reading has no previous range to name, so nothing is logged.
        if (old != null) {
            Log.d("BeaconRange", "*** Range changed from " + old.name() + " to " + range.name() + " for " + beaconEntityLinkId);
        }
    }

    public void updateDistance(double distance) {
        DetectionRange range = DetectionRange.parse(distance);
        // isExpired is checked before lastSeen is updated below, so it measures the gap since the
        // previous reading. For example, a reading in the same range six minutes after the last
        // one still fires the handlers, with old and new ranges equal.
        if (range != lastMeasuredDetectionRange || isExpired()) {
            onRangeChanged(lastMeasuredDetectionRange, range);
        }
        lastMeasuredDetectionRange = range;
        lastSeen = System.currentTimeMillis();
    }

    public boolean isExpired(){
        return  System.currentTimeMillis() > lastSeen + EXPIRE_TIME;
    }

    public boolean isIgnored() {
        // True while the permanent flag is set or while the delay still lies in the future; once
        // the delay time passes, the event stops counting as ignored without any further call.
        return ignored || delayedNotificationTime > System.currentTimeMillis();
    }

    public void setIgnorePermanently(boolean value) {
        ignored = value;
    }
    public void setIgnoreTemporarily(int modifier) {
        if (modifier > 0) {
            // The modifier counts NOTIFICATION_DELAY (15-second) units, so 4 gives 60000 ms. Zero
            // or a negative value clears the delay.
            delayedNotificationTime = System.currentTimeMillis() + modifier * QMBeaconManager.NOTIFICATION_DELAY;
        } else {
            delayedNotificationTime = 0;
        }

    }


    @Override
    public int compareTo(BeaconEvent beaconEvent) {
        // Orders events by beaconEntityLinkId.
        return this.beaconEntityLinkId.compareTo(beaconEvent.beaconEntityLinkId);
    }

    @Override
    public boolean equals(Object o) {
        // Without a link id, equality falls back to object identity.
        if (o instanceof BeaconEvent && beaconEntityLinkId != null) {
            BeaconEvent beaconEvent = (BeaconEvent) o;
            return beaconEntityLinkId.equals(beaconEvent.beaconEntityLinkId);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Matches equals: identity hash without a link id, otherwise the link id's hash.
        if (beaconEntityLinkId == null) {
            return super.hashCode();
        }
        return beaconEntityLinkId.hashCode();
    }

    public boolean notify(QMBeaconManager manager, boolean inRange) {
        Intent yesIntent = new Intent(QMBeaconManager.ACTION_BEACON_YES);
        Bundle extras = this.getExtras();
        extras.putParcelable(QMBeaconManager.EXTRA_BEACON_INTENT, this.getEntityIntent());
        yesIntent.putExtras(extras);
        // The request code is hashCode plus a per-action constant, so one event's three
        // PendingIntents stay distinct, and FLAG_UPDATE_CURRENT replaces the extras of an earlier
        // one with the same code. Only the yes intent also carries the entity intent.
        PendingIntent yesPI = PendingIntent.getBroadcast(manager.mContext, this.hashCode() + QMBeaconManager.BROADCAST_BEACON_YES, yesIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent ignoreIntent = new Intent(QMBeaconManager.ACTION_BEACON_IGNORE);
        ignoreIntent.putExtras(this.getExtras());
        PendingIntent ignorePI = PendingIntent.getBroadcast(manager.mContext, this.hashCode() + QMBeaconManager.BROADCAST_BEACON_IGNORE, ignoreIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent noIntent = new Intent(QMBeaconManager.ACTION_BEACON_NO);
        noIntent.putExtras(this.getExtras());
        PendingIntent noPI = PendingIntent.getBroadcast(manager.mContext, this.hashCode() + QMBeaconManager.BROADCAST_BEACON_NO, noIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The "yes" broadcast fires when the notification is tapped, the "no" broadcast when it is
        // dismissed, and the ignore broadcast from the action button. Auto-cancel is off, so
        // tapping leaves the notification shown, and setWhen(0) with setShowWhen(false) hides the
        // timestamp.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(manager.mContext);
        // Sound, vibration and lights all use system defaults.
        builder.setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(false)
                .setWhen(0)
                .setShowWhen(false)
                .setSmallIcon(R.drawable.icon_notification)
                .setGroup(QMBeaconsComponent.getComponentKey())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                .setLocalOnly(true)
                .setOnlyAlertOnce(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(this.getNotificationMessage()))
                .setContentTitle(this.getNotificationTitle())
                .setContentText(this.getNotificationMessage())
                .setDeleteIntent(noPI)
                .setContentIntent(yesPI)
                .addAction(
                           0,
                           manager.qmQuickEvent.getLocaler().getString(L.BUTTON_DONT_SHOW_AGAIN),
                           ignorePI);
        // Posting clears both kinds of ignore; inRange does not affect this class's notification.
        this.setIgnoreTemporarily(0);
        this.setIgnorePermanently(false);
        // Each call draws a new random id, so a repeated notify posts a separate notification
        // rather than replacing the earlier one.
        manager.mNotificationManager.notify(createNotificationId(), builder.build());
        return true;
    }
}
