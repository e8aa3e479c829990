package com.mitebex.apex.model;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Sets;
import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.AdministrativeGroupPermission;
import com.mitebex.apex.access.Permission;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.exceptions.AlarmPointCouldNotAddException;
import com.mitebex.apex.exceptions.AlarmPointCouldNotRemoveException;
import com.mitebex.apex.exceptions.AlarmPointIncompleteInitializationException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.devices.DeviceSequenceComparator;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.OrgLDAP;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.SAMLIdentifierType;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.messaging.FastAccessScenario;
import com.mitebex.apex.model.messaging.FastAccessScenarioImpl;
import com.mitebex.apex.model.messaging.Scenario;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.FavouriteCoverage;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement;
import com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacement;
import com.mitebex.apex.model.vacationReplacements.VacationReplacement;
import com.mitebex.apex.model.vacationReplacements.VacationReplacementUtil;
import com.mitebex.apex.services.view.AccessService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.security.PasswordUtil;
import com.mitebex.foundation.utility.StringUtility;

import com.quabelor.domain.recipient.RecipientCategory;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import org.hibernate.Hibernate;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * This class implements properties and operations to interact with a system user.
 * 
 * The first name and last name properties define the user's personal identity and 
 * the credentials define the user's web and phone login properties. The current site,
 * preferred language and preferred time zone properties define the locale context in
 * which the user works. The organization defines the information the user interacts
 * with.
 * 
 * The class also manages the user's administrative groups, supervisors and supervisees,
 * owned devices, favourites, vacation replacements and custom attributes, and represents
 * the user as a recipient in the system.
 */
@Configurable(value = "personImpl")
public class PersonImpl extends GroupableRecipientImpl implements Person {
    
    /**
     * This permission signals that a user should override SAML SSO Login
     */
    @VisibleForTesting
    public static final String OVERRIDE_SAML_LOGIN = "ability.act.OverrideSamlSsoLogin";
    
    private static final String GROUP_SUPERVISOR_PERMISSION = "ability.act.GroupSupervisor";
    private static final String PERSON_SUPERVISOR_PERMISSION = "ability.act.PersonSupervisor";
    
    /**
     * The unique identifier for version management of this class.
     */
    private static final long serialVersionUID = -413700485773920256L;
    
    /**
     * Hardcoded maximum limit for the number of persons a person can add to their
     * list of favorite persons
     */
    private static int MAX_FAVOURITE_PERSONS = 20;
    
    /**
     * Hardcoded maximum limit for the number of coverages a person can add to their
     * list of favourite coverages
     */
    private static int MAX_FAVOURITE_COVERAGES = 20;
    
    /** The first name of this person. */
    private String firstName;
    
    /** The last name of this person. */
    private String lastName;

    
    /** The name of this person as previously recorded. */
    private String recordedName;
    
    /** The web credential of this person. */
    private WebCredential webCredential;
    
    private PhoneCredential phoneCredential;
    
    private String apiAccessToken;

    /** The key of this person in the system the data synchronizer brings it from. */
    private String externalKey;
    
    /** The currently active site of this person. */
    private Site currentSite;
    
    /** The language to use for this person notifications. */
    private OrgLanguage preferredLanguage;
    
    /** The time zone to use for this person notifications. */
    private OrgTimeZone preferredTimezone;
    
    /** A collection of devices owned by this person. */
    private Set<Device> ownedDevices = new HashSet<Device>();
    
    /** A collection of administrative groups that this person is a member of. */
    private Set<AdministrativeGroup> adminGroups;
    
    /** Flag indicating whether the person is authenticated in the current session. */
    private boolean authenticated = false;
    
    /** true if user has access to mobile device; false otherwise. */
    private boolean hasMobileAccess = false;

    /** true if the person is owned by an external source (data synchronization). */
    private boolean externallyOwned = false;
    
    /** The current status of the person in the system. */
    private Status status = Status.ACTIVE;
    
    /**
     * Collection of vacation replacements where this person is the person being
     * replaced
     */
    private Set<VacationReplacement> sourceVacationReplacements;
    
    /**
     * Collection of vacation replacements where this person is the person doing
     * the replacing
     */
    private Set<VacationReplacement> targetVacationReplacements;
    
    /** A collection of favourite persons */
    private List<FavouritePerson> actualFavouritePersons;
    
    /** A collection of favourite coverages */
    private List<FavouriteCoverage> actualFavouriteCoverages;
    
    /** A collection of custom attributes applicable to this person */
    private Collection<Attribute> customAttributes;   
    
    private Map<Long, CustomValue> customValueMap;
    
    /** A collection of groups supervised by this person */
    private Set<Group> coveragesSupervised;
    
    /** A collection of dynamic teams supervised by this person */
    private Set<DynamicTeam> dynamicTeamsSupervised;
    
    /** A collection of people that has this person as a favourite */
    private Set<Person> favouriteMemberships;
    
    /** A collection of fast access scenarios */
    private Set<FastAccessScenario> fastAccessScenarios;
    
    /** A collection of supervisors to this person */
    private Set<Person> supervisors;
    
    /** A collection of people supervised by this person */
    private Set<Person> personsSupervised;
    
    /** A collection of mapped people to this person */
    private Set<Person> mappedUsers;
    
    /** A collection of proxy users of this person */
    private Set<Person> proxyUsers;
    
    /** The recipient replacing this person */
    private transient Person replacement;
    
    /** The time of the last registered update of this person */
    private Long webUpdated;

    /** The date that a user is created*/
    private Date createdDate;

    /** The last date and time the user logged in. */
    private Date lastLogin;
    
    /** date/time user was locked out of the system */
    private Date lockOutTime;
    
    /**
     * count of the number of times a user has attempted to login unsuccessfully
     * consecutively
     */
    private int lockOutCounter = 0;
    
    /** The organization uuid this user belongs to */
    private UUID orgUuid;
    
    /** The uuid of the person that last updated this person */
    private UUID updatedByUuid;

    private transient AccessService accessService;
    
    private transient PersonService personService;
    
    /**
     * Default constructor
     */
    public PersonImpl() {
        super();
        setCategory(RecipientCategory.PERSON);        
    }
    
    /**
     * The creator's current site must be set, since its language and time zone are read right
     * away. The new person becomes supervised by the creator only when the creator holds the
     * person supervisor permission.
     */
    public PersonImpl(Person creator) {
        super();
        setCurrentSite(creator.getCurrentSite());
        setPreferredLanguage(getCurrentSite().getLanguage());
        setPreferredTimezone(getCurrentSite().getTimezone());
        setOrganization(creator.getOrganization());
        
        setCategory(RecipientCategory.PERSON);        
        if (creator.hasPermission(PERSON_SUPERVISOR_PERMISSION)) {
            addSupervisor(creator);
        }
    }
    
    /**
     * The new person takes only the creator's Company Admin and Super Admin roles, not their other
     * roles, and no supervisor is added.
     */
    public PersonImpl(Person creator, boolean superUser) {
        super();
        setCurrentSite(creator.getCurrentSite());
        setPreferredLanguage(getCurrentSite().getLanguage());
        setPreferredTimezone(getCurrentSite().getTimezone());
        setOrganization(creator.getOrganization());        
        setCategory(RecipientCategory.PERSON);        
        for (AdministrativeGroup role : creator.getAdminAdministrativeGroups()) {
            addAdministrativeGroup(role);
        }
    }
    
    /**
     * Add a new owned device to the current person.
     * 
     * @param d new device to be added.
     */
    
    @Override
    public void addOwnedDevice(Device d) {
        // Null is rejected here, and a device already owned (by set equality) is refused with an
        // exception rather than ignored.
        ensureValidParameter(d);
        if (hasOwnedDevice(d)) {
            throw new AlarmPointCouldNotAddException(logString(LogMessages.INVALID_DEV_ID, d.getId()));
        }
        getOwnedDevices().add(d);
    }

    @Override
    public void removeOwnedDevice(Device d)
    {
        // A null device and a device that is not owned both throw, so callers learn when a removal
        // had no effect.
        if (d == null)
            throw new AlarmPointCouldNotRemoveException(
                            logString(LogMessages.INVALID_DEV_REMOVE));
        
        if (hasOwnedDevice(d))
        {
            Set<Device> currOwnedDevices = getOwnedDevices();
            currOwnedDevices.remove(d);
        }
        else
        {
            throw new AlarmPointCouldNotRemoveException(
                            logString(LogMessages.INVALID_DEV_NAME, d.getTargetName()));
        }
    }
    
    /**
     * Get indication whether the given device is already registered
     * for this person.
     * 
     * @param d
     *            device to be checked.
     */
    
    @Override
    public boolean hasOwnedDevice(Device d)
    {
        // Asking about a null device is treated as an error, not as "not owned".
        if (d == null)
            throw new AlarmPointNotFoundException(
                            logString(LogMessages.INVALID_DEV_SECH));
        
        Set<Device> currOwnedDevices = getOwnedDevices();
        
        return currOwnedDevices.contains(d);
    }
    
    @Override
    public boolean isInActiveSite() {
        return getCurrentSite() != null && getCurrentSite().isActive();
    }

    @Override
    public boolean isInActiveOrganization() {
        return getOrganization().isActive();
    }

    @Override
    public boolean isInAssignedOrganization() {
        return getOrganization().isAssigned();
    }

    @Override
    public boolean isInMaintenanceOrganization() {
        return getOrganization().isMaintenace();
    }

    @Override
    public boolean isInTestOrganization() {
        return getOrganization().isTest();
    }

    @Override
    public boolean isInTerminatedOrganization() {
        return getOrganization().isTerminated() || getOrganization().isDeleted();
    }

    /**
     * Get a owned device with provided notification target name.
     * 
     * @param notificationTargetName notification target name to be searched.
     * @return Device Related Device, null if not found.
     */
    @Override
    public Device getOwnedDevice(String notificationTargetName)
    {
        Set<Device> devices = getOwnedDevices();
        for (Device device : devices)
        {
            // The stored target name is compared, so a device with a null notification target name
            // throws. The first match in set order is returned.
            if (device.getNotificationTargetName().equals(notificationTargetName))
            {
                return device;
            }
        }
        return null;
    }
    
    /**
     * Get indication whether a device with the given id is already registered
     * for this person.
     * 
     * @param deviceId
     *            device id to be checked.
     */
    
