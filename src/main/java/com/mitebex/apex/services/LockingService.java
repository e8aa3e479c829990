package com.mitebex.apex.services;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs heavy background work one piece at a time, so two heavy jobs of this server never run
 * together.
 */
public class LockingService {

    private final ReentrantLock heavyLock = new ReentrantLock();

    /** Runs the work once the heavy lock is free, holding it until the work ends. */
    public void runHeavyService(Runnable work) {
        // Waits with no time limit. The lock is reentrant, so work that calls runHeavyService
        // again on the same thread does not block itself.
        heavyLock.lock();
        try {
            work.run();
        } finally {
            heavyLock.unlock();
        }
    }
}
