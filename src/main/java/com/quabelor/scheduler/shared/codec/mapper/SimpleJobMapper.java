/*
 * Maps simple jobs between SimpleJobDO and three generations of the SimpleJob schema, and derives
 * a SimpleReminderDO from a job. V1 only decodes and V2 works in both directions, and both are
 * marked deprecated; V3 also carries a delivery vector. Every version routes the trigger through
 * ScheduleTriggerMapper.V2, and the encoders wrap the payload bytes in a ByteBuffer. The V1 and V2
 * messages have no vector field, so they decode with the vector from
 * VectorDO.kafkaReminderTopicVector.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.Vector;
import com.quabelor.messaging.schema.scheduling.v1.VectorType;
import com.quabelor.messaging.schema.scheduling.v3.SimpleJob;
import com.quabelor.scheduler.shared.Topic;
import com.quabelor.scheduler.shared.domain.common.VectorDO;
import com.quabelor.scheduler.shared.domain.reminders.SimpleReminderDO;
import com.quabelor.scheduler.shared.domain.scheduling.SimpleJobDO;

import java.nio.ByteBuffer;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class SimpleJobMapper {
  private SimpleJobMapper() {
    // prevent instantiations
  }

  @Deprecated
  static class V1 {
    private V1() {
      // prevent instantiations
    }

    static SimpleJobDO toDomain(
        @NotNull final com.quabelor.messaging.schema.scheduling.v1.SimpleJob job) {
      // The payload type is converted with toString, so a message whose payload type is null fails
      // here with a NullPointerException.
      return SimpleJobDO
          .newBuilder()
          .id(UUIDMapper.fromCharSequence(job.getId()))
          .payloadType(job.getPayloadType().toString())
          .jobName(job.getJobName())
          .trigger(ScheduleTriggerMapper.V2.toDomain(job.getTrigger()))
          .payload(job.getPayload())
          .vector(VectorDO.kafkaReminderTopicVector())
          .build();
    }
  }

  @Deprecated
  static class V2 {
    private V2() {
      // prevent instantiations
    }

    static com.quabelor.messaging.schema.scheduling.v2.SimpleJob fromDomain(
        @NotNull final SimpleJobDO job) {
      // ByteBuffer.wrap shares the domain payload array instead of copying it, so changes to that
      // array show through the message. An absent job name is written as null. The v2 schema has
      // no vector, so any vector on the job is dropped.
      return com.quabelor.messaging.schema.scheduling.v2.SimpleJob
          .newBuilder()
          .setId(UUIDMapper.toCharSequence(job.getId()))
          .setPayloadType(job.getPayloadType())
          .setJobName(job.getJobName().orElse(null))
          .setTrigger(ScheduleTriggerMapper.V2.fromDomain(job.getTrigger()))
          .setPayload(ByteBuffer.wrap(job.getPayload()))
          .build();
    }

    static SimpleJobDO toDomain(
        @NotNull final com.quabelor.messaging.schema.scheduling.v2.SimpleJob job) {
      return SimpleJobDO
          .newBuilder()
          .id(UUIDMapper.fromCharSequence(job.getId()))
          .payloadType(job.getPayloadType().toString())
          .jobName(job.getJobName())
          .trigger(ScheduleTriggerMapper.V2.toDomain(job.getTrigger()))
          .payload(job.getPayload())
          .vector(VectorDO.kafkaReminderTopicVector())
          .build();
    }

    /**
     * Builds a reminder carrying the job id, payload type and payload. Its id and time come from
     * the builder's useRandomId and atNow, and the trigger, name and vector are not carried over.
     * V3.toReminder performs the same steps.
     */
    static SimpleReminderDO toReminder(@NotNull final SimpleJobDO job) {
      return SimpleReminderDO
          .newBuilder()
          .useRandomId()
          .payloadType(job.getPayloadType())
          .atNow()
          .job(job.getId())
          .payload(job.getPayload())
          .build();
    }
  }

  static class V3 {
    private V3() {
      // prevent instantiations
    }

    static SimpleJob fromDomain(@NotNull final SimpleJobDO job) {
      // A job whose vector is null is encoded with the vector from
      // VectorDO.kafkaReminderTopicVector instead.
      return SimpleJob
          .newBuilder()
          .setId(UUIDMapper.toCharSequence(job.getId()))
          .setPayloadType(job.getPayloadType())
          .setJobName(job.getJobName().orElse(null))
          .setTrigger(ScheduleTriggerMapper.V2.fromDomain(job.getTrigger()))
          .setPayload(ByteBuffer.wrap(job.getPayload()))
          .setVector(VectorMapper
              .fromSchedulingDomain(job.getVector() != null ?
                  job.getVector() :
                  VectorDO.kafkaReminderTopicVector()))
          .build();
    }

    static SimpleJobDO toDomain(@NotNull final SimpleJob job) {
      // When the message has no vector, a KAFKA vector targeting Topic.REMINDERS.topicName() is
      // built in schema form and decoded by VectorMapper, so VectorMapper is never handed null
      // here.
      return SimpleJobDO
          .newBuilder()
          .id(UUIDMapper.fromCharSequence(job.getId()))
          .payloadType(job.getPayloadType().toString())
          .jobName(job.getJobName())
          .trigger(ScheduleTriggerMapper.V2.toDomain(job.getTrigger()))
          .payload(job.getPayload())
          .vector(VectorMapper
              .toSchedulingDomain(job.getVector() != null ?
                  job.getVector() :
                  Vector
                      .newBuilder()
                      .setVectorType(VectorType.KAFKA)
                      .setTarget(Topic.REMINDERS.topicName())
                      .build()))
          .build();
    }

    static SimpleReminderDO toReminder(@NotNull final SimpleJobDO job) {
      return SimpleReminderDO
          .newBuilder()
          .useRandomId()
          .payloadType(job.getPayloadType())
          .atNow()
          .job(job.getId())
          .payload(job.getPayload())
          .build();
    }
  }
}
