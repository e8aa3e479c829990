/*
 * Shared state of recipients that can join teams: names, organization, category, a deleted marker,
 * identifiers and memberships. The target name keeps a lower-case copy, the category may be set
 * only once, and deletion is recorded as an id rather than a flag. isNotificationReachable records
 * the recipient in the caller's map, keyed by notification target name, before handing over to the
 * subclass's doNotificationReachableCheck. Recipients sort by target name, then by sub-target
 * name.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.Organization;
import com.quabelor.domain.recipient.RecipientCategory;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * What persons, teams and devices share: names, organization, category, deletion, team
 * memberships and the reachability walk over nested recipients.
 */
public abstract class GroupableRecipientImpl extends AlarmPointModelObject implements GroupableRecipient {
    private static final long serialVersionUID = 1L;

    private String targetName;
    /**
     * setTargetName sets this together with targetName and is its only writer, so the two stay in
     * step; toLowerCase uses the default locale.
     */
    private String lowerTargetName;
    private String subTargetName;
    private Organization organization;
    private RecipientCategory category;
    private OrgDeviceName deviceName;
    /** -1 while the recipient is not deleted, else its own id, so that its names may be taken again. */
    private long deletedId = -1;
    private UUID orgUuid;
    private UUID updatedByUuid;
    /**
     * Each new instance gets a random UUID when constructed; setUUID overwrites it.
     */
    private UUID uuid = UUID.randomUUID();
    private Set<Team> groupMemberships;

    @Override
    public String getTargetName() {
        return targetName;
    }

    @Override
    public void setTargetName(String targetName) {
        this.targetName = targetName;
        this.lowerTargetName = targetName == null ? null : targetName.toLowerCase();
    }

    public String getLowerTargetName() {
        return lowerTargetName;
    }

    @Override
    public String getSubTargetName() {
        return subTargetName;
    }

    public void setSubTargetName(String subTargetName) {
        // Only the pipe character is refused; null, empty and any other text are stored as given.
        if (subTargetName != null && subTargetName.contains("|")) {
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_NAME_ST));
        }
        this.subTargetName = subTargetName;
    }

    @Override
    public String getNotificationTargetName() {
        return getTargetName();
    }

    @Override
    public Organization getOrganization() {
        return organization;
    }

    @Override
    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    @Override
    public RecipientCategory getCategory() {
        return category;
    }

    /** Sets the category once; a recipient never changes category. */
    @Override
    public void setCategory(RecipientCategory category) {
        // Repeating the current category is allowed, but once a category is set any other value
        // throws, null included. For example, with a category set, setCategory(null) throws and
        // the category stays.
        if (this.category != null && category != this.category) {
            throw new AlarmPointInvalidStateException(logString(LogMessages.INVALID_CAT_MOD));
        }
        this.category = category;
    }

    @Override
    public OrgDeviceName getDeviceName() {
        return deviceName;
    }

    @Override
    public void setDeviceName(OrgDeviceName deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public boolean getIsDeleted() {
        return deletedId != -1;
    }

    @Override
    public void setIsDeleted(boolean isDeleted) {
        // The id is read at the time of the call. Deleting an unsaved recipient stores 0, which
        // still counts as deleted, and a later id change does not update it.
        this.deletedId = isDeleted ? getId() : -1;
    }

    /** A recipient is active until it is deleted; persons and devices add their own status. */
    @Override
    public boolean isActive() {
        return !getIsDeleted();
    }

    /** The organization's customer id, unless one was set. */
    @Override
    public UUID getOrgUuid() {
        // A value passed to setOrgUuid wins. Only while it is null does the organization's
        // customer id stand in, and the result is null when both are missing.
        if (orgUuid == null && getOrganization() != null) {
            return getOrganization().getCustomerId();
        }
        return orgUuid;
    }

    @Override
    public void setOrgUuid(UUID orgUuid) {
        this.orgUuid = orgUuid;
    }

    @Override
    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public UUID getUpdatedByUuid() {
        return updatedByUuid;
    }

    @Override
    public void setUpdatedByUuid(UUID updatedByUuid) {
        this.updatedByUuid = updatedByUuid;
    }

    @Override
    public String getReplacementDisplayName() {
        return getDisplayName();
    }

    @Override
    public Set<Team> getGroupMemberships() {
        // Created on first use, so a null passed to setGroupMemberships becomes an empty set on
        // the next read and callers never see null.
        if (groupMemberships == null) {
            groupMemberships = new HashSet<Team>();
        }
        return groupMemberships;
    }

    public void setGroupMemberships(Set<Team> groupMemberships) {
        this.groupMemberships = groupMemberships;
    }

    @Override
    public void addGroupMembership(Team team) {
        if (team == null) {
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_ADD_REC));
        }
        getGroupMemberships().add(team);
    }

    @Override
    public void removeGroupMembership(Team team) {
        if (team == null) {
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_REMOVE_TM));
        }
        getGroupMemberships().remove(team);
    }

    @Override
    public boolean isNotificationReachable(StringBuffer reason, Map<String, Recipient> checkedRecipients) {
        // Map.put records this recipient before the check and returns any earlier entry under the
        // same name. A non-null result means the name was already visited, so the recipient
        // reports false instead of being checked again. Recipients sharing a notification target
        // name count as one.
        if (checkedRecipients.put(getNotificationTargetName(), this) != null) {
            return false;
        }
        return doNotificationReachableCheck(reason, checkedRecipients);
    }

    @Override
    public boolean isNotificationReachable(StringBuffer reason, Map<String, Recipient> checkedRecipients, Date checkTime) {
        // Same guard as the form above, with the check time passed on to the subclass.
        if (checkedRecipients.put(getNotificationTargetName(), this) != null) {
            return false;
        }
        return doNotificationReachableCheck(reason, checkedRecipients, checkTime);
    }

    /** The reachability check of this kind of recipient, once the walk has reached it. */
    protected abstract boolean doNotificationReachableCheck(StringBuffer reason, Map<String, Recipient> checkedRecipients);

    protected abstract boolean doNotificationReachableCheck(StringBuffer reason, Map<String, Recipient> checkedRecipients,
            Date checkTime);

    @Override
    public void accept(RecipientVisitor visitor) {
        visitor.visit(this);
    }

    /** Orders by target name ignoring case, then by sub-target name. */
    @Override
    public int compareTo(Recipient other) {
        int result = compareNames(getTargetName(), other.getTargetName());
        // Sub-target names decide only on a tie. For example, "Ops" and "ops" compare equal by
        // target name and are then ordered by sub-target name.
        return result != 0 ? result : compareNames(getSubTargetName(), other.getSubTargetName());
    }

    private static int compareNames(String a, String b) {
        if (a == null || b == null) {
            // Null sorts before any name: (null, "a") gives -1, ("a", null) gives 1, and two nulls
            // give 0.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareToIgnoreCase(b);
    }

    /** Persons, teams, devices and groups share one id space. */
    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return GroupableRecipientImpl.class;
    }
}
