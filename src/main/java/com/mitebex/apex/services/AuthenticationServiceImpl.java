/*
 * Authenticates users who log in through the web (password, URL alias, SSO, SAML, sudo, or after a
 * password reset), by phone, or as web-service users. It also runs the forgot-password flow: it
 * issues a reset, notifies the user or their supervisors, and checks email or SMS tokens. Most
 * login methods first resolve the organization and return early with an audited failure if it does
 * not exist. Next they delegate credential checks to the person or web-service-user DAO, then
 * apply account and organization state rules to produce a message. When the organization has
 * auditing enabled, they write a security audit and report the login event. All collaborators are
 * injected through setters and must be set before any method runs.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.dao.PasswordResetDAO;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.SecurityAuditDAO;
import com.mitebex.apex.dao.WebServiceUserDAO;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.Authentication;
import com.mitebex.apex.model.AuthenticationImpl;
import com.mitebex.apex.model.AuthenticationResultType;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.PasswordReset;
import com.mitebex.apex.model.PasswordResetRequestResult;
import com.mitebex.apex.model.PasswordResetRequestResultImpl;
import com.mitebex.apex.model.PasswordResetValidationResult;
import com.mitebex.apex.model.PasswordResetValidationResult.ResultType;
import com.mitebex.apex.model.PasswordResetValidationResultImpl;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.SecurityAudit;
import com.mitebex.apex.model.SecurityAuditImpl;
import com.mitebex.apex.model.SecurityAuditType;
import com.mitebex.apex.model.WebServiceAuthentication;
import com.mitebex.apex.model.WebServiceAuthenticationImpl;
import com.mitebex.apex.model.WebServiceUser;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.location.OrgLDAP;
import com.mitebex.apex.model.location.OrgLDAPImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.DurationDisplayType;
import com.mitebex.apex.services.alias.URLAliasService;
import com.mitebex.apex.services.view.AuthenticationService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.SubscriptionService;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.deploy.OptionHandling;
import com.quabelor.reb.client.deploy.Recipients;
import com.quabelor.reb.client.properties.Translation;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.properties.value.TextPropertyValue;
import com.quabelor.reb.client.system.SystemMessagePanel;
import com.quabelor.reb.client.system.SystemMessageType;
import com.quabelor.reb.client.system.SystemPanelSection;
import com.quabelor.reb.client.system.SystemPanelSectionItem;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.NullUtil;
import com.quabelor.reb.services.analytics.TotangoService;
import com.quabelor.reb.services.deploy.ApplicationMessageDeliveryService;
import com.quabelor.reb.services.deploy.ApplicationMessageHeader;
import com.quabelor.reb.services.panel.MessagePanelService;
import com.quabelor.reb.services.registration.RegistrationTrialDAO;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only collaborator references and no per-request state. Each call builds its own
 * Authentication or result object and returns it.
 */
public class AuthenticationServiceImpl implements AuthenticationService {
    private static final FormattedLogging logger = FormattedLogging.getLogger(AuthenticationServiceImpl.class);

	/**
	 * Permission checked in three places: expired-password logins, reset requests and reset-token
	 * validation. A user without it cannot complete any password change path.
	 */
	public static final String CHANGE_PASSWORD_PERMISSION = "view.screen.ChangePassword";
	/**
	 * Combined with RESET_TOKEN_PARAM and the web server URL to build the link sent in the
	 * forgot-password message.
	 */
	public static final String CHANGE_PASSWORD_URL = "/quabelor/passwords/changePassword";
	public static final String RESET_TOKEN_PARAM = "resetToken";

    /**
     * Text in the configured web server URL that getWebServerUrl replaces with the organization's
     * hostname prefix.
     */
    private static final String WWW_CONSTANT = "www";

	/**
	 * Starts null and stays null until the matching setter runs. Every authentication path calls
	 * through it.
	 */
	private PersonDAO personDAO = null;
    private SecurityAuditDAO securityAuditDAO = null;
    private OrganizationService organizationService = null;
    private WebServiceUserDAO webServiceUserDAO;
    private PasswordResetDAO passwordResetDAO = null;
    private MessagePanelService messagePanelService;
    private ApplicationMessageDeliveryService applicationMessageDeliveryService;
    private SubscriptionService subscriptionService;
    private CompanyConstantService companyConstantService;
    private URLAliasService urlAliasService;
    /**
     * Has a setter but no getter. checkOrganizationState reads this field directly, as
     * logAuthentication reads totangoService, so both must be injected before any login attempt.
     */
    private RegistrationTrialDAO registrationTrialDAO;
    private TotangoService totangoService;

