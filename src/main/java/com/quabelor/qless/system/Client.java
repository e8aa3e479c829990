package com.quabelor.qless.system;

import com.google.gson.reflect.TypeToken;
import com.quabelor.qless.Context;
import com.quabelor.qless.exception.InvalidParameterException;
import com.quabelor.qless.job.JobBase;
import com.quabelor.qless.job.JobImpl;
import com.quabelor.qless.job.JsonJob;
import com.quabelor.qless.job.RecurJobImpl;
import com.quabelor.qless.lua.LuaCommand;
import com.quabelor.qless.util.JsonUtility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class Client.
 * 
 */
public final class Client {

    /** The context. */
    private final Context context;

    /** The Class JobIds. */
    public static class JobIds {

        /** The job ids. */
        private final List<String> jobIds;

        /** The total. */
        private final int total;

        /**
         * Instantiates a new job ids.
         * 
         * @param jobIds
         *            the job ids
         */
        private JobIds(InnerJobIds jobIds) {
            if (jobIds.jobs instanceof List) {
                this.jobIds = (List<String>) jobIds.jobs;
            }
            else {
                this.jobIds = new ArrayList();
            }
            this.total = jobIds.total;
        }

        /**
         * Gets the job ids.
         * 
         * @return the job ids
         */
        public List<String> getJobIds() {
            return jobIds;
        }

        /**
         * Total number of job ids returned.
         * 
         * @return the total number of job ids returned
         */
        public int getTotal() {
            return total;
        }
    }

    /** The Class TrackJobs. */
    public static class TrackJobs {

        /** The expried job ids. */
        private final List<String> expriedJobIds = new ArrayList();

        /** The job ids. */
        private final List<String> jobIds = new ArrayList();

        /**
         * Instantiates a new track jobs.
         * 
         * @param job
         *            the tracked job
         * @param context
         *            the context
         */
        private TrackJobs(InnerTrackedJob job, Context context) {
            if (job.expired instanceof List) {
                expriedJobIds.addAll((List<String>) job.expired);
            }
            if (job.jobs instanceof List) {
                jobIds.addAll((List<String>) job.jobs);
            }
        }

        /**
         * Gets the expried job ids.
         * 
         * @return the expried job ids
         */
        public List<String> getExpriedJobIds() {
            return expriedJobIds;
        }

        /**
         * Gets the job ids.
         * 
         * @return the job ids
         */
        public List<String> getJobIds() {
            return jobIds;
        }

    }

    /** The Class WorkerCounter. */
    public static class WorkerCounter {

        /** The stalled. */
        private int stalled;

        /** The jobs. */
        private int jobs;

        /** The name. */
        private String name;

        /**
         * Instantiates a new worker counter.
         */
        private WorkerCounter(InnerWorkerCount count) {
            if (count.jobs instanceof String) {
                jobs = Integer.parseInt(count.jobs.toString());
            }
            if (count.stalled instanceof String) {
                stalled = Integer.parseInt(count.stalled.toString());
            }
        }

        /**
         * Gets the stalled.
         * 
         * @return the stalled
         */
        public int getStalled() {
            return stalled;
        }

        /**
         * Gets the jobs.
         * 
         * @return the jobs
         */
        public int getJobs() {
            return jobs;
        }

        /**
         * Gets the name.
         * 
         * @return the name
         */
        public String getName() {
            return name;
        }

    }

    /** The Class WorkerJobIds. */
    public static class WorkerJobIds {

        /** The stalled. */
        private List<String> stalled = new ArrayList<>();

        /** The jobs. */
        private List<String> jobs = new ArrayList<>();

        /**
         * Instantiates a new worker job ids.
         * 
         * @param count
         *            the count
         */
        private WorkerJobIds(InnerWorkerCount count) {
            if (count.jobs instanceof List) {
                this.jobs = (List<String>) count.jobs;
            }

            if (count.stalled instanceof List) {
                this.stalled = (List<String>) count.stalled;
            }
        }

        /**
         * Gets the stalled.
         * 
         * @return the stalled
         */
        public List<String> getStalled() {
            return stalled;
        }

        /**
         * Gets the jobs.
         * 
         * @return the jobs
         */
        public List<String> getJobs() {
            return jobs;
        }

    }

    /** The Class QueueCounter. */
    public static class QueueCounter {

        /** The paused. */
        private boolean paused;

        /** The running. */
        private int running;

        /** The waiting. */
        private int waiting;

        /** The recurring. */
        private int recurring;

        /** The depends. */
        private int depends;

        /** The stalled. */
        private int stalled;

