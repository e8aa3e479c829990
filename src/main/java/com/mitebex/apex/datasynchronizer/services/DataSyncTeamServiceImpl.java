/*
 * Adapts the shared recipient synchronization hooks to teams. Each overridden hook turns the
 * incoming Object into a Team through getRealModelObject and hands the work to the injected
 * TeamService. The OrganizationService only supplies the organization for getOrgId() when a new
 * team is built. A reference key is matched only against team names within the organization. Every
 * save first resets the escalation type.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.quabelor.domain.recipient.RecipientCategory;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamEscalation;
import com.mitebex.apex.model.TeamImpl;
import com.mitebex.apex.model.TeamType;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.TeamService;

import java.util.Collection;

public class DataSyncTeamServiceImpl
extends AbstractRecipientDataSynchronizationService
{
    /**
     * Default no-args constructor.
     */
    public DataSyncTeamServiceImpl()
    {
        super();
    }

    @Override
    public Object getNewModelObject()
    {
        // A new team gets the TEAM category, the organization of getOrgId(), and the BASIC type.
        Team group = new TeamImpl();
        group.setCategory(RecipientCategory.TEAM);
        group.setOrganization(getOrganizationService().getOrganization(getOrgId()));
        // New teams are created as BASIC teams
        group.setType(TeamType.BASIC);

        return group;
    }

    @Override
    public void removeModelObject(Object modelObject)
    {
        Team team = getRealModelObject(modelObject);
        getTeamService().deleteTeam(team.getId());
    }

    @Override
    public void saveOrUpdate(Object modelObject)
    {
        Team team = getRealModelObject(modelObject);
        // Whatever escalation type the team held is replaced by the default before each save, and
        // the team is then saved together with its own owner.
        team.resetEscalationType(TeamEscalation.DEFAULT_TYPE);

        getTeamService().saveOrUpdateTeam(team, team.getOwner());
    }

    @Override
    public Object getModelObjectByReferenceKey(String referenceKey)
    {
        // There is no fallback lookup, so a key that matches no team name in the organization
        // returns null. A match is saved through the one-argument overload, with no escalation
        // reset and no owner.
        Team team = getTeamService().getTeamByOrgName(getOrgId(), referenceKey);
        if (team != null)
        {
            getTeamService().saveOrUpdateTeam(team);
        }

        return team;
    }

    @Override
    public Collection<Long> getAllModelObjectIDsInOrg(long orgId)
    {
        return getTeamService().getAllTeamIDsInOrg(orgId);
    }

    @Override
    public Object getModelObjectByID(long id)
    {
        return getTeamService().getTeamById(id);
    }

    @Override
    public void attachObject(Object modelObject)
    {
        getTeamService().attachTeam(getRealModelObject(modelObject));
    }

    public boolean checkIfSubTargetNameIsTaken(String subTargetName, String groupExternalKey, long teamId)
    {
        // The organization is always the one from getOrgId(), not a caller-supplied id.
        return getTeamService().checkIfSubTargetNameIsTaken(subTargetName, groupExternalKey, teamId, getOrgId());
    }

    @Override
    public Class<Team> getModelObjectClass()
    {
        return Team.class;
    }

    /**
     * Getter for teamService.
     * 
     * @return the teamService
     */
    public TeamService getTeamService()
    {
        return teamService;
    }

    /**
     * Setter for teamService.
     * 
     * @param teamService
     *            the teamService to set
     */
    public void setTeamService(TeamService teamService)
    {
        this.teamService = teamService;
    }

    protected Team getRealModelObject(Object modelObject)
    {
        if (modelObject instanceof Team)
        {
            return (Team)modelObject;
        }

        // Any argument that is not a Team ends in the exception built by logWrongClass.
        throw logWrongClass(modelObject.getClass());
    }

    protected OrganizationService getOrganizationService()
    {
        return organizationService;
    }

    public void setOrganizationService(OrganizationService organizationService)
    {
        this.organizationService = organizationService;
    }
    
    /**
     * Used by every team hook; injected through setTeamService.
     */
    private TeamService teamService;

    private OrganizationService organizationService;
}
