package com.quabelor.qless.system;

import java.util.Map;

/**
 * Key-Value configuration for the application.
 */
public final class ApplicationConfiguration {

    /** The application. */
    private final String application;
    /** The grace period. */
    private final int gracePeriod;
    /** The stats history. */
    private final int statsHistory;
    /** The jobs history. */
    private final int jobsHistory;
    /** The heartbeat. */
    private final int heartbeat;
    /** The jobs history count. */
    private final int jobsHistoryCount;
    /** The histogram history. */
    private final int histogramHistory;

    /**
     * Instantiates a new application configuration.
     * 
     * @param data
     *            the data
     */
    ApplicationConfiguration(Map<String, String> data) {
        // Only built from the map returned by Configuration.get(). A missing application key
        // leaves the name null.
        this.application = data.get(ConfigurationKey.APPLICATION.getKey());
        // Every numeric key must be present and hold a decimal integer. A missing key makes
        // parseInt(null) throw NumberFormatException, and so does a non-numeric value, so the
        // whole object fails to build.
        this.gracePeriod = Integer.parseInt(data.get(ConfigurationKey.GRACE_PERIOD.getKey()));
        this.heartbeat = Integer.parseInt(data.get(ConfigurationKey.HEARTBEAT.getKey()));
        this.histogramHistory = Integer.parseInt(data.get(ConfigurationKey.HISTOGRAM_HISTORY.getKey()));
        this.jobsHistory = Integer.parseInt(data.get(ConfigurationKey.JOBS_HISTORY.getKey()));
        this.jobsHistoryCount = Integer.parseInt(data.get(ConfigurationKey.JOBS_HISTORY_COUNT.getKey()));
        this.statsHistory = Integer.parseInt(data.get(ConfigurationKey.STATS_HISTORY.getKey()));
    }

    /**
     * Gets the application.
     * 
     * @return the application
     */
    public String getApplication() {
        return application;
    }

    /**
     * Gets the grace period.
     * 
     * @return the grace period
     */
    public int getGracePeriod() {
        return gracePeriod;
    }

    /**
     * Gets the stats history.
     * 
     * @return the stats history
     */
    public int getStatsHistory() {
        return statsHistory;
    }

    /**
     * Gets the jobs history.
     * 
     * @return the jobs history
     */
    public int getJobsHistory() {
        return jobsHistory;
    }

    /**
     * Gets the heartbeat interval.
     * 
     * @return the heartbeat interval
     */
    public int getHeartbeat() {
        return heartbeat;
    }

    /**
     * Gets the jobs history count.
     * 
     * @return the jobs history count
     */
    public int getJobsHistoryCount() {
        return jobsHistoryCount;
    }

    /**
     * Gets the histogram history.
     * 
     * @return the histogram history
     */
    public int getHistogramHistory() {
        return histogramHistory;
    }

}