    @Override
    public Authentication authenticateWebURLAliasLogin(String username, long orgId){
        Authentication preAuth = checkOrganizationById(orgId, username, SecurityAuditType.URL_ALIAS_AUTHENTICATION);
        if(preAuth != null){
            return preAuth;
        }
        Authentication auth = new AuthenticationImpl();
        auth.setAttemptedUsername(username);
        Person authenticatedPerson = getPersonDAO().getPersonByTargetNameInOrg(username, orgId);
        if (authenticatedPerson==null){
            // Only this path sets UNKNOW_USER itself. The other web paths take the result type
            // from the DAO.
            auth.setAuthenticationResult(AuthenticationResultType.UNKNOW_USER);
	        auth.setAuthenticationMessage("Invalid username or password.");
        } else {
	        authenticatedPerson.setAuthenticated(true);
	        // The result stays SUCCESSFUL even if getMessageForActiveObjects then refuses the
	        // person. The refusal shows only in the message and the person's authenticated flag,
	        // so callers must check both.
	        auth.setAuthenticationResult(AuthenticationResultType.SUCCESSFUL);
            auth.setAuthenticatedPerson(authenticatedPerson);
            auth.setAuthenticatedPersonId(authenticatedPerson.getId());
            auth.setAuthenticationMessage(getMessageForActiveObjects(authenticatedPerson, true));
            auth.setHasUserCredentialExpired(authenticatedPerson.hasCredentialExpired());
        }
        // The organization pre-check already returned early when this lookup gave null, so org is
        // dereferenced without a null check.
        Organization org = getOrganizationService().getOrganization(orgId);
        if(org.isAuditEnabled()){
            logAuthentication(auth, SecurityAuditType.URL_ALIAS_AUTHENTICATION, org);
        }
		return auth;
    }

    @Override
    public Authentication authenticateWebLogin(String user, String password, String companyName) {
    	Authentication preAuth = checkOrganizationByName(companyName, user, SecurityAuditType.AUTHENTICATION);
    	if (preAuth != null) {
    		return preAuth;
    	}
    	// For example, companyName "" gives orgId 1, while "Acme" asks the organization service
    	// for Acme's id. The orgId overload repeats the organization check.
    	long orgId = StringUtility.isEmptyString(companyName) ? 1 : getOrganizationService().getOrgIdByName(companyName);
    	return authenticateWebLogin(user, password, orgId);
    }

	@Override
	public Authentication authenticateWebLoginWithoutPassword(String user, Long orgId) {
		Authentication preAuth = checkOrganizationById(orgId, user, SecurityAuditType.AUTHENTICATION);
		if (preAuth != null) {
			return preAuth;
		}
		// The DAO builds the whole Authentication, including its result type. This method only
		// replaces the message and sets the authenticated flag through getMessageForActiveObjects.
		Authentication auth = getPersonDAO().authenticatePasswordResetUser(user, orgId);
		Organization org = getOrganizationService().getOrganization(orgId);
		if (auth.getAuthenticatedPerson() != null) {
			auth.setAuthenticationMessage(getMessageForActiveObjects(auth.getAuthenticatedPerson())); //uses developer override
			if (org != null && org.isAuditEnabled()) {
				logAuthentication(auth, SecurityAuditType.PASSWORD_RESET_AUTHENTICATION, org);
			}
		}
		return auth;
	}

    @Override
    public Authentication authenticateWebLogin(String user, String password, long orgId) {
    	Authentication preAuth = checkOrganizationById(orgId, user, SecurityAuditType.AUTHENTICATION);
    	if (preAuth != null) {
    		return preAuth;
    	}
    	Authentication auth = getPersonDAO().authenticateWebUser(user, password, orgId);
    	Person authenticatedPerson = auth.getAuthenticatedPerson();

    	// Lockout and LDAP errors are tested before the null-person case, so those specific
    	// messages take priority over the generic invalid-credentials message.
    	if (auth.getAuthenticationResult().isUserLockedOut()){
    		auth.setAuthenticationMessage("This account has been locked out.  Please Contact your quabeLor Administrator for help.");
    	} else if (auth.getAuthenticationResult().isLdapConnectionError()){
    		auth.setAuthenticationMessage("Unable to contact the LDAP server for authentication. Please contact your quabeLor Administrator.");
    	} else if (authenticatedPerson==null){
    		auth.setAuthenticationMessage("Invalid username or password.");
    	} else if(authenticatedPerson.hasCredentialExpired() && !authenticatedPerson.hasPermission(CHANGE_PASSWORD_PERMISSION)){
    		authenticatedPerson.setAuthenticated(false);
	        auth.setAuthenticationMessage("Your password has expired and you do not have the required permission to change it. Please contact your quabeLor Administrator. ");
        } else if (authenticatedPerson.isSamlOnlyUser() && !authenticatedPerson.isCompanyAdmin() && !authenticatedPerson.isSuperAdmin()) {
	        authenticatedPerson.setAuthenticated(false);
	        auth.setAuthenticationMessage("Login denied to SAML user.");
    	} else {
	        // Set to true first, but getMessageForActiveObjects sets the flag again in every
	        // branch, so its result decides.
	        authenticatedPerson.setAuthenticated(true);
	        auth.setAuthenticationMessage(getMessageForActiveObjects(authenticatedPerson)); //uses developer override
	    }
    	Organization org = getOrganizationService().getOrganization(orgId);
    	if (org.isAuditEnabled()) {
    		logAuthentication(auth, org);
			// When the DAO reports that a lockout counter was reset, a second audit entry records
			// it under USER_LOCKED_OUT. This happens only when auditing is enabled.
			if (auth.isLockOutReset()) {
				Authentication authResetLockedOut = new AuthenticationImpl();
				authResetLockedOut.setAttemptedUsername(auth.getAttemptedUsername());
				authResetLockedOut.setAuthenticationResult(AuthenticationResultType.USER_LOCKED_OUT);
				authResetLockedOut.setAuthenticationMessage("Locked out count for this account is reset.");

				logAuthentication(authResetLockedOut, org);
			}
		}
		return auth;
    }

