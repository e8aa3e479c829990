/*
 * Describes an object that records the outcome of a single authentication attempt: who was
 * resolved, under which usernames, what result type and message were produced, and several status
 * flags. The string constants are the fixed user-facing messages for those outcomes. Each value is
 * paired with a getter and setter, except for the deleted-trial flag, which is read-only. The
 * interface holds no state of its own and imposes no call order, so an implementation decides what
 * an unset value returns.
 */
package com.mitebex.apex.model;

/**
 * Interface for setting and retrieving authentication data.
 *
 */
public interface Authentication
{
    /**
     * Every field in an interface is implicitly public, static and final, so these messages are
     * compile-time constants shared by all implementations.
     */
    String MSG_INVALID_USERNAME_PASSWORD = "Invalid username or password.";
    String MSG_UNKNOWN_USER = "Username not present in the system.";
    String MSG_SAML_NATIVE_USER = "User does not have SAML login permission.";
    String MSG_LOCKED_OUT_COUNT_RESET = "Locked out count for this account is reset.";
    String MSG_LOCKED_OUT_USER = "This account has been locked out.  Please Contact your quabeLor Administrator for help.";

    String MSG_LDAP_CONNECTION_ERROR = "Unable to contact the LDAP server for authentication. Please contact your quabeLor Administrator.";
    String MSG_INACTIVE_USER = "Your Account is not active. For details, contact your quabeLor Administrator. ";
    String MSG_INACTIVE_ORGANIZATION = "Your Company is not active. For details, contact your quabeLor Administrator. ";
    String MSG_TERMINATED_ORGANIZATION = "Your company is not Active. Only super admins can log in. ";
    String MSG_TERMINATED_TRIAL_ORGANIZATION = "Your quabeLor trial has expired - contact us to extend your trial or learn about upgrading.";
    String MSG_MAINTENANCE_ORGANIZATION = "Your company is not Active. Only super admins and company administrators can log in. ";
    String MSG_STATE_ORGANIZATION = "Your company is not Active. Only company administrators and developers can log in. ";
    String MSG_INACTIVE_SITE = "Your Site is not active. For details, contact your quabeLor Administrator. ";
    String MSG_NOACCESS = "This account is not permitted to access quabeLor. Please contact your quabeLor Administrator. ";
    String MSG_SUCCESS = "Authentication was successful.";
    String MSG_MOBILE_GATEWAY_NOACCESS = "This account is not permitted to access Mobile Gateway. Please contact your quabeLor Administrator. ";
    String MSG_INVALID_ORGANIZATION = "Company does not exist. Please contact your quabeLor Administrator. ";
    String MSG_SSO_NOT_ALLOWED = "Company is not enabled for SSO Authentication. Please contact your quabeLor Administrator. ";
    String MSG_MISSING_CHANGE_PASSWORD_PERMISSION = "Your password has expired and you do not have the required permission to change it. Please contact your quabeLor Administrator. ";
    /**
     * The 100-character figure exists only in this text; nothing in this interface checks a login
     * ID's length.
     */
    String MSG_LOGIN_ID_TOO_LONG = "The Login ID cannot exceed 100 characters";
    String MSG_COOKIES_NOT_ENABLED = "Please enable cookies and try again.";
    String MSG_MISSING_PERMISSION_SUDO = "This account is not permitted to sign in as another User. Please contact your quabeLor Administrator.";
    /**
     * This message contains a %s placeholder, so it must be formatted with one argument, such as
     * String.format(MSG_SAML_NOT_ALLOWED, companyName), before display; otherwise the literal %s
     * appears.
     */
    String MSG_SAML_NOT_ALLOWED = "Failed to verify SAML request for company %s";
    String MSG_SAML_USER_GOING_NATIVE = "Login denied to SAML user.";
    String MSG_SAML_MISMATCH_USER_ID = "No matching SAML attribute value for quabeLor User ID.";
    String MSG_RESET_REQUESTED_FOR_SAML = "quabeLor passwords cannot be reset for organizations using SAML.";
    String MSG_RESET_REQUESTED = "A password reset has been requested.";
    String MSG_RESET_REQUESTED_NO_RECIPIENTS = "A password reset has been requested but nobody could be notified.";
    String MSG_RESET_REQUESTED_NOTIFY_SUPERVISOR = "A password reset has been requested by a user with no notifiable devices. Their supervisor has been notified.";
    String MSG_DELETED_EXPIRED_TRIAL_LOGIN_ATTEMPT = "The company you are trying to log into was deleted.";

     // Authenticated Person
    Person getAuthenticatedPerson();
    void setAuthenticatedPerson( Person person );

    // Authentication Message
    String getAuthenticationMessage();
    void setAuthenticationMessage( String message );

    // Attempted Username
    String getAttemptedUsername();
    void setAttemptedUsername( String username );

    // Authentication Result
    AuthenticationResultType getAuthenticationResult();
    void setAuthenticationResult( AuthenticationResultType result );

    // Authenticated Person ID
    long getAuthenticatedPersonId();
    void setAuthenticatedPersonId( long id );

    String getSudoUsername();
    void setSudoUsername( String sudoUsername );

    boolean isLockOutReset();
    void setLockOutReset(boolean lockOutReset);

    void setHasUserCredentialExpired(boolean hasUserCredentialExpired);
    /**
     * The getter uses a has prefix rather than is or get, so JavaBeans-style introspection will
     * not pair it with this setter as one property.
     */
    boolean hasUserCredentialExpired();

    /**
     * No setter is declared here, so only the implementing class determines this value.
     */
    boolean isViralTrialOrgDeleted();
}
