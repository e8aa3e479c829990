/*
 * Exercises PersonImpl in memory: web credentials and their expiry under the organization's
 * password policy, lockout, favourite persons, vacation replacement resolution, device ordering,
 * device names and fast-access scenarios. The static helpers build a person inside an organization
 * that has a policy, and attach devices and vacations to it. Other tests can reuse these helpers
 * because they are package-visible. Each test builds its own objects, so no state is shared
 * between tests.
 */
package com.mitebex.apex.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.exceptions.AlarmPointCouldNotAddException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.OrgPasswordPolicyImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.FastAccessScenario;
import com.mitebex.apex.model.messaging.FastAccessScenarioImpl;
import com.mitebex.apex.model.messaging.ScenarioImpl;
import com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacementImpl;
import com.mitebex.foundation.security.PasswordUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import org.junit.jupiter.api.Test;

class PersonImplTest {

    static final long DAY = 86400000L;

    /**
     * Built through TeamImplTest.person, with target name "user" plus the id. It is given an empty
     * favourites list that the favourites test adds to.
     */
    static PersonImpl person(long id, Organization organization) {
        PersonImpl person = TeamImplTest.person(id, "user" + id);
        person.setOrganization(organization);
        person.setActualFavouritePersons(new ArrayList<>());
        return person;
    }

    /**
     * An expiry period of 0 is used where expiry is not under test, and credentials then never
     * count as expired.
     */
    static Organization organization(long id, long expiryDays) {
        Organization organization = new Organization();
        organization.setId(id);
        OrgPasswordPolicyImpl policy = new OrgPasswordPolicyImpl();
        policy.setExpiryPeriod(expiryDays);
        organization.setPasswordPolicy(policy);
        return organization;
    }

    @Test
    void webPasswordIsHashedAndExpiresAfterThePolicyPeriod() {
        PersonImpl person = person(1, organization(1, 30));
        // Fills in missing credentials: NATIVE type, the target name as login, and a bcrypt hash
        // of that same name as password.
        person.ensureCredentials();

        assertEquals(CredentialType.NATIVE, person.getWebCredentialType());
        assertEquals("user1", person.getWebLogin());
        assertTrue(PasswordUtil.checkBCryptPassword("user1", person.getWebPassword()));
        assertFalse(person.hasCredentialExpired());

        person.setWebPasswordChange(new Date(System.currentTimeMillis() - 20 * DAY));
        // With a 30-day policy and a change 20 days ago, 30 minus 20 gives 10 days left.
        assertEquals(10, person.daysUntilCredentialExpires());
        person.setWebPasswordChange(new Date(System.currentTimeMillis() - 31 * DAY));
        // A change 31 days ago is past the 30-day period.
        assertTrue(person.hasCredentialExpired());

        person.setWebPasswordChange(new Date());
        // Expiring forces the expired state even though the password changed just now.
        person.expireCredentials();
        assertTrue(person.hasCredentialExpired());
    }

    @Test
    void changingTheCredentialTypeKeepsTheLogin() {
        PersonImpl person = person(1, organization(1, 0));
        person.ensureCredentials();

        // Switching the type keeps the login and leaves no historical credentials behind.
        person.setWebCredentialType(CredentialType.LDAP);

        assertEquals(CredentialType.LDAP, person.getWebCredentialType());
        assertEquals("user1", person.getWebLogin());
        assertFalse(person.hasCredentialExpired());
        assertNull(person.getHistoricalCredentials());
    }

    @Test
    void lockOutLastsThePolicyDurationOrForeverWhenTimeIsZero() {
        PersonImpl person = person(1, organization(1, 0));
        // With the counter set to 3, updateLockOutTime stamps the lock, and the person counts as
        // locked out.
        person.setLockOutCounter(3);
        person.updateLockOutTime();
        assertTrue(person.isLockedOut());

        // A lock stamped 31 minutes ago has lapsed under this policy.
        person.setLockOutTime(new Date(System.currentTimeMillis() - 31 * 60000L));
        assertFalse(person.isLockedOut());
        // A lock time of zero counts as a lock with no end.
        person.setLockOutTime(new Date(0));
        assertTrue(person.isLockedOut());

        // Resetting clears both the lock and the failure counter.
        person.resetLockedOut();
        assertFalse(person.isLockedOut());
        assertEquals(0, person.getLockOutCounter());
    }

    @Test
    void favouritesKeepTheTwentyMostRecentPersonsOfTheSameOrganization() {
        Organization organization = organization(1, 0);
        PersonImpl person = person(1, organization);
        List<Person> candidates = new ArrayList<>();
        // Twenty-five candidates with ids 2 to 26, all in the same organization.
        for (int i = 2; i <= 26; i++) {
            candidates.add(person(i, organization));
        }

        person.addFavouritePersons(candidates);
        // A person from another organization is not kept, so looking up id 99 below finds nothing.
        person.addFavouritePerson(person(99, organization(2, 0)));
        // Re-adding a person who is already a favourite moves them to the front.
        person.addFavouritePerson(candidates.get(5));

        // The asserted order shows what the bulk add kept: the first twenty candidates, with the
        // last one added first in line. Re-adding the sixth candidate puts it at index 0 and
        // pushes the twentieth to index 1.
        assertEquals(20, person.getFavoritePersonCount());
        assertEquals(candidates.get(5), person.getFavouritePersons().get(0));
        assertEquals(candidates.get(19), person.getFavouritePersons().get(1));
        assertNull(person.getFavouritePerson(99L));
    }

