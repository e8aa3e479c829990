package com.mitebex.apex.services.userimport;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.CustomType;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.dataimport.ErrorClassification;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.services.LogMessages;
import com.mitebex.apex.services.userimport.FormatValidator.RowUserSupervisor;
import com.mitebex.apex.services.userimport.ImportHeader.HeaderType;
import com.quabelor.reb.client.user.CustomFieldValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/**
 * Encapsulates the logic for validating a User Import file row with a Person object and a set of rules.
 */
class ImportRowValidator {
    /**
     * Maximum length of any imported value.
     */
    public static final int MAX_LENGTH = 100;

    private List<ImportHeader> headers;
    private ImportDeviceValidator deviceValidator;
    private ImportErrorCollection errors;
    private ImportPersonDAO personLookup;
    private ImportRoleDAO roleLookup;
    private Set<String> existingGroups;
    private Set<String> assignableRoles;
    private Set<String> availableLanguages;
    private Set<String> availableRoles;
    private Set<String> availableSites;
    private Set<String> availableTimezones;
    private final String listDelimiter;
    
    private ImportFileReader.VersionNumber versionNumber;

    /**
     * Constructs an ImportRowValidator for validating import file rows.
     * @param versionNumber
     * @param headers
     * @param errors
     * @param personLookup
     * @param roleLookup
     * @param deviceValidator
     * @param existingGroups
     * @param availableSites
     * @param availableTimezones
     * @param availableLanguages
     * @param requestingUser
     * @param listDelimiter
     */
    public ImportRowValidator(ImportFileReader.VersionNumber versionNumber, List<ImportHeader> headers, 
            ImportErrorCollection errors, ImportPersonDAO personLookup, ImportRoleDAO roleLookup,
            ImportDeviceValidator deviceValidator, Set<String> existingGroups, Set<String> availableSites, 
            Set<String> availableTimezones, Set<String> availableLanguages, Person requestingUser, 
            String listDelimiter) {
        
        this.versionNumber = versionNumber;
        this.assignableRoles = roleLookup.getAdministrativeGroupsUserCanAssign(requestingUser);
        this.existingGroups = existingGroups;
        this.availableLanguages = availableLanguages;
        this.availableRoles = roleLookup.getAdministrativeGroups();
        this.availableSites = availableSites;
        this.availableTimezones = availableTimezones;
        this.deviceValidator = deviceValidator;
        this.errors = errors;
        this.headers = headers;
        this.personLookup = personLookup;
        this.roleLookup = roleLookup;
        this.listDelimiter = listDelimiter;
    }

    public ImportErrorCollection getErrors() {
        return this.errors;
    }

    /**
     * Validates the given row of the input file.
     * 
     * @param entry
     * @param rowNumber
     * @param usernamesSeen - usernames already encountered (for validating uniqueness of new usernames)
     * @param definedUsers - gets filled with usernames from this entry
     * @param supervisors - gets filled with the supervisor tokens of this entry
     */
    void validateRow(ImportEntryMap entry, long rowNumber, Set<String> usernamesSeen, 
            Set<String> definedUsers, Set<RowUserSupervisor> supervisors) {
        // A null entry is skipped without recording any error.
        if (entry == null) {
            return;
        }

        // Basics
        if (StringUtils.isEmpty(entry.get(HeaderType.OPERATION)) ||
            StringUtils.isEmpty(entry.get(HeaderType.USER_ID)))
        {
            // Missing User ID or Operation.
            String error = errors.formatMessage(LogMessages.IMPORT_JOB_NEED_OPERATION_AND_USERID);
            // A null column name means the error belongs to the whole row rather than to one
            // column.
            errors.add(rowNumber, error, null, ErrorClassification.ERROR);
            return;
        }
        // Length is checked before anything else so that oversized values never reach the lookups
        // below. All too-long columns are reported together before the row is abandoned.
        if (!validateMaxLength(entry, rowNumber)) {
            return;  // Over the max length. Can skip the rest of the checks.
        }

        // Lowercasing with Locale.ENGLISH keeps the result independent of the server's default
        // locale.
        String operation = entry.get(HeaderType.OPERATION).toLowerCase(Locale.ENGLISH);
        // Operation
        if (!validateOperation(operation, rowNumber)) {
            return;
        }

        String username = entry.get(HeaderType.USER_ID);
        // This call records the username in usernamesSeen, so a later row with the same name is
        // rejected as a duplicate. A null result means either a new user or a failed check, and
        // the two cannot be told apart here.
        Person loadedUser = validateUserId(username, usernamesSeen, rowNumber);

        // For a remove, the username is not added to definedUsers, so the caller will not treat it
        // as defined by this file.
        if ("remove".equalsIgnoreCase(operation)) {
            // Delete user
            validateDelete(rowNumber, loadedUser);
        } else {
            // Create / update user
            definedUsers.add(username.toLowerCase(Locale.ENGLISH));
            validateProcess(entry, rowNumber, loadedUser, supervisors);
        }
    } // validateRow().


