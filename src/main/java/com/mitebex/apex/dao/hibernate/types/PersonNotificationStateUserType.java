/*
 * Maps a PersonNotificationState to a VARCHAR column through getName(), not through an enum name.
 * Reading scans every state for one whose name equals the column text, and writing stores that
 * same name, so both directions agree.
 */
package com.mitebex.apex.dao.hibernate.types;

import com.mitebex.apex.model.notifications.person.PersonNotificationState;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.engine.spi.SharedSessionContractImplementor;

/**
 * A {@link PersonNotificationState} stored by its name (the state's class name, as PersonNotificationState.getActiveStates
 * lists them).
 */
public class PersonNotificationStateUserType extends ImmutableUserType {

    @Override
    public int[] sqlTypes() {
        return new int[] {Types.VARCHAR};
    }

    @Override
    public Class<?> returnedClass() {
        return PersonNotificationState.class;
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
        throws SQLException {
        String name = rs.getString(names[0]);
        for (PersonNotificationState state : PersonNotificationState.values()) {
            // The state's name is the receiver of equals, so a SQL null matches no state. Both
            // null and an unknown name return null instead of throwing.
            if (state.getName().equals(name)) {
                return state;
            }
        }
        return null;
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
        throws SQLException {
        if (value == null) {
            st.setNull(index, Types.VARCHAR);
        } else {
            // The cast throws ClassCastException for any value that is not a
            // PersonNotificationState.
            st.setString(index, ((PersonNotificationState) value).getName());
        }
    }
}
