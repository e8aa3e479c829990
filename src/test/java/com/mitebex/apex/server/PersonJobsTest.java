/*
 * Checks person queries and changes against a PostgreSQL-backed server context, with every test
 * sharing one organization built once before the tests. The setup links two roles, so persons in
 * Dispatch hold the supervising function and may view persons in Staff. It then stores six
 * persons: five in those roles and one in neither. Each test reads or writes through PersonDAO or
 * PersonService, mostly wrapped in ServerContext.inTransaction, and checks counts, orders and ids
 * derived from that setup.
 */
package com.mitebex.apex.server;

import static com.mitebex.apex.server.ServerContext.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.PersonsPage;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.search.PaginationSettings;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.GroupImpl;
import com.mitebex.apex.services.view.GroupService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.apex.services.view.TeamService;
import com.quabelor.domain.recipient.RecipientCategory;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.user.PersonDTO;
import com.quabelor.reb.client.user.UserAttribute;
import com.quabelor.reb.client.user.UsersFilter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The person jobs of the server context on PostgreSQL: the user list and a page of persons as a
 * viewer may see them, look-ups by web login and external key, persons added, updated and removed
 * through the person service as the import does, and the members of a group through retrieve_members.
 */
class PersonJobsTest {

    private static PersonService personService;
    private static PersonDAO personDAO;
    private static Organization org;
    private static Site site;
    /**
     * Ids of the persons the tests act as: vic and ada sit in Dispatch, and sam sits in Staff.
     */
    private static long vic;
    private static long ada;
    private static long sam;

    @BeforeAll
    static void storeAnOrganizationWithItsGroupsAndPersons() {
        personService = ServerContext.bean("personService", PersonService.class);
        personDAO = ServerContext.bean("personDAO", PersonDAO.class);

        org = ServerContext.storeOrganization("Persons", 100);
        // The organization's first site becomes the current site of each person that newPerson
        // builds.
        site = org.getSites().first();

        // The long returned by insert serves as the id of the new row in the links made below.
        long supervising = insert("insert into org_func (org_func_id, org_id, name) values (?, ?, 'SUPERVISING')", org.getId());
        long permission = insert("insert into perms (perm_id, name) values (?, 'ability.act.PersonSupervisor')");
        ServerContext.jdbc().update("insert into org_func_perms (org_func_id, perm_id) values (?, ?)", supervising, permission);
        // Dispatch may view the persons of Staff, and its function gives the person supervisor permission.
        long dispatch = insert("insert into role (role_id, org_id, name) values (?, ?, 'Dispatch')", org.getId());
        long staff = insert("insert into role (role_id, org_id, name) values (?, ?, 'Staff')", org.getId());
        ServerContext.jdbc().update("insert into role_func (role_id, org_func_id) values (?, ?)", dispatch, supervising);
        // The grant copies the View Person role permission by name, so it only adds a row if
        // role_perms already holds one with that name.
        ServerContext.jdbc().update("insert into role_perm_grants (src_role_id, target_role_id, role_perm_id)"
                + " select ?, ?, role_perm_id from role_perms where name = 'View Person'", dispatch, staff);

        vic = store(newPerson("vic", "Vic", "Viewer"), dispatch);
        ada = store(newPerson("ada", "Ada", "Adder"), dispatch);
        sam = store(newPerson("sam", "Sam", "Smith"), staff);
        store(newPerson("sue", "Sue", "Smithers"), staff);
        store(newPerson("joe", "Joe", "Jones"), staff);
        // A group of 0 means no link, which leaves Oli outside every role.
        store(newPerson("oli", "Oli", "Smith"), 0);
    }

    private static PersonImpl newPerson(String login, String firstName, String lastName) {
        PersonImpl person = new PersonImpl();
        person.setOrganization(org);
        person.setTargetName(login);
        person.setFirstName(firstName);
        person.setLastName(lastName);
        person.setCurrentSite(site);
        person.initializeWebCredential();
        // Logins take the form vic.Login, and the look-up test passes WEN.LOGIN for wen.Login, so
        // the login match ignores case.
        person.setWebLogin(login + ".Login");
        person.setWebPassword("Secret-1");
        return person;
    }

