package com.quabelor.qless.queue;

import com.google.gson.reflect.TypeToken;
import com.quabelor.qless.Context;
import com.quabelor.qless.exception.InvalidParameterException;
import com.quabelor.qless.job.Job;
import com.quabelor.qless.job.JobImpl;
import com.quabelor.qless.job.JsonJob;
import com.quabelor.qless.lua.LuaCommand;
import com.quabelor.qless.util.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Queue {

    private final Context context;
    private final String queueName;

    /**
     * Every queue needs a non-empty name; readers and writers inherit this check.
     */
    public Queue(Context context, String queueName) {
        if (Utility.isEmptyString(queueName)) {
            throw new InvalidParameterException("Queue name must not empty");
        }
        this.context = context;
        this.queueName = queueName;
    }

    /**
     * @return the context
     */
    protected Context getContext() {
        return context;
    }

    /**
     * @return the queueName
     */
    protected String getQueueName() {
        return queueName;
    }

    /**
     * Get jids of completed jobs
     *
     * @param offset
     * @param count
     * @return jid
     */
    public List<String> getCompletedJobs(int offset, int count) {
        verify(offset, count);
        // Completed jobs are not tied to one queue, so the queue name is not sent here.
        return (List<String>) getContext().getLuaScript().call(LuaCommand.JOBS,
            "complete", Integer.toString(offset), Integer.toString(count));
    }

    /**
     * Get jids of jobs currently running
     *
     * @param offset
     * @param count
     * @return jid
     */
    public List<String> getRunningJobs(int offset, int count) {
        verify(offset, count);
        return (List<String>) getContext().getLuaScript().call(LuaCommand.JOBS,
            "running", getQueueName(), Integer.toString(offset), Integer.toString(count));
    }

    /**
     * Get jids of jobs currently stalled
     *
     * @param offset
     * @param count
     * @return jid
     */
    public List<String> getStalledJobs(int offset, int count) {
        verify(offset, count);
        return (List<String>) getContext().getLuaScript().call(LuaCommand.JOBS,
            "stalled", getQueueName(), Integer.toString(offset), Integer.toString(count));
    }

    /**
     * Get jids of jobs currently scheduled
     *
     * @param offset
     * @param count
     * @return jid
     */
    public List<String> getScheduledJobs(int offset, int count) {
        verify(offset, count);
        return (List<String>) getContext().getLuaScript().call(LuaCommand.JOBS,
            "scheduled", getQueueName(), Integer.toString(offset), Integer.toString(count));
    }

    /**
     * Get the jids of jobs currently depends
     *
     * @param offset
     * @param count
     * @return jid
     */
    public List<String> getDependJobs(int offset, int count) {
        verify(offset, count);
        return (List<String>) getContext().getLuaScript().call(LuaCommand.JOBS,
            "depends", getQueueName(), Integer.toString(offset), Integer.toString(count));
    }

    /**
     * Get the jids of jobs currently recurring
     *
     * @param offset
     * @param count
     * @return jid
     */
    public List<String> getRecurringJobs(int offset, int count) {
        verify(offset, count);
        return (List<String>) getContext().getLuaScript().call(LuaCommand.JOBS,
            "recurring", getQueueName(), Integer.toString(offset), Integer.toString(count));
    }

    /**
     * Pause this queue
     *
     * @return jids
     */
    public Object pause() {
        getContext().getLuaScript().call(LuaCommand.PAUSE, getQueueName());
        // A count of -1, which verify allows, is used here to fetch every running job so all of
        // them can be timed out.
        List<String> runningJobs = getRunningJobs(0, -1);
        // The queue is paused first so no new jobs start; then the running ones are timed out.
        return getContext().getLuaScript().call(LuaCommand.TIMEOUT, runningJobs);
    }

    /**
     * Unpause this queue.
     *
     * @return queue
     */
    public Object unpause() {
        return getContext().getLuaScript().call(LuaCommand.UNPAUSE, getQueueName());
    }

    /**
     * Return true if this queue is paused.
     *
     * @return paused
     */
    public boolean paused() {
        String json = (String) getContext().getLuaScript().call(LuaCommand.QUEUES, getQueueName());
        Map<String, String> data = getContext().getJsonUtility().getMap(json, new TypeToken<LinkedHashMap<String, String>>() {
        }.getType());
        // A missing "paused" entry parses as false.
        return Boolean.parseBoolean(data.get("paused"));
    }

    /**
     * @return the Statistics for the current date.
     *
     */
    public QueueStatisticsSummary getStatistics() {
        return getStatistics(new Date());
    }

    /**
     * @param date The date for which you want to pull up data.
     *
     * @return the Statistics for the 24 hours that fall on that day.
     */
    public QueueStatisticsSummary getStatistics(Date date) {
        String json = getContext().getLuaScript().call(LuaCommand.STATS, getQueueName(), Utility.getTimeString(date)).
                toString();
        return getContext().getJsonUtility().getObject(json, QueueStatisticsSummary.class);
    }

    /**
     * @param json the JSON list of jobs.
     *
     * @return Convert json to job.
     */
    protected List<Job> convertToJob(String json) {
        List<Job> result = new ArrayList<Job>();
        Type type = new TypeToken<ArrayList<JsonJob>>() {
        }.getType();
        List<JsonJob> jobs = getContext().getJsonUtility().getList(json, type);
        for (JsonJob job : jobs) {
            // Every job is wrapped as a plain JobImpl, including recurring ones.
            result.add(new JobImpl(job, getContext()));
        }
        return result;
    }

    /**
     * Verify the parameter.
     *
     * @param offset
     * @param count
     */
    protected void verify(int offset, int count) {
        // A count of -1 is allowed and means all; the offset must not be negative.
        if (count < -1) {
            throw new InvalidParameterException("count must >= -1");
        }
        if (offset < 0) {
            throw new InvalidParameterException("offset must >= 0");
        }
    }

}