    /**
     * Validates the value of a custom field column against the custom field's rules.
     * 
     * @param header
     * @param value
     * @param row
     * @return True if the custom field has a valid value. Otherwise, errors have already been added.
     */
    boolean validateCustomField(ImportHeader header, String value, long row) {
        // The header must be a custom-field header, or customField would be null.
        CustomField customField = header.getCustomField();
        String fieldName = customField.getName();

        // The value may be null when the column is empty. validate decides whether that counts as
        // MISSING_REQUIRED.
        CustomFieldValidator.CustomValueStatus status = customField.validate(value);
 
        switch (status){
        case OK:
            return true;
        case MISSING_REQUIRED:
            {
                String error = errors.formatMessage(LogMessages.IMPORT_JOB_MISSING_CUSTOM_VALUE);
                errors.add(row, error, header.getCustomField().getName(), ErrorClassification.ERROR);
                return false;
            }
        case INVALID_BOOLEAN:
            {
                String error = errors.formatMessage(LogMessages.IMPORT_JOB_INVALID_BOOLEAN);
                errors.add(row, error, fieldName, ErrorClassification.ERROR);
                return false;
            }
        case INVALID_INTEGER:
            {
                String error = errors.formatMessage(LogMessages.IMPORT_JOB_INVALID_INTEGER);
                errors.add(row, error, fieldName, ErrorClassification.ERROR);
                return false;
            }
        case INVALID_LIST_VALUE:
            {
                String error = errors.formatMessage(LogMessages.IMPORT_JOB_INVALID_LIST_ITEM);
                errors.add(row, error, fieldName, ErrorClassification.ERROR);
                return false;
            }
        case INVALID_FLOAT:
            {
                String error = errors.formatMessage(LogMessages.IMPORT_JOB_INVALID_FLOAT);
                errors.add(row, error, fieldName, ErrorClassification.ERROR);
                return false;
            }
        case TOO_LONG:
        case TOO_SHORT:
            {
                String error;
                // Only STRING fields report their own min/max bounds. Every other length failure
                // is reported with the password limit.
                if (customField.getEnumType() == CustomType.STRING)
                {
                    String min = customField.getMin();
                    String max = customField.getMax();

                    // When the field has no explicit bounds, the message shows 0 and 100 as the
                    // defaults, matching MAX_LENGTH.
                    error = errors.formatMessage(
                            LogMessages.IMPORT_JOB_INVALID_STRING_LENGTH, (min == null ? "0" : min),
                            (max == null ? "100" : max));
                }
                else
                {
                    error = errors
                            .formatMessage(LogMessages.IMPORT_JOB_PASSWORD_TOO_LONG, CustomField.MAX_PASSWORD_LENGTH);
                }
                errors.add(row, error, fieldName, ErrorClassification.ERROR);
                return false;
            }
        case TOO_BIG:
        case TOO_SMALL:
            {
                String min = customField.getMin();
                String max = customField.getMax();

                // Anything that is not INTEGER gets the float message. min and max are passed
                // through as-is and may be null.
                LogMessages msg = (customField.getEnumType() == CustomType.INTEGER ?
                        LogMessages.IMPORT_JOB_OUT_OF_RANGE_INTEGER : LogMessages.IMPORT_JOB_OUT_OF_RANGE_FLOAT);

                String error = errors.formatMessage(msg, min, max);

                errors.add(row, error, fieldName, ErrorClassification.ERROR);
                return false;
            }
        default:
            // Every status must be handled above. A new status will fail the whole import here
            // instead of being silently accepted.
            throw new IllegalArgumentException("Unrecognized error " + status);
        }
    }

