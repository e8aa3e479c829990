package com.mitebex.apex.quota;

import com.mitebex.apex.exceptions.AlarmPointQuotaException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.QuotaType;
import com.mitebex.apex.model.location.OrgQuota;
import com.mitebex.apex.model.location.Organization;

import java.lang.reflect.Method;

/**
 * AOP interceptor used to track the number of Persons (users) in 
 * a given Organization.
 */
public class NumberOfUsersInterceptor extends QuotaInterceptor {

	/* (non-Javadoc)
	 * @see org.springframework.aop.MethodBeforeAdvice#before(java.lang.reflect.Method, java.lang.Object[], java.lang.Object)
	 */
	@Override
	public void before(Method method, Object[] args, Object target) throws Throwable {
		
		// Get person object from args
		final Person person = (Person) args[0];
		
		// Validate new-ness
		if (person.isNew()) {
		
			// Get a freshly minted organization
			final Organization org = getOrganizationService().getOrganization(person.getOrganization().getId());
		
			// Get the user quota of the organization
			final OrgQuota quota = org.getQuota(QuotaType.MAX_USERS);

			// Are we past our limit
			if ( quota == null || (!quota.isUnlimited() && quota.meetsOrExceedsValue(getActivePersonCountByOrg(org) - 1)) ) {

				// Generate an exception
				throw new AlarmPointQuotaException(LogMessages.PERSON_EXCEED, quota == null ? "None" : quota.getQuotaValue().toString());

			}
		}
	}

	/**
	 * @param org the organization to count
	 * @return the number of active persons in the organization
	 */
	private int getActivePersonCountByOrg(final Organization org) {
		// Counts through the person service bean, which is looked up from the application context
		// on every call.
		return getPersonService().getActivePersonCountByOrg(org);
	}

	/* (non-Javadoc)
	 * @see org.springframework.aop.AfterReturningAdvice#afterReturning(java.lang.Object, java.lang.reflect.Method, java.lang.Object[], java.lang.Object)
	 */
	@Override
	public void afterReturning(Object returnValue, Method method, Object[] args, Object target) throws Throwable {
		// ignore
	}
	
}
