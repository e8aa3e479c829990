/*
 * Maps an enum to a VARCHAR column by constant name; a subclass only passes its enum class to the
 * constructor. Reading trims the column text before the lookup, and writing stores name() as it
 * is.
 */
package com.mitebex.apex.dao.hibernate.types;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.engine.spi.SharedSessionContractImplementor;

/**
 * An enum constant stored by its name in a text column.
 */
abstract class EnumNameUserType<E extends Enum<E>> extends ImmutableUserType {

    private final Class<E> enumClass;

    EnumNameUserType(Class<E> enumClass) {
        this.enumClass = enumClass;
    }

    @Override
    public int[] sqlTypes() {
        return new int[] {Types.VARCHAR};
    }

    @Override
    public Class<?> returnedClass() {
        return enumClass;
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
        throws SQLException {
        String name = rs.getString(names[0]);
        // Trimming lets padded text still resolve. A name that matches no constant makes
        // Enum.valueOf throw IllegalArgumentException.
        return name == null ? null : Enum.valueOf(enumClass, name.trim());
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
        throws SQLException {
        if (value == null) {
            st.setNull(index, Types.VARCHAR);
        } else {
            // cast throws ClassCastException for a value of another class rather than writing an
            // unrelated name.
            st.setString(index, enumClass.cast(value).name());
        }
    }
}