	/**
	 * Shorthand that records the attempt as a plain AUTHENTICATION audit.
	 */
	private void logAuthentication(Authentication auth, Organization org) {
		logAuthentication(auth, SecurityAuditType.AUTHENTICATION, org);
	}
	
	@Override
    public Authentication authenticateSSOWebLogin(String user, String authenticated, String authorized, long orgId){
		Authentication preAuth = checkOrganizationById(orgId, user, SecurityAuditType.AUTHENTICATION);
    	if (preAuth != null) {
    		return preAuth;
    	}
    	Authentication auth = getPersonDAO().authenticateSSOWebUser(user, authenticated, authorized, orgId);
    	
    	Person authenticatedPerson = auth.getAuthenticatedPerson();
    	if (authenticatedPerson!=null&&auth.getAuthenticationResult().isSuccessful()){
    	   auth.setAuthenticationMessage(getMessageForActiveObjects(authenticatedPerson)); //uses developer override
    	}else{
    	   auth.setAuthenticationMessage("Username not present in the system.");
    	}
    	Organization org = getOrganizationService().getOrganization(orgId);
    	if(org.isAuditEnabled()){
            logAuthentication(auth, org);
    	}
    	return auth;
	}

	 @Override
	    public Authentication authenticateSAMLWebLogin(String user, String authenticated, String authorized, long orgId){
			Authentication preAuth = checkOrganizationById(orgId, user, SecurityAuditType.SAML_AUTHENTICATION);
	    	if (preAuth != null) {
	    		return preAuth;
	    	}
	    	Authentication auth = getPersonDAO().authenticateSSOWebUser(user, authenticated, authorized, orgId);

	    	Person authenticatedPerson = auth.getAuthenticatedPerson();

			if (authenticatedPerson == null) {
				auth.setAuthenticationMessage("This account is not permitted to access quabeLor. Please contact your quabeLor Administrator. ");
			} else if (!auth.getAuthenticationResult().isSuccessful()) {
				authenticatedPerson.setAuthenticated(false);
				auth.setAuthenticationMessage("This account is not permitted to access quabeLor. Please contact your quabeLor Administrator. ");
			} else {
				authenticatedPerson.setAuthenticated(true);
				auth.setAuthenticationMessage(getMessageForActiveObjects(authenticatedPerson)); //uses developer override
		    }

	    	Organization org = getOrganizationService().getOrganization(orgId);
	    	if(org.isAuditEnabled()){
	            logAuthentication(auth, SecurityAuditType.SAML_AUTHENTICATION, org);
	    	}
	    	return auth;
		}

	/**
	 * Standard form that refuses no-access and REST web-service users.
	 */
	private String getMessageForActiveObjects(Person authenticatingPerson) {
		return getMessageForActiveObjects(authenticatingPerson, false);
	}

	/**
	 * Applies organization, site and account state rules in a fixed order; the first matching rule
	 * wins. Every branch sets the person's authenticated flag and returns the message to show. For
	 * example, a company admin in a maintenance organization passes the third rule but is still
	 * refused if their site is inactive.
	 */
	private String getMessageForActiveObjects(Person authenticatingPerson, boolean allowNoAccess) {
		// Test and assigned organizations admit only super admins, company admins and developers.
		if ((authenticatingPerson.isInTestOrganization()||authenticatingPerson.isInAssignedOrganization())&&
               !authenticatingPerson.isSuperAdmin()&&!authenticatingPerson.isCompanyAdmin()&&!authenticatingPerson.isDeveloper()){
            authenticatingPerson.setAuthenticated(false);
            return "Your company is not Active. Only company administrators and developers can log in. ";

        } else if (authenticatingPerson.isInTerminatedOrganization()&&
		        !authenticatingPerson.isSuperAdmin()) {
			authenticatingPerson.setAuthenticated(false);
			if (organizationService.isTrial(authenticatingPerson.getOrganization())) {
				return "Your quabeLor trial has expired - contact us to extend your trial or learn about upgrading.";
			}
			return "Your company is not Active. Only super admins can log in. ";
		} else if (authenticatingPerson.isInMaintenanceOrganization()&&
                   !authenticatingPerson.isSuperAdmin()&&!authenticatingPerson.isCompanyAdmin()){
            authenticatingPerson.setAuthenticated(false);
            return "Your company is not Active. Only super admins and company administrators can log in. ";

        } else if (!authenticatingPerson.isInActiveSite()&&!authenticatingPerson.isSuperAdmin()){
            authenticatingPerson.setAuthenticated(false);
            return "Your Site is not active. For details, contact your quabeLor Administrator. ";

        } else if (!authenticatingPerson.isActive()){
            authenticatingPerson.setAuthenticated(false);
            return "Your Account is not active. For details, contact your quabeLor Administrator. ";

        } else if (!allowNoAccess && (authenticatingPerson.isNoAccessUser() || authenticatingPerson.isRestWebServiceUser())) {
           	authenticatingPerson.setAuthenticated(false);
        	return "This account is not permitted to access quabeLor. Please contact your quabeLor Administrator. ";
		} else {
            authenticatingPerson.setAuthenticated(true);
            return "Authentication was successful.";
        }
	}
    
