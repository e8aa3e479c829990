package com.mitebex.apex.quota;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.services.view.GroupService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;

import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Abstract base class for quota interceptors.
 */
public abstract class QuotaInterceptor extends AlarmPointObject implements ApplicationContextAware, 
		MethodBeforeAdvice, AfterReturningAdvice {

	// app context
	private ApplicationContext applicationContext;
	
	// log messages
	public static enum LogMessages implements com.mitebex.foundation.log.LogMessages {
		/**
		 * Each message takes one argument, the quota value, filled into the {0} placeholder; the
		 * interceptor passes "None" when no quota exists.
		 */
		GROUP_EXCEED("Maximum number of Groups Allowed ({0}) exceeded."), PERSON_EXCEED("Maximum number of Persons Allowed ({0}) exceeded.");
		
		private String message;

		// constructor
		private LogMessages(String logMessage) {
			this.message = logMessage;
		}

		/* (non-Javadoc)
		 * @see com.mitebex.foundation.log.LogMessages#getLogMessage()
		 */
		@Override
		public String getLogMessage() {
			return this.message;
		}
	}
	
	/**
	 * @param name the bean name
	 * @return the bean from the application context
	 */
	protected Object getBean(final String name) {
		// The lookup goes through the stored context, so it fails if setApplicationContext has not
		// been called yet.
		return getApplicationContext().getBean(name);
	}
	
	/**
	 * @return the applicationContext
	 */
	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	/**
	 * @param applicationContext the applicationContext to set
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		
		// keep the context
		this.applicationContext = applicationContext;
		
	}

	/**
	 * @return the organization service bean
	 */
	public OrganizationService getOrganizationService() {
		// Beans are fetched by name on each call rather than cached, so the names here must match
		// the context configuration.
		return (OrganizationService) getBean("organizationService");
	}
	
	/**
	 * @return the person service bean
	 */
	public PersonService getPersonService() {
		return (PersonService) getBean("personService");
	}
	
	/**
	 * @return the group service bean
	 */
	public GroupService getGroupService() {
		return (GroupService) getBean("groupService");
	}
	
	/**
	 * Check if the number of active licenses exceeds the user(person) quota
	 * @param activeLicenseValue assumes that this is an integer
	 * @return true if the quota is exceeded or if the current active license
	 * 				value is null, false if the active licenses do not exceed quota.
	 */
	public boolean hasUserQuotaExceededLicense(final Integer activeLicenseValue) {

		// A null value counts as exceeded, so a missing license value blocks rather than allows.
		if (activeLicenseValue == null) {
			return true;
		}

		//-1 means unlimited
		if (activeLicenseValue == -1) {
			// The check for -1 must come before the quota lookup so unlimited licenses never
			// consult the organization service.
			return false;
		}

		final Integer userQuotaValue = this.getOrganizationService().getTotalUserQuota();

		// True when the license value is below the total user quota, e.g. 10 active licenses
		// against a quota of 12 returns true.
		return (activeLicenseValue < userQuotaValue);
	}
	
	/**
	 * Check if the number of active licenses exceeds the group quota
	 * @param activeLicenseValue assumes that this is an integer
	 * @return true if the quota is exceeded or if the current active license
	 * 				value is null, false if the active licenses do not exceed quota.
	 */
	public boolean hasGroupQuotaExceededLicense(final Integer activeLicenseValue) {

		if (activeLicenseValue == null) {
			// As in the user check, null is treated as exceeded.
			return true;
		}

		//-1 means unlimited
		if (activeLicenseValue == -1) {
			return false;
		}

		final Integer groupQuotaValue = this.getOrganizationService().getTotalGroupQuota();

		// True when the group license value is below the total group quota, e.g. 5 against 8
		// returns true.
		return (activeLicenseValue < groupQuotaValue);
	}
	
}
