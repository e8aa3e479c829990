/*
 * Serves per-organization configuration values from the Customer Config client, keyed by the
 * organization's customer id, and fills in a local map of default values for keys the client does
 * not hold. Reads resolve an organization id through the DAO and turn the organization into its
 * customer id string, using organization 1 when it is null. They then ask the client for one key
 * or for all keys. Writes, deletes, registration, rename and removal of a whole customer go
 * straight to the client; apart from moveOrganization and the null check in
 * deleteOrganizationConfig(Organization), their runtime exceptions are logged and not passed on.
 * The three collaborators and the defaults are set through the setters and must be in place before
 * any call.
 */
package com.quabelor.customerconfig;

import com.google.common.base.Preconditions;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.model.CompanyConstant;
import com.mitebex.apex.model.CompanyConstantImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.EnvironmentDetailsService;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.customerconfig.client.CustomerConfigClient;
import com.quabelor.reb.client.validation.ValidationHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.http.client.utils.URIBuilder;

/**
 * Implementation of {@code CompanyConstantService} backed by the Customer Config Service.
 */
public class CustomerConfigCompanyConstantService implements CompanyConstantService {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(CustomerConfigCompanyConstantService.class);

    /**
     * Fallback values by key name, shared by every organization; a stored client value always wins
     * over an entry here. Filled only by setDefaultValues.
     */
    private final Map<String, String> defaultValues = new HashMap<>();


    /**
     * Injected through the setters below; every public method except setDefaultValues dereferences
     * at least one of these, so they must be set first.
     */
    private OrganizationDAO organizationDAO;
    private EnvironmentDetailsService environmentDetailsService;
    private CustomerConfigClient customerConfigClient;


    public void setOrganizationDAO(OrganizationDAO organizationService) {
        this.organizationDAO = organizationService;
    }

    public void setEnvironmentDetailsService(EnvironmentDetailsService environmentDetailsService) {
        this.environmentDetailsService = environmentDetailsService;
    }

    public void setCustomerConfigClient(CustomerConfigClient customerConfigClient) {
        this.customerConfigClient = customerConfigClient;
    }

    /**
     * Returns the customer id in its string form, which is the key the client uses for every
     * per-customer call.
     */
    private String getCustomerId(Organization org) {
        // fall back to the default organization
        if(org == null) org = getOrgById(1L);

        return org.getCustomerId().toString();
    }

    private Organization getOrgById(long orgId) {
        return organizationDAO.getOrganizationById(orgId);
    }

    /**
     * Wraps the resolved value with key.name() as its name; returns null when neither the client
     * nor the defaults have the key.
     */
    @Override
    public CompanyConstant getCompanyConstant(long orgId, ConstantKey key) {
        String value = getConstantValue(orgId, key);

        if(value != null) {
            CompanyConstantImpl retval = new CompanyConstantImpl();
            retval.setName(key.name());
            retval.setValue(value);
            return retval;
        }
        return null;
    }

    /**
     * Returns the company constants stored in CustomerConfig for the given company, plus any defaults
     * for keys not stored there.
     *
     * @param organization The company to fetch company constants for
     * @return list of company constants if any exist
     */
    @Override
    // Note: not thread-safe (if callers simultaneously modify resulting list)
    public List<CompanyConstant> getCompanyConstantsByOrg(Organization organization) {
        // A null organization is read as organization 1 by getCustomerId, so the defaults of that
        // organization's customer are listed.
        Map<String,String> result = customerConfigClient.getAllValuesForCustomer(getCustomerId(organization));

        List<CompanyConstant> retval = new ArrayList<>(result.size());
        for(Map.Entry<String,String> e: result.entrySet()) {
            CompanyConstantImpl c = new CompanyConstantImpl();
            c.setName(e.getKey());
            c.setValue(e.getValue());
            retval.add(c);
        }

        // Names already returned by the client, used so a default never adds a second entry for
        // the same key.
        Collection<String> keys = retval.stream().map(CompanyConstant::getName).collect(Collectors.toSet());

        //Add any default values whose keys are not already present
        for(Map.Entry<String,String> e: defaultValues.entrySet()) {
            // Example: stored {A=1}, defaults {A=0, B=2} gives [A=1, B=2]; defaults are appended
            // after stored values, in HashMap iteration order.
            if(!keys.contains(e.getKey())) {
                CompanyConstant c = new CompanyConstantImpl();
                c.setName(e.getKey());
                c.setValue(e.getValue());
                retval.add(c);
            }
        }

        return retval;
    }

