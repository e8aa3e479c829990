package com.mitebex.apex.dao;

import com.mchange.v2.c3p0.AbstractConnectionCustomizer;

import java.sql.Connection;

/**
 * c3p0 calls this customizer, registered by class name on the pool, when a connection is checked
 * out of or into the pool; it hands the connection to the {@link AlarmPointDataSource} of that
 * pool (found by the pool's identity token) when that data source tracks its connections.
 */
public class AlarmPointConnectionCustomizer extends AbstractConnectionCustomizer {

    /**
     * c3p0 calls this and onCheckIn for each connection moving out of or into the pool. This class
     * keeps no state, so all tracking lives in the data source.
     */
    @Override
    public void onCheckOut(Connection c, String parentDataSourceIdentityToken) {
        AlarmPointDataSource dataSource = trackingDataSource(parentDataSourceIdentityToken);
        if (dataSource != null) {
            dataSource.trackCheckOut(c);
        }
    }

    @Override
    public void onCheckIn(Connection c, String parentDataSourceIdentityToken) {
        AlarmPointDataSource dataSource = trackingDataSource(parentDataSourceIdentityToken);
        if (dataSource != null) {
            dataSource.trackCheckIn(c);
        }
    }

    /**
     * Null when the token names no registered data source, or that data source does not track
     * usage. Untracked pools then cost only a map look-up.
     */
    private static AlarmPointDataSource trackingDataSource(String identityToken) {
        AlarmPointDataSource dataSource = AlarmPointDataSource.REGISTRY.get(identityToken);
        return dataSource != null && dataSource.isTrackConnectionUsage() ? dataSource : null;
    }
}
