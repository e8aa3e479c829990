/*
 * Builds single-line key=value log messages about scheduled jobs and reminders, each prefixed with
 * SCHEDULE or REMINDER. Each public method picks one of four MessageFormat templates. The template
 * keys come from MetadataKey text, and the {n} slots are filled by position with the action, ids,
 * UTC timestamps, job type, topic name and a JSON form of the payload. The private toJson
 * overloads produce that JSON by encoding through the shared Mapper and converting with
 * XAvroJsonMapper. The class holds only static final state, so calls need no particular order.
 */
package com.quabelor.scheduler.shared.logging;

import com.quabelor.messaging.serialization.XAvroJsonMapper;
import com.quabelor.scheduler.shared.Topic;
import com.quabelor.scheduler.shared.codec.mapper.Mapper;
import com.quabelor.scheduler.shared.domain.common.VectorDO;
import com.quabelor.scheduler.shared.domain.reminders.Reminder;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob;
import com.quabelor.scheduler.shared.domain.scheduling.SimpleJobDO;
import com.quabelor.scheduler.shared.rest.model.Vector;

import java.io.IOException;
import java.text.MessageFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains the format that will be used when logging information about a
 * particular reminder and scheduling message.
 */
@Immutable
@ThreadSafe
public final class MessageFormatTemplate {
  private static final Logger LOGGER = LoggerFactory.getLogger(MessageFormatTemplate.class);

  /**
   * Prints whole seconds in UTC with the offset shown as Z, so an instant at 12:30:45.678 UTC has
   * the time part T12:30:45Z. The fixed zone is what lets it format a bare Instant.
   */
  private static final DateTimeFormatter ISO_8601_UTC_FORMAT = 
      DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssX").withZone(ZoneOffset.UTC);

  /**
   * Argument n fills slot {n}, and slots 0 to 10 follow the order in which toSchedulingMessage
   * passes its arguments, so adding a key means renumbering both.
   */
  private static final String SCHEDULE_FORMAT = "SCHEDULE "
      + MetadataKey.ACTION + "={0} "
      + MetadataKey.JOB_ID + "={1} "
      + MetadataKey.JOB_NAME + "={2} "
      + MetadataKey.ORGANIZATION_ID + "={3} "
      + MetadataKey.SCHEDULE_START_TIME + "={4} "
      + MetadataKey.SCHEDULE_END_TIME + "={5} "
      + MetadataKey.SCHEDULE_CRON + "={6} "
      + MetadataKey.TYPE + "={7} "
      + MetadataKey.TOPIC + "={8} "
      + MetadataKey.RAW + "={9} "
      + MetadataKey.VECTOR + "={10}"
      ;
  
  private static final String SCHEDULE_UNKNOWN_FORMAT = "SCHEDULE "
      + MetadataKey.ACTION + "={0} "
      + MetadataKey.ORGANIZATION_ID + "={1} "
      + MetadataKey.TOPIC + "={2} "
      + MetadataKey.ERROR + "={3}"
      ;
  
  private static final String REMINDER_FORMAT = "REMINDER "
      + MetadataKey.ACTION + "={0} "
      + MetadataKey.REMINDER_ID + "={1} "
      + MetadataKey.JOB_ID + "={2} "
      + MetadataKey.ORGANIZATION_ID + "={3} "
      + MetadataKey.VECTOR + "={4} "
      + MetadataKey.TARGET + "={5} "
      + MetadataKey.EXPECTED_FIRE_TIME + "={6} "
      + MetadataKey.TRIGGERED_TIME + "={7} "
      + MetadataKey.TYPE + "={8} "
      + MetadataKey.TOPIC + "={9} "
      + MetadataKey.RAW + "={10}"
      ;
  
  private static final String REMINDER_UNKNOWN_FORMAT = "REMINDER "
      + MetadataKey.ACTION + "={0} "
      + MetadataKey.ORGANIZATION_ID + "={1} "
      + MetadataKey.TRIGGERED_TIME + "={2} "
      + MetadataKey.TOPIC + "={3} "
      + MetadataKey.ERROR + "={4}"     
      ;
  
  private MessageFormatTemplate() { }
  
  /**
   * The vector is the SimpleJobDO's own vector type, and any other job kind is logged as KAFKA. A
   * missing end time, cron or job name appears as the text null, because MessageFormat renders
   * null arguments that way.
   */
  public static String toSchedulingMessage(@NotNull ScheduledJob job, @NotNull UUID orgUuid, @NotNull Action action) {
    String vector;
    if (job instanceof SimpleJobDO) {
      vector = ((SimpleJobDO) job).getVector().getVectorType().toString();
    } else {
      vector = VectorDO.VectorTypeDO.KAFKA.toString();
    }
    
    return MessageFormat.format(
        SCHEDULE_FORMAT,
        action,
        job.getId(),
        job.getJobName().orElse(null),
        orgUuid,
        ISO_8601_UTC_FORMAT.format(job.getTrigger().getStartTimeAsZonedDateTime()),
        job.getTrigger().hasEnd() ? ISO_8601_UTC_FORMAT.format(job.getTrigger().getEndTimeAsZonedDateTime()) : null,
        job.getTrigger().isRepeating() ? job.getTrigger().getCronExpression() : null,
        getJobTypeName(job.getClass().getSimpleName(), "JobDO"),
        Topic.SCHEDULING.topicName(),
        toJson(job),
        vector
        );
  }
  