    @Override
    public boolean hasOwnedDevice(int deviceId)
    {
        Set<Device> currOwnedDevices = getOwnedDevices();
        for (Device currOwnedDevice : currOwnedDevices)
        {
            // Null entries are skipped in this loop, unlike in getOwnedDeviceById.
            if (currOwnedDevice != null && currOwnedDevice.getId() == deviceId)
            {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public List<Long> getOwnedDeviceIds()
    {
        Set<Device> currOwnedDevices = getOwnedDevices();
        List<Long> currOwnedDeviceIds = new ArrayList<Long>();
        for (Device currOwnedDevice : currOwnedDevices)
        {
            if (currOwnedDevice != null)
            {
                currOwnedDeviceIds.add(currOwnedDevice.getId());
            }
        }
        return currOwnedDeviceIds;
    }
    
    @Override
    public List<String> getOwnedDeviceNames()
    {
        Set<Device> currOwnedDevices = getOwnedDevices();
        List<String> currOwnedDeviceNames = new ArrayList<String>();
        for (Device currOwnedDevice : currOwnedDevices)
        {
            if (currOwnedDevice != null && currOwnedDevice.getName() != null)
            {
                currOwnedDeviceNames.add(currOwnedDevice.getName());
            }
        }
        return currOwnedDeviceNames;
    }

    @Override
    public Collection<OrgDeviceName> getOwnedOrgDeviceNames() {
        Set<OrgDeviceName> ownedOrgDeviceNames = new TreeSet<OrgDeviceName>();
        Set<Device> devices = getOwnedDevices();
        for (Device device : devices)
        {
            if (device != null && device.getDeviceName() != null)
            {
                ownedOrgDeviceNames.add(device.getDeviceName());
            }
        }
        return ownedOrgDeviceNames;
    }

    /**
     * Calling this rewrites the stored sequence of every owned device, closing any gaps. For
     * example, [3,7,9] becomes [0,1,2] in comparator order.
     */
    @Override
    public List<Device> getOrderedOwnedDevices()
    {
        int index = 0;
        Set<Device> devices = getOwnedDevices();
        List<Device> orderedDevices = new ArrayList<Device>();
        orderedDevices.addAll(devices);
        Collections.sort(orderedDevices, new DeviceSequenceComparator());
        
        for (Device device : orderedDevices)
        {
            device.setSequence(index);
            index++;
        }
        
        return orderedDevices;
    }

    /**
     * Returns a sequence number that can be used for a new device that will be
     * added to the person's list of devices. This will be the highest existing
     * sequence number in use by one of the owned devices, incremented by one.
     * 
     * @return the next available sequence number
     */
    @Override
    public int getNextDeviceSequenceNumber()
    {
        // Starting at -1 makes an empty device set yield 0. Otherwise the result is one past the
        // largest sequence; for example, sequences [0,4] give 5.
        int max = -1;
        Iterator<Device> devices = getOwnedDevices().iterator();
        while (devices.hasNext())
        {
            Device dev = devices.next();
            if (max < dev.getSequence())
                max = dev.getSequence();
        }
        return max + 1;
    }
    
    /**
     * Return the login credential type for this person
     * @return login credential type
     */
    @Override
    public CredentialType getWebCredentialType() {
        if (getWebCredential() == null) {
            return null;
        }
        return getWebCredential().getType();
    }
    
    /**
     * A credential is replaced only when the type actually changes. The new one is built from the
     * old one through a copy constructor, and setting the same type keeps the existing instance.
     */
    @Override
    public void setWebCredentialType(CredentialType type) {
        WebCredential oldCred = getWebCredential();
        if (oldCred == null) {
            WebCredential newCred;
            // Any type other than LDAP produces a native credential.
            if (type == CredentialType.LDAP) { //new LDAP cred
                newCred = getNewLDAPCredential();
            } else {
                newCred = getNewNativeCredential();
            }
            setWebCredential(newCred);
        } else {
            CredentialType oldType = oldCred.getType();
            if (oldType != type) { //changing type
                WebCredential newCred;
                if (type == CredentialType.LDAP) {
                    newCred = getNewLDAPCredential(oldCred);
                } else {
                    newCred = getNewNativeCredential(oldCred);
                }
                setWebCredential(newCred);
            }
        }
    }
    
    
    /**
     * Return the authentication status of this person in the current session.
     * @return true if the person is authenticated; false otherwise.
     */
    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * Sets the authentication status of this person in the current session.
     * @param shouldBeAuthenticated
     */
    @Override
    public void setAuthenticated(boolean shouldBeAuthenticated) {
        authenticated = shouldBeAuthenticated;
    }
    
    /**
     * Getter for hasMobileAccess. 
     * @return true if this user has mobile access; false otherwise
     */
    @Override
    public boolean getHasMobileAccess() {
        return hasMobileAccess;
    }
    /**
     * Setter for hasMobileAccess.
     * @param hasMobileAccess true if the user needs mobile access; false otherwise.
     */
    @Override
    public void setHasMobileAccess(boolean hasMobileAccess) {
        this.hasMobileAccess = hasMobileAccess;
    }
    /**
     * This method determines if this person has the specified permission.
     * return true if this person has the specified permission; false otherwise.
     */
    @Override
    public boolean hasPermission(String permName) {
        return getAccessService().hasPermissionsForPerson(getId(), permName);
    }

    @Override
    public boolean isSamlOnlyUser() {
        // A SAML organization makes a user SAML-only unless they hold the override permission.
        // Holding it instead makes them SAML-and-native, so the two checks are exclusive.
        return (getOrganization() != null && getOrganization().isSamlEnabled() && !hasPermission(OVERRIDE_SAML_LOGIN));
    }

    @Override
    public boolean isSamlAndNativeUser() {
        return (getOrganization() != null && getOrganization().isSamlEnabled() && hasPermission(OVERRIDE_SAML_LOGIN));
    }

    @Override
    public String getSamlNameIdentifier () {
        Organization org = getOrganization();
        String samlNameIdentifier = null;

        if (org != null && org.isSamlEnabled()) {
            // The SAML name identifier is the target name when the organization uses the user id
            // type, and the web login otherwise. Without SAML it is null.
            samlNameIdentifier = SAMLIdentifierType.USER_ID.name().equals(org.getSamlIdentifierType()) ? getTargetName() : getWebLogin();
        }

        return samlNameIdentifier;
    }

    /**
     * Returns the site in which the person is currently working.
     * 
     * @return the current site
     */
    @Override
    public Site getCurrentSite() {
        return currentSite;
    }
    
    @Override
    public long getCurrentSiteId() {
        if (getCurrentSite() == null) {
            return 0;
        } else {
            return getCurrentSite().getId();
        }
    }
    
    @Override
    public long getCurrentCountryId() {
        if (getCurrentSite() == null) {
            return 0;
        } else {
            return getCurrentSite().getCountryId();
        }
    }
    
    /**
     * Set the site in which the person is currently working.
     * 
     * @param currentSite
     */
    @Override
    public void setCurrentSite(Site currentSite) {
        this.currentSite = currentSite;
    }

  
    /**
     * Returns the first name of this person.
     * 
     * @return first name of this person.
     */
    @Override
    public String getFirstName() {
        return firstName;
    }
    
    /**
     * Set the first name of this person.
     * 
     * @param firstName.
     */
    @Override
    public void setFirstName(String firstName) {
        checkLength("First Name", firstName, null, 100);
        this.firstName = firstName;
    }
    
    /**
     * Return the web credential for this person.
     * @return the web credential
     */
    @Override
    public WebCredential getWebCredential() {
        return webCredential;
    }
    
    /**
     * Set the web credential for this person.
     * @param webCredential
     */
    @Override
    public void setWebCredential(WebCredential webCredential) {
        this.webCredential = webCredential;
    }
    
    /**
     * Return the phone credential for this person.
     * @return the phone credential
     */
    @Override
    public PhoneCredential getPhoneCredential() {
        return phoneCredential;
    }

    /**
     * Set the phone credential for this person
     * @param phoneCredential
     */
    public void setPhoneCredential(PhoneCredential phoneCredential) {
        this.phoneCredential = phoneCredential;
    }

    
    /**
     * Ensure the web credential exists and has a login and password,
     * using the target name where they are missing.
     */
    @Override
    public void ensureCredentials() {
        // The credential is created first so the login and password setters below have an object
        // to write to. Both fall back to the target name.
        if (webCredential == null) {
            setWebCredential(getNewNativeCredential());
        }
        if (StringUtility.isEmptyString(getWebLogin())) {
            setWebLogin(getTargetName());
        }
        if (StringUtility.isEmptyString(getWebPassword())) {
            setWebPassword(getTargetName());
        }
    }
    
    private WebCredential getNewNativeCredential() {
        WebCredential c = new NativeCredentialImpl(this);
        // A null change time marks a new credential as already expired for hasCredentialExpired,
        // forcing a password change.
        c.setLastChangeTime(null);
        return c;
    }

    private WebCredential getNewLDAPCredential() {
        LDAPCredential c = new LDAPCredentialImpl(this);
        c.setLastChangeTime(null);
        return c;
    }
    
    private WebCredential getNewLDAPCredential(WebCredential copyCred) {
        return new LDAPCredentialImpl(copyCred);
    }
    
    private WebCredential getNewNativeCredential(WebCredential copyCred) {
        return new NativeCredentialImpl(copyCred);
    }
    
    private PhoneCredential getNewPhoneCredential() {
        PhoneCredential c = new PhoneCredentialImpl(this);
        // Every field is cleared so a new phone credential starts with no login or secret and a
        // null change time.
        c.setName(null);
        c.setCredential(null);
        c.setCredentialSalt(null);
        c.setBcryptCred(null);
        c.setLastChangeTime(null);
        return c;
    }
    
    @Override
    public void initializeWebCredential() {
        setWebCredential(getNewNativeCredential());
    }
    
    @Override
    public void initializePhoneCredential() {
        setPhoneCredential(getNewPhoneCredential());
    }

    /**
     * Convenience method to get the web login of this person.
     * This should be the same value as web credential name.
     * @return the web login
     */
    @Override
    public String getWebLogin() {
        if (getWebCredential() == null) {
            return null;
        }
        return getWebCredential().getName();
    }
    
    /**
    * Convenience method to set the web login of this person.
    * The lower case name will be set as well.
    * @param webLogin
    */
    @Override
    public void setWebLogin(String webLogin) {
        getWebCredential().setName(webLogin);
        // The lower-case login is derived from the stored name, so the two never disagree after
        // this call. The web credential must already exist.
        getWebCredential().setNameLower(getWebLogin() != null ? getWebLogin().toLowerCase() : null);
    }
    
    /**
     * Returns the lower case web login of this person.
     * 
     * @return the lower case web login
     */
    @Override
    public String getLowerWebLogin() {        
        if (getWebCredential() == null) {
            return null;
        }
        return getWebCredential().getNameLower();
    }
    
    /**
     * Sets the LDAP domain on the LDAP web credential of this person.
     * 
     * @param domain
     */   
    @Override
    public void setLDAPDomain(OrgLDAP domain) {
        WebCredential credential = getWebCredential();
        // Only an LDAP credential can carry a domain. Calling this on a missing or native
        // credential throws instead of doing nothing.
        if (credential != null && getWebCredentialType() == CredentialType.LDAP) {
            LDAPCredential ldapCred = (LDAPCredential) credential;
            ldapCred.setOrgLDAP(domain);
        } else {
            throw new AlarmPointInvalidDataException(logString(LogMessages.INVALID_DEVL_LDAP));
        }
    }
    /**
     * Same as getLDAP.
     */
    public OrgLDAP getLDAPDomain() {
        return getLDAP();
    }
    
    /**
     * get the LDAP that this person is using
     * @return the LDAP, or null if the web credential is not an LDAP credential
     */
    @Override
    public OrgLDAP getLDAP() {
        WebCredential cred = getWebCredential();
        if (cred != null && cred instanceof LDAPCredential) {
            return ((LDAPCredential)cred).getOrgLDAP();
        }
        return null;
    }
    
    @Override
    public void setLowerWebLogin(String lowerWebLogin) {
        getWebCredential().setNameLower(lowerWebLogin);
    }
    
    /**
     * Get the currently used web password
     * @return the current password, as bcrypt if bcrypt is being used,
     * or the old hash otherwise.
     */
    @Override
    public String getWebPassword() {
        if (getWebCredential() == null) {
            return null;
        }
        // The bcrypt value is preferred. The older hash is returned only for credentials that have
        // not yet been given a bcrypt hash.
        return getWebCredential().getBcryptCred() != null ? getWebCredential().getBcryptCred() : getWebCredential().getCredential();
    }
    
    /**
     * Set password on the current web credential.
     * If password is empty or null, then the target name will be used instead.
     * @param webPassword plain text password
     */
    @Override
    public void setWebPassword(String webPassword) {
        // An empty or null password falls back to the target name, so the stored password is never
        // left empty.
        if (StringUtility.isEmptyString(webPassword)) {
            webPassword = getTargetName();
        }
        // The new password is stored only as a bcrypt hash, and the older hash and salt are
        // cleared. getWebPassword then returns the bcrypt value, and the change time becomes now.
        getWebCredential().setBcryptCred(PasswordUtil.generateBCryptHash(webPassword));
        getWebCredential().setCredential(null);
        getWebCredential().setCredentialSalt(null);
        setWebPasswordChange(new Date());
    }
    
    /**
     * Return the web credential last change time
     * @return the last change time
     */
    @Override
    public Date getWebPasswordChange() {
        if (getWebCredential() == null) {
            return null;
        }
        return getWebCredential().getLastChangeTime();
    }
    
    /**
     * Set the last change time on the web credential
     * @param webPasswordChange time to set
     */
    @Override
    public void setWebPasswordChange(Date webPasswordChange) {
        getWebCredential().setLastChangeTime(webPasswordChange);
    }
    
    /**
     * Convenience method to get the phone login of this person
     * @return the phone login
     */
    @Override
    public String getPhoneLogin() {
        if (getPhoneCredential() == null) {
            return null;
        }
        return getPhoneCredential().getName();
    }
    
    /**
     * Convenience method to set the phone login of this person
     * @param phoneLogin
     */
    @Override
    public void setPhoneLogin(String phoneLogin) {
        if (getPhoneCredential() == null) {
            setPhoneCredential(getNewPhoneCredential());
        }
        getPhoneCredential().setName(phoneLogin);
    }
    
    /**
     * Convenience method to get the phone password of this person
     * @return the phone password
     */
    @Override
    public String getPhonePassword() {
        if (getPhoneCredential() == null) {
            return null;
        }
        return getPhoneCredential().getBcryptCred() != null ? getPhoneCredential().getBcryptCred() : getPhoneCredential().getCredential();
    }
    
    /**
     * Convenience method to set the phone password of this person.
     * This method assumes that the password is not null.
     * @param phonePassword plain text password
     */
    @Override
    public void setPhonePassword(String phonePassword) {
        // The phone credential is created on demand, so setting a password never fails on a
        // missing credential.
        if (getPhoneCredential() == null) {
            setPhoneCredential(getNewPhoneCredential());
        }
        // Unlike the web password, there is no fallback here: the value is hashed as given.
        getPhoneCredential().setBcryptCred(PasswordUtil.generateBCryptHash(phonePassword));
        getPhoneCredential().setCredential(null);
        getPhoneCredential().setCredentialSalt(null);
        getPhoneCredential().setLastChangeTime(new Date());
    }

    /**
     * The status of a person is used to determine whether a person can be notified.
     *
     * @return the status.
     */
    @Override
    public Status getStatus() {
        return status;
    }
  
    /**
     * Set the status of the person
     * @param status the new person status
     */
    @Override
    public void setStatus(Status status) {
        this.status = status;
    }
    
    /**
     * Returns the administrative groups that have been assigned to this person.
     * 
     * @return Returns the administrative groups.
     */
    @Override
    public Set<AdministrativeGroup> getAdministrativeGroups() 
    {
        if (adminGroups == null) {
            setAdministrativeGroups(new HashSet<AdministrativeGroup>());
        }
        return adminGroups;
    }

    /**
     * Returns only the "Company Admin" and "Super Admin" administrative roles.
     * @return a collection of administrative roles
     */
    @Override
    public Collection<AdministrativeGroup> getAdminAdministrativeGroups() {
        Collection<AdministrativeGroup> adminRoles = new HashSet<AdministrativeGroup>();
        //return only the "Company Admin" and "Super Admin" roles
        for (AdministrativeGroup role : getAdministrativeGroups()) {
            if (role.isCompanyAdmin() || role.isSuperAdmin()) {
                adminRoles.add(role);
            }
        }
        return adminRoles;
    }
    
    /**
     * Get all administrative roles a person has view permissions to.
     */
    @Override
    public Set<AdministrativeGroup> getViewableAdministrativeGroups() {
        Set<AdministrativeGroup> sortedViewableRoles = new TreeSet<AdministrativeGroup>();
        //exclude "Company Admin", "Super Admin", and "Stakeholder". Any other roles are viewable to user.
        for (AdministrativeGroup role : getAdministrativeGroups()) {
            if (!role.isCompanyAdmin() && !role.isSuperAdmin() && !role.isStakeholder()) {
                sortedViewableRoles.add(role);
            }
        }
        return sortedViewableRoles;
    }
   
    /**
     * Returns an iterator over the administrative groups.
     * 
     * @return an Iterator over the administrative groups
     */
    @Override
    public Iterator<AdministrativeGroup> getAdministrativeGroupsIterator() 
    {
        return getAdministrativeGroups().iterator();
    }
    
    /**
     * Get the target admin groups that this person has permission to do the specified action.
     * @param permName
     * @return the target admin groups
     */
    @Override
    public Set<AdministrativeGroup> getTargetAdminGroupsForPermission(String permName) {
        Set<AdministrativeGroup> targetGroups = new HashSet<AdministrativeGroup>();
        for (AdministrativeGroup personAdminGroup : getAdministrativeGroups()) {
            targetGroups.addAll(personAdminGroup.getAdminGroupsWithPermission(permName));
        }
        return targetGroups;
    }
    
    /**
     * Returns true if any of this person's admin groups may manage subscriptions
     * for the given admin group.
     * @param role
     * @return true if the permission is granted by any of this person's admin groups
     */
    @Override
    public boolean hasManageSubscriptionsAdminGroupPermission(AdministrativeGroup role) {
        for (AdministrativeGroup currRole : getAdministrativeGroups()) {
            if (currRole.hasManageSubscriptionsAdminGroupPermission(role)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Set the administrative groups for this users.
     * 
     * @param adminGroup
     *            the administrative groups.
     */
    @Override
    public void setAdministrativeGroups(Set<AdministrativeGroup> adminGroup) 
    {
        this.adminGroups = adminGroup;
    }
    
    /**
     * Adds the administrative group to the list of groups that this person
     * is a member of.
     * 
     * @param role
     *            the admin group to add.
     */
    @Override
    public void addAdministrativeGroup(AdministrativeGroup role) 
    {
        getAdministrativeGroups().add(role);
    }
    
   /**
    * Adds all collection of administrative groups to user
    * 
    * @param roles
    */
    @Override
    public void addAllAdministrativeGroups(Collection<AdministrativeGroup> roles) 
    {
        getAdministrativeGroups().addAll(roles);
    }
    
    /**
     * Removes an administrative group from this person.
     * 
     * @param role
     *            the administrative group to remove.
     */
    @Override
    public void removeAdministrativeGroup(AdministrativeGroup role) 
    {
        getAdministrativeGroups().remove(role);
    }

    /**
     * Removes an administrative group - which is identified by the specified id - from this person. More than one
     * record encountered will result to all records being removed.
     *
     * @param roleId the admin group id to be removed.
     */
    @Override
    public void removeAdministrativeGroup(long roleId) {
        Iterator<AdministrativeGroup> iter = getAdministrativeGroupsIterator();
        while (iter.hasNext()) {
            AdministrativeGroup currAdminRole = iter.next();
            if (currAdminRole.getId() == roleId)
                iter.remove();
        }
    }

    /**
     * Checks if this person is associated with the given administrative group.
     *
     * @param role
     *            the administrative group to check for.
     */
    @Override
    public boolean hasAdministrativeGroup(AdministrativeGroup role) 
    {
        return getAdministrativeGroups().contains(role);
    }

    /**
     * Get the permissions of this users
     * @return the permissions
     */
    @Override
    public List<Permission> getPermissions() {
        return getAccessService().getAllPermissionsForUser(getId());
    }

    /**
     * Returns true if this person can view the other person. 
     * 
     * @param targetUser the target user. 
     * @return true if the device details may be seen
     */
    @Override
    public boolean isAuthorizedToSeeDeviceDetailsOf(Person targetUser) {
        // A person may always see their own device details. Otherwise, view or edit rights over
        // the target's groups, or supervising the target, is enough.
        return targetUser.equals(this) || hasViewAdminGroupPermission(targetUser) 
                || hasEditAdminGroupPermission(targetUser) 
                || isSupervisor(targetUser);
    }

    
    /**
     * Find out if a user has admin group permission on an user's admin groups.
     *
     * @param targetRole administrative group the target user role.
     * @param permission VIEW, EDIT, DELETE, etc.
     */
    @Override
    public boolean hasAdminGroupPermission(AdministrativeGroup targetRole, AdministrativeGroupPermission permission) {
        for (AdministrativeGroup role: getAdministrativeGroups()) {
            if (role.hasAdminGroupPermission(targetRole, permission)) {
                return true;
            }
        }
        return false;
    }
    
    
    @Override
    public boolean hasUseAdminGroupPermission(Person p) {
        if (p == null) {
            return false;
        } else if (equals(p)) {
            return true;
        } else {
            for (AdministrativeGroup role: getAdministrativeGroups()) {
                if (role.hasUseAdminGroupPermission(p.getAdministrativeGroups())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Find out if a user can view another person's admin groups.
     *
     * @param p the person to be examined.
     *
     */
    @Override
    public boolean hasViewAdminGroupPermission(Person p) {
        if (p == null) {
            return false;
        } else if (equals(p)) {
            return true;
        } else {
            for (AdministrativeGroup role: getAdministrativeGroups()) {
                if (role.hasViewAdminGroupPermission(p.getAdministrativeGroups())) {
                    return true;
                }
            }
            return false;
        }
    }
    
    /**
     * Find out if a user can delete another person's admin groups.
     * @param p the person to be examined.
     */
    @Override
    public boolean hasDeleteAdminGroupPermission(Person p) {
        // A person never gets delete rights over their own groups, whereas the view, edit and use
        // checks return true for oneself.
        if (p == null) {
            return false;
        } else if (equals(p)) {
            return false;
        } else {
            for (AdministrativeGroup role: getAdministrativeGroups()) {
                if (role.hasDeleteAdminGroupPermission(p.getAdministrativeGroups())) {
                    return true;
                }
            }
            return false;
        }
    }
    
    /**
     * Find out if a user can edit another person's admin groups.
     * @param p the person to be examined.
     */
    @Override
    public boolean hasEditAdminGroupPermission(Person p) {
        if (p == null) {
            return false;
        } else if (equals(p)) {
            return true;
        } else {
            for (AdministrativeGroup role: getAdministrativeGroups()) {
                if (role.hasEditAdminGroupPermission(p.getAdministrativeGroups())) {
                    return true;
                }
            }
            return false;
        }
    }
    
    /**
     * Determines whether a person is in active status.
     * 
     * @return true if the person is active, false otherwise.
     */
    @Override
    public boolean isActive() {
        return getStatus().isActive();
    }
    
    /**
     * Determines whether a person is new. A person with zero as primary key is
     * treated as new entity.
     * 
     * @return true if the person has not yet been persisted.
     */
    @Override
    public boolean isNew() {
        // The check relies on the primary key still being 0 before the person is persisted.
        return getId() == 0;
    }

    
    /**
     * Returns the last name of this person.
     * 
     * @return last name of this person.
     */
    @Override
    public String getLastName() {
        return lastName;
    }
    
    /**
     * Set the last name of this person.
     * 
     * @param lastName.
     */
    @Override
    public void setLastName(String lastName) {
        checkLength("Last Name", lastName, null, 100);
        this.lastName = lastName;
    }

    @Override
    public String getFullName() {
        // A null first name makes the StringBuilder constructor throw, unlike
        // getTypeAheadDisplayName.
        StringBuilder nameBuffer = new StringBuilder(getFirstName());
        nameBuffer.append(" ");
        nameBuffer.append(getLastName());
        
        return nameBuffer.toString();
    }
    
    /**
     * Returns the devices owned by this person.
     * 
     * @return the devices collection.
     */
    @Override
    public Set<Device> getOwnedDevices() {
        // A set restored as null is replaced by a TreeSet, while a new person starts with a
        // HashSet. The ordering of the set therefore depends on how it was obtained.
        if (ownedDevices == null) {
            ownedDevices = new TreeSet<Device>();
        }
        return ownedDevices;
    }
    
    /**
     * Returns the device types owned by this person.
     * 
     * @return the collection of device types.
     */
    @Override
    public Collection<DeviceType> getOwnedDeviceTypes() {
        Collection<DeviceType> deviceTypes = new TreeSet<DeviceType>();
        Iterator<Device> devices = getOwnedDevices().iterator();
        while (devices.hasNext()) {
            Device device = devices.next();
            deviceTypes.add(device.getType());
        }
        return deviceTypes;
    }
    
    @Override
    public Set<Device> getOwnedDevices(DeviceType type) {
        Set<Device> filteredDevices = new TreeSet<Device>();
        Set<Device> ownedDevices = getOwnedDevices();
        Iterator<Device> devices = ownedDevices.iterator();
        while (devices.hasNext()) {
            Device device = devices.next();
            if (device.getType() == type) {
                filteredDevices.add(device);
            }
        }
        return filteredDevices;
    }
    
    @Override
    public Set<Device> getOwnedDevices(DeviceType type, boolean isActive) {
        Set<Device> filteredDevices = new TreeSet<Device>();
        Set<Device> ownedDevices = getOwnedDevices();
        Iterator<Device> devices = ownedDevices.iterator();
        while (devices.hasNext()) {
            Device device = devices.next();
            if (device.getType() == type && device.isActive() == isActive) {
                filteredDevices.add(device);
            }
        }
        return filteredDevices;
    }
    
    /**
     * Associate a collection of devices to this person.
     * 
     * @param ownedDevices
     */
    public void setOwnedDevices(Set<Device> ownedDevices) {
        this.ownedDevices = ownedDevices;
    }
    
    /**
     * Returns the preferred language of this person. If not available, use site language instead.
     * If not available, return null.
     * 
     * @return language.
     */
    @Override
    public OrgLanguage getPreferredLanguage() {
        // The site language is returned only as a fallback and is not stored. A later change of
        // site changes the result.
        if (preferredLanguage == null) {
            Site site = getCurrentSite();
            if (site != null) {
                return site.getLanguage();
            }
        }
        return preferredLanguage;
    }
    
    @Override
    public long getPreferredLanguageId() {
        if (getPreferredLanguage() == null) {
            return 0;
        } else {
            return getPreferredLanguage().getId();
        }
    }
    
    @Override
    public String getPreferredLanguageCode() {
        String languageCode = "";

        OrgLanguage preferredLanguage = getPreferredLanguage();
        if (preferredLanguage != null) {
            languageCode = preferredLanguage.getCode();
        }
        
        return languageCode;
    }
    
    @Override
    public String getSiteLanguageCode() {
        String languageCode = "";
        
        Site site = getCurrentSite();
        if (site != null) {
            OrgLanguage siteLanguage = site.getLanguage();
            if (siteLanguage != null) {
                languageCode = siteLanguage.getCode();
            }
        }
        
        return languageCode;
    }
    
    @Override
    public boolean hasPreferredLanguage() {
        // A language with id 0 is treated as no preference.
        return getPreferredLanguage() != null && getPreferredLanguage().getId() != 0l;
    }
    
    /**
     * Set the language of this person.
     * 
     * @param preferredLanguage
     *            the preferred language.
     */
    @Override
    public void setPreferredLanguage(OrgLanguage preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }
    
    /**
     * @return the preferred user timezone, or the preferred site timezone if the
     * user one has not been set
     */
    @Override
    public OrgTimeZone getPreferredTimezone() {
        // The site time zone is used as a fallback only while no preference is stored, and is not
        // saved.
        if (preferredTimezone == null) {
            Site site = getCurrentSite();
            if (site != null) {
                return site.getTimezone();
            }
        }
        return preferredTimezone;
    }
    
    @Override
    public OrgTimeZone getAlternateTimezone() {
        // This reads the site time zone directly and needs a current site.
        return getCurrentSite().getTimezone();
    }

    @Override
    public long getPreferredTimezoneId() {
        if (getPreferredTimezone() == null) {
            return 0;
        } else {
            return getPreferredTimezone().getId();
        }
    }
    
    @Override
    public boolean hasPreferredTimezone() {
    	return getPreferredTimezone() != null && getPreferredTimezone().getId() != 0;
    }
    
    /**
     * Set the preferred timezone of the user
     * @param preferredTimezone preferred timezone of the user
     */
    @Override
    public void setPreferredTimezone(OrgTimeZone preferredTimezone) {
        this.preferredTimezone = preferredTimezone;
    }
    
    /**
     * Change the users preferred timezone (and all related devices)
     * @param preferredTimezone
     */
    @Override
    public void changePreferredTimeZone(OrgTimeZone preferredTimezone) {
        setPreferredTimezone(preferredTimezone);
        
        // The preference and every owned device's time zone change together, so the devices follow
        // the person.
        for (Device device: getOwnedDevices()) {
            device.changeTimeZone(preferredTimezone);
        }
        
    }
    
    /**
     * @return the recorded name of this person.
     */
    @Override
    public String getRecordedName() {
        return recordedName;
    }
    
    /**
     * Sets the currently recorded name of this person.
     * 
     * @param recordedName
     *            the recorded name of this person.
     */
    @Override
    public void setRecordedName(String recordedName) {
        this.recordedName = recordedName;
    }

    /**
     * Return person info in Last Name, First Name (Target Name) format.
     * @return the display name
     */
    @Override
    public String getDisplayName() {
        StringBuffer nameBuffer = new StringBuffer(getLastName());
        nameBuffer.append(", ");
        nameBuffer.append(getFirstName());
        nameBuffer.append(" (");
        nameBuffer.append(getTargetName());
        nameBuffer.append(")");
        
        return nameBuffer.toString();
    }
    
    /**
     * Return person info in First Name Last Name (Target Name) format.
     * @return the replacement display name
     */
    @Override
    public String getReplacementDisplayName() {
        StringBuffer nameBuffer = new StringBuffer(getFirstName());
        nameBuffer.append(" ");
        nameBuffer.append(getLastName());
        nameBuffer.append(" (");
        nameBuffer.append(getTargetName());
        nameBuffer.append(")");

        return nameBuffer.toString();
    }
    
    /**
     * Return shorted person info in Last Name, First Name (Target Name) format without the Target Name.
     * @return the short display name
     */
    @Override
    public String getShortDisplayName() {
        StringBuilder nameBuffer=new StringBuilder(getLastName());
        nameBuffer.append(", ");
        nameBuffer.append(getFirstName());
        
        return nameBuffer.toString();
    }  
    
    /**
     * @return the full name followed by the target name
     */
    @Override
    public String getSearchableName() {
        return getFullName() + " " + getTargetName();
    }    

    /**
     * Remove a Vacation Replacement in which this Person is the one being
     * replaced.
     * 
     * @param replacement
     *            the replacement to remove
     */
    @Override
    public boolean removeVacationReplacement(
            VacationReplacement replacement) {
        return getVacationReplacements().remove(replacement);
    }
    
    /**
     * Remove a Vacation Replacement in which this Person is the one doing
     * the replacing.
     * 
     * @param replacement
     *            the replacement to remove
     */
    @Override
    public boolean removeTargetVacationReplacement(
            VacationReplacement replacement) {
        return getTargetVacationReplacements().remove(replacement);
    }
    
    /**
     * Get the Vacation Replacements in which this Person is the one being
     * replaced.
     * @return a Set of Vacation Replacements
     */
    @Override
    public Set<VacationReplacement> getVacationReplacements() {
        if (sourceVacationReplacements == null) {
            sourceVacationReplacements = new HashSet<VacationReplacement>();
        }
        return sourceVacationReplacements; 
    }
    
    /**
     * Set the Vacation Replacements for this Person.
     * 
     * @param vacationReplacements
     *            a Set of VacationReplacement belonging to this Person. These
     *            Vacation Replacements define the Vacations that this Person
     *            takes and the Persons who are replacing this Person where the
     *            time/date periods for the Vacation replacement might overlap.
     */
    public void setVacationReplacements(
            Set<VacationReplacement> vacationReplacements) {
        this.sourceVacationReplacements = vacationReplacements;
    }

    public void setVacationReplacements(VacationReplacement... vacationReplacements) {
        sourceVacationReplacements = Sets.newHashSet(vacationReplacements);
    }
    
    /**
     * Get a set the Vacation Replacements that this Person is a Vacation
     * Replacement to another Person. The Vacation Replacement defines this
     * Person as the person doing the replace, ie. Replacement.
     * @return a Set of Vacation Replacements
     */
    @Override
    public Set<VacationReplacement> getTargetVacationReplacements() {
        if (targetVacationReplacements == null) {
            targetVacationReplacements = new HashSet<VacationReplacement>();
        }
        return targetVacationReplacements;
    }
    
    /**
     * Set the Vacation Replacements in which this Person is the one doing
     * the replacing.
     * 
     * @param targetVacationReplacements
     *            a Set of VacationReplacement where this Person replaces
     *            another Person.
     */
    public void setTargetVacationReplacements(
            Set<VacationReplacement> targetVacationReplacements) {
        this.targetVacationReplacements = targetVacationReplacements;
    }
    
    @Override
    public Set<VacationReplacement> getVacationReplacements(
            DateRange period) {
        Set<VacationReplacement> replacements = new HashSet<VacationReplacement>();
        
        for (VacationReplacement replacement : getVacationReplacements()) {
            if (replacement.isActive(period)) {
                replacements.add(replacement);
            }
        }
        
        return replacements;
    }
    
    @Override
    public Set<VacationReplacement> getTargetVacationReplacements(
            DateRange period) {
        Set<VacationReplacement> replacements = new HashSet<VacationReplacement>();
        
        for (VacationReplacement replacement : getTargetVacationReplacements()) {
            if (replacement.isActive(period)) {
                replacements.add(replacement);
            }
        }
        
        return replacements;
    }
    
    /**
     * Get if this Person has any active replacements at a time
     * @param when the time to check for
     * @return true if a replacement is active at that time; false otherwise
     */
    @Override
    public boolean hasVacationReplacements(Date when) {
        for (VacationReplacement replacement : getVacationReplacements()) {
            if (replacement.isActive(when)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Get if this Person has any active replacements at a time or within a range
     * @param when the time to check for
     * @return true if a replacement is active at that time; false otherwise
     */
    @Override
    public boolean hasVacationReplacements(DateRange when) {
        for (VacationReplacement replacement : getVacationReplacements()) {
            if (replacement.isActive(when)) {
                return true;
            }
        }
        
        return false;
    }
    
    @Override
    public Set<GlobalVacationReplacement> getGlobalVacationReplacements() {
        Set<GlobalVacationReplacement> replacements = new HashSet<GlobalVacationReplacement>();
        
        for (VacationReplacement replacement : getVacationReplacements()) {
            if (replacement instanceof GlobalVacationReplacement) {
                replacements.add((GlobalVacationReplacement) replacement);
            }
        }
        
        return replacements;
    }

    @Override
    public Set<CoverageVacationReplacement> getCoverageVacationReplacements() {
        Set<CoverageVacationReplacement> replacements = new HashSet<CoverageVacationReplacement>();
        
        for (VacationReplacement replacement : getVacationReplacements()) {
            if (replacement instanceof CoverageVacationReplacement) {
                replacements.add((CoverageVacationReplacement) replacement);
            }
            
        }
        
        return replacements;
    }
    
    /**
    * Get all actual recipients for this Person (target), following the active
    * global vacation replacements. This Person is returned when no replacement applies.
    *
    * @param when the time to check for
    * @param replacementChain the persons already visited
    *
    * @return a Set<Person> of actual recipients for this Person
    */
   @Override
   public Set<Person> getActualRecipients(Date when, Set<Person> replacementChain) {
       // This person is added to the chain before any replacement is followed, so a replacement
       // that leads back here is filtered out rather than recursing forever. The chain is shared
       // and mutated across the whole recursion, so callers should pass a fresh set. Example: A is
       // replaced by B and B is replaced by A. The chain after A is {A}; B is followed and adds
       // itself; A is then already in the chain and is skipped. B has no other replacement, so B
       // is returned.
       replacementChain.add(this);
       Set<Person> actualReplacements = getGlobalVacationReplacements()
                       .stream()
                       .filter(VacationReplacementUtil::isNotVacancy)
                       .filter(r -> r.isActive(when))
                       .map(VacationReplacement::getReplacement)
                       .filter(p -> !replacementChain.contains(p)) //prevent circular replacement
                       .map(p -> p.getActualRecipients(when, replacementChain))
                       .flatMap(Collection::stream)
                       .collect(Collectors.toSet());

       // When no active replacement leads to a new person, including the case where every
       // candidate was already in the chain, the person itself is the recipient. The result is
       // therefore never empty.
       if (actualReplacements.isEmpty())
           actualReplacements.add(this);

       return actualReplacements;
   }
    
    /**
     * Move the owned device up in the device order.
     * 
     * @param deviceId
     *            the id of the device to be moved
     */
    @Override
    public void moveDeviceUp(long deviceId) {
        // An id that is not among the owned devices is rejected rather than ignored.
        Device ownedDevice = getOwnedDeviceById(deviceId);
        if (ownedDevice == null) {
            throw new AlarmPointInvalidDataException(logString(LogMessages.INVALID_DEV_MOVE));
        }
        
        // Fetching the ordered list first also renumbers every device's sequence to 0..n-1. This
        // makes a swap by one up and one down consistent. Example: for sequences [0,1,2], moving
        // index 2 up gives the device 1 and its neighbour 2.
        List<Device> orderedDevices = getOrderedOwnedDevices();
        int deviceIndex = orderedDevices.indexOf(ownedDevice);
        // The first device cannot move up, so the call does nothing for it.
        if (deviceIndex > 0) {
            ownedDevice.decrementSequence();
            orderedDevices.get(deviceIndex - 1).incrementSequence();
        }
    }
    
    /**
     * Move the owned device down in the device order.
     * 
     * @param deviceId
     *            the id of the device to be moved
     */
    @Override
    public void moveDeviceDown(long deviceId) {
        Device ownedDevice = getOwnedDeviceById(deviceId);
        if (ownedDevice == null) {
            throw new AlarmPointInvalidDataException(logString(LogMessages.INVALID_DEV_MOVE));
        }
        
        List<Device> orderedDevices = getOrderedOwnedDevices();
        int deviceIndex = orderedDevices.indexOf(ownedDevice);
        // The last device cannot move down, so the call does nothing for it.
        if (deviceIndex < orderedDevices.size() - 1) {
            ownedDevice.incrementSequence();
            orderedDevices.get(deviceIndex + 1).decrementSequence();
        }
    }
    
    /**
     * Move the owned device to the first position in the device order.
     * 
     * @param deviceId
     *            the id of the device to be moved
     */
    @Override
    public void moveDeviceFirst(long deviceId) {
        Device ownedDevice = getOwnedDeviceById(deviceId);
        if (ownedDevice == null) {
            throw new AlarmPointInvalidDataException(logString(LogMessages.INVALID_DEV_MOVE));
        }
        
        List<Device> orderedDevices = getOrderedOwnedDevices();
        int deviceIndex = orderedDevices.indexOf(ownedDevice);
        // Each step swaps with the device currently just above in the list snapshot. The
        // neighbours each shift down by one place, ending with the moved device at 0. The list
        // itself is not re-sorted between steps.
        while (deviceIndex > 0) {
            ownedDevice.decrementSequence();
            orderedDevices.get(deviceIndex - 1).incrementSequence();
            
            deviceIndex--;
        }
    }
    
    /**
     * Move the owned device to the last position in the device order.
     * 
     * @param deviceId
     *            the id of the device to be moved
     */
    @Override
    public void moveDeviceLast(long deviceId) {
        Device ownedDevice = getOwnedDeviceById(deviceId);
        if (ownedDevice == null) {
            throw new AlarmPointInvalidDataException(logString(LogMessages.INVALID_DEV_MOVE));
        }
        
        List<Device> orderedDevices = getOrderedOwnedDevices();
        int deviceIndex = orderedDevices.indexOf(ownedDevice);
        // This mirrors moveDeviceFirst. Each later neighbour shifts up by one place and the moved
        // device ends at the last index.
        while (deviceIndex < orderedDevices.size() - 1) {
            ownedDevice.incrementSequence();
            orderedDevices.get(deviceIndex + 1).decrementSequence();
            
            deviceIndex++;
        }
    }
    
    /**
     * Return an owned device identified by a device ID.
     * 
     * @param deviceId
     *            the ID of the device to be returned
     * @return the device identified by device ID
     */
    @Override
    public Device getOwnedDeviceById(long deviceId) {
        for (Device device : getOwnedDevices()) {
            if (device.getId() == deviceId) {
                return device;
            }
        }
        
        return null;
    }
    
    @Override
    public boolean isMergedAccount() {
        return hasRole("COMPANY") && hasRole("SUPER");
    }

    /**
     * @return true if this person is a Company Admin
     */
    @Override
    public boolean isCompanyAdmin() {
        return hasRole("COMPANY");
    }

    /**
     * @return true if this person is a Super Admin
     */
    @Override
    public boolean isSuperAdmin() {
        return hasRole("SUPER");
    }
    
    /**
     * @return true if this user is support
     */
    @Override
    public boolean isSupportUser() {
        return hasPermission("ability.act.SupportUser");
    }
    
    /**
     * @return true if this user is the developer account
     */
    @Override
    public boolean isDeveloper() {
        return hasPermission("ability.act.Developer");
    }
    
    /**
     * A user is allowed to edit supervisor if user has the permission
     */
    @Override
    public boolean canEditSupervisors() {
        return hasPermission("view.screen.EditPersonSupervisors");
    }
    
    /**
     * @return true if the only administrative group of this person is the No Access User group
     */
    @Override
    public boolean isNoAccessUser() {
        // This is true only when the single group has that exact name, ignoring case. A person
        // holding more groups is never a no-access user.
        return getAdministrativeGroups().size() == 1
                        && getAdministrativeGroups().iterator().next().getName().equalsIgnoreCase("No Access User");
    }
    
    @Override
    public boolean isRestWebServiceUser() {
        return getAdministrativeGroups().size() == 1
                && getAdministrativeGroups().iterator().next().getName().equalsIgnoreCase("REST Web Service User");
    }

    /**
     * @return true if this person is not a Company Admin or a Super Admin
     */
    @Override
    public boolean isUser() {
        return !isCompanyAdmin() && !isSuperAdmin();
    }
    
    @Override
    public boolean isCommApiAdministrator() {
        return hasPermission("ability.act.CommunicationAdministrator");
    }

    @Override
    public boolean isOnlyCommApiAdministrator() {
        // There must be exactly one group, and the person must also hold the communication
        // permission.
        return getAdministrativeGroups().size() == 1 &&
                        isCommApiAdministrator();
    }
    
    @Override
    public boolean isValid() {
        return getAdministrativeGroups() != null;
    }
    
    @Override
    public List<Object> registerRequired(){
        return createRequiredList(isActive(),getAdministrativeGroups());
    } 
    
    /**
     * Return whether this user has the specified system role
     * @param roleName the system role name to check for
     * @return true if user has the specified system role
     */
    @Override
    public boolean hasRole(String roleName) {
        // The getter never returns null, so this guard never triggers.
        if (getAdministrativeGroups() == null) {
            return false;
        }
        for (AdministrativeGroup role : getAdministrativeGroups()) {
            if (role.hasSystemRole(roleName)) {
                return true;
            }
        }
        return false;    
    }
    
    /**
     * Return whether this user/person contain the specified role.
     * Here contains means containing at least one role with the specified name string.
     *
     * @param roleName the role name to check for
     * @return true if person contains the specified role
     */
    @Override
    public boolean containRole(String roleName) {        
       if (getAdministrativeGroups() == null) {
           return false;
       }
       for (AdministrativeGroup role : getAdministrativeGroups()) {
           // The name is matched ignoring case. Unlike hasRole, this looks at group names rather
           // than system roles.
           if (role.getName().equalsIgnoreCase(roleName)) {
               return true;
           }
       }
       return false; 
    }
    
    /**
     * Adds the vacation replacements into the set
     * 
     * @param repl
     *            the new vacation replacements
     */
    @Override
    public void addVacationReplacement(VacationReplacement repl) {
        if (repl != null) {
            getVacationReplacements().add(repl);
        }
    }

    /**
     * Finds global vacation replacement belonging to this person with the
     * supplied ID
     * 
     * @param replacementId
     *            the ID of the vacation replacement to search for
     * @return the vacation replacement if it is found; null otherwise
     */
    @Override
    public GlobalVacationReplacement getGlobalVacationReplacement(long replacementId) {
        Set<GlobalVacationReplacement> replacements = getGlobalVacationReplacements();
        for (GlobalVacationReplacement gpl : replacements) {
            if (gpl.getId() == replacementId) {
                return gpl;
            }
        }
        return null;
    }

    /**
     * Finds coverage vacation replacement belonging to this person with the
     * supplied ID
     * 
     * @param replacementId
     *            the ID of the vacation replacement to search for
     * @return the vacation replacement if it is found; null otherwise
     */
    @Override
    public CoverageVacationReplacement getCoverageVacationReplacement(long replacementId) {
        Set<CoverageVacationReplacement> replacements = getCoverageVacationReplacements();
        for (CoverageVacationReplacement replacement : replacements) {
            if (replacement.getId() == replacementId) {
                return replacement;
            }
        }
        return null;
    }

    
    /**
     * Finds global vacation replacement belonging to this person with the supplied ID
     * 
     * @param replacementIdStr
     *            the ID of the vacation replacement to search for
     * @return the vacation replacement if it is found; null otherwise
     */
    @Override
    public GlobalVacationReplacement getGlobalVacationReplacement(String replacementIdStr) {
        // Text that is not a valid long throws NumberFormatException.
        long id = Long.parseLong(replacementIdStr);
        return getGlobalVacationReplacement(id);
    }
    
    /**
     * @param favouriteCoverages the actualFavouriteCoverages to set
     */
    public void setActualFavouriteCoverages(List<FavouriteCoverage> favouriteCoverages) {
        this.actualFavouriteCoverages = favouriteCoverages;
    }

    /**
     * @return the actualFavouriteCoverages
     */
    public List<FavouriteCoverage> getActualFavouriteCoverages() {
        return actualFavouriteCoverages;
    }
    
    /**
     * @return the list of favourite Groups for a person
     */
    @Override
    public List<Group> getFavouriteCoverages() {
        List<Group> favourites = new ArrayList<Group>();
        // The backing list has no lazy default, so this throws when it was never set.
        for (FavouriteCoverage fav : getActualFavouriteCoverages()) {
            favourites.add(fav.getCoverage());
        }
        return favourites;
    }

    
    /**
     * add favourite Groups for a person
     */
    @Override
    public void addFavouriteCoverages(Collection<Group> coverages) {
        // Only the first MAX_FAVOURITE_COVERAGES in iteration order are considered. Each one is
        // then pushed to the front, so the last one added ends first.
        if (coverages.size() > MAX_FAVOURITE_COVERAGES) {
            // Copying to an ArrayList gives a list that supports subList, for any Collection type
            // passed in.
            coverages = new ArrayList<Group>(coverages).subList(0, MAX_FAVOURITE_COVERAGES);
        }
        
        for (Group coverage : coverages) {
            addFavouriteCoverage(coverage);
        }
    }
    
    /**
     * add a favourite Group for a person
     */
    @Override
    public void addFavouriteCoverage(Group coverage) {
        // Coverages from another organization are silently skipped, so a batch may add fewer than
        // given.
        if (coverage.getOrganization().getId() != this.getOrganization().getId()) {
            return;   
        }
        
        List<FavouriteCoverage> favourites = getActualFavouriteCoverages();
        
        FavouriteCoverage favourite = new FavouriteCoverage(coverage);
        // Removing then inserting at index 0 moves an existing favourite to the front instead of
        // duplicating it. This relies on FavouriteCoverage equality.
        favourites.remove(favourite);
        favourites.add(0, favourite);
        
        // After the insert the list can exceed the cap by at most one, so dropping the tail entry
        // keeps it at MAX_FAVOURITE_COVERAGES.
        if (favourites.size() > MAX_FAVOURITE_COVERAGES) {
            favourites.remove(favourites.size() - 1);
        }
    }
    
    @Override
    public void removeFavouriteCoverage(Group group) {
        Iterator<FavouriteCoverage> iterator = getActualFavouriteCoverages().iterator();
        while (iterator.hasNext()) {
            FavouriteCoverage fav = iterator.next();
            if (fav.getCoverage().getId() == group.getId()) {
                iterator.remove();
            }
        }
    }
    /**
     * @param favouritePersons the actualFavouritePersons to set
     */
    public void setActualFavouritePersons(List<FavouritePerson> favouritePersons) {
        this.actualFavouritePersons = favouritePersons;
    }

    /**
     * @return the actualFavouritePersons
     */
    public List<FavouritePerson> getActualFavouritePersons() {
        return actualFavouritePersons;
    }
    
    /**
     * @return the count of favourite person for a person
     */
    @Override
    public int getFavoritePersonCount() {
        List<FavouritePerson> favorites = getActualFavouritePersons();
        // A missing list counts as zero, unlike getFavouritePersons, which needs the list to
        // exist.
        if(favorites == null){
            return 0;
        }else{
            return favorites.size();
        }
    }
    
    
    /**
     * @return the list of favourite persons for a person
     */
    @Override
    public List<Person> getFavouritePersons() {
        List<Person> favourites = new ArrayList<Person>();
        for (FavouritePerson fav : getActualFavouritePersons()) {
           favourites.add(fav.getPerson());
        }
        return favourites;
    }
    
    @Override
    public Person getFavouritePerson(Long personId) {
        for (FavouritePerson fav : getActualFavouritePersons()) {
            // The Long is unboxed, so a null personId throws.
            if (fav.getPerson().getId() == personId.longValue()) {
                return fav.getPerson();
            }
        }
        return null;
    }
    
    @Override
    public void addFavouritePersons(Collection<Person> persons) {
        // This follows the same truncate-then-front-insert order as the coverages. The last person
        // in the truncated batch ends first.
        if (persons.size() > MAX_FAVOURITE_PERSONS) {
            persons = new ArrayList<Person>(persons).subList(0, MAX_FAVOURITE_PERSONS);
        }
        
        for (Person person : persons) {
            addFavouritePerson(person);
        }
    }
    
    /**
     * add a person to the front of the favourite list
     */
    @Override
    public void addFavouritePerson(Person person) {
        // Persons from another organization are ignored without an error.
        if (person.getOrganization().getId() != this.getOrganization().getId()) {
            return;
        }
        
        List<FavouritePerson> favourites = getActualFavouritePersons();
        
        FavouritePerson favourite = new FavouritePerson(person);
        // Removing then inserting at index 0 moves an existing favourite to the front, relying on
        // FavouritePerson equality.
        favourites.remove(favourite);
        favourites.add(0, favourite);
        
        // This keeps the list at no more than MAX_FAVOURITE_PERSONS by dropping the oldest entry
        // at the tail.
        if (favourites.size() > MAX_FAVOURITE_PERSONS) {
            favourites.remove(favourites.size() - 1);
        }
    }

    @Override
    public void removeFavouritePerson(Person person) {
        // A person cannot remove themself from their own favourites through this method.
        if (person.equals(this)) {
            return;   
        }
        
        Iterator<FavouritePerson> iterator = getActualFavouritePersons().iterator();
        while (iterator.hasNext()) {
            FavouritePerson fav = iterator.next();
            // Matching is by id, so every entry for that person is removed, including duplicates.
            if (fav.getPerson().getId() == person.getId()) {
                iterator.remove();
            }
        }
    }

    /**
     * Method that adds a custom attribute to this person
     * 
     * @param attribute attribute to add
     */
    @Override
    public void addCustomAttribute(Attribute attribute) {
        if (attribute != null) {
            getCustomAttributes().add(attribute);
        }
    }
    
    /**
     * Method that removes a custom attribute from this person
     * 
     * @param attribute attribute to remove
     * 
     */
    @Override
    public void removeCustomAttribute(Attribute attribute) {
        if (attribute != null) {
            getCustomAttributes().remove(attribute);
        }
    }
    
    /**
     * Method that gets all custom attributes for this person
     * 
     * @return all custom attributes for this person
     */
    @Override
    public Collection<Attribute> getCustomAttributes() {
        if (customAttributes == null) {
            customAttributes = new TreeSet<Attribute>();
        }
        return customAttributes;
    }
    
    /**
     * Method that sets all custom attributes for this person
     * 
     * @param customAttributes all custom attributes for this person
     */
    @Override
    public void setCustomAttributes(Collection<Attribute> customAttributes) {
        this.customAttributes = customAttributes;
    }

    /**
     * this method will keep the record same. It returns custom attribute value
     * for provided field id.
     * 
     * @return String matching provided field metadata id
     */
    @Override
    public String getCustomValueForFieldId(long customFieldId) {
        CustomValue customValue = getCustomValueObjectForFieldId(customFieldId);
        if (customValue != null) {
            return customValue.getValue();
        }
        return null;
    }

    /**
     * this method will keep the record same. It returns custom value for
     * provided field id.
     * 
     * @return CustomValue matching provided field id
     */
    @Override
    public CustomValue getCustomValueObjectForFieldId(long customFieldId) {
        // The field is checked directly so a pure lookup does not create an empty map.
        if (customValueMap != null) {
            return getCustomValueMap().get(customFieldId);
        }
        return null;
    }

    /**
     * Indicates whether custom value has been initialized for provided field id
     * or not.
     * 
     * @param customFieldId
     * @return true if value exist else false
     */
    @Override
    public boolean containsCustomFieldValue(long customFieldId) {
        return customValueMap != null && getCustomValueMap().containsKey(customFieldId);
    }

    /**
     * @param customValue
     */
    @Override
    public void addCustomValue(CustomValue customValue) {
        if (customValue != null) {
            // Values are keyed by custom field id, so a second value for the same field replaces
            // the first.
            getCustomValueMap().put(customValue.getCustomField().getId(), customValue);
        }
    }

    /**
     * @param customFieldId
     */
    @Override
    public void removeCustomValueForFieldId(long customFieldId) {
        Map<Long, CustomValue> customValueMap = getCustomValueMap();
        customValueMap.remove(customFieldId);
    }

    /**
     * Removes all custom values of this person.
     */
    @Override
    public void clearAllCustomValues() {
        getCustomValueMap().clear();
    }

    @Override
    public void accept(RecipientVisitor visitor) {
        // not implemented
    }

    @Override
    public Map<Long, CustomValue> getCustomValueMap() {
        if (customValueMap == null) {
            customValueMap = new HashMap<Long, CustomValue>();
        }
        return customValueMap;
    }

    /**
     * @param customValueMap the customValueMap to set
     */
    public void setCustomValueMap(Map<Long, CustomValue> customValueMap) {
        this.customValueMap = customValueMap;
    }
    
    /**
     * @param coverageSupervised A Group this person supervises
     */
    @Override
    public void addCoverageSupervised(Group coverageSupervised) {
        Set<Group> coverages = getCoveragesSupervised();
        coverages.add(coverageSupervised);
    }
    
    /**
     * @param coverageSupervised A group to remove
     */
    @Override
    public void removeCoverageSupervised(Group coverageSupervised) {
        getCoveragesSupervised().remove(coverageSupervised);
    }
    
    /**
     * @param testCoverage the group to test
     */
    @Override
    public boolean hasCoverageSupervised(Group testCoverage) {
        // shortcut:if this user is a SUPPORT User they supervise all groups
        if (isSupportUser()) {
            // Support users are reported as supervising every group, whatever their stored set
            // holds.
            return true;
        }
        Set<Group> coverages = getCoveragesSupervised();
        return coverages.contains(testCoverage);
    }
    
    /**
     * @return the list of groups this user supervises
     */
    @Override
    public Set<Group> getCoveragesSupervised() {
        if (coveragesSupervised == null) {
            coveragesSupervised = new TreeSet<Group>();
        }
        return coveragesSupervised;
    }
    
    /**
     * @param coverages
     */
    @Override
    public void setCoveragesSupervised(Set<Group> coverages) {
        this.coveragesSupervised = coverages;
    }

    /**
     * @param dynamicTeamSupervised A DynamicTeam this person supervises
     */
    @Override
    public void addDynamicTeamSupervised(DynamicTeam dynamicTeamSupervised) {
        Set<DynamicTeam> dynamicTeams = getDynamicTeamsSupervised();
        dynamicTeams.add(dynamicTeamSupervised);
    }

    /**
     * @param dynamicTeamSupervised A DynamicTeam to remove
     */
    @Override
    public void removeDynamicTeamSupervised(DynamicTeam dynamicTeamSupervised) {
        Set<DynamicTeam> dynamicTeams = getDynamicTeamsSupervised();
        dynamicTeams.remove(dynamicTeamSupervised);
    }
    
    /**
     * @param testDynamicTeam the dynamic team to test
     * @return boolean whether the person supervises the DynamicTeam  
     */
    @Override
    public boolean hasDynamicTeamSupervised(DynamicTeam testDynamicTeam) {
        Set<DynamicTeam> dynamicTeams = getDynamicTeamsSupervised();
        return dynamicTeams.contains(testDynamicTeam);
    }
    
    /**
     * @return the dynamic teams this user supervises
     */
    @Override
    public Set<DynamicTeam> getDynamicTeamsSupervised() {
        if (dynamicTeamsSupervised == null) {
            dynamicTeamsSupervised = new HashSet<DynamicTeam>();
        }
        return dynamicTeamsSupervised;
    }
    
    /**
     * @return the list of persons this user supervises
     */
    @Override
    public Set<Person> getPersonsSupervised() {
        if (personsSupervised == null) {
            personsSupervised = new HashSet<Person>();
        }
        return personsSupervised;
    }
    
    /**
     * @param dynamicTeams
     */
    @Override
    public void setDynamicTeamsSupervised(Set<DynamicTeam> dynamicTeams) {
        this.dynamicTeamsSupervised = dynamicTeams;
    }
    
    /**
     * @param personsSupervised
     */
    @Override
    public void setPersonsSupervised(Set<Person> personsSupervised) {
        this.personsSupervised = personsSupervised;
    }

    /**
     * @return the list of persons that have this person as a proxy user
     */
    @Override
    public Set<Person> getProxyUsers() {
        if (proxyUsers == null) {
            proxyUsers = new HashSet<Person>();
        }
        return proxyUsers;
    }

    /**
     * Sets the persons that have this person as a proxy user
     *
     * @param proxyUsers the proxy users
     */
    @Override
    public void setProxyUsers(Set<Person> proxyUsers) {
        this.proxyUsers = proxyUsers;
    }
    
    /**
     * Adds a proxy user to this person
     * @param person the person who has this person as a proxy user
     */
    @Override
    public void addProxyUsers(Person person) {
        getProxyUsers().add(person);        
    }
    
    /**
    * Removes a proxy user from this person
    * @param person the person who has this person as a proxy user
    */
    @Override
    public void removeProxyUsers(Person person) {
        getProxyUsers().remove(person);
    }
    
    /**
     * Adds a person to the list of person that this person supervises.
     *
     * @param supervisee
     */
    @Override
    public void addPersonsSupervised(Person supervisee) {
        getPersonsSupervised().add(supervisee);
    }
    
    /**
     * Removes a person from the list of person that this person supervises.
     *
     * @param supervisee
     */
    @Override
    public void removeSupervisedPerson(Person supervisee) {
        getPersonsSupervised().remove(supervisee);
    }
    
    @Override
    public String getExternalKey() {
        return externalKey;
    }

    public void setExternalKey(String externalKey) {
        this.externalKey = externalKey;
    }

    /**
     * @return all supervisor(s) to this person
     */
    @Override
    public Set<Person> getSupervisors() {
        if (supervisors == null) {
            supervisors = new HashSet<Person>();
        }
        return supervisors;
    }

    /**
     * Sets all supervisors to this person
     * @param supervisors a set of Supervisors
     */
    @Override
    public void setSupervisors(Set<Person> supervisors) {
        this.supervisors = supervisors;
    }
    
    /**
     * Returns the mapped users of this person
     * @return Set of mapped users
     */
    @Override
    public Set<Person> getMappedUsers(){
        if(mappedUsers==null){
            mappedUsers=new HashSet<Person>();
        }
        return mappedUsers;
    }
    
    /**
     * Sets the mapped users of this person
     * @param mappedUsers the mapped users
     */
    @Override
    public void setMappedUsers(Set<Person> mappedUsers) {
        this.mappedUsers = mappedUsers;
    }
    
    /**
     * @param supervisor the Person to test
     * @return true if the supplied person is a supervisor of this person
     */
    @Override
    public boolean hasSupervisor(Person supervisor) {
        return getSupervisors().contains(supervisor);
    }
    
    /**
     * @param supervisee the Person to test
     * @return true if this person is supervising the supplied person
     */
    @Override
    public boolean isSupervisor(Person supervisee) {
        // When the supervised-persons collection has not been loaded by Hibernate, the service
        // answers the question from the store instead. This avoids initializing the whole
        // collection just to test one member. Iterating the uninitialized set here would trigger
        // that load, so keep the check ahead of any access to it. personService must be injected
        // for this branch to work.
        if (!Hibernate.isInitialized(personsSupervised)) {
            // Only the two ids are sent, so the answer does not depend on supervisee equality as
            // implemented in memory.
            return personService.isSupervisor(getId(), supervisee.getId());
        } else {
            return getPersonsSupervised().contains(supervisee);
        }
    }
    
    /**
     * Checks if the supplied person is one of this person's mapped users
     * @param person the person to check
     * @return true if person to be checked is a mapped user; else, false
     */
    @Override
    public boolean hasProxyUser(Person person){
        return getMappedUsers().contains(person);
    }

    
    /**
     * Determines if this person is mapped to a proxy user
     * @return true if this person has any proxy users
     */
    @Override
    public boolean isMappedUser(){
        return getProxyUsers().size()>0;
    }
    
    /**
     * Removes all mapped users of this person and replace with those supplied
     * @param persons mapped users to replace the current mapped users
     */
    @Override
    public void setMappedUsersList(Collection<Person> persons) {
        // Retaining and then adding replaces the contents while keeping the same set instance,
        // which may be a mapped collection. Members already present keep their existing object.
        getMappedUsers().retainAll(persons);
        getMappedUsers().addAll(persons);
    }
    
    
    /**
     * adds a mapped user to this person's list of mapped users
     * @param person the Person mapped to this person
     */
    @Override
    public void addMappedUser(Person person){
        getMappedUsers().add(person);
    }
    
    /**
     * Adds a Collection of persons to this persons list of mapped users
     * @param persons the persons to add to this persons list of mapped users
     */
    @Override
    public void addMappedUsers(Collection<Person> persons) {
        getMappedUsers().addAll(persons);
    }
    
    /**
     * Remove a Person from this person's list of mapped users
     * @param person the person to remove from this persons list of mapped users
     */
    @Override
    public void removeMappedUser(Person person) {
        getMappedUsers().remove(person);
    }

    /**
     * Remove a mapped user by the index in the collection that it is stored at
     * @param index the position in the collection of the mapped user to be removed
     * NOTE: There is no guarantee that two calls to this method will retrieve the same person set!!
     */
    @Override
    public void removeMappedUserByIndex(int index) {
        // The index refers to the set's current iteration order, which a HashSet does not fix. An
        // out-of-range index throws ArrayIndexOutOfBoundsException.
        Object[] mappedUsers = getMappedUsers().toArray();
        Person mappedUser = (Person)mappedUsers[index];
        removeMappedUser(mappedUser);
    }

    /**
     * Remove a number of mapped users based on the index in the mapped user
     * collection that they appear in
     * @param indices a collection of position indices of the mapped users to be removed
     * NOTE: There is no guarantee that two calls to this method will retrieve the same person set!!
     */
    @Override
    public void removeMappedUsersByIndex(Collection<String> indices) {
        ArrayList<Integer> indexes = getIntegers(indices);
        // The array is rebuilt after each removal, so later indices refer to the set as it stands
        // after the earlier removals, not to the original positions.
        for (Integer index : indexes) {
            removeMappedUserByIndex(index);
        }
    }

    private ArrayList<Integer> getIntegers(Collection<String> values) {
        int size = values.size();
        // the +3 is to make room for growth of list
        ArrayList<Integer> list = new ArrayList<Integer>(size + 3);
        for (String value : values) {
            // Each entry must be a decimal integer, or Integer.valueOf throws
            // NumberFormatException.
            list.add(Integer.valueOf(value));
        }
        return list;
    }

    /**
     * Removes the specified collection of persons from the mapped user collection 
     * @param persons the persons to remove
     */
    @Override
    public void removeMappedUsers(Collection<Person> persons) {
        getMappedUsers().removeAll(persons);
    }
    
    /**
     * Removes all supervisors to this person and replace with those supplied
     * @param supervisors supervisors to replace the current supervisors
     */
    @Override
    public void setSupervisorList(Collection<Person> supervisors) {
        // This uses the same retain-then-add replacement as the mapped users, so the supervisor
        // set instance is preserved.
        getSupervisors().retainAll(supervisors);
        getSupervisors().addAll(supervisors);
    }
    
    
    /**
     * adds a supervisor to this person's list of supervisors
     * @param supervisor the supervisor for this person
     */
    @Override
    public void addSupervisor(Person supervisor){
        getSupervisors().add(supervisor);
    }
    
    /**
     * Adds a Collection of persons to this persons list of supervisors
     * @param supervisors the supervisors to add to this persons list of supervisors
     */
    @Override
    public void addSupervisors(Collection<Person> supervisors) {
        getSupervisors().addAll(supervisors);
    }
    
    /**
     * Remove a Person from this person's list of supervisors
     * @param supervisor the person to remove from the list of supervisors to this person
     */
    @Override
    public void removeSupervisor(Person supervisor) {
        getSupervisors().remove(supervisor);
    }
    
    /**
     * Removes the specified collection of persons from the supervisor collection
     * @param supervisors the supervisors to remove
     */
    @Override
    public void removeSupervisors(Collection<Person> supervisors) {
        getSupervisors().removeAll(supervisors);
    }
    

    /**
     * @return a collection of all Coverage Vacation Replacements involving the
     *         coverages this person supervises
     */
    public Collection<CoverageVacationReplacement> getAllCoverageVacationReplacementsISupervise() {
        Collection<CoverageVacationReplacement> coverageReplacements = new HashSet<CoverageVacationReplacement>();
        for (Group coverage : getCoveragesSupervised()) {
            coverageReplacements.addAll(coverage.getVacationReplacements());
        }
        return coverageReplacements;
    }

    /**
     * The inputted credentials will be validated against the person's LDAP, or
     * the organization's LDAP when none is set.
     * 
     * @param loginName user inputted login name.
     * @param unencryptedLDAPPassword user inputted password.
     * @return true if the credentials are valid
     */
    @Override
    public boolean validateLDAP(String loginName, String unencryptedLDAPPassword) {
        // This assumes the web credential is an LDAP credential; any other type fails the cast.
        // The person's own LDAP domain takes precedence, and the organization's LDAP is used only
        // when none is set.
        LDAPCredential ldapCredential = (LDAPCredential) getWebCredential();
        if (ldapCredential.getOrgLDAP() != null) {
            OrgLDAP orgLDAP = ldapCredential.getOrgLDAP();
            return orgLDAP.validateLDAP(getOrganization().getName(), loginName, unencryptedLDAPPassword);
        }
        
        return getOrganization().validateLDAP(loginName, unencryptedLDAPPassword);
    }
    
    /**
     * Return a derived status indicating whether this recipient is
     * notifiable based on the recipient, its organization, and site statuses.
     *
     * @return the status
     */
    @Override
    public NotifiableStatus getNotifiableStatus() {
        Organization org = getOrganization();
        // Test organizations count as notifiable even when not active. The organization is checked
        // before the site, and the site before the person's own status, so the first failing level
        // is the one reported.
        if (org == null || (!org.isActive() && !org.isTest())) {
            return NotifiableStatus.INACTIVE_ORGANIZATION;
        } else if (getCurrentSite() == null || !getCurrentSite().isActive()) {
            return NotifiableStatus.INACTIVE_SITE;
        } else if (!isActive()) {
            return NotifiableStatus.INACTIVE_RECIPIENT;
        } else {
            return NotifiableStatus.NOTIFIABLE;
        }
    }

    
    /**
     * @param targetName Name of Person, cannot contain |
     */
    @Override
    public void setTargetName(String targetName) {
        // A pipe character is rejected in the target name before anything is assigned.
        if (targetName.contains("|")) {
            throw new AlarmPointIncompleteInitializationException(logString(LogMessages.INVALID_USER_ID));
        }
        super.setTargetName(targetName);

        // The recorded name is only filled in when it is still unset. Later renames leave it
        // unchanged.
        if (getRecordedName() == null) {
            setRecordedName(targetName);
        }
        

        //also set the DeviceTargetName on the Device
        for (Device device : ownedDevices) {
            device.setTargetName(targetName);
        }
    }
    
    /**
     * Update the administrative groups this person belongs to.
     * Unless this person is a company admin or holds the group supervisor permission,
     * the groups supervised will be removed.
     * Unless this person is a company admin or holds the person supervisor permission,
     * the persons supervised will be removed.
     * @param roles a collection of administrative groups
     * @return boolean indicating whether or not the update was executed successfully.
     */
    @Override
    public boolean updateAdministrativeGroups(Collection<AdministrativeGroup> roles) {
        // By default, supervision is dropped unless the person is a Company Admin. Holding the
        // matching supervisor permission then keeps each kind of supervision independently.
        boolean removeSupervisedGroups = !isCompanyAdmin();
        boolean removeSupervisedPersons = !isCompanyAdmin();
        // These checks go through the access service by person id, so they reflect stored
        // permissions, not the roles about to be applied.
        if (getAccessService().hasPermissionsForPerson(getId(), GROUP_SUPERVISOR_PERMISSION)) {
            removeSupervisedGroups = false;
        }
        if (getAccessService().hasPermissionsForPerson(getId(), PERSON_SUPERVISOR_PERMISSION)) {
            removeSupervisedPersons = false;
        }
        return updateAdministrativeGroups(roles, removeSupervisedGroups, removeSupervisedPersons);
    }

    /**
     * Update the administrative groups this person belongs to.
     * When supervised groups are to be removed, the update is not done if this person
     * is the only supervisor of any of those groups.
     *
     * @param roles a collection of administrative groups
     * @param removeSupervisedGroups flag to remove the groups supervised
     * @param removeSupervisedPersons flag to remove the persons supervised
     * @return boolean indicating whether or not the update was executed successfully.
     */
    @Override
    public boolean updateAdministrativeGroups(Collection<AdministrativeGroup> roles,
                                              boolean removeSupervisedGroups,
                                              boolean removeSupervisedPersons) {
        // All groups are checked before any is changed. If this person is the last supervisor of
        // any group, the method returns false with no group, supervisee or role altered.
        if (removeSupervisedGroups)
        {
            //remove the group supervisees that this person supervises
            Set<Group> groups = new HashSet<Group>(getCoveragesSupervised());
            for (Group group : groups)
            {
                //cannot remove yourself if you are the only supervisor for a certain group.
                if (group.getSupervisors().size() == 1) 
                {
                    return false;
                }
            }
            for (Group group : groups)
            {
                group.removeSupervisor(this);
            }
        }
        
        if (removeSupervisedPersons)
        {
            //remove the person supervisees that this person supervises
            Set<Person> supervisees = new HashSet<Person>(getPersonsSupervised());
            for(Person supervisee: supervisees)
            {
                supervisee.removeSupervisor(this);
            }
        }

        //remove all viewable roles
        final Collection<AdministrativeGroup> viewableRoles = getViewableAdministrativeGroups();
        // The viewable roles are collected into a separate TreeSet before removal, so removing
        // them does not disturb the iteration.
        getAdministrativeGroups().removeAll(viewableRoles);
        //add the roles passed in
        getAdministrativeGroups().addAll(roles);
        return true;
    }
    
    /**
     * Remove associations for this person
     */
    @Override
    public void removeAssociations() {
        // Mapped users and supervisors are owned on this side and can simply be cleared. The
        // supervised, proxy and favourite relations are removed from the other person's side.
        getMappedUsers().clear();
        getSupervisors().clear();
        
        //remove the person supervisees that this person supervises
        Set<Person> supervisees = new HashSet<Person>(getPersonsSupervised());
        for(Person supervisee: supervisees) {
            supervisee.removeSupervisor(this);
        }
        
        // A copy is iterated because proxyUser.removeMappedUser may update this person's proxy
        // set.
        Set<Person> proxyUserSet = new HashSet<Person>(getProxyUsers());
        for(Person proxyUser: proxyUserSet){
            proxyUser.removeMappedUser(this);
        }
        
        // remove the people who have this person on their favourite list
        removeFavoriteMemberships();

        // remove associations between group & dynamic team
        removeGroupSupervisor();
        removeDynamicTeamSupervisor();

        // remove this user as a target vacation replacement
        removeTargetVacationReplacements();
        
        // remove this being replaced from other vacationers
        removeVacationReplacements();
    }

    /**
     * Expire this user's web credential by clearing its last change time,
     * unless it has already expired.
     */
    @Override
    public void expireCredentials() {
       expireCredentials(false);
    }

    /**
     * Expire this user's web credential by clearing its last change time,
     * unless it has already expired.
     * @param forceExpiry set to true to force credential expiration
     */
    @Override
    public void expireCredentials(boolean forceExpiry) {
        
        // Without forcing, an already expired credential keeps its state. Forcing always clears
        // the change time, which hasCredentialExpired then reports as expired.
        if (forceExpiry || !hasCredentialExpired()) {
            setWebPasswordChange(null);
        }
    }

    /**
     * Check to see if the native web credential of this user has expired
     * @return true if the credential has expired
     */
    @Override
    public boolean hasCredentialExpired() {
        // The checks run in this order: no-access users, missing credentials and non-native (for
        // example LDAP) credentials never expire. Only after those does a cleared change time
        // count as expired.
        if (isNoAccessUser()) {
            return false;
        }
        
        if (webCredential == null) {
            return false;
        }
        
        if (webCredential.getType() != CredentialType.NATIVE) {
            return false; //do not expire account
        }
        
        // A null last change time is the marker used by expireCredentials and by the
        // new-credential helpers. It means "must change now", and it takes precedence over the
        // organization's expiry period.
        if (webCredential.getLastChangeTime() == null) {
            return true;
        }

        // periods below one mean that no expiry is required
        if (getOrganization().getPasswordPolicy().getExpiryPeriod() < 1L) {
            return false;
        }
        
        // Example: with a period of 30, the oldest valid change is now minus 30 days. A change
        // made 31 days ago is before that point, so the credential is expired. A change made
        // exactly 30 days ago at a later time of day is still valid. The comparison uses full
        // timestamps, not dates.
        final int expiryPeriod = (int) getOrganization().getPasswordPolicy().getExpiryPeriod();
        final Date lastChange = webCredential.getLastChangeTime();
        final Calendar oldestValid = Calendar.getInstance();
        oldestValid.add(Calendar.DATE, -expiryPeriod);
        
        final Date oldestValidDate = oldestValid.getTime();
        
        return (oldestValidDate.after(lastChange));
    }

    /**
     * Check if the users web credential expires.
     * This will return 0 if the password will expire today as well
     * if it has already expired
     * @return the days until the web credential expires
     */
    @Override
    public long getDaysUntilCredentialExpires() {
        return daysUntilCredentialExpires();
    }
    
    @Override
    public long daysUntilCredentialExpires() {
        // The web credential must be present here. Unlike hasCredentialExpired, there is no null
        // check.
        final Date lastChange = webCredential.getLastChangeTime();
        
        // A null change time and a non-positive period both produce 0. This is the same value
        // returned for a credential that expires today, so callers cannot tell the three cases
        // apart from the number alone.
        if (lastChange == null) {
            // Credentials have already expired
            return 0l;
        }
        
        final int expiryPeriod = (int) getOrganization().getPasswordPolicy().getExpiryPeriod();
        if (expiryPeriod < 1) {
            // this credential never expires
            return 0l;
        }
        
        return daysUntilCredentialExpires(lastChange, expiryPeriod);
    }

    /**
     * The returned value is the whole number of calendar days between (today minus the expiry
     * period) and the last change date. It is clamped at zero, so an already expired credential
     * yields 0 rather than a negative count. Example: with a period of 90 and a last change 80
     * days ago, the cutoff is 90 days ago, and daysBetween(cutoff, lastChange) is 10.
     */
    long daysUntilCredentialExpires(final Date lastChange, final int expiryPeriod) {
        final DateTime lastChangeDate = new DateTime(lastChange);
        final DateTime expiryDate = new DateTime().minusDays(expiryPeriod);
        
        // Both dates are reduced to local dates, so the time of day does not affect the count.
        int days = Days.daysBetween(expiryDate.toLocalDate(), lastChangeDate.toLocalDate()).getDays();
        return Math.max(days, 0);
    }
    /**
     * Retrieve a set of historical credentials for this user
     * @return a Set of HistoricalCredentials or null
     * if historical credentials are not used by this user
     */
    @Override
    public Set<HistoricalCredential> getHistoricalCredentials() {
        // Only native credentials keep a history. Other types return null, not an empty set.
        if (webCredential.getType() != CredentialType.NATIVE) {
            return null;
        }
        
        return ((NativeCredential)webCredential).getHistoricalCredentials();
    }

    /**
     * Get fast access scenarios
     * @return the fast access scenarios
     */
    @Override
    public Set<FastAccessScenario> getFastAccessScenarios() {
        if (fastAccessScenarios == null) {
            fastAccessScenarios = new HashSet<FastAccessScenario>();
        }
        return fastAccessScenarios;
    }    
    
    /**
     * Set fast access scenarios
     * @param scenarios
     */
    @Override
    public void setFastAccessScenarios(Set<FastAccessScenario> scenarios) {
        fastAccessScenarios = scenarios;
    }
    
    @Override
    public void setModifiedFastAccessScenarios(Set<FastAccessScenario> scenarios) {
        // first check for possible duplicate in other scenario
        for (FastAccessScenario scenario : scenarios) {
            // A scenario the person already has is kept; another with its number is a duplicate.
            if (!hasFastAccessScenario(scenario) && hasFastAccessScenario(scenario.getFastAccessNumber())) {
                throw new AlarmPointCouldNotAddException(logString(LogMessages.INVALID_ADD_FSC,scenario.getOwner().getFullName(), scenario.getFastAccessNumber()));
            }
        }
        // The duplicate check runs against the current scenarios before the set is replaced. A
        // number already present on another scenario causes an exception and leaves the set
        // unchanged.
        getFastAccessScenarios().retainAll(scenarios);
        getFastAccessScenarios().addAll(scenarios);
    }
    /**
     * Associate a fast access scenario to this person.
     * 
     * @param fastAccessScenario
     */
    @Override
    public void addFastAccessScenario(FastAccessScenario fastAccessScenario) {
        // An incomplete scenario is rejected before the duplicate check.
        if (!fastAccessScenario.isComplete()) {
           throw new AlarmPointIncompleteInitializationException(logString(LogMessages.INVALID_ADD_FSC2SC));            
        }
        
        //ensure that this fast access scenario is not already added
        if (hasFastAccessScenario(fastAccessScenario.getFastAccessNumber())) {
           throw new AlarmPointCouldNotAddException(logString(LogMessages.INVALID_ADD_FSC,fastAccessScenario.getOwner().getFullName(), fastAccessScenario.getFastAccessNumber()));
        }      
        getFastAccessScenarios().add(fastAccessScenario);
    }

    /**
     * Associate a fast access scenario to this person.
     * 
     * @param fastAccessNumber fast access number
     * @param scenario scenario
     */
    @Override
    public void addFastAccessScenario(int fastAccessNumber, Scenario scenario) {
        FastAccessScenario fastAccessScenario = new FastAccessScenarioImpl();
        fastAccessScenario.setFastAccessNumber(fastAccessNumber);
        fastAccessScenario.setOwner(this);
        fastAccessScenario.setScenario(scenario);
        addFastAccessScenario(fastAccessScenario);
    }    
    
    /**
     * Check if person already has fast access scenario with given fast access number
     * 
     */
    @Override
    public boolean hasFastAccessScenario(int fastAccessNumber) {
        for (FastAccessScenario fastAccessScenario : getFastAccessScenarios()) {
            if (fastAccessScenario.getFastAccessNumber() == fastAccessNumber) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Check whether person has a specific fast access scenario.
     * 
     */
    @Override
    public boolean hasFastAccessScenario(FastAccessScenario fastAccessScenario) {
        return getFastAccessScenarios().contains(fastAccessScenario);
    }
        
    /**
     * Check whether person has a fast access scenario with given fast access number and scenario
     * 
     */
    @Override
    public boolean hasFastAccessScenario(int fastAccessNumber, Scenario scenario) {
        // A probe object is built so the lookup uses the FastAccessScenario equality on number,
        // owner and scenario, rather than the number alone.
        FastAccessScenario fastAccessScenario = new FastAccessScenarioImpl();
        fastAccessScenario.setFastAccessNumber(fastAccessNumber);
        fastAccessScenario.setOwner(this);
        fastAccessScenario.setScenario(scenario);        
        return hasFastAccessScenario(fastAccessScenario);
    }
    
    /**
     * Remove fast access scenario from person
     * @param fastAccessScenario scenario to remove
     */
    @Override
    public void removeFastAccessScenario(FastAccessScenario fastAccessScenario) {
        getFastAccessScenarios().remove(fastAccessScenario);
    }    
    
    /**
     * Returns a Comparator that can be used to sort the list of Persons by display name.
     * 
     * @return a Comparator used for comparing Person objects. 
     */
    public static Comparator<Person> getDefaultComparator() {
        return new DefaultPersonComparator();
    }
    
    /**
     * A Comparator used for comparing Person objects. Persons are strictly ordered by Display name.
     * 
     *
     */
    public static class DefaultPersonComparator implements Comparator<Person> {
        @Override
        public int compare(Person person1, Person person2) {
            // Null persons are refused with a ClassCastException carrying the log message, instead
            // of being ordered.
            if (person1 == null || person2 == null) {
                throw new ClassCastException(new LogProxy(DefaultPersonComparator.class).format(LogMessages.INVALID_PER_NULL_COMPARE));
            }
            // Display names are compared ignoring case, so persons whose names differ only in case
            // compare as equal.
            return person1.getDisplayName().compareToIgnoreCase(person2.getDisplayName());
        }
    }
    
    /**
     * Returns a Comparator that can be used to sort the list of Persons by Target Name.
     * 
     * @return a Comparator used for comparing Person objects. 
     */
    public static Comparator<Person> getPersonTargetNameComparator() {
        return new PersonTargetNameComparator();
    }
    
    /**
     * A Comparator used for comparing Person objects. Persons are strictly ordered by Target Name.
     * 
     *
     */
    public static class PersonTargetNameComparator implements Comparator<Person> {
        @Override
        public int compare(Person person1, Person person2) {
            if (person1 == null || person2 == null) {
                throw new ClassCastException(new LogProxy(PersonTargetNameComparator.class).format(LogMessages.INVALID_PER_NULL_COMPARE));
            }
            return person1.getTargetName().compareToIgnoreCase(person2.getTargetName());
        }
    }
    
    /**
     * Returns a Comparator that can be used to sort the list of Persons by Site.
     * 
     * @return a Comparator used for comparing Person objects. 
     */
    public static Comparator<Person> getPersonSiteComparator() {
        return new PersonSiteComparator();
    }
    
    /**
     * A Comparator used for comparing Person objects. Persons are strictly ordered by Site Name.
     * 
     *
     */
    public static class PersonSiteComparator implements Comparator<Person> {
        @Override
        public int compare(Person person1, Person person2) {
            if (person1 == null || person2 == null) {
                throw new ClassCastException(new LogProxy(PersonSiteComparator.class).format(LogMessages.INVALID_PER_NULL_COMPARE));
            }
            // Both persons need a current site with a name. The comparison is case-sensitive.
            return person1.getCurrentSite().getName().compareTo(person2.getCurrentSite().getName());
        }
    }
    
    /**
     * Returns a Comparator that can be used to sort the list of Persons by Preferred Timezone.
     * 
     * @return a Comparator used for comparing Person objects. 
     */
    public static Comparator<Person> getPersonPreferredTimezoneComparator() {
        return new PersonPreferredTimezoneComparator();
    }
    
    /**
     * A Comparator used for comparing Person objects. Persons are strictly ordered by Preferred Timezone.
     * 
     *
     */
    public static class PersonPreferredTimezoneComparator implements Comparator<Person> {
        @Override
        public int compare(Person person1, Person person2) {
            if (person1 == null || person2 == null) {
                throw new ClassCastException(new LogProxy(PersonPreferredTimezoneComparator.class).format(LogMessages.INVALID_PER_NULL_COMPARE));
            }
            // Persons are ordered by the display name of the preferred time zone, which may be the
            // site fallback.
            return person1.getPreferredTimezone().getTimeZone().getDisplayName().compareTo(person2.getPreferredTimezone().getTimeZone().getDisplayName());
        }
    }
    
    /**
     * Returns a Comparator that can be used to sort the list of Persons by Organization name.
     * 
     * @return a Comparator used for comparing Person objects. 
     */
    public static Comparator<Person> getPersonOrganizationComparator() {
        return new PersonOrganizationComparator();
    }
    
    /**
     * A Comparator used for comparing Person objects. Persons are strictly ordered by Organization name.
     * 
     *
     */
    public static class PersonOrganizationComparator implements Comparator<Person> {
        @Override
        public int compare(Person person1, Person person2) {
            // Null persons are refused, and both organizations must have names.
            if (person1 == null || person2 == null) {
                throw new ClassCastException(new LogProxy(PersonPreferredTimezoneComparator.class).format(LogMessages.INVALID_PER_NULL_COMPARE));
            }
            return person1.getOrganization().getName().compareTo(person2.getOrganization().getName());
        }
    }

    
    /**
     * @return the time of the registered update of the user
     */
    @Override
    public Long getWebUpdated() {
        return webUpdated;
    }

    /**
     * Set the time of the registered update of the user
     * @param webUpdated time of update
     */
    @Override
    public void setWebUpdated(Long webUpdated) {
        this.webUpdated = webUpdated;
    }    
    
    /**
     * Checks if this recipient can be reached during notification. The first reachable device is enough to satisfy
     * the check.
     * 
     * @param reason where the reason will be stored if this recipient is not reachable.
     * @param checkedRecipients Map of Recipient already traversed.
     * @return the result of the check.
     */
    @Override
    protected boolean doNotificationReachableCheck(StringBuffer reason, Map<String, Recipient> checkedRecipients) {
        NotifiableStatus result = getNotifiableStatus();
        // Every inactive status gives the same reason text and false. When notifiable, the first
        // reachable device ends the check. Otherwise the reason is reset to the person-level
        // message, overwriting any text left by the devices.
        switch (result) {
            case INACTIVE_SITE:
            case INACTIVE_RECIPIENT:
            case INACTIVE_ORGANIZATION:
            case EMPTY_CHILDREN:
                // The buffer is emptied before writing, so the reason holds only this message.
                reason.setLength(0);
                reason.append(logString(LogMessages.DYTEAM_INVALID_NOW));
                return false;
            case NOTIFIABLE:
                for (Device device : getOwnedDevices()) {
                    if (device.isNotificationReachable(reason, checkedRecipients)) {
                        // first reachable device is enough
                        return true;
                    }
                }
                // no reachable device found; set the reason correctly
                reason.setLength(0);
                reason.append(logString(LogMessages.PERSON_INVALID_NOW));
                return false;
            default:
                throw new IllegalArgumentException("Invalid notifiable status " + result);
        }
    }
    
    /**
     * Checks if this recipient can be reached during notification. The first reachable device is enough to satisfy
     * the check.
     * 
     * @param reason where the reason will be stored if this recipient is not reachable.
     * @param checkedRecipients Map of Recipient already traversed.
     * @param checkTime the time the check refers to. 
     * @return the result of the check.
     */
    @Override
    protected boolean doNotificationReachableCheck(final StringBuffer reason, final Map<String, Recipient> checkedRecipients,
                    final Date checkTime) {
        NotifiableStatus result = getNotifiableStatus();
        // This is the same decision as the overload above. The check time is passed through to
        // each device.
        switch (result) {
            case INACTIVE_SITE:
            case INACTIVE_RECIPIENT:
            case INACTIVE_ORGANIZATION:
            case EMPTY_CHILDREN:
                reason.setLength(0);
                reason.append(logString(LogMessages.DYTEAM_INVALID_NOW));
                return false;
            case NOTIFIABLE:
                for (Device device : getOwnedDevices()) {
                    if (device.isNotificationReachable(reason, checkedRecipients, checkTime)) {
                        // first reachable device is enough
                        return true;
                    }
                }
                // no reachable device found; set the reason correctly
                reason.setLength(0);
                reason.append(logString(LogMessages.PERSON_INVALID_NOW));
                return false;
            default:
                throw new IllegalArgumentException("Invalid notifiable status " + result);
        }
    }
    
    /**
     * Override the setterIsDeleted for GroupableRecipientImpl object
     * This will remove any remaining associations once the delete flag is set to true.
     * It will also set the current site, preferred language and time zone references to null 
     * @param isDeleted deleted flag to set on the recipient
     */
    @Override
    public void setIsDeleted(boolean isDeleted) {
        // Associations are removed first, while the supervised, proxy and replacement sets are
        // still populated, because the counterpart objects are found through them. The collections
        // are cleared afterwards.
        super.setIsDeleted(isDeleted);
        if (isDeleted) {
            removeAssociations();
            
            setCurrentSite(null);
            setPreferredLanguage(null);
            setPreferredTimezone(null);
            setPhoneCredential(null);
            // With the credential set to null, the login and password getters return null
            // afterwards. setWebLogin and setWebPassword would then throw.
            setWebCredential(null);
            getAdministrativeGroups().clear();
            // Both favourite lists must have been set, since their getters have no lazy default.
            getActualFavouritePersons().clear();
            getActualFavouriteCoverages().clear();
            getCustomAttributes().clear();
            getCustomValueMap().clear();
            getFastAccessScenarios().clear();
            getSupervisors().clear();
            getMappedUsers().clear();
            getVacationReplacements().clear();
        }
    }    

    
    public Set<Person> getFavouriteMemberships() {
        if (favouriteMemberships == null) {
            favouriteMemberships = new HashSet<Person>();
        }
        return favouriteMemberships;
    }


    public void setFavouriteMemberships(Set<Person> favouriteMemberships) {
        this.favouriteMemberships = favouriteMemberships;
    }
    
    @Override
    public long getOrgId() {     
        return getOrganization().getId();
    }
    
    @Override
    public UUID getOrgUuid() {
        // The locally stored value wins. The superclass value is used only when none was set here,
        // and the setter writes both.
        return orgUuid == null ? super.getOrgUuid() : orgUuid;
    }
    
    @Override
    public void setOrgUuid(UUID orgUuid) {     
        super.setOrgUuid(orgUuid);
        this.orgUuid = orgUuid;
    }

    @Override
    public UUID getUpdatedByUuid() {
        // This uses the same local-over-inherited rule as the organization uuid.
        return updatedByUuid == null ? super.getUpdatedByUuid() : updatedByUuid;
    }
    
    @Override
    public void setUpdatedByUuid(UUID updatedByUuid) {
        super.setUpdatedByUuid(updatedByUuid);
        this.updatedByUuid = updatedByUuid;
    }

    private void removeFavoriteMemberships() {
        // This is copied because removeFavouritePerson on the other person may update this
        // person's memberships.
        Set<Person> memberships = new HashSet<Person>(getFavouriteMemberships());
        for (Person user: memberships) {
            user.removeFavouritePerson(this);
        }
    }
    
    private void removeGroupSupervisor() {
        Set<Group> groups = new HashSet<Group>(getCoveragesSupervised());
        for (Group group : groups) {
            // The group's supervisor set is edited directly, so this person's supervised set is
            // left as it was.
            group.getSupervisors().remove(this);
        }
    }
    
    private void removeDynamicTeamSupervisor() {
        Set<DynamicTeam> teams = new HashSet<DynamicTeam>(getDynamicTeamsSupervised());
        for (DynamicTeam team : teams) {
            team.removeSupervisor(this);
        }
    }
    
    private void removeTargetVacationReplacements() {
        // Both directions of each replacement are unlinked: the vacationer's source set and this
        // person's target set. The copy allows removal during the loop.
        Set<VacationReplacement> replacements = new HashSet<VacationReplacement>(getTargetVacationReplacements());
        for (VacationReplacement replacement : replacements) {
            replacement.getVacationer().removeVacationReplacement(replacement);
            removeTargetVacationReplacement(replacement);
        }
    }
    
    private void removeVacationReplacements() {
        Set<VacationReplacement> replacements = new HashSet<VacationReplacement>(getVacationReplacements());
        for (VacationReplacement replacement : replacements) {
            // Vacancy entries have no replacement person to unlink, so only the local set is
            // updated for them.
            if (VacationReplacementUtil.isNotVacancy(replacement)) {
                replacement.getReplacement().removeTargetVacationReplacement(replacement);
            }
            removeVacationReplacement(replacement);
        }
    }

    @Override
    public boolean isWebCredentialModified() {
        // A missing credential counts as modified, so a caller saving on change will not skip a
        // person without one.
        return getWebCredential() == null || getWebCredential().isModified();
    }
    
    @Override
    public boolean isPhoneCredentialModified() {
        return getPhoneCredential() == null || getPhoneCredential().isModified();
    }

    @Override
    public void clearCredentialsModified() {
        if (getWebCredential() != null) {
            getWebCredential().clearModified();
        }
        if (getPhoneCredential() != null) {
            getPhoneCredential().clearModified();
        }
    }



    @Override
    public Person getReplacement() {
        return replacement;
    }

    @Override
    public void setReplacement(Person replacement) {
        this.replacement = replacement;
    }
    
    /**
     * get the date/time last login
     * @return the last login
     */
    @Override
    public Date getLastLogin() {
        return lastLogin;
    }

    /**
     * set the date/time of when the recipient last logged in
     * @param lastLogin
     */
    @Override
    public void setLastLogin(Date lastLogin) {
        this.lastLogin = lastLogin;
    }

    /**
     * @return the date/time of when the user was initially added
     */
    @Override
    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * set the last login datetime to now
     */
    @Override
    public void updateLastLogin() {
        setLastLogin(new Date());
    }

    /**
     * @return the time that this account was locked out
     */
    @Override
    public Date getLockOutTime() {
        return lockOutTime;
    }

    /**
     * sets the datetime that this Account was locked out
     * @param lockOutTime 
     */
    @Override
    public void setLockOutTime(Date lockOutTime) {
        this.lockOutTime = lockOutTime;
    }

    /**
     * sets the last lock out time to now.
     */
    @Override
    public void updateLockOutTime() {
        setLockOutTime(new Date());
    }

    public AccessService getAccessService() {
        return accessService;
    }

    public void setAccessService(AccessService accessService) {
        this.accessService = accessService;
    }

    public PersonService getPersonService() {
        return personService;
    }

    public void setPersonService(PersonService personService) {
        this.personService = personService;
    }

    @Override
    public int getLockOutCounter() {
        return lockOutCounter;
    }

    @Override
    public void setLockOutCounter(int lockOutCounter) {
        this.lockOutCounter = lockOutCounter;
    }
    
    @Override
    public boolean isExternallyOwned() {
        return externallyOwned;
    }

    //lockout time may be null, 0 or an actual date
    @Override
    public boolean isLockedOut() {
        if (getLockOutTime() == null) {
            return false;
        } else if (getLockOutTime().getTime() == 0) {
            return true;
        }
        // The lockout duration is in minutes and is converted to milliseconds. For example, 15
        // gives 15 * 60 * 1000 = 900000 ms. A duration of 0 means the lock never lapses on its
        // own.
        long lockoutMS = getOrganization().getPasswordPolicy().getLockoutDuration() * 60 * 1000;
        if (lockoutMS == 0) {
            return true;
        }
        long now = new Date().getTime();
        long lockoutTime = getLockOutTime().getTime();
        // The person is locked while less than the duration has passed since the lockout time.
        // Example: locked 10 minutes ago with a 15 minute duration gives 600000 < 900000, so the
        // person is still locked.
        return (now - lockoutTime < lockoutMS);
    }
    

    @Override
    public void resetLockedOut() {
        // Clearing both values together lets the next failed login start counting from zero.
        setLockOutTime(null);
        setLockOutCounter(0);
    }

    /**
     * Create a string that display all groups this user belongs to.
     * @return a comma deliminated list of administrative groups for this user
     */
    @Override
    public String createAdministrativeGroupsDisplayString() {
        StringBuilder buffer = new StringBuilder();
        for(AdministrativeGroup group : getAdministrativeGroups()) {
            buffer.append(group.getName());
            buffer.append(", ");
        }
        String returnValue = buffer.toString();
        if( returnValue.length() > 0 ) {
            // Each name is followed by ", ", so cutting at the last comma drops the final
            // separator. Example: "A, B, " becomes "A, B". An empty role set returns "".
            returnValue = returnValue.substring(0,returnValue.lastIndexOf(","));
        }
        return returnValue;
    }

    @Override
    public String getTypeAheadDisplayName() {
        // Nulls become empty strings so the result never contains the text "null". For example,
        // first name "Ann" with a null last name and target name gives "Ann  ()".
        String fn = getFirstName() == null ? "" : getFirstName();
        String ln = getLastName() == null ? "" : getLastName();
        String tn = getTargetName() == null ? "" : getTargetName();
        return fn + " " + ln + " (" + tn + ")";
    }

    @Override
    public Person.SupervisorCheckResult isValidSupervisor(Person supervisor) {
        if (supervisor == null) {
            // Supplied supervisor person is not found
            return Person.SupervisorCheckResult.SUPERVISOR_IS_NULL;
        }
        // Both persons must have an organization, since the ids are read without a null check.
        if (supervisor.getOrganization().getId() != this.getOrganization().getId()) {
            // Supplied supervisor person is not from the same company
            return Person.SupervisorCheckResult.SUPERVISOR_IS_NOT_IN_SAME_COMPANY;
        }
        if (!supervisor.hasPermission(PERSON_SUPERVISOR_PERMISSION)) {
            // Supplied supervisor person who does not has valid permission
            return Person.SupervisorCheckResult.SUPERVISOR_HAS_NO_PERMISSION;
        }
        // Identity is decided by target name, ignoring case, not by object equality.
        if (this.getTargetName().equalsIgnoreCase(supervisor.getTargetName())) {
            // Supplied supervisor person is a same as subject user
            return Person.SupervisorCheckResult.SUPERVISOR_CANNOT_BE_THE_SAME_USER;
        }

        // All pass - valid person.supervisor
        return Person.SupervisorCheckResult.SUPERVISOR_IS_VALID;
    }
    
    @Override
    public boolean hasSupervisorPermission() {
        return hasPermission(PERSON_SUPERVISOR_PERMISSION);
    }

    @Override
    public void setAPIAccessToken(String apiAccessToken) {
        this.apiAccessToken = apiAccessToken;
    }

    @Override
    public String getAPIAccessToken() {
        // A token is generated on first read and kept. It is a random UUID with its dashes
        // removed, which gives 32 hex characters.
        if (apiAccessToken == null) {
            setAPIAccessToken(UUID.randomUUID().toString().replaceAll("-",""));
        }
        return apiAccessToken;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper("PersonImpl")
                        .add("first name", firstName)
                        .add("last name", lastName)
                        .add("recorded name", recordedName)
                        .toString();
    }
}