    /**
     * Checks that no value in the row (and no single role in the role list) exceeds MAX_LENGTH.
     * @param entry
     * @param rowNumber
     * @return True if all values are within the maximum length, otherwise false
     */
    boolean validateMaxLength(ImportEntryMap entry, long rowNumber) {

        boolean isValid = true;

        // Every header is checked, not only the ones used later, so no stored value can exceed
        // MAX_LENGTH.
        for (ImportHeader header : headers) {
            String value = entry.get(header);
            if (value == null)
                continue;

            // The role column holds a delimited list. Each role is checked on its own, so a long
            // list of short roles is accepted even if the whole cell is longer than MAX_LENGTH.
            if (header.getType() == HeaderType.ROLE){
                List<String> roleList = entry.getList(HeaderType.ROLE, listDelimiter);

                for (String value2 : roleList){
                    if (value2.length() > MAX_LENGTH){
                        String error = errors.formatMessage(LogMessages.IMPORT_JOB_ROLE_VALUE_TOO_LONG, MAX_LENGTH);
                        errors.add(rowNumber, error, header.getDescription(), ErrorClassification.ERROR);
                        
                        isValid = false;
                    }
                }
            } else {
                if (value.length() > MAX_LENGTH) {
                    String error = errors.formatMessage(LogMessages.IMPORT_JOB_VALUE_TOO_LONG, MAX_LENGTH);
                    errors.add(rowNumber, error, header.getDescription(), ErrorClassification.ERROR);
                    
                    isValid = false;
                }
            }
        }

        return isValid;
    }

    /**
     * Ensures that the passed in action for a row is either 'process' or 'remove'
     * @param operation
     * @param rowNumber
     * @return True if operation is valid, otherwise false
     */
    boolean validateOperation(String operation, long rowNumber) {
        // The comparison ignores case, but callers pass an already-lowercased value.
        if (!"remove".equalsIgnoreCase(operation) && !"process".equalsIgnoreCase(operation)) {
            String error = errors.formatMessage(LogMessages.IMPORT_JOB_INVALID_OPERATION);
            errors.add(rowNumber, error, HeaderType.OPERATION.getExternalForm(), ErrorClassification.ERROR);
            return false;
        }
        return true;
    }

    /**
     * Ensures that the passed in username is unique and valid (for both creates and updates) and retrieves the Person
     * object if possible.
     * @param value
     * @param usernamesSeen
     * @param rowNumber
     * @return the user with the given username, if it exists. Otherwise, returns null.
     */
    Person validateUserId(String value, Collection<String> usernamesSeen, long rowNumber) {
        if (value == null || value.isEmpty()) {
            return null;
        }

        // Names containing "|" are rejected before the duplicate check, so they are never added to
        // usernamesSeen.
        if (value.contains("|")) {
            // The pipe character is reserved
            String error = errors.formatMessage(LogMessages.IMPORT_JOB_USERNAME_WITH_RESERVED_CHARACTER, value);
            errors.add(rowNumber, error, HeaderType.USER_ID.getExternalForm(), ErrorClassification.ERROR);
            return null;
        }

        // Uniqueness is case-insensitive: "Bob" and "bob" in two rows count as a duplicate.
        if (usernamesSeen.contains(value.toLowerCase())) {
            String error = errors.formatMessage(LogMessages.IMPORT_JOB_USERNAME_DUPLICATED, value);
            errors.add(rowNumber, error, HeaderType.USER_ID.getExternalForm(), ErrorClassification.ERROR);
            return null;
        }
        // The name is recorded before the group and web-login checks. A rejected name still blocks
        // later rows that use the same name.
        usernamesSeen.add(value.toLowerCase());

        // existingGroups is expected to hold lowercased names. Otherwise a mixed-case group would
        // not match.
        if (existingGroups.contains(value.toLowerCase())) {
            // The username does match a group.
            String error = errors.formatMessage(LogMessages.IMPORT_JOB_USERNAME_GROUP_DUPLICATED, value);
            errors.add(rowNumber, error, HeaderType.USER_ID.getExternalForm(), ErrorClassification.ERROR);
            return null;
        }

        Person p = personLookup.getByTargetName(value);
        // A login can belong to someone whose target name differs. Creating a new user with that
        // name would clash, so it is rejected.
        if (p == null && personLookup.webLoginExists(value)) {
            // The username does not exist, but the web_login does.
            String error = errors.formatMessage(LogMessages.IMPORT_JOB_WEB_LOGIN_DUPLICATED, value);
            errors.add(rowNumber, error, HeaderType.USER_ID.getExternalForm(), ErrorClassification.ERROR);
            return null;
        }
        return p;
    }

