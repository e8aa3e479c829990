package com.mitebex.apex.dao;

import com.mitebex.apex.component.broker.process.scriptObjects.impl.InteractionContext;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.ConclusionNotificationContextKey;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.group.GroupNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.team.TeamNotification;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectProxy;
import com.quabelor.reb.client.panel.ResponseChoiceAction;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.lang3.tuple.Pair;

/** Access to stored notifications of every level. */
public interface NotificationDAO {

    /** The notification with the id, looked up by the type or a type above its own, or null. */
    <T> T get(long notificationId, Class<? super T> type);

    /**
     * The notification with the UUID, of whatever level it is.
     */
    Notification getNotificationByUuid(String notificationUuid);

    /**
     * Inserts the notification when it is new, otherwise updates the stored one.
     */
    void saveOrUpdate(Notification notification);

    /** Reloads the notification from the database. */
    void refresh(Notification notification);

    /** Takes the object out of the session, so later changes to it are not saved. */
    void evict(Object entity);

    /**
     * Writes the pending changes of the session to the database.
     */
    void flush();

    /**
     * Empties the session; objects loaded before are detached, so later changes to them are not
     * saved.
     */
    void clear();

    /** The notification as its stored type (the real object behind a lazy proxy). */
    DeviceNotification castToDeviceNotification(Notification notification);

    /**
     * As castToDeviceNotification, for a person notification.
     */
    PersonNotification castToPersonNotification(Notification notification);

    /**
     * As castToDeviceNotification, for a team notification.
     */
    TeamNotification castToTeamNotification(Notification notification);

    /**
     * As castToDeviceNotification, for a group notification.
     */
    GroupNotification castToGroupNotification(Notification notification);

    /**
     * Delinks the notifications of the event (an organization's) for the response choice, and
     * hands the (person notification, device) id pairs of the delinked Apple push notifications to
     * the callback.
     */
    void delinkNotifications(long eventId, Collection<Long> notificationIds, long companyId,
            ResponseChoiceAction responseChoiceAction, Consumer<List<Pair<Long, Long>>> applePushNotifier);

    /** The recipient that owns the notification (its event's owner), or null. */
    Long getNotificationOwner(long notificationId);

    /** The interaction context of the process the notification belongs to, or null. */
    InteractionContext getInteractionContext(long notificationId);

    /** Where the interaction context of a conclusion notification is found, or null. */
    ConclusionNotificationContextKey prepareConclusionInteractionContextKeys(long notificationId);

    /** The interaction context of the process for the conclusion notification. */
    InteractionContext getConclusionInteractionContext(PersonNotification notification, ScriptObjectProxy scriptObjectProxy,
            ScriptPackageVersion scriptPackageVersion, long processId);

    /** The content of the live notification that is kept only while it is processed, in a form that can be stored. */
    Map<String, CommodityField> getSerializableTransientContent(LiveNotification live);

    /**
     * As above, for content given directly instead of taken from a live notification.
     */
    Map<String, CommodityField> getSerializableTransientContent(Map<String, CommodityField> content);

    /** Whether every source notification of the event is completed. */
    boolean sourceNotificationsCompleted(Event event);

    /** Whether the voice notifications skip the phone introduction (by the event or its settings). */
    boolean isNotificationBypassPhoneIntro(List<Long> notificationIds);

    /** Whether the organization's constant makes the notifications skip the phone introduction. */
    boolean isNotificationBypassPhoneIntroConst(List<Long> notificationIds);

    /** Whether the notifications' settings make them skip the phone introduction. */
    boolean isNotificationBypassPhoneIntroSet(List<Long> notificationIds);

    /** The event of the notification. */
    Long getNotificationEventId(Long notificationId);

    /** The last response the user of the notification gave to the event. */
    String getUserLastResponse(Long notificationId, Long eventId);

    /** Whether the recipient gave the response to the event. */
    boolean hasResponse(Long eventId, Long recipientId, String response);

    /**
     * How many notifications of the organization were delivered to devices of the type.
     */
    int getDeliveredNotificationCount(long orgId, DeviceType deviceType);

    /**
     * As above, counting only the notifications of the event.
     */
    int getDeliveredNotificationCount(long orgId, DeviceType deviceType, long eventId);

    /** The summed length of the voice notifications of the (trial) organization. */
    int getTotalVoiceNotificationDurationInSecondsForTrialCompany(long orgId);

    /**
     * How many voice notifications of the event and organization are in progress or delivered.
     */
    int getInProgressOrDeliveredVoiceNotificationCount(long eventId, long orgId);
}
