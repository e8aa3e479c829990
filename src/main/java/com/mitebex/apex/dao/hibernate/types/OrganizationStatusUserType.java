package com.mitebex.apex.dao.hibernate.types;

import com.mitebex.apex.model.location.OrganizationStatus;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.engine.spi.SharedSessionContractImplementor;

/**
 * An {@link OrganizationStatus} stored by its name.
 */
public class OrganizationStatusUserType extends ImmutableUserType {

    @Override
    public int[] sqlTypes() {
        return new int[] {Types.VARCHAR};
    }

    @Override
    public Class<?> returnedClass() {
        return OrganizationStatus.class;
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
        throws SQLException {
        String name = rs.getString(names[0]);
        return name == null ? null : OrganizationStatus.valueOf(name.trim());
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
        throws SQLException {
        if (value == null) {
            st.setNull(index, Types.VARCHAR);
        } else {
            st.setString(index, ((OrganizationStatus) value).name());
        }
    }
}
