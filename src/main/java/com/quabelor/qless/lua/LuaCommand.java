/*
 * Names each command the qless Lua script dispatches on. LuaScript.call passes getCommand() as the
 * first script argument, then the current time, then the caller's arguments. One-word constants
 * return their lowercase name, so UNRECUR gives "unrecur". Namespaced ones return a dotted
 * literal, such as "recur.update" for RECUR_UPDATE, because lowercasing the name would keep the
 * underscore. The order of the remaining arguments is set by each caller, not here.
 */
package com.quabelor.qless.lua;

/**
 * The lua commands supported by qless
 *
 */
public enum LuaCommand {

    /**
     * Every constant must override the abstract getCommand, so a new constant needs a body
     * returning the string the script expects.
     */
    CANCEL {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    COMPLETE {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    CONFIG {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    /**
     * The config namespace: get, set and unset each send a dotted subcommand rather than a bare
     * "config".
     */
    CONFIG_GET {

        @Override
        public String getCommand() {
            return "config.get";
        }

    },

    CONFIG_SET {

        @Override
        public String getCommand() {
            return "config.set";
        }

    },

    CONFIG_UNSET {

        @Override
        public String getCommand() {
            return "config.unset";
        }

    },

    DEPENDS {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    FAIL {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    FAILED {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    GET {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    HEARTBEAT {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    /**
     * Queue sends a state word first, then the queue name except for "complete", then offset and
     * count.
     */
    JOBS {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    MULTIGET {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    /**
     * Queue.pause sends PAUSE for its queue and then TIMEOUT with the jids of all running jobs.
     */
    PAUSE {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    PEEK {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    /**
     * ReaderImpl sends POP with queue, worker and count, and PEEK with queue and count; both
     * return a JSON job list.
     */
    POP {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    PRIORITY {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    PUT {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    QUEUE_FORGET {

        @Override
        public String getCommand() {
            return "queue.forget";
        }

    },

    /**
     * Queue.paused reads the "paused" entry from the JSON this returns.
     */
    QUEUES {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    /**
     * Writer.enqueueRecurJob registers a recurrence with RECUR; RecurJobImpl then uses RECUR_TAG,
     * RECUR_UNTAG, RECUR_UPDATE and UNRECUR on it.
     */
    RECUR {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    RECUR_GET {

        @Override
        public String getCommand() {
            return "recur.get";
        }

    },

    RECUR_TAG {

        @Override
        public String getCommand() {
            return "recur.tag";
        }

    },

    RECUR_UNTAG {

        @Override
        public String getCommand() {
            return "recur.untag";
        }

    },

    RECUR_UPDATE {

        @Override
        public String getCommand() {
            return "recur.update";
        }

    },

    RETRY {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    /**
     * Queue.getStatistics sends the queue name and a time string for the chosen day, then parses
     * the JSON into QueueStatisticsSummary.
     */
    STATS {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    TAG {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    TIMEOUT {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    TRACK {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    UNFAIL {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    UNPAUSE {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    UNRECUR {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    },

    WORKER_DEREGISTER {

        @Override
        public String getCommand() {
            return "worker.deregister";
        }

    },

    WORKERS {

        @Override
        public String getCommand() {
            return this.name().toLowerCase();
        }

    };

    /**
     * @return the command
     */
    public abstract String getCommand();

}