    /**
     * Ensures that the data passed in can either create or update a person's fields.
     * @param entry
     * @param row
     * @param loadedUser
     * @param supervisors
     */
    void validateProcess(ImportEntryMap entry, long row,
            Person loadedUser, Set<RowUserSupervisor> supervisors){
        // A null loadedUser means a create. Updates only validate the columns actually present in
        // the file.
        boolean isNew = (loadedUser == null);

        // First Name
        if (isNew) {
            validateValuePresent(HeaderType.FIRST_NAME, entry.get(HeaderType.FIRST_NAME), row);
            // Last Name
            validateValuePresent(HeaderType.LAST_NAME, entry.get(HeaderType.LAST_NAME), row);
            // Site
            if (validateValuePresent(HeaderType.SITE, entry.get(HeaderType.SITE), row)) {
                validateSite(entry.get(HeaderType.SITE), row);
            }
            // A new user needs a role column. Without one, the error text depends on the file
            // version.
            if (!entry.containsKey(HeaderType.ROLE)) {
                // Version 1-1 does not support new users at all. It only does updates.
                String error;
                if (versionNumber == ImportFileReader.VersionNumber.VERSION_1_1){
                    error = errors.formatMessage(LogMessages.IMPORT_JOB_V_1_1_NO_NEW_USERS);
                } else {
                    error = errors.formatMessage(LogMessages.IMPORT_JOB_NEW_USER_MUST_HAVE_ROLE);
                }
                errors.add(row, error, null, ErrorClassification.ERROR);
            }
        }
        else {
            if (entry.containsKey(HeaderType.FIRST_NAME)){
                // For an update, a column that is present but blank is still an error, because it
                // would clear a required name.
                validateValuePresent(HeaderType.FIRST_NAME, entry.get(HeaderType.FIRST_NAME), row);
            }
            if (entry.containsKey(HeaderType.LAST_NAME)){
                validateValuePresent(HeaderType.LAST_NAME, entry.get(HeaderType.LAST_NAME), row);
            }
            if (entry.containsKey(HeaderType.SITE)){
                validateSite(entry.get(HeaderType.SITE), row);
            }
        }

        // Timezone
        if (entry.containsKey(HeaderType.TIMEZONE)){
            validateTimezone(entry.get(HeaderType.TIMEZONE), row);
        }

        // Language
        if (entry.containsKey(HeaderType.LANGUAGE)){
            validateLanguage(entry.get(HeaderType.LANGUAGE), row);
        }

        // Roles
        if (entry.containsKey(HeaderType.ROLE)){
            // Roles are checked against loadedUser so that removals and additions can be compared
            // with the user's current roles.
            validateRoles(loadedUser, entry.getList(HeaderType.ROLE, listDelimiter), row);
        }

        // Email. A new user must have at least one.
        boolean hasEmail = false;
        // This list holds the ids of the existing user's emergency (default) devices. Each one is
        // dropped when its column is blank in this row.
        List<Long> defaultDeviceIds = new ArrayList<Long>();

        if (loadedUser != null) {
            for(Device device : loadedUser.getOwnedDevices()) {
                if (device.isEmergencyDevice()) {
                    defaultDeviceIds.add(device.getId());
                }
            }
        }
        // Captured before the loop, so the final check knows whether the user started with any
        // default devices.
        boolean hadDefaultDevices = defaultDeviceIds.size() > 0;

        // Supervisor(s)
        if (entry.containsKey(HeaderType.SUPERVISOR)) {
            String supervisorsToken = entry.get(HeaderType.SUPERVISOR);
            // Supervisors are only recorded here and checked later by the caller, because they may
            // refer to users defined in other rows.
            supervisors.add(new RowUserSupervisor(loadedUser == null, row,
                    entry.get(HeaderType.USER_ID),
                    supervisorsToken));
        }
        
        
        for (ImportHeader header : headers) {
            String value = entry.get(header);
            if (header.getType() == HeaderType.DEVICE) {
                OrgDeviceName deviceName = header.getDeviceName();

                // The column may exist, even if it is empty. If so, see if the device needs removing.
                if (StringUtils.isBlank(value)) {
                    // A whitespace-only cell is treated the same as an empty one, meaning "remove
                    // this device".
                    value = null;
                }

                if (value == null) {
                    if (loadedUser != null) {
                        for (Device oldDevice : loadedUser.getOwnedDevices()) {
                            // A device matches the blank column only if it has the same device
                            // name id and is an emergency device.
                            if (oldDevice.getDeviceName() != null &&
                                oldDevice.getDeviceName().getId() == deviceName.getId() &&
                                oldDevice.isEmergencyDevice())
                            {
                                // Long.valueOf forces remove(Object). remove(long) would be taken
                                // as a list index.
                                defaultDeviceIds.remove(Long.valueOf(oldDevice.getId()));
                            }
                        }
                    }
                }
                else {
                    // Errors are added by the validator itself. A device that fails validation
                    // does not count toward hasEmail.
                    if (deviceValidator.validateDevice(header, value, row)) {
                        // Device validator will add the errors if necessary.
                        // This is to track whether we are still adding at least one email.
                        if (deviceName.getType() == DeviceType.EMAIL) {
                            hasEmail = true;
                        }
                    }
                }
            }
            else if (header.getType() == HeaderType.CUSTOM_FIELD) {
                // This runs even for null values, so required custom fields that are blank are
                // reported.
                validateCustomField(header, value, row);
            }
        }
        if (isNew) {
            // A new user must get at least one valid email device from this row.
            if (!hasEmail) {
                // Add if there hasn't been at least one.
                String error = errors.formatMessage(LogMessages.IMPORT_JOB_MISSING_EMAIL);
                errors.add(row, error, null, ErrorClassification.ERROR);
            }
        }
        if (loadedUser != null) {
            // Example: a user with emergency devices in columns A and B, both left blank, ends
            // with an empty list. That is rejected because the user would keep devices but have no
            // default among them.
            if (hadDefaultDevices && loadedUser.getOwnedDevices().size() > 0 && defaultDeviceIds.isEmpty()) {
                String error = errors.formatMessage(LogMessages.IMPORT_JOB_CANNOT_REMOVE_LAST_DEFAULT);
                errors.add(row, error, null, ErrorClassification.ERROR);
            }
        }
    }


