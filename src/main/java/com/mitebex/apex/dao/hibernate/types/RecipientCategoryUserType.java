package com.mitebex.apex.dao.hibernate.types;

import com.quabelor.domain.recipient.RecipientCategory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.engine.spi.SharedSessionContractImplementor;

/**
 * Maps a recipient category to its name in a text column.
 */
public class RecipientCategoryUserType extends ImmutableUserType {

    @Override
    public int[] sqlTypes() {
        return new int[] {Types.VARCHAR};
    }

    @Override
    public Class<?> returnedClass() {
        return RecipientCategory.class;
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
        throws SQLException {
        String name = rs.getString(names[0]);
        return name == null ? null : RecipientCategory.valueOf(name.trim());
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
        throws SQLException {
        if (value == null) {
            st.setNull(index, Types.VARCHAR);
        } else {
            st.setString(index, ((RecipientCategory) value).name());
        }
    }
}