    private SecurityAudit logAuthentication(Authentication auth, SecurityAuditType type, Organization org){
        // No target organization, so the audit username is left unchanged.
        return logAuthentication(auth, type, org, null);
    }

    /**
     * Builds the audit from the authentication outcome, saves it, then reports the login event
     * with the person (which may be null). This happens for failures as well as successes. When
     * targetOrg is given and its id differs from org's, the target organization's name is
     * appended: username "admin", org id 5 and target org 7 named "Beta" give "admin [Beta]".
     */
    SecurityAudit logAuthentication(Authentication auth, SecurityAuditType type, Organization org, Organization targetOrg){
        SecurityAudit securityAudit = new SecurityAuditImpl(auth);
        securityAudit.setAuditUsername(securityAudit.getAuditUsername()
          + (targetOrg != null && org.getId() != targetOrg.getId() ? " [" + targetOrg.getName() + "]" : ""));
        securityAudit.setSecurityAuditType(type);
        securityAudit.setOrg(org);
        getSecurityAuditDAO().saveOrUpdateSecurityAudit(securityAudit);

        totangoService.trackLoginEvent(org, auth.getAuthenticatedPerson(), type);

        return securityAudit;
    }

    /**
     * Records a password-reset request outcome under the organization. Unlike logAuthentication,
     * it does not report a login event.
     */
    SecurityAudit logReset(PasswordResetRequestResult request, Organization org) {
		SecurityAudit securityAudit = new SecurityAuditImpl(request);
		securityAudit.setOrg(org);
		getSecurityAuditDAO().saveOrUpdateSecurityAudit(securityAudit);
        return securityAudit;
	}

    private Authentication checkOrganizationByName(String companyName, String user, SecurityAuditType auditType) {
    	// A null org, for an unknown company, makes checkOrganizationState return an audited
    	// failure.
    	Organization org = getOrgByName(companyName);
		return checkOrganizationState(org, user, auditType);
	}

	/**
	 * Returns null when the name is not found, and logs the not-found exception as a warning
	 * instead of propagating it. Other exceptions from the service still propagate.
	 */
	private Organization getOrgByName(String companyName) {
		Organization org = null;
		if (StringUtility.isEmptyString(companyName)) {
			// Allow empty string as an alias for the default org
			org = getOrganizationService().getOrganization(1);
		} else {
			try{
	    	    org = getOrganizationService().getOrganizationByName(companyName);
	    	} catch (AlarmPointNotFoundException ex) {
	    	   logger.warn(ex.getMessage()); //no need to show errors for not found company at this stage
	    	}
		}
		return org;
	}

    private Authentication checkOrganizationById(long orgId, String user, SecurityAuditType auditType) {
    	Organization org = getOrganizationService().getOrganization(orgId);
		return checkOrganizationState(org, user, auditType);
	}

	/**
	 * Returns null when the organization exists, which tells the caller to continue. Otherwise it
	 * returns an UNSUCCESSFUL authentication with a message. Because there is no organization to
	 * attach it to, the audit goes to the default organization, id 1.
	 */
	private Authentication checkOrganizationState(Organization org, String user, SecurityAuditType auditType) {
		Authentication auth = new AuthenticationImpl();
		auth.setAttemptedUsername(user);
		auth.setAuthenticationResult(AuthenticationResultType.UNSUCCESSFUL);
		if (org == null) {
	        if (registrationTrialDAO.findByOrganization(org) != null) {
	            auth.setAuthenticationMessage("The company you are trying to log into was deleted.");
	            logAuthentication(auth, auditType, getOrganizationService().getOrganization(1));
	            return auth;
            }

    	    auth.setAuthenticationMessage("Company does not exist. Please contact your quabeLor Administrator. ");
    	    logAuthentication(auth, auditType, getOrganizationService().getOrganization(1));
    	    return auth;
    	}
		return null;
	}

	@Override
    public Authentication authenticatePhoneLogin(String user, String password) {
    	return authenticatePhoneLogin(user, password, 1);
    }

    @Override
    public Authentication authenticatePhoneLogin(String user, String password, long orgId) {
		Authentication preAuth = checkOrganizationById(orgId, user, SecurityAuditType.AUTHENTICATION);
		if (preAuth != null) {
			return preAuth;
		}
        Person authenticatedPerson = getPersonDAO().authenticatePhoneUser(user, password, orgId);
        Authentication authentication = new AuthenticationImpl();
        if (authenticatedPerson==null) {
            authentication.setAuthenticatedPerson(null);
            authentication.setAuthenticationMessage("Invalid username or password.");
        } else if (authenticatedPerson.getOrganization() != null && !authenticatedPerson.getOrganization().isActive()) {
            authentication.setAuthenticationMessage("Your Company is not active. For details, contact your quabeLor Administrator. ");
            authentication.setAuthenticatedPerson(authenticatedPerson);
        } else if (!authenticatedPerson.isActive()) {
            authentication.setAuthenticationMessage("Your Account is not active. For details, contact your quabeLor Administrator. ");
            authentication.setAuthenticatedPerson(authenticatedPerson);
        } else {
            authentication.setAuthenticatedPerson(authenticatedPerson);
        }
        return authentication;
    }  

