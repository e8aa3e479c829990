/*
 * Adapts the shared recipient synchronization hooks to coverage groups. Each overridden hook turns
 * the incoming Object into a Group through getRealModelObject, then hands the lookup, save, delete
 * or ID listing to the injected GroupService. The injected OrganizationService resolves the
 * organization for the current getOrgId(). Both services arrive through setters, and every hook
 * that calls them depends on them being set first.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.quabelor.domain.recipient.RecipientCategory;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.GroupImpl;
import com.mitebex.apex.services.view.GroupService;
import com.mitebex.apex.services.view.OrganizationService;

import java.util.Collection;
import java.util.HashSet;

public class DataSyncGroupServiceImpl
extends AbstractRecipientDataSynchronizationService
{
    /**
     * Default no-args constructor.
     */
    public DataSyncGroupServiceImpl()
    {
        super();
    }

    @Override
    public Object getNewModelObject()
    {
        // A new group gets the GROUP category and the organization of getOrgId(), which is looked
        // up again on each call instead of being cached.
        Group coverage = new GroupImpl();
        coverage.setCategory(RecipientCategory.GROUP);
        coverage.setOrganization(getOrganizationService().getOrganization(getOrgId()));

        return coverage;
    }

    @Override
    public void removeModelObject(Object modelObject)
    {
        Group coverage = getRealModelObject(modelObject);
        getGroupService().deleteCoverage(coverage.getId());
    }

    @Override
    public void saveOrUpdate(Object modelObject)
    {
        Group coverage = getRealModelObject(modelObject);
        // The group's supervisors are copied into a new HashSet, so the service gets a set that is
        // separate from the group's own collection; the true flag is passed on as given.
        getGroupService().saveOrUpdateWithSupervisors(coverage, new HashSet(coverage.getSupervisors()), true);
    }

    @Override
    public Object getModelObjectByReferenceKey(String referenceKey)
    {
        // Try to match by name in the organization first.  If no match is
        // found, try matching by Target Name.
        Group coverage = getGroupService().getCoverageByOrgName(getOrgId(), referenceKey);
        // The target-name lookup runs only when the name lookup finds nothing. For example, a key
        // "Ops" that matches no group name but does match a target name returns the target-name
        // match.
        if (coverage == null)
        {
            coverage = getGroupService().getCoverageByTargetName(
                getOrganizationService().getOrganization(getOrgId()), referenceKey);
        }

        if (coverage != null)
        {
            // A matched group is saved or updated before it is returned; when neither lookup
            // matches, null is returned with no save.
            getGroupService().saveOrUpdateGroup(coverage);
        }

        return coverage;
    }
    
    public CoverageTimeframe setTwentyFourSevenSchedule(Group coverage)
    {
        return getGroupService().setTwentyFourSevenSchedule(coverage);
    }

    public Collection<CoverageTimeframe> getSchedulesByTeam(Team team)
    {
        return getGroupService().getSchedulesByTeam(team);
    }

    @Override
    public Class<Group> getModelObjectClass()
    {
        return Group.class;
    }

    @Override
    public Collection<Long> getAllModelObjectIDsInOrg(long orgId)
    {
        return getGroupService().getAllCoverageIDsInOrg(orgId);
    }

    @Override
    public Object getModelObjectByID(long id)
    {
        return getGroupService().getCoverage(id);
    }

    @Override
    public void attachObject(Object modelObject)
    {
        // Attaching a group goes through the same saveOrUpdateGroup call used after a
        // reference-key match.
        getGroupService().saveOrUpdateGroup(getRealModelObject(modelObject));
    }

    public boolean checkIfTargetNameExistsForOrg(String targetName, long orgId, long groupId)
    {
        return getGroupService().checkIfTargetNameExistsForOrg(targetName, orgId,
            groupId);
    }

    /**
     * Getter for groupService.
     * 
     * @return the groupService
     */
    public GroupService getGroupService()
    {
        return groupService;
    }

    /**
     * Setter for groupService.
     * 
     * @param groupService
     *            the groupService to set
     */
    public void setGroupService(GroupService groupService)
    {
        this.groupService = groupService;
    }

    protected Group getRealModelObject(Object modelObject)
    {
        if (modelObject instanceof Group)
        {
            return (Group)modelObject;
        }

        // Any argument that is not a Group ends in the exception built by logWrongClass, so the
        // callers above never get a wrong type.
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

    public void updateExistingCoverageNames(long groupId, String existingName)
    {
        groupService.updateExistingCoverageNames(groupId, existingName);
    }

    @Override
    public void cleanSession()
    {
        // Pending changes are flushed before the session is cleared; clearing first would drop
        // changes that were not yet written.
        getGenericDAO().flush();
        getGenericDAO().clear();
    }
    
    /**
     * Used by every group hook; injected through setGroupService.
     */
    private GroupService groupService;

    /**
     * Supplies the organization for new groups and for the target-name lookup.
     */
    private OrganizationService organizationService;
}
