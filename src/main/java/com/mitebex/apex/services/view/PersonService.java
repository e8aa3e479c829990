package com.mitebex.apex.services.view;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.foundation.security.SymmetricCipher;

import java.util.List;
import java.util.TimeZone;

public interface PersonService {
    /**
     * The supervisor's id comes first, then the supervisee's.
     */
    boolean isSupervisor(long supervisorId, long superviseeId);

    TimeZone getPersonTimeZone(long personId);

    /**
     * Compare getPersonByTargetNameInOrgCS, whose match is case-sensitive.
     */
    Person getPersonByTargetNameInOrg(String targetName, long orgId);

    Person getPerson(long personId);

    /**
     * Same lookup, with the organization given as an object rather than an id.
     */
    Person getPersonByTargetName(Organization organization, String targetName);

    /** The target name is matched case-sensitively. */
    Person getPersonByTargetNameInOrgCS(String targetName, long orgId);

    Person getPersonByExternalKey(long orgId, String externalKey);

    /**
     * Takes a list of site ids and returns the persons of all those sites in one list.
     */
    List<Person> getPersonsBySiteIds(List<Long> siteIds);

    List<Device> getDevicesIOwn(Person person);

    /** The number of active persons of the organization, the count the user quota is held to. */
    int getActivePersonCountByOrg(Organization organization);

    /** Whether another person than personId holds the target name in the organization. */
    boolean checkIfTargetNameExistsForOrg(String targetName, long orgId, long personId);

    /**
     * Like the target name check, the login checks take the person's own id. The phone check takes
     * the Organization rather than its id.
     */
    boolean checkIfWebLoginExistsForOrg(String webLogin, long orgId, long personId);

    boolean checkIfPhoneLoginExistsForOrg(String phoneLogin, Organization organization, long personId);

    /** List of the names of the groups whose only supervisor is the person. */
    List<String> getGroupNamesWhereOnlySupervisorIs(Person person);

    /**
     * Deletes the person unless it is the only supervisor of a group.
     *
     * @return null when deleted, else the person that was kept
     */
    Person deletePersonIfNotSupervisor(Person person, boolean audit);

    /**
     * Saves without the credential uniqueness checks in its name. The checkIf methods above do
     * those checks.
     */
    void saveOrUpdateNoValidateUniqueCreds(Person person);

    void attachPerson(Person person);

    void deleteWebCredential(Person person);

    /** The cipher that stored secrets of persons are encrypted with. */
    SymmetricCipher getSymmetricCipher();
}