    @Override
    public WebServiceAuthentication authenticateWebServiceLogin(String user, String password, String companyName){
        WebServiceAuthentication authentication = new WebServiceAuthenticationImpl();
        Authentication preAuth = checkOrganizationByName(companyName, user, SecurityAuditType.WEB_SERVICE_AUTHENTICATION);
        if (preAuth != null) {
        	authentication.setAttemptedUsername(user);
        	authentication.setAuthenticationResult(preAuth.getAuthenticationResult());
        	authentication.setAuthenticationMessage(preAuth.getAuthenticationMessage());
        	return authentication;
        }
        long orgId = getOrganizationService().getOrgIdByName(companyName);
        WebServiceUser authenticatedWebServiceUser = getWebServiceUserDAO().authenticateWebServiceUser(user, password, orgId);
        if (authenticatedWebServiceUser==null){
            authentication.setAuthenticatedWebServiceUser(null);
            authentication.setAuthenticationMessage("Invalid username or password.");
        } else {
            authentication.setAuthenticatedWebServiceUser(authenticatedWebServiceUser);
        }
        return authentication;
    }  
    
    public void setPersonDAO(PersonDAO personDAO) {
		this.personDAO = personDAO;
	}

	public PersonDAO getPersonDAO() {
		return personDAO;
	}

    public void setPasswordResetDAO(PasswordResetDAO passwordResetDAO) {
        this.passwordResetDAO = passwordResetDAO;
    }

    public PasswordResetDAO getPasswordResetDAO() {
        return passwordResetDAO;
    }


    /**
     * Ignores its argument and returns a new, empty OrgLDAPImpl.
     */
    public OrgLDAP createLDAPServer(Organization organization) {
        return new OrgLDAPImpl();
    }


    public SecurityAuditDAO getSecurityAuditDAO() {
        return securityAuditDAO;
    }

    public void setSecurityAuditDAO(SecurityAuditDAO securityAuditDAO) {
        this.securityAuditDAO = securityAuditDAO;
    }

    public OrganizationService getOrganizationService() {
        return organizationService;
    }

    public void setOrganizationService(OrganizationService orgService) {
        this.organizationService = orgService;
    }

	public WebServiceUserDAO getWebServiceUserDAO() {
		return webServiceUserDAO;
	}

	public void setWebServiceUserDAO(WebServiceUserDAO webServiceUserDAO) {
		this.webServiceUserDAO = webServiceUserDAO;
	}

	@Override
	public Authentication authenticateSudoLogin(String sudoUsername, String targetUser,  long orgId, long targetOrgId) {
		Authentication auth = getPersonDAO().authenticateSudoLogin(sudoUsername, targetUser, orgId, targetOrgId);
		Person authenticatedPerson = auth.getAuthenticatedPerson();
		if (authenticatedPerson == null) {
			auth.setAuthenticationMessage("Username not present in the system.");
		} else {
	        authenticatedPerson.setAuthenticated(true);
	        auth.setAuthenticationMessage(getMessageForActiveObjects(authenticatedPerson)); //uses developer override
		}

		Organization org = getOrganizationService().getOrganization(orgId);
		Organization targetOrg = getOrganizationService().getOrganization(targetOrgId);
		// The audit goes to the acting user's organization and is tagged with the target
		// organization's name when it differs.
		if (org.isAuditEnabled()){
            SecurityAudit securityAudit = logAuthentication(auth, SecurityAuditType.SUDO_AUTHENTICATION, org, targetOrg);
			// For a cross-organization sudo, a second audit entry is written into the target
			// organization so it also sees the login.
			if (orgId != targetOrgId) {
				logMSPSudoLogin(securityAudit, targetOrg, targetUser);
			}
		}

        return auth;
	}

	/**
	 * Copies the type, message, person id, result and time from the host audit so both entries
	 * match. In the copy, the audit username becomes the target user and the sudo username becomes
	 * the host organization's name.
	 */
	void logMSPSudoLogin(SecurityAudit hostCompanyAudit, Organization org, String targetUser){
        SecurityAudit securityAudit = new SecurityAuditImpl();
		securityAudit.setSecurityAuditType(hostCompanyAudit.getSecurityAuditType());
		securityAudit.setAuditMessage(hostCompanyAudit.getAuditMessage());
		securityAudit.setAuditPersonId(hostCompanyAudit.getAuditPersonId());
		securityAudit.setAuditResult(hostCompanyAudit.getAuditResult());
		securityAudit.setAuditUsername(targetUser);
        securityAudit.setSudoUsername(hostCompanyAudit.getOrg().getName());
		securityAudit.setAuditTime(hostCompanyAudit.getAuditTime());
		securityAudit.setOrg(org);

        getSecurityAuditDAO().saveOrUpdateSecurityAudit(securityAudit);
	}

	@Override
	public Authentication authenticateWebURLAliasLogin(String username, String companyName) {
		Authentication preAuth  = checkOrganizationByName(companyName, username, SecurityAuditType.URL_ALIAS_AUTHENTICATION);
		if (preAuth != null){
			return preAuth;
		}
		long orgId = getOrganizationService().getOrgIdByName(companyName);
		return authenticateWebURLAliasLogin(username, orgId);
	}