        /** The scheduled. */
        private int scheduled;

        /** The name. */
        private String name;

        /**
         * Checks if is paused.
         * 
         * @return true, if is paused
         */
        public boolean isPaused() {
            return paused;
        }

        /**
         * Gets the running.
         * 
         * @return the running
         */
        public int getRunning() {
            return running;
        }

        /**
         * Gets the waiting.
         * 
         * @return the waiting
         */
        public int getWaiting() {
            return waiting;
        }

        /**
         * Gets the recurring.
         * 
         * @return the recurring
         */
        public int getRecurring() {
            return recurring;
        }

        /**
         * Gets the depends.
         * 
         * @return the depends
         */
        public int getDepends() {
            return depends;
        }

        /**
         * Gets the stalled.
         * 
         * @return the stalled
         */
        public int getStalled() {
            return stalled;
        }

        /**
         * Gets the scheduled.
         * 
         * @return the scheduled
         */
        public int getScheduled() {
            return scheduled;
        }

        /**
         * Gets the name.
         * 
         * @return the name
         */
        public String getName() {
            return name;
        }
    }

    /** The Class InnerJobIds. */
    private class InnerJobIds {

        /** The jobs. */
        private Object jobs;

        /** The total. */
        private int total;
    }

    /** The Class InnerTrackedJob. */
    private class InnerTrackedJob {

        /** The expired. */
        private Object expired;

        /** The jobs. */
        private Object jobs;
    }

    /** The Class InnerWorkerCount. */
    private class InnerWorkerCount {

        /** The stalled. */
        private Object stalled;

        /** The jobs. */
        private Object jobs;
    }

    /**
     * Instantiates a new client.
     * 
     * @param context
     *            the context
     */
    public Client(Context context) {
        this.context = context;
    }

    /**
     * Gets the completed job id.
     * 
     * @param offset
     *            the offset
     * @param count
     *            the count
     * @return the completed job id
     */
    public List<String> getCompletedJobIds(int offset, int count) {
        if (count < 0) {
            throw new InvalidParameterException("Count must > 0");
        }
        return (List<String>) getContext().getLuaScript().call(LuaCommand.JOBS, "complete", Integer.toString(offset), Integer.toString(count));
    }

    /**
     * Gets the tagged job ids.
     * 
     * @param tag
     *            the tag
     * @param offset
     *            the offset
     * @param count
     *            the count
     * @return the tagged job ids
     */
    public JobIds getTaggedJobIds(String tag, int offset, int count) {
        verify(offset, count);
        String json = (String) getContext().getLuaScript().call(LuaCommand.TAG, "get", tag, Integer.toString(offset), Integer.toString(count));
        return covertToJobIds(json);
    }

    /**
     * Gets the tagged jobs.
     * 
     * @param offset
     *            the offset
     * @param count
     *            the count
     * @return the tagged jobs
     */
    public List<String> getTaggedJobIds(int offset, int count) {
        verify(offset, count);
        String json = (String) getContext().getLuaScript().call(LuaCommand.TAG, "top", Integer.toString(offset), Integer.toString(count));
        return getContext().getJsonUtility().getList(json, JsonUtility.STRING_LIST);
    }

    /**
     * Gets the failed job groups.
     * 
     * @return the failed job groups
     */
    public Map<String, Integer> getFailedJobGroups() {
        String json = (String) getContext().getLuaScript().call(LuaCommand.FAILED);
        Type mapType = new TypeToken<LinkedHashMap<String, Integer>>() {
        }.getType();
        return getContext().getJsonUtility().getMap(json, mapType);
    }

    /**
     * Gets the failed job ids.
     * 
     * @param group
     *            the group
     * @param offset
     *            the offset
     * @param count
     *            the count
     * @return the failed job ids
     */
    public JobIds getFailedJobIds(String group, int offset, int count) {
        verify(offset, count);
        String json = (String) getContext().getLuaScript().call(LuaCommand.FAILED, group, Integer.toString(offset), Integer.toString(count));
        return covertToJobIds(json);
    }

    /**
     * Gets the tracked jobs ids.
     * 
     * @param offset
     *            the offset
     * @param count
     *            the count
     * @return the tracked jobs ids
     */
    public TrackJobs getTrackedJobIds(int offset, int count) {
        verify(offset, count);
        String json = (String) getContext().getLuaScript().call(LuaCommand.TRACK);
        InnerTrackedJob data = getContext().getJsonUtility().getObject(json, InnerTrackedJob.class);
        return new TrackJobs(data, getContext());
    }

