package com.mitebex.apex.dao.hibernate.types;

import com.mitebex.apex.model.TeamType;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.hibernate.engine.spi.SharedSessionContractImplementor;

/**
 * Maps a team type to its name in a text column; a query may give the type by its name, as the team filter
 * (TeamServiceImpl.filterTeams) does.
 */
public class TeamTypeUserType extends EnumNameUserType<TeamType> {

    public TeamTypeUserType() {
        super(TeamType.class);
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
        throws SQLException {
        // A String is turned into its TeamType first. An unknown name throws
        // IllegalArgumentException before anything is bound.
        super.nullSafeSet(st, value instanceof String ? TeamType.valueOf((String) value) : value, index, session);
    }
}
