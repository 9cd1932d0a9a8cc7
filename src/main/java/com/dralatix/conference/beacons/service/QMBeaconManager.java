/*
 * Drives beacon detection through the AltBeacon library and turns detected beacons into
 * notifications for linked conference content. start checks Bluetooth and location, sets scan
 * timing and an iBeacon parser, then binds. Once the library calls onBeaconServiceConnect, one
 * region per stored beacon is monitored, and entering a region starts ranging. Each ranged beacon
 * is matched by its three identifiers against the entity link table, and the resulting
 * BeaconEvents are cached per Bluetooth address in mFoundBeacons. Range changes reported by those
 * events, check-in alerts from the event bus and notification button broadcasts all find their
 * event again in that cache by address and link id. The inner receiver restarts or stops scanning
 * as Bluetooth and location are switched on or off, so start may run many times while the first
 * context is kept.
 */
package com.dralatix.conference.beacons.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.RemoteException;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.dralatix.conference.beacons.BeaconsComponent;
import com.dralatix.conference.beacons.QMBeaconsComponent;
import com.dralatix.conference.beacons.event.QMBeaconCheckInAlert;
import com.dralatix.conference.beacons.event.QMBeaconCheckinFinishEvent;
import com.dralatix.conference.beacons.event.QMBeaconUpdateRegionsEvent;
import com.dralatix.conference.beacons.model.DetectionRange;
import com.dralatix.conference.beacons.model.QMBeacon;
import com.dralatix.conference.beacons.model.QMBeaconEntityLink;
import com.dralatix.conference.beacons.model.QMMyBeaconEntityLink;
import com.dralatix.conference.documents.QMDocumentsComponent;
import com.dralatix.conference.documents.dao.DocumentDAO;
import com.dralatix.conference.documents.model.QMDocument;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.sessioncheckin.QMSessionCheckInComponent;
import com.dralatix.conference.sessioncheckin.model.CheckInStatus;
import com.dralatix.core.conference.navigation.QMComponentNavigator;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ptc17.R;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BleNotAvailableException;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

/**
 * DralaTix BeaconScanner looks for beacons broadcasting signals, validates
 * them against the BeaconEntityLinks table, and then coordinates building
 * cards/notifications associated with the beacon.
 */
public final class QMBeaconManager implements MonitorNotifier, RangeNotifier, BeaconConsumer, BeaconEvent.BeaconRangeChangeEvent {

    /**
     * Log tag for the manager's own messages; the receiver's error paths log under the beacons
     * component name instead.
     */
    private static final String TAG = "BeaconManager";

    /**
     * Layout string handed to a new BeaconParser in start(); stop() clears the library's parser
     * list again, so repeated start/stop cycles do not stack duplicate parsers on the shared
     * BeaconManager instance.
     */
    private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    /**
     * Scan timing in milliseconds: in the foreground each scan lasts 1.1 s with no pause between
     * scans, so ranging runs back to back; in the background a 10 s scan is followed by a 10 s
     * pause, so the radio scans about half the time.
     */
    private static final long SCAN_PERIOD_FG = 1100;
    private static final long BETWEEN_SCAN_PERIOD_FG = 0;
    private static final long SCAN_PERIOD_BG = 10 * 1000; //10 seconds
    private static final long BETWEEN_SCAN_PERIOD_BG = 10 * 1000; // 10 seconds

    /**
     * Broadcast actions handled by BeaconBroadcastReceiver. YES, NO and IGNORE are fired from
     * notification taps and buttons, while CHECKIN is compared against the action of the intent
     * nested inside a YES broadcast.
     */
    public static final String ACTION_BEACON_CHECKIN = "com.dralatix.conference.beacon.checkin";
    static final String ACTION_BEACON_NO = "com.dralatix.conference.beacon.no";
    static final String ACTION_BEACON_YES = "com.dralatix.conference.beacon.yes";
    static final String ACTION_BEACON_IGNORE = "com.dralatix.conference.beacon.ignore";

    static final long NOTIFICATION_DELAY = 15 * 1000;

    /**
     * Bases for PendingIntent request codes; each is added to the BeaconEvent's hashCode so every
     * event and button pair gets its own PendingIntent, and FLAG_UPDATE_CURRENT then refreshes
     * only that one's extras.
     */
    static final int BROADCAST_BEACON_NO = 193884;
    static final int BROADCAST_BEACON_YES = 1293393;
    static final int BROADCAST_BEACON_IGNORE = 85497;

    /**
     * Intent extra keys; the address and entity link id together locate a cached BeaconEvent
     * through getCachedBeaconNotification, and EXTRA_BEACON_INTENT carries the nested proceed
     * intent inside a YES broadcast.
     */
    static final String EXTRA_BEACON_ENTITY_ID = "beaconEntityId";
    static final String EXTRA_BEACON_ADDRESS = "beaconBeaconAddress";
    static final String EXTRA_BEACON_ID = "beaconId";
    static final String EXTRA_BEACON_INTENT = "beaconIntent";
    public static final String EXTRA_BEACON_CHECKIN_CODE = "beaconCheckInCode";

    /**
     * Filled by qmQuickEvent.inject(this) in the constructor, then passed to each BeaconsComponent
     * when it builds a BeaconEvent in createBeaconEvent.
     */
    @Inject QMComponentNavigator mComponentNavigator;

