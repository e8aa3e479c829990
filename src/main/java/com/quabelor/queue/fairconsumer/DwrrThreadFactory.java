package com.quabelor.queue.fairconsumer;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Default factory for the manager's worker threads, named dwrr-worker-1, dwrr-worker-2, ...
 */
class DwrrThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        // incrementAndGet is atomic, so concurrent calls get distinct names, starting at
        // dwrr-worker-1.
        return new Thread(runnable, "dwrr-worker-" + count.incrementAndGet());
    }
}
