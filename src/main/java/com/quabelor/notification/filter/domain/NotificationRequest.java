/*
 * Carries one notification payload with details about its person, device, plan and integration,
 * plus timestamps for when it was enqueued, dequeued and released from a buffer. populateMDC
 * copies whichever of these values are present into the SLF4J mapped diagnostic context and
 * derives durations from the timestamps; clearMDC removes every key it can set. MDC is
 * thread-local, so the two calls must run on the same thread around the logging they serve. The
 * copy constructor builds a separate request with its own CustomerId, and unknown JSON properties
 * are ignored when the class is deserialized.
 */
package com.quabelor.notification.filter.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quabelor.messaging.schema.notifications.v2.Notification;
import com.quabelor.notification.filter.logging.MetadataKey;

import java.util.Date;
import java.util.UUID;

import org.slf4j.MDC;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationRequest {

    // notification payload
    private Notification notification;

    // related entities
    private long eventId;
    private String personId;
    private String personTargetName;
    private String deviceTargetName;
    private boolean deviceExternallyOwned;
    private String deviceStatus;
    private DeviceType deviceType;
    private UUID planUuid;
    private UUID integrationUuid;
    private boolean floodControlEnabled;

    // information about how/when this notification was received
    private volatile boolean replayedMessage = false;
    private volatile CustomerId customerId;
    private volatile Date enqueuedAt;
    private volatile Date dequeuedAt;
    private volatile Date unbufferedAt;
    /**
     * A boxed Long so that null can mean not yet measured; populateMDC leaves the key out in that
     * case.
     */
    private volatile Long timeInSink;

    /**
     * Sets only the receipt details; eventId stays 0, the other flags stay false and the remaining
     * references stay null until the setters run.
     */
    public NotificationRequest(Notification notification, boolean replayedMessage, Date enqueuedAt, CustomerId customerId, Date dequeuedAt) {
        this.notification = notification;
        this.replayedMessage = replayedMessage;
        this.enqueuedAt = enqueuedAt;
        this.customerId = customerId;
        this.dequeuedAt = dequeuedAt;
    }

    /**
     * The notification, dates and UUIDs are shared by reference with the source, while the
     * CustomerId is rebuilt from its value; timeInSink is not copied, so the copy starts
     * unmeasured.
     */
    public NotificationRequest(NotificationRequest other) {
        this.notification = other.getNotification();
        this.eventId = other.getEventId();
        if (other.getCustomerId() != null) {
            // A null customer on the source stays null on the copy.
            this.customerId = new CustomerId(other.getCustomerId().getValue());
        }
        this.personId = other.getPersonId();
        this.personTargetName = other.getPersonTargetName();
        this.deviceTargetName = other.getDeviceTargetName();
        this.deviceExternallyOwned = other.isDeviceExternallyOwned();
        this.deviceStatus = other.getDeviceStatus();
        this.deviceType = other.getDeviceType();
        this.integrationUuid = other.getIntegrationUuid();
        this.planUuid = other.getPlanUuid();
        this.floodControlEnabled = other.isFloodControlEnabled();
        this.replayedMessage = other.isReplayedMessage();
        this.enqueuedAt = other.getEnqueuedAt();
        this.dequeuedAt = other.getDequeuedAt();
        this.unbufferedAt = other.getUnbufferedAt();
    }

    public void populateMDC() {
        if (notification != null && notification.getId() != null) {
            // Each key is written only when its value exists, so a missing id leaves that key out
            // rather than writing null.
            MDC.put(MetadataKey.NOTIFICATION.toString(), notification.getId().toString());
        }
        if (getCustomerId() != null) {
            MDC.put(MetadataKey.CUSTOMER.toString(), getCustomerId().toString());
        }
        if (notification != null && notification.getEvent() != null) {
            MDC.put(MetadataKey.EVENT_UUID.toString(), notification.getEvent().getId().toString());
        }
        if (notification != null && notification.getRecipient() != null) {
            MDC.put(MetadataKey.DEVICE_UUID.toString(), notification.getRecipient().getId().toString());
        }
        if (getPersonId() != null) {
            MDC.put(MetadataKey.PERSON.toString(), getPersonId());
        }
        if (getDeviceType() != null) {
            MDC.put(MetadataKey.DEVICE_TYPE.toString(), getDeviceType().name());
        }
        if (getIntegrationUuid() != null) {
            MDC.put(MetadataKey.INTEGRATION.toString(), getIntegrationUuid().toString());
        }
        // The replay flag is always written, as "true" or "false", so every log line shows whether
        // the request is a replay.
        MDC.put(MetadataKey.IS_HISTORY_REPLAY.toString(), isReplayedMessage() ? "true" : "false");

        if (getEnqueuedAt() != null && getDequeuedAt() != null) {
            // The Kafka wait is the dequeue time minus the enqueue time: enqueued at 1000 ms and
            // dequeued at 1250 ms gives "250".
            MDC.put(MetadataKey.TIME_ON_KAFKA_MS.toString(), String.valueOf(getDequeuedAt().getTime() - getEnqueuedAt().getTime()));
        }

        if (getDequeuedAt() != null && getUnbufferedAt() != null) {
            // The buffer wait runs from dequeue to release from the buffer and needs both
            // timestamps.
            MDC.put(MetadataKey.TIME_ON_BUFFER_MS.toString(), String.valueOf(getUnbufferedAt().getTime() - getDequeuedAt().getTime()));
        }

        // timeInSink is set only after sink submission, so a call made before that omits this key.
        if (timeInSink != null) {
            MDC.put(MetadataKey.TIME_IN_SINK_MS.toString(), String.valueOf(timeInSink));
        }

        // Written on every call, like the replay flag.
        MDC.put(MetadataKey.FLOOD_CONTROL_ENABLED.toString(), floodControlEnabled ? "true" : "false");

    }

    /**
     * Removes all twelve keys populateMDC can write, including any it skipped. populateMDC only
     * puts and never removes, so without this call values from one request would stay on a pooled
     * thread and show up in later requests' logs.
     */
    public void clearMDC() {
        MDC.remove(MetadataKey.NOTIFICATION.toString());
        MDC.remove(MetadataKey.CUSTOMER.toString());
        MDC.remove(MetadataKey.EVENT_UUID.toString());
        MDC.remove(MetadataKey.DEVICE_UUID.toString());
        MDC.remove(MetadataKey.INTEGRATION.toString());
        MDC.remove(MetadataKey.PERSON.toString());
        MDC.remove(MetadataKey.DEVICE_TYPE.toString());
        MDC.remove(MetadataKey.IS_HISTORY_REPLAY.toString());
        MDC.remove(MetadataKey.TIME_ON_BUFFER_MS.toString());
        MDC.remove(MetadataKey.TIME_ON_KAFKA_MS.toString());
        MDC.remove(MetadataKey.TIME_IN_SINK_MS.toString());
        MDC.remove(MetadataKey.FLOOD_CONTROL_ENABLED.toString());
    }

    // getters
    public Notification getNotification() {
        return notification;
    }

    public long getEventId() {
        return eventId;
    }

    public String getPersonId() {
        return personId;
    }

    public String getPersonTargetName() {
        return personTargetName;
    }

    public String getDeviceTargetName() {
        return deviceTargetName;
    }

    public boolean isDeviceExternallyOwned() {
        return deviceExternallyOwned;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public UUID getPlanUuid() {
        return planUuid;
    }

    public UUID getIntegrationUuid() {
        return integrationUuid;
    }

    public boolean isFloodControlEnabled() { return floodControlEnabled; }

    public boolean isReplayedMessage() {
        return replayedMessage;
    }

    public CustomerId getCustomerId() {
        return customerId;
    }

    public Date getEnqueuedAt() {
        return enqueuedAt;
    }

    public Date getDequeuedAt() {
        return dequeuedAt;
    }

    public Date getUnbufferedAt() {
        return unbufferedAt;
    }

    /**
     * Returns null until the processor records the sink time.
     */
    public Long getTimeInSink() {
        return timeInSink;
    }

    // setters
    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setPersonTargetName(String personTargetName) {
        this.personTargetName = personTargetName;
    }

    public void setDeviceTargetName(String deviceTargetName) {
        this.deviceTargetName = deviceTargetName;
    }

    public void setDeviceExternallyOwned(boolean deviceExternallyOwned) {
        this.deviceExternallyOwned = deviceExternallyOwned;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setPlanUuid(UUID planUuid) {
        this.planUuid = planUuid;
    }

    public void setIntegrationUuid(UUID integrationUuid) {
        this.integrationUuid = integrationUuid;
    }

    public void setFloodControlEnabled(boolean floodControlEnabled) {
        this.floodControlEnabled = floodControlEnabled;
    }

    public void setReplayedMessage(boolean replayedMessage) {
        this.replayedMessage = replayedMessage;
    }

    public void setCustomerId(CustomerId customerId) {
        this.customerId = customerId;
    }

    public void setEnqueuedAt(Date enqueuedAt) {
        this.enqueuedAt = enqueuedAt;
    }

    public void setDequeuedAt(Date dequeuedAt) {
        this.dequeuedAt = dequeuedAt;
    }

    public void setUnbufferedAt(Date unbufferedAt) {
        this.unbufferedAt = unbufferedAt;
    }

    public void setTimeInSink(Long timeInSink) {
        this.timeInSink = timeInSink;
    }

    /**
     * Leaves every field at its default, so replayedMessage is false and all references are null
     * until set.
     */
    public NotificationRequest() {
    }
}
