package com.quabelor.qless.queue;

import com.google.gson.Gson;
import com.quabelor.qless.Context;
import com.quabelor.qless.job.Job;
import com.quabelor.qless.job.JobImpl;
import com.quabelor.qless.job.Priority;
import com.quabelor.qless.job.RecurJob;
import com.quabelor.qless.job.RecurJobImpl;
import com.quabelor.qless.lua.LuaCommand;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Writer Utility.
 *
 */
public class Writer extends Queue {

    private static int DEFAULT_RETRIES = 5;
    private static int DEFAULT_DELAY = 0;

    private static String PRIORITY_NAME = "priority";
    private static String DEPENDS_NAME = "depends";
    private static String TAGS_NAME = "tags";
    private static String RETRIES_NAME = "retries";
    private static String INTERVAL_NAME = "interval";

    /**
     * Empty until setWorkerName is called, and sent as is with every put.
     */
    private String workerName = "";

    public Writer(Queue queue) {
        super(queue.getContext(), queue.getQueueName());
    }

    public Writer(Context context, String queueName) {
        super(context, queueName);
    }

    /**
     * @param klass
     * @param args
     * @return a new Qless-managed job.
     */
    public Job enqueue(String klass, Object... args) {
        return enqueue(Priority.NORMAL.getPriority(), null, DEFAULT_DELAY, DEFAULT_RETRIES, null, null, klass, args);
    }

    /**
     * @param priority the priority of the Enqueued job.
     * @param tags
     * @param delay: A non-negative number of seconds after which the job will
     * be available.
     * @param retries: The number of times to retry the job. When a job
     * fails in a worker process, then Qless will automatically retry the job
     * immediately if it has retries left.
     * @param jid: A user-provided identifier for the job, in case the caller
     * wants a predetermined identifier (or wants to make excessively sure that
     * we only actually schedule one job).
     * @param depends
     * @param klass
     * @param args
     *
     * Enqueue a job in the queue.
     */
    public Job enqueue(int priority, List<String> tags, int delay, int retries, String jid, List<String> depends,
            String klass, Object... args) {
        Gson gson = getContext().getJsonUtility().getGson();

        // If no jid is given, a random UUID is used; a jid from the caller lets a repeat put
        // target the same job.
        String id = jid == null ? UUID.randomUUID().toString() : jid;
        Map<String, String> udata = new HashMap<String, String>();
        // The user arguments are wrapped under the "udata" key before being encoded as JSON.
        udata.put("udata", getContext().getSerializer().serialize(args));
        String dataStr = gson.toJson(udata);
        // A null tags or depends list is sent as an empty JSON array rather than null.
        String tagsStr = tags == null ? gson.toJson(new LinkedList<String>()) : gson.toJson(tags);
        String deStr = depends == null ? gson.toJson(new LinkedList<String>()) : gson.toJson(depends);

        // The jid returned by the server is used for the local job instead of the one that was
        // sent.
        String ojid = getContext().getLuaScript().call(LuaCommand.PUT, getWorkerName(), getQueueName(), id, klass,
                dataStr, Integer.toString(delay), PRIORITY_NAME, Integer.toString(priority), TAGS_NAME, tagsStr,
                RETRIES_NAME, Integer.toString(retries), DEPENDS_NAME, deStr).toString();

        JobImpl j = new JobImpl(getContext(), getQueueName(), ojid, priority, delay, retries, depends, tags, klass,
                args);
        return j;
    }

    /**
     * @param interval
     * @param offset
     * @param klass
     * @param args
     * @return a new Qless-managed recurring job.
     */
    public RecurJob enqueueRecurJob(int interval, int offset, String klass, Object... args) {
        // Defaults: normal priority, no tags, 5 retries, a generated jid, backlog 0.
        return enqueueRecurJob(interval, offset, Priority.NORMAL.getPriority(), null, DEFAULT_RETRIES, null, klass, 0,
                args);
    }

    /**
     * @param interval
     * @param offset
     * @param priority
     * @param tags
     * @param retries
     * @param jid
     * @param klass
     * @param backlog
     * @param args
     * @return a new Qless-managed recurring job.
     *
     * Place a recurring job in this queue
     */
    public RecurJob enqueueRecurJob(int interval, int offset, int priority, List<String> tags, int retries, String jid,
            String klass, int backlog, Object... args) {
        String id = (jid == null ? UUID.randomUUID().toString() : jid);

        Gson gson = getContext().getJsonUtility().getGson();
        Map<String, String> udata = new HashMap<String, String>();
        udata.put("udata", getContext().getSerializer().serialize(args));
        String dataStr = gson.toJson(udata);
        String tagsStr = tags == null ? gson.toJson(new LinkedList<String>()) : gson.toJson(tags);

        // Offset follows interval as a positional argument, e.g. "interval", "60", "0". The reply
        // is discarded and the generated id is kept.
        getContext().getLuaScript().call(LuaCommand.RECUR, getQueueName(), id, klass, dataStr,
                INTERVAL_NAME, Long.toString(interval), Long.toString(offset), PRIORITY_NAME, Integer.toString(priority),
                TAGS_NAME, tagsStr, RETRIES_NAME, Integer.toString(retries), "backlog", Integer.toString(backlog)).
                toString();

        // The range checks run only after the server call, so invalid values are sent to the
        // server before the exception is thrown.
        RecurJobImpl j = new RecurJobImpl(getContext(), getQueueName(), id, priority,
                interval, offset, retries, tags, backlog, klass, args);
        return j;
    }

    /**
     * @return the workerName
     */
    private String getWorkerName() {
        return workerName;
    }

    /**
     * @param workerName the workerName to set
     */
    public void setWorkerName(String workerName) {
        this.workerName = workerName;
    }
}
