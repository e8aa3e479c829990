package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.exceptions.SubscriptionOwnerException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.security.SymmetricCipher;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * Person service backed by the {@link PersonDAO}: look-ups of persons, their devices and time
 * zone, the uniqueness checks of target names and logins, saving and deleting. Deletions are
 * written to the {@link AuditService} when asked. Collaborators are set by the Spring context
 * through the setters.
 */
public class PersonServiceImpl extends AlarmPointObject implements PersonService {

	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(PersonServiceImpl.class);

	/**
	 * Zone ID of the fallback in getPersonTimeZone. It is a known ID, so TimeZone.getTimeZone
	 * returns UTC and not its GMT default for unknown IDs.
	 */
	private static final String UTC = "UTC";

	private PersonDAO personDAO;
	private AuditService auditService;
	private SymmetricCipher symmetricCipher;

	@Override
	public Person getPerson(long personId) {
		return personDAO.getPerson(personId);
	}

	@Override
	public Person getPersonByTargetName(Organization organization, String targetName) {
		return personDAO.getPersonByTargetName(organization, targetName);
	}

	@Override
	public Person getPersonByTargetNameInOrg(String targetName, long orgId) {
		return personDAO.getPersonByTargetNameInOrg(targetName, orgId);
	}

	@Override
	public Person getPersonByTargetNameInOrgCS(String targetName, long orgId) {
		return personDAO.getPersonByTargetNameInOrgCS(targetName, orgId);
	}

	@Override
	public Person getPersonByExternalKey(long orgId, String externalKey) {
		return personDAO.getPersonByExternalKey(orgId, externalKey);
	}

	/**
	 * @return the persons, not deleted, at the ACTIVE sites among the given ones
	 */
	@Override
	public List<Person> getPersonsBySiteIds(List<Long> siteIds) {
		return personDAO.getPersonsBySiteIds(siteIds);
	}

	@Override
	public boolean isSupervisor(long supervisorId, long superviseeId) {
		return personDAO.isSupervisor(supervisorId, superviseeId);
	}

	/**
	 * @return the person's preferred time zone, else that of the person's site; UTC when the person
	 *         is unknown or has neither
	 */
	@Override
	public TimeZone getPersonTimeZone(long personId) {
		Person person = personDAO.getPerson(personId);
		// An unknown person and a person without a preferred zone take the same path. Only the
		// preferred zone is read here.
		OrgTimeZone orgTimeZone = person == null ? null : person.getPreferredTimezone();
		// A preferred zone whose TimeZone is null also falls back, so callers never receive null.
		if (orgTimeZone == null || orgTimeZone.getTimeZone() == null) {
			return TimeZone.getTimeZone(UTC);
		}
		return orgTimeZone.getTimeZone();
	}

	@Override
	public List<Device> getDevicesIOwn(Person person) {
		return personDAO.getOwnedDevices(person);
	}

	@Override
	public int getActivePersonCountByOrg(Organization organization) {
		return personDAO.getActivePersonCountByOrg(organization);
	}

	@Override
	public boolean checkIfTargetNameExistsForOrg(String targetName, long orgId, long personId) {
		return personDAO.checkIfTargetNameExistsForOrg(targetName, orgId, personId);
	}

	@Override
	public boolean checkIfWebLoginExistsForOrg(String webLogin, long orgId, long personId) {
		return personDAO.checkIfWebLoginExistsForOrg(webLogin, Long.valueOf(orgId), Long.valueOf(personId));
	}

	@Override
	public boolean checkIfPhoneLoginExistsForOrg(String phoneLogin, Organization organization, long personId) {
		return personDAO.checkIfPhoneLoginExistsForOrg(phoneLogin, organization, Long.valueOf(personId));
	}

	@Override
	public List<String> getGroupNamesWhereOnlySupervisorIs(Person person) {
		return personDAO.getGroupNamesWhereOnlySupervisorIs(person);
	}

	/**
	 * A person who is the last supervisor of a group is kept. A person who owns subscriptions that
	 * reach other recipients is not deleted either: a {@link SubscriptionOwnerException} names the
	 * person (target name) and those subscriptions. Any other person is deleted and, when audit is
	 * asked and the organization audits, the deletion is written to the audit log.
	 *
	 * @throws SubscriptionOwnerException when the person owns such subscriptions
	 */
	@Override
	public Person deletePersonIfNotSupervisor(Person person, boolean audit) {
		ensureValidParameter(person);
		// Both checks come before any deletion, so a kept person or a thrown exception leaves
		// nothing deleted. Returning the person tells the caller it was kept; the null at the end
		// means it was deleted.
		if (personDAO.isLastSupervisor(person)) {
			return person;
		}
		List<String> subscriptionNames = personDAO.getUndeletableSubscriptionNamesByOwnerId(Long.valueOf(person.getId()));
		if (!subscriptionNames.isEmpty()) {
			// Names keep the DAO's order, e.g. "Daily" and "Outage" become "Daily, Outage". The
			// same string goes into the message and into the exception's arguments.
			String names = String.join(", ", subscriptionNames);
			throw new SubscriptionOwnerException(
					LOGGER.format(LogMessages.PERSON_OWNS_SUBSCRIPTIONS, person.getTargetName(), names),
					Arrays.asList(person.getTargetName(), names));
		}
		personDAO.deletePerson(person);
		// Audit runs only after deletePerson has returned. A person without an organization is
		// deleted but never audited.
		if (audit && person.getOrganization() != null && person.getOrganization().isAuditEnabled()) {
			auditService.logAudit(LOGGER.format(LogMessages.PERSON_DELETED, person.getTargetName()));
		}
		return null;
	}

	/**
	 * Saves the person as it is, without checking that its logins are unique in the organization.
	 */
	@Override
	public void saveOrUpdateNoValidateUniqueCreds(Person person) {
		// Callers that need unique logins run checkIfWebLoginExistsForOrg and
		// checkIfPhoneLoginExistsForOrg first.
		personDAO.saveOrUpdatePerson(person);
	}

	@Override
	public void attachPerson(Person person) {
		personDAO.attachPerson(person);
	}

	@Override
	public void deleteWebCredential(Person person) {
		personDAO.deleteWebCredentialFromPerson(person);
	}

	@Override
	public SymmetricCipher getSymmetricCipher() {
		// Null until setSymmetricCipher has been called.
		return symmetricCipher;
	}

	public void setPersonDAO(PersonDAO personDAO) {
		this.personDAO = personDAO;
	}

	public void setAuditService(AuditService auditService) {
		this.auditService = auditService;
	}

	public void setSymmetricCipher(SymmetricCipher symmetricCipher) {
		this.symmetricCipher = symmetricCipher;
	}
}
