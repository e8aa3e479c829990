/*
 * Checks the signal DAO's two purges on rows written with plain SQL. purgeExpiredSignals removes
 * signals by age in days, and purgeTriggerSuppression removes suppressions whose root request has
 * no signal row. Each purge runs inside ServerContext.inTransaction, with null as the supplier's
 * result.
 */
package com.mitebex.apex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mitebex.apex.dao.SignalDAO;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Expired signals, and the trigger suppressions left without their signal, purged through the context's
 * signal DAO.
 */
class SignalPurgeTest {

    private static final SignalDAO signalDAO = ServerContext.bean("signalDAO", SignalDAO.class);

    private static UUID signalReceivedDaysAgo(int days) {
        UUID signal = UUID.randomUUID();
        // The positional insert writes the id and a received time the given number of days before
        // now().
        ServerContext.jdbc().update("insert into signals values (?, now() - make_interval(days => ?))", signal, days);
        return signal;
    }

    private static int signals(UUID signal) {
        return ServerContext.jdbc().queryForObject("select count(*) from signals where signal_id = ?", Integer.class, signal);
    }

    @Test
    void onlySignalsOlderThanThePeriodArePurged() {
        // Ages of 31 and 29 days fall on either side of the 30-day period passed to the purge.
        UUID old = signalReceivedDaysAgo(31);
        UUID recent = signalReceivedDaysAgo(29);

        ServerContext.inTransaction(() -> {
            signalDAO.purgeExpiredSignals(30);
            return null;
        });

        assertEquals(0, signals(old));
        assertEquals(1, signals(recent));
    }

    @Test
    void theSuppressionsOfMissingSignalsArePurged() {
        UUID kept = signalReceivedDaysAgo(0);
        UUID missing = UUID.randomUUID();
        // One suppression refers to an existing signal and the other to a UUID with no signal row.
        for (UUID rootRequest : new UUID[] {kept, missing}) {
            ServerContext.jdbc().update("insert into trigger_suppressions values (nextval('hibernate_sequence'), ?)", rootRequest);
        }

        ServerContext.inTransaction(() -> {
            signalDAO.purgeTriggerSuppression();
            return null;
        });

        assertEquals(1, suppressions(kept));
        assertEquals(0, suppressions(missing));
    }

    private static int suppressions(UUID rootRequest) {
        return ServerContext.jdbc().queryForObject("select count(*) from trigger_suppressions where root_request_uuid = ?",
                Integer.class, rootRequest);
    }
}