    /**
     * Ensures that the passed in user can be deleted.
     * @param row
     * @param user
     */
    void validateDelete(long row, Person user) {
        // Deleting an unknown user is an error, never a no-op.
        if (user == null) {
            // Can't delete someone who doesn't exist.
            String error = errors.formatMessage(LogMessages.IMPORT_JOB_DELETE_INEXISTENT_USER);
            errors.add(row, error, null, ErrorClassification.ERROR);
            return;
        }

        // Checks for super admin:
        if (user.isSuperAdmin()) {
            // A count of at most 1 means this user is the only super admin left.
            boolean tooFewSuperAdmins = roleLookup.getSuperAdminCount() <= 1;

            if (tooFewSuperAdmins) {
                // Cannot delete the last super admin
                String error = errors.formatMessage(LogMessages.IMPORT_JOB_DELETE_LAST_SUPER_ADMIN);
                errors.add(row, error, null, ErrorClassification.ERROR);
            }
        }

        // Check for company admin:
        if (user.isCompanyAdmin()) {
            // This is the same rule as for super admins, applied to company admins. A user holding
            // both roles can get both errors.
            boolean tooFewCompanyAdmins = roleLookup.getCompanyAdminCount() <= 1;

            if (tooFewCompanyAdmins) {
                // Cannot delete the last company admin
                String error = errors.formatMessage(LogMessages.IMPORT_JOB_DELETE_LAST_COMPANY_ADMIN);
                errors.add(row, error, null, ErrorClassification.ERROR);
            }
        }

        // Check for supervisor:
        boolean deletingSupervisorWithOnlyOneSupervisor = false;
        for (Group g : user.getCoveragesSupervised()) {
            // One covered group where this user is the sole supervisor is enough to block the
            // delete.
            if (g.getSupervisors().size() <= 1) {
                deletingSupervisorWithOnlyOneSupervisor = true;
                break;
            }
        }
        if (deletingSupervisorWithOnlyOneSupervisor) {
            // Cannot delete a supervisor which is the only supervisor for some group
            String error = errors.formatMessage(LogMessages.IMPORT_JOB_DELETE_LAST_SUPERVISOR_FOR_GROUP);
            errors.add(row, error, null, ErrorClassification.ERROR);
        }
    }

