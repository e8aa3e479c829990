package com.quabelor.qless.system;

/**
 * The Enum ConfigurationKey.
 */
enum ConfigurationKey {

    /** The application. */
    APPLICATION {
        @Override
        public String getKey() {
            // These strings are the keys in the script's configuration map. The get and set calls
            // and ApplicationConfiguration all look values up by them, so changing one loses the
            // stored value.
            return "application";
        }
    },
    /** The grace period. */
    GRACE_PERIOD {
        @Override
        public String getKey() {
            return "grace-period";
        }
    },
    /** The stats history. */
    STATS_HISTORY {
        @Override
        public String getKey() {
            return "stats-history";
        }
    },
    /** The jobs history. */
    JOBS_HISTORY {
        @Override
        public String getKey() {
            return "jobs-history";
        }
    },
    /** The heartbeat. */
    HEARTBEAT {
        @Override
        public String getKey() {
            return "heartbeat";
        }
    },
    /** The jobs history count. */
    JOBS_HISTORY_COUNT {
        @Override
        public String getKey() {
            return "jobs-history-count";
        }
    },
    /** The histogram history. */
    HISTOGRAM_HISTORY {
        @Override
        public String getKey() {
            return "histogram-history";
        }
    };

    /**
     * Gets the key.
     * 
     * @return the key
     */
    public abstract String getKey();
}
