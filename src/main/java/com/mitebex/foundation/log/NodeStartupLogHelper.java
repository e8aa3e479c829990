package com.mitebex.foundation.log;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This helper provides a very simple method for tracking the start and end times of node/process startup.
 *
 * It will look something like this:
 *
 * 23:35:04,879 INFO  [Node] BEGIN ForemanDialerService.
 * 23:35:04,880 INFO  [Node] BEGIN ForemanFactoryService.
 * 23:35:04,880 INFO  [Node] END   ForemanFactoryService. (duration: 0 seconds)
 * 23:35:04,881 INFO  [Node] BEGIN foremannode._tcp.local.
 * 23:35:04,898 INFO  [Node] END   foremannode._tcp.local. (duration: 0 seconds)
 * 23:35:04,898 INFO  [Node] BEGIN Administration.
 * 23:35:04,901 INFO  [Node] END   Administration. (duration: 0 seconds)
 * 23:35:04,902 INFO  [Node] BEGIN Logging Server.
 * 23:35:04,908 INFO  [Node] END   Logging Server. (duration: 0 seconds)
 * 23:35:04,908 INFO  [Node] BEGIN Configuration Server.
 * 23:35:04,915 INFO  [Node] END   Configuration Server. (duration: 0 seconds)
 * 23:35:04,916 INFO  [Node] BEGIN Database Service.
 * 23:35:04,918 INFO  [Node] END   Database Service. (duration: 0 seconds)
 * 23:55:59,953 INFO  [Node] BEGIN Transaction Router.
 * 23:56:01,421 INFO  [Node] END   Transaction Router. (duration: 1 seconds)
 * 23:56:01,421 INFO  [Node] BEGIN HTTP Service.
 * 23:56:01,422 INFO  [Node] END   HTTP Service. (duration: 0 seconds)
 *
 */
public class NodeStartupLogHelper {

    private static final org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger.getLogger(NodeStartupLogHelper.class);

    private static final String BEGIN = "BEGIN ";
    private static final String END   = "END   ";

    /**
     * Start times are keyed by the exact message text, so end() must be passed the same string as
     * begin(). end() removes the entry, so the same message can be timed again afterwards.
     */
    private static Map<String, Instant> startTimes = new HashMap<>();

    private static void log(String message) {
        LOGGER.info(message);
    }

    /**
     * Create BEGIN entry for supplied message.
     *
     * Called at the start of the node/process initialization task.
     *
     * @param message
     */
    public static void begin(String message) {
        // guard for duplicate 'begin' messages for the same action.
        if (startTimes.put(message,  Instant.now()) != null) {
            // put() has already replaced the earlier start, so the eventual END measures from the
            // latest BEGIN.
            LOGGER.warn(String.format("duplicate %s message: %s", BEGIN, message));
        }

        log(buildBeginMessage(message));
    }

    /**
     * Create END entry for supplied message.
     *
     * Called once the node/process initialization task is complete.
     *
     * @param message
     */
    public static void end(String message) {
        Instant start = startTimes.remove(message);
        // An end() with no pending begin(), including a second end() for the same message, still
        // logs an END line, marked duration unknown.
        if (start == null) {
            LOGGER.warn("missing start for message: " + message);
            log(buildEndMessage(message));
        } else {
            log(buildEndMessage(message, Duration.between(start, Instant.now())));
        }
    }

    private static String buildBeginMessage(String message) {
        return String.format("%s %s", BEGIN, message);
    }

    private static String buildEndMessage(String message) {
        return String.format("%s %s (duration unknown)", END, message);
    }

    private static String buildEndMessage(String message, Duration duration) {
        // getSeconds() drops the fraction: 23:55:59,953 to 23:56:01,421 is 1.468 s and logs as 1;
        // anything under a second logs as 0.
        return String.format("%s %s (duration: %s seconds)", END, message, duration.getSeconds());
    }
}
