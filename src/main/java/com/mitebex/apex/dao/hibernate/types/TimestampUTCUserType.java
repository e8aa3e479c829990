/*
 * Keeps dates in a TIMESTAMP column as UTC time whatever the JVM's default time zone, by passing a
 * UTC calendar on both read and write. INSTANCE wraps the type as a Hibernate Type for binding
 * query parameters. Date is mutable, so deepCopy returns a new Date.
 */
package com.mitebex.apex.dao.hibernate.types;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.type.CustomType;
import org.hibernate.type.Type;

/**
 * A date stored as a timestamp in UTC, whatever the time zone of the JVM.
 */
public class TimestampUTCUserType extends ImmutableUserType {

    /** This user type as a Hibernate type, e.g. to bind a query parameter. */
    public static final Type INSTANCE = new CustomType(new TimestampUTCUserType());

    private static Calendar utc() {
        // A new calendar for each call means concurrent reads and writes never share one mutable
        // Calendar.
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public int[] sqlTypes() {
        return new int[] {Types.TIMESTAMP};
    }

    @Override
    public Class<?> returnedClass() {
        return Date.class;
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
        throws SQLException {
        // With the UTC calendar, a stored 12:00 is read as 12:00 UTC, so a JVM at UTC+2 sees that
        // instant as 14:00 local time.
        Timestamp timestamp = rs.getTimestamp(names[0], utc());
        return timestamp == null ? null : new Date(timestamp.getTime());
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
        throws SQLException {
        if (value == null) {
            st.setNull(index, Types.TIMESTAMP);
        } else {
            // The instant is written as UTC time, so the same Date stores the same column text on
            // any server.
            st.setTimestamp(index, new Timestamp(((Date) value).getTime()), utc());
        }
    }

    @Override
    public Object deepCopy(Object value) {
        // The copy keeps Hibernate's snapshot separate from the entity's Date, so changes made
        // through setTime are still seen as changes.
        return value == null ? null : new Date(((Date) value).getTime());
    }

    @Override
    public boolean isMutable() {
        return true;
    }
}
