package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.apex.datasynchronizer.processor.field.NewOptionalStagingFieldStrategy;
import com.mitebex.apex.datasynchronizer.processor.field.OptionalStagingFieldStrategy;
import com.mitebex.apex.datasynchronizer.services.DataSyncPersonServiceImpl;
import com.mitebex.apex.model.CredentialType;
import com.mitebex.apex.model.Person;
import com.mitebex.foundation.utility.StringUtility;

/**
 * Overrides enterprise row synchronizer implementation to handle the blanking out of
 * web credentials. For updates, web credentials must be blanked out in the staging environment
 * for us to blank it out in ap enterprise -
 * 
 * Sets the phone password to the phone login if it is blank.
 * 
 */
public class EnterprisePersonRowSynchronizerImpl extends EnterpriseRowSynchronizerImpl {

	private static final String LOGIN_TYPE_FIELD = "web_login_type";
	private static final String WEB_LOGIN_FIELD = "web_login";
	private static final String WEB_PASSWORD_FIELD = "web_password";
	private static final String PHONE_LOGIN_FIELD = "phone_login";
	private static final String PHONE_PASSWORD_FIELD = "phone_password";
	private static final String LDAP_DOMAIN_FIELD = "ldap_domain";
	private boolean disableLDAP = false;
	
	/**
	 * @see com.mitebex.apex.datasynchronizer.processor.EnterpriseRowSynchronizerImpl#updateFields()
	 */
	@Override
	protected void updateFields() {
	
		FieldSynchronizer wls = getFieldSynchronizers().get(WEB_LOGIN_FIELD);
		// When the staged web login is blank, the login is skipped only if its strategy is
		// optional, but the password is always skipped.
		if( wls!=null && StringUtility.isEmptyString(wls.getStageFieldValue()) )
		{
			if( (wls.getStagingFieldStrategy() instanceof OptionalStagingFieldStrategy)
					|| (wls.getStagingFieldStrategy() instanceof NewOptionalStagingFieldStrategy) )
				getFieldSynchronizers().get(WEB_LOGIN_FIELD).setEnabled(false);
			getFieldSynchronizers().get(WEB_PASSWORD_FIELD).setEnabled(false);
		}

		FieldSynchronizer pls = getFieldSynchronizers().get(PHONE_LOGIN_FIELD);
		// Same rule for the phone login and phone password.
		if( pls!=null && StringUtility.isEmptyString(pls.getStageFieldValue()) )
		{
			if( (pls.getStagingFieldStrategy() instanceof OptionalStagingFieldStrategy)
					|| (pls.getStagingFieldStrategy() instanceof NewOptionalStagingFieldStrategy) )
				getFieldSynchronizers().get(PHONE_LOGIN_FIELD).setEnabled(false);
			getFieldSynchronizers().get(PHONE_PASSWORD_FIELD).setEnabled(false);
		}
		
		/* Disable the LDAP_DOMAIN_FIELD if user is not LDAP */
		FieldSynchronizer wlt = getFieldSynchronizers().get(LOGIN_TYPE_FIELD);
		// A blank login type is replaced by its defaulter's value before the LDAP check.
		String ldapType = wlt.getStageFieldValue();
		
		/* Blank means it has not been entered in the staging table */
		if(StringUtility.isEmptyString(ldapType)) {
			ldapType = wlt.getFieldDefaulter().defaultValue(ldapType);
		}
		
		// The LDAP domain is applied only when the effective login type, after defaulting, is
		// LDAP.
		if(StringUtility.isEmptyString(ldapType) || !ldapType.equals(CredentialType.LDAP.toString())) {
			getFieldSynchronizers().get(LDAP_DOMAIN_FIELD).setEnabled(false);
		}


		// Runs last so the base update sees the fields disabled above.
		super.updateFields();
	}

	@Override
	public void commitResults() {
		
		Person person = (Person) getPartner();
		
		DataSyncPersonServiceImpl dsps = (DataSyncPersonServiceImpl) getDataSynchronizationService();
		
		// determine if to disable the ldap login on the user from the flag present 
		//		on the configuration file
		if(isDisableLDAP() &&
				CredentialType.LDAP.equals(person.getWebCredentialType())) {
			
			// LDAP disabling happens before the credential checks below, which then see the person
			// as it left it.
			dsps.handleLDAPDisabling(getStagingDataSource(),person, getExternalKey());
		}
		
		CredentialType type = person.getWebCredentialType();
		String webLogin = person.getWebLogin();
		String webPassword = person.getWebPassword();
		String phonePassword = person.getPhonePassword();
		boolean valid = true;

		// NATIVE needs both login and password; LDAP needs only a login, and a missing password
		// becomes "". A failed check drops the whole web credential.
		if(type != null) {
			if(type == CredentialType.NATIVE && (webLogin == null || webPassword == null)) {
				valid = false;
			}
			else if(type == CredentialType.LDAP && webLogin == null) {
				valid = false;
			}
			else if(type == CredentialType.LDAP && webPassword == null) {
				person.setWebPassword("");
			}
		}

		if(!valid) {
			person.setWebCredential(null);
		}

		// A blank phone password takes the phone login, e.g. login "1234" gives password "1234".
		if(person.getPhoneCredential() != null && StringUtility.isEmptyString(phonePassword)) {
			person.setPhonePassword(person.getPhoneLogin());
		}

		// Set person.phoneCredential and person.webCredential if they're not already
		person.ensureCredentials();

		// The base commit runs after all these adjustments to the person.
		super.commitResults();
	}

	@Override
	protected String getPartnerDescription() {
		
		String description = null;
		// A new person has no stored target name yet, so the staged value is used.
		if(isNewObject()) {
			description = getStageFieldValueForModelPropertyName("targetName");
		}
		else {
			description = ((Person) getPartner()).getTargetName();
		}
		return description;
	}
	@Override
	protected String getPartnerType() {
		return "user";
	}
	
	public boolean isDisableLDAP() {
		return disableLDAP;
	}
	
	public void setDisableLDAP(boolean disableLDAP) {
		this.disableLDAP = disableLDAP;
	}
}
