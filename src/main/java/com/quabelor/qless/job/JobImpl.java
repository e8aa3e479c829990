/*
 * Job handle whose operations each run one Lua command through the context's script runner, keyed
 * by this job's id. Operations that change a job's state (cancel, move, complete, fail, retry)
 * wrap the call with before and after notifications to the context's state-change listeners, and
 * those notifications also set the local state. After a call returns, the local copies of tags,
 * priority, user data and lock expiry are updated to match what was sent or returned. Jobs come
 * either from local parameters, with empty state and worker name, or from a JSON job, which fills
 * in every server-side field.
 */
package com.quabelor.qless.job;

import com.google.gson.Gson;
import com.quabelor.qless.Context;
import com.quabelor.qless.exception.InvalidParameterException;
import com.quabelor.qless.lua.LuaCommand;
import com.quabelor.qless.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A JobImpl instance is REQUIRED in order to run the job. Application can
 * extend it to derive more powerful classes.
 *
 */
public class JobImpl extends AbstractJob implements Job {

    /**
     * Empty for locally built jobs, the server's state string for JSON jobs, and afterwards the
     * name of the last JobState passed to the listeners.
     */
    private String state;
    private final boolean tracked;
    private long expiresAt;
    private final int originalRetries;
    private int retriesLeft;
    private final String workerName;
    private JobHistory[] history;
    private final List<String> dependents = new ArrayList<String>();
    private final List<String> dependencies = new ArrayList<String>();
    private final Map<String, String> failure = new HashMap<String, String>();

    /**
     * Constructor
     *
     * @param context
     * @param queueName
     * @param jid
     * @param priority
     * @param delay
     * @param retries
     * @param depends
     * @param tags
     * @param className
     * @param userData
     */
    public JobImpl(Context context, String queueName, String jid, int priority, int delay, int retries, List<String> depends, List<String> tags, String className, Object[] userData) {
        // The superclass rejects an empty queue name or job id.
        super(context, queueName, jid, priority, tags, className, userData);
        this.state = "";

        if (depends != null) {
            // The given depends list is kept in dependents, which move and the no-argument
            // complete send as the depends argument.
            this.dependents.addAll(depends);
        }
        // retriesLeft and expiresAt stay 0 here; expiresAt changes only through heartbeat.
        this.originalRetries = retries;
        this.workerName = "";
        this.tracked = false;
    }

    /**
     * Constructor
     *
     * @param jsonJob
     * @param context
     */
    @SuppressWarnings("unchecked")
    public JobImpl(JsonJob jsonJob, Context context) {
        super(jsonJob, context);
        this.expiresAt = jsonJob.getExpiresAt();
        this.originalRetries = jsonJob.getRetries();
        this.retriesLeft = jsonJob.getRetriesLeft();
        this.workerName = jsonJob.getWorkerName();
        this.state = jsonJob.getState();
        this.tracked = jsonJob.isTracked();
        // The failure map is copied only when present, so it is never null.
        if (jsonJob.getFailure() != null) {
            this.failure.putAll(jsonJob.getFailure());
        }

        // Dependents and dependencies are copied only when they decoded as a List; otherwise they
        // stay empty.
        if (jsonJob.getDependents() instanceof List) {
            this.dependents.addAll((List<String>) jsonJob.getDependents());
        }
        
        if (jsonJob.getDependencies() instanceof List) {
            this.dependencies.addAll((List<String>) jsonJob.getDependencies());
        }
        this.history = jsonJob.getHistory();
    }

    @Override
    public Object cancel() {
        // If the Lua call throws, the after notification is skipped and the state stays CANCEL
        // from the before step.
        onJobStateChanged(true, JobState.CANCEL);
        Object result = getContext().getLuaScript().call(LuaCommand.CANCEL, getJid());
        onJobStateChanged(false, JobState.CANCEL);
        return result;
    }

    @Override
    public Object tag(List<String> tags) {
        List<String> args = new ArrayList<String>();
        // TAG arguments: the action word, the job id, then each tag.
        args.add("add");
        args.add(getJid());
        args.addAll(tags);
        Object result = getContext().getLuaScript().call(LuaCommand.TAG, args);
        // Removing before adding keeps the local list free of repeats: with [a, b], tagging [b, c]
        // gives [a] then [a, b, c].
        this.tags.removeAll(tags);
        this.tags.addAll(tags);
        return result;
    }

