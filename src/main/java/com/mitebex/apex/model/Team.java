/*
 * Declares the contract for a team: an ordered List of TeamMembership entries that members join
 * and leave by object, by id string or by int position. A separate round-robin member list sits
 * beside it. The team also carries per-position escalation settings, a TeamType, a visibility flag
 * and rotation scheduling fields: start, last and next rotation, interval value and unit,
 * direction and coverage timeframe. It declares operations only and holds no state itself.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.Group;
import com.quabelor.domain.recipient.RecipientCategory;
import com.quabelor.domain.recipient.RotationDirection;
import com.quabelor.domain.recipient.TeamEscalationType;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;
import com.quabelor.utility.TimeUnit;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.UUID;

/**
 * A Team is itself a GroupableRecipient, so by type it can be passed to addMember of another team;
 * isCircularDependencyToAdd takes such a candidate member.
 */
public interface Team extends GroupableRecipient, ContactableTeam, AuditableModelObject,
        AuditServiceRevisionableChangeCaptureObject {
    List<TeamMembership> getMembers();

    int orderAvailableRecipients(List<GroupableRecipient> recipients);

    void setMembers(List<TeamMembership> members);

    ListIterator<TeamMembership> getMemberIterator();

    int getMemberCount();

    List<TeamMembership> getRoundRobinMembers();

    void removeRoundRobinMemberByIndex(int indexToRemove);

    void removeRoundRobinMembersByIndex(Collection<String> idsToRemove);

    void moveTeamMemberUp(int indexToMoveUp);

    void moveTeamMemberDown(int indexToMoveDown);

    void moveTeamMemberFirst(int indexToMoveToTop);

    void moveTeamMemberLast(int indexToMoveToBottom);

    /**
     * The only move that reports success, through a boolean; the four directional moves return
     * void.
     */
    boolean moveTeamMember(int fromIndex, int toIndex);

    void addMember(GroupableRecipient member);

    void addMembers(Collection<GroupableRecipient> newMembers);

    void removeMember(GroupableRecipient member);

    /**
     * removeMembers takes member ids while removeMembersByIndex and removeRoundRobinMembersByIndex
     * take indexes, all as a Collection of String, so the same parameter type carries two
     * meanings.
     */
    void removeMembers(Collection<String> memberIdList);

    void removeAllPersonMembers();

    void removeAllGroupMembers();

    void removeAllDeviceMembers();

    void removeAllMembersOfType(RecipientCategory type);

    /**
     * One overload takes the RecipientCategory explicitly; this one takes only the recipient list.
     */
    void replaceAllMembersOfOneType(List<GroupableRecipient> groupableRecipients);

    void replaceAllMembersOfOneType(List<GroupableRecipient> groupableRecipients, RecipientCategory type);

    boolean hasMember(GroupableRecipient recipient);

    boolean hasMemberTraversed(GroupableRecipient member);

    boolean hasTeamMembers();

    List<GroupableRecipient> getMembersForCategory(RecipientCategory type);

    Set<GroupableRecipient> getUniqueMembersForCategory(RecipientCategory type);

    /**
     * Deprecated; returns Long ids, whereas getMembers returns TeamMembership entries.
     */
    @Deprecated
    List<Long> getMemberIds();

    String getDescription();

    void setDescription(String description);

    TeamType getType();

    void setType(TeamType type);

    Group getOwner();

    void setOwner(Group owner);

    boolean isEscalated();

    void setEscalated(boolean active);

    /**
     * The getter isAllowedDuplicates and setter setAllowDuplicated are spelled differently, so
     * JavaBeans property matching sees two separate properties.
     */
    boolean isAllowedDuplicates();

    void setAllowDuplicated(boolean allowDuplicates);

    boolean isVisible();

    void setVisible(boolean visible);

    /**
     * Per-position escalation values come back as String, while setEscalationForPosition takes a
     * TeamEscalation object and the position as an int.
     */
    String getDelayTimeForPosition(int position);

    String getEscalationTypeForPosition(int position);

    void setEscalationForPosition(TeamEscalation escalation, int position);

    String getCumulativeDelayForPosition(int position);

    String getEscalationSchedule();

    void setEscalationSchedule(String escalationSchedule);

    List<TeamEscalation> getEscalationList();

    void setEscalationList(List<TeamEscalation> escalationList);

    int getLastContactedIndex();

    void setLastContactedIndex(int index);

    void removeMemberByIndex(int indexToRemove);

    void removeMembersByIndex(Collection<String> memberIndexList);

    boolean isRoundRobin();

    boolean isBasic();

    boolean isRotation();

    boolean isCoverageBased();

    Date getLastRotated();

    void setLastRotated(Date lastRotated);

    Date getNextRotation();

    void setNextRotation(Date nextRotation);

    Date getRotationStart();

    void setRotationStart(Date rotationStart);

    TimeUnit getRotationIntervalUnits();

    void setRotationIntervalUnits(TimeUnit rotationIntervalUnits);

    /**
     * A boxed Integer, so the interval value can be null; its unit is the TimeUnit from
     * getRotationIntervalUnits.
     */
    Integer getRotationIntervalValue();

    void setRotationIntervalValue(Integer rotationIntervalValue);

    RotationDirection getRotationDirection();

    void setRotationDirection(RotationDirection rotationDirection);

    CoverageTimeframe getRotationCoverage();

    void setRotationCoverage(CoverageTimeframe rotationCoverage);

    List<TeamRotation> getInRotationList();

    void setInRotationList(List<TeamRotation> inRotationList);

    void sanitizeInRotationList();

    void sanitizeEscalationScheduleDelaysCommon();

    /**
     * Next-rotation maintenance has four entry points, one of them an overload taking a boolean
     * named fromNow.
     */
    void updateNextRotation();

    void adjustNextRotation();

    void adjustTimeBasedNextRotation();

    void updateNextRotation(boolean fromNow);

    void rotateTeam();

    /**
     * Overload taking a TeamRotation list and a TeamMembership list, where the no-argument form
     * takes neither.
     */
    void rotateTeam(List<TeamRotation> rotations, List<TeamMembership> newMembership);

    int getInRotationCount();

    int getNumRotations(Date currentTime);

    /**
     * Overload of getMembers taking a Date, like getNumRotations.
     */
    List<TeamMembership> getMembers(Date currentTime);

    void resetEscalationType(TeamEscalationType type);

    void addMemberNonsanitizedRotation(GroupableRecipient member);

    void setShiftRotationVersion(UUID someUUID);

    UUID getShiftRotationVersion();

    boolean isCircularDependencyToAdd(GroupableRecipient member);
}