    /**
     * Checks whether the language name is non-null, and is in the list of available languages
     * @param value
     * @param row
     * @return True if the language name is valid, otherwise false
     */
    boolean validateLanguage(String value, long row) {
        if (StringUtils.isBlank(value)) {
            String error = errors.formatMessage(LogMessages.IMPORT_JOB_MISSING_LANGUAGE);
            errors.add(row, error, HeaderType.LANGUAGE.getExternalForm(), ErrorClassification.ERROR);
            return false;
        }

        // Search for a valid language that matches.
        for (String languageName : availableLanguages) {
            // Matching ignores case. The first match ends the search.
            if (languageName.equalsIgnoreCase(value)){
                return true;
            }
        }

        String error = errors.formatMessage(LogMessages.IMPORT_JOB_INVALID_LANGUAGE, value);
        errors.add(row, error, HeaderType.LANGUAGE.getExternalForm(), ErrorClassification.ERROR);
        return false;
    }

    /**
     * Checks whether the role values specified are non-null, exist, can be assigned by the importing user,
     * and, for an existing user, whether the roles being added or removed may be changed.
     *
     * @param existingUser
     * @param roles
     * @param row
     * @return True if role is valid, otherwise false
     */
    boolean validateRoles(Person existingUser, List<String> roles, long row) {
        if (roles == null || roles.isEmpty()) {
            String error = errors.formatMessage(LogMessages.IMPORT_JOB_MISSING_ROLE);
            errors.add(row, error, HeaderType.ROLE.getExternalForm(), ErrorClassification.ERROR);
            return false;
        }

        boolean isNewUser = (existingUser == null);

        // If trying to update a company or super admin, error
        if (!isNewUser){
            // An existing company or super admin fails here, and the row gets an error.
            if (existingUser.isCompanyAdmin() || existingUser.isSuperAdmin()){
                String error = errors.formatMessage(LogMessages.IMPORT_JOB_UNAUTH_ASSIGN_ROLE,
                        StringUtils.join(roles, listDelimiter));
                errors.add(row, error, HeaderType.ROLE.getExternalForm(), ErrorClassification.ERROR);
                return false;
            }
        }

        boolean isValid = true;

        // The company-admin role is handled apart from the normal role checks below.
        String companyAdminRoleName = roleLookup.getCompanyAdminRoleName();

        // Check that this is a (valid) role.
        int foundRoles = 0;

        // Create all lower case versions of the various roles for comparison.
        // These tests *should* be case insensitive.
        Set<String> availableRolesLower = new TreeSet<String>();
        // Both role sets are lowercased so that every comparison below ignores case.
        for (String role : availableRoles){
            availableRolesLower.add(role.toLowerCase());
        }

        Set<String> assignableRolesLower = new TreeSet<String>();
        for (String role : assignableRoles){
            assignableRolesLower.add(role.toLowerCase());
        }
        
        for (String role : roles) {
            // Blank items from the delimited list are ignored and do not count as roles.
            if (StringUtils.isBlank(role)) {
                continue;
            }
            // Special case errors:
            if (role.equalsIgnoreCase(companyAdminRoleName)){
                // The company-admin role is accepted only for a user who already has it. Anyone
                // else rejects the whole role list at once.
                if (isNewUser || !existingUser.isCompanyAdmin()){ // New user or not promoted user.
                    // Cannot assign the company admin role.
                    String error = errors.formatMessage(LogMessages.IMPORT_JOB_CANNOT_ADD_RESTRICTED_ROLE, role);
                    errors.add(row, error, HeaderType.ROLE.getExternalForm(), ErrorClassification.ERROR);
                    return false;
                }

                foundRoles++;
            }
            
            // Proceed with normal validation.
            if (!role.equalsIgnoreCase(companyAdminRoleName)) {
                if (!availableRolesLower.contains(role.toLowerCase())) {
                    String error = errors.formatMessage(LogMessages.IMPORT_JOB_ROLE_DOES_NOT_EXIST, role);
                    errors.add(row, error, HeaderType.ROLE.getExternalForm(), ErrorClassification.ERROR);
                    isValid = false;
                } else {
                    // The role exists:
                    
                    if (isNewUser && !assignableRolesLower.contains(role.toLowerCase())) {
                        // The user doesn't have permission / authority to assign users of this role.
                        String error = errors.formatMessage(LogMessages.IMPORT_JOB_UNAUTH_ASSIGN_ROLE, role);
                        errors.add(row, error, HeaderType.ROLE.getExternalForm(), ErrorClassification.ERROR);
                        isValid = false;
                    } else {
                        // We found at least one role among the ones being assigned.
                        foundRoles++;
                    }
                }
            }
        }

        // A list made up only of blank, unknown or unassignable roles ends up here.
        if (foundRoles < 1) {
            // There was no valid role passed in.
            String error = errors.formatMessage(LogMessages.IMPORT_JOB_MISSING_ROLE);
            errors.add(row, error, HeaderType.ROLE.getExternalForm(), ErrorClassification.ERROR);
            isValid = false;
        }

        // The added/removed diff is only worth computing when at least one usable role was found.
        if (foundRoles > 0 && !isNewUser) {
            // At least one valid role was passed:
            // Get existing roles:
            Set<String> usersGroupsLower = new TreeSet<String>();

            // Group membership validation.
            for (AdministrativeGroup group : existingUser.getAdministrativeGroups()) {
                String groupName = group.getName();
                usersGroupsLower.add(groupName.toLowerCase());
            }
            
            // Get a set of the groups being assigned a member:
            Set<String> rolesBeingAssignedLower = new TreeSet<String>();
            for (String role : roles){
                // Only include roles that exist.
                if (availableRolesLower.contains(role.toLowerCase()))
                    rolesBeingAssignedLower.add(role.toLowerCase());
            }

            // Can we remove the user from the roles not being assigned?
            isValid = isValid & validateRolesBeingRemovedFromExistingUser(
                            usersGroupsLower, assignableRolesLower, rolesBeingAssignedLower, row);

            // Can this person be in the groups being added?
            isValid = isValid & validateRolesBeingAssignedToExistingUser(
                            usersGroupsLower, assignableRolesLower, rolesBeingAssignedLower, row);
        }

        return isValid;
    }