    /** Saves the person through the person service, in the administrative group when one is given. */
    private static long store(PersonImpl person, long adminGroup) {
        // The save assigns the person's id, which both the persons_func link and the return value
        // then read.
        personService.saveOrUpdateNoValidateUniqueCreds(person);
        if (adminGroup != 0) {
            ServerContext.jdbc().update("insert into persons_func (person_id, func_id) values (?, ?)", person.getId(), adminGroup);
        }
        return person.getId();
    }

    @Test
    void theUserListIsFilteredAndSortedAndAPageOfPersonsIsRead() {
        UsersFilter filter = new UsersFilter();
        // The upper-case term SMI matches Smith and Smithers, so the last-name match ignores case.
        filter.getUserSearchTerms().put(UserAttribute.LAST_NAME, "SMI");

        BufferedResults<PersonDTO> list = ServerContext.inTransaction(() -> personDAO.findUsers(0, 10,
                () -> List.of("pn.firstName"), false, personDAO.getPerson(vic), filter, true));
        // Oli Smith is in no group Vic may view.
        assertEquals(2, list.getTotalSize());
        // Of Vic's viewable Staff, Sam Smith and Sue Smithers match and Joe Jones does not; Sue
        // comes before Sam, so the first names come back in descending order here.
        assertEquals(List.of("sue", "sam"), list.getResults().stream().map(PersonDTO::getUserId).collect(Collectors.toList()));

        PersonsPage page = ServerContext.inTransaction(() -> personDAO.getPageOfPersons(personDAO.getPerson(vic), org,
                null, null, pageOf(2)));
        // Vic sees the three Staff persons joe, sam and sue; at two per page that is ceil(3 / 2) =
        // 2 pages, and the first page sorted by target name holds joe and sam.
        assertEquals(3, page.getTotal());
        assertEquals(2, page.getNumberOfPages());
        assertEquals(List.of("joe", "sam"), page.getPersons().stream().map(Person::getTargetName).collect(Collectors.toList()));
    }