	@Override
	public String getPasswordResetLocale(String webLoginName, String companyName) {
		if (StringUtils.isBlank(webLoginName) || StringUtils.isEmpty(companyName)) {
			return null;
		}
		
		Organization org = getOrgByName(companyName);
		if (org != null) {
			Person person = getPersonDAO().getPersonByWebLoginId(org, webLoginName);
	
			if (person != null) {
				return person.getPreferredLanguage() == null ? null : person.getPreferredLanguage().getLanguage().getDescription();
			}
		}
		
		return null;
	}

	@Override
	public PasswordResetRequestResult requestPasswordReset(String webLoginName, String companyName) {
		PasswordResetRequestResult request = new PasswordResetRequestResultImpl();
		request.setRequestResult(AuthenticationResultType.SUCCESSFUL);
		request.setAttemptedWebLoginName(webLoginName);

		Authentication preAuth = checkOrganizationByName(companyName, webLoginName, SecurityAuditType.PASSWORD_RESET);
		if (preAuth != null) {
			request.setRequestResult(AuthenticationResultType.UNKNOWN_COMPANY);
			return request;
		}
		// Looked up again and known to be non-null, because the pre-check passed.
		Organization org = getOrgByName(companyName);
		Person person = getPersonDAO().getPersonByWebLoginId(org, webLoginName);

		if (person == null) {
			request.setRequestResult(AuthenticationResultType.UNKNOW_USER);
			request.setAuditMessage("Username not present in the system.");
			logReset(request, org);
			return request;
		}
		if (person.isSamlOnlyUser()) {
			request.setRequestResult(AuthenticationResultType.DENIED_RESET_FOR_SAML_COMPANY);
			request.setAuditMessage("quabeLor passwords cannot be reset for organizations using SAML.");
			logReset(request, org);
			return request;
		}
		if (!person.hasPermission(CHANGE_PASSWORD_PERMISSION)) {
			request.setRequestResult(AuthenticationResultType.DENIED_RESET_NO_PERMISSION);
			request.setAuditMessage("Your password has expired and you do not have the required permission to change it. Please contact your quabeLor Administrator. ");
			logReset(request, org);
			return request;
		}

		// The reset record, with its request and SMS tokens, is created before any notification is
		// attempted. It therefore exists even if delivery fails.
		PasswordReset resetRecord = getPasswordResetDAO().requestPasswordReset(person, org);
		request.setRequestToken(resetRecord.getRequestToken());
		request.setAuditMessage("A password reset has been requested.");

		request.setLocale(person.getPreferredLanguage() == null ? null : person.getPreferredLanguage().getLanguage().getDescription());

		Set<Device> ownedDevices = person.getOwnedDevices(DeviceType.EMAIL, true);
		ownedDevices.addAll(person.getOwnedDevices(DeviceType.TEXT_PHONE, true));

        Map<String, String> propsMap = new HashMap<>();

		try {
			// A user with email or text devices is sent the token directly. Otherwise their
			// supervisors are asked to help. If the user has neither devices nor supervisors, only
			// the audit message changes.
			if (ownedDevices.isEmpty()) {
				Set<Person> supervisors = person.getSupervisors();
				if (supervisors.isEmpty()) {
					request.setAuditMessage("A password reset has been requested but nobody could be notified.");
				} else{
                    // This branch uses the raw web server constant without applying the hostname
                    // prefix, and falls back to the company name when the URL cannot be parsed.
                    String webServerUrl = companyConstantService.getConstantValue(org, ConstantKey.WEBSERVERURL);
                    String hostname;
                    try{
                        hostname = new URL(webServerUrl).getHost();
                    } catch (MalformedURLException e){ // use the company name as a best guess in absence of any other
                        hostname = companyName;
                    }

					// For example, web login "admin" becomes "(admin)".
					String userId  = MessageFormat.format("({0})", person.getWebLogin());

                    request.setAuditMessage("A password reset has been requested by a user with no notifiable devices. Their supervisor has been notified.");
                    // Keys must match the property names of the message panel items, because
                    // sendPasswordResetRequest looks each value up by the item's property name.
                    propsMap.put(":supervisorResetV2:userFirstName", person.getFirstName());
                    propsMap.put(":supervisorResetV2:userLastName", person.getLastName());
                    propsMap.put(":supervisorResetV2:userId", userId);
                    propsMap.put(":supervisorResetV2:hostname", hostname);
					sendPasswordResetRequest(person, supervisors, SystemMessageType.SUPERVISOR_RESET_V2, propsMap);
				}
			} else{
                // Uses the person's own organization, with the hostname prefix applied. An empty
                // result leaves the link relative.
                String webServerUrl = this.getWebServerUrl(person.getOrganization());
                String propertyContext = null;

                // An example link is
                // <server>/quabelor/passwords/changePassword?resetToken=<token>. The server part
                // may be empty, as shown in getWebServerUrl.
                String tokenUrl = webServerUrl + CHANGE_PASSWORD_URL + "?" + RESET_TOKEN_PARAM + "=" + resetRecord.getRequestToken();
                propertyContext = ":forgotMyPasswordV2";

                SystemMessageType systemMessageType = SystemMessageType.FORGOT_MY_PASSWORDV2;

				propsMap.put(propertyContext + ":tokenUrl", tokenUrl);
				propsMap.put(propertyContext + ":emailToken", resetRecord.getRequestToken());
				propsMap.put(propertyContext + ":smsToken", resetRecord.getSmsToken());
				// The duration placed in the message matches the 15-minute expiration that
				// sendPasswordResetRequest sets on delivery.
				propsMap.put(propertyContext + ":tokenDuration", String.valueOf(15));
				// An empty supervisor set makes sendPasswordResetRequest target the requester's
				// own devices.
				sendPasswordResetRequest(person, new TreeSet<Person>(), systemMessageType, propsMap);
			}
		} catch ( ValidationException e) {
			String msg = MessageFormat.format(LogMessages.SEND_REB_PASSWORD_RESET_FAILURE.getLogMessage(), person.getTargetName());
			logger.error(msg, e);
		}

		logReset(request, org);
		return request;
	}

