package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.dao.AlarmPointDataSource;
import com.mitebex.apex.datasynchronizer.exceptions.DataSyncRemoveObjectException;
import com.mitebex.apex.exceptions.AlarmPointCouldNotRemoveException;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.exceptions.SubscriptionOwnerException;
import com.mitebex.apex.model.CredentialType;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Synchronizer adapter for Person records. Deletion is refused when a person is a group's last
 * supervisor or owns subscriptions, and LDAP disabling falls back to native web credentials.
 */
public class DataSyncPersonServiceImpl
extends AbstractRecipientDataSynchronizationService
{
    /**
     * Users with an internal key lower than this value are excluded from
     * synchronization.
     */
    public static final long EXCLUDE_USER_ID = 18L;

    /**
     * Default constructor.
     */
    public DataSyncPersonServiceImpl()
    {
        super();
    }

    @Override
    public Object getNewModelObject()
    {
        Person person = new PersonImpl();
        person.setOrganization(getOrganizationService().getOrganization(getOrgId()));

        return person;
    }

    @Override
    public void removeModelObject(Object modelObject)
    {
        Person person = getRealModelObject(modelObject);

        try
        {
            person = getPersonService().deletePersonIfNotSupervisor(person, true);
            // A non-null return means the delete was refused because the person is a supervisor.
            // It is reported as a row-level failure audit event.
            if (person != null)
            {
                List<String> supervisedGroups = getPersonService().getGroupNamesWhereOnlySupervisorIs(person);
                String message;
                // One group gets the singular wording. Any other count, including zero, joins the
                // names with ", ".
                if (supervisedGroups.size() == 1)
                {
                     message = String.format("User %s cannot be deleted because they are the last supervisor of the group %s.",
                         SynchronizerAuditEventFactory.getPartnerDescription(),
                         supervisedGroups.get(0));
                }
                else
                {
                     message = String.format("User %s cannot be deleted because they are the last supervisor of the groups %s.",
                         SynchronizerAuditEventFactory.getPartnerDescription(),
                         StringUtils.join(supervisedGroups, ", "));
                }
                SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.ROW,
                    AlarmPointSyncAuditEventType.CANNOT_REMOVE_OBJECT,
                    AlarmPointSyncStatusType.FAILURE);
                sae.setAuditMessage(message);
                throw new DataSyncRemoveObjectException(sae);
            }
        }
        catch(SubscriptionOwnerException e)
        {
            // The deletion failed because the user owns subscriptions, so build a message describing them
            // and throw it as a could-not-remove exception
            StringBuilder sb = new StringBuilder();
            sb.append("User with external key ");
            sb.append(person.getExternalKey());
            List<String> params = e.getMessageParameters();
            // Index 0 is assumed to be the person name and a later index the subscription names,
            // so fewer than two parameters yields only the generic message.
            if (params != null && params.size() > 1)
            {
                sb.append(" and name ");
                sb.append(params.get(SubscriptionOwnerException.ParameterKey.PARAM_PERSON_NAME.ordinal()));
                sb.append(" cannot be deleted because it is the owner of subscriptions ");
                // When every ParameterKey is present, the remaining-subscription count is
                // appended. For example, "A, B and 3 more".
                if (params.size() >= SubscriptionOwnerException.ParameterKey.values().length)
                {
                    // The count of remaining subs is present, so add the extra note
                    // about them
                    sb.append(params.get(SubscriptionOwnerException.ParameterKey.PARAM_SUB_NAMES.ordinal()));
                    sb.append(" and ");
                    sb.append(params.get(SubscriptionOwnerException.ParameterKey.PARAM_REMAINING_SUBS_COUNT.ordinal()));
                    sb.append(" more");
                }
                else
                {
                    // Just append the list of sub names
                    sb.append(params.get(SubscriptionOwnerException.ParameterKey.PARAM_SUB_NAMES.ordinal()));
                }
                sb.append(".");
            }
            else
            {
                sb.append(" cannot be deleted because it is the owner of subscriptions.");
            }

            throw new AlarmPointCouldNotRemoveException(sb.toString());
        }

        return;
    }

    @Override
    public void saveOrUpdate(Object modelObject)
    {
        Person person = getRealModelObject(modelObject);
        getPersonService().saveOrUpdateNoValidateUniqueCreds(person);
    }

    @Override
    public void attachObject(Object modelObject)
    {
        Person p = getRealModelObject(modelObject);
        getPersonService().attachPerson(p);
    }
    
    @Override
    public Class<Person> getModelObjectClass()
    {
        return Person.class;
    }

    @Override
    public Object getModelObjectByReferenceKey(String referenceKey)
    {
        // Try to match by External Key first.  If no match is found, try
        // matching by Target Name.
        Person person = getPersonService().getPersonByExternalKey(getOrgId(), referenceKey);
        if (person == null)
        {
            // The fallback uses the CS variant of the Target Name lookup, unlike getSyncUser.
            person = getPersonService().getPersonByTargetNameInOrgCS(referenceKey, getOrgId());
        }

        if (person != null)
        {
            getPersonService().saveOrUpdateNoValidateUniqueCreds(person);
        }

        return person;
    }

    /**
     * Returns the Person matching the given external key, or if there is none,
     * the Person matching it as a Target Name in the given organization.
     * Returns null if neither matches.
     */
    public Object getSyncUser(String referenceKey, long orgId)
    {
        // The external key lookup uses getOrgId() rather than the orgId argument. Only the Target
        // Name fallback uses orgId.
        Person person = getPersonService().getPersonByExternalKey(getOrgId(), referenceKey);
        if (person == null)
        {
            person = getPersonService().getPersonByTargetNameInOrg(referenceKey, orgId);
        }

        if (person != null)
        {
            getPersonService().saveOrUpdateNoValidateUniqueCreds(person);
        }

        return person;
    }

    @Override
    public Collection<Long> getAllModelObjectIDsInOrg(long orgId)
    {
        Organization org = getOrganizationService().getOrganization(orgId);
        Collection<Long> personIDs = getOrganizationService().getPersonIDsInOrg(org);

        /*
         * Users with internal keys lower than EXCLUDE_USER_ID are not
         * synchronized.
         */
        for(Iterator<Long> iter = personIDs.iterator(); iter.hasNext(); )
        {
            long personId = iter.next().longValue();
            // IDs below 18 are removed in place through the iterator, so the collection returned
            // by getPersonIDsInOrg must support removal.
            if (personId < EXCLUDE_USER_ID)
            {
                iter.remove();
            }
        }

        return personIDs;
    }

    @Override
    public Object getModelObjectByID(long id)
    {
        return getPersonService().getPerson(id);
    }
    
    private Person getRealModelObject(Object modelObject)
    {
        if (modelObject instanceof Person)
        {
            return (Person)modelObject;
        }

        throw logWrongClass(modelObject.getClass());
    }



    public boolean checkIfTargetNameExistsForOrg(String targetName, long orgId, long personId)
    {
        return getPersonService().checkIfTargetNameExistsForOrg(targetName, orgId, personId);
    }


    public boolean checkIfWebLoginExistsForOrg(String webLogin, long orgId, long personId)
    {
        return getPersonService().checkIfWebLoginExistsForOrg(webLogin, orgId, personId);
    }

    public boolean checkIfPhoneLoginExistsForOrg(String phoneLogin, long orgId, long personId)
    {
        Organization org = getOrganizationService().getOrganization(orgId);
        return getPersonService().checkIfPhoneLoginExistsForOrg(phoneLogin, org, personId);
    }

    public void handleLDAPDisabling(AlarmPointDataSource ds, Person person, String externalKey)
    {
        String webLogin = person.getWebLogin();
        // An id of 0 means the person has not been persisted yet, so there is no stored web
        // credential to delete.
        if (person.getId() != 0L)
        {
            getPersonService().deleteWebCredential(person);
        }
        person.setWebCredentialType(CredentialType.NATIVE);
        person.getWebCredential().setOrganization(getOrganizationService().getOrganization(getOrgId()));
        // The web login is read before the credential is reset and written back afterwards, so the
        // login name survives the switch to a NATIVE credential.
        person.setWebLogin(webLogin);

        // Assume that we have no xMod password unless we find a custom value to configure it
        boolean foundXMODPassword = false;
        String customValueQuery = getCustomValueQuery();
        // Without a query, set by setCustomValueQuery, no password can be found, and the person
        // ends up locked out.
        if (customValueQuery != null)
        {
            Connection conn = null;
            PreparedStatement st = null;
            try
            {
                conn = ds.getConnection();
                st = conn.prepareStatement(customValueQuery);
                // The external key is the only bind parameter, matching the single "?" in the
                // query built by setCustomValueQuery.
                st.setString(1, externalKey);
                ResultSet rs = st.executeQuery();
                // Iterate through the custom fields, and grab the PASSWORD field with CUSTOM_FIELD_NAME 'xMod Password'
                while (rs.next())
                {
                    String fieldName = rs.getString("CUSTOM_FIELD_NAME");
                    String fieldType = rs.getString("CUSTOM_FIELD_TYPE");
                    String fieldValue = rs.getString("CUSTOM_VALUE");
                    if (setCustomPasswordFromCustomValue(person,
                        fieldName, fieldType, fieldValue))
                    {
                        // Found the xMod Password on something that is a password, so use it
                        // Break out of the loop, as we have found what we wanted to
                        foundXMODPassword = true;
                        break;
                    }
                }
            }
            catch (Exception ex)
            {
                // A query failure is only logged as a warning. foundXMODPassword stays false, so
                // the person is still locked out below.
                getAuditSyncService().logWarnAuditEvent(SynchronizerAuditEventFactory.getAuditEvent(
                    AlarmPointSyncLevelType.ROW, AlarmPointSyncAuditEventType.CANNOT_QUERY_CUSTOM_VALUE));
            }
            finally
            {
                try
                {
                    // The ResultSet is not closed explicitly here. Closing the statement first and
                    // then the connection releases it.
                    if (st != null)
                    {
                        st.close();
                    }
                    if (conn != null)
                    {
                        conn.close();
                    }
                }
                catch (Exception ex)
                {
                    getAuditSyncService().logWarnAuditEvent(SynchronizerAuditEventFactory.getAuditEvent(
                        AlarmPointSyncLevelType.ROW, AlarmPointSyncAuditEventType.FAILED_TO_CLOSE_CONNECTION));
                }
            }
        }
        // If we did not find a custom value for the xMod Password, then set the lock-out time to the epoch
        if (!foundXMODPassword)
        {
            // Setting the lock-out time to the epoch locks the person out of the web login.
            person.setLockOutTime(new Date( 0 ));
        }
        else
        {
            // We set the xMOD password, so clear the lock-out time
            person.setLockOutTime(null);
        }
    }

    /**
     * Attempts to set the web password on the given Person from the customFieldValue, will return true if succeeded.
     * Will return false if the field is not the xMOD Password field
     * @param person the Person to update
     * @param customFieldName the name of the custom field
     * @param customFieldType the type of the custom field
     * @param customFieldValue the encrypted value of the custom field
     * @return true if the password was set, false otherwise
     */
    private boolean setCustomPasswordFromCustomValue(Person person, String customFieldName, String customFieldType,
                                                     String customFieldValue)
    {
        // Both comparisons ignore case, and both the name and the type must match before the value
        // is decrypted.
        if ("xMod Password".equalsIgnoreCase(customFieldName) && "PASSWORD".equalsIgnoreCase(customFieldType))
        {
            try
            {
                person.setWebPassword(getPersonService().getSymmetricCipher().decrypt(customFieldValue));
            }
            catch (Exception ex)
            {
                // A decrypt failure becomes a runtime exception. Inside handleLDAPDisabling it is
                // caught by the broad catch and logged as CANNOT_QUERY_CUSTOM_VALUE.
                throw new AlarmPointRuntimeException("Unable to get password from custom field due to: " + ex.getMessage());
            }
            return true;
        }
        return false;
    }

    public String getCustomValueQuery()
    {
        return customValueQuery;
    }

    public void setCustomValueQuery(String userTableName, String customFieldTableName,
                                    String customValueTableName)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT cf.CUSTOM_FIELD_NAME, cf.CUSTOM_FIELD_TYPE, val.CUSTOM_VALUE");
        // The table names are concatenated into the SQL text, and only the external key is bound
        // as a parameter.
        sb.append("  FROM ").append(userTableName).append(" u,");
        sb.append(customFieldTableName).append(" cf,").append(customValueTableName).append(" val");
        sb.append(" WHERE u.EXTERNAL_KEY = ?");
        sb.append("   AND cf.EXTERNAL_KEY = val.FIELD_KEY");
        sb.append("   AND val.CUSTOM_USER_KEY = u.EXTERNAL_KEY");
        // Exclude any custom values whose action is R
        sb.append("   AND NOT(val.ALARMPOINT_ACTION IN ('R','r'))");

        this.customValueQuery = sb.toString();
    }

    public PersonService getPersonService()
    {
        return personService;
    }

    public void setPersonService(PersonService personService)
    {
        this.personService = personService;
    }

    public OrganizationService getOrganizationService()
    {
        return organizationService;
    }

    public void setOrganizationService(OrganizationService organizationService)
    {
        this.organizationService = organizationService;
    }
    
    private PersonService personService;
    
    private OrganizationService organizationService;

    private String customValueQuery;
}