    /** main Beacon Manager binder **/
    BeaconManager mBeaconManager;

    /** power saver to extend when the application is in the background. **/
    BackgroundPowerSaver mBackgroundPowerSaver;

    /** broad cast receiver to respond to beacon state changes **/
    final BeaconBroadcastReceiver mReceiver;

    /** list of active beacon regions. can be used to unregister a region. **/
    List<Region> mCurrentRegions;

    /** reference to the presented notifications **/
    NotificationManager mNotificationManager;

    /** cache of found beacons since last registered **/
    final Map<String, Set<BeaconEvent>> mFoundBeacons;

    /** a cached copy of the beacons component for validating beacons **/
    final QMBeaconsComponent qmBeaconsComponent;

    /** a cached copy of the qmquickevent for creating beacon events **/
    QMQuickEvent qmQuickEvent;

    /** hook for checkin functionality **/
    QMSessionCheckInComponent qmSessionCheckInComponent;

    /** hook for viewing a document **/
    QMDocumentsComponent qmDocumentsComponent;

    /** the context of the running application **/
    Context mContext;

    /**
     * default constructor.  creates mappings necessary for calculating/storing various info for a beacon -discovery
     * @param component the beacons component whose quick event the beacon monitoring is added to
     */
    public QMBeaconManager(QMBeaconsComponent component) throws BeaconManagerException{
        // The assert only runs when assertions are enabled; otherwise a null component fails with
        // a NullPointerException at the getQMQuickEvent call a few lines below.
        assert component != null;
        this.qmBeaconsComponent = component;
        mCurrentRegions = null;
        mBeaconManager = null;
        qmQuickEvent = this.qmBeaconsComponent.getQMQuickEvent();
        // Keyed by Bluetooth address; each value is the set of BeaconEvents built for that
        // physical beacon, one per linked entity. Both the map and each inner set are synchronized
        // wrappers, and stop() also locks them explicitly while iterating, because iterating a
        // synchronized wrapper is not atomic.
        mFoundBeacons = Collections.synchronizedMap(new HashMap<String, Set<BeaconEvent>>());
        mReceiver = new BeaconBroadcastReceiver();
        // Checked before inject because injection and every later component, locale and logging
        // lookup goes through the quick event; the exception means the manager cannot be used.
        if(qmQuickEvent == null){
            throw new BeaconManagerException("no quick event for proximity manager");
        }
        qmQuickEvent.inject(this);
    }

