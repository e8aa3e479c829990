package com.quabelor.reb.client.validation;

/**
 * Keys of the messages a validation reports; the client looks up the text of each key in its
 * message bundle and fills in the arguments of the result.
 */
public enum ValidationMessageKey {
  /**
   * A new key also needs its text in the client's message bundle.
   */
  IS_REQUIRED_FIELD,
  EXCEEDED_MAX_CHARS_LENGTH,
  MUST_BE_POSITIVE_INTEGER,
  PASSWORD_VALUES_DO_NOT_MATCH,
  ROLES_REQUIRED,
  EMAIL_INITIATION_CHECK,
  USER_ID_WITH_SPL_CHAR,
  EVENT_DOMAIN_DOES_NOT_EXIST,
  INVALID_PHONE_NUMBER
}
