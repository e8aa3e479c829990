/*
 * Validates user-form fields and returns one ValidationResult per field, tagged with the field id
 * that the result reports under. Most text fields go through a shared length check, which reports
 * a required-field error first and a max-length error otherwise. Some validators then add a second
 * check once the length check passes: the user id gets a character-set check, and phone login
 * values must be positive integers. Password confirmation compares two values, while the LDAP
 * server and roles checks only test for presence.
 */
package com.mitebex.apex.services.validatiion;

import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserValidator implements Serializable {

    private static final long serialVersionUID = -6283360824055382787L;


    public static final String EMAIL_INITIATION_CHECK_REGEX = "^[a-zA-Z0-9_\\/\\.\\-\\+\\$]+$";
    
    /**
     * A user id containing this character gets ERROR from the character check, where other
     * disallowed characters get only WARNING.
     */
    public static final String USER_ID_WITH_SPL_CHAR = "|";

    /**
     * These limits feed the length checks and are also passed as the message argument; a
     * 31-character web password, for example, fails with the argument "30".
     */
    public static final int USER_ID_MAX_CHARS_LENGTH = 100;
    public static final int FIRST_NAME_MAX_CHARS_LENGTH = 100;
    public static final int LAST_NAME_MAX_CHARS_LENGTH = 100;
    public static final int WEB_LOGIN_MAX_CHARS_LENGTH = 100;
    public static final int WEB_LOGIN_PASSWORD_MAX_CHARS_LENGTH = 30;
    public static final int PHONE_LOGIN_MAX_CHARS_LENGTH = 30;
    public static final int PHONE_LOGIN_PASSWORD_MAX_CHARS_LENGTH = 30;


    public static final String LDAP_SERVER_FIELD_ID = "LDAPServer";

    public static final String USER_ID_FIELD_ID = "userId";

    public static final String FIRST_NAME_FIELD_ID = "firstName";

    public static final String LAST_NAME_FIELD_ID = "lastName";

    public static final String WEB_LOGIN_FIELD_ID = "webLogin";

    /**
     * Shares the string "newPassword" with the phone password id, so web and phone password
     * results report under the same id.
     */
    public static final String WEB_LOGIN_PASSWORD_FIELD_ID = "newPassword";

    /**
     * Shares "verifyNewPassword" with the phone confirm id.
     */
    public static final String WEB_LOGIN_CONFIRM_PASSWORD_FIELD_ID = "verifyNewPassword";

    public static final String WEB_LOGIN_OLD_PASSWORD_FIELD_ID = "oldPassword";

    public static final String PHONE_LOGIN_FIELD_ID = "phoneLogin";

    public static final String PHONE_LOGIN_PASSWORD_FIELD_ID = "newPassword";

    public static final String PHONE_LOGIN_CONFIRM_PASSWORD_FIELD_ID = "verifyNewPassword";

    public static final String SITE_FIELD_ID = "site";

    public static final String LANGUAGE_FIELD_ID = "language";

    public static final String TIMEZONE_FIELD_ID = "timezone";

    public static final String ROLES_FIELD_ID = "roles";

    public ValidationResult validateLDAPServer(Long ldapServer, boolean checkRequired) {
        ValidationResult result = new ValidationResult(LDAP_SERVER_FIELD_ID);

        // The value is only tested for presence; with checkRequired false, a null server yields a
        // result with no message.
        if (ldapServer == null && checkRequired) {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
        }

        return result;
    }


    public ValidationResult validateUserId(String userId, boolean checkRequired) {
        // The character check runs only when the length check added no error and the id is
        // non-null, and its result replaces the length result rather than merging with it.
        ValidationResult result = validateFieldLength(USER_ID_FIELD_ID, USER_ID_MAX_CHARS_LENGTH, userId, checkRequired);
        if(!result.isError() && userId != null) {
            result = validateAllowedCharacters(userId);
        }
        return result;
    }
    
    /**
     * Returns ERROR when the id contains '|', WARNING for any other character outside the pattern,
     * and SUCCESS otherwise. Called with a null userId this would throw, so callers reach it only
     * with a non-null id after the length check reports no error.
     */
    private ValidationResult validateAllowedCharacters(String userId) {
    	// matches tests the whole string against the pattern, so a single stray character anywhere
    	// sends the id into the error or warning branch.
    	if(!userId.matches(UserValidator.EMAIL_INITIATION_CHECK_REGEX)) {
            //Shows ERROR if the character '|' is in userId, otherwise it shows WARNING
    		if(userId.contains(UserValidator.USER_ID_WITH_SPL_CHAR)) {
            	return new ValidationResult.Builder()
            		.id(USER_ID_FIELD_ID)
            		.status(ValidationResult.Status.ERROR)
            		.key(ValidationMessageKey.USER_ID_WITH_SPL_CHAR)
            		.build();
            }
    		else {
	    		return new ValidationResult.Builder()
	        		.id(USER_ID_FIELD_ID)
	        		.status(ValidationResult.Status.WARNING)
	        		.key(ValidationMessageKey.EMAIL_INITIATION_CHECK)
	        		.build();
            }
    	}
    	
    	// The success result still carries the EMAIL_INITIATION_CHECK key alongside the SUCCESS
    	// status.
    	return new ValidationResult.Builder()
    		.id(USER_ID_FIELD_ID)
    		.status(ValidationResult.Status.SUCCESS)
    		.key(ValidationMessageKey.EMAIL_INITIATION_CHECK)
    		.build();
    }

    public ValidationResult validateFirstName(String firstName, boolean checkRequired) {
        return validateFieldLength(FIRST_NAME_FIELD_ID, FIRST_NAME_MAX_CHARS_LENGTH, firstName, checkRequired);
    }

    public ValidationResult validateLastName(String lastName, boolean checkRequired) {
        return validateFieldLength(LAST_NAME_FIELD_ID, LAST_NAME_MAX_CHARS_LENGTH, lastName, checkRequired);
    }

    public ValidationResult validateWebLoginName(String webLogin, boolean checkRequired) {
        return validateFieldLength(WEB_LOGIN_FIELD_ID, WEB_LOGIN_MAX_CHARS_LENGTH, webLogin, checkRequired);
    }

    public ValidationResult validateWebLoginPassword(String password, boolean checkRequired) {
        return validateFieldLength(WEB_LOGIN_PASSWORD_FIELD_ID, WEB_LOGIN_PASSWORD_MAX_CHARS_LENGTH, password, checkRequired);
    }

    public ValidationResult validateWebLoginConfirmPassword(String password, String confirmPassword) {
        return validateFieldMatch(WEB_LOGIN_CONFIRM_PASSWORD_FIELD_ID, password, confirmPassword);
    }

    /**
     * Same comparison as the overload above, but the caller picks the id that the result reports
     * under.
     */
    public ValidationResult validateWebLoginConfirmPassword(String fieldId, String password, String confirmPassword) {
        return validateFieldMatch(fieldId, password, confirmPassword);
    }

    public ValidationResult validateWebLoginOldPassword(String password, boolean checkRequired) {
        return validateFieldLength(WEB_LOGIN_OLD_PASSWORD_FIELD_ID, WEB_LOGIN_PASSWORD_MAX_CHARS_LENGTH, password, checkRequired);
    }

    public ValidationResult validatePhoneLoginName(String phoneLogin, boolean checkRequired) {
        ValidationResult result = validateFieldLength(PHONE_LOGIN_FIELD_ID, PHONE_LOGIN_MAX_CHARS_LENGTH, phoneLogin, checkRequired);

        // The digit check runs only when the length check fully succeeded and a value was given,
        // so an empty value that is not required passes.
        if (result.isSuccess() && !ValidationHelper.isEmpty(phoneLogin) && !ValidationHelper.isPositiveInteger(phoneLogin)) {
            result.addErrorMessage(ValidationMessageKey.MUST_BE_POSITIVE_INTEGER);
        }

        return result;
    }

    public ValidationResult validatePhoneLoginPassword(String phoneLoginPassword, boolean checkRequired) {
        ValidationResult result = validateFieldLength(PHONE_LOGIN_PASSWORD_FIELD_ID, PHONE_LOGIN_PASSWORD_MAX_CHARS_LENGTH, phoneLoginPassword, checkRequired);

        // Same rule as the phone login: a non-empty value within 30 characters must also be a
        // positive integer, so "12a4" passes the length check and then gets
        // MUST_BE_POSITIVE_INTEGER.
        if (result.isSuccess() && !ValidationHelper.isEmpty(phoneLoginPassword) && !ValidationHelper.isPositiveInteger(phoneLoginPassword)) {
            result.addErrorMessage(ValidationMessageKey.MUST_BE_POSITIVE_INTEGER);
        }

        return result;
    }

    public ValidationResult validatePhoneLoginConfirmPassword(String password, String confirmPassword) {
        return validateFieldMatch(PHONE_LOGIN_CONFIRM_PASSWORD_FIELD_ID, password, confirmPassword);
    }

    public ValidationResult validateRoles(List<Long> roles, boolean checkRequired) {
        ValidationResult result = new ValidationResult(ROLES_FIELD_ID);

        // A null list and an empty list are treated alike, and neither is an error unless
        // checkRequired is set.
        if (checkRequired && (roles == null || roles.isEmpty())) {
            result.addErrorMessage(ValidationMessageKey.ROLES_REQUIRED);
        }

        return result;
    }

    private ValidationResult validateFieldLength(String fieldId, int fieldMaxLength, String value, boolean checkRequired) {
        ValidationResult result = new ValidationResult(fieldId);

        // Because of the else-if, an empty required value gets only IS_REQUIRED_FIELD and is never
        // also checked for length.
        if (checkRequired && ValidationHelper.isEmpty(value)) {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
        }
        else if (ValidationHelper.isExceedMaxChars(value, fieldMaxLength)) {
            List<String> args = new ArrayList<String>();
            // The limit is passed as a string message argument, for example "100" for a first
            // name.
            args.add(String.valueOf(fieldMaxLength));

            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
        }

        return result;
    }

    private ValidationResult validateFieldMatch(String fieldId, String value, String confirmValue) {
        ValidationResult result = new ValidationResult(fieldId);

        // The values are compared only when both are non-null, so a null on either side adds no
        // message; two equal strings, or "abc" against "abd", are the cases that actually get
        // compared.
        if (value != null && confirmValue != null && !value.equals(confirmValue)) {
            result.addErrorMessage(ValidationMessageKey.PASSWORD_VALUES_DO_NOT_MATCH);
        }

        return result;
    }

}
