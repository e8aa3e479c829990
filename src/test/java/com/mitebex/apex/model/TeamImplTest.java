/*
 * Exercises team ordering and rotation: moving members on rotation, round robin order after the
 * last contacted member, time-based and coverage-based scheduling of the next rotation, a loop
 * through nested teams, and escalation delays after a removal. Each team is owned by a dynamic
 * proxy of Group that answers only the methods the team calls, and its members are people told
 * apart by id and target name.
 */
package com.mitebex.apex.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.exceptions.AlarmPointCouldNotAddException;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.apex.model.time.CoverageTimeframeImpl;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.RepeatingPattern;
import com.quabelor.domain.recipient.RecipientCategory;
import com.quabelor.domain.recipient.RotationDirection;
import com.quabelor.utility.TimeUnit;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;

class TeamImplTest {

    static PersonImpl person(long id, String targetName) {
        PersonImpl person = new PersonImpl();
        person.setId(id);
        person.setTargetName(targetName);
        return person;
    }

    /** A group as the team's owner needs it: a time zone, an organization, no duplicate members. */
    static Group group(Organization organization) {
        // The owner's time zone is UTC, matching the UTC calendars the rotation tests build.
        OrgTimeZone zone = new OrgTimeZone("UTC", new TimeZone("UTC"), organization);
        return (Group) Proxy.newProxyInstance(Group.class.getClassLoader(), new Class<?>[] {Group.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getTimezone": return zone;
                        case "getOrganization": return organization;
                        case "getCategory": return RecipientCategory.GROUP;
                        case "getTargetName": return "Ops";
                        case "isAllowedDuplicates": case "hasWorkerTraversed": return false;
                        // hashCode and equals use identity so the proxy works in hash-based
                        // collections; every other method returns null, so an unlisted method with
                        // a primitive return type would throw if called.
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        default: return null;
                    }
                });
    }

    static TeamImpl team(PersonImpl... members) {
        TeamImpl team = new TeamImpl(group(new Organization()));
        // The cast makes the list a List<GroupableRecipient>; a List<PersonImpl> would not convert
        // to it, since generic lists are invariant.
        team.addMembers(Arrays.asList((GroupableRecipient[]) members));
        return team;
    }

    static List<String> names(List<TeamMembership> members) {
        List<String> names = new ArrayList<>();
        members.forEach(m -> names.add(m.getRecipient().getTargetName()));
        return names;
    }

    @Test
    void rotationMovesTheFirstInRotationMemberLastAndSkipsThoseOutOfRotation() {
        TeamImpl team = team(person(1, "a"), person(2, "b"), person(3, "c"), person(4, "d"));
        // Index 2 of the in-rotation list is c, which is taken out of rotation.
        team.getInRotationList().get(2).setInRotation(false);

        team.rotateTeam();

        // The in-rotation members a, b and d fill positions 0, 1 and 3 and rotate to b, d, a,
        // while c keeps position 2.
        assertEquals(Arrays.asList("b", "d", "c", "a"), names(team.getMembers()));
        // Rotating last to first undoes the step: the in-rotation positions go from b, d, a back
        // to a, b, d.
        team.setRotationDirection(RotationDirection.LAST_TO_FIRST);
        team.rotateTeam();
        assertEquals(Arrays.asList("a", "b", "c", "d"), names(team.getMembers()));
    }

    @Test
    void roundRobinStartsAfterTheLastContactedMember() {
        TeamImpl team = team(person(1, "a"), person(2, "b"));
        // The available list holds new person objects with ids 1 to 4, not the team's own
        // instances.
        List<GroupableRecipient> available = new ArrayList<>(Arrays.asList(person(1, "a"), person(2, "b"), person(3, "c"), person(4, "d")));
        // Last contacted index 1 is b, so ordering is expected to start at index 2, the value
        // returned, and wrap around to c, d, a, b.
        team.setLastContactedIndex(1);

        assertEquals(2, team.orderAvailableRecipients(available));
        assertEquals(Arrays.asList("c", "d", "a", "b"), Arrays.asList(available.stream().map(Recipient::getTargetName).toArray()));
    }

    @Test
    void timeBasedRotationPlansTheNextRotationAndForeseesFutureMembers() {
        TeamImpl team = team(person(1, "a"), person(2, "b"), person(3, "c"));
        team.setType(TeamType.TIME_BASED_ROUND_ROBIN);
        team.setRotationIntervalUnits(TimeUnit.DAYS);
        team.setRotationIntervalValue(2);
        // A UTC calendar at 09:00:00 with milliseconds cleared, so the exact millisecond
        // comparisons below hold.
        Calendar start = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        start.set(2030, Calendar.MARCH, 1, 9, 0, 0);
        start.set(Calendar.MILLISECOND, 0);
        team.setRotationStart(start.getTime());

        // The next rotation is expected one interval after the start: 2 days × 86400000 ms =
        // 172800000 ms later.
        team.updateNextRotation(true);

        assertEquals(start.getTimeInMillis() + 2 * 86400000L, team.getNextRotation().getTime());
        Date fiveDaysLater = new Date(team.getNextRotation().getTime() + 5 * 86400000L);
        // Five days past the next rotation is 7 days from the start; at 2 days per rotation that
        // is 3 rotations, on days 2, 4 and 6.
        assertEquals(3, team.getNumRotations(fiveDaysLater));
        // Three rotations of three members bring the order back to a, b, c.
        assertEquals(Arrays.asList("a", "b", "c"), names(team.getMembers(fiveDaysLater)));
        // One day past the next rotation only that rotation has happened, so a has moved to last.
        assertEquals(Arrays.asList("b", "c", "a"), names(team.getMembers(new Date(team.getNextRotation().getTime() + 86400000L))));
    }

    @Test
    void coverageRotationMovesToTheShiftAfterTheLastOneThatEnded() {
        TimeZone utc = new TimeZone("UTC");
        Calendar monday = Calendar.getInstance(utc);
        monday.clear();
        monday.set(2020, Calendar.MARCH, 2, 9, 0);
        // A weekly rule: an 8-hour shift from 09:00 UTC on the starting Monday, repeated every
        // week.
        RepeatingPattern mondays = new RepeatingPattern(monday.getTime(), new Date(monday.getTimeInMillis() + 8 * 3600000L), Calendar.WEEK_OF_YEAR, 1);
        CoverageTimeframeImpl coverage = new CoverageTimeframeImpl();
        coverage.setTimeZone(utc);
        coverage.addIncludeRule(mondays);
        TeamImpl team = team(person(1, "a"), person(2, "b"));
        team.setType(TeamType.COVERAGE_BASED_ROTATION);
        team.setRotationCoverage(coverage);
        team.setRotationIntervalValue(1);
        // The next rotation is set to the first shift, long past, so the update has to carry it
        // forward across many weeks.
        team.setNextRotation(monday.getTime());

        team.updateNextRotation();

        Calendar next = Calendar.getInstance(utc);
        next.setTime(team.getNextRotation());
        assertEquals(Calendar.MONDAY, next.get(Calendar.DAY_OF_WEEK));
        assertEquals(9, next.get(Calendar.HOUR_OF_DAY));
        long sinceNow = team.getNextRotation().getTime() - System.currentTimeMillis();
        // The result must be a Monday 09:00 shift start between 8 hours ago and 14 days ahead; the
        // 8-hour margin allows for a shift still running now.
        assertTrue(sinceNow > -8 * 3600000L && sinceNow <= 14 * 86400000L);
        // With no coverage left, an update is expected to turn the team into a basic team.
        team.setRotationCoverage(null);
        team.updateNextRotation();
        assertEquals(TeamType.BASIC, team.getType());
    }

    @Test
    void aTeamCannotContainItselfThroughANestedTeam() {
        TeamImpl outer = team(person(1, "a"));
        outer.setId(10);
        TeamImpl inner = team(person(2, "b"));
        inner.setId(11);
        // inner already contains outer, so adding inner to outer would close a loop and must
        // throw.
        inner.addMember(outer);

        assertThrows(AlarmPointCouldNotAddException.class, () -> outer.addMember(inner));
    }

    @Test
    void removingAMemberKeepsTheEscalationDelayOfItsPosition() {
        TeamImpl team = team(person(1, "a"), person(2, "b"), person(3, "c"));
        // Per-position delays 0, 10 and 0 for a, b and c.
        team.setEscalationSchedule("0,10,0");

        team.removeMemberByIndex(1);

        assertEquals(Arrays.asList("a", "c"), names(team.getMembers()));
        // Removing b drops one entry, yet position 1, now held by c, still has 10, so the delay
        // stays with the position rather than the member.
        assertEquals("0,10", team.getEscalationSchedule());
        assertEquals("10", team.getCumulativeDelayForPosition(1));
    }
}
