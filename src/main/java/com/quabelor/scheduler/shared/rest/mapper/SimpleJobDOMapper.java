/*
 * Converts scheduled jobs between the REST JobPost shape and the domain SimpleJobDO in both
 * directions, using stateless static methods. fromRest picks a domain trigger factory from the
 * concrete Trigger subclass and whether an end time is present, and falls back to
 * VectorDO.kafkaReminderTopicVector() when no vector is posted. toRest goes the other way and
 * chooses RecurringTrigger or OneTimeTrigger from isRepeating. Two pairs of private helpers
 * translate vectors and their type enums constant by constant.
 */
package com.quabelor.scheduler.shared.rest.mapper;

import com.quabelor.scheduler.shared.domain.common.VectorDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduleTriggerDO;
import com.quabelor.scheduler.shared.domain.scheduling.SimpleJobDO;
import com.quabelor.scheduler.shared.rest.model.JobPost;
import com.quabelor.scheduler.shared.rest.model.OneTimeTrigger;
import com.quabelor.scheduler.shared.rest.model.RecurringTrigger;
import com.quabelor.scheduler.shared.rest.model.Trigger;
import com.quabelor.scheduler.shared.rest.model.Vector;

import java.time.Instant;
import java.util.TimeZone;

import org.apache.commons.lang3.NotImplementedException;

public class SimpleJobDOMapper {
    public static SimpleJobDO fromRest(JobPost job) {
        // get our TimeZone & determine trigger type
        Trigger trigger = job.getTrigger();
        // TimeZone.getTimeZone falls back to GMT for an unrecognised ID instead of failing, so a
        // mistyped zone is accepted silently.
        TimeZone tz = java.util.TimeZone.getTimeZone(trigger.getTimezone());
        ScheduleTriggerDO triggerDO;
        // Only the two known subclasses are handled; any other Trigger subtype reaches the
        // NotImplementedException below.
        if (trigger instanceof OneTimeTrigger) {
            triggerDO = ScheduleTriggerDO.newOneTimeTrigger(trigger.getStartTime(), tz);
        } else if (trigger instanceof RecurringTrigger) {
            RecurringTrigger rt = (RecurringTrigger) trigger;
            String cron = rt.getCron();
            Instant endTimeInstant = rt.getEndTime();
            // A missing end time means the cron schedule has no end; otherwise the schedule is
            // bounded by the end instant.
            if (endTimeInstant == null) {
                triggerDO = ScheduleTriggerDO.newRepeatingForeverTrigger(rt.getStartTime(), cron, tz);
            } else {
                triggerDO = ScheduleTriggerDO.newRepeatingTrigger(rt.getStartTime(), rt.getEndTime(), cron, tz);
            }
        } else {
            throw new NotImplementedException("trigger type not supported");
        }

        VectorDO vector;
        // A job posted without a vector is delivered through the default Kafka reminders-topic
        // vector.
        if (job.getVector() == null) {
            vector = VectorDO.kafkaReminderTopicVector();
        } else {
            vector = fromVector(job.getVector());
        }
        return SimpleJobDO.newBuilder()
            .id(job.getId())
            .jobName(job.getJobName())
            .payload(job.getPayload())
            .payloadType(job.getJobType())
            .trigger(triggerDO)
            .vector(vector)
            .build();
    }

    public static JobPost toRest(SimpleJobDO job) {

       JobPost jobPost = new JobPost();
       jobPost.setId(job.getId());
       // The domain job name is optional, and an absent name becomes null in the REST object.
       jobPost.setJobName(job.getJobName().orElse(null));
       jobPost.setJobType(job.getPayloadType());
       jobPost.setPayload(job.getPayload());
       ScheduleTriggerDO tDO = job.getTrigger();
       Trigger t;
       // The subtype is decided only by isRepeating, so the cron expression and end time are read
       // only for repeating triggers.
       if (tDO.isRepeating()) {
           RecurringTrigger rt = new RecurringTrigger();
           rt.setCron(tDO.getCronExpression());
           rt.setEndTime(tDO.getEndTimeAsInstant());
           t = rt;
       } else {
           t = new OneTimeTrigger();
       }

       // Start time and timezone are shared by both subtypes, so they are set once after the
       // subtype is chosen. The zone is written as its ID string, which fromRest parses back.
       t.setStartTime(tDO.getStartTimeAsInstant());
       t.setTimezone(tDO.getTimeZone().getID());
       jobPost.setTrigger(t);
       // Expects the domain job to carry a vector, because fromVectorDO reads from it directly.
       jobPost.setVector(fromVectorDO(job.getVector()));
       return jobPost;
    }

    private static Vector fromVectorDO(VectorDO vectorDO) {
        return Vector.builder()
            .vectorType(fromVectorTypeDO(vectorDO.getVectorType()))
            .target(vectorDO.getTarget())
            .build();
    }

    private static Vector.VectorType fromVectorTypeDO(VectorDO.VectorTypeDO type) {
        // Constants are matched by name, so a new constant on either enum needs a case here and in
        // fromVectorType. Switching on a null type throws NullPointerException.
        switch(type) {
            case KAFKA: return Vector.VectorType.KAFKA;
            case WEBHOOK: return Vector.VectorType.WEBHOOK;
            default: throw new IllegalArgumentException("Unsupported vector type: " + type);
        }
    }

    private static VectorDO fromVector(Vector vector) {
        return VectorDO.builder()
            .vectorType(fromVectorType(vector.getVectorType()))
            .target(vector.getTarget())
            .build();
    }

    private static VectorDO.VectorTypeDO fromVectorType(Vector.VectorType type) {
        switch(type) {
            case KAFKA: return VectorDO.VectorTypeDO.KAFKA;
            case WEBHOOK: return VectorDO.VectorTypeDO.WEBHOOK;
            default: throw new IllegalArgumentException("Unsupported vector type: " + type);
        }
    }

}