    /**
     *  verifies if the application can work with beacons, consume beacon services,
     *  then registers tracking based on what beacons should be discoverable for the current
     *  services provided by this dralatix event
     *
     * @param context the context for this application
     */
    public void start(Context context) throws BeaconManagerException {
        // mContext is set only here and never cleared, so it marks that start has run once. Later
        // calls, including those the receiver makes on Bluetooth or location changes, keep the
        // first context.
        if (mContext == null) {
            // registered once: the receiver stops and starts scanning for the manager's lifetime
            mContext = context;
            registerBroadcastReceivers();
        }
        // These lookups run on every call so that a restart from the receiver sees the current
        // component map; either component is null when the quick event has no entry under that
        // key.
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        qmSessionCheckInComponent = (QMSessionCheckInComponent) qmQuickEvent.getQMComponentsByKey().get(QMSessionCheckInComponent.getComponentKey());
        qmDocumentsComponent = (QMDocumentsComponent) qmQuickEvent.getQMComponentsByKey().get(QMDocumentsComponent.getComponentKey());
        // A non-null mBeaconManager means the manager is already set up and bound, so repeated
        // start calls skip this block. Each failure branch resets the field to null before
        // throwing, so the next start, for example after the user turns Bluetooth on, runs the
        // checks again from scratch; a toast tells the user which requirement is missing.
        if(mBeaconManager == null){
            mBeaconManager = BeaconManager.getInstanceForApplication(mContext);
            try {
                if(!mBeaconManager.checkAvailability()){
                    mBeaconManager = null;
                    showAlertMessage(qmQuickEvent.getLocaler().getString(L.ALERT_BEACON_DISABLED));
                    throw new BeaconManagerException("Bluetooth turned off");
                }else if(!isLocationAvailable(context)){
                    mBeaconManager = null;
                    showAlertMessage(qmQuickEvent.getLocaler().getString(L.ALERT_LOCATION_DISABLED));
                    throw new BeaconManagerException("Location service turned off");
                }
            } catch (BleNotAvailableException e) {
                mBeaconManager = null;
                showAlertMessage(qmQuickEvent.getLocaler().getString(L.ALERT_BLUETOOTH_NOT_AVAILABLE));
                throw new BeaconManagerException("Bluetooth low energy not available",e);
            }
            // The periods are applied to the shared library instance; setBackgroundMode later
            // switches between the background and foreground pairs.
            mBeaconManager.setBackgroundBetweenScanPeriod(BETWEEN_SCAN_PERIOD_BG);
            mBeaconManager.setForegroundBetweenScanPeriod(BETWEEN_SCAN_PERIOD_FG);
            mBeaconManager.setBackgroundScanPeriod(SCAN_PERIOD_BG);
            mBeaconManager.setForegroundScanPeriod(SCAN_PERIOD_FG);
            mBeaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));
            // Binding is asynchronous: regions are monitored only once the library calls
            // onBeaconServiceConnect, and it reaches the app through this object's bindService and
            // getApplicationContext.
            mBeaconManager.bind(this);
            QL.tag(qmQuickEvent.getQMContext(),TAG).i("Started Beacon Manager");
            // Bus registration happens only inside this branch, which pairs it with the single
            // unregister in stop().
            QMEventBus.getInstance().register(this);
        }
        // The power saver is created once and kept across stop and start, because stop() leaves it
        // in place.
        if(mBackgroundPowerSaver == null){
            mBackgroundPowerSaver = new BackgroundPowerSaver(mContext);
        }
    }

    /**
     * stops scanning, unregisters the monitored beacon regions, cancels presented
     * notifications and clears the found beacons cache
     */
    public void stop() {
        // Order matters here: regions are unmonitored while the manager is still bound, then it
        // unbinds and drops the parser, and the reference is cleared so isScanning reports false
        // and the next start rebuilds everything.
        if(mBeaconManager != null){
            stopMonitoringBeaconRegions();
            mBeaconManager.unbind(this);
            mBeaconManager.getBeaconParsers().clear();
            mBeaconManager = null;
            QL.tag(qmQuickEvent.getQMContext(),TAG).i("Stopped Beacon Manager");
            QMEventBus.getInstance().unregister(this);
        }
        // A local NotificationManager is fetched from mContext, so cancelling works even if the
        // field was never set; it needs mContext from an earlier start call.
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Locks the map first, then each inner set, so every presented notification is cancelled
        // before the cache is emptied; only events with a positive notification id have one
        // showing.
        synchronized (mFoundBeacons) {
            for(Set<BeaconEvent> beacons : mFoundBeacons.values()){
                synchronized (beacons) {
                    for(BeaconEvent beacon : beacons){
                        if(beacon.getNotificationId() > 0){
                            mNotificationManager.cancel(beacon.getNotificationId());
                        }
                    }
                }
            }
            mFoundBeacons.clear();
        }
    }

    /**
     * Returns true when at least one enabled provider is GPS or network; any other enabled
     * provider does not count. start and the receiver use this result to decide whether scanning
     * may run.
     */
    private boolean isLocationAvailable(Context context){
        boolean provided = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> locationProviderNames = locationManager.getProviders(true);
        for(String name : locationProviderNames){
            if(name.equals(LocationManager.GPS_PROVIDER) || name.equals(LocationManager.NETWORK_PROVIDER)){
                provided = true;
                break;
            }
        }
        return provided;
    }

    /**
     * True only while a BeaconManager exists and the library still reports this consumer as bound;
     * after stop() the field is null, so this returns false.
     */
    public boolean isScanning(){
        return mBeaconManager != null && mBeaconManager.isBound(this);
    }

    /**
     * registers the receiver for beacon actions and bluetooth/location state changes
     */
    private void registerBroadcastReceivers() {
        // One receiver serves both the notification actions and the system Bluetooth and location
        // changes, which is why onReceive dispatches on the intent action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BEACON_YES);
        intentFilter.addAction(ACTION_BEACON_NO);
        intentFilter.addAction(ACTION_BEACON_IGNORE);
        intentFilter.addAction(ACTION_BEACON_CHECKIN);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * adds notifier to the active beacon manager
     * @param monitorNotifier the monitoring notifier
     * @param rangeNotifier the ranging notifier
     */
    void addBeaconNotifiers(MonitorNotifier monitorNotifier,RangeNotifier rangeNotifier){
        // Does nothing when no manager is bound; onBeaconServiceConnect passes this object for
        // both roles.
        if(mBeaconManager != null) {
            mBeaconManager.addMonitorNotifier(monitorNotifier);
            mBeaconManager.addRangeNotifier(rangeNotifier);
        }
    }

    /**
     *  handles beacon service connection, registers monitoring/ranging beacon regions
     */
    @Override
    public void onBeaconServiceConnect() {
        // Notifiers are attached only once the service is connected, and then every stored beacon
        // gets a monitoring region.
        addBeaconNotifiers(this, this);
        startMonitoringBeaconRegions();
        QL.tag(qmQuickEvent.getQMContext(),TAG).i("Beacon Manager Connected");
    }

    /**
     * gets a list of regions for monitoring, one per stored beacon.
     * @return a list of regions to monitor
     */
    List<Region> getBeaconRegions(){
        // Each stored beacon becomes a region named by its beacon id and matched only on its UUID,
        // with major and minor left null as wildcards, so any beacon broadcasting that UUID enters
        // it. A row that fails to load or parse is logged and skipped, so one bad UUID does not
        // block the rest; an empty table gives an empty list and nothing is monitored.
        List<Region> regions = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = qmBeaconsComponent.getBeaconDAO().getListingData();
            for(int x=0;x<cursor.getCount();x++) {
                QMBeacon beacon = null;
                try {
                    beacon = qmBeaconsComponent.getBeaconDAO().init(cursor, x);
                    Region region = new Region(beacon.getBeaconId(),Identifier.parse(beacon.getUuid()),null,null);
                    regions.add(region);
                } catch (Exception e) {
                    QL.tag(qmQuickEvent.getQMContext(),TAG).e("error adding region for beacon " + (beacon != null ? beacon.getName() : "at row " + x),e);
                }
            }
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        return regions;
    }

    /**
     * stopMonitoringBeaconRegions monitoring beacons and clear registered regions
     */
    public void stopMonitoringBeaconRegions(){
        // mCurrentRegions is cleared only after every region stopped; on a RemoteException the
        // list is left as it was, and startMonitoringBeaconRegions replaces it anyway.
        if(mCurrentRegions != null && mBeaconManager != null){
            try {
                for(Region region : mCurrentRegions){
                    mBeaconManager.stopMonitoringBeaconsInRegion(region);
                }
                mCurrentRegions.clear();
            } catch (RemoteException e) {
                QL.tag(qmQuickEvent.getQMContext(),TAG).e("Unable to unregister beacon ranges", e);
            }
        }
    }

    /**
     * registers the curent array of beacons and registers regions to monitor
     */
    public void startMonitoringBeaconRegions(){
        // Stopping first makes this repeatable: re-running after a data update swaps the old
        // regions for the current table without leaving stale ones monitored.
        if(mBeaconManager != null) {
            try {
                stopMonitoringBeaconRegions();
                mCurrentRegions = getBeaconRegions();
                for(Region region : mCurrentRegions) {
                    mBeaconManager.startMonitoringBeaconsInRegion(region);
                }
                QL.tag(qmQuickEvent.getQMContext(),TAG).d("Beacon Regions Registered");
            } catch (RemoteException e) {
                QL.tag(qmQuickEvent.getQMContext(),TAG).e("unable to register beacon ranges",e);
            }
        }
    }

    @Subscribe
    public void onBeaconUpdateRegions(QMBeaconUpdateRegionsEvent event){
        // Runs when the event bus posts a region update; the cache is emptied so beacons already
        // seen are looked up again against the new links on their next ranging pass.
        mFoundBeacons.clear();
        startMonitoringBeaconRegions();
    }

    /**
     * toggles the beacon manager background mode for enabling/disabling the power saver
     * @param value true to enable background mode, false to disable it
     */
    public void setBackgroundMode(boolean value){
        // Ignored when no manager is bound; switches the library between the background and
        // foreground scan periods set in start().
        if(mBeaconManager != null) {
            mBeaconManager.setBackgroundMode(value);
        }
    }

    /**
     * BeaconConsumer callbacks through which the library binds its scanning service, using the
     * context saved in start().
     */
    @Override
    public Context getApplicationContext() {
        return mContext;
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        if(serviceConnection != null){
            try{
                mContext.unbindService(serviceConnection);
            }catch(Exception e){
                QL.tag(qmQuickEvent.getQMContext(),TAG).e(e.getMessage(),e);
            }
        }
    }

    /**
     * Exceptions are logged and reported as false, so a failed bind means onBeaconServiceConnect
     * is never called and no region is monitored.
     */
    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int flags) {
        if(serviceConnection != null){
            try{
                return mContext.bindService(intent,serviceConnection,flags);
            }catch(Exception e){
                QL.tag(qmQuickEvent.getQMContext(),TAG).e(e.getMessage(),e);
            }
        }
        return false;
    }

    /**
     *  does a lookup match against the ibeacon and displays an optional card with the result
     *  beacons to add result (and associated documents) to
     *  @param beacons the Beacon to scan
     */
    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        // The attendee id is read once per callback and shared by every beacon in it; a failure
        // for one beacon is logged and the loop moves on to the next.
        if(qmBeaconsComponent != null && qmQuickEvent != null) {
            String attendeeId = qmQuickEvent.getQMUserManager().getUserAttendeeId();
            for (Beacon beacon : beacons) {
                // load data for found beacon
                try {
                    handleBeacon(attendeeId, beacon);
                }catch(BeaconManagerException e){
                    QL.tag(qmQuickEvent.getQMContext(),TAG).e(e.getMessage(),e);
                }
            }
        }
    }

    /**
     * triggered when a beacon event is traveling from one proximity to another
     */
    @Override
    public void onBeaconRangeChange(BeaconEvent beacon, DetectionRange oldDetectionRange, DetectionRange newDetectionRange){
        // The event's own configured detection range decides, through isEntering, whether the
        // old-to-new change counts as entering; only then is the event told to notify with this
        // manager.
        if(beacon != null && beacon.getDetectionRange().isEntering(oldDetectionRange,newDetectionRange)) {
            beacon.notify(this,true);
            QL.tag(qmQuickEvent.getQMContext(),TAG).i("Beacon Enter Event");
        }
    }


    /**
     * Returns true whenever the address already has cached events, even if all of them are ignored
     * or already notified, so handleBeacon skips the database lookup. For example, a beacon first
     * seen on one pass is looked up and cached; on the next pass only its still-eligible events
     * get the new distance.
     */
    boolean handleCachedBeacon(Beacon beacon){
        boolean found = false;
        if(beacon != null && mFoundBeacons.containsKey(beacon.getBluetoothAddress())) {
            Set<BeaconEvent> beacons = mFoundBeacons.get(beacon.getBluetoothAddress());
            for(BeaconEvent beaconEvent : beacons) {
                if (!beaconEvent.isIgnored() && beaconEvent.getNotificationId() <= 0) {
                    beaconEvent.updateDistance(beacon.getDistance());
                }
            }
            found = true;
        }
        return found;
    }

    /**
     * looks up an entity for a beacon, checks if the beacon was permanently ignored by the user,
     * then attempts to create a new BeaconEvent for the entity.
     * @param beacon the beacon that was detected
     */
    void handleBeacon(String attendeeId, Beacon beacon) throws BeaconManagerException{
        // Links are found by the beacon's three identifiers, which for the iBeacon layout are
        // UUID, major and minor. Query and row errors are wrapped and rethrown for
        // didRangeBeaconsInRegion to log, and the cursor is closed either way. If no link yields
        // an event, nothing is cached for the address, so the lookup repeats on every ranging
        // pass.
        if(qmBeaconsComponent != null && beacon != null) {
            if(!handleCachedBeacon(beacon)){
                Cursor cursor = null;
                try {
                    cursor = qmBeaconsComponent.getBeaconEntityLinkDAO().getBeaconEntitiesForIdentifiers(beacon.getId1(), beacon.getId2(), beacon.getId3());
                    for (int x = 0; x < cursor.getCount(); x++) {
                        QMBeaconEntityLink qmBeaconEntityLink = qmBeaconsComponent.getBeaconEntityLinkDAO().init(cursor, x);
                        // Permanently ignored links are skipped before any event is built, so they
                        // never reach the cache.
                        if(!isPermanantlyIgnoringBeacon(attendeeId,qmBeaconEntityLink.getBeaconEntityLinkId())) {
                            handleBeaconEntity(attendeeId, beacon, qmBeaconEntityLink);
                        }
                    }
                } catch (Exception e) {
                    throw new BeaconManagerException(e);
                } finally{
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * Errors are logged per link, so one failing entity does not stop the others on the same
     * beacon. The event is cached before its first distance update.
     */
    private void handleBeaconEntity(String attendeeId, Beacon beacon,QMBeaconEntityLink qmBeaconEntityLink) {
        try {
            BeaconEvent beaconEvent = createBeaconEvent(attendeeId,beacon,qmBeaconEntityLink);
            if(beaconEvent != null){
                addBeaconEvent(beaconEvent);
                beaconEvent.updateDistance(beacon.getDistance());
            }
        } catch (Exception e) {
            QL.tag(qmQuickEvent.getQMContext(),TAG).e(e.getMessage(),e);
        }
    }

    /**
     * Removing and then adding swaps in the new object even when an equal event is already
     * present, because HashSet.add keeps the existing element on a duplicate.
     */
    private void addBeaconEvent(BeaconEvent beaconEvent){
        Set<BeaconEvent> beaconEvents;
        if(mFoundBeacons.containsKey(beaconEvent.getBluetoothAddress())){
            beaconEvents = mFoundBeacons.get(beaconEvent.getBluetoothAddress());
        }else{
            beaconEvents = Collections.synchronizedSet(new HashSet<BeaconEvent>());
            mFoundBeacons.put(beaconEvent.getBluetoothAddress(), beaconEvents);
        }
        if (beaconEvents.contains(beaconEvent)) {
            beaconEvents.remove(beaconEvent);
        }
        beaconEvents.add(beaconEvent);
    }

    /**
     * Resolves the link's entity name to a configured component; only a BeaconsComponent can build
     * an event, and a null event or any other component type raises BeaconManagerException, which
     * handleBeaconEntity logs. It returns null without error when the quick event has no
     * components by name. The event gets the physical address, attendee, ids and the stored
     * beacon's parsed detection range, and registers this manager through addRangeHandler.
     */
    BeaconEvent createBeaconEvent(String attendeeId, Beacon beacon, QMBeaconEntityLink qmBeaconEntityLink) throws BeaconManagerException{
        BeaconEvent beaconEvent = null;
        if(qmBeaconsComponent != null && qmBeaconEntityLink != null && qmQuickEvent != null) {
            if(qmQuickEvent.getQMComponentsByName().size() != 0){
                QMBeacon storedBeacon = null;
                try {
                    storedBeacon = qmBeaconsComponent.getBeaconDAO().getBeaconFromId(qmBeaconEntityLink.getBeaconId());
                    DetectionRange detectionRange = DetectionRange.parse(storedBeacon.getDetectionRange());
                    QMComponent qmComponent = qmQuickEvent.getQMComponentsByName().get(qmBeaconEntityLink.getEntityName());
                    if(qmComponent instanceof BeaconsComponent) {
                        BeaconsComponent beaconsComponent = (BeaconsComponent) qmComponent;
                        beaconEvent = beaconsComponent.getBeaconEvent(mContext, qmBeaconsComponent, qmBeaconEntityLink.getEntityId(),mComponentNavigator);
                        if(beaconEvent != null) {
                            beaconEvent.setBluetoothAddress(beacon.getBluetoothAddress());
                            beaconEvent.setAttendeeId(attendeeId);
                            beaconEvent.setBeaconId(qmBeaconEntityLink.getBeaconId());
                            beaconEvent.setBeaconEntityLinkId(qmBeaconEntityLink.getBeaconEntityLinkId());
                            beaconEvent.setDetectionRange(detectionRange);
                            beaconEvent.addRangeHandler(this);
                        }else{
                            throw new BeaconManagerException(qmBeaconEntityLink.getEntityName() + " does not have an beacon event " + qmBeaconEntityLink.getEntityId());
                        }
                    }else{
                        throw new BeaconManagerException("component '"+qmBeaconEntityLink.getEntityName()+"' is not a beacon component");
                    }
                }finally{
                    // The stored beacon is invalidated on every path, including when parsing or
                    // component lookup throws, once its range has been read.
                    if(storedBeacon != null) {
                        storedBeacon.invalidate();
                    }
                }
            }
        }
        return beaconEvent;
    }

    /**
     * verifies if the beacon is being ignored by the user permanently
     * @param beaconEntityLinkId the beacon to verify ignore flag
     * @return true if the beacon is permanetly ignored
     */
    boolean isPermanantlyIgnoringBeacon(String attendeeId, String beaconEntityLinkId) {
        // A permanent ignore is recorded as a row for the attendee and link pair, and exists()
        // gives the answer. An empty link id or a missing quick event returns false, so such links
        // are never treated as ignored. The record is invalidated in finally after its result is
        // read.
        QMMyBeaconEntityLink myBeaconEntityLink = null;
        try {
            if (qmQuickEvent != null && !TextUtils.isEmpty(beaconEntityLinkId)) {
                myBeaconEntityLink = qmBeaconsComponent.getMyBeaconEntityLinkDAO().getMyBeaconEntityLink(attendeeId, beaconEntityLinkId);
                return myBeaconEntityLink.exists();
            }
            return false;
        }finally{
            if(myBeaconEntityLink != null) {
                myBeaconEntityLink.invalidate();
            }
        }
    }

    /**
     * starts ranging beacons when a region is entered
     * @param region first entered region
     */
    @Override
    public void didEnterRegion(Region region) {
        // Monitoring alone reports only entry and exit; ranging is started per region on entry so
        // didRangeBeaconsInRegion receives distances, and didExitRegion stops it again.
        if(mBeaconManager != null && region != null) {
            try {
                mBeaconManager.startRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                QL.tag(qmQuickEvent.getQMContext(),TAG).e("unable to start ranging beacons in region", e);
            }
        }
    }

    /**
     * stops ranging beacons when a region is exited
     * @param region exited region
     */
    @Override
    public void didExitRegion(Region region) {
        if(mBeaconManager != null && region != null) {
            try {
                mBeaconManager.stopRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                QL.tag(qmQuickEvent.getQMContext(),TAG).e("unable to stop ranging beacons in region", e);
            }
        }
    }

    /**
     * noop
     */
    @Override
    public void didDetermineStateForRegion(int state, Region region) {
    }

    /**
     * sets a beacon should be permanently ignored
     * @param beacon the beaconvent to permanently ignore
     */
    void ignoreBeaconEvent(BeaconEvent beacon){
        // Fetches the record for the attendee and link, fills it in and saves it, which
        // isPermanantlyIgnoringBeacon then finds. The timestamp is stored in whole seconds since
        // the Unix epoch. The in-memory flag is set only after save succeeds, so a failed save
        // leaves the event able to show again.
        QMMyBeaconEntityLink myBeaconEntityLink = null;
        try {
            myBeaconEntityLink = qmBeaconsComponent.getMyBeaconEntityLinkDAO().getMyBeaconEntityLink(beacon.getAttendeeId(),beacon.getBeaconEntityLinkId());
            myBeaconEntityLink.setAttendeeId(beacon.getAttendeeId());
            myBeaconEntityLink.setMyBeaconEntityLinksId(beacon.getBeaconEntityLinkId());
            myBeaconEntityLink.setTimestamp((int) (System.currentTimeMillis() / 1000L));
            myBeaconEntityLink.save();
            beacon.setIgnorePermanently(true);
        }catch(Exception e){
            QL.tag(qmQuickEvent.getQMContext(),TAG).e("Unable to set beacon displayed", e);
        }
    }

    /**
     * fetch the beacon event for the beaconentitylink
     *  @param address the mac address of the beacon
     * @param entityId the entity id of the beacon
     * @return the beacon event
     */
    BeaconEvent getCachedBeaconNotification(String address, String entityId){
        // entityId is compared against each event's beacon entity link id; the first match for the
        // address is returned, or null when the address or link is not cached, for example after
        // stop or a region update emptied the cache.
        if(mFoundBeacons.containsKey(address)) {
            for(BeaconEvent beaconEvent : mFoundBeacons.get(address)){
                if(TextUtils.equals(beaconEvent.getBeaconEntityLinkId(), entityId)) {
                    return beaconEvent;
                }
            }
        }
        return null;
    }

    @Subscribe
    public void onSessionCheckInSuccess(QMBeaconCheckinFinishEvent checkinFinishEvent){
        // When a check-in started from a beacon finishes, the matching cached event is flagged as
        // permanently ignored in memory only; no record is saved, so the flag goes away when the
        // cache is cleared.
        String beaconAddress = checkinFinishEvent.getIntent().getStringExtra(EXTRA_BEACON_ADDRESS);
        String beaconEntityId = checkinFinishEvent.getIntent().getStringExtra(EXTRA_BEACON_ENTITY_ID);
        BeaconEvent beaconEvent = getCachedBeaconNotification(beaconAddress, beaconEntityId);
        if(beaconEvent != null){
            beaconEvent.setIgnorePermanently(true);
        }
    }

    /**
     * shows a check-in notification for the cached beacon event the alert refers to
     * @param sessionCheckInAlert the check-in alert to present
     */
    @Subscribe
    public void onSessionCheckInAlert(QMBeaconCheckInAlert sessionCheckInAlert){
        // An ABANDON status posts nothing; any other status posts a notification for the cached
        // event the alert's intent points to, under the id from createNotificationId.
        if(sessionCheckInAlert != null && sessionCheckInAlert.getStatus() != CheckInStatus.ABANDON) {
            String beaconAddress = sessionCheckInAlert.getIntent().getStringExtra(EXTRA_BEACON_ADDRESS);
            String beaconEntityId = sessionCheckInAlert.getIntent().getStringExtra(EXTRA_BEACON_ENTITY_ID);
            BeaconEvent beaconEvent = getCachedBeaconNotification(beaconAddress, beaconEntityId);
            if(beaconEvent != null) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
                builder.setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setWhen(0)
                        .setShowWhen(false)
                        .setSmallIcon(R.drawable.icon_notification)
                        .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                        .setGroup(QMBeaconsComponent.getComponentKey())
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(sessionCheckInAlert.getMessage()).setBigContentTitle(sessionCheckInAlert.getTitle()))
                        .setLocalOnly(true)
                        .setOnlyAlertOnce(true)
                        .setContentTitle(sessionCheckInAlert.getTitle())
                        .setContentText(sessionCheckInAlert.getMessage());
                //broadcast for clicking the builder
                Intent cancelIntent = new Intent(ACTION_BEACON_NO);
                // The event's extras are copied so the receiver can look the event up again from
                // the broadcast.
                cancelIntent.putExtras(beaconEvent.getExtras());
                PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(mContext, BROADCAST_BEACON_NO + beaconEvent.hashCode(), cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // With PROCEED, tapping the body or the OK button sends YES carrying the alert's
                // intent under EXTRA_BEACON_INTENT, while Cancel or dismissing sends NO. Any other
                // non-abandon status gets a notification where both tap and dismiss send NO.
                if(sessionCheckInAlert.getStatus() == CheckInStatus.PROCEED) {
                    //broadcast for clicking "yes" button
                    Intent proceedIntent = sessionCheckInAlert.getIntent();
                    Intent broadcastIntent = new Intent(ACTION_BEACON_YES);
                    broadcastIntent.putExtras(beaconEvent.getExtras());
                    broadcastIntent.putExtra(EXTRA_BEACON_INTENT, proceedIntent);
                    PendingIntent proceedPendingIntent = PendingIntent.getBroadcast(mContext, BROADCAST_BEACON_YES + beaconEvent.hashCode(), broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.addAction(0, sessionCheckInAlert.getOk(), proceedPendingIntent);
                    builder.addAction(0, sessionCheckInAlert.getCancel(), cancelPendingIntent);
                    builder.setDeleteIntent(cancelPendingIntent);
                    builder.setContentIntent(proceedPendingIntent);
                }else{
                    builder.setContentIntent(cancelPendingIntent);
                    builder.setDeleteIntent(cancelPendingIntent);
                }
                mNotificationManager.notify(beaconEvent.createNotificationId(), builder.build());
            }
        }
    }


    /**
     * Long toast through the saved context, used to report Bluetooth and location availability.
     */
    private void showAlertMessage(String message){
        ActivityUtility.showLongToastMessage(mContext, message);
    }

    /**
     * broadcast receiver for notification button clicks and bluetooth/location state changes
     */
    private class BeaconBroadcastReceiver extends BroadcastReceiver{

        /**
         * Dispatches on the action: location changes, Bluetooth changes, and otherwise the
         * notification actions for a cached event.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Location switched on restarts scanning through start, which still checks Bluetooth
            // first; switched off stops scanning and cancels shown notifications.
            if (TextUtils.equals(action, LocationManager.PROVIDERS_CHANGED_ACTION)){
                if(isLocationAvailable(context)){
                    showAlertMessage(qmQuickEvent.getLocaler().getString(L.ALERT_LOCATION_ENABLED));
                    try {
                        start(mContext);
                    } catch (BeaconManagerException e) {
                        QL.tag(qmQuickEvent.getQMContext(),qmBeaconsComponent.getName()).e(e.getMessage(),e);
                    }
                }else{
                    showAlertMessage(qmQuickEvent.getLocaler().getString(L.ALERT_LOCATION_DISABLED));
                    stop();
                }
            }else if (TextUtils.equals(action, BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields -1, which matches no case; the transitional states are
                // ignored, so only the settled off and on states stop or start scanning.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,-1);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        showAlertMessage(qmQuickEvent.getLocaler().getString(L.ALERT_BEACON_DISABLED));
                        stop();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        showAlertMessage(qmQuickEvent.getLocaler().getString(L.ALERT_BEACON_ENABLED));
                        try {
                            start(mContext);
                        } catch (BeaconManagerException e) {
                            QL.tag(qmQuickEvent.getQMContext(),qmBeaconsComponent.getName()).e(e.getMessage(),e);
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                }
            }else {
                // YES, NO, IGNORE and CHECKIN broadcasts all land here; CHECKIN gets the shared
                // steps below but matches none of the three branches.
                String beaconAddress = intent.getStringExtra(EXTRA_BEACON_ADDRESS);
                String beaconId = intent.getStringExtra(EXTRA_BEACON_ID);
                String beaconEntityId = intent.getStringExtra(EXTRA_BEACON_ENTITY_ID);
                BeaconEvent beaconEvent = getCachedBeaconNotification(beaconAddress, beaconEntityId);
                if (beaconEvent != null) {
                    // Whatever the button, the shown notification is removed and the event is put
                    // on a temporary ignore before the button-specific handling.
                    if (beaconEvent.getNotificationId() > 0) {
                        mNotificationManager.cancel(beaconEvent.getNotificationId());
                    }
                    beaconEvent.clearNotificationId();
                    beaconEvent.setIgnoreTemporarily(1);

                    // The stored beacon is loaded only for the reports below and invalidated after
                    // the branches run.
                    QMBeacon beacon = qmBeaconsComponent.getBeaconDAO().getBeaconFromId(beaconId);

                    // user has chosen to ignore the beacon permanently
                    if (TextUtils.equals(action, ACTION_BEACON_IGNORE)) {
                        // A report is sent, the ignore is saved for the attendee, then a follow-up
                        // toast names the linked document if there is one.
                        qmBeaconsComponent.reportDocumentNotification(beaconEvent.getTargetObjectId(),beacon, QMBeaconNetworkHelper.BeaconAction.DontShowAgainButton);
                        ignoreBeaconEvent(beaconEvent);
                        getDocumentComponentInfoForUser(L.LABEL_DOCUMENT_FOLLOW_UP_MESSAGE, beaconEvent.getTargetObjectId());
                        // user has accepted: check in or open the beacon event's own entity intent
                    } else if (TextUtils.equals(action, ACTION_BEACON_YES)) {
                        // The nested intent is the one the check-in alert carried; its action
                        // decides between finishing the check-in with the code from the outer
                        // intent and opening the event's own entity intent.
                        Intent broadcastIntent = intent.getParcelableExtra(EXTRA_BEACON_INTENT);
                        if (TextUtils.equals(broadcastIntent.getAction(), ACTION_BEACON_CHECKIN)) {
                            qmBeaconsComponent.reportCheckinNotification(beaconEvent.getTargetObjectId(),beacon, QMBeaconNetworkHelper.BeaconAction.CheckInButton);
                            String checkinCode = intent.getStringExtra(EXTRA_BEACON_CHECKIN_CODE);
                            if(qmSessionCheckInComponent != null) {
                                qmSessionCheckInComponent.finishCheckin(checkinCode, broadcastIntent);
                            }
                        } else {
                            qmBeaconsComponent.reportDocumentNotification(beaconEvent.getTargetObjectId(),beacon, QMBeaconNetworkHelper.BeaconAction.YesButton);
                            mContext.startActivity(beaconEvent.getEntityIntent());
                        }
                        // user has clicked the 'later' button, show a toast
                    } else if (TextUtils.equals(action, ACTION_BEACON_NO)) {
                        // Session check-in events get a follow-up naming the session; every other
                        // event is treated as a document.
                        if(beaconEvent instanceof SessionCheckInEvent){
                            qmBeaconsComponent.reportCheckinNotification(beaconEvent.getTargetObjectId(),beacon, QMBeaconNetworkHelper.BeaconAction.CancelButton);
                            getSessionCheckInComponentInfoForUser(L.LABEL_SESSION_CHECK_IN_FOLLOW_UP_MESSAGE, beaconEvent.getTargetObjectId());
                        }else{
                            qmBeaconsComponent.reportDocumentNotification(beaconEvent.getTargetObjectId(), beacon, QMBeaconNetworkHelper.BeaconAction.NoButton);
                            getDocumentComponentInfoForUser(L.LABEL_DOCUMENT_FOLLOW_UP_MESSAGE, beaconEvent.getTargetObjectId());
                        }
                    }
                    beacon.invalidate();
                }
            }
        }

        /**
         * Formats the localized message with the object title and the component name and shows it
         * as a toast.
         */
        private void showUserMessage(L stringKey,String entityObjectName,String entityComponentName){
            ActivityUtility.showSmartToastMessage(mContext, qmQuickEvent.getLocaler().getString(stringKey, entityObjectName, entityComponentName));
        }

        /**
         * Shows the follow-up only when the documents component is configured and the event's
         * target object id names an existing document.
         */
        private void getDocumentComponentInfoForUser(L stringKey, String objectId){
            if(qmDocumentsComponent.isConfigured()) {
                final DocumentDAO documentDAO = qmDocumentsComponent.getDocumentDAO();
                QMDocument associatedDocument = documentDAO.init(objectId);
                if(associatedDocument.exists()){
                    showUserMessage(stringKey,associatedDocument.getTitle(),qmDocumentsComponent.getName());
                }
            }
        }

        /**
         * Shows the follow-up only when the check-in component is configured and the target object
         * id names an existing event.
         */
        private void getSessionCheckInComponentInfoForUser(L stringKey,String objectId){
            if(qmSessionCheckInComponent.isConfigured()) {
                final EventDAO eventDAO = qmSessionCheckInComponent.getEventDAO();
                QMEvent associatedEvent = eventDAO.init(objectId);
                if(associatedEvent.exists()){
                    showUserMessage(stringKey,associatedEvent.getTitle(),qmSessionCheckInComponent.getName());
                }
            }
        }
    }
}