    /**
     * Produces errors for roles being added to an existing user that the importing user cannot assign.
     * @param usersCurrentRoles
     * @param rolesWeCanAssign
     * @param rolesWeAreAssigning
     * @param row
     * @return True if all roles being added are allowed to be added, otherwise false.
     */
    boolean validateRolesBeingAssignedToExistingUser(
            Set<String> usersCurrentRoles, Set<String> rolesWeCanAssign, Set<String> rolesWeAreAssigning, long row) {

        boolean isValid = true;
        
        // Added roles are the new set minus the current set. Example: current {a,b}, assigning
        // {b,c}, assignable {b}. Added is {c}, and {c} is not allowed.
        Set<String> rolesBeingAdded = new TreeSet<String>(rolesWeAreAssigning);
        rolesBeingAdded.removeAll(usersCurrentRoles);
        Set<String> rolesNotAllowedToAdd = new TreeSet<String>(rolesBeingAdded);
        rolesNotAllowedToAdd.removeAll(rolesWeCanAssign);


        if (rolesNotAllowedToAdd.size() > 0){
            for (String role : rolesNotAllowedToAdd){
                String error = errors.formatMessage(LogMessages.IMPORT_JOB_UNAUTH_ASSIGN_ROLE, role);
                errors.add(row, error, HeaderType.ROLE.getExternalForm(), ErrorClassification.ERROR);
                isValid = false;
            }
        }
        
        return isValid;
    }

    /**
     * Produces errors for roles being removed from an existing user that the importing user cannot assign.
     * @param usersCurrentRoles
     * @param rolesWeCanAssign
     * @param rolesWeAreAssigning
     * @param row
     * @return True if all roles being deleted are allowed to be deleted, otherwise false.
     */