    @Override
    public Object untag(List<String> tags) {
        List<String> args = new ArrayList<String>();
        args.add("remove");
        args.add(getJid());
        args.addAll(tags);
        Object result = getContext().getLuaScript().call(LuaCommand.TAG, args);
        // Every occurrence of each given tag leaves the local list, whatever the call returned.
        this.tags.removeAll(tags);
        return result;
    }

    @Override
    public Object setPriority(int priority) {
        Object result = getContext().getLuaScript().call(LuaCommand.PRIORITY, getJid(), Integer.toString(priority));
        // The local priority is updated only after the call returns without throwing.
        this.priority = priority;
        return result;
    }

    @Override
    public Object move(String queue, int delay) {
        // The explicit cast passes a null array, which move reads as keeping the current user
        // data.
        return move(queue, delay, (Object[]) null);
    }

    @Override
    public Object move(String queue, int delay, Object... args) {
        if (Utility.isEmptyString(queue)) {
            throw new InvalidParameterException("The name of target queue must not empty");
        }

        Gson gson = getContext().getJsonUtility().getGson();
        // Null args resend the current user data; otherwise the args replace this job's user data
        // before being sent.
        String dataStr = args == null ? getUserDataString() : getRefreshedUserDataString(args);
        String dependStr = getDependents() == null ? gson.toJson(Collections.emptyList()) : gson.toJson(getDependents());
        String tagStr = getTags() == null ? gson.toJson(Collections.emptyList()) : gson.toJson(getTags());

        onJobStateChanged(true, JobState.MOVE, queue);
        // PUT arguments: worker, target queue, jid, class, data and delay, then name/value pairs
        // for priority, tags, retries (the original count) and depends.
        Object result = getContext().getLuaScript().call(LuaCommand.PUT, getWorkerName(), queue, getJid(), getClassName(),
            dataStr, Integer.toString(delay), "priority", Integer.toString(getPriority()), "tags", tagStr,
            "retries", Integer.toString(getOriginalRetries()), "depends", dependStr);
        onJobStateChanged(false, JobState.MOVE, queue);
        return result;
    }

    @Override
    public Object complete() {
        // With an empty next queue the first branch below runs, so the dependents passed here are
        // not sent.
        return complete("", 0, getDependents());
    }

    @Override
    public Object complete(String nextQueue, int delay, List<String> depends) {
        Gson gson = getContext().getJsonUtility().getGson();
        String dataStr = getUserDataString();
        Object result = null;

        onJobStateChanged(true, JobState.COMPLETED);
        // A null or empty next queue completes the job outright; otherwise it is advanced with
        // next, delay and depends pairs.
        if (Utility.isEmptyString(nextQueue)) {
            result = getContext().getLuaScript().call(LuaCommand.COMPLETE, getJid(), getWorkerName(), getQueueName(), dataStr);
        } else {
            String dependStr = depends == null ? gson.toJson(Collections.emptyList()) : gson.toJson(depends);
            result = getContext().getLuaScript().call(LuaCommand.COMPLETE, getJid(), getWorkerName(), getQueueName(), dataStr,
                "next", nextQueue, "delay", Integer.toString(delay), "depends", dependStr);
        }
        onJobStateChanged(false, JobState.COMPLETED);
        return result;
    }

    @Override
    public long heartbeat() {
        // A null array keeps the current user data, as in move.
        return heartbeat((Object[]) null);
    }

    @Override
    public long heartbeat(Object... userData) {
        String dataStr = userData == null ? getUserDataString() : getRefreshedUserDataString(userData);
        Object r = getContext().getLuaScript().call(LuaCommand.HEARTBEAT, getJid(), getWorkerName(), dataStr);
        // The reply is parsed as a long and becomes the new lock expiry, e.g. a reply of 1234 sets
        // expiresAt to 1234; a non-numeric reply throws NumberFormatException.
        this.expiresAt = Long.parseLong(r.toString());
        return this.expiresAt;
    }

    @Override
    public Object fail(String group, String message) {
        String dataStr = getUserDataString();

        onJobStateChanged(true, JobState.FAILED);
        // FAIL arguments: jid, worker, failure group, message, then the current user data.
        Object result = getContext().getLuaScript().call(LuaCommand.FAIL, getJid(), getWorkerName(), group, message, dataStr);
        onJobStateChanged(false, JobState.FAILED);
        return result;
    }

    @Override
    public Object retry(int delay) {
        // A null group selects the shorter RETRY call below.
        return retry(delay, null, null);
    }