    private String getWebServerUrl(Organization organization) {
        String hostnamePrefix = organization.getHostnamePrefix();
        String webServerUrl =
                companyConstantService.getConstantValue(organization, ConstantKey.WEBSERVERURL);
        if (!StringUtility.isEmptyString(hostnamePrefix) && webServerUrl != null) {
            webServerUrl = webServerUrl.replace(WWW_CONSTANT, hostnamePrefix);
        }
        // Returns "" when no constant is configured, so callers can concatenate without a null
        // check.
        return webServerUrl != null ? webServerUrl : "";
    }

	@Override
	public PasswordResetValidationResult validatePasswordResetEmailToken(String requestToken,
                                                                         boolean newForgotPasswordPagesFlag) {
		PasswordReset resetRecord = getPasswordResetDAO().getByRequestToken(requestToken);
		if (resetRecord == null) {
			PasswordResetValidationResult result = new PasswordResetValidationResultImpl();
			result.setResultType(ResultType.INVALID_REQUEST_TOKEN);
			return result;
		}
		return validatePasswordResetRecord(resetRecord, false, newForgotPasswordPagesFlag);
	}

	@Override
	public PasswordResetValidationResult validatePasswordResetSmsToken(Long userId, Long orgId, String smsToken,
                                                                       boolean newForgotPasswordPagesFlag) {
		PasswordReset resetRecord = getPasswordResetDAO().getByUserIdAndOrgId(userId, orgId);
		if (resetRecord == null) {
			PasswordResetValidationResult result = new PasswordResetValidationResultImpl();
			result.setResultType(ResultType.INVALID_REQUEST_TOKEN);
			return result;
		}
		if (!resetRecord.getSmsToken().equalsIgnoreCase(smsToken)) {
			PasswordResetValidationResult result = new PasswordResetValidationResultImpl();
			result.setOrgId(resetRecord.getOrgId());
			result.setPersonId(resetRecord.getPersonId());
			result.setResultType(ResultType.INVALID_SMS_TOKEN);
			return result;
		}
		return validatePasswordResetRecord(resetRecord, true, newForgotPasswordPagesFlag);
	}

    /**
     * Starts from SUCCESS with the ids filled in, then returns at the first failure: an expired
     * token for the channel used, then missing permission. In the old flow (flag false), success
     * expires the person's credentials, persists them and deletes the record, so the token works
     * only once. The new flow leaves both the person and the record unchanged.
     */
    PasswordResetValidationResult validatePasswordResetRecord(PasswordReset reset, boolean isSmsValidation,
                                                              boolean newForgotPasswordPagesFlag) {
		PasswordResetValidationResult result = new PasswordResetValidationResultImpl();
		result.setOrgId(reset.getOrgId());
		result.setPersonId(reset.getPersonId());
		result.setResultType(ResultType.SUCCESS);
		// A Date is an instant, so the UTC zone does not affect the expiry comparison.
		Date currentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
		if( isSmsValidation && reset.isSmsTokenExpired(currentTime)) {
			result.setResultType(ResultType.EXPIRED_SMS_TOKEN);
			return result;
		}
		if( !isSmsValidation && reset.isRequestTokenExpired(currentTime)) {
			result.setResultType(ResultType.EXPIRED_REQUEST_TOKEN);
			return result;
		}
		Person person = getPersonDAO().getPerson(reset.getPersonId());
		if (!person.hasPermission(CHANGE_PASSWORD_PERMISSION)) {
			result.setResultType(ResultType.NO_CHANGE_PASSWORD_PERMISSION);
			return result;
		}
		if(!newForgotPasswordPagesFlag) {
            person.expireCredentials(true);
            getPersonDAO().persistPerson(person);
            // A failed delete is only logged, and the result stays SUCCESS even though the record
            // may remain.
            try {
                getPasswordResetDAO().delete(reset);
            } catch (Exception ex) {
                logger.error(ex);
            }
        }
		return result;
	}