    boolean validateRolesBeingRemovedFromExistingUser(
            Set<String> usersCurrentRoles, Set<String> rolesWeCanAssign, Set<String> rolesWeAreAssigning, long row) {
        boolean isValid = true;

        // Removed roles are the current set minus the new set. Continuing the example, removed is
        // {a}, and since a is not assignable, removing it is not allowed.
        Set<String> rolesBeingRemoved = new TreeSet<String>(usersCurrentRoles);
        rolesBeingRemoved.removeAll(rolesWeAreAssigning);
        Set<String> rolesNotAllowedToRemove = new TreeSet<String>(rolesBeingRemoved);
        rolesNotAllowedToRemove.removeAll(rolesWeCanAssign);


        if (rolesNotAllowedToRemove.size() > 0){
            for (String role : rolesNotAllowedToRemove){
                String error = errors.formatMessage(LogMessages.IMPORT_JOB_UNAUTH_REMOVE_ROLE, role);
                errors.add(row, error, HeaderType.ROLE.getExternalForm(), ErrorClassification.ERROR);
                isValid = false;
            }
        }
        
        return isValid;
    }



    /**
     * Checks whether the site value specified is non-null and valid
     * @param value
     * @param row
     * @return True if the site is not null and in the collection of site names, otherwise false
     */
    boolean validateSite(String value, long row) {
        if (StringUtils.isBlank(value)) {
            String error = errors.formatMessage(LogMessages.IMPORT_JOB_MISSING_SITE);
            errors.add(row, error, HeaderType.SITE.getExternalForm(), ErrorClassification.ERROR);
            return false;
        } 

        // Site names match ignoring case. The value is not trimmed first.
        for (String siteName : availableSites) {
            if (siteName.equalsIgnoreCase(value)) {
                return true;
            }
        }
        
        // Compared site names, and there was no match.
        String error = errors.formatMessage(LogMessages.IMPORT_JOB_SITE_DOES_NOT_EXIST, value);
        errors.add(row, error, HeaderType.SITE.getExternalForm(), ErrorClassification.ERROR);
        return false;
    }

    /**
     * Checks whether the timezone value specified is non-null and valid
     * @param value
     * @param row
     * @return True if the timezone is not null and in the collection of timezone names, otherwise false
     */
    boolean validateTimezone(String value, long row) {
        if (StringUtils.isBlank(value)) {
            String error = errors.formatMessage(LogMessages.IMPORT_JOB_MISSING_TIMEZONE);
            errors.add(row, error, HeaderType.TIMEZONE.getExternalForm(), ErrorClassification.ERROR);
            return false;
        } else {
            // Timezone ids match ignoring case against the configured set.
            for (String timeZone : availableTimezones) {
                if (timeZone.equalsIgnoreCase(value)) {
                    return true;
                }
            }
            // Compared timezone IDs, and there was no match.
            String error = errors.formatMessage(LogMessages.IMPORT_JOB_INVALID_TIMEZONE, value);
            errors.add(row, error, HeaderType.TIMEZONE.getExternalForm(), ErrorClassification.ERROR);
            return false;
        }
    }

    /**
     * Adds a missing value error to the error collection
     *
     * @param headerName The name of the column in which the value is missing
     * @param rowNumber  The row number on which the value is missing
     */
    private void addMissingValueError(final String headerName, final long rowNumber) {
        String error = errors.formatMessage(LogMessages.IMPORT_JOB_MISSING_VALUE);
        errors.add(rowNumber, error, headerName, ErrorClassification.ERROR);
    }

    /**
     * Validate the given row token
     * Adds a missing value error if the row token is null, empty, or blank
     *
     * @param type     The import header type for the row token
     * @param rowToken The value  that was read in from the token
     * @param rowNum   The row number that is being read on
     * @return True if the row token is not null, empty, or blank, otherwise false
     */
    private boolean validateValuePresent(final HeaderType type, final String rowToken, final long rowNum) {
        // Check to see if the token has a value
        if (StringUtils.isBlank(rowToken)) {
            addMissingValueError(type.getExternalForm(), rowNum);
            return false;
        }
        return true;
    }
    // end validateValuePresent().
}
