package com.mitebex.apex.model.registry;

import java.util.UUID;

/**
 * The ids of a logged-in user: person id and uuid, and the uuid of the user's organization (null
 * when unknown).
 */
public class CurrentLoggedInUser {

    private final long personId;
    private final UUID personUuid;
    private final UUID organizationUuid;

    /**
     * The ids cannot change once built; organizationUuid may be null when the organization is
     * unknown.
     */
    public CurrentLoggedInUser(long personId, UUID personUuid, UUID organizationUuid) {
        this.personId = personId;
        this.personUuid = personUuid;
        this.organizationUuid = organizationUuid;
    }
}
