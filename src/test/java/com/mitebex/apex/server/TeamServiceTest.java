/*
 * Exercises teams and groups through TeamService and GroupService against the database. One
 * organization in UTC with the persons ann, bob and cat is stored once in @BeforeAll and shared by
 * every test. Each test builds its own group through newGroup, whose name carries a random UUID.
 * newTeam saves a team first against its group and then with its members. Member order is read
 * straight from tm_mbrships by mbr_order. The rotation test also starts an embedded Kafka broker
 * and fires a Quartz trigger.
 */
package com.mitebex.apex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.dao.RecipientDAO;
import com.mitebex.apex.dao.TeamDAO;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.QuotaType;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamType;
import com.mitebex.apex.model.config.Configuration;
import com.mitebex.apex.model.config.ConfigurationParameter;
import com.mitebex.apex.model.config.ConfigurationParameterKey;
import com.mitebex.apex.model.location.OrgQuota;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.OrganizationStatus;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.apex.model.time.CoverageTimeframeImpl;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.GroupImpl;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.apex.services.view.GroupService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.apex.services.view.TeamService;
import com.quabelor.domain.recipient.RecipientCategory;
import com.quabelor.domain.recipient.RotationDirection;
import com.quabelor.messaging.kafka.common.serialization.UUIDDeserializer;
import com.quabelor.scheduler.shared.codec.ScheduledJobDeserializer;
import com.quabelor.scheduler.shared.domain.scheduling.CalendarBasedRotationJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob;
import com.quabelor.scheduler.shared.exception.SchedulerException;
import com.quabelor.utility.TimeUnit;

import fj.data.Either;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quartz.TriggerKey;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.utils.KafkaTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Teams and groups through the server context on PostgreSQL: a team of a group and its members, a deleted team
 * purged, a calendar-based rotation (submitted to the scheduling service on Kafka, run by rotateTeam and by the
 * Quartz trigger of CalendarBasedRotationJob) and circular references between teams and groups.
 */
class TeamServiceTest {

    private static TeamService teamService;
    private static GroupService groupService;
    private static Organization org;
    private static OrgTimeZone zone;
    private static PersonImpl ann;
    private static PersonImpl bob;
    private static PersonImpl cat;

    @BeforeAll
    static void storeAnOrganizationWithPersons() {
        teamService = ServerContext.bean("teamService", TeamService.class);
        groupService = ServerContext.bean("groupService", GroupService.class);
        // The organization is built here instead of through storeOrganization, so it has a
        // customer id, which the rotation record's key must equal, and a UTC time zone, but no
        // site or language.
        org = new Organization();
        org.setName("Teams " + UUID.randomUUID());
        org.setCustomerId(UUID.randomUUID());
        org.setStatus(OrganizationStatus.ACTIVE);
        zone = new OrgTimeZone("UTC", new TimeZone("UTC"), org);
        org.addOrgTimeZones(zone);
        org.setOrgQuotas(new HashSet<>(Set.of(new OrgQuota(QuotaType.MAX_USERS.toString(), 10))));
        org = ServerContext.bean("organizationService", OrganizationService.class).attachOrganization(org);
        // The stored time zone is taken from the returned organization, so newGroup sets that
        // instance.
        zone = org.getOrgTimeZones().first();
        ann = newPerson("ann");
        bob = newPerson("bob");
        cat = newPerson("cat");
    }

    /**
     * Persons get no site or credentials and are saved at once, so their ids exist before any team
     * refers to them.
     */
    private static PersonImpl newPerson(String name) {
        PersonImpl person = new PersonImpl();
        person.setOrganization(org);
        person.setTargetName(name);
        person.setFirstName(name);
        person.setLastName("Member");
        ServerContext.bean("personService", PersonService.class).saveOrUpdateNoValidateUniqueCreds(person);
        return person;
    }

    /**
     * The group is left unsaved here; the team service or groupService stores it later.
     */
    private static Group newGroup(String name) {
        GroupImpl group = new GroupImpl();
        group.setCategory(RecipientCategory.GROUP);
        group.setOrganization(org);
        group.setTargetName(name + " " + UUID.randomUUID());
        // Groups have no setter for their time zone, which rotations are computed in.
        ReflectionTestUtils.setField(group, "timezone", zone);
        return group;
    }

    /** A team of the group saved with the members, in order. */
    private static Team newTeam(Group group, String name, GroupableRecipient... members) {
        // The team is saved against its group before the member list is saved, and the members are
        // passed as a mutable ArrayList copy.
        Team team = teamService.createTeam(group);
        team.setSubTargetName(name);
        teamService.saveOrUpdateTeam(team, group);
        return teamService.saveOrUpdateTeam(team, new ArrayList<>(List.of(members)));
    }

    /**
     * Member target names in mbr_order, so the lists asserted in the tests check order as well as
     * membership.
     */
    private static List<String> memberNames(long teamId) {
        return ServerContext.jdbc().queryForList("select r.target_name from tm_mbrships m join recipients r"
                + " on r.recipient_id = m.recipient_id where m.tm_id = ? order by m.mbr_order", String.class, teamId);
    }

