package com.quabelor.services;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of a service that is started and stopped by its application: {@link #start()} runs
 * {@link #serviceStart()} once and keeps the {@link Status} it reports; {@link #stop()} runs
 * {@link #serviceStop()} for a started service.
 */
public abstract class ServiceWithStatus {

    public enum Status {
        CREATED,
        STARTED,
        DISABLED,
        FAILED,
        STOPPED
    }

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private Status status = Status.CREATED;

    public synchronized Status start() {
        // Only a CREATED service runs serviceStart. Later calls return the kept status, so a
        // disabled or failed service is never started again.
        if (status == Status.CREATED) {
            try {
                status = serviceStart();
            } catch (RuntimeException e) {
                // FAILED is recorded before rethrowing, so a later start returns it without
                // running serviceStart.
                status = Status.FAILED;
                throw e;
            }
        }
        return status;
    }

    public synchronized void stop() {
        // Stops only a started service. When serviceStop returns false the status stays STARTED,
        // and stop may be called again.
        if (status == Status.STARTED && serviceStop()) {
            status = Status.STOPPED;
        }
    }

    protected abstract Status serviceStart();

    protected abstract boolean serviceStop();

    protected Logger getLogger() {
        return logger;
    }
}
