package com.quabelor.reb.client.user;

import com.quabelor.reb.client.properties.value.PropertyValue;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * What the user list is narrowed to: search terms per attribute, property values, a supervisor's
 * reports or supervisors, and users with missing or untested devices, replacements and so on.
 */
public class UsersFilter {

    /**
     * Null unless a supervisor's reports are wanted. Every boolean filter starts false.
     */
    private Long supervisorId;
    private boolean userSupervisors;
    private boolean inactiveUsers;
    private boolean unsupervisedUsers;
    private boolean usersWithoutDevices;
    private boolean usersWithUntestedDevices;
    private boolean usersWithUntestedDefaultDevices;
    private boolean usersWithAssignedReplacements;
    private boolean usersWithInvalidDevices;
    /**
     * The EnumMap keeps terms in UserAttribute order and refuses null keys. The getter returns
     * this map itself, so callers add terms through it.
     */
    private Map<UserAttribute, String> userSearchTerms = new EnumMap<UserAttribute, String>(UserAttribute.class);
    /**
     * Also returned as it is, so callers fill it through getProperties().
     */
    private List<PropertyValue> properties = new ArrayList<PropertyValue>();

    /** The supervisor whose reports are listed, or null. */
    public Long getSupervisorId() {
        return supervisorId;
    }

    /** Whether the requester's own supervisors are listed. */
    public boolean isUserSupervisors() {
        return userSupervisors;
    }

    public boolean isInactiveUsers() {
        return inactiveUsers;
    }

    public boolean isUnsupervisedUsers() {
        return unsupervisedUsers;
    }

    public boolean isUsersWithoutDevices() {
        return usersWithoutDevices;
    }

    public boolean isUsersWithUntestedDevices() {
        return usersWithUntestedDevices;
    }

    public boolean isUsersWithUntestedDefaultDevices() {
        return usersWithUntestedDefaultDevices;
    }

    public boolean isUsersWithAssignedReplacements() {
        return usersWithAssignedReplacements;
    }

    public boolean isUsersWithInvalidDevices() {
        return usersWithInvalidDevices;
    }

    public Map<UserAttribute, String> getUserSearchTerms() {
        return userSearchTerms;
    }

    /** The property values users must have. */
    public List<PropertyValue> getProperties() {
        return properties;
    }
}
