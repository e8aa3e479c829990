package com.mitebex.apex.model;

import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.Organization;
import com.quabelor.domain.recipient.RecipientCategory;
import com.quabelor.model.content.ContentRecipient;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * Anything a notification can target: a person, a device, a team or a group.
 */
public interface Recipient extends Comparable<Recipient>, DurableModelObject, AuditServiceRevisionableChangeCaptureObject,
        ContentRecipient {
    /**
     * The numeric id; getUUID is the one shared across services.
     */
    long getId();

    /** The recipient's id across the services of the product. */
    UUID getUUID();

    /**
     * With getSubTargetName this forms getNotificationTargetName for teams and devices.
     */
    String getTargetName();

    void setTargetName(String targetName);

    String getSubTargetName();

    void setSubTargetName(String subTargetName);

    /** The name a notification addresses: the target name, with the sub-target for teams and devices. */
    String getNotificationTargetName();

    Organization getOrganization();

    void setOrganization(Organization organization);

    RecipientCategory getCategory();

    void setCategory(RecipientCategory category);

    /**
     * Decided only by getCategory; a null category makes both this and isDevice false.
     */
    default boolean isPerson() {
        return getCategory() == RecipientCategory.PERSON;
    }

    default boolean isDevice() {
        return getCategory() == RecipientCategory.DEVICE;
    }

    OrgDeviceName getDeviceName();

    void setDeviceName(OrgDeviceName deviceName);

    String getDisplayName();

    String getSearchableName();

    String getTypeAheadDisplayName();

    String getReplacementDisplayName();

    /**
     * The recipient's own flag; getNotifiableStatus also has inactive organization and site
     * values.
     */
    boolean isActive();

    NotifiableStatus getNotifiableStatus();

    /**
     * Whether a notification sent now can reach someone through this recipient; on false,
     * {@code reason} holds why. {@code checkedRecipients} holds the recipients already checked,
     * by notification target name, so that nested teams are checked once.
     */
    boolean isNotificationReachable(StringBuffer reason, Map<String, Recipient> checkedRecipients);

    /** As {@link #isNotificationReachable(StringBuffer, Map)}, at the given time. */
    boolean isNotificationReachable(StringBuffer reason, Map<String, Recipient> checkedRecipients, Date checkTime);

    void accept(RecipientVisitor visitor);
}
