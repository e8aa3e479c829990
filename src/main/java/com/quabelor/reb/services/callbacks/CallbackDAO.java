package com.quabelor.reb.services.callbacks;

import com.mitebex.apex.services.reportstatus.Callback;
import com.mitebex.apex.services.reportstatus.audit.PersonReference;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Data;
import lombok.Value;

import org.apache.commons.lang3.tuple.Pair;

/** Reads what the integration callbacks of an event report. */
public interface CallbackDAO {

  /** A cache key: a customer and the id of an event, recipient or device of that customer. */
  @Value
  class CacheKey implements Serializable {
    private static final long serialVersionUID = 1L;

    UUID customerId;
    Long id;
  }

  /**
   * A notified recipient: a person, a group or a device (with its owner's names and status). The
   * category is a RecipientCategory name.
   */
  @Data
  class NotificationRecipientDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    private String category;
    private UUID recipientUuid;
    private String recipientName;
    private String status;
    private String firstName;
    private String lastName;
    /**
     * The device fields are filled only for devices; for a person or a group they stay null.
     */
    private Long deviceId;
    private String deviceName;
    private String deviceType;
    private UUID deviceOwnerUuid;
    private String ownerStatus;
  }

  /** How a team notification escalated: a TeamEscalationType name. */
  @Value
  class EscalationDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    String escalationType;
  }

  /** A recipient an escalation went "to" or came "from"; the type is a RecipientCategory name. */
  @Value
  class EscalationRecipient implements Serializable {
    private static final long serialVersionUID = 1L;

    String direction;
    UUID recipientUuid;
    String targetName;
    String recipientType;
  }

  /** The event's callbacks, grouped by CallbackType type name. */
  Map<String, List<Callback>> getEventCallbacks(CacheKey eventKey);

  /**
   * The event's property sets, each property name mapped to whether callbacks of every
   * integration may see it, and its value.
   */
  List<Map<String, Pair<Boolean, Object>>> getEventProperties(CacheKey eventKey);

  /** The person or group, under its own id, and each of its devices, under the device id. */
  Map<Long, NotificationRecipientDetails> getNotificationRecipient(CacheKey recipientKey);

  /**
   * The device under the key, with its owner's names and status. Null when the customer has no
   * such device.
   */
  NotificationRecipientDetails getNotificationRecipientDevice(CacheKey deviceKey);

  /** The group that a team belongs to. */
  NotificationRecipientDetails getTeamGroup(CacheKey teamKey);

  /** The escalation of a notification, or null when it did not escalate. */
  EscalationDetails getEscalationDetails(long notificationId);

  List<EscalationRecipient> getEscalationRecipients(long notificationId, long parentNotificationId);

  /**
   * The person in the organization whose target name matches without regard to case. Null when
   * there is none; targetName must not be null.
   */
  PersonReference getPersonFromTargetName(long orgId, String targetName);
}
