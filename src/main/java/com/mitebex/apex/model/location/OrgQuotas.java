package com.mitebex.apex.model.location;

/**
 * The quota totals of an organization, as the organization DAO's quota queries build them: the
 * organization and the values of its user and group quotas (null where it has none of that type).
 */
public class OrgQuotas {

    private final Organization organization;
    private final Integer maxUsers;
    private final Integer maxGroups;

    /** The queries pass null in the second place, which no quota fills. */
    public OrgQuotas(Organization organization, Object unused, Integer maxUsers, Integer maxGroups,
            Integer minVoiceLinesInbound, Integer minVoiceLinesOutbound, Integer maxMobileGatewayUsers) {
        this.organization = organization;
        this.maxUsers = maxUsers;
        this.maxGroups = maxGroups;
    }

    public Organization getOrganization() {
        return organization;
    }

    public Integer getMaxUsers() {
        return maxUsers;
    }

    public Integer getMaxGroups() {
        return maxGroups;
    }
}
