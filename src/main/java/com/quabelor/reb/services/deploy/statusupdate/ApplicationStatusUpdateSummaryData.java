/*
 * Carries fixed counts of users, pending, delivered, responded and failed status updates, plus a
 * map of counts for each response. The constructor copies the response map. convertResponseToList
 * turns its entries into key-value pairs for callers that need a list.
 */
package com.quabelor.reb.services.deploy.statusupdate;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class ApplicationStatusUpdateSummaryData {
    private final long userCount;
    private final long respondedCount;
    private final long deliveredCount;
    private final long pendingCount;
    private final long failedCount;
    /**
     * Filled by copying in the constructor, so later changes to the caller's map do not reach it;
     * the getter still returns this internal map, which callers can modify.
     */
    private final Map<String, Long> responseCounts = new HashMap<>();

    public ApplicationStatusUpdateSummaryData() {
        // Gives a summary with every count zero and no responses.
        this(0L, 0L, 0L, 0L, 0L, Collections.emptyMap());
    }

    public ApplicationStatusUpdateSummaryData(long userCount, long respondedCount, long deliveredCount, long pendingCount, long failedCount, Map<String, Long> responseCounts) {
        this.userCount = userCount;
        this.respondedCount = respondedCount;
        this.deliveredCount = deliveredCount;
        this.pendingCount = pendingCount;
        this.failedCount = failedCount;
        // A null map makes putAll throw NullPointerException.
        this.responseCounts.putAll(responseCounts);
    }

    @Override
    public String toString() {
        // Leaves out responseCounts, so the per-response figures never appear in logs built from
        // this.
        return "\n" +
                "ApplicationStatusUpdateSummaryData: \n" +
                "userCount: " + userCount + "\n" +
                "pendingCount: " + pendingCount + "\n" +
                "deliveredCount: " + deliveredCount + "\n" +
                "respondedCount: " + respondedCount + "\n" +
                "failedCount: " + failedCount + "\n";
    }

    /**
     * Returns a boxed Long, unlike the other count getters, which return primitive long.
     */
    public Long getUserCount() {
        return userCount;
    }

    public long getPendingCount() {
        return pendingCount;
    }

    public long getDeliveredCount() {
        return deliveredCount;
    }

    public long getRespondedCount() {
        return respondedCount;
    }

    public long getFailedCount() {
        return failedCount;
    }

    public Map<String, Long> getResponseCounts() {
        return responseCounts;
    }

    /**
     * Pairs follow HashMap iteration order, which is unspecified; an empty map gives an empty
     * list.
     */
    public List<Pair<String, ?>> convertResponseToList() {
        Function<Map.Entry<String, Long>, Pair<String, ?>> f = e -> new ImmutablePair<String, Long>(e.getKey(), e.getValue());
        return getResponseCounts().entrySet().stream().map(f).collect(Collectors.toList());
    }
}
