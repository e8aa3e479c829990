package com.quabelor.scheduler.shared.domain.scheduling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Instant;

import org.junit.jupiter.api.Test;

class ScheduleTriggerDOTest {

    @Test
    void refusesANullTimeZone() {
        NullPointerException e = assertThrows(NullPointerException.class,
                () -> ScheduleTriggerDO.newOneTimeTrigger(Instant.ofEpochMilli(1000L), null));
        assertEquals("The ScheduleTriggerDO time zone must not be null.", e.getMessage());
    }
}