	/**
	 * Does nothing if no panel exists for the message type. Throws ValidationException when the
	 * organization has no "applications" event domain. Recipients are the requester's email and
	 * text devices when supervisors is empty; otherwise they are the devices of every supervisor.
	 * Each panel item's text comes from propsMap by property name.
	 */
	private void sendPasswordResetRequest(Person requester, Set<Person> supervisors, SystemMessageType messageType, Map<String, String> propsMap) throws ValidationException {
		SystemMessagePanel systemMessagePanel = getMessagePanelService().retrieveSystemMessagePanelByType(messageType);
		Organization organization = requester.getOrganization();
		if (systemMessagePanel != null) {
			ApplicationMessageDeliveryService messageService = getApplicationMessageDeliveryService(); 
			SubscriptionService subscriptionService = getSubscriptionService();
			final String domainName = "applications";
			boolean eventDomainExists = subscriptionService.checkIfEventDomainNameInUse(-1, domainName, organization.getId());
			if (!eventDomainExists) {
	            ValidationResult result = new ValidationResult();
	            result.addErrorMessage(ValidationMessageKey.EVENT_DOMAIN_DOES_NOT_EXIST, Arrays.asList(new String[]{domainName})); 
	            ValidationResult.throwAsValidationException(result);
			}
			List<String> targetNames = new ArrayList<>();
			// A TreeSet orders the devices and keeps devices that compare equal only once, even if
			// two supervisors both return them.
			Set<Device> ownedDevices = new TreeSet<>();
			if (supervisors.isEmpty()) {
				ownedDevices.addAll(requester.getOwnedDevices(DeviceType.EMAIL, true));
				ownedDevices.addAll(requester.getOwnedDevices(DeviceType.TEXT_PHONE, true));
			} else {
				for (Person supervisor : supervisors) {
					ownedDevices.addAll(supervisor.getOwnedDevices(DeviceType.EMAIL, true));
					ownedDevices.addAll(supervisor.getOwnedDevices(DeviceType.TEXT_PHONE, true));
				}
			}
			for (Device device : ownedDevices) {
				// Recipient format is owner target name, a pipe, then device name, for example
				// "admin|Work Email".
				targetNames.add(device.getOwner().getTargetName() + "|" + device.getName());
			}
			Recipients recipients = new Recipients();
			recipients.setTargetNames(targetNames);

			List<SystemPanelSection> sections = getMessagePanelService().getSystemPanelCustomSections(systemMessagePanel.getId());
			List<PropertyValue> propertyValues = new ArrayList<PropertyValue>();
			for (SystemPanelSection section : sections) {
				for (SystemPanelSectionItem item : section.getItems()) {
                    List<Translation> translations = new ArrayList<>();
					// One translation is added per recipient language. With two supervisors, an
					// item gets two translations of the same text, one tagged with each
					// supervisor's language code.
					if (supervisors.isEmpty()) {
                        translations.add(new Translation(requester.getPreferredLanguageCode(),
                                                         NullUtil.nullSafeToString(propsMap.get(item.getProperty().getName()))));
					} else{
						for (Person supervisor : supervisors) {
                            translations.add(new Translation(supervisor.getPreferredLanguageCode(),
                            NullUtil.nullSafeToString(propsMap.get(item.getProperty().getName()))));
						}
					}
                    propertyValues.add(new TextPropertyValue(item.getProperty(), translations));
				}
			}
			ApplicationMessageHeader messageHeader = new ApplicationMessageHeader();
			messageHeader.setCompanyId(organization.getId());
			messageHeader.setPresentationId(systemMessagePanel.getPresentation().getId());
			messageHeader.setCompanyName(organization.getName());
			messageHeader.setSystemMessageType(messageType);
			messageHeader.setSenderTargetName(requester.getTargetName());
			messageHeader.setSenderFullName(requester.getFullName());
			messageHeader.setDomainName(domainName);
			messageHeader.setRecipients(recipients);

			OptionHandling optionHandling = new OptionHandling();
			// The delivered message expires after 15 minutes.
			optionHandling.setExpiration(String.valueOf(15));
			optionHandling.setExpirationUnit(DurationDisplayType.MINUTES);
			messageHeader.setOptionHandling(optionHandling);

			messageService.sendApplicationMessage(messageHeader, propertyValues, null, false);
		}
	}

	@Override
	public PasswordReset getPasswordResetByToken(String token) {
		return getPasswordResetDAO().getByRequestToken(token);
	}

	@Override
	public PasswordReset getPasswordResetBySmsToken(String smsToken) {
		return getPasswordResetDAO().getBySmsToken(smsToken);
	}

	public MessagePanelService getMessagePanelService() {
		return messagePanelService;
	}

	public void setMessagePanelService(MessagePanelService messagePanelService) {
		this.messagePanelService = messagePanelService;
	}

	public ApplicationMessageDeliveryService getApplicationMessageDeliveryService() {
		return applicationMessageDeliveryService;
	}

	public void setApplicationMessageDeliveryService(
			ApplicationMessageDeliveryService applicationMessageDeliveryService) {
		this.applicationMessageDeliveryService = applicationMessageDeliveryService;
	}

	public SubscriptionService getSubscriptionService() {
		return subscriptionService;
	}

	public void setSubscriptionService(SubscriptionService subscriptionService) {
		this.subscriptionService = subscriptionService;
	}

    public CompanyConstantService getCompanyConstantService() {
        return companyConstantService;
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    public URLAliasService getUrlAliasService() {
        return urlAliasService;
    }

    public void setUrlAliasService(URLAliasService urlAliasService) {
        this.urlAliasService = urlAliasService;
    }

    public void setRegistrationTrialDAO(RegistrationTrialDAO registrationTrialDAO) {
        this.registrationTrialDAO = registrationTrialDAO;
    }

    public void setTotangoService(TotangoService totangoService) {
        this.totangoService = totangoService;
    }
}
