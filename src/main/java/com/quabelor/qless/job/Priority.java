package com.quabelor.qless.job;

/**
 * Make a PRIORITY made available for job-related interface. Higher numbers, more important.
 *
 */
public enum Priority {

    /**
     * Each value is the lower bound of its band in getPriorityEnum, so
     * getPriorityEnum(p.getPriority()) returns p.
     */
    HIGHEST {
                @Override
                public int getPriority() {
                    return 40;
                }
            },
    HIGH {
        @Override
        public int getPriority() {
            return 30;
        }
    },
    NORMAL {
        @Override
        public int getPriority() {
            return 20;
        }
            },
    LOW {
                @Override
                public int getPriority() {
                    return 10;
                }
            },
    LOWEST {
        @Override
        public int getPriority() {
            return 0;
        }
    };

    /**
     * Making priority available.
     *
     * @return priority value
     */
    public abstract int getPriority();

    /**
     * User-friendly priority enum. We may implement a better way by Fuzzy matching pattern
     *
     * @param priority the priority value
     * @return the enum value
     */
    public static Priority getPriorityEnum(int priority) {
        // Bands are half-open: 25 gives NORMAL, 40 and above give HIGHEST, and any negative value
        // gives LOWEST.
        if (priority < 10) {
            return LOWEST;
        } else if (priority < 20) {
            return LOW;
        } else if (priority < 30) {
            return NORMAL;
        } else if (priority < 40) {
            return HIGH;
        }
        return HIGHEST;
    }
}