    /**
     * Gets the job.
     * 
     * @param jid
     *            the jid
     * @return the job
     */
    public JobBase getJob(String jid) {
        String json = (String) getContext().getLuaScript().call(LuaCommand.GET, jid);
        JsonJob job = getContext().getJsonUtility().getObject(json, JsonJob.class);
        if (job == null) {
            return null;
        }
        if (job.isRecurrentJob()) {
            return new RecurJobImpl(job, getContext());
        }
        return new JobImpl(job, getContext());
    }

    /**
     * Gets multiple jobs.
     * 
     * @param jobIds
     *            the job ids
     * @return the jobs
     */
    public List<JobBase> getJobs(String... jobIds) {
        return getJobs(Arrays.asList(jobIds));
    }

    /**
     * Gets multiple jobs.
     * 
     * @param jobIds
     *            the job ids
     * @return the jobs
     */
    public List<JobBase> getJobs(List<String> jobIds) {
        String json = (String) getContext().getLuaScript().call(LuaCommand.MULTIGET, jobIds);
        List<JobBase> result = new ArrayList();
        JsonJob[] jobs = (JsonJob[]) getContext().getJsonUtility().getArray(json, JsonJob[].class);
        if (jobs == null) {
            return new ArrayList();
        }
        for (JsonJob job : jobs) {
            if (job.isRecurrentJob()) {
                result.add(new RecurJobImpl(job, getContext()));
            } else {
                result.add(new JobImpl(job, getContext()));
            }
        }
        return result;
    }

    /**
     * Gets the worker counters.
     * 
     * @return the worker counters
     */
    public List<WorkerCounter> getWorkerCounters() {
        String json = (String) getContext().getLuaScript().call(LuaCommand.WORKERS);
        Type type = new TypeToken<ArrayList<WorkerCounter>>() {
        }.getType();
        return getContext().getJsonUtility().getList(json, type);
    }

    /**
     * Gets the job ids for worker.
     * 
     * @param name
     *            the name
     * @return the job ids
     */
    public WorkerJobIds getJobIdsForWorker(String name) {
        String json = (String) getContext().getLuaScript().call(LuaCommand.WORKERS, name);
        InnerWorkerCount count = getContext().getJsonUtility().getObject(json, InnerWorkerCount.class);
        return new WorkerJobIds(count);
    }

    /**
     * Gets the queue counters.
     * 
     * @return the queue counters
     */
    public List<QueueCounter> getQueueCounters() {
        String json = (String) getContext().getLuaScript().call(LuaCommand.QUEUES);
        Type type = new TypeToken<ArrayList<QueueCounter>>() {

        }.getType();
        return getContext().getJsonUtility().getList(json, type);
    }

    /**
     * Gets the queue counter.
     * 
     * @param name
     *            the name
     * @return the queue counter
     */
    public QueueCounter getQueueCounter(String name) {
        String json = (String) getContext().getLuaScript().call(LuaCommand.QUEUES, name);
        return getContext().getJsonUtility().getObject(json, QueueCounter.class);
    }

    /**
     * Adds a job to track jobs.
     * 
     * @param jid
     *            the jid
     * @return the object
     */
    public Object track(String jid) {
        return getContext().getLuaScript().call(LuaCommand.TRACK, "track", jid);
    }

    /**
     * Removes a job from track jobs.
     * 
     * @param jid
     *            the jid
     * @return the object
     */
    public Object untrack(String jid) {
        return getContext().getLuaScript().call(LuaCommand.TRACK, "untrack", jid);
    }

    /**
     * Cancel multiple jobs.
     * 
     * @param jobIds
     *            the job ids
     * @return the object
     */
    public Object cancel(String... jobIds) {
        return cancel(Arrays.asList(jobIds));
    }

    /**
     * Cancel multiple jobs.
     * 
     * @param jobIds
     *            the job ids
     * @return the object
     */
    public Object cancel(List<String> jobIds) {
        return getContext().getLuaScript().call(LuaCommand.CANCEL, jobIds);
    }

    /**
     * Converts to job ids.
     * 
     * @param json
     *            the json
     * @return the job ids
     */
    private JobIds covertToJobIds(String json) {
        InnerJobIds ids = getContext().getJsonUtility().getObject(json, InnerJobIds.class);
        return new JobIds(ids);
    }

    /**
     * Verify.
     * 
     * @param offset
     *            the offset
     * @param count
     *            the count
     */
    private void verify(int offset, int count) {
        if (count <= 0) {
            throw new InvalidParameterException("count must > 0");
        }
        if (offset < 0) {
            throw new InvalidParameterException("offset must >= 0");
        }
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
