/*
 * Checks UserValidator by calling each validate method directly and reading back the status, the
 * field id and the message keys of the ValidationResult it returns. The keys helper turns a result
 * into the ordered list of its message keys, so one assertEquals checks both which messages were
 * raised and that there were no others. The three tests share one validator and need no call
 * order.
 */
package com.mitebex.apex.services.validatiion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResult.Status;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class UserValidatorTest {

    private final UserValidator validator = new UserValidator();

    /**
     * Keeps the order of the messages, so a list with one key also proves that the validator
     * stopped after its first failed check.
     */
    private static List<ValidationMessageKey> keys(ValidationResult result) {
        return result.getMessages().stream().map(ValidationResult.Message::getKey).collect(java.util.stream.Collectors.toList());
    }

    @Test
    void userIdIsCheckedForLengthThenCharacters() {
        // A dot and a plus sign pass, and a successful result still carries the user-id field id.
        ValidationResult ok = validator.validateUserId("jane.doe+ops", true);
        assertEquals(Status.SUCCESS, ok.getStatus());
        assertEquals(UserValidator.USER_ID_FIELD_ID, ok.getId());

        ValidationResult pipe = validator.validateUserId("jane|doe", true);
        assertEquals(Status.ERROR, pipe.getStatus());
        assertEquals(List.of(ValidationMessageKey.USER_ID_WITH_SPL_CHAR), keys(pipe));

        // A space is not an error but a WARNING with the email-initiation key, so callers must not
        // treat every non-success as a rejection.
        ValidationResult blank = validator.validateUserId("jane doe", true);
        assertEquals(Status.WARNING, blank.getStatus());
        assertEquals(List.of(ValidationMessageKey.EMAIL_INITIATION_CHECK), keys(blank));

        // Two spaces give the required-field key rather than the space warning, so input that is
        // only whitespace counts as empty before any character check runs.
        assertEquals(List.of(ValidationMessageKey.IS_REQUIRED_FIELD), keys(validator.validateUserId("  ", true)));

        // The limit is inclusive: 101 characters fail with the argument "100", and exactly 100
        // pass.
        ValidationResult tooLong = validator.validateUserId("x".repeat(101), true);
        assertEquals(List.of(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH), keys(tooLong));
        assertEquals(List.of("100"), tooLong.getMessages().get(0).getArguments());
        assertTrue(validator.validateUserId("x".repeat(100), true).isSuccess());
    }

    @Test
    void phoneLoginMustBeAPositiveNumberWhenGiven() {
        // Leading zeros are allowed, because "0042" passes as a positive number.
        assertTrue(validator.validatePhoneLoginName("0042", true).isSuccess());
        assertEquals(List.of(ValidationMessageKey.MUST_BE_POSITIVE_INTEGER), keys(validator.validatePhoneLoginName("12a", true)));
        // An empty name is accepted only because the second argument is false.
        assertTrue(validator.validatePhoneLoginName("", false).isSuccess());
        assertTrue(validator.validatePhoneLoginPassword(null, false).isSuccess());
        // A value of only zeros is rejected even when the field is optional, since it is not
        // positive; 31 digits exceed the length limit.
        assertEquals(List.of(ValidationMessageKey.MUST_BE_POSITIVE_INTEGER), keys(validator.validatePhoneLoginPassword("0000", false)));
        assertEquals(List.of(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH),
            keys(validator.validatePhoneLoginPassword("1".repeat(31), false)));
    }

    @Test
    void passwordsRolesAndLdapServer() {
        // With a null confirmation this two-argument form succeeds.
        assertTrue(validator.validateWebLoginConfirmPassword("Secret1", null).isSuccess());
        // The three-argument form reports under the id it is given, and the comparison is
        // case-sensitive, so "Secret1" and "secret1" do not match.
        ValidationResult mismatch = validator.validateWebLoginConfirmPassword("confirm", "Secret1", "secret1");
        assertEquals("confirm", mismatch.getId());
        assertEquals(List.of(ValidationMessageKey.PASSWORD_VALUES_DO_NOT_MATCH), keys(mismatch));

        // An empty role list fails when roles are required, while null passes when they are not.
        assertEquals(List.of(ValidationMessageKey.ROLES_REQUIRED), keys(validator.validateRoles(Collections.emptyList(), true)));
        assertTrue(validator.validateRoles(null, false).isSuccess());
        assertTrue(validator.validateRoles(Arrays.asList(1L), true).isSuccess());

        // A missing LDAP server is an error only when the server is required.
        assertTrue(validator.validateLDAPServer(null, true).isError());
        assertTrue(validator.validateLDAPServer(null, false).isSuccess());
    }
}