    @Test
    void aTeamOfAGroupWithTwoMembersIsFoundByNameByCoverageAndBySearchTerm() {
        Group group = newGroup("Ops");
        Team team = teamService.createTeam(group);
        team.setSubTargetName("Night");
        // The random run value makes the description unique, so the filter and the search only
        // match this team.
        String run = UUID.randomUUID().toString();
        team.setDescription("Night shift " + run);
        teamService.saveOrUpdateTeam(team, group);
        teamService.saveOrUpdateTeam(team, new ArrayList<>(List.of(ann, bob)));
        // The coverage timeframe links the group to the team, which is what getTeamByCoverageId
        // looks up.
        CoverageTimeframeImpl shift = new CoverageTimeframeImpl();
        shift.setOwner(group);
        shift.setWorkerTeam(team);
        group.getSchedules().add(shift);
        groupService.saveOrUpdateGroup(group);

        Team found = teamService.getTeamByGroupTeamName(org.getId(), group.getTargetName(), "Night");
        assertEquals(team.getId(), found.getId());
        assertEquals(List.of("ann", "bob"), memberNames(team.getId()));
        assertEquals(team.getId(), teamService.getTeamByCoverageId(shift.getId()).getId());
        // Searching for the upper-cased run value with CONTAINS still matches, and only the first
        // filtered team is compared.
        List<Team> filtered = teamService.filterTeams(org, "ALL", "DESCRIPTION", run.toUpperCase(), "CONTAINS", "BASIC");
        assertEquals(List.of(team.getId()), List.of(filtered.get(0).getId()));
        // The mixed-case term "nIGHT" plus the run value finds one match within the group.
        List<RecipientDescription> matching = teamService.findWithMatchingTerm(org, "nIGHT " + run, group.getId(), -1L, 10);
        assertEquals(1, matching.size());
        assertEquals(1, teamService.countWithMatchingTerm(org, "night", group.getId(), -1L));
    }

    @Test
    void aMemberIsAddedAndThenRemoved() {
        Team team = newTeam(newGroup("Support"), "Day", ann);

        // addMember appends cat after ann.
        teamService.addMember(team, cat);
        assertEquals(List.of("ann", "cat"), memberNames(team.getId()));

        // Members are removed by ids given as strings.
        teamService.removeMembers(team.getId(), List.of(Long.toString(cat.getId())));
        assertEquals(List.of("ann"), memberNames(team.getId()));
    }

    @Test
    void theMembersAreReordered() {
        Team team = newTeam(newGroup("Queue"), "First", ann, bob, cat);

        // The new order is given as string ids, and memberNames reads it back in the same order.
        teamService.setOrderForTeamMembers(team, new String[] {Long.toString(cat.getId()), Long.toString(ann.getId()),
                Long.toString(bob.getId())});
        assertEquals(List.of("cat", "ann", "bob"), memberNames(team.getId()));
    }

    @Test
    void savedPersonsTeamsAndGroupsAreFoundByTheirUuids() {
        Group group = newGroup("Ids");
        Team team = newTeam(group, "Uuid", ann);
        RecipientDAO recipients = ServerContext.bean("recipientDAO", RecipientDAO.class);
        for (GroupableRecipient saved : List.of(ann, team, group)) {
            // Each UUID string resolves to the same recipient id, whether the recipient is a
            // person, a team or a group.
            assertEquals(saved.getId(), ServerContext.inTransaction(() -> recipients.getRecipient(saved.getUUID().toString()).getId()));
        }
    }

    @Test
    void aDeletedTeamIsPurged() {
        Team team = newTeam(newGroup("Sales"), "Late", ann, bob);
        TeamDAO teamDAO = ServerContext.bean("teamDAO", TeamDAO.class);

        // Deleting a team sets its deleted_id to its own id and leaves it with no memberships, but
        // its rows remain until the purge.
        teamService.deleteTeam(team.getId());
        assertEquals(List.of(team.getId()), ServerContext.jdbc().queryForList(
                "select deleted_id from tm where tm_id = ?", Long.class, team.getId()));
        assertEquals(List.of(), memberNames(team.getId()));

        // purgeDeletedTeams(0) then removes the team's recipients row.
        ServerContext.inTransaction(() -> teamDAO.purgeDeletedTeams(0));
        assertEquals(0, ServerContext.jdbc().queryForObject(
                "select count(*) from recipients where recipient_id = ?", Integer.class, team.getId()));
    }

