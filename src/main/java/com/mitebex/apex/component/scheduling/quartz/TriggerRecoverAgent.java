/*
 * Detects Quartz triggers that a JDBC job store leaves in the ACQUIRED state without firing, and
 * reschedules them. start reflects into the scheduler to reach its JobStoreSupport and
 * DriverDelegate, then sets a Timer that calls checkTriggers repeatedly. Each tick walks every
 * trigger of every SchedulableAPEJobs job that exists. checkTrigger stores an ACQUIRED trigger's
 * previous fire time in the acquired map, and calls resetTrigger only when a later tick finds it
 * still ACQUIRED with the same time. isTriggerBlocked reads the raw state from the database,
 * because Quartz's TriggerState enum has no ACQUIRED value.
 */
package com.mitebex.apex.component.scheduling.quartz;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.scheduling.JobType;
import com.mitebex.apex.component.scheduling.LogMessages;
import com.mitebex.apex.component.scheduling.SchedulableAPEJobs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.core.QuartzScheduler;
import org.quartz.core.QuartzSchedulerResources;
import org.quartz.impl.StdScheduler;
import org.quartz.impl.jdbcjobstore.DriverDelegate;
import org.quartz.impl.jdbcjobstore.JobStoreSupport;
import org.quartz.impl.triggers.AbstractTrigger;
import org.quartz.utils.DBConnectionManager;

/**
 * Periodically checks the triggers of the known jobs and reschedules those that stay in the
 * ACQUIRED state without firing between two checks.
 */
public class TriggerRecoverAgent extends AlarmPointObject {
    public static final String BEAN_NAME = "triggerRecoverAgent";
    /**
     * A java.util.Timer cannot be reused once cancelled, so calling start after stop throws
     * IllegalStateException. Its single thread runs the checks one after another.
     */
    final Timer checkTimer = new Timer("TriggerRecoverAgent timer");
    /**
     * Maps a trigger key to the previous fire time seen when the trigger was first found ACQUIRED.
     * The value is null for a trigger that never fired, which is why checkTrigger tests
     * containsKey rather than get.
     */
    final Map<TriggerKey,Date> acquired = new HashMap<>();
    /**
     * storeSupport and delegate stay null until start succeeds. Before that, isTriggerBlocked
     * fails inside its try, and its catch returns false.
     */
    private JobStoreSupport storeSupport = null;
    private DriverDelegate delegate = null;
    protected final StdScheduler scheduler;
    private final int timerDelaySecs;
    private final int timerIntervalSecs;

    public TriggerRecoverAgent(StdScheduler scheduler, int timerDelaySecs, int timerIntervalSecs){
        this.scheduler = scheduler;
        this.timerDelaySecs = timerDelaySecs;
        this.timerIntervalSecs = timerIntervalSecs;
    }

    public void stop(){
        checkTimer.cancel();
    }