  public static String toUnknownSchedulingMessage(@NotNull UUID orgUuid, @NotNull Action action, @NotNull String errorMessage) {
    return MessageFormat.format(SCHEDULE_UNKNOWN_FORMAT, action, orgUuid, Topic.SCHEDULING.topicName(), errorMessage);
  }
  
  /**
   * triggeredTime is the clock reading when the line is formatted, and a null scheduledFireTime
   * prints as null. The vector is fixed to KAFKA, which is the only difference from
   * toWebhookMessage.
   */
  public static String toReminderMessage(
      @NotNull Reminder reminder, 
      @NotNull UUID orgUuid, 
      Instant scheduledFireTime, 
      @NotNull Action action,
      @NotNull String target) {
    
    return MessageFormat.format(
        REMINDER_FORMAT,
        action,
        reminder.getId(),
        reminder.getJob().getId(),
        orgUuid,
        Vector.VectorType.KAFKA.name(),
        target,
        scheduledFireTime == null ? null : ISO_8601_UTC_FORMAT.format(scheduledFireTime),
        ISO_8601_UTC_FORMAT.format(Instant.now()),
        getJobTypeName(reminder.getClass().getSimpleName(), "ReminderDO"),
        Topic.REMINDERS.topicName(),
        toJson(reminder)
        );
  }
  
  public static String toWebhookMessage(
      @NotNull Reminder reminder, 
      @NotNull UUID orgUuid, 
      Instant scheduledFireTime, 
      @NotNull Action action,
      @NotNull String target) {
        
        return MessageFormat.format(
            REMINDER_FORMAT,
            action,
            reminder.getId(),
            reminder.getJob().getId(),
            orgUuid,
            Vector.VectorType.WEBHOOK.name(),
            target,
            scheduledFireTime == null ? null : ISO_8601_UTC_FORMAT.format(scheduledFireTime),
            ISO_8601_UTC_FORMAT.format(Instant.now()),
            getJobTypeName(reminder.getClass().getSimpleName(), "ReminderDO"),
            Topic.REMINDERS.topicName(),
            toJson(reminder)
            );
      }
  
  /**
   * Takes no reminder, so the org id and the caller's error text are the only identifying fields.
   */
  public static String toUnknownReminderMessage(@NotNull UUID orgUuid, @NotNull Action action, @NotNull String errorMessage) {
    return MessageFormat.format(
        REMINDER_UNKNOWN_FORMAT, 
        action, 
        orgUuid, 
        ISO_8601_UTC_FORMAT.format(Instant.now()), 
        Topic.REMINDERS.topicName(), 
        errorMessage);
  }
  
  /**
   * Encodes the job through Mapper, then converts those bytes to JSON for the scheduling topic.
   * Any IOException or RuntimeException is logged and yields an empty string, so building a log
   * line never fails on serialization; rawMessage is just left blank.
   */
  private static String toJson(@NotNull ScheduledJob scheduledJob) {
    try {
      byte[] payload = Mapper.ScheduledJobs.toBytes(scheduledJob);
      return XAvroJsonMapper.byteArrayToJson(payload, Topic.SCHEDULING.topicName(), false);
    } catch (IOException | RuntimeException e) { 
      LOGGER.warn("Unable to convert the payload to json for provided topic: " + Topic.SCHEDULING.topicName(), e);
    }
    
    return "";
  }  
  
  private static String toJson(@NotNull Reminder reminder) {
    try {
      byte[] payload = Mapper.Reminders.toBytes(reminder);
      return XAvroJsonMapper.byteArrayToJson(payload, Topic.REMINDERS.topicName(), false);
    } catch (IOException |RuntimeException e) { 
      LOGGER.warn("Unable to convert the payload to json for provided topic: " + Topic.REMINDERS.topicName(), e);
    }
    
    return "";
  }
  
  /**
   * Cuts the class's simple name at the first occurrence of the suffix, so SimpleJobDO with JobDO
   * gives Simple. The name must contain the suffix, because otherwise indexOf returns -1 and
   * substring throws StringIndexOutOfBoundsException.
   */
  private static String getJobTypeName(@NotNull String rawJobName, String trailing) {
    return rawJobName.substring(0,rawJobName.indexOf(trailing));
  }
}
