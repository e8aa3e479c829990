/*
 * Bulk-deletes signals older than a given number of days, and trigger suppressions whose root
 * request no longer matches any signal, using native SQL in the current session.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.SignalDAO;

import org.hibernate.SQLQuery;

public class SignalDAOImpl extends GenericDAOImpl implements SignalDAO {

	@Override
	public void purgeExpiredSignals( long archivePeriodDays ) {

		// Negative input is treated as its magnitude, so -30 purges the same rows as 30.
		archivePeriodDays = Math.abs( archivePeriodDays );
		String query = "DELETE FROM signals WHERE received_at < (CURRENT_TIMESTAMP - INTERVAL '" + archivePeriodDays + " DAYS') ";
		SQLQuery q = getSession().createSQLQuery( query );
		q.executeUpdate();
	}

	@Override
	public void purgeTriggerSuppression() {

		// Running this after purgeExpiredSignals also removes suppressions tied to the signals
		// that were just deleted.
		String query = "DELETE FROM trigger_suppressions WHERE root_request_uuid NOT IN (SELECT signal_id FROM signals) ";
		SQLQuery q = getSession().createSQLQuery( query );
		q.executeUpdate();
	}
}