    @Override
    public Object retry(int delay, String group, String message) {
        onJobStateChanged(true, JobState.RETRY);
        Object result = null;
        // With a null or empty group neither group nor message is sent, even if a message was
        // given.
        if (Utility.isEmptyString(group)) {
            result = getContext().getLuaScript().call(LuaCommand.RETRY, getJid(), getQueueName(), getWorkerName(), Integer.toString(delay));
        } else {
            result = getContext().getLuaScript().call(LuaCommand.RETRY, getJid(), getQueueName(), getWorkerName(), Integer.toString(delay), group, message);
        }
        onJobStateChanged(false, JobState.RETRY);
        return result;
    }

    @Override
    public Object track() {
        // Only the server is changed; the local tracked flag keeps its value.
        return getContext().getLuaScript().call(LuaCommand.TRACK, "track", getJid());
    }

    @Override
    public Object untrack() {
        return getContext().getLuaScript().call(LuaCommand.TRACK, "untrack", getJid());
    }

    @Override
    public Object depend(String... jobIds) {
        return depend(Arrays.asList(jobIds));
    }

    @Override
    public Object depend(List<String> jobIds) {
        List<String> as = new ArrayList<String>();
        as.add(getJid());
        // DEPENDS arguments: jid, "on", then each job id to wait for.
        as.add("on");
        as.addAll(jobIds);

        return getContext().getLuaScript().call(LuaCommand.DEPENDS, as);
    }

    @Override
    public Object undepend(List<String> jobIds) {
        List<String> as = new ArrayList<String>();
        as.add(getJid());
        as.add("off");

        // A null or empty list sends "all" in place of ids.
        if (jobIds == null || jobIds.size() == 0) {
            as.add("all");
        } else {
            as.addAll(jobIds);
        }

        return getContext().getLuaScript().call(LuaCommand.DEPENDS, as);
    }

    @Override
    public Object timeout() {
        return getContext().getLuaScript().call(LuaCommand.TIMEOUT, getJid());
    }

    @Override
    public Object cancelRecurrent(String jid) {
        // Uses the given jid, not this job's id.
        return getContext().getLuaScript().call(LuaCommand.UNRECUR, jid);
    }

    /**
     * Job state is changed.
     *
     * @param before is it executed before
     * @param state job state
     * @param args may want to change the parameters as you like.
     */
    private void onJobStateChanged(boolean before, JobState state, String... args) {
        // Listeners run in the context's order; during before callbacks getState still returns the
        // previous state.
        for (JobStateChangeListener l : getContext().getJobStateChangeListeners()) {
            if (before) {
                l.before(this, state, args);
            } else {
                l.after(this, state, args);
            }
        }
        // The state is set after the before pass, so after callbacks see the new name, e.g.
        // "CANCEL".
        this.state = state.name();
    }

    private String getUserDataString() {
        Map<String, String> udata = new HashMap<String, String>();
        // Wraps the serialized user data as a JSON object under the udata key, the form the JSON
        // constructor reads back.
        udata.put(JsonJob.UDATA, getContext().getSerializer().serialize(getUserData() == null ? new Object[0] : getUserData()));
        return getContext().getJsonUtility().getGson().toJson(udata);
    }

    private String getRefreshedUserDataString(Object... args) {
        // Replaces this job's user data (null becomes an empty array) before building the same
        // udata JSON from the args.
        this.userData = getSafeUserData(args);

        Map<String, String> udata = new HashMap<String, String>();
        udata.put(JsonJob.UDATA, getContext().getSerializer().serialize(args));
        return getContext().getJsonUtility().getGson().toJson(udata);
    }

    @Override
    public String getState() {
        return this.state;
    }

    @Override
    public boolean isTracked() {
        return this.tracked;
    }

    @Override
    public Map<String, String> getFailure () {
        return this.failure;
    }

    @Override
    public com.quabelor.qless.job.JobHistory [] getHistory () {
        return this.history;
    }

    @Override
    public List <String> getDependents () {
        return this.dependents;
    }

    @Override
    public List <String> getDependencies () {
        return this.dependencies;
    }

    @Override
    public long getExpiresAt () {
        return this.expiresAt;
    }

    @Override
    public int getOriginalRetries () {
        return this.originalRetries;
    }

    @Override
    public int getRetriesLeft () {
        return this.retriesLeft;
    }

    public String getWorkerName() {
        // Empty for locally built jobs; sent as the worker argument of most Lua calls.
        return this.workerName;
    }

    public boolean isRecurrentJob() {
        // Always false for this class.
        return false;
    }
}
