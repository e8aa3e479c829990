/*
 * Holds a job's identity, queue, priority, tags, handler class name and user data, and runs the
 * job by reflection. It is built either from parameters, which are checked, or from a decoded JSON
 * job, whose user data is deserialized from the udata entry of its data. process loads the named
 * class, creates it with its no-argument constructor and calls its process method with this job
 * and, when present, the user-data array. The varargs and enum overloads here delegate to
 * tag(List), untag(List) and setPriority(int), which subclasses supply.
 */
package com.quabelor.qless.job;

import com.quabelor.qless.Context;
import com.quabelor.qless.exception.InvalidParameterException;
import com.quabelor.qless.util.JsonUtility;
import com.quabelor.qless.util.Utility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An AbstractJob instance is REQUIRED in order to run the job. Application can
 * extend it to derive more powerful classes.
 *
 */
public abstract class AbstractJob implements JobBase {

    protected static Logger logger = LoggerFactory.getLogger(AbstractJob.class);
    /**
     * Name of the method looked up by reflection on the job's handler class.
     */
    private static String JOB_PROCESS_METHOD = "process";
    /**
     * Transient, so the context is left out of Java serialization and, by default, of Gson output.
     */
    private final transient Context context;
    private final String queueName;
    private final String jid;
    protected final List<String> tags = new ArrayList<String>();
    protected Object[] userData;
    protected int priority;
    protected String className;

    /**
     * Constructor
     *
     * @param context
     * @param queueName
     * @param jid
     * @param priority
     * @param tags
     * @param className
     * @param userData
     */
    public AbstractJob(Context context, String queueName, String jid, int priority, List<String> tags, String className, Object[] userData) {
        // An empty queue name or job id is rejected before any field is set.
        if (Utility.isEmptyString(queueName)) {
            throw new InvalidParameterException("Queue name must not empty");
        }
        if (Utility.isEmptyString(jid)) {
            throw new InvalidParameterException("Job ID must not empty");
        }

        this.context = context;
        this.queueName = queueName;
        this.jid = jid;
        if (tags != null) {
            // The caller's tags are copied, so later changes to that list do not reach this job.
            this.tags.addAll(tags);
        }
        this.userData = getSafeUserData(userData);
        this.className = className;
        this.priority = priority;
    }

    /**
     * Constructor
     *
     * @param jsonJob
     * @param context
     */
    @SuppressWarnings("unchecked")
    public AbstractJob(JsonJob jsonJob, Context context) {
        this.context = context;
        this.queueName = jsonJob.getQueueName();

        // The job's data is turned into a string and parsed as a JSON map of strings; the user
        // data sits under the udata key.
        Map<String, String> data = context.getJsonUtility().getMap(jsonJob.getData().toString(), JsonUtility.STRING_MAP);
        // With no udata entry the user data becomes an empty array; otherwise the serializer's
        // result is cast to Object[].
        this.userData = data.get(JsonJob.UDATA) == null ? new Object[0] : ((Object[]) context.getSerializer().deserialize(data.get(JsonJob.UDATA)));

        this.priority = jsonJob.getPriority();
        // Tags are copied only when the JSON value decoded as a List; any other shape leaves the
        // tags empty.
        if (jsonJob.getTags() instanceof List) {
            this.tags.addAll((List<String>) jsonJob.getTags());
        }
        this.className = jsonJob.getClassName();
        this.jid = jsonJob.getJid();
    }

    @Override
    public void process() throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException, InstantiationException {
        ClassLoader cl = this.getClass().getClassLoader();
        Class<?> aClass = cl.loadClass(getClassName());
        Object job = aClass.getConstructor().newInstance();
        // Null or empty user data selects the one-argument form process(Job).
        boolean emptyArgs = getUserData() == null || getUserData().length == 0;
        // getDeclaredMethod finds only methods declared on that class itself, not inherited ones;
        // the second parameter type is the runtime class of the user-data array.
        Method m = emptyArgs ? aClass.getDeclaredMethod(JOB_PROCESS_METHOD, Job.class) : aClass.getDeclaredMethod(JOB_PROCESS_METHOD, Job.class, getUserData().getClass());
        // Lets a non-public process method be invoked.
        m.setAccessible(true);
        if (emptyArgs) {
            m.invoke(job, this);
        } else {
            // The array is passed as one argument, matching the array parameter found above.
            m.invoke(job, this, getUserData());
        }
    }

    @Override
    public Object tag(String... tags) {
        return tag(Arrays.asList(tags));
    }

    @Override
    public Object untag(String... tags) {
        return untag(Arrays.asList(tags));
    }

    @Override
    public Object setPriority(Priority priority) {
        // The enum is mapped to its number, e.g. HIGH becomes 30, and the int overload does the
        // work.
        return setPriority(priority.getPriority());
    }

    @Override
    public Object[] getUserData() {
        return this.userData;
    }

    @Override
    public String getQueueName() {
        return queueName;
    }

    @Override
    public String getJid() {
        return this.jid;
    }

    @Override
    public int getPriority() {
        return this.priority;
    }

    @Override
    public String getClassName() {
        return this.className;
    }

    @Override
    public List<String> getTags() {
        return this.tags;
    }

    protected Context getContext() {
        return this.context;
    }

    protected Object[] getSafeUserData(Object[] udata) {
        // Null becomes an empty array, so callers can read the length without a null check.
        return udata == null ? new Object[0] : udata;
    }
}
