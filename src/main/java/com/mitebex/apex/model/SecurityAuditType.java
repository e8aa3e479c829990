package com.mitebex.apex.model;

/** What a security audit record is about: the kind of login, or a password reset. */
public enum SecurityAuditType {
  /**
   * AUTHENTICATION and the other *_AUTHENTICATION constants name kinds of login.
   */
  AUTHENTICATION,
  URL_ALIAS_AUTHENTICATION,
  SAML_AUTHENTICATION,
  SUDO_AUTHENTICATION,
  WEB_SERVICE_AUTHENTICATION,
  PASSWORD_RESET_AUTHENTICATION,
  /**
   * The reset itself, as opposed to the login made for one.
   */
  PASSWORD_RESET
}
