/*
 * Models a notification team: an ordered list of memberships owned by a Group, plus two lists that
 * run parallel to it by position, the escalation entries (delay and type) and the in-rotation
 * flags. Member mutators keep the three lists aligned, either by removing the entry at the same
 * index or by calling sanitizeEscalationScheduleDelays, which trims and pads the side lists
 * against the member count. For notification, getNotifiableMembers resolves vacation replacements
 * through the owner's replacement records, and lastContactedIndex drives the event-based
 * round-robin order. Time-based and coverage-based rotation compute nextRotation, and
 * getMembers(Date) rotates a copy of the member order to project the order at a given time.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.exceptions.AlarmPointCircularReferenceException;
import com.mitebex.apex.exceptions.AlarmPointCouldNotAddException;
import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.vacationReplacements.VacationReplacement;
import com.mitebex.apex.model.vacationReplacements.VacationReplacementUtil;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.DateUtil;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.domain.recipient.RecipientCategory;
import com.quabelor.domain.recipient.RotationDirection;
import com.quabelor.domain.recipient.TeamEscalationType;
import com.quabelor.utility.TimeUnit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable("team")
public class TeamImpl extends GroupableRecipientImpl implements Team {

    private static final long serialVersionUID = 3216067634932987643L;

    /**
     * Position i here lines up with position i of escalationList and inRotationList. Null entries
     * are dropped each time getMembers() is read.
     */
    private List<TeamMembership> members = new ArrayList<>();
    /**
     * Supplies the duplicates policy, display name, timezone, vacation replacements and notifiable
     * status, so most notification and rotation methods depend on it being set.
     */
    private Group owner;
    private String description;
    private TeamType type;
    private boolean useEmergencyDevice = true;
    private boolean escalated = false;
    private boolean visible = true;
    /**
     * May be null. getEscalationList() creates and stores an empty list on demand, while
     * getHibernateEscalationList() returns a new empty list without storing it.
     */
    private List <TeamEscalation> escalationList;
    /**
     * A value of -1 means nobody has been contacted yet. Round-robin ordering starts at the member
     * after this index, for example index 1 of four members gives the order c, d, a, b.
     */
    private int lastContactedIndex = -1;  // use last_contacted as the index of the last contacted member
    private Long webUpdated;
    /**
     * Transient, so it is not serialized with the team and must be set again on a deserialized
     * instance.
     */
    private transient AuditService auditService;
    /**
     * For time-based rotation this is the number of units per interval. For coverage-based
     * rotation it sets how many shifts are stepped through per rotation.
     */
    private Integer rotationIntervalValue;
    private RotationDirection rotationDirection;
    private CoverageTimeframe rotationCoverage;
    private TimeUnit rotationIntervalUnits;
    private Date rotationStart;
    private Date lastRotated;
    /**
     * Filled lazily by getNextRotation() for rotation types. It is the reference point for
     * getMembers(Date) and getNumRotations.
     */
    private Date nextRotation;
    /**
     * One flag per member position; only flagged positions take part in rotateTeam.
     * sanitizeInRotationList keeps its length equal to the member count.
     */
    private List<TeamRotation> inRotationList = new ArrayList<>();
    private UUID shiftRotationVersion;
    private UUID orgUuid;
    private UUID updatedByUuid;

    /** The key of this team in the system the data synchronizer brings it from. */
    private String externalKey;

    /**
     * Leaves owner null, so owner-dependent calls such as isAllowedDuplicates or getDisplayName
     * need setOwner first.
     */
    public TeamImpl () {
        super();
        setCategory(RecipientCategory.TEAM);
        this.setType(TeamType.BASIC);
    }

    /**
     * Wires the team to its group in both directions: this side stores the owner, and the group
     * records the team through addOwnedTeam. The organization and the customer id are copied from
     * the group.
     */
    public TeamImpl (Group cov) {
        super();
        setCategory(RecipientCategory.TEAM);

        // Set up the power group
        setOwner(cov);
        setOrgUuid(cov.getOrganization().getCustomerId());
        cov.addOwnedTeam(this);
        this.setOrganization(cov.getOrganization());

        // copy over properties
        this.setTargetName(owner.getTargetName());
        this.setType(TeamType.BASIC);
    }

    public TeamImpl(Team teamToCopy) {
        this(teamToCopy, false);
    }

    /**
     * Always attaches the copy to the source team's owner through the Group constructor. Members
     * go through addMembers, so cycle and duplicate checks apply again. lastContactedIndex and
     * lastRotated are not copied and keep their defaults. With copyMemberDetailsOnly, name,
     * description, type and rotation settings stay as taken from the owner.
     */
    public TeamImpl(Team teamToCopy, boolean copyMemberDetailsOnly) {
        this(teamToCopy.getOwner());

        setEscalated(teamToCopy.isEscalated());
        this.setMembers(new ArrayList<TeamMembership>());
        List<TeamMembership> copyableMembers = teamToCopy.getMembers();
        // Need to do this first, so when EscalationList gets set we flush down the right escalation sequence
        this.addMembers(TeamMembership.getFromTeamMembership(copyableMembers));
        // The new ArrayLists keep the two teams from sharing list objects. The TeamRotation and
        // TeamEscalation elements themselves are still the same instances in both teams.
        setInRotationList(new ArrayList<>(teamToCopy.getInRotationList()));
        this.setEscalationList(new ArrayList<TeamEscalation>(teamToCopy.getEscalationList()));

        if (!copyMemberDetailsOnly) {
            this.setTargetName(teamToCopy.getTargetName());
            this.setDescription(teamToCopy.getDescription());
            this.setUseEmergencyDevice(teamToCopy.isUseEmergencyDevice());
            this.setVisible(teamToCopy.isVisible());
            this.setType(teamToCopy.getType());
            this.setRotationCoverage(teamToCopy.getRotationCoverage());
            this.setRotationIntervalUnits(teamToCopy.getRotationIntervalUnits());
            this.setRotationIntervalValue(teamToCopy.getRotationIntervalValue());
            this.setRotationStart(teamToCopy.getRotationStart());
            this.setNextRotation(teamToCopy.getNextRotation());
            this.setRotationDirection(teamToCopy.getRotationDirection());
        }
    }

    /**
     * The duplicates flag is stored on the owner group, not on the team, so changing it here
     * changes the owner's setting.
     */
    @Override
    public boolean isAllowedDuplicates() {
        return getOwner().isAllowedDuplicates();
    }

    @Override
    public void setAllowDuplicated(boolean allowDuplicated) {
        this.getOwner().setAllowedDuplicates(allowDuplicated);
    }

    /**
     * Builds one NotifiableMemberInfo per membership, in member order. A person is resolved
     * through active vacation replacements at the current time. Any other recipient is listed as
     * itself with an empty set of direct replacements.
     */
    @Override
    public List<NotifiableMemberInfo> getNotifiableMembers() {
        List<NotifiableMemberInfo> selectedRecipients = new ArrayList<>();
        for (TeamMembership element : getMembers()) {

            TeamMembership member;
            // A lazily loaded Hibernate proxy is replaced by its loaded implementation, which
            // getImplementation initializes if needed, so the code below works on the real
            // TeamMembership.
            if (element instanceof HibernateProxy) {
                LazyInitializer initializer = ((HibernateProxy) element).getHibernateLazyInitializer();
                member = (TeamMembership) initializer.getImplementation();
            } else {
                member = element;
            }

            GroupableRecipient recipient = member.getRecipient();
            if (recipient.getCategory() == RecipientCategory.PERSON) {
                Person person = (Person) recipient;

                Date now = new Date();
                // The chain and the direct replacement set are fresh for each member. A person who
                // replaces several members is therefore resolved once for each of them.
                Set<Person> replacementChain = new HashSet<>();
                Set<GroupableRecipient> directReplacements = new HashSet<>();
                Set<Person> actualCoverageRecipients = getActualRecipient(replacementChain, directReplacements, person, now);
                List<GroupableRecipient> recipients = new ArrayList<>();
                recipients.addAll(actualCoverageRecipients);

                selectedRecipients.add(new NotifiableMemberInfo(recipient, recipients, directReplacements));
            } else {
                List<GroupableRecipient> recipients = new ArrayList<>();
                recipients.add(recipient);
                selectedRecipients.add(new NotifiableMemberInfo(recipient, recipients, new HashSet<>()));
            }
        }
        return selectedRecipients;
    }

    /**
     * Rotates availableRecipients in place so delivery starts after the last contacted member, and
     * returns the chosen start index. A list of size 0 or 1 is left alone and 0 is returned. A
     * null direction takes the first-to-last branch.
     */
    @Override
    public int orderAvailableRecipients(List<GroupableRecipient> availableRecipients) {
        // implement round robin concept.  If last contacted is -1, then no rotating will be done
        int initialIndex = 0;
        if (availableRecipients.size() > 1) {
            int lastIndex = this.getLastContactedIndex();
            if (getRotationDirection() == RotationDirection.LAST_TO_FIRST) {
                // On first invoke lastIndex will be -1 and set lastIndex to last member.
                initialIndex = lastIndex - 1;
                if (initialIndex < -1) { // Just in case they updated the team size.  We regenerate the list and choose first member.
                    initialIndex = 0;
                }
                if (initialIndex < 0) {
                    initialIndex = availableRecipients.size() - 1;
                }
                Collections.rotate(availableRecipients, availableRecipients.size() - initialIndex);
            } else {
                // The modulo wraps past the end: with four recipients, lastIndex 3 gives 0 and no
                // rotation, and lastIndex 1 gives 2, so a rotation by 2 gives c, d, a, b.
                initialIndex = (lastIndex + 1) % availableRecipients.size();
                if (initialIndex > 0) {
                    Collections.rotate(availableRecipients, availableRecipients.size() - initialIndex);
                }
            }
        }
        return initialIndex;
    }

    /**
     * Walks nested teams depth-first and adds each child after its own descendants. Only TEAM
     * members are followed; GROUP members are not entered. There is no visited set, so it ends
     * only on an acyclic graph, which addMember and setMembers check for.
     */
    public Collection<Team> populateChildrenList(Team g, Collection<Team> childrenList) {

        Collection<TeamMembership> groupMemberships = g.getMembers();
        for (TeamMembership teamMembership : groupMemberships) {
            if (teamMembership.getRecipient().getCategory().equals(RecipientCategory.TEAM)) {
                Team aChild = (Team)teamMembership.getRecipient();
                populateChildrenList(aChild, childrenList);
                childrenList.add(aChild);
            }
        }
        return childrenList;
    }

    /**
     * Swaps the member with the one before it. Only the member list moves; the escalation entries
     * and in-rotation flags stay at their positions, so the two members exchange delays. If the id
     * matches nothing or the member is already first, nothing happens.
     */
    @Override
    public void moveTeamMemberUp(int memberId) {
        List<TeamMembership> teamMembers = getMembers();
        TeamMembership member = getMemberById(memberId);
        if (member != null) {
            int position = teamMembers.indexOf(member);
            if (position < 1) {
                return;
            }
            if (position >= teamMembers.size()) {
                return;
            }
            Collections.swap(teamMembers, position, position - 1);
        }
    }

    /**
     * Mirror of moveTeamMemberUp: swaps with the next member and leaves escalation and rotation
     * entries in place. The last member, or an unknown id, is a no-op.
     */
    @Override
    public void moveTeamMemberDown(int memberId) {
        List<TeamMembership> teamMembers = getMembers();
        TeamMembership member = getMemberById(memberId);
        if (member != null) {
            int position = teamMembers.indexOf(member);
            if (position < 0) {
                return;
            }
            if (position >= teamMembers.size() - 1) {
                return;
            }
            Collections.swap(teamMembers, position, position + 1);
        }
    }

    /**
     * Repeated adjacent swaps carry the member to index 0 and shift the ones before it down by
     * one, for example a, b, c, d with c gives c, a, b, d. Escalation and rotation entries stay by
     * position.
     */
    @Override
    public void moveTeamMemberFirst(int memberId) {
        List<TeamMembership> teamMembers = getMembers();
        TeamMembership member = getMemberById(memberId);
        if (member != null) {
            int position = teamMembers.indexOf(member);
            while (position > 0) {
                if (position < 1) {
                    return;
                }
                if (position >= teamMembers.size()) {
                    return;
                }
                Collections.swap(teamMembers, position, position - 1);
                position--;
            }
        }
    }

    /**
     * Repeated adjacent swaps carry the member to the end, for example a, b, c, d with b gives a,
     * c, d, b. The loop stops at the size minus 1 check inside it.
     */
    @Override
    public void moveTeamMemberLast(int memberId) {
        List<TeamMembership> teamMembers = getMembers();
        TeamMembership member = getMemberById(memberId);
        if (member != null) {
            int position = teamMembers.indexOf(member);
            while (position < teamMembers.size()) {
                if (position < 0) {
                    return;
                }
                if (position >= teamMembers.size() - 1) {
                    return;
                }
                Collections.swap(teamMembers, position, position + 1);
                position++;
            }
        }
    }

    /**
     * Takes zero-based positions. Unlike the id-based moves, it also moves the escalation entry
     * and in-rotation flag, so they stay with the member. It returns false only for an
     * out-of-range position; equal positions return true with no change.
     */
    @Override
    public boolean moveTeamMember(int sourceOrder, int targetOrder) {
        List<TeamMembership> teamMembers = getMembers();
        if (sourceOrder < 0 || targetOrder < 0 || sourceOrder >= teamMembers.size() || targetOrder >= teamMembers.size()) {
            return false;
        }

        if (sourceOrder == targetOrder) {
            return true;
        }

        boolean hasEsacalation = false;
        boolean hasInRotation = false;

        // Only reorder the escalation schedule and the inRotation list if they have an entry at the source position.
        if (sourceOrder < getEscalationList().size()) {
            hasEsacalation = true;
        }
        if (sourceOrder < getInRotationList().size()) {
            hasInRotation = true;
        }

        // After the removal, later indices shift left, so inserting at targetOrder puts the member
        // exactly at targetOrder in the final list. For example, a, b, c, d moved from 0 to 2
        // becomes b, c, a, d.
        TeamMembership recipient = teamMembers.remove(sourceOrder);
        if (recipient != null) {
            // if moving to last spot in array
            if (targetOrder >= teamMembers.size()) {
                teamMembers.add(recipient);
            } else {
                teamMembers.add(targetOrder, recipient);
            }

            if (hasEsacalation) {
                // remove and replace the position in this.escalationList
                TeamEscalation teamEscalation = getEscalationList().remove(sourceOrder);
                if (targetOrder >= getEscalationList().size()) {
                    defaultFillTeamEscalationList(targetOrder-1);
                    getEscalationList().add(teamEscalation);
                } else {
                    getEscalationList().add(targetOrder, teamEscalation);
                }
            }

            if (hasInRotation) {
                // remove and replace the position in this.inRotationList
                TeamRotation inRotation = getInRotationList().remove(sourceOrder);
                if (targetOrder >= getInRotationList().size()) {
                    getInRotationList().add(inRotation);
                } else {
                    getInRotationList().add(targetOrder, inRotation);
                }
            }
        }
        // Restores the invariants after the move: trailing zero-delay runs are trimmed, zero-delay
        // types are recomputed, and both side lists are resized against the member count.
        sanitizeEscalationScheduleDelays();
        return true;
    }

    /**
     * Adds entries with delay 0 and the default type from the current size up to endIndex
     * inclusive, with endIndex capped at memberCount minus 1. A negative or already covered
     * endIndex adds nothing.
     */
    private void defaultFillTeamEscalationList(int endIndex) {
        if (endIndex >= getMemberCount()) {
            // only equal or non-negative value is valid for index
            endIndex = getMemberCount() - 1;
        }

        for (int i = getEscalationList().size(); i <= endIndex; i++) {
            getEscalationList().add(new TeamEscalation(Integer.valueOf(0), TeamEscalation.DEFAULT_TYPE));
        }
    }

    @Override
    public List<TeamMembership> getMembers() {
        // Mutates the stored list on every read and returns the live list, not a copy. Callers
        // that add or remove through it change the team directly, without the side lists being
        // adjusted.
        members.removeIf(Objects::isNull);
        return members;
    }

    @Override
    public ListIterator<TeamMembership> getMemberIterator() {
        return getMembers().listIterator();
    }

    /**
     * A null argument becomes an empty list. The cycle check runs before assignment, so a rejected
     * list leaves the old members in place. The list is stored as given, and recipients do not get
     * addGroupMembership back-links here as they do in addMember.
     */
    @Override
    public void setMembers(List<TeamMembership> members) {
        if (members == null){
            members = new ArrayList<>();
        }
        ensureNoCircularDependency(members);
        this.members = members;
        sanitizeEscalationScheduleDelays();
    }

    private void ensureNoCircularDependency(List<TeamMembership> memberships) {
        if (memberships != null && hasRecursion(memberships)) {
            throw new AlarmPointCircularReferenceException(logString(LogMessages.INVALID_ADD_R2T));
        }
    }

    @Override
    public int getMemberCount() {
        return getMembers().size();
    }

    /**
     * For event-based round robin with a valid lastContactedIndex, returns a new list that starts
     * after the last contacted member. Otherwise it returns the live member list. The
     * TeamMembership elements are shared either way.
     */
    @Override
    public List<TeamMembership> getRoundRobinMembers() {
        // Have to avoid out of bounds exception when we reduce the size of the team and getLastContactedIndex() > new size.
        if (isRoundRobin() && this.getLastContactedIndex() != -1 && this.getLastContactedIndex() < getMembers().size()) {
            ArrayList<TeamMembership> rrList = new ArrayList<>();
            if (getRotationDirection() == RotationDirection.LAST_TO_FIRST) {
                // Trace for a, b, c, d: last 2 gives start 1, so b, c, d, a; last 0 gives start 3,
                // so d, a, b, c. The result is a rotation of the list, never a reversal.
                int futureFirstIndex = getLastContactedIndex() - 1;
                if (futureFirstIndex == -1) {
                    futureFirstIndex = getMembers().size() - 1;
                }
                for (int i = futureFirstIndex; i < getMembers().size(); i++) {
                    rrList.add(getMembers().get(i));
                }
                for (int i = 0; i < futureFirstIndex; i++) {
                    rrList.add(getMembers().get(i));
                }
            } else {
                // Trace for a, b, c, d with last 1: partA is a, b and partB is c, d, so the result
                // is c, d, a, b. The subList views are copied into rrList, so the result does not
                // depend on later member changes.
                List<TeamMembership> partA = getMembers().subList(0, this.getLastContactedIndex() + 1);
                List<TeamMembership> partB = getMembers().subList(this.getLastContactedIndex() + 1, getMembers().size());
                rrList.addAll(partB);
                rrList.addAll(partA);
            }
            return (rrList);
        } else {
            // Subsequent getRoundRobinMembers() call will move to first member.
            if (this.getLastContactedIndex() >= getMembers().size()) {
                // For an empty team this sets -1. Otherwise, with first-to-last order, partB is
                // empty at the last index, so the next call returns the members in stored order.
                this.setLastContactedIndex(getMembers().size() - 1);
            }
            return (getMembers());
        }
    }

    /**
     * The index is a position in round-robin order and is mapped back to storage with the
     * first-to-last offset. For example, five members with last 2 and index 0 give real index 3.
     * If lastContactedIndex is -1, the index is used as is.
     */
    @Override
    public void removeRoundRobinMemberByIndex(int index) {

        if (getMembers().size() <= index) {
            return;
        }

        int realIndex = (index + this.getLastContactedIndex() + 1) % getMembers().size();

        getMembers().remove(realIndex);
        // Removing at or before the pointer shifts storage left, so decrementing keeps it on the
        // same member. For example, last 2 and real 0 give last 1. Removing the last contacted
        // member itself moves the pointer to the one before it.
        if (realIndex <= getLastContactedIndex())    // want to re-point the last contacted member so it dosen't get changed
        {
            this.setLastContactedIndex(getLastContactedIndex() - 1);
        }

        // remove the same member in escalationList.
        sanitizeEscalationForRemoval(realIndex);
        // also remove from "about-to-be-rotated-in" list
        sanitizeInRotationListForRemoval(realIndex);
        // Ensure the effective escalation schedule.
        sanitizeEscalationScheduleDelays();

    }

    /**
     * Falls back to plain index removal when the team is not event-based round robin or nobody has
     * been contacted. Non-numeric strings make Integer.valueOf throw NumberFormatException before
     * anything is removed.
     */
    @Override
    public void removeRoundRobinMembersByIndex(Collection<String> indices) {
        if (!isRoundRobin() || this.getLastContactedIndex() == -1) {
            removeMembersByIndex(indices);
            return;
        }

        ArrayList<Integer> list = getIntegers(indices);
        // Descending order means each removal leaves the round-robin positions of the members
        // still to be removed unchanged. A repeated index removes two different members.
        Collections.sort(list);
        Collections.reverse(list);
        for(Integer index : list) {
            removeRoundRobinMemberByIndex(index);
        }
    }

    /**
     * True as soon as one membership's recipient is this team or contains it somewhere below.
     */
    private boolean hasRecursion(List<TeamMembership> members) {
        for (TeamMembership newMember : members) {
            if (isCircularDependencyToAdd(newMember.getRecipient())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addMember(GroupableRecipient newMember) {
        addMemberCommon(newMember);
        // Ensure the effective escalation schedule only to maintain valid state
        sanitizeEscalationScheduleDelays();
    }

    /**
     * Rejects a recipient that would close a cycle before touching the list. The recipient's
     * back-link is added only when a membership is actually appended. The escalation and
     * in-rotation lists are not touched here and are left to the caller's sanitize step.
     */
    private void addMemberCommon(GroupableRecipient newMember) {

        ensureValidParameter(newMember);
        if (isCircularDependencyToAdd(newMember)) {
            throw new AlarmPointCouldNotAddException(logString(LogMessages.CYCLE_TEAM));
        }
        List<TeamMembership> lmembers = getMembers();
        TeamMembership teamMembership = new TeamMembership(newMember);
        // Relies on TeamMembership equality, so a second membership for the same recipient is
        // skipped silently unless the owner allows duplicates.
        if ( !lmembers.contains(teamMembership) || this.getOwner().isAllowedDuplicates()) {
            lmembers.add(teamMembership);
            newMember.addGroupMembership(this);
        }
    }

    /**
     * Only teams and groups can form cycles; persons and devices always return false. Returns true
     * when the candidate is this team or already contains it at any depth. The traversal has no
     * visited set and assumes the existing graph is acyclic.
     */
    @Override
    public boolean isCircularDependencyToAdd(GroupableRecipient newMember) {
        if (newMember.getCategory().equals(RecipientCategory.TEAM) || newMember.getCategory().equals(RecipientCategory.GROUP)) {
            if (this.equals(newMember)) {
                return true;
            }
            // It's not efficient, but we don't often add so it's ok
            if (newMember.getCategory().equals(RecipientCategory.TEAM)) {
                Team grp = (Team) newMember;
                if (grp.hasMemberTraversed(this)) {
                    return true;
                }
            } else if (newMember.getCategory().equals(RecipientCategory.GROUP)) {
                Group cov = (Group) newMember;
                if (cov.hasWorkerTraversed(this)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds a member, running only the common escalation sanitizing and skipping the in-rotation list sanitizing.
     */
    @Override
    public void addMemberNonsanitizedRotation(GroupableRecipient newMember) {
        addMemberCommon(newMember);
        // Leaves inRotationList possibly shorter than members until sanitizeInRotationList runs.
        // rotateTeam bounds its loops by both sizes, so the missing positions simply do not
        // rotate.
        sanitizeEscalationScheduleDelaysCommon();
    }

    @Override
    public void addMembers(Collection<GroupableRecipient> recipients) {
        // Each addMember call sanitizes on its own. If one recipient fails the cycle check, the
        // recipients added before it stay in the team.
        for (GroupableRecipient r : recipients) {
            addMember(r);
        }
        // Ensure the effective escalation schedule, remove needs to be done only once for all the recipients (performance)
        // the altered logic by allowed duplicates lead us to run this again.
        sanitizeEscalationScheduleDelays();
    }

    /**
     * Removes every membership equal to one for this recipient, duplicates included, through
     * removeMemberByIndex, so escalation and in-rotation entries go with them. The back-link is
     * removed even if the recipient was not a member. The full sanitize is not run here.
     */
    @Override
    public void removeMember(GroupableRecipient newMember) {
        TeamMembership teamMembership = new TeamMembership(newMember);
        List<TeamMembership> lmembers = getMembers();
        if (lmembers != null) {
            int i;
            while ((i = lmembers.indexOf(teamMembership)) != -1) {
                removeMemberByIndex(i);
            }
        }
        newMember.removeGroupMembership(this);
    }

    /**
     * Ids are parsed as longs and compared with recipient ids, and every match is removed through
     * the iterator. No escalation or in-rotation entry is removed at those positions; the final
     * sanitize only trims the ends of both lists to the new count. Recipients keep their
     * back-links.
     */
    @Override
    public void removeMembers(Collection<String> memberIds) {
        for (String s : memberIds) {
            Iterator<TeamMembership> iter = getMemberIterator();
            while (iter.hasNext()) {
                if (iter.next().getRecipient().getId() == Long.parseLong(s)) {
                    iter.remove();
                }
            }
        }
        // Ensure the effective escalation schedule, remove needs to be done only once for all the recipients (performance)
        sanitizeEscalationScheduleDelays();
    }

    @Override
    public void removeAllPersonMembers() {
        removeAllMembersOfType(RecipientCategory.PERSON);
    }

    @Override
    public void removeAllGroupMembers() {
        // Removes members of category TEAM.
        removeAllMembersOfType(RecipientCategory.TEAM);
    }

    @Override
    public void removeAllDeviceMembers() {
        removeAllMembersOfType(RecipientCategory.DEVICE);
    }

    @Override
    public void removeAllMembersOfType(RecipientCategory type) {
        // Matches are collected first and removed afterwards, because removeMember changes the
        // list being scanned. Since removeMember also drops duplicates, later calls for the same
        // recipient find nothing.
        List<TeamMembership> toBeRemoved = new ArrayList<>();
        List<TeamMembership> clubMembers = getMembers();
        for (TeamMembership member : clubMembers) {
            if (member.getRecipient().getCategory().equals(type)) {
                toBeRemoved.add(member);
            }
        }
        for (TeamMembership  droppedMember : toBeRemoved) {
            this.removeMember(droppedMember.getRecipient());
        }
        // Ensure the effective escalation schedule, remove needs to be done only once for all the recipients (performance)
        sanitizeEscalationScheduleDelays();
    }

    @Override
    public void replaceAllMembersOfOneType(List<GroupableRecipient> workers) {
        // The category comes from the first worker, so a null or empty list changes nothing and
        // cannot clear a category this way.
        if (workers == null || workers.size() < 1) {
            return;
        }

        GroupableRecipient recipient = workers.get(0);
        replaceAllMembersOfOneType(workers, recipient.getCategory());
    }

    /**
     * Keeps existing memberships of the category whose recipient is in workers, removes the
     * others, then appends the workers left over. The caller's workers list is mutated. Removals
     * do not touch escalation or in-rotation entries at those positions, and new memberships are
     * appended to members directly rather than through addMember.
     */
    @Override
    public void replaceAllMembersOfOneType(List<GroupableRecipient> workers, RecipientCategory category) {
        GroupableRecipientIterator memberIterator = new GroupableRecipientIterator(category);
        while (memberIterator.hasNext()) {
            GroupableRecipient member = memberIterator.next().getRecipient();
            if (workers.contains(member)) {
                // already a member, no need to add
                workers.remove(member);
            } else {
                memberIterator.remove();
            }
        }
        for (TeamMembership worker : TeamMembership.getFromGroupableRecipient(this, workers)) {
            // Duplicates are skipped unless the owner allows them, the same rule addMemberCommon
            // applies.
            if (members.contains(worker) && !this.getOwner().isAllowedDuplicates()) {
                continue;
            }
            members.add(worker);
        }
        // Ensure the effective escalation schedule, remove needs to be done only once for all the recipients (performance)
        sanitizeEscalationScheduleDelays();
    }

    /**
     * Checks direct memberships only, using TeamMembership equality; nested teams are not
     * searched.
     */
    @Override
    public boolean hasMember(GroupableRecipient member) {
        ensureValidParameter(member);
        return getMembers().contains(new TeamMembership(member));
    }

    /**
     * Depth-first search through nested teams and into groups via hasWorkerTraversed. Returns on
     * the first match.
     */
    @Override
    public boolean hasMemberTraversed(GroupableRecipient recipient) {
        for (TeamMembership testMember : this.getMembers()) {
            GroupableRecipient memberRecipient = testMember.getRecipient();
            if (memberRecipient.equals(recipient)) {
                return true;
            }
            switch (memberRecipient.getCategory()) {
                case TEAM : {
                    Team grp = (Team) memberRecipient;
                    if (grp.hasMemberTraversed(recipient)) {
                        return true;
                    }
                    break;
                }
                case GROUP : {
                    Group cov = (Group) memberRecipient;
                    if (cov.hasWorkerTraversed(recipient)) {
                        return true;
                    }
                    break;
                }
                default : {
                    break;
                }
            }
        }
        return false;
    }

    @Override
    public boolean hasTeamMembers() {
        List<TeamMembership> lmembers = getMembers();
        return (!lmembers.isEmpty());
    }

    /**
     * Keeps member order and duplicates, with one entry per matching membership.
     */
    @Override
    public List<GroupableRecipient> getMembersForCategory(RecipientCategory category) {
        List<GroupableRecipient> categoryMembers = new ArrayList<>();
        GroupableRecipientIterator memberIterator = new GroupableRecipientIterator(category);
        while (memberIterator.hasNext()) {
            categoryMembers.add(memberIterator.next().getRecipient());
        }
        return categoryMembers;
    }

    @Override
    public Set<GroupableRecipient> getUniqueMembersForCategory(RecipientCategory category) {
        // Deduplicates by recipient equality, so duplicate memberships count once and order is
        // lost.
        Set<GroupableRecipient> categoryMembers = new HashSet<>();
        GroupableRecipientIterator memberIterator = new GroupableRecipientIterator(category);
        while (memberIterator.hasNext()) {
            categoryMembers.add(memberIterator.next().getRecipient());
        }
        return categoryMembers;
    }



    @Override
    @Deprecated
    public List<Long> getMemberIds() {
        // In member order, with one id per membership, so duplicates repeat.
        List<TeamMembership> currMembers = this.getMembers();
        List<Long> memberIds = new ArrayList<>();
        for (TeamMembership r : currMembers) {
            memberIds.add(r.getRecipient().getId());
        }
        return memberIds;
    }

    public Collection<String> getMemberIdStrs() {
        // A TreeSet of strings removes duplicates and sorts lexically, so "10" comes before "9".
        Collection<String> idStrs = new TreeSet<>();
        List<TeamMembership> currMembers = this.getMembers();
        for (TeamMembership member : currMembers) {
            idStrs.add(Long.toString(member.getRecipient().getId()));
        }
        return idStrs;
    }

    @Override
    public String getDisplayName() {
        // The owner's name comes first, then the team's subTargetName, for example "Owner -
        // Night". This makes it owner-dependent, and it is also the key DefaultGroupComparator
        // sorts by.
        return getOwner().getTargetName() + " - " + getSubTargetName();
    }

    @Override
    public String getSearchableName() {
        return getOwner().getTargetName() + " " + getSubTargetName();
    }

    @Override
    public String getNotificationTargetName() {
        // Uses the team's own target name with a pipe separator, unlike the owner-based display
        // and searchable names.
        return getTargetName () + "|" + getSubTargetName();
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        // The description is checked against a maximum of 200 before it is stored.
        checkLength("Description", description, null, 200);
        this.description = description;
    }

    public String getExternalKey() {
        return externalKey;
    }

    public void setExternalKey(String externalKey) {
        this.externalKey = externalKey;
    }

    @Override
    public Group getOwner() {
        return owner;
    }

    @Override
    public void setOwner(Group owner) {
        this.owner = owner;
    }

    @Override
    public TeamType getType() {
        return type;
    }

    @Override
    public void setType(TeamType type) {
        this.type = type;
    }

    @Override
    public void setShiftRotationVersion(UUID shiftRotationVersion) {
        this.shiftRotationVersion = shiftRotationVersion;
    }

    @Override
    public UUID getShiftRotationVersion() {
        return shiftRotationVersion;
    }

    /**
     * Joins the delays in list order with commas, for example entries with delays 0, 5, 0 give
     * "0,5,0". An empty list gives an empty string.
     */
    @Override
    public String getEscalationSchedule() {
        String escalationString = "";
        for (TeamEscalation delay : getEscalationList()) {
            if (!StringUtility.isEmptyString(escalationString)) {
                escalationString += ",";
            }
            escalationString += delay.getDelay().toString();
        }
        return escalationString;
    }

    @Override
    public void setEscalationSchedule(String escalationSchedule) {

        if (!StringUtility.isEmptyString(escalationSchedule)) {
            // The pattern accepts comma-separated digit groups with an optional trailing comma,
            // such as "0,5,". split drops the trailing empty piece, which leaves two delays.
            checkRegex("Escalation Schedule", escalationSchedule, "(?:[0-9]+,)*(?:[0-9]+,?)");
        }

        List<TeamEscalation> escalationList = getEscalationList();

        if (!StringUtility.isEmptyString(escalationSchedule)) {
            String[] delays = escalationSchedule.split(",");

            // A schedule of the same length updates the delays in place and keeps each entry's
            // type. A different length builds new entries using the single-argument TeamEscalation
            // constructor.
            if (escalationList.isEmpty() || delays.length != escalationList.size()) {
                // if there is no escalation list yet, or the schedule being imported has a different size,
                // then build a new escalation list from the imported delays
                escalationList = new ArrayList<>();
                for (String delay : delays) {
                    escalationList.add(new TeamEscalation(Integer.valueOf(delay)));
                }
            } else {
                for (int i = 0; i < delays.length; i++) {
                    // Integer.valueOf throws NumberFormatException for digit runs beyond the int
                    // range.
                    escalationList.get(i).setDelay(Integer.valueOf(delays[i]));
                }
            }
        }

        // No sanitize runs here. An empty schedule only passes the current list back to the
        // setter, which leaves it as it is.
        setHibernateEscalationList(escalationList);
    }

    /**
     * A null field gives a fresh empty list that is not stored, so additions to the result are
     * lost.
     */
    @SuppressWarnings("unused")
    public List<TeamEscalation> getHibernateEscalationList() {
        if (this.escalationList == null) {
            return new ArrayList<>();
        } else {
            return escalationList;
        }
    }

    @SuppressWarnings("unused")
    public void setHibernateEscalationList(List<TeamEscalation> escalationList) {
        // An incoming null or empty list is ignored when a list already exists. It is stored only
        // if the field is still null.
        if ( (escalationList != null && !escalationList.isEmpty()) || this.escalationList == null) {
            this.escalationList = escalationList;
        }
    }

    @Override
    public List<TeamEscalation> getEscalationList() {
        if (escalationList == null) {
            escalationList = new ArrayList<>();  // never return null
        }
        return escalationList;
    }

    /**
     * The list is stored as given, including null, which getEscalationList later replaces with a
     * new empty list. Sanitizing can replace it again with a shorter view when it has more entries
     * than members.
     */
    @Override
    public void setEscalationList(List<TeamEscalation> escalationList) {
        this.escalationList = escalationList;
        // Ensure the effective escalation schedule
        sanitizeEscalationScheduleDelays();
    }

    /**
     * Paired with setEscalationString, which parses into the escalation list, while this getter
     * always returns null.
     */
    @Deprecated
    public String getEscalationString() {
        return null;
    }

    public void setEscalationString(String escalationSchedule) {
        this.setEscalationSchedule(escalationSchedule);
    }

    @Override
    public boolean isUseEmergencyDevice() {
        return useEmergencyDevice;
    }

    @Override
    public void setUseEmergencyDevice(boolean useEmergencyDevice) {
        this.useEmergencyDevice = useEmergencyDevice;
    }

    @Override
    public boolean isEscalated() {
        return escalated;
    }

    @Override
    public void setEscalated(boolean escalated) {
        this.escalated = escalated;
    }

    /**
     * Positions past the end of the escalation list read as "0", since the list may have fewer
     * entries than members.
     */
    @Override
    public String getDelayTimeForPosition(int order) {
        List<TeamEscalation> escalation = getEscalationList();
        if (order < escalation.size()) {
            return escalation.get(order).getDelay().toString();
        } else {
            return "0";
        }
    }

    /**
     * Positions past the end read as the peer escalation type.
     */
    @Override
    public String getEscalationTypeForPosition(int order) {
        List<TeamEscalation> escalation = getEscalationList();
        if (order < escalation.size()) {
            return escalation.get(order).getType().toString();
        } else {
            return TeamEscalation.ESCALATION_TYPE_PEER.toString();
        }
    }

    @Override
    public void setEscalationForPosition(TeamEscalation teamEscalation, int order) {

        // An order at or beyond the member count is ignored, so the list never gets an entry for a
        // position with no member.
        if (order >= getMemberCount()) {
            // less than or equal to and non-negative value is valid for index
            return;
        }

        List<TeamEscalation> escalationList = getEscalationList();
        if (order < escalationList.size()) {
            escalationList.set(order, teamEscalation);
        } else {
            // Make sure the dependent escalation units fill all data before order
            defaultFillTeamEscalationList(order-1);
            escalationList.add(teamEscalation);
        }

        sanitizeEscalationScheduleDelays();
    }

    /**
     * Sums the delays of positions 0 through order. An order past the end sums the whole list, for
     * example delays 0, 5, 10 give "5" for order 1 and "15" for order 7.
     */
    @Override
    public String getCumulativeDelayForPosition(int order) {
        List<TeamEscalation> escalation = getEscalationList();
        if (order < escalation.size()) {
            escalation = escalation.subList(0, order+1);
        }

        int waitTime = 0;
        for (TeamEscalation delay : escalation) {
            waitTime += delay.getDelay();
        }
        return Integer.toString(waitTime);
    }

    /**
     * An index outside the member range is a no-op. The member and its escalation and in-rotation
     * entries are removed together. The full sanitize and the recipient back-link removal are left
     * to the caller.
     */
    @Override
    public void removeMemberByIndex(int index) {
        if (index < 0 || (getMembers().size() <= index)) {
            return;
        }

        getMembers().remove(index);
        // also remove from esc list
        sanitizeEscalationForRemoval(index);
        // also remove from "about-to-be-rotated-in" list
        sanitizeInRotationListForRemoval(index);
        return;
    }

    @Override
    public void removeMembersByIndex(Collection<String> indices) {
        ArrayList<Integer> list = getIntegers(indices);

        // Removing from the highest index down keeps the lower indices still to be removed valid.
        Collections.sort(list);
        Collections.reverse(list);
        for(Integer index : list) {
            removeMemberByIndex(index);
        }
    }

    /**
     * Throws NumberFormatException on any non-numeric value.
     */
    private ArrayList<Integer> getIntegers(Collection<String> values) {
        ArrayList<Integer> list = new ArrayList<>(values.size() + 3);
        for(String value : values) {
            list.add(Integer.valueOf(value));
        }
        return list;
    }

    /**
     * Removes the escalation entry at the member's index. Position 0 is special: the new first
     * entry gets delay 0 and type None, so it fires immediately. An index past the end of the list
     * does nothing.
     */
    private void sanitizeEscalationForRemoval(int index) {
        if (escalationList == null || escalationList.isEmpty()) {
            return;
        }
        if (index == 0) {
            this.getEscalationList().remove(0);
            if (!escalationList.isEmpty()) {
                escalationList.get(0).setDelay(0);
                escalationList.get(0).setType(TeamEscalationType.None);
            }
        } else if (index > 0 && index < escalationList.size()) {

            // A following zero-delay step inherits the removed step's delay and type, so the wait
            // before that group is kept. For example, delays 0, 5, 0, 10 with index 1 removed
            // become 0, 5, 10.
            if (escalationList.get(index).getDelay() > 0) { // original index delay
                if (index < escalationList.size()-1 && escalationList.get(index+1).getDelay() == 0) { // next index exists and has a 0 delay
                    escalationList.get(index+1).setDelay(escalationList.get(index).getDelay()); // replace next with original
                    escalationList.get(index+1).setType(escalationList.get(index).getType());
                }
            }
            this.getEscalationList().remove(index);
        }
    }

    /**
     * The full sanitize: the escalation rules, then resizing inRotationList to the member count.
     */
    private void sanitizeEscalationScheduleDelays() {
        sanitizeEscalationScheduleDelaysCommon();
        sanitizeInRotationList();
    }

    @Override
    public void sanitizeEscalationScheduleDelaysCommon() {
        // if last position in effective escalation schedule has empty delay, remove this position from effective schedule.
        // removing it from effective schedule will ensure we get this defaulted if we ever fill up the member count so high
        List<TeamEscalation> escalation = this.getEscalationList();
        // Collapses a trailing run of zero delays to one entry. For example, 0, 5, 0, 0, 0 becomes
        // 0, 5, 0: the loop removes index 4, then index 3, and stops at index 2 because index 1
        // has delay 5.
        for (int i = escalation.size()-1; i > 0 && escalation.get(i).getDelay() == 0 && escalation.get(i-1).getDelay() == 0; i--) {
            escalation.remove(i);
        }

        // prettify: every zero-delay entry takes the escalation type of the closest preceding non-zero delay entry
        TeamEscalationType parentEscalationType = TeamEscalation.DEFAULT_TYPE;
        // Index 0 is never retyped and never sets the carried type, which starts as the default.
        // For example, (0,A) (0,X) (5,B) (0,Y): X becomes the default type and Y becomes B.
        for (int i = 1; i < escalation.size(); i++) {
            if (escalation.get(i).getDelay() == 0) {
                escalation.get(i).setType(parentEscalationType);
            } else {
                parentEscalationType = escalation.get(i).getType();
            }
        }

        // prettify: add last additional member to the effective schedule if necessary (decoupled from member count)
        // ensure the size of the effective escalation schedule is never greater than the current member count
        if (escalation.size() > getMembers().size()) {
            // setEscalationList re-enters this sanitize with a subList view of the old list. The
            // second pass finds the size equal to the member count and stops.
            setEscalationList(escalation.subList(0, getMembers().size()));
        } else if (escalation.size() < getMembers().size()) {
            // At most one entry is added per call, so the list can stay shorter than members. For
            // example, four members with delays 0, 5 become 0, 5, 0. Later positions read their
            // defaults through getDelayTimeForPosition.
            if (escalation.isEmpty()) {
                escalation.add(new TeamEscalation(Integer.valueOf(0), TeamEscalation.DEFAULT_TYPE));
            } else if (escalation.get(escalation.size()-1).getDelay() != 0) {
                // Repeat the last effective escalation step with no delay, so all remaining team members
                // are covered in the escalation sequence.
                escalation.add(new TeamEscalation(Integer.valueOf(0), escalation.get(escalation.size()-1).getType()));
            }
        }
    }

    public String[] getDelayTimes() {
        // One slot per member, with "0" for positions the escalation list does not cover.
        String[] delays = new String[getMembers().size()];
        for (int index = 0; index < getMembers().size(); index++) {
            delays[index] = getDelayTimeForPosition(index);
        }
        return delays;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    //This is a recursive method that returns the actual recipient in case of a replacement for vacations, its role is to solve
    //a second level case where the replacement is replaced by another replacement, so we actually have to pick a third.
    //
    //order of things:
    //User A is on vacation / on call
    //User C is replacing User A
    //User F is replacing User C
    //without this method, we only get the C replacement, now that we allow multiple replacements to be effective at the
    //same time, we have to make sure we run this check for both and get the latest replacement that is effective (is on vacation)
    //in this example, User F must be returned, no matter if it is the first.
    //
    //To avoid cycles from the user flow, we make sure that we do not return to a user that is already being checked as part of the
    //vacation chain.
    //
    private Set<Person> getActualRecipient(Set<Person> replacementChain, Set<GroupableRecipient> directReplacements, Person member, Date when) {

        // The member is added to the chain before its replacements are followed, so a loop such as
        // A replaced by B and B replaced by A stops at A.
        replacementChain.add(member);
        // Only replacement records on the owner group are searched: vacancies are excluded, and a
        // record must name this member as vacationer and be active at the given time.
        Set<Person> groupCoverageReplacementPersons = getOwner().getVacationReplacements().stream()
                .filter(VacationReplacementUtil::isNotVacancy)
                .filter(r -> r.getVacationer().getId() == member.getId() && r.isActive(when))
                .map(VacationReplacement::getReplacement)
                .collect(Collectors.toSet());

        // The caller receives only first-level replacements; recursive calls pass their own fresh
        // set. A self-replacement is left out here.
        directReplacements.addAll(groupCoverageReplacementPersons.stream()
                .filter(p -> p.getId() != member.getId())
                .collect(Collectors.toSet()));
        // The chain set is shared across branches, so a person reached through one replacement is
        // not expanded again through another. For example, A replaced by C and D, with C replaced
        // by F, gives F and D.
        Set<Person> actualRecipients = groupCoverageReplacementPersons.stream()
                .filter(p -> !replacementChain.contains(p))
                .map(p -> getActualRecipient(replacementChain, new HashSet<>(), p, when))
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());

        // With no active replacement, or only ones already in the chain, the member receives the
        // notification themselves.
        if (actualRecipients.isEmpty()) {
            actualRecipients.add(member);
        }
        return actualRecipients;
    }

    @Override
    public int getLastContactedIndex() {
        return lastContactedIndex;
    }

    @Override
    public void setLastContactedIndex(int lastContactedIndex) {
        this.lastContactedIndex = lastContactedIndex;
    }

    @Override
    public NotifiableStatus getNotifiableStatus() {
        // The checks run in order: the owner's status wins first, then an inactive organization
        // unless it is a test organization, then an empty member list.
        Organization org = getOrganization();
        if (getOwner().getNotifiableStatus() != NotifiableStatus.NOTIFIABLE) {
            return getOwner().getNotifiableStatus();
        }
        if (!org.isActive() && !org.isTest()) {
            return NotifiableStatus.INACTIVE_ORGANIZATION;
        }
        if (getMembers().isEmpty()) {
            return NotifiableStatus.EMPTY_CHILDREN;
        }
        return NotifiableStatus.NOTIFIABLE;
    }

    /**
     * A category-filtered view over the live member list, so remove, add and set act on the team
     * itself. Backward traversal is not supported.
     */
    private class GroupableRecipientIterator implements ListIterator<TeamMembership> {

        private final RecipientCategory category;
        private final ListIterator<TeamMembership> iterator;

        GroupableRecipientIterator (RecipientCategory category) {
            this.category = category;
            iterator = getMembers().listIterator();
        }

        @Override
        public boolean hasNext() {
            List<TeamMembership> members = getMembers();
            // Looks ahead from the underlying position without advancing it, so repeated hasNext
            // calls do not skip members.
            for (int i = iterator.nextIndex(); i < members.size(); i++ ) {
                if (members.get(i).getRecipient().getCategory().equals(category)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public TeamMembership next() {
            // Advances past memberships of other categories and returns null when no matching
            // membership remains.
            return getNext();
        }

        @Override
        public void remove() {
            // Removes the element the underlying iterator returned last, which is the matching
            // membership from getNext.
            iterator.remove();
        }

        @Override
        public void add (TeamMembership recipient) {
            iterator.add(recipient);
        }

        @Override
        public void set (TeamMembership recipient) {
            iterator.set(recipient);
        }

        @Override
        public int nextIndex () {
            return iterator.nextIndex();
        }

        private TeamMembership getNext() {
            while (iterator.hasNext()) {
                TeamMembership recipient = iterator.next();
                if (recipient.getRecipient().getCategory().equals(category)) {
                    return recipient;
                }
            }
            return null;
        }

        /**
         * Backward traversal is reported as unavailable: no previous element and index -1.
         */
        @Override
        public int previousIndex() {
            return -1;
        }

        @Override
        public boolean hasPrevious() {
            return false;
        }

        @Override
        public TeamMembership previous() {
            return null;
        }
    }

    @Override
    public Long getWebUpdated() {
        return webUpdated;
    }

    @Override
    public void setWebUpdated(Long webUpdated) {
        this.webUpdated = webUpdated;
    }

    /**
     * A non-notifiable status from the listed cases fails at once with a fixed reason. For a
     * notifiable team, the first reachable member makes it reachable. Any status not listed throws
     * IllegalArgumentException.
     */
    @Override
    protected boolean doNotificationReachableCheck(StringBuffer reason,
                                                   Map<String, Recipient> checkedRecipients) {
        NotifiableStatus result = getNotifiableStatus();
        switch (result) {
            case EMPTY_CHILDREN :
            case INACTIVE_ORGANIZATION :
            case INACTIVE_RECIPIENT :
            case INACTIVE_SITE : {
                reason.setLength(0);
                reason.append(logString(LogMessages.GROUP_INVALID_NOW));
                return false;
            }
            case NOTIFIABLE : {
                Collection<TeamMembership> recipients = getMembers();
                for (TeamMembership g : recipients) {
                    if (g.getRecipient().isNotificationReachable(reason, checkedRecipients)) {
                        return true;
                    }
                }
                // Clears whatever the member checks appended, so the reason reads as the
                // team-level message only.
                reason.setLength(0);
                reason.append(logString(LogMessages.GROUP_INVALID_NOW));
                return false;
            }
            default : {
                throw new IllegalArgumentException("Invalid notifiable status " +
                        result);
            }
        }
    }

    @Override
    protected boolean doNotificationReachableCheck(StringBuffer reason,
                                                   Map<String, Recipient> checkedRecipients,
                                                   Date checkTime) {
        NotifiableStatus result = getNotifiableStatus();
        switch (result) {
            case EMPTY_CHILDREN :
            case INACTIVE_ORGANIZATION :
            case INACTIVE_RECIPIENT :
            case INACTIVE_SITE : {
                reason.setLength(0);
                reason.append(logString(LogMessages.GROUP_INVALID_NOW));
                return false;
            }
            case NOTIFIABLE : {
                Collection<TeamMembership> recipients = getMembers();
                for (TeamMembership g : recipients) {
                    // Same logic as the two-argument form, with the check time passed to each
                    // member.
                    if (g.getRecipient().isNotificationReachable(reason, checkedRecipients, checkTime)) {
                        return true;
                    }
                }
                reason.setLength(0);
                reason.append(logString(LogMessages.GROUP_INVALID_NOW));
                return false;
            }
            default : {
                throw new IllegalArgumentException("Invalid notifiable status " + result);
            }
        }
    }

    @Override
    public void setIsDeleted(boolean isDeleted) {
        super.setIsDeleted(isDeleted);
        // Only the member list and the escalation list are cleared; inRotationList and the
        // recipients' back-links are left as they are.
        if (isDeleted) {
            this.getMembers().clear();
            this.getEscalationList().clear();
        }
    }

    public static Comparator<Team> getDefaultComparator() {
        return new DefaultGroupComparator();
    }

    /**
     * Sorts teams by display name, ignoring case. Both teams need an owner, and a null team throws
     * ClassCastException with a logged message.
     */
    public static class DefaultGroupComparator implements Comparator<Team> {
        @Override
        public int compare(Team group1, Team group2) {
            if (group1 == null || group2 == null) {
                throw new ClassCastException(new LogProxy(DefaultGroupComparator.class).format(LogMessages.INVALID_GROUP_NULL_COMPARE));
            }
            return group1.getDisplayName().compareToIgnoreCase(group2.getDisplayName());
        }
    }

    public AuditService getAuditService() {
        return auditService;
    }

    public void setAuditService(AuditService auditService) {
        this.auditService = auditService;
    }

    /**
     * The int id is widened and compared with each recipient id, and the first match is returned,
     * so with duplicates only the earliest membership is found.
     */
    private TeamMembership getMemberById(int memberId) {
        List<TeamMembership> teamMembers = getMembers();
        for (TeamMembership tempMember : teamMembers) {
            if (tempMember.getRecipient().getId() == memberId) {
                return tempMember;
            }
        }
        return null;
    }

    @Override
    public boolean isRoundRobin() {
        // Each type predicate compares the single type field with one value, so at most one of
        // them is true. A null type throws NullPointerException.
        return getType().equals(TeamType.EVENT_BASED_ROUND_ROBIN);
    }

    @Override
    public boolean isBasic() {
        return getType().equals(TeamType.BASIC);
    }

    @Override
    public boolean isRotation() {
        return getType().equals(TeamType.TIME_BASED_ROUND_ROBIN);
    }

    @Override
    public boolean isCoverageBased() {
        return getType().equals(TeamType.COVERAGE_BASED_ROTATION);
    }

    @Override
    public Date getLastRotated() {
        return lastRotated;
    }

    @Override
    public void setLastRotated(Date lastRotated) {
        this.lastRotated = lastRotated;
    }

    @Override
    public Date getRotationStart() {
        return rotationStart;
    }

    @Override
    public void setRotationStart(Date rotationStart) {
        this.rotationStart = rotationStart;
    }

    @Override
    public TimeUnit getRotationIntervalUnits() {
        return rotationIntervalUnits;
    }

    @Override
    public void setRotationIntervalUnits(TimeUnit rotationIntervalUnits) {
        this.rotationIntervalUnits = rotationIntervalUnits;
    }

    @Override
    public Integer getRotationIntervalValue() {
        return rotationIntervalValue;
    }

    @Override
    public void setRotationIntervalValue(Integer rotationIntervalValue) {
        this.rotationIntervalValue = rotationIntervalValue;
    }

    @Override
    public RotationDirection getRotationDirection() {
        return rotationDirection;
    }

    @Override
    public void setRotationDirection(RotationDirection rotationDirection) {
        this.rotationDirection = rotationDirection;
    }

    @Override
    public CoverageTimeframe getRotationCoverage() {
        return rotationCoverage;
    }

    @Override
    public void setRotationCoverage(CoverageTimeframe rotationCoverage) {
        this.rotationCoverage = rotationCoverage;
    }

    @Override
    public UUID getOrgUuid() {
        return orgUuid;
    }

    @Override
    public void setOrgUuid(UUID orgUuid) {
        this.orgUuid = orgUuid;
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
    public List<TeamRotation> getInRotationList() {
        // Returns the live list, so changes made through it alter the team's rotation flags
        // directly.
        return inRotationList;
    }

    @Override
    public void setInRotationList(List<TeamRotation> inRotationList) {
        if (inRotationList == null) {
            inRotationList = new ArrayList<>();
        }
        this.inRotationList = inRotationList;
    }

    @Override
    public void sanitizeInRotationList() {
        List<TeamRotation> inRotationList = getInRotationList();
        // Too long: the list becomes a subList view cut to the member count. Too short: new
        // positions default to in rotation, for example three members with one false flag give
        // false, true, true.
        if (inRotationList.size() > getMembers().size()) {
            // if we have too many members chop off the end
            setInRotationList(inRotationList.subList(0, getMembers().size()));
        } else if (inRotationList.size() < getMembers().size()) {
            // if we have too few members add missing members with default value true
            for (int i = inRotationList.size(); i < getMemberCount(); i++) {
                inRotationList.add(new TeamRotation(true));
            }
            setInRotationList(inRotationList);
        }
    }

    private void sanitizeInRotationListForRemoval(int index) {
        List<TeamRotation> inRotationList = getInRotationList();
        // Removes the flag at the removed member's index. An index outside the list changes
        // nothing.
        if (inRotationList != null && index >= 0 &&index < inRotationList.size()) {
            getInRotationList().remove(index);
        }
    }

    @Override
    public Date getNextRotation() {
        // Computed only for time-based and coverage-based teams while the value is unset; other
        // types return whatever was stored.
        if ((isRotation() || isCoverageBased()) && nextRotation == null) {
            updateNextRotation();
        }
        return nextRotation;
    }

    @Override
    public void setNextRotation(Date nextRotation) {
        this.nextRotation = nextRotation;
    }

    Calendar getCurrentCalendar() {
        // Calendar arithmetic runs in the owner's timezone, so month and day steps follow the
        // owner's local calendar.
        return Calendar.getInstance(getOwner().getTimezone().getTimeZone());
    }

    @Override
    public void updateNextRotation() {
        updateNextRotation(false);
    }

    @Override
    public void updateNextRotation(boolean useStartDate) {
        if (getType() == TeamType.TIME_BASED_ROUND_ROBIN) {
            Calendar cal = getCurrentCalendar();
            // The first rotation is counted from rotationStart; after that, from lastRotated. For
            // example, a two-week interval never rotated gives rotationStart plus two weeks.
            if (useStartDate || getLastRotated() == null) {
                // start date should be 1st rotation from original start date
                cal.setTime(getRotationStart());
            } else {
                cal.setTime(getLastRotated());
            }
            incrementCalendarBasedOnRotationInterval(cal);
            setNextRotation(cal.getTime());
        }
        else if (getType() == TeamType.COVERAGE_BASED_ROTATION) {
            // Missing coverage demotes the team to BASIC and logs an error rather than throwing.
            if (getRotationCoverage() == null)
            {
                this.setType(TeamType.BASIC);
                logError(LogMessages.INVALID_COVERAGE, this.getTargetName());
                return;
            }

            Calendar cal = getCurrentCalendar();

            Date startTime = nextRotation;
            Date tempNextRotation = null;
            while (startTime != null && startTime.compareTo(cal.getTime()) <= 0) {
                // Each pass makes rotationIntervalValue plus one shift lookups, each starting one
                // second before the previous shift's end. Passes repeat while the start is not
                // after now. No further shift sets the result to null.
                for (int i = 0; i <= getRotationIntervalValue(); i++) {
                    Date offsetStart = new Date(startTime.getTime() - 1000L);
                    DateRange nextShift = getRotationCoverage().getNextShiftIgnoreExlusion(offsetStart);
                    if (nextShift == null)
                    {
                        startTime = null;
                        tempNextRotation = null;
                        break;
                    }
                    startTime = nextShift.getEndDate();   // bottom of the loop id for next shift start time
                    tempNextRotation = nextShift.getStartDate();  // the date we are going to use
                }
            }
            setNextRotation(tempNextRotation);
        }
    }

    @Override
    public void adjustTimeBasedNextRotation() {
        // Runs only for time-based teams with no nextRotation yet and with start, interval value
        // and units all set.
        if (getType() == TeamType.TIME_BASED_ROUND_ROBIN && nextRotation == null
                && getRotationStart() != null && getRotationIntervalValue() != null && getRotationIntervalUnits() != null) {
            Calendar cal = getCurrentCalendar();
            cal.setTime(getRotationStart());

            Calendar now = getCurrentCalendar();
            if (cal.before(now)) {
                if (getRotationIntervalUnits() == TimeUnit.MONTHS) {
                    // Months have different lengths, so the calendar is stepped one interval at a
                    // time until it is no longer before now.
                    while (cal.before(now)) {
                        cal = incrementCalendarBasedOnRotationInterval(cal);
                    }
                } else {
                    long diffm = now.getTimeInMillis() - cal.getTimeInMillis();
                    if (getRotationIntervalUnits() == TimeUnit.DAYS) {
                        // Counts whole intervals since the start and jumps one past them. For
                        // example, with two-day intervals and a start five days ago, diff is 2 and
                        // 6 days are added, which lands one day from now.
                        int diff = (int)(diffm / java.util.concurrent.TimeUnit.MILLISECONDS.convert(
                                getRotationIntervalValue(),java.util.concurrent.TimeUnit.DAYS));
                        cal.add(Calendar.DAY_OF_YEAR, (diff+1)*getRotationIntervalValue());
                    } else if (getRotationIntervalUnits() == TimeUnit.WEEKS) {
                        int diff = (int)(diffm / java.util.concurrent.TimeUnit.MILLISECONDS.convert(
                                7 * getRotationIntervalValue(), java.util.concurrent.TimeUnit.DAYS));
                        cal.add(Calendar.WEEK_OF_YEAR, (diff+1)*getRotationIntervalValue());
                    } else if (getRotationIntervalUnits() == TimeUnit.HOURS) {
                        int diff = (int)(diffm / java.util.concurrent.TimeUnit.MILLISECONDS.convert(
                                getRotationIntervalValue(), java.util.concurrent.TimeUnit.HOURS));
                        cal.add(Calendar.HOUR, (diff+1)*getRotationIntervalValue());
                    } else if (getRotationIntervalUnits() == TimeUnit.MINUTES) {
                        int diff = (int)(diffm / java.util.concurrent.TimeUnit.MILLISECONDS.convert(
                                getRotationIntervalValue(), java.util.concurrent.TimeUnit.MINUTES));
                        cal.add(Calendar.MINUTE, (diff+1)*getRotationIntervalValue());
                    }
                }
            }
            else {
                // A start that is not before now gets one interval added.
                cal = incrementCalendarBasedOnRotationInterval(cal);
            }
            nextRotation = cal.getTime();   // Start time may be in the past or the future
        }
    }

    /**
     * For coverage-based teams, moves nextRotation to the start of the shift found from one
     * millisecond before it. If no shift is found, the current value is kept.
     */
    @Override
    public void adjustNextRotation() {
        if (getType() == TeamType.COVERAGE_BASED_ROTATION) {
            if (getRotationCoverage() == null) {
                this.setType(TeamType.BASIC);
                logError(LogMessages.INVALID_COVERAGE, this.getTargetName());
                return;
            }
            Date startTime = nextRotation;
            // there is no point in doing anything if we don't have a start date
            if (startTime == null) {
                return;
            }

            Date offsetStart = new Date(startTime.getTime() - 1);
            DateRange nextShift = getRotationCoverage().getNextShiftIgnoreExlusion(offsetStart);
            if (nextShift != null) {
                this.setNextRotation(nextShift.getStartDate());
            }
        }
    }

    /**
     * Mutates and returns the same calendar. Any other unit leaves it unchanged, and null units
     * throw NullPointerException from the switch.
     */
    private Calendar incrementCalendarBasedOnRotationInterval(Calendar cal) {
        switch (getRotationIntervalUnits()) {
            case MONTHS:
                cal.add(Calendar.MONTH, getRotationIntervalValue());
                break;
            case WEEKS:
                cal.add(Calendar.WEEK_OF_YEAR, getRotationIntervalValue());
                break;
            case DAYS:
                cal.add(Calendar.DAY_OF_YEAR, getRotationIntervalValue());
                break;
            case HOURS:
                cal.add(Calendar.HOUR_OF_DAY, getRotationIntervalValue());
                break;
            case MINUTES:
                cal.add(Calendar.MINUTE, getRotationIntervalValue());
                break;
            default:
                break;
        }
        return cal;
    }

    @Override
    public void rotateTeam() {
        // Rotates the stored member list in place.
        rotateTeam(getInRotationList(), getMembers());
    }

    /**
     * Only flagged positions move. Flagged a, c, d in a, b, c, d gives c, b, d, a for
     * first-to-last, so the first flagged member goes to the last flagged slot. Last-to-first
     * gives d, b, a, c. Unflagged members keep their places.
     */
    @Override
    public void rotateTeam(List<TeamRotation> inRotationList, List<TeamMembership> members) {

        // each in-rotation member is swapped with the previous in-rotation member found
        Integer startSwapPosition = null;

        // run swap from last to first item
        if (getRotationDirection() == RotationDirection.LAST_TO_FIRST) {
            for (int i = inRotationList.size() - 1; i >= 0 && i < members.size(); i--) {
                if (inRotationList.get(i).getInRotation()) {
                    if (startSwapPosition != null) {
                        Collections.swap(members, startSwapPosition, i);
                        startSwapPosition = i;
                    } else {
                        startSwapPosition = i;
                    }
                }
            }
        } else {  // run swap from first to last item
            for (int i = 0; i < inRotationList.size() && i < members.size(); i ++) {
                if (inRotationList.get(i).getInRotation()) {
                    if (startSwapPosition != null) {
                        Collections.swap(members, startSwapPosition, i);
                        startSwapPosition = i;
                    } else {
                        startSwapPosition = i;
                    }
                }
            }
        }
    }

    @Override
    public List<TeamMembership> getMembers(Date date) {
        // Projects the order for a date without changing the stored order. Rotation is applied
        // only for time-based or coverage-based teams with at least one in-rotation flag, and only
        // at or after nextRotation.
        if ((isRotation() || isCoverageBased()) && getInRotationCount() != 0) {

            if ((getNextRotation() == null || !date.before(getNextRotation()))) {
                // we are missing a lot of reliable checks to take into consideration
                // like, fallback if we have only one rotation member, then we should remove in rotation states
                // like, what if care about two hours and grabbing mem 1 and 2, but rotation date passes over to member 3, there is a duplicate, should we rotate and the mem 2 causes a duplicate?
                // like, what if the escalation string is excessively large e.g 0,300,0,0,0,0,0,0,0,0,0,0
                // the current logic is not taking these things into account we simply have a naive way of calculating rotations.
                // *note* if we use a notification backlog value such as "2015-02-11 19:23:04.070", and the rotation of the member happens midway through, then we will send a second notification to the user once the rotation is done
                int numRotations = getNumRotations(date) % getInRotationCount();
                // Rotations are applied to a copy of the round-robin order, so the stored member
                // list is untouched.
                List<TeamMembership> futureMembers = new ArrayList<>(this.getRoundRobinMembers()); // clone of current round robin members
                for (int i = 0; i < numRotations; i++) {
                    rotateTeam(getInRotationList(), futureMembers);
                }
                return futureMembers;
            }
        }

        return getRoundRobinMembers();
    }

    @Override
    public int getNumRotations(Date date) {
        // Time-based teams count one rotation for reaching nextRotation, plus one for each whole
        // interval in the DateUtil period difference. Only months, weeks and days are handled;
        // other units throw.
        if (getType() == TeamType.TIME_BASED_ROUND_ROBIN) {
            Calendar dateCal = getCurrentCalendar();
            dateCal.setTime(date);
            Calendar nextRotCal = getCurrentCalendar();
            nextRotCal.setTime(getNextRotation());
            switch (getRotationIntervalUnits()) {
                case MONTHS:
                    return 1 + DateUtil.getMonthPeriodDiff(nextRotCal, dateCal) / getRotationIntervalValue();
                case WEEKS:
                    return 1 + DateUtil.getDayPeriodDiff(nextRotCal, dateCal) / (getRotationIntervalValue() * 7);
                case DAYS:
                    return 1 + DateUtil.getDayPeriodDiff(nextRotCal, dateCal) / getRotationIntervalValue();
                default:
                    throw new AlarmPointInvalidStateException(logString(LogMessages.UNEXPECTED_ROTATION_INTERVAL_UNITS, getRotationIntervalUnits()));
            }
        }
        else if (getType() == TeamType.COVERAGE_BASED_ROTATION) {
            // Coverage-based teams count one per pass while the start is not after the date, each
            // pass stepping rotationIntervalValue shifts. Missing coverage or running out of
            // shifts resets the count to 0 and ends the loop.
            Date startTime = nextRotation;
            int counter = 0;
            while (startTime != null && startTime.compareTo(date) <= 0) {
                counter++;
                for (int i = 0; i < getRotationIntervalValue(); i++) {
                    Date offsetStart = new Date(startTime.getTime() - 1);
                    if (getRotationCoverage() == null) {
                        counter = 0;
                        startTime = new Date(date.getTime() + 1);
                        break;
                    }
                    DateRange nextShift = getRotationCoverage().getNextShiftIgnoreExlusion(offsetStart);
                    if (nextShift == null) {
                        counter = 0;
                        startTime = new Date(date.getTime() + 1);
                        break;
                    }
                    startTime = nextShift.getEndDate();
                }
            }
            return counter;
        }
        // Any other team type throws, with the interval units in the message.
        throw new AlarmPointInvalidStateException(logString(LogMessages.UNEXPECTED_ROTATION_TYPE, getRotationIntervalUnits()));
    }

    @Override
    public int getInRotationCount() {
        int inRotationCount = 0;
        // Counts true flags in the stored list, including flags past the member count.
        for (TeamRotation inRotation : inRotationList) {
            if (inRotation.getInRotation()) {
                inRotationCount++;
            }
        }
        return inRotationCount;
    }

    @Override
    public void resetEscalationType(TeamEscalationType escalationType) {
        //set escalation type for all recipients currently in the list that have no type yet
        for (TeamEscalation escalation : this.getEscalationList()) {
            // Only entries with a null or None type are changed; entries that already have a type
            // keep it.
            if (escalation.getType() == null ||  escalation.getType().equals(TeamEscalationType.None)) {
                escalation.setType(escalationType);
            }
        }
    }

    @Override
    public String getTypeAheadDisplayName() {
        // A null target name becomes "", and the " - " separator is added only when subTargetName
        // is not empty, so both empty gives "".
        String result = getTargetName() == null ? "" : getTargetName();
        //append the subtarget, which is likely the group target name if getTargetName() is empty
        if (!StringUtility.isEmptyString(getSubTargetName())) {
            result = result + " - " + getSubTargetName();
        }
        return result;
    }

    @Override
    public String toString() {
        // Prints only the id, so two teams with the same id print the same.
        return Long.toString(this.getId());
    }
}