    @Test
    void aCalendarBasedRotationIsScheduledOnKafkaAndMovesTheOnCallMember() throws Exception {
        Configuration bootstrap = ServerContext.bean("bootstrapConfiguration", Configuration.class);
        ConfigurationParameter brokers = bootstrap.get(new ConfigurationParameterKey("kafka.brokers"));
        int port = Integer.parseInt((brokers == null ? "127.0.0.1:9092" : brokers.getValues().get(0)).replaceAll(".*:", ""));
        // One broker with controlled shutdown, one partition and the topic scheduling, started on
        // the port the server will publish to.
        EmbeddedKafkaBroker kafka = new EmbeddedKafkaBroker(1, true, 1, "scheduling").kafkaPorts(port);
        kafka.afterPropertiesSet();
        try {
            Group group = newGroup("Rota");
            Team team = teamService.createTeam(group);
            team.setSubTargetName("On call");
            // A daily round robin that began a minute ago, so a rotation is already due.
            team.setType(TeamType.TIME_BASED_ROUND_ROBIN);
            team.setRotationDirection(RotationDirection.SECOND_TO_FIRST);
            team.setRotationIntervalUnits(TimeUnit.DAYS);
            team.setRotationIntervalValue(1);
            team.setRotationStart(new Date(System.currentTimeMillis() - 60_000L));
            teamService.saveOrUpdateTeam(team, group);
            teamService.saveOrUpdateTeam(team, new ArrayList<>(List.of(ann, bob)));
            // Saving the members submits a CalendarBasedRotationJobDO whose shift id is the team
            // id.
            assertEquals(team.getId(), submittedRotation(kafka, team.getId()).getShiftId());

            // A single rotation turns ann, bob into bob, ann.
            teamService.rotateTeam(team.getId());
            assertEquals(List.of("bob", "ann"), memberNames(team.getId()));

            // Due a minute ago, the team is rotated when the Quartz trigger fires the job.
            ServerContext.jdbc().update("update tm set next_rotation = ? where tm_id = ?",
                    new Date(System.currentTimeMillis() - 60_000L), team.getId());
            // The wait ends as soon as the order is back to ann, bob, or after 30 seconds. The
            // assertion that follows catches a timeout.
            ServerContext.fireTrigger(TriggerKey.triggerKey("CalendarBasedRotationJobTrigger", "Team Rotation Scheduling"),
                    () -> memberNames(team.getId()).equals(List.of("ann", "bob")));
            assertEquals(List.of("ann", "bob"), memberNames(team.getId()));
        } finally {
            // The broker is stopped even when an assertion fails.
            kafka.destroy();
        }
    }

    private static CalendarBasedRotationJobDO submittedRotation(EmbeddedKafkaBroker kafka, long teamId) {
        // A fresh group id with auto-commit off, plus the earliest offset reset, means the
        // consumer reads records published before it subscribed.
        Map<String, Object> props = KafkaTestUtils.consumerProps("rotation-" + UUID.randomUUID(), "false", kafka);
        props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        try (KafkaConsumer<UUID, Either<ScheduledJob, SchedulerException>> consumer =
                     new KafkaConsumer<>(props, new UUIDDeserializer(), new ScheduledJobDeserializer())) {
            consumer.subscribe(List.of("scheduling"));
            long end = System.currentTimeMillis() + 60_000L;
            while (System.currentTimeMillis() < end) {
                for (ConsumerRecord<UUID, Either<ScheduledJob, SchedulerException>> record : consumer.poll(Duration.ofSeconds(1))) {
                    // The left side of the Either holds the scheduled job.
                    ScheduledJob job = record.value().left().value();
                    // Other jobs on the topic are skipped; only a rotation job for this team ends
                    // the loop, and its key must be the organization's customer id.
                    if (job instanceof CalendarBasedRotationJobDO && ((CalendarBasedRotationJobDO) job).getShiftId() == teamId) {
                        assertEquals(org.getCustomerId(), record.key());
                        return (CalendarBasedRotationJobDO) job;
                    }
                }
            }
        }
        // Reached when no matching record arrives within 60 seconds of polling.
        throw new AssertionError("no rotation job of team " + teamId);
    }

    @Test
    void aCircularReferenceBetweenTeamsAndGroupsIsFound() {
        Team inner = newTeam(newGroup("Inner"), "Core", ann);
        Group outerGroup = newGroup("Outer");
        // The outer team holds bob and the inner team, and a coverage of outerGroup names the
        // outer team as its worker.
        Team outer = newTeam(outerGroup, "Escalation", bob, inner);
        Team unrelated = newTeam(newGroup("Other"), "Side", cat);
        CoverageTimeframeImpl shift = new CoverageTimeframeImpl();
        shift.setOwner(outerGroup);
        shift.setWorkerTeam(outer);
        outerGroup.getSchedules().add(shift);
        groupService.saveOrUpdateGroup(outerGroup);

        // Only outer refers back to inner; the unrelated team, which holds only cat, is not
        // reported.
        assertEquals(List.of(outer.getId()), ids(teamService.findTeamsWithCircularReferencesToTeam(inner, List.of(outer, unrelated))));
        assertEquals(List.of(outerGroup.getId()), ids(teamService.findGroupsWithCircularReferencesToTeam(inner, List.of(outerGroup))));
        // Checked the other way round, inner holds no reference to outer, so the result is empty.
        assertTrue(teamService.findTeamsWithCircularReferencesToTeam(outer, List.of(inner)).isEmpty());
    }

    /**
     * Collects the ids in the collection's iteration order.
     */
    private static List<Long> ids(java.util.Collection<GroupableRecipient> recipients) {
        List<Long> ids = new ArrayList<>();
        recipients.forEach(recipient -> ids.add(recipient.getId()));
        return ids;
    }
}
