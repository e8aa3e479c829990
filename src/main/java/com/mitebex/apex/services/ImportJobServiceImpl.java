/*
 * Runs user import jobs. A job is saved as soon as it is added, its upload is stored under the
 * upload folder by job id, in the uploads bucket or on the local disk as fromGcs chooses, and
 * validateFormat checks its columns and moves it to PROCESSING or PROCESSED_WITH_ERROR. Jobs in
 * PROCESSING are handed out oldest first as ImportJobProcessor objects. addUser, updateUser,
 * deleteUser and processUserSupervisors apply a row's values to users of the creator's
 * organization. Errors and warnings are ImportError rows tied to the job, and the counts, pages
 * and blank-column totals are queries over them. The user names a job touched are held in memory
 * per job id until the job is deleted.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.dao.hibernate.ImportErrorPage;
import com.mitebex.apex.dao.hibernate.ImportPersonDAOImpl;
import com.mitebex.apex.dao.hibernate.ImportRoleDAOImpl;
import com.mitebex.apex.exceptions.SubscriptionOwnerException;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.CustomValue;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.dataimport.ErrorClassification;
import com.mitebex.apex.model.dataimport.ImportError;
import com.mitebex.apex.model.dataimport.ImportJob;
import com.mitebex.apex.model.dataimport.JobState;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.NumericPagerDevice;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.devices.TextPhoneDevice;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.services.userimport.FormatValidator;
import com.mitebex.apex.services.userimport.ImportEntryMap;
import com.mitebex.apex.services.userimport.ImportFileReader;
import com.mitebex.apex.services.userimport.ImportFileWriter;
import com.mitebex.apex.services.userimport.ImportHeader;
import com.mitebex.apex.services.userimport.ImportHeader.HeaderType;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.DeviceService;
import com.mitebex.apex.services.view.GroupService;
import com.mitebex.apex.services.view.PersonService;
import com.quabelor.domain.recipient.DeviceStatus;
import com.quabelor.google.cloud.storage.UploadsStorageConfigResolver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Import job service implementation: jobs and their errors kept through the generic DAO, the
 * uploaded file stored as FOLDER/JOB_ID.zip (locally or in the uploads bucket), and the users of
 * the file's rows added, updated and removed in the job creator's organization.
 */
public class ImportJobServiceImpl extends AlarmPointObject implements ImportJobService {

	/** Separates the roles of the Role column, as the row validation reads them. */
	private static final String LIST_DELIMITER = "|";

	/**
	 * Used for jobs and errors, and its session factory also backs the organization-scoped DAOs
	 * each validator gets.
	 */
	private GenericDAOImpl genericDAO;
	private PersonDAO personDAO;
	private PersonService personService;
	private DeviceService deviceService;
	private GroupService groupService;
	private GcsService gcsService;
	private CompanyConstantService companyConstantService;
	private String uploadFolder;
	private boolean fromGcs;

	/** The user names each job added or updated, by job id, while this service runs. */
	private final Map<Long, Set<String>> importedUserIds = new ConcurrentHashMap<>();

	/**
	 * The job is saved at once, so the later calls can load it by id and build its file path from
	 * that id.
	 */
	@Override
	public ImportJob add(Person person, String name) {
		ImportJob job = new ImportJob(person, name);
		genericDAO.saveOrUpdate(job);
		return job;
	}

	@Override
	public void deleteContent(Long id) {
		// The job is loaded for its creator's organization, which only the bucket branch needs to
		// pick the storage configuration.
		ImportJob job = load(id);
		String path = contentPath(id);
		if (fromGcs) {
			gcsService.getRemoteStorage(new UploadsStorageConfigResolver(companyConstantService, job.getCreator().getOrganization()))
					.delete(Paths.get(path));
		} else {
			try {
				// A file that is already gone is no error; an I/O failure is only logged, so
				// deleteJobs carries on and removes the job's rows.
				Files.deleteIfExists(Paths.get(path));
			} catch (IOException e) {
				logError(LogMessages.IMPORT_JOB_CANNOT_READ_FILE, path);
			}
		}
	}

	@Override
	public ImportJob load(Long id) {
		return genericDAO.get(ImportJob.class, id);
	}

	@Override
	public void saveContent(Long id, InputStream inputStream) throws IOException {
		ImportJob job = load(id);
		// The writer gets the same path, organization and storage choice that deleteContent and
		// the validator use, so all three find the same file.
		new ImportFileWriter(contentPath(id), job.getName(), gcsService, companyConstantService,
				job.getCreator().getOrganization(), fromGcs).write(inputStream);
	}

