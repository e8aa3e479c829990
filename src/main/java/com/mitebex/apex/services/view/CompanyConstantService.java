package com.mitebex.apex.services.view;

import com.mitebex.apex.model.CompanyConstant;
import com.mitebex.apex.model.location.Organization;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Reads and writes per-organization constants keyed by ConstantKey or by raw name, with fallback
 * up the organization hierarchy and then to a default value.
 */
public interface CompanyConstantService {

    /**
     * Find a company constant with given name for the provided organization.
     * Returns NULL if none found.
     * @param organizationId
     * @param name
     * @return
     */
    public CompanyConstant getCompanyConstant(long organizationId, ConstantKey name);

    /**
     * Find a company constant for the provided organization. 
     * TODO: Need a better description of what this will return. Just a list of
     * keys or the value of each key?
     * @param organization
     * @return
     */
    public List<CompanyConstant> getCompanyConstantsByOrg(Organization organization);

    /**
     * Find a company constant with given name for the provided organization.
     * If not found, return the default value.
     * TODO: Why do we need a default value if we return a single int?
     * @param organizationId
     * @param name
     * @param defaultValue
     * @return
     */
    public int getIntegerValue(long organizationId, ConstantKey name, int defaultValue);

    /**
     * Find a CompanyConstant with given name for the provided organizationId.
     * Will try up hierarchy of org, ancestor orgs, and fold to default value if
     * none found.
     * Returns NULL if none found
     * 
     * @param organizationId
     * @param name
     * @return constant_value
     */
    public String getConstantValue(long organizationId, ConstantKey name);

    /**
     * Find a CompanyConstant with given name for the provided organization.
     * Will try up the hierarchy of org, then fold to default value if none
     * found.
     * Will always return at least a default value.
     * 
     * @param organization
     * @param name
     * @return
     */
    public String getConstantValue(Organization organization, ConstantKey name);

    /**
     * Find a CompanyConstant with given name for the provided organization.
     * Will try up the hierarchy of org, then fold to default value if none
     * found.
     * Will always return at least a default value.
     * 
     * @param organization
     * @param name
     * @return
     */
    public String getConstantValue(Organization organization, String name);

    /**
     * Find a Boolean CompanyConstant with given name for the provided
     * organization.
     * Will try up hierarchy of org, ancestor orgs, and fold to default value if
     * none found.
     * Returns NULL if none found.
     * 
     * @param organization
     * @param name
     * @return
     */
    public Boolean getConstantBooleanValue(Organization organization, ConstantKey name);

    /**
     * Find a Boolean CompanyConstant with given name for the provided
     * organization.
     * Will try up hierarchy of org, ancestor orgs, and fold to default value if
     * none found.
     * TODO: What is the scenario where this would return a value if the "true"
     * default value is not used?
     * 
     * @param organization
     * @param key
     * @param defaultValue
     * @return
     */
    public Boolean getConstantBooleanValue(Organization organization, ConstantKey key, Boolean defaultValue);

    /**
     * Find a Boolean CompanyConstant with given name
     * Will always return at least the default value
     * @param orgId
     * @param key
     * @return
     */
    public Boolean getConstantBooleanValue(long orgId, ConstantKey key);

    /**
     * Find a Boolean CompanyConstant with given name
     * Will always return at least the default value
     * @param orgId
     * @param key
     * @param defaultValue
     * @return
     */
    public Boolean getConstantBooleanValue(long orgId, ConstantKey key, Boolean defaultValue);

    /**
     * Takes a raw name, so a value can be stored under a name that is not in ConstantKey.
     */
    public void setConstantValue(Organization org, String name, String value);

    /**
     * Each map entry is a constant name paired with its value for the organization.
     */
    public void setConstantValues(Organization org, Map<String, String> constants);

    /** 
     * deletes a constant from an organization, reverting to the defaultValue if available
     * 
     * @return true if a defaultValue is available; false if no defaultValue exists 
     */
    public boolean deleteConstantValue(Organization org, String name);

    /**
     * Bulk form of deleteConstantValue over a set of constant names.
     */
    public boolean deleteConstantValues(Organization org, Set<String> names);

    /**
     * Initialize configuration for the organization.
     * This gets the defaultConstant configured for the organization
     * and makes it resolve to a hard coded static description
     * @param company
     */
    public void initializeOrganizationConfig(Organization company);

    /**
     * Takes the path of an existing organization in addition to the company being set up.
     */
    public void initializeOrganizationConfig(Organization company, String existingOrgPath);

    /**
     * Removes the organization's specific constants, given by the Organization object.
     */
    public void deleteOrganizationConfig(Organization company);

    /**
     * Same as the overload above, but the organization is given by its UUID.
     */
    public void deleteOrganizationConfig(UUID organizationId);

    /**
     * Change the name of the organization for any Organization specific constants
     * This may need to go next to the User stuff
     * @param org
     * @param oldPath
     * @param newPath
     */
    public void renameOrganization(Organization org, String oldPath, String newPath);

    
    /**
     * Moves the organization's constants under the new path; unlike renameOrganization, no old
     * path is passed in.
     */
    public void moveOrganization(Organization organization, String newPath);

    /**
     * Get the WebServerURL of the given organization, prepending a prefix if
     * there is a prod or staging designation. That designation is read from
     * the System Constants table. If there are no designations, this
     * returns only the WebServerURL.
     * @param organization
     * @return WebServerURL prefixed with system ENV
     */
    String getWebServerURLWithPrefix(Organization organization);
}
