package com.mitebex.apex.component.notification.response;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Limits how often one replier address is answered for simple SMS replies that match no
 * notification: at most maxErrors answers within any period of periodMillis.
 */
public class SimpleSmsFrequentErrorResponseChecker {

    private final int maxErrors;
    private final long periodMillis;
    /**
     * For each address, the times of its answered errors within the period, oldest first.
     * Addresses are never removed from the map, even once their list is empty.
     */
    private final Map<String, LinkedList<Long>> errorTimes = new HashMap<String, LinkedList<Long>>();

    public SimpleSmsFrequentErrorResponseChecker(int maxErrors, long periodMillis) {
        this.maxErrors = maxErrors;
        this.periodMillis = periodMillis;
    }

    /**
     * Counts an error of the replier address and tells whether it is still within the limit; when
     * it is not, the result tells when the oldest error of the period ages out.
     */
    public synchronized SimpleSmsFrequentErrorCheckResult isAllowableError(String replierAddress) {
        long now = System.currentTimeMillis();
        LinkedList<Long> times = errorTimes.get(replierAddress);
        if (times == null) {
            times = new LinkedList<Long>();
            errorTimes.put(replierAddress, times);
        }
        // An error exactly periodMillis old has aged out. With maxErrors 3 and period 60000,
        // errors at 0, 10000 and 20000 mean one at 30000 is refused until 60000.
        while (!times.isEmpty() && times.getFirst() <= now - periodMillis) {
            times.removeFirst();
        }
        // Only allowed errors are recorded, so refusals do not push the next response time back.
        if (times.size() < maxErrors) {
            times.addLast(now);
            return new SimpleSmsFrequentErrorCheckResult(true, null);
        }
        return new SimpleSmsFrequentErrorCheckResult(false, new Date(times.getFirst() + periodMillis));
    }
}