	@Override
	public void transitionState(Long id, JobState state) {
		ImportJob job = load(id);
		job.setState(state);
		genericDAO.saveOrUpdate(job);
	}

	/**
	 * Opens the stored file and checks its columns; a file that passes is queued for processing
	 * (PROCESSING), one that does not ends as PROCESSED_WITH_ERROR with its errors saved.
	 */
	@Override
	public void validateFormat(Long id) throws IOException {
		ImportJob job = load(id);
		List<ImportError> errors = new ArrayList<>();
		FormatValidator validator = newFormatValidator(job.getCreator().getOrganization());
		// When openFile gives null the structure check is skipped, and the outcome rests on
		// whatever errors the list then holds.
		ImportFileReader file = validator.openFile(job, errors);
		if (file != null) {
			try {
				validator.validateFileStructure(file, errors, job);
			} finally {
				// The reader is closed in finally, so it is released even when the structure check
				// throws.
				file.close();
			}
		}
		// The errors are saved before the state changes; with none found nothing is written here.
		saveErrors(errors);
		// Only an empty error list queues the job: for example, one missing column error ends it
		// as PROCESSED_WITH_ERROR, and retrieveNextJobProcessor never sees it.
		transitionState(id, errors.isEmpty() ? JobState.PROCESSING : JobState.PROCESSED_WITH_ERROR);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ImportError> retrieveErrors(Long id, JobState classification) {
		// The classification argument is matched against the state the job was in when each error
		// was recorded, and the rows come back in file row order.
		return genericDAO.findBy("from ImportError e where e.parent.id = :jobId and e.state = :state order by e.row",
				"jobId", id, "state", classification);
	}

	@Override
	public ImportErrorPage retrievePageOfErrors(Long id, JobState classification, int pageNumber, int pageSize) {
		List<ImportError> errors = retrieveErrors(id, classification);
		// A negative page counts as page 0, and both ends are clamped to the list size: with 25
		// errors and pages of 10, page 2 spans 20 to 25 and page 3 is empty.
		int from = Math.min(Math.max(pageNumber, 0) * pageSize, errors.size());
		int to = Math.min(from + pageSize, errors.size());
		// The page is copied out of the full list, and the total count comes with it for paging.
		return new ImportErrorPage(new ArrayList<>(errors.subList(from, to)), errors.size());
	}

	/** The number of errors and of warnings the job's rows gave. */
	@Override
	public List<ImportResult> getStatistics(Long id) {
		List<ImportResult> results = new ArrayList<>();
		// There is one row per classification that occurs, so a job with no warnings gets no
		// WARNING entry rather than a zero.
		for (Object row : genericDAO.findBy("select e.classification, count(e) from ImportError e where e.parent.id = :jobId"
				+ " group by e.classification", "jobId", id)) {
			Object[] columns = (Object[]) row;
			// The count is read through Number because the query result type is not fixed here.
			results.add(new ImportResult((ErrorClassification) columns[0], ((Number) columns[1]).longValue()));
		}
		return results;
	}

	@Override
	public LinkedHashMap<String, Long> getBlankItems(Long id) {
		LinkedHashMap<String, Long> blanks = new LinkedHashMap<>();
		// Only errors whose text equals one of the two missing-value messages count; the map keeps
		// the query's column order.
		for (Object row : genericDAO.findBy("select e.column, count(e) from ImportError e where e.parent.id = :jobId"
				+ " and (e.error = :missingValue or e.error = :missingCustomValue) group by e.column order by e.column",
				"jobId", id, "missingValue", LogMessages.IMPORT_JOB_MISSING_VALUE.getLogMessage(),
				"missingCustomValue", LogMessages.IMPORT_JOB_MISSING_CUSTOM_VALUE.getLogMessage())) {
			Object[] columns = (Object[]) row;
			blanks.put((String) columns[0], ((Number) columns[1]).longValue());
		}
		return blanks;
	}

	@Override
	public long getErrorCount(Long id, JobState state) {
		Object count = genericDAO.findFirstBy("select count(e) from ImportError e where e.parent.id = :jobId and e.state = :state",
				"jobId", id, "state", state);
		// A null count is taken as 0.
		return count == null ? 0 : ((Number) count).longValue();
	}

	/** The oldest job waiting in PROCESSING, or null when none waits. */
	@Override
	public ImportJobProcessor retrieveNextJobProcessor() {
		// The lowest id is the oldest job. This method does not change the job's state, so calling
		// it again before the job moves on hands out the same job.
		ImportJob job = (ImportJob) genericDAO.findFirstBy("from ImportJob j where j.state = :state order by j.id",
				"state", JobState.PROCESSING);
		// Each processor gets a validator of its own, scoped to the creator's organization.
		return job == null ? null : new ImportJobProcessor(job, newFormatValidator(job.getCreator().getOrganization()));
	}

	@Override
	public void addError(ImportJob job, long row, String error, String column) {
		// The error carries the job's current state, which is the state retrieveErrors and
		// getErrorCount filter on.
		ImportError importError = new ImportError(job, row, error, column, job.getState());
		importError.setClassification(ErrorClassification.ERROR);
		genericDAO.saveOrUpdate(importError);
	}

	@Override
	public void addUser(List<ImportHeader> _headers, ImportEntryMap _tokens, ImportJob _job, long _row) {
		Organization org = _job.getCreator().getOrganization();
		// The new person belongs to the job creator's organization, and its user name comes from
		// the USER_ID column.
		Person person = new PersonImpl(_job.getCreator());
		person.setOrganization(org);
		person.setTargetName(_tokens.get(HeaderType.USER_ID));
		// The change flag is not needed here, since a new person is saved whatever the row holds.
		applyRow(person, _headers, _tokens);
		// The person is saved before its new devices, which saveNewDevices stores separately.
		personDAO.saveOrUpdatePerson(person);
		saveNewDevices(person);
		recordImported(_job, person);
	}

	@Override
	public boolean updateUser(Person person, List<ImportHeader> headers, ImportEntryMap tokens, ImportJob job, long row) {
		boolean modified = applyRow(person, headers, tokens);
		// A row that changes nothing saves nothing and does not count as an imported user.
		if (modified) {
			personDAO.saveOrUpdatePerson(person);
			saveNewDevices(person);
			recordImported(job, person);
		}
		return modified;
	}

	@Override
	public void update(ImportJob job) {
		genericDAO.saveOrUpdate(job);
		// The flush writes the job at once instead of at the end of the session.
		genericDAO.flush();
	}

	@Override
	public void saveErrors(final List<ImportError> errors) {
		for (ImportError error : errors) {
			genericDAO.saveOrUpdate(error);
		}
	}

	/**
	 * A row that cannot be read (an I/O fault or a wrong number of columns) ends the job with
	 * an error.
	 */
	@Override
	public void processRow(ImportJobProcessor importJobProcessor) {
		try {
			// Only I/O failures and wrong column counts end the job through fail(); any other
			// exception reaches the caller.
			importJobProcessor.processRow();
		} catch (IOException | ImportFileReader.InvalidColumnCountException e) {
			logError(com.mitebex.apex.component.scheduling.LogMessages.PROCESS_IMPORT_DATA_ERROR, e.getMessage());
			importJobProcessor.fail();
		}
	}

	@Override
	public void processSupervisorRow(ImportJobProcessor importJobProcessor) {
		importJobProcessor.processSupervisorRow();
	}

	@Override
	public Set<String> getImportedUserIds(long _jobId) {
		Set<String> userIds = importedUserIds.get(_jobId);
		// The result is a sorted copy, empty for a job that recorded no users or that was deleted,
		// since the names live only in this service's memory.
		return userIds == null ? new TreeSet<>() : new TreeSet<>(userIds);
	}

	@Override
	public void startProcessing(ImportJobProcessor importJobProcessor) throws IOException {
		importJobProcessor.start();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ImportJob> getJobsByOrgId(long orgId) {
		return genericDAO.findBy("from ImportJob j where j.creator.organization.id = :orgId order by j.id", "orgId", orgId);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ImportJob> getJobsByUserId(long userId) {
		return genericDAO.findBy("from ImportJob j where j.creator.id = :userId order by j.id", "userId", userId);
	}

	/** Deletes those of the jobs the user created: their file, their errors and the job. */
	@Override
	public void deleteJobs(List<Long> jobIds, long userId) {
		// Unknown ids and jobs of other users are skipped without notice.
		for (Long id : jobIds) {
			ImportJob job = load(id);
			if (job == null || job.getCreator().getId() != userId) {
				continue;
			}
			// The file goes first, then the job's error rows one by one, then the job, and last
			// its recorded user names.
			deleteContent(id);
			for (Object error : genericDAO.findBy("from ImportError e where e.parent.id = :jobId", "jobId", id)) {
				genericDAO.delete(error);
			}
			genericDAO.delete(job);
			importedUserIds.remove(id);
		}
	}

	/**
	 * Gives the row's user the supervisors the row names. A named supervisor no longer found in the
	 * organization is left out with a warning of the row.
	 *
	 * @return the supervisors given, and whether a warning was added
	 */
	@Override
	public ImmutablePair<Set<Person>, Boolean> processUserSupervisors(ImportJob job, FormatValidator.RowUserSupervisor row,
			FormatValidator.SupValidationResult validationResult, Set<Long> updatedUsers) {
		Organization org = job.getCreator().getOrganization();
		Set<Person> supervisors = new HashSet<>();
		boolean warning = false;
		// A user not in the organization gets nothing: an empty set, no warning and no save.
		Person person = personDAO.getPersonByTargetName(org, row.getUserId());
		if (person == null) {
			return ImmutablePair.of(supervisors, false);
		}
		for (String name : row.getSupervisorNames()) {
			Person supervisor = personDAO.getPersonByTargetName(org, name);
			// A missing supervisor adds a WARNING on the row's Supervisor column, with the name
			// put into the message, and the rest of the names are still applied.
			if (supervisor == null) {
				ImportError error = new ImportError(job, row.getRowNumber(),
						MessageFormat.format(LogMessages.IMPORT_JOB_SUPERVISOR_NOT_FOUND.getLogMessage(), name),
						HeaderType.SUPERVISOR.getExternalForm(), job.getState());
				error.setClassification(ErrorClassification.WARNING);
				genericDAO.saveOrUpdate(error);
				warning = true;
			} else {
				supervisors.add(supervisor);
			}
		}
		// The two are compared as sets, so order and repeats do not count. If no named supervisor
		// is found, the empty set clears any supervisors the user had.
		if (!supervisors.equals(new HashSet<>(person.getSupervisors()))) {
			person.setSupervisorList(supervisors);
			personDAO.saveOrUpdatePerson(person);
			// Only users whose supervisors changed are recorded in updatedUsers and in the job's
			// imported names.
			updatedUsers.add(person.getId());
			recordImported(job, person);
		}
		return ImmutablePair.of(supervisors, warning);
	}

	/**
	 * Deletes the user unless it is the only supervisor of a group.
	 *
	 * @throws SubscriptionOwnerException when the user owns subscriptions
	 */
	@Override
	public void deleteUser(ImportJob job, Organization org, String username) throws SubscriptionOwnerException {
		Person person = personDAO.getPersonByTargetName(org, username);
		// A user name not found in the organization deletes nothing.
		if (person != null) {
			personService.deletePersonIfNotSupervisor(person, true);
		}
	}

	@Override
	public int getActivePersonCount(Organization org) {
		return personDAO.getActivePersonCountByOrg(org);
	}

	@Override
	public ImportJobProcessor retrieveJobProcessor(long id) {
		ImportJob job = load(id);
		// An unknown id gives null rather than a processor.
		return job == null ? null : new ImportJobProcessor(job, newFormatValidator(job.getCreator().getOrganization()));
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ImportJob> getImportJobsByState(JobState jobState) {
		// Jobs come back in id order, oldest first.
		return genericDAO.findBy("from ImportJob j where j.state = :state order by j.id", "state", jobState);
	}

	/**
	 * Nothing in the project says what seeding a job does, so it is not done.
	 */
	@Override
	public void seedJob() {
		throw new UnsupportedOperationException("seedJob");
	}

	/**
	 * Sets the person's values from the columns the row holds; an empty device cell removes that
	 * device, an empty custom field cell its value.
	 *
	 * @return whether any value changed
	 */
	private boolean applyRow(Person person, List<ImportHeader> headers, ImportEntryMap tokens) {
		Organization org = person.getOrganization();
		boolean modified = false;
		for (ImportHeader header : headers) {
			// trimToNull makes blank or space-only cells null, so they leave names, site, language
			// and time zone as they are.
			String value = StringUtils.trimToNull(tokens.get(header));
			switch (header.getType()) {
			case FIRST_NAME:
				if (value != null && !value.equals(person.getFirstName())) {
					person.setFirstName(value);
					modified = true;
				}
				break;
			case LAST_NAME:
				if (value != null && !value.equals(person.getLastName())) {
					person.setLastName(value);
					modified = true;
				}
				break;
			case SITE:
				// Sites, languages and time zones are matched by name without regard to case; a
				// name that matches none leaves the value unchanged with no error.
				Site site = findSite(org, value);
				if (site != null && !site.equals(person.getCurrentSite())) {
					person.setCurrentSite(site);
					modified = true;
				}
				break;
			case LANGUAGE:
				OrgLanguage language = findLanguage(org, value);
				if (language != null && !language.equals(person.getPreferredLanguage())) {
					person.setPreferredLanguage(language);
					modified = true;
				}
				break;
			case TIMEZONE:
				OrgTimeZone timeZone = findTimeZone(org, value);
				if (timeZone != null && !timeZone.equals(person.getPreferredTimezone())) {
					person.setPreferredTimezone(timeZone);
					modified = true;
				}
				break;
			case ROLE:
				// Roles are read as a list from the Role column split on "|", not from the trimmed
				// value, so "A|B" gives the names A and B.
				modified |= applyRoles(person, org, tokens.getList(HeaderType.ROLE, LIST_DELIMITER));
				break;
			case DEVICE:
				// For devices and custom fields an empty cell does matter: it removes the device
				// or the value.
				modified |= applyDevice(person, header.getDeviceName(), value);
				break;
			case CUSTOM_FIELD:
				modified |= applyCustomValue(person, header.getCustomField(), value);
				break;
			default:
				// Operation and user name pick the action and the person; supervisors are given
				// once every row has been read.
				break;
			}
		}
		return modified;
	}

	private boolean applyRoles(Person person, Organization org, List<String> names) {
		// Names are matched without regard to case against the organization's admin groups, and
		// names that match none are dropped.
		Set<AdministrativeGroup> roles = new HashSet<>();
		for (String name : names) {
			for (AdministrativeGroup role : org.getAdminGroups()) {
				if (role.getName().equalsIgnoreCase(name)) {
					roles.add(role);
				}
			}
		}
		// If no name matches, the roles stay as they are, so a row cannot clear a user's roles;
		// the same set as before is no change either.
		if (roles.isEmpty() || roles.equals(new HashSet<>(person.getAdministrativeGroups()))) {
			return false;
		}
		return person.updateAdministrativeGroups(roles);
	}

	private boolean applyDevice(Person person, OrgDeviceName deviceName, String value) {
		Device device = null;
		// Devices match on device name id, and the loop has no break, so if two owned devices
		// share the name the last one is used.
		for (Device owned : person.getOwnedDevices()) {
			if (owned.getDeviceName() != null && owned.getDeviceName().getId() == deviceName.getId()) {
				device = owned;
			}
		}
		if (value == null) {
			if (device == null) {
				return false;
			}
			// An empty cell with a matching device deletes that device and counts as a change.
			deviceService.deleteDevice(device);
			return true;
		}
		// Identical details count as no change.
		if (device != null && value.equals(device.getDetails())) {
			return false;
		}
		if (device == null) {
			// A new device is active, takes the next sequence number and is added to the person,
			// but it is stored only later by saveNewDevices.
			device = deviceService.createDevice(person, deviceName.getType());
			device.setDeviceName(deviceName);
			device.setStatus(DeviceStatus.ACTIVE);
			((DeviceImpl) device).setEmergencyDevice(true);
			device.setSequence(person.getNextDeviceSequenceNumber());
			person.addOwnedDevice(device);
		}
		((DeviceImpl) device).setDetails(value);
		if (device instanceof TextPhoneDevice) {
			// A text phone value that matches SMS_PATTERN also sets the country, with "+" removed
			// and trimmed, from group 1 and the number from group 2; a value that does not match
			// sets only the details.
			Matcher matcher = SMS_PATTERN.matcher(value);
			if (matcher.matches()) {
				((TextPhoneDevice) device).setCountry(matcher.group(1) == null ? null : matcher.group(1).replace("+", "").trim());
				((TextPhoneDevice) device).setPhoneNumber(matcher.group(2));
			}
		} else if (device instanceof NumericPagerDevice && deviceName.getType() == DeviceType.NUMERIC_PAGER) {
			// The PIN is taken from group 1 only when the device name's type is NUMERIC_PAGER and
			// the value matches the pattern.
			Matcher matcher = NUMPAGER_PIN_PATTERN.matcher(value);
			if (matcher.matches()) {
				((NumericPagerDevice) device).setPin(matcher.group(1));
			}
		}
		// Any new or changed details count as a change.
		return true;
	}

	/** Stores the devices the row gave the person: saving a person does not store its devices. */
	private void saveNewDevices(Person person) {
		// The loop runs over a copy, so it is not disturbed if a save changes the owned device
		// list, and only devices that are still new are stored.
		for (Device device : new ArrayList<>(person.getOwnedDevices())) {
			if (device.isNew()) {
				deviceService.saveOrUpdateDevice(device);
			}
		}
	}

	private boolean applyCustomValue(Person person, CustomField field, String value) {
		// Objects.equals treats two nulls as equal, so an empty cell for a field with no stored
		// value is no change.
		if (Objects.equals(value, person.getCustomValueForFieldId(field.getId()))) {
			return false;
		}
		if (value == null) {
			// An empty cell removes the field's value; any other text replaces it with an
			// ImportedCustomValue.
			person.removeCustomValueForFieldId(field.getId());
		} else {
			person.addCustomValue(new ImportedCustomValue(field, value));
		}
		return true;
	}

	private static Site findSite(Organization org, String name) {
		for (Site site : org.getSites()) {
			// equalsIgnoreCase returns false for a null name, so a blank cell finds no site; the
			// two lookups below behave the same way.
			if (site.getName().equalsIgnoreCase(name)) {
				return site;
			}
		}
		return null;
	}

	private static OrgLanguage findLanguage(Organization org, String name) {
		for (OrgLanguage language : org.getOrgLanguages()) {
			if (language.getName().equalsIgnoreCase(name)) {
				return language;
			}
		}
		return null;
	}

	private static OrgTimeZone findTimeZone(Organization org, String name) {
		for (OrgTimeZone timeZone : org.getOrgTimeZones()) {
			if (timeZone.getName().equalsIgnoreCase(name)) {
				return timeZone;
			}
		}
		return null;
	}

	private void recordImported(ImportJob job, Person person) {
		// The set of a job is made when its first user is recorded. It holds user names, so
		// recording one user twice keeps a single entry.
		importedUserIds.computeIfAbsent(job.getId(), id -> ConcurrentHashMap.newKeySet()).add(person.getTargetName());
	}

	private String contentPath(Long id) {
		// For example, a folder of "/uploads" and id 42 give "/uploads/42.zip".
		return uploadFolder + "/" + id + ".zip";
	}

	/** A validator that looks up the persons and roles of the organization. */
	private FormatValidator newFormatValidator(Organization org) {
		// Both import DAOs are limited to the organization id and share the generic DAO's session
		// factory. The validator also gets the folder and storage choice, so it reads the file
		// where saveContent wrote it.
		return new FormatValidator(new ImportPersonDAOImpl(genericDAO.getSessionFactory(), org.getId()),
				new ImportRoleDAOImpl(genericDAO.getSessionFactory(), org.getId()), groupService, gcsService,
				companyConstantService, uploadFolder, fromGcs);
	}

	/** A custom field value read from an upload file. */
	private static class ImportedCustomValue implements CustomValue {
		/**
		 * Holds the field and the cell text exactly as applyCustomValue passed them.
		 */
		private final CustomField customField;
		private final String value;

		ImportedCustomValue(CustomField customField, String value) {
			this.customField = customField;
			this.value = value;
		}

		@Override
		public String getValue() {
			return value;
		}

		@Override
		public CustomField getCustomField() {
			return customField;
		}
	}

	public void setGenericDAO(GenericDAOImpl genericDAO) {
		this.genericDAO = genericDAO;
	}

	public void setPersonDAO(PersonDAO personDAO) {
		this.personDAO = personDAO;
	}

	public void setPersonService(PersonService personService) {
		this.personService = personService;
	}

	public void setDeviceService(DeviceService deviceService) {
		this.deviceService = deviceService;
	}

	public void setGroupService(GroupService groupService) {
		this.groupService = groupService;
	}

	public void setGcsService(GcsService gcsService) {
		this.gcsService = gcsService;
	}

	public void setCompanyConstantService(CompanyConstantService companyConstantService) {
		this.companyConstantService = companyConstantService;
	}

	/** The folder the uploaded files are stored in, locally or in the uploads bucket. */
	public void setUploadFolder(String uploadFolder) {
		this.uploadFolder = uploadFolder;
	}

	/** Whether the uploaded files are stored in the uploads bucket instead of locally. */
	public void setFromGcs(boolean fromGcs) {
		this.fromGcs = fromGcs;
	}
}
