package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.datasynchronizer.services.DataSyncGroupServiceImpl;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.time.Group;

/**
 * Synchronizes a team row: the team belongs to the group its group key names (a group is found by
 * its name, as the group adapter finds groups) and takes the group's name as its target name, as
 * a team made for a group does.
 */
public class EnterpriseTeamRowSynchronizerImpl extends EnterpriseRowSynchronizerImpl
{
	private static final String GROUP_KEY_FIELD = "group_key";

	private DataSyncGroupServiceImpl groupSynchronizationService;

	/**
	 * @throws com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException when no group has the
	 *         staged group key
	 */
	@Override
	protected void updateFields()
	{
		// The owner is found before the base fields are applied, so a row naming no group fails
		// before any field of the team changes.
		String groupKey = getFieldSynchronizers().get(GROUP_KEY_FIELD).getStageFieldValue();
		Group owner = (Group) getGroupSynchronizationService().getModelObjectByReferenceKey(groupKey);
		if( owner==null )
			throw logAndBuildInvalidValue(GROUP_KEY_FIELD + ": no group " + groupKey);
		Team team = (Team) getPartner();
		// Owner and target name are set on every row, so a team follows its group key and its
		// group's current name.
		team.setOwner(owner);
		team.setTargetName(owner.getTargetName());
		// Runs last, after owner and target name are set.
		super.updateFields();
	}

	@Override
	protected String getPartnerType()
	{
		return "team";
	}

	public DataSyncGroupServiceImpl getGroupSynchronizationService()
	{
		return groupSynchronizationService;
	}

	public void setGroupSynchronizationService( DataSyncGroupServiceImpl groupSynchronizationService )
	{
		this.groupSynchronizationService = groupSynchronizationService;
	}
}
