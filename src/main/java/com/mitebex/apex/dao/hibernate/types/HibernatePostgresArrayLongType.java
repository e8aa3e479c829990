/*
 * Converts between a Java List of Long and a PostgreSQL bigint array column. Reading copies each
 * element into a new list and keeps SQL nulls as null. Writing takes either a Collection or an
 * Object array and builds a bigint array through the statement's connection. The type is declared
 * mutable, so deepCopy hands Hibernate a separate list.
 */
package com.mitebex.apex.dao.hibernate.types;

import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.hibernate.engine.spi.SharedSessionContractImplementor;

/**
 * A list of longs stored as a PostgreSQL bigint[] (e.g. the recipient ids passed to
 * retrieve_members).
 */
public class HibernatePostgresArrayLongType extends ImmutableUserType {

    @Override
    public int[] sqlTypes() {
        return new int[] {Types.ARRAY};
    }

    @Override
    public Class<?> returnedClass() {
        return List.class;
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
        throws SQLException {
        Array array = rs.getArray(names[0]);
        if (array == null) {
            return null;
        }
        List<Long> values = new ArrayList<>();
        // The driver's array may hold any Number class, so each element is widened through
        // longValue.
        for (Object value : (Object[]) array.getArray()) {
            values.add(value == null ? null : ((Number) value).longValue());
        }
        return values;
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
        throws SQLException {
        if (value == null) {
            st.setNull(index, Types.ARRAY);
        } else {
            Object[] values = value instanceof Collection ? ((Collection<?>) value).toArray() : (Object[]) value;
            // The type name "bigint" makes the database receive a bigint[]. A value that is
            // neither a Collection nor an Object[] throws ClassCastException.
            st.setArray(index, st.getConnection().createArrayOf("bigint", values));
        }
    }

    @Override
    public Object deepCopy(Object value) {
        // A new ArrayList keeps Hibernate's snapshot apart from the entity's list, so later
        // changes to the entity's list show up as differences.
        return value == null ? null : new ArrayList<>(value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value));
    }

    @Override
    public boolean isMutable() {
        return true;
    }
}