    public void start(){
        QuartzScheduler quartzScheduler = getFieldValue(scheduler, "sched");
        if(quartzScheduler == null){
            return;
        }
        QuartzSchedulerResources resources = getFieldValue(quartzScheduler, "resources");
        if(resources == null){
            return;
        }

        if(resources.getJobStore() instanceof JobStoreSupport) {
            storeSupport = (JobStoreSupport) resources.getJobStore();
        }
        if(storeSupport == null){
            logWarn(LogMessages.CHECK_TRIGGERS_NON_PERSISTENT_STORE);
            return;
        }

        // getDelegate is invoked by reflection on JobStoreSupport itself, which is found by
        // walking up from the store's runtime class, since getDeclaredMethod only sees that exact
        // class.
        delegate = getMethodValue(storeSupport, JobStoreSupport.class, "getDelegate", new Class[0], new Object[0]);
        if(delegate == null){
            return;
        }

        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Exceptions are caught here because one escaping a TimerTask ends the Timer
                // thread and cancels every later check.
                try {
                    checkTriggers();
                } catch (SchedulerException | RuntimeException e) {
                    logWarn(LogMessages.CHECK_TRIGGERS_UNEXPECTED_EXCEPTION, e);
                }
            }
        }, timerDelaySecs * 1000L, timerIntervalSecs * 1000L);
    }

    void checkTriggers() throws SchedulerException {
        for(JobType job : SchedulableAPEJobs.values()){
            if(getScheduler().checkExists(JobKey.jobKey(job.getName(), job.getGroup()))) {
                List<? extends Trigger> triggers = getScheduler().getTriggersOfJob(JobKey.jobKey(job.getName(), job.getGroup()));
                for(Trigger trigger : triggers) {
                    checkTrigger(trigger);
                }
            }
        }
    }

    void checkTrigger(Trigger trigger) throws SchedulerException {
        if(!isTriggerBlocked(trigger.getKey())){
            acquired.remove(trigger.getKey());
            return;
        }

        if(!acquired.containsKey(trigger.getKey())){
            acquired.put(trigger.getKey(), trigger.getPreviousFireTime());
            return;
        }

        Date previousFired = acquired.get(trigger.getKey());

        // A null-safe inequality, the same as !Objects.equals. With T1 stored and T2 now, the
        // trigger fired in between, so T2 is recorded and another interval is awaited. Null with
        // null, or T1 with T1, falls through to the reset.
        if(previousFired != null && !previousFired.equals(trigger.getPreviousFireTime()) || trigger.getPreviousFireTime() != null && !trigger.getPreviousFireTime().equals(previousFired)){
            acquired.put(trigger.getKey(), trigger.getPreviousFireTime());
            return;
        }

        resetTrigger(trigger);
    }

    void resetTrigger(Trigger trigger) throws SchedulerException {
        logWarn(LogMessages.CHECK_TRIGGERS_RESET_TRIGGER, getScheduler().getSchedulerName(), trigger.getJobKey().getName(), trigger.getJobKey().getGroup());

        // Misfire instruction 1: fire now (simple triggers) / fire once now (cron triggers)
        if(trigger instanceof  AbstractTrigger){
            AbstractTrigger<?> abstractTrigger = (AbstractTrigger<?>) trigger;
            abstractTrigger.setMisfireInstruction(1);
        }

        try {
            // The finally clears the entry even if rescheduling throws, so the next tick starts a
            // fresh observation instead of resetting again at once.
            getScheduler().rescheduleJob(trigger.getKey(), trigger);
        } finally {
            acquired.remove(trigger.getKey());
        }
    }

    boolean isTriggerBlocked(TriggerKey triggerKey) {
        Connection conn = null;

        try {
            conn = DBConnectionManager.getInstance().getConnection(storeSupport.getDataSource());
            String state = delegate.selectTriggerState(conn, triggerKey);
            // Requires an exact match. A null state, as when no row exists, counts as not blocked,
            // and so does any failure caught below.
            return Collections.singletonList("ACQUIRED").contains(state);
        } catch (Exception ex) {
            logWarn(LogMessages.CHECK_TRIGGERS_UNEXPECTED_EXCEPTION, ex);
            return false;
        } finally {
            try {
                if (conn != null){
                    conn.close();
                }
            } catch (Exception ex) {
                logWarn(LogMessages.CHECK_TRIGGERS_UNEXPECTED_EXCEPTION, ex);
            }
        }
    }

    private <T> T getFieldValue(Object object, String fieldName) {
        try {
            // getDeclaredField looks only at the object's runtime class, so a subclass of
            // StdScheduler or QuartzScheduler would miss the field, and start would stop early.
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
			T value = (T)field.get(object);
            return value;
        } catch (Exception ex) {
            logWarn(LogMessages.METHOD_NOT_EXISTS, object.getClass(), "field", fieldName);
            return null;
        }
    }

    private <T> T getMethodValue(Object object, Class<?> clazz, String methodName, Class<?>[] methodParameters, Object[] parameters) {
        try {
            Class<?> found = getClassFromHierarchy(object, clazz);
            if(found == null){
                logWarn(LogMessages.METHOD_NOT_EXISTS, object.getClass(), "method", methodName);
                return null;
            }

            Method method = found.getDeclaredMethod(methodName, methodParameters);
            method.setAccessible(true);
            @SuppressWarnings("unchecked")
			T result = (T)method.invoke(object, parameters);
            return result;
        } catch (Exception ex) {
            logWarn(LogMessages.METHOD_NOT_EXISTS, object.getClass(), "method", methodName);
            return null;
        }
    }

    private Class<?> getClassFromHierarchy(Object obj, Class<?> clazz) {
        Class<?> myClass = obj.getClass();
        // Returns clazz when it lies in obj's superclass chain; otherwise it returns null after
        // passing Object.
        while( myClass != null && !myClass.equals(clazz)){
            myClass = myClass.getSuperclass();
        }
        return myClass;
    }

    private StdScheduler getScheduler() {
        return scheduler;
    }
}