    @Override
    public int getIntegerValue(long orgId, ConstantKey key, int defaultValue) {
        String value = this.getConstantValue(orgId, key);

        // Example: "42" gives 42, while null, "" or "abc" fall back to defaultValue.
        return !StringUtility.isEmptyString(value) && ValidationHelper.isInteger(value) ?
                Integer.valueOf(value) : defaultValue;
    }

    @Override
    public String getConstantValue(long orgId, ConstantKey key) {
        // If the DAO returns null for this id, the lookup below resolves against organization 1.
        return this.getConstantValue(getOrgById(orgId), key);
    }

    @Override
    public String getConstantValue(Organization company, ConstantKey key) {
        return this.getConstantValue(company, key.name());
    }

    @Override
    public String getConstantValue(Organization company, String key) {
        Optional<String> optionalResult = customerConfigClient.getValueForCustomer(
                getCustomerId(company), key);

        // Example: client empty, defaults {X=5} gives "5"; a key in neither place gives null,
        // since Map.get returns null for a missing key.
        return optionalResult.isPresent() ? optionalResult.get() : defaultValues.get(key);
    }

    @Override
    public Boolean getConstantBooleanValue(Organization organization, ConstantKey key) {
        return this.getConstantBooleanValue(organization, key, Boolean.FALSE);
    }

    @Override
    public Boolean getConstantBooleanValue(Organization organization, ConstantKey key, Boolean defaultValue) {
        String value = this.getConstantValue(organization, key);
        // Boolean.valueOf is true only for "true" in any case, so "yes" or "1" give false rather
        // than defaultValue; defaultValue applies only when no value exists at all.
        if(value != null) return Boolean.valueOf(value);
        return defaultValue;
    }

    @Override
    public Boolean getConstantBooleanValue(long orgId, ConstantKey key) {
        return this.getConstantBooleanValue(orgId, key, Boolean.FALSE);
    }

    @Override
    public Boolean getConstantBooleanValue(long orgId, ConstantKey key, Boolean defaultValue) {
        String value = this.getConstantValue(orgId, key);
        if(value != null) return Boolean.valueOf(value);
        return defaultValue;
    }

    @Override
    public void setConstantValue(Organization org, String key, String value) {
        try {
            // The null check sits inside the try, so a null organization ends in a logged
            // NullPointerException and the method returns normally; the same holds for client
            // failures.
            Preconditions.checkNotNull(org, "Cannot set constant value for key = %s since no organization is selected", key);
            customerConfigClient.setValueForCustomer(org.getCustomerId().toString(), key, value);
        } catch(RuntimeException e) {
            LOGGER.error(e);
        }
    }

    @Override
    public void setConstantValues(Organization org, Map<String, String> keyValuePairs) {
        try {
            Preconditions.checkNotNull(org, "Cannot set key-value pairs = %s since no organization is selected", keyValuePairs);
            // The map's entries are copied into a list before handing them to the client.
            customerConfigClient.setValuesForCustomer(org.getCustomerId().toString(), new ArrayList<>(keyValuePairs.entrySet()));
        }catch(RuntimeException e) {
            LOGGER.error(e);
        }

    }

    @Override
    public boolean deleteConstantValue(Organization org, String key) {
        try {
            Preconditions.checkNotNull(org, "Cannot delete key = %s since no organization is selected", key);
            // Returns the client's answer; false is also returned after any logged runtime
            // exception, so callers cannot tell a refused delete from an error.
            return customerConfigClient.deleteKeyForCustomer(org.getCustomerId().toString(), key);
        }catch(RuntimeException e) {
            LOGGER.error(e);
        }
        return false;
    }

    @Override
    public boolean deleteConstantValues(Organization org, Set<String> keys) {
        try {
            Preconditions.checkNotNull(org, "Cannot delete keys = %s since no organization is selected", keys);
            return customerConfigClient.deleteKeysForCustomer(org.getCustomerId().toString(), keys);
        } catch(RuntimeException e) {
            LOGGER.error(e);
        }
        return false;
    }

    @Override
    public void initializeOrganizationConfig(Organization org) {
        initializeOrganizationConfig(org, null);
    }

