package com.dralatix.conference.beacons.model;

/**
 * How near a beacon is, nearest first. A beacon's configured range holds itself and the nearer
 * ranges.
 */
public enum DetectionRange {
    IMMEDIATE, NEAR, FAR;

    public static DetectionRange parse(double distance) {
        if (distance < 0.5) {
            return IMMEDIATE;
        }
        return distance < 3 ? NEAR : FAR;
    }

    public static DetectionRange parse(String name) {
        return valueOf(name);
    }

    private boolean holds(DetectionRange range) {
        return range != null && range.ordinal() <= ordinal();
    }

    /**
     * true when the newly measured range lies within this configured range and the old one did
     * not, or when an unchanged range is reported again after the event expired
     */
    public boolean isEntering(DetectionRange old, DetectionRange range) {
        return holds(range) && (old == range || !holds(old));
    }
}
