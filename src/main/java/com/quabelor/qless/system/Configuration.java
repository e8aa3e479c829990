package com.quabelor.qless.system;

import com.google.gson.reflect.TypeToken;
import com.quabelor.qless.Context;
import com.quabelor.qless.exception.InvalidParameterException;
import com.quabelor.qless.lua.LuaCommand;
import com.quabelor.qless.util.Utility;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key-Value configuration for the application.
 */
public final class Configuration {

    /** The context. */
    private final Context context;

    /**
     * Instantiates a new configuration.
     * 
     * @param context
     *            the context
     */
    public Configuration(Context context) {
        this.context = context;
    }

    /**
     * Gets the application configuration.
     * 
     * @return the configuration
     */
    public ApplicationConfiguration get() {
        // Reads the whole configuration at once. ApplicationConfiguration needs every numeric key
        // to be present.
        String json = (String) getContext().getLuaScript().call(LuaCommand.CONFIG_GET);
        // Values are typed as strings here and are parsed to int only in ApplicationConfiguration.
        Map<String, String> data = getContext().getJsonUtility().getMap(json, new TypeToken<LinkedHashMap<String, String>>() {
        }.getType());
        return new ApplicationConfiguration(data);
    }

    /**
     * Gets the application name.
     * 
     * @return the application name
     */
    public String getApplication() {
        // The script result is cast to String; a null result is returned as null.
        return (String) getContext().getLuaScript().call(LuaCommand.CONFIG_GET, ConfigurationKey.APPLICATION.getKey());
    }

    /**
     * Sets the application name.
     * 
     * @param application
     *            the application
     * @return the object
     */
    public Object setApplication(String application) {
        // An application name that Utility.isEmptyString reports as empty is rejected before any
        // script call.
        if (Utility.isEmptyString(application)) {
            throw new InvalidParameterException("Invalid application name");
        }
        return getContext().getLuaScript().call(LuaCommand.CONFIG_SET, ConfigurationKey.APPLICATION.getKey(), application);
    }

    /**
     * Gets the grace period.
     * 
     * @return the grace period
     */
    public int getGracePeriod() {
        // Every int getter parses the script's string result. A null result throws
        // NullPointerException on toString(), and a non-integer value throws
        // NumberFormatException.
        return Integer.parseInt(getContext().getLuaScript().call(LuaCommand.CONFIG_GET, ConfigurationKey.GRACE_PERIOD.getKey()).toString());
    }

    /**
     * Sets the grace period.
     * 
     * @param gracePeriod
     *            the grace period
     * @return the object
     */
    public Object setGracePeriod(int gracePeriod) {
        // 0 is accepted and negatives are rejected before the script is called. The stats,
        // jobs-history, count and histogram setters follow the same rule.
        if (gracePeriod < 0) {
            throw new InvalidParameterException("Invalid grace period");
        }
        // Values are stored as decimal strings, the same form the getters and
        // ApplicationConfiguration parse back.
        return getContext().getLuaScript().call(LuaCommand.CONFIG_SET, ConfigurationKey.GRACE_PERIOD.getKey(), Integer.toString(gracePeriod));
    }

    /**
     * Gets the stats history.
     * 
     * @return the stats history
     */
    public int getStatsHistory() {
        return Integer.parseInt(getContext().getLuaScript().call(LuaCommand.CONFIG_GET, ConfigurationKey.STATS_HISTORY.getKey()).toString());
    }

    /**
     * Sets the stats history.
     * 
     * @param statsHistory
     *            the stats history
     * @return the object
     */
    public Object setStatsHistory(int statsHistory) {
        if (statsHistory < 0) {
            throw new InvalidParameterException("Invalid number of statisics history");
        }
        return getContext().getLuaScript().call(LuaCommand.CONFIG_SET, ConfigurationKey.STATS_HISTORY.getKey(), Integer.toString(statsHistory));
    }

    /**
     * Gets the jobs history.
     * 
     * @return the jobs history
     */
    public int getJobsHistory() {
        return Integer.parseInt(getContext().getLuaScript().call(LuaCommand.CONFIG_GET, ConfigurationKey.JOBS_HISTORY.getKey()).toString());
    }

    /**
     * Sets the jobs history.
     * 
     * @param jobsHistory
     *            the jobs history
     * @return the object
     */
    public Object setJobsHistory(int jobsHistory) {
        if (jobsHistory < 0) {
            throw new InvalidParameterException("Invalid number of job history");
        }
        return getContext().getLuaScript().call(LuaCommand.CONFIG_SET, ConfigurationKey.JOBS_HISTORY.getKey(), Integer.toString(jobsHistory));
    }

    /**
     * Gets the heartbeat.
     * 
     * @return the heartbeat
     */
    public int getHeartbeat() {
        return Integer.parseInt(getContext().getLuaScript().call(LuaCommand.CONFIG_GET, ConfigurationKey.HEARTBEAT.getKey()).toString());
    }

    /**
     * Sets the heartbeat.
     * 
     * @param heartbeat
     *            the heartbeat
     * @return the object
     */
    public Object setHeartbeat(int heartbeat) {
        // Heartbeat is the only setting that rejects 0, so it must be at least 1.
        if (heartbeat <= 0) {
            throw new InvalidParameterException("Invalid heart beat interval");
        }
        return getContext().getLuaScript().call(LuaCommand.CONFIG_SET, ConfigurationKey.HEARTBEAT.getKey(), Integer.toString(heartbeat));
    }

    /**
     * Gets the jobs history count.
     * 
     * @return the jobs history count
     */
    public int getJobsHistoryCount() {
        return Integer.parseInt(getContext().getLuaScript().call(LuaCommand.CONFIG_GET, ConfigurationKey.JOBS_HISTORY_COUNT.getKey()).toString());
    }

    /**
     * Sets the jobs history count.
     * 
     * @param jobsHistoryCount
     *            the jobs history count
     * @return the object
     */
    public Object setJobsHistoryCount(int jobsHistoryCount) {
        if (jobsHistoryCount < 0) {
            throw new InvalidParameterException("Invalid job history count");
        }
        return getContext().getLuaScript().call(LuaCommand.CONFIG_SET, ConfigurationKey.JOBS_HISTORY_COUNT.getKey(), Integer.toString(jobsHistoryCount));
    }

    /**
     * Gets the histogram history.
     * 
     * @return the histogram history
     */
    public int getHistogramHistory() {
        return Integer.parseInt(getContext().getLuaScript().call(LuaCommand.CONFIG_GET, ConfigurationKey.HISTOGRAM_HISTORY.getKey()).toString());
    }

    /**
     * Sets the histogram history.
     * 
     * @param histogramHistory
     *            the histogram history
     * @return the object
     */
    public Object setHistogramHistory(int histogramHistory) {
        if (histogramHistory < 0) {
            throw new InvalidParameterException("Invalid number of historgram");
        }
        return getContext().getLuaScript().call(LuaCommand.CONFIG_SET, ConfigurationKey.HISTOGRAM_HISTORY.getKey(), Integer.toString(histogramHistory));
    }

    /**
     * Gets the context.
     * 
     * @return the context
     */
    private Context getContext() {
        return context;
    }

}