    @Override
    public void initializeOrganizationConfig(Organization org, String envType) {
        try {
            Preconditions.checkNotNull(org, "Cannot initialize organization-config with envType = %s since no organization is selected",
                    envType);
            // A null envType is replaced by the environment's own env type; region, hostname
            // prefix and env name always come from the environment and the organization.
            if(!customerConfigClient.registerNewCustomer(
                    getCustomerId(org),
                    environmentDetailsService.getRegion(),
                    envType == null ? environmentDetailsService.getEnvType() : envType,
                    org.getHostnamePrefix(),
                    environmentDetailsService.getEnvName())) {

                // This exception is caught by the handler just below, so a failed registration is
                // only logged and never reaches the caller.
                throw new AlarmPointRuntimeException(String.format("Failed to  initialize organization-config with envType = %s", envType));
            }
        }catch(RuntimeException e) {
            LOGGER.error(e);
        }
    }

    @Override
    public void deleteOrganizationConfig(Organization org) {
        // Unlike the UUID overload, this check is outside any try, so a null organization throws
        // NullPointerException to the caller.
        Preconditions.checkNotNull(org, "Cannot delete organization config since no organization is selected");
        deleteOrganizationConfig(org.getCustomerId());
    }

    @Override
    public void deleteOrganizationConfig(UUID customerId) {
        try{
            Preconditions.checkNotNull(customerId, "Cannot delete organization config since no organization is selected");

            if(!customerConfigClient.deleteCustomer(customerId.toString())) {
                // Like the other failures here, this is caught and logged below rather than
                // propagated.
                throw new AlarmPointRuntimeException("Failed to delete organization with CustomerId: " + customerId);
            }

        }catch(RuntimeException e) {
            LOGGER.error(e);
        }
    }

    @Override
    public void renameOrganization(Organization org, String newName, String oldName) {
        try {
            Preconditions.checkNotNull(org,
                    "Cannot rename organization with old name = %s and new name = %s since no organization is selected",
                    oldName,
                    newName);

            // Only the fourth argument, newName, is supplied; oldName is used only in the
            // messages.
            if(!customerConfigClient.updateInventory(
                    org.getCustomerId().toString(),
                    null,
                    null,
                    newName,
                    null)) {

                throw new AlarmPointRuntimeException(String.format("Cannot rename organization with old name = %s and new name = %s",
                        oldName, newName));
            }
        }catch(RuntimeException e) {
            LOGGER.error(e);
        }
    }

    @Override
    public void moveOrganization(Organization org, String newEnv) {
        // A null organization is only logged, with a fresh Throwable to record the stack; a false
        // result from the client, by contrast, throws to the caller since there is no catch here.
        if(org == null) {
            LOGGER.error("Cannot move organization to new env-type = " + newEnv + " since no organization is selected", new Throwable());
        }else if(!customerConfigClient.updateInventory(org.getCustomerId().toString(),
                null,
                newEnv,
                null,null)) {

            throw new AlarmPointRuntimeException("Failed to move organization to new env-type = " + newEnv);
        }
    }

    @Override
    public String getWebServerURLWithPrefix(Organization organization) {
        // The base URL always comes from organization 1's WEBSERVERURL; the organization argument
        // only supplies the hostname prefix.
        CompanyConstant constant = getCompanyConstant(getOrgById(1L).getId(),
                ConstantKey.WEBSERVERURL);

        if(constant != null) {
            String baseURL = constant.getValue();
            try {
                // A URL with no host part makes getHost return null, which fails in the split
                // below and ends in the catch, returning null.
                URI uri = new URI(baseURL);
                String prefix = organization.getHostnamePrefix();
                String host = uri.getHost();

                URIBuilder withPrefix = new URIBuilder(uri);
                withPrefix.setScheme(uri.getScheme());

                String[] hostParts = host.split("\\.");

                // prepend the prefix unless the host already starts with it
                if (hostParts.length <= 0 || !hostParts[0].equalsIgnoreCase(prefix)) {
                    host = prefix + "." + host;
                }



                withPrefix.setHost(host);

                // URIBuilder keeps the path, query and port of the base URL, so only the host
                // changes.
                return withPrefix.toString();
            }catch(Exception ex) {
                LOGGER.error("Failed to get parse webserver url " + baseURL, ex);
                return null;
            }
        }

        return null;
    }

    /**
     * Adds to the existing defaults without clearing them; a key given again replaces its earlier
     * value.
     */
    public void setDefaultValues(Map<String, String> defaultValues) {
        this.defaultValues.putAll(defaultValues);
    }
}
