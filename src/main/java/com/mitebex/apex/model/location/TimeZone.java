package com.mitebex.apex.model.location;

import java.util.Date;

/**
 * A time zone of the model, persisted by its id, that works wherever a {@link java.util.TimeZone}
 * is expected; it answers from the JVM's zone data for its id.
 */
public class TimeZone extends java.util.TimeZone {
    private static final long serialVersionUID = 1L;

    /**
     * All offset and daylight-saving queries go to this zone. It is replaced on every setID, so it
     * always matches getID.
     */
    private java.util.TimeZone zone;
    /** The row id of the zone in the database. */
    private long id;

    /**
     * Takes the JVM default zone's id at the moment of construction.
     */
    public TimeZone() {
        this(java.util.TimeZone.getDefault().getID());
    }

    public TimeZone(String id) {
        // Goes through setID so the delegate zone is set.
        setID(id);
    }

    /** The zone id, as the mapping stores it and the queries name it. */
    public String getName() {
        return getID();
    }

    public void setName(String name) {
        setID(name);
    }

    /** The JVM's default time zone. */
    public static TimeZone getDefault() {
        return new TimeZone(java.util.TimeZone.getDefault().getID());
    }

    @Override
    public void setID(String id) {
        super.setID(id);
        // java.util.TimeZone.getTimeZone gives GMT for an unknown id, so offsets become GMT's
        // while getID keeps the text given.
        zone = java.util.TimeZone.getTimeZone(id);
    }

    @Override
    public int getOffset(int era, int year, int month, int day, int dayOfWeek, int milliseconds) {
        return zone.getOffset(era, year, month, day, dayOfWeek, milliseconds);
    }

    @Override
    public int getOffset(long date) {
        return zone.getOffset(date);
    }

    @Override
    public void setRawOffset(int offsetMillis) {
        // Changes only the delegate; the next setID discards the change.
        zone.setRawOffset(offsetMillis);
    }

    @Override
    public int getRawOffset() {
        return zone.getRawOffset();
    }

    @Override
    public boolean useDaylightTime() {
        return zone.useDaylightTime();
    }

    @Override
    public boolean observesDaylightTime() {
        return zone.observesDaylightTime();
    }

    @Override
    public boolean inDaylightTime(Date date) {
        return zone.inDaylightTime(date);
    }

    @Override
    public int getDSTSavings() {
        return zone.getDSTSavings();
    }

    @Override
    public TimeZone clone() {
        TimeZone copy = (TimeZone) super.clone();
        // super.clone copies the field as it is, so the delegate is cloned too. Without this,
        // setRawOffset on the copy would change the original.
        copy.zone = (java.util.TimeZone) zone.clone();
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal by id alone, even if a raw offset was changed. A plain java.util.TimeZone is never
        // equal, and hashCode follows the same id.
        return obj instanceof TimeZone && getID().equals(((TimeZone) obj).getID());
    }

    @Override
    public int hashCode() {
        return getID().hashCode();
    }
}