    /** The first page, of the given size, in the order of the target names. */
    private static PaginationSettings pageOf(int size) {
        return new PaginationSettings() {
            @Override
            public int getCurrentPageNumber() {
                // Pages are numbered from 1 here, so this asks for the first page.
                return 1;
            }

            @Override
            public int getDisplayListSize() {
                return size;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Comparator<Object> getComparator() {
                // The target name comparator is cast through a wildcard to the Comparator<Object>
                // the interface returns, and the unchecked warning from that cast is suppressed.
                return (Comparator<Object>) (Comparator<?>) PersonImpl.getPersonTargetNameComparator();
            }

            @Override
            public String getSortDirectionLabel() {
                return "ascending";
            }
        };
    }

    @Test
    void aPersonIsFoundByWebLoginAndByExternalKey() {
        // The random suffix keeps this external key distinct from any other person's key.
        String externalKey = "HR-" + UUID.randomUUID();
        PersonImpl wen = newPerson("wen", "Wen", "Keyed");
        wen.setExternalKey(externalKey);
        long id = store(wen, 0);

        assertEquals(id, ServerContext.inTransaction(() -> personDAO.getPersonByWebLoginId(org, "WEN.LOGIN")).getId());
        // The external key look-up takes the organization's id rather than the organization, and
        // it runs outside inTransaction.
        assertEquals(id, personService.getPersonByExternalKey(org.getId(), externalKey).getId());
    }

    @Test
    void aPersonIsAddedUpdatedAndRemovedThroughThePersonServiceAsTheImportDoes() {
        long added = ServerContext.inTransaction(() -> {
            // Ned is built from Ada's person and then gets its own target name, names and
            // credential before the save assigns its id.
            Person person = new PersonImpl(personService.getPerson(ada));
            person.setTargetName("ned");
            person.setFirstName("Ned");
            person.setLastName("Added");
            person.initializeWebCredential();
            person.setWebLogin("ned.Login");
            person.setWebPassword("Secret-1");
            personService.saveOrUpdateNoValidateUniqueCreds(person);
            return person.getId();
        });
        // The update runs in a second transaction, which reloads the saved person by id before
        // changing the last name.
        ServerContext.inTransaction(() -> {
            Person person = personService.getPerson(added);
            person.setLastName("Updated");
            personService.saveOrUpdateNoValidateUniqueCreds(person);
            return null;
        });

        // Reading the row through JDBC confirms that the new last name reached the persons table.
        assertEquals("Updated", ServerContext.jdbc().queryForObject("select last_name from persons where person_id = ?",
                String.class, added));
        // Ada holds the person supervisor permission, so the person is Ada's supervisee; Sam does not.
        assertTrue(personService.isSupervisor(ada, added));
        long bySam = ServerContext.inTransaction(() -> {
            // Nia is built from Sam's person and gets only a new target name.
            Person person = new PersonImpl(personService.getPerson(sam));
            person.setTargetName("nia");
            personService.saveOrUpdateNoValidateUniqueCreds(person);
            return person.getId();
        });
        assertFalse(personService.isSupervisor(sam, bySam));

        // Deletion marks the row rather than removing it: deleted_id then equals the person's own
        // recipient id, and the login look-up returns null.
        ServerContext.inTransaction(() -> personService.deletePersonIfNotSupervisor(personService.getPerson(added), false));
        assertEquals(added, ServerContext.jdbc().queryForObject("select deleted_id from recipients where recipient_id = ?",
                Long.class, added));
        assertNull(ServerContext.inTransaction(() -> personDAO.getPersonByWebLoginId(org, "NED.LOGIN")));
    }

    @Test
    void theMembersOfAGroupAreCountedThroughTheStoredFunction() {
        long mia = store(newPerson("mia", "Mia", "Member"), 0);
        long max = store(newPerson("max", "Max", "Member"), 0);
        long meg = store(newPerson("meg", "Meg", "Member"), 0);
        // Max is marked deleted the same way deletion marks a person, with deleted_id set to the
        // recipient id.
        ServerContext.jdbc().update("update recipients set deleted_id = recipient_id where recipient_id = ?", max);
        Group night = newGroup("Night shift");
        Group standby = newGroup("Standby");
        // Night's team holds Mia, Max and the Standby group, and Standby's team holds Meg, so
        // Standby is nested one level under Night.
        long team = teamOf(night, person(mia), person(max), standby);
        teamOf(standby, person(meg));
        long group = night.getId();
        long nested = standby.getId();

        // Night counts Mia and Meg, the latter reached through Standby; Max is left out as
        // deleted, which gives 2.
        assertEquals(2, ServerContext.inTransaction(() -> personDAO.countNumberOfPersons(group)));
        assertEquals(Set.of(mia, meg), Set.copyOf(ServerContext.inTransaction(() -> personDAO.getPersonIdsForRecipient(team))));
        assertTrue(ServerContext.inTransaction(() -> personDAO.containsRecipientId(List.of(group), meg)));
        // Nesting runs one way: Standby's members do not include Mia, who is only in Night's team.
        assertFalse(ServerContext.inTransaction(() -> personDAO.containsRecipientId(List.of(nested), mia)));
    }

    private static Group newGroup(String name) {
        GroupImpl group = new GroupImpl();
        group.setCategory(RecipientCategory.GROUP);
        group.setOrganization(org);
        // The random suffix keeps group names distinct across tests and runs.
        group.setTargetName(name + " " + UUID.randomUUID());
        ServerContext.bean("groupService", GroupService.class).saveOrUpdateGroup(group);
        return group;
    }

    private static GroupableRecipient person(long id) {
        // Persons are loaded through the person service so that they can be passed as team
        // members.
        return personService.getPerson(id);
    }

    /** A team of the group, saved through the team service with the members. */
    private static long teamOf(Group group, GroupableRecipient... members) {
        TeamService teamService = ServerContext.bean("teamService", TeamService.class);
        Team team = teamService.createTeam(group);
        team.setSubTargetName("Team");
        // The team is saved first against its group and then again with its members, and only the
        // second save's result supplies the returned id.
        teamService.saveOrUpdateTeam(team, group);
        return teamService.saveOrUpdateTeam(team, new ArrayList<>(List.of(members))).getId();
    }
}