    /**
     * Each vacation starts a day ago and ends untilMillisFromNow from now. A negative value means
     * the vacation has already ended.
     */
    static void replace(PersonImpl vacationer, PersonImpl replacement, long untilMillisFromNow) {
        GlobalVacationReplacementImpl vacation = new GlobalVacationReplacementImpl();
        vacation.setVacationer(vacationer);
        vacation.setReplacement(replacement);
        vacation.setStartDate(new Date(System.currentTimeMillis() - DAY));
        vacation.setEndDate(new Date(System.currentTimeMillis() + untilMillisFromNow));
        vacationer.addVacationReplacement(vacation);
    }

    @Test
    void notificationsFollowVacationReplacementsAndStopAtACycle() {
        Organization organization = organization(1, 0);
        PersonImpl away = person(1, organization);
        PersonImpl standIn = person(2, organization);
        PersonImpl backup = person(3, organization);
        replace(away, standIn, DAY);
        replace(standIn, backup, -1);
        replace(standIn, away, DAY);
        replace(backup, null, DAY);

        assertEquals(new HashSet<>(Arrays.asList(standIn)), away.getActualRecipients(new Date(), new HashSet<>()));
        // A vacation with no replacement leaves the backup as their own recipient.
        assertEquals(new HashSet<>(Arrays.asList(backup)), backup.getActualRecipients(new Date(), new HashSet<>()));
        assertTrue(away.hasVacationReplacements(new Date()));
    }

    /**
     * Registers the device with its owner at the given sequence, which sets its place in the
     * ordered list.
     */
    static DeviceImpl device(PersonImpl owner, long id, int sequence, DeviceType type) {
        DeviceImpl device = new DeviceImpl();
        device.setId(id);
        device.setOwner(owner);
        device.setType(type);
        device.setSequence(sequence);
        owner.addOwnedDevice(device);
        return device;
    }

    @Test
    void devicesAreReorderedBySequence() {
        PersonImpl person = person(1, organization(1, 0));
        DeviceImpl email = device(person, 10, 0, DeviceType.EMAIL);
        DeviceImpl voice = device(person, 11, 1, DeviceType.VOICE);
        DeviceImpl sms = device(person, 12, 2, DeviceType.TEXT_PHONE);

        // Moving the last device first leaves the other two in their old relative order.
        person.moveDeviceFirst(12);
        assertEquals(Arrays.asList(sms, email, voice), person.getOrderedOwnedDevices());
        // Moving down swaps the device with the one after it.
        person.moveDeviceDown(12);
        assertEquals(Arrays.asList(email, sms, voice), person.getOrderedOwnedDevices());
        // With sequences 0, 1 and 2 taken, the next free one is 3.
        assertEquals(3, person.getNextDeviceSequenceNumber());
        assertThrows(AlarmPointInvalidDataException.class, () -> person.moveDeviceUp(99));
    }

    @Test
    void aDeviceTypeMustMatchItsDeviceName() {
        PersonImpl person = person(1, organization(1, 0));
        OrgDeviceName workEmail = new OrgDeviceName();
        workEmail.setName("Work Email");
        workEmail.setType(DeviceType.EMAIL);
        DeviceImpl device = new DeviceImpl(person);

        // Setting the device name also sets the device type from that name.
        device.setDeviceName(workEmail);

        assertEquals(DeviceType.EMAIL, device.getType());
        // A type that conflicts with the device name is refused, and the earlier type stays.
        assertThrows(AlarmPointInvalidDataException.class, () -> device.setType(DeviceType.VOICE));
        assertNotEquals(DeviceType.VOICE, device.getType());
    }

    @Test
    void modifiedFastAccessScenariosKeepThePersonsOwnAndRefuseATakenNumber() {
        PersonImpl person = person(1, organization(1, 0));
        person.setFirstName("Ann");
        person.setLastName("Archer");
        ScenarioImpl fire = new ScenarioImpl();
        ScenarioImpl flood = new ScenarioImpl();
        // Fast-access number 1 is now taken by the first scenario.
        person.addFastAccessScenario(1, fire);
        FastAccessScenario kept = person.getFastAccessScenarios().iterator().next();
        FastAccessScenarioImpl added = new FastAccessScenarioImpl();
        added.setFastAccessNumber(2);
        added.setOwner(person);
        added.setScenario(flood);

        // The new set holds the existing entry and a new one at number 2, and both are kept.
        person.setModifiedFastAccessScenarios(new HashSet<>(Arrays.asList(kept, added)));

        assertEquals(new HashSet<>(Arrays.asList(kept, added)), person.getFastAccessScenarios());
        FastAccessScenarioImpl taken = new FastAccessScenarioImpl();
        taken.setFastAccessNumber(1);
        taken.setOwner(person);
        taken.setScenario(flood);
        // A different entry that claims the number 1 already in use is refused.
        assertThrows(AlarmPointCouldNotAddException.class, () -> person.setModifiedFastAccessScenarios(Collections.singleton(taken)));
    }
}
