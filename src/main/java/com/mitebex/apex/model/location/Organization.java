/*
 * Holds one organization's configuration and the collections attached to it: sites, countries,
 * languages, time zones, holidays, device types and names, custom fields and attribute categories,
 * event domains, LDAP entries, quotas, roles and groups, with lookup, add and remove helpers over
 * them. Most collection getters create and store an empty collection on first access, so the
 * helpers can work on the result directly. The role, administrative group and user-level provider
 * sets work differently: only synchronized ensure helpers create them, and their getters can
 * return null. setStatus keeps the available flag in step with the status, and several scalar
 * getters substitute defaults for null voice-call, callback, event-count and session values. Some
 * helpers reach across collections: removing device types also drops the device names of those
 * types, and adding custom fields first renumbers display orders.
 */
package com.mitebex.apex.model.location;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.Role;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.attributes.CustomAttributeCategory;
import com.mitebex.apex.attributes.CustomAttributeCategoryImpl;
import com.mitebex.apex.exceptions.AlarmPointCouldNotRemoveException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointNetworkException;
import com.mitebex.apex.model.AlarmPointAuditableModelObject;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.CustomType;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.QuotaType;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.devices.DeviceName;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.devices.StandardDeviceName;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.event.filter.EventFilter;
import com.mitebex.apex.model.messaging.OrgSenderOverride;
import com.mitebex.apex.model.messaging.OrgVoiceCallConfig;
import com.mitebex.apex.model.time.Holiday;
import com.mitebex.apex.model.time.OrgHoliday;
import com.mitebex.apex.services.ResourceServiceImpl;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

public class Organization extends AlarmPointAuditableModelObject implements Comparable<Organization>
{
	//**********************************************************************************************
	// Constants
	//**********************************************************************************************
	public static final Long DEFAULT_ORG_ID = 1L;
    /**
     * Together with TRIAL_PROMOTION_TEMPLATE_ORG_ID, this id is what isTemplate compares getId
     * against; no name check is involved.
     */
    public static final Long TEMPLATE_ORG_ID = 2L;
    public static final Long TRIAL_PROMOTION_TEMPLATE_ORG_ID = 3L;
    public static final String TEMPLATE_ORG_NAME = "Template";  

    private static final long serialVersionUID = 965419020183900507L;
    
    /**
     * Upper bounds passed to the inherited checkLength by setDescription and setName.
     */
    private static final int MAX_DESCRIPTION_LENGTH = 255;
    private static final int MAX_NAME_LENGTH = 255;   
    /**
     * Fallbacks for the report-status and voice-call getters: each getter returns the matching
     * constant while its field is null, so a null stored through a plain setter reads back as the
     * default rather than null.
     */
    private static final long DEFAULT_NUM_OF_CALLBACKS = 100;
    private static final long DEFAULT_WAIT_BEFORE_EXTENSION_DIAL = 1000;
    private static final long DEFAULT_WAIT_BEFORE_PROMPT = 3000;
    private static final long DEFAULT_WAIT_AFTER_PROMPT = 3000;
    private static final long DEFAULT_NUM_OF_PROMPTS = 1;
    /**
     * Session timeout default and the inclusive range 5 to 60 enforced by
     * setSessionTimeoutMinutes; a null argument is replaced by 30 before the range check runs.
     */
    private static final Integer DEFAULT_SESSION_TIMEOUT = 30;
    private static final Integer MAX_SESSION_TIMEOUT = 60;
    private static final Integer MIN_SESSION_TIMEOUT = 5;
    private static final boolean DEFAULT_ENABLE_SESSION_TIMEOUT_FOR_REPORTING_PAGES = true;
    
    //**********************************************************************************************
    // Service Models
    //**********************************************************************************************
    private String name = "";
    private String temporaryName;
    private String description;
    /**
     * Kept in step with status by setStatus, which gives "Y" only for ACTIVE. It starts as "Y"
     * while status starts as ASSIGNED, and stays so until setStatus or setAvailable is called.
     */
    private String available = "Y";
    private String callInNumber;
    private String callerId;
    private String emailSenderDisplayName;
    private String hostnamePrefix;
    private String temporaryHostnamePrefix;
    private UUID customerId;
    private boolean defaultCompany = false;
	private boolean auditEnabled = true;
	private boolean singleSignOnAllowed = false;
	private boolean shortCodeCompliance = false;
	private boolean bcmGroups = false;
    private OrganizationStatus status = OrganizationStatus.ASSIGNED;
    /**
     * Most collection fields below start null and are created on first access by their getters;
     * functions, adminGroups and userLevelProviders are the exception, filled only through the
     * ensure...Initialized helpers or their setters.
     */
    private SortedSet<Site> sites;
    private SortedSet<Country> countries;
    private SortedSet<OrgLanguage> orgLanguages;
    private SortedSet<OrgTimeZone> orgTimeZones;
    private Set<Role> functions;
	private Set<AdministrativeGroup> adminGroups;
    private SortedSet<OrgHoliday> holidays;
    private SortedSet<DeviceType> validDeviceTypes;
    private Set<OrgDeviceName> orgDeviceNames;
	private Set<OrgUserServiceProvider> userLevelProviders;
	private Collection<CustomAttributeCategory> customAttributeCategories;
	private SortedSet<CustomField> customFields;
    private Collection<EventDomain> eventDomains;
    private SortedSet<OrgLDAP> ldaps;
    private OrgPasswordPolicy passwordPolicy;
    private Set<OrgQuota> orgQuotas;
    private boolean samlEnabled = false;
    private String idPEntityId;
    private String samlAudience;
    private String idPCertificateLocation;
    private Date idPCertificateUploadDate;
    private String idPCertificateUploadedBy;
    private String idPSSOUrl;
    private String idPSLOUrl;
    private String samlIdentifierType;
    private String samlIdentifierLocation;
    private String samlAttributeName;
    private String samlEncryptionCertificate;
    private String samlEncryptionKey;
    private boolean iaThrottle = false;
    private Long numberOfEvents;
	private String callInScript;
	private boolean reportStatusCallbackThrottle = true;
	/**
	 * Starts at 100, and setReportStatusNumberOfCallbacks maps a null argument back to this
	 * default.
	 */
	private Long reportStatusNumberOfCallbacks = DEFAULT_NUM_OF_CALLBACKS;
	private Boolean enablePhoneExtensions;
    private Long waitBeforeExtensionDial;
    private Long waitBeforeInitialPrompt;
    private Long waitAfterPrompt;
    private Long numberOfPrompts;
    private OrgVoiceCallConfig voiceCallConfig;
    private String loginLogo;
    private Set<OrgSenderOverride> orgSenderOverrides;
    private Date whenCreated;
	/**
	 * Defaults to 30; the setter only accepts values from 5 to 60.
	 */
	private Integer sessionTimeoutMinutes = DEFAULT_SESSION_TIMEOUT;
	private Boolean enableSessionTimeoutForReportingPages = DEFAULT_ENABLE_SESSION_TIMEOUT_FOR_REPORTING_PAGES;
	private Collection<EventFilter> eventFilters;
    //**********************************************************************************************
    // Constructors
    //**********************************************************************************************
    public Organization()
    {
    	//This is a default provide for a customer ID instead of leaving it null
    	customerId = UUID.randomUUID();
    }
    //**********************************************************************************************
    // Accessors
    //**********************************************************************************************
    public String getDescription()
    {
        return description;
    }
    public void setDescription( String description )
    {
        // checkLength receives the field label, the value, null and the 255 limit, and the field
        // is assigned only after that call returns.
        checkLength( "Description", description, null, MAX_DESCRIPTION_LENGTH );
        this.description = description;
    }
    public Set<OrgSenderOverride> getOrgSenderOverrides()
    {
        // Created on first access and stored, so callers can add to the returned set directly.
        if (orgSenderOverrides == null)
        {
            orgSenderOverrides = new HashSet<OrgSenderOverride>();
        }
        return orgSenderOverrides;
    }
    public void setOrgSenderOverrides( Set<OrgSenderOverride> orgSenderOverrides )
    {
        this.orgSenderOverrides = orgSenderOverrides;
    }
    public String getEmailSenderDisplayName()
    {
        return this.emailSenderDisplayName;
    }
    public void setEmailSenderDisplayName(String emailDisplayName)
    {
        this.emailSenderDisplayName = emailDisplayName;
    }

    public String getName()
    {
        return name;
    }
    /**
     * Set the name of the organization.
     * @param name
     */
    public void setName( String name )
    {
        // Checked against the 255 limit the same way as the description before assignment.
        checkLength( "Name", name, null, MAX_NAME_LENGTH );
        this.name = name;
    }

    public String getTemporaryName()
    {
        return temporaryName;
    }

    public void setTemporaryName( String temporaryName )
    {
        // Every call is rejected whatever the argument, so the temporary name can only be read
        // through this class.
        throw new UnsupportedOperationException( "Cannot update temporary name!" );
    }

    public String getFileIdentifier()
    {
        // The numeric id is turned into text and handed to ResourceServiceImpl to build the
        // datastore file name; an unsaved instance with id 0 passes "0", so the result changes
        // once an id is assigned.
        return ResourceServiceImpl.makeDatastoreFileName( String.valueOf( getId() ) );
    }

    public SortedSet<Site> getSites()
    {
        if ( sites == null )
        {
            // Goes through setSites so the new TreeSet becomes the stored set that addSite and
            // getSite then use.
            setSites( new TreeSet<Site>() );
        }
        return sites;
    }

    public void setSites( SortedSet<Site> sites )
    {
        this.sites = sites;
    }

    public Site getSite(long siteId)
    {
        // Linear scan comparing primitive ids; returns null when no site matches, including when
        // the set is empty.
        for (Site site : getSites())
        {
            if (site.getId() == siteId)
            {
                return site;
            }
        }
        return null;
    }

    public void addSite( Site site )
    {
        getSites().add(site);
    }

    /**
     * Gets the status of the Organization.
     * 
     * @return the status
     */
    public OrganizationStatus getStatus()
    {
        return status;
    }

    /**
     * Sets the status flag.
     * 
     * @param status set the status
     */
    public void setStatus(OrganizationStatus status)
    {
        // The field is assigned first so the getStatus calls below read the new value.
        this.status = status;
        
        // available mirrors status: ACTIVE gives "Y", and every other status, as well as null,
        // gives "N". For example setStatus(ASSIGNED) leaves available at "N".
        if(getStatus() != null)
        {
            if(getStatus().equals(OrganizationStatus.ACTIVE))
            {
                setAvailable("Y");
            }
            else
            {
                setAvailable("N");
            }
        }
        else
        {
            setAvailable("N");
        }
    }

    /**
     * Available indicates if this Organization is in an active state.
     * 
     * @return Flag indicating if the Organization is active.
     */
    public String getAvailable()
    {
        return available;
    }

    /**
     * Sets if this Organization is in an active state or not.
     * 
     * @param available Flag for whether or not this Organization is in an active state.
     */
    public void setAvailable(String available)
    {
        this.available = available;
    }

    /**
     * Identifies if this is the default company.
     * 
     * @return true if this is the default company, otherwise false.
     */
    public boolean isDefaultCompany()
    {
        return defaultCompany;
    }

    /**
     * Sets whether or not this Organization is to be the default company.
     * 
     * @param defaultCompany true if this is to be the default company, otherwise false.
     */
    public void setDefaultCompany(boolean defaultCompany)
    {
        this.defaultCompany = defaultCompany;
    }

    /**
     * Identify the status of the Organization.
     * 
     * @return true if active.
     */
    public boolean isActive()
    {
        // A null status counts as not active; the other status checks below follow the same
        // null-to-false rule.
        return getStatus() != null ? getStatus().isActive() : false;
    }

    /**
     * Identify the status of the Organization.
     * 
     * @return true if assigned.
     */
    public boolean isAssigned()
    {
        return getStatus() != null ? getStatus().isAssigned() : false;
    }

    /**
     * Identify the status of the Organization.
     * 
     * @return true if maintenance.
     */
    public boolean isMaintenace()
    {
        return getStatus() != null ? getStatus().isMaintenace() : false;
    }

    /**
     * Identify the status of the Organization.
     * 
     * @return true if terminated.
     */
    public boolean isTerminated()
    {
        return getStatus() != null ? getStatus().isTerminated() : false;
    }

    /**
     * Identify the status of the Organization.
     * 
     * @return true if deleted.
     */
    public boolean isDeleted()
    {
        return getStatus() != null ? getStatus().isDeleted() : false;
    }

    /**
     * Identify the status of the Organization.
     * 
     * @return true if test.
     */
    public boolean isTest()
    {
        return getStatus() != null ? getStatus().isTest() : false;
    }

    /**
     * This identifies if this object has been saved or is a potential new object.
     * 
     * @return true if not yet saved.
     */
    public boolean isNew()
    {
        // An id of 0 marks an unsaved instance; any other id counts as saved.
        return getId() == 0;
    }

    public boolean isSingleSignOnAllowed()
    {
        return singleSignOnAllowed;
    }

    public void setSingleSignOnAllowed(boolean singleSignOnAllowed)
    {
        this.singleSignOnAllowed = singleSignOnAllowed;
    }

    public SortedSet<Country> getCountries()
    {
        if(countries == null)
        {
            // The lazily created TreeSet orders countries by their natural ordering and drops
            // entries that compare equal.
            countries = new TreeSet<Country>();
        }
        return countries;
    }

    public void setCountries( SortedSet<Country> countries )
    {
        this.countries = countries;
    }

    public void removeCountry( Country country )
    {
        getCountries().remove( country );
    }

    public void addCountry( Country country)
    {
        getCountries().add( country );
    }

    public boolean hasCountries()
    {
        // Returns true when the set is empty. Because getCountries installs a set when the field
        // is null, only the emptiness branch of isEmptyCollection matters here. isComplete negates
        // this result.
        return isEmptyCollection( getCountries() );
    }
    
    public boolean hasCountry( Country country )
    {
        ensureValidParameter( country );
        // ensureValidParameter runs before the lookup; on a sorted set, membership follows the
        // element ordering rather than equals.
        return getCountries().contains( country );
    }

    public SortedSet<OrgLanguage> getOrgLanguages()
    {
    	if(orgLanguages == null)
    	{
    		orgLanguages = new TreeSet<OrgLanguage>();
		}
		return orgLanguages;
	}
	public void setOrgLanguages( SortedSet<OrgLanguage> languages )
	{
		this.orgLanguages = languages;
	}
    public Map<String, String> getOrgLanguageCodes()
    {
        // LinkedHashMap keeps the languages in the sorted set's iteration order. If two languages
        // share a code, the later name replaces the value while the key keeps its first position.
        LinkedHashMap<String, String> languageCodes = new LinkedHashMap<String, String>();
        for (OrgLanguage orgLanguage : getOrgLanguages())
        {
            languageCodes.put( orgLanguage.getCode(), orgLanguage.getName() );
        }
        return languageCodes;
    }
	public OrgLanguage getOrgLanguage(long orgLanguageId)
	{
		// Linear scan by id in sorted order; null when nothing matches.
		for (OrgLanguage orgLanguage : getOrgLanguages())
        {
            if (orgLanguage.getId() == orgLanguageId)
            {
                return orgLanguage;
            }
        }
        return null;
	}
	public void removeOrgLanguage( OrgLanguage orgLanguage )
    {
        getOrgLanguages().remove( orgLanguage );
    }
    public void addOrgLanguage( OrgLanguage orgLanguage)
    {
        getOrgLanguages().add( orgLanguage );
    }
    
    public boolean hasOrgLanguages()
    {
        // Like hasCountries, this returns true when no languages are held.
        return isEmptyCollection( getOrgLanguages() );
    }
    
    public boolean hasOrgLanguage( OrgLanguage language )
    {
        ensureValidParameter( language );
        return getOrgLanguages().contains( language );
    }
    public boolean hasOrgLanaguage( String name )
    {
        // Matches names ignoring case, unlike getLanguageByName, which compares exactly; "english"
        // finds a language named "English" here but not there.
        for(OrgLanguage ol : getOrgLanguages()){
            if(ol.getName().equalsIgnoreCase(name ))
            {
                return true;
            }
        }
        return false;
    }
	public SortedSet<OrgTimeZone> getOrgTimeZones()
    {
    	if(orgTimeZones == null)
    	{
            orgTimeZones = new TreeSet<OrgTimeZone>();
		}
		return orgTimeZones;
	}
	public void setOrgTimeZones( SortedSet<OrgTimeZone> orgTimeZones )
	{
		this.orgTimeZones = orgTimeZones;
	}
    public OrgTimeZone getOrgTimeZone(long orgTimeZoneId)
	{
        for (OrgTimeZone orgTimeZone : getOrgTimeZones())
        {
            if (orgTimeZone.getId() == orgTimeZoneId)
            {
                return orgTimeZone;
            }
        }
        return null;
	}
    /**
     * Returns the first entry in sorted order whose wrapped time zone equals tz, or null when none
     * does.
     */
    public OrgTimeZone getOrgTimeZone(TimeZone tz)
    {
        for (OrgTimeZone orgTimeZone : getOrgTimeZones())
        {
            if (orgTimeZone.getTimeZone().equals( tz ))
            {
                return orgTimeZone;
            }
        }
        return null;
    }
    public void removeOrgTimeZones( OrgTimeZone orgTimeZone )
    {
        getOrgTimeZones().remove( orgTimeZone );
    }
    public void addOrgTimeZones( OrgTimeZone orgTimeZone)
    {
        getOrgTimeZones().add( orgTimeZone );
    }
    public boolean hasOrgTimeZones()
    {
        // Returns true when no time zones are held, the same as hasCountries.
        return isEmptyCollection( getOrgTimeZones() );
    }
    public boolean hasOrgTimeZone( OrgTimeZone tzone )
    {
        ensureValidParameter( tzone );
        return getOrgTimeZones().contains( tzone );
    }

    public Set<Role> getFunctions()
    {
        // Unlike most getters here, this returns the raw field. It may be null until addFunction,
        // removeFunction or hasFunction has run.
        return functions;
    }

    public void setFunctions( Set<Role> functions )
    {
        this.functions = functions;
    }

	public void addFunction( Role function )
	{
		// Creates the set first if needed, so the add does not run against a null set.
		ensureFunctionsInitialized();
		getFunctions().add( function );
	}

	public void removeFunction( Role function )
	{
		ensureFunctionsInitialized();
		getFunctions().remove( function );
	}

	public boolean hasFunction( Role function )
	{
		ensureFunctionsInitialized();
		return getFunctions().contains( function );
	}

	public Role getFunctionByName( String name )
	{
		Set<Role> functions = getFunctions();

        // A null set means no roles were ever added, so the lookup answers null instead of
        // creating the set.
        if ( functions == null )
		{
			return null;
		}

        for ( Role function : functions )
		{
            // Exact, case-sensitive name comparison; the first match in iteration order is
            // returned.
            if ( function.getName().equals( name ) )
			{
				return function;
			}
		}
		return null;
	}	
	
	/**
	 * Synchronized on the instance so the null check and the installation of a new HashSet happen
	 * together; a set already supplied through setFunctions is left as it is.
	 */
	private synchronized void ensureFunctionsInitialized()
	{
		Set<Role> functions = getFunctions();
		if ( functions == null )
		{
			functions = new HashSet<Role>();
            setFunctions(  functions );
		}
	}

    public Set<AdministrativeGroup> getAdminGroups()
    {
        // Raw field, which may be null until one of the add, remove or has helpers below has run.
        return adminGroups;
    }

    public void setAdminGroups( Set<AdministrativeGroup> adminGroups )
    {
        this.adminGroups = adminGroups;
    }

	public void addAdminGroup( AdministrativeGroup adminGroup )
	{
		ensureTeamsInitialized();
		getAdminGroups().add( adminGroup );
	}

	public void removeAdminGroup( AdministrativeGroup adminGroup )
	{
		ensureTeamsInitialized();
		getAdminGroups().remove( adminGroup );
	}

	public boolean hasAdminGroup( AdministrativeGroup adminGroup )
	{
		ensureTeamsInitialized();
		return getAdminGroups().contains( adminGroup );
	}

    /**
     * Same pattern as ensureFunctionsInitialized, applied to the administrative groups.
     */
    private synchronized void ensureTeamsInitialized()
	{
	    Set<AdministrativeGroup> adminGroups = getAdminGroups();
		if ( adminGroups == null )
		{
			adminGroups = new HashSet<AdministrativeGroup>();
            setAdminGroups( adminGroups );
		}
	}
    public AdministrativeGroup getRoleByName( String name )
    {
        // Searches the administrative groups by exact name, returning null when the set was never
        // created or no group matches.
        Set<AdministrativeGroup> roles = getAdminGroups();
        if ( roles == null )
        {
            return null;
        }
        for ( AdministrativeGroup role : roles )
        {
            if ( role.getName().equals( name ) )
            {
                return role;
            }
        }
        return null;
    }
	
	public Set<OrgUserServiceProvider> getUserLevelProviders() 
	{
	    // Raw field, which may be null until an add, remove or has helper for providers has run.
	    return userLevelProviders;
	}
	
    public void setUserLevelProviders( Set<OrgUserServiceProvider> userLevelProviders )
    {
        this.userLevelProviders = userLevelProviders;
    }
	
    public void addUserLevelProvider( OrgUserServiceProvider userLevelProviders )
    {
        ensureUserLevelProvidersInitialized();
        getUserLevelProviders().add( userLevelProviders );
    }

    public void removeUserLevelProvider( OrgUserServiceProvider userLevelProviders )
    {
        ensureUserLevelProvidersInitialized();
        getUserLevelProviders().remove( userLevelProviders );
    }

    public boolean hasUserlevelprovider( OrgUserServiceProvider userLevelProviders )
    {
        ensureUserLevelProvidersInitialized();
        return getUserLevelProviders().contains( userLevelProviders );
    }

    /**
     * Same synchronized create-if-null pattern as the other two ensure helpers.
     */
    private synchronized void ensureUserLevelProvidersInitialized()
    {
        Set<OrgUserServiceProvider> userlevelproviders = getUserLevelProviders();
        if ( userlevelproviders == null )
        {
            userlevelproviders = new HashSet<OrgUserServiceProvider>();
            setUserLevelProviders( userlevelproviders );
        }
    }

    /**
     * Treats null and empty alike. The has... checks that call it therefore return true when their
     * collection holds no elements.
     */
    private boolean isEmptyCollection( Collection<?> collection )
    {
        return null == collection || collection.isEmpty();
    }

    /**
     * Gets a set of all holidays for this organization.
     * 
     * @return all holidays
     */
    public SortedSet<OrgHoliday> getHolidays()
    {
        if(holidays==null){
            holidays = new TreeSet<OrgHoliday>();
        }
        return holidays;
    }

    /**
     * Sets the new set of all holidays for this organization.
     * 
     * @param holidays the holiday set to set
     */
    public void setHolidays(SortedSet<OrgHoliday> holidays)
    {
        this.holidays = holidays;
    }
    
    public OrgHoliday getHoliday(long holidayId)
    {
        for (OrgHoliday orgHoliday : getHolidays())
        {
            if (orgHoliday.getId() == holidayId)
            {
                return orgHoliday;
            }
        }
        return null;
    }

    /**
     * Adds the specified holiday to get holiday set.
     * 
     * @param holiday the holiday to add
     */
    public void addHoliday(OrgHoliday holiday)
    {
        // The containment check uses the sorted set's ordering, so a holiday that compares equal
        // to one already held is not added.
        if (!hasHoliday(holiday))
        {
            getHolidays().add(holiday);
        }
    }
    
    /**
     * Add the given holiday to the set of holidays.
     * @param holiday
     */
    public void addHoliday(Holiday holiday)
    {
        // Wraps the plain holiday in a new OrgHoliday. Whether it counts as already present
        // depends on how OrgHoliday instances compare, not on object identity.
        OrgHoliday orgHoliday = new OrgHoliday(holiday);
        if ( ! hasHoliday(orgHoliday) )
        {
            getHolidays().add(orgHoliday);
        }  
    }
    
    /**
     * Removes the given holiday from the set of holidays.
     * @param holiday
     */
    public void removeHoliday(Holiday holiday)
    {
        SortedSet<OrgHoliday> holidays = getHolidays(); 
        Iterator<OrgHoliday>  iterator = holidays.iterator();
        // Removes every entry whose country and name both equal the holiday's, so two entries with
        // the same country and name are both dropped. Removal goes through the iterator, so the
        // set is not changed behind the loop.
        while(iterator.hasNext()){
            OrgHoliday orgHoliday = iterator.next();
            if (orgHoliday.getCountry().equals(holiday.getCountry()) && orgHoliday.getName().equals(holiday.getName()))
            {
                iterator.remove();
            }
        }
    }
    
    public void removeHoliday(OrgHoliday holiday)
    {
        SortedSet<OrgHoliday> holidays = getHolidays(); 
        holidays.remove(holiday);
    }


    /**
     * Checks if the specified holiday has been added to this organization.
     * 
     * @param holiday the holiday object to check
     * @return true if the holiday has been added, false if not
     */
    public boolean hasHoliday(OrgHoliday holiday)
    {
        SortedSet<OrgHoliday> holidays = getHolidays(); 
        return holidays.contains(holiday);
    }
    
    
    public void clearHolidays()
    {
        SortedSet<OrgHoliday> holidays = getHolidays(); 
        // Empties the stored set in place, so references previously returned by getHolidays see
        // the empty set too.
        holidays.clear();
    }
    
    public SortedSet<DeviceType> getValidDeviceTypes()
    {
        if(validDeviceTypes == null)
        {
            validDeviceTypes = new TreeSet<DeviceType>();
        }
        return validDeviceTypes;
    }
    public void setValidDeviceTypes( SortedSet<DeviceType> validDeviceNames )
    {
        this.validDeviceTypes = validDeviceNames;
    }
    private boolean hasDeviceType(DeviceType deviceType)
    {
       return getValidDeviceTypes().contains( deviceType );
    }
    public boolean hasVoiceDeviceType()
    {
        return hasDeviceType(DeviceType.VOICE);
    }
    
    /**
     * Complete only when countries, languages and time zones each hold at least one entry, because
     * each has... method returns true for an empty collection. Two countries, one language and no
     * time zones give false.
     */
    public boolean isComplete()
    {
        return !hasCountries()
            && !hasOrgLanguages()
            && !hasOrgTimeZones();
    }
    
    //************************************************************************************************
    // Overridden Methods
    //************************************************************************************************
    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass()
    {
        // Tells the base model class which concrete class this instance represents.
        return Organization.class;
    }
    
    @Override
    public int compareTo(Organization o)
    {
        // Orders by name ignoring case, then by status when names tie. "beta" sorts before
        // "Gamma", and two organizations named "Main" are ordered by their statuses.
        int compareResult = this.getName().compareToIgnoreCase(o.getName());
        if ( compareResult == 0 )
        {
            compareResult = this.getStatus().compareTo( o.getStatus() );
        }
        return compareResult;
    }
    /**
     * Add the given device type to the organization's list of valid device types
     * @param deviceType
     */
    public void addDeviceType( DeviceType deviceType )
    {
        getValidDeviceTypes().add( deviceType );
    }

    public void addDeviceType(String deviceType)
    {
        // Blank input, as judged by StringUtility, is skipped. Otherwise the text must be a
        // DeviceType constant name for valueOf to succeed.
        if(!StringUtility.isEmptyString(deviceType))
        {
            addDeviceType( DeviceType.valueOf( deviceType ) );
        }
        
    }
    public void addSelectedDeviceTypes( Collection<String> names)
    {
        // Each name goes through valueOf. If one name is not recognised, the names before it in
        // the collection have already been added.
        for(String name : names)
        {
            getValidDeviceTypes().add( DeviceType.valueOf( name) );
        }
    }
    public void removeSelectedDeviceTypes( Collection<String> names )
    {
        for( String name : names )
        {
            // Removing a type also drops the organization's device names of that type, so none are
            // kept for a type that was just removed.
            getValidDeviceTypes().remove( DeviceType.valueOf( name ) );
            removeDeviceNamesForType(DeviceType.valueOf( name ));
        }        
    }
    private void removeDeviceNamesForType(DeviceType deviceType)
    {
        // Collects the ids as decimal strings because removeOrgDeviceNames matches on
        // Long.toString of each id; id 42 is passed as "42".
        ArrayList<String> deviceNames = new ArrayList<String>();
        for(OrgDeviceName deviceName : getOrgDeviceNames())
        {
            if(deviceType.equals( deviceName.getType() ))
            {
                deviceNames.add( Long.toString(deviceName.getId()) );
            }
        }
        removeOrgDeviceNames(deviceNames);
    }
    public void addDeviceTypes( Collection<DeviceType> deviceTypeCol )
    {
        getValidDeviceTypes().addAll( deviceTypeCol);
    }
    public OrgDeviceName getOrgDeviceName( String  deviceNameString )
    {
        // Blank input returns null without scanning. Otherwise the first device name in set order
        // whose name matches exactly is returned.
        if(!StringUtility.isEmptyString( deviceNameString ))
        {
            if(orgDeviceNames == null){
                setOrgDeviceNames( new TreeSet<OrgDeviceName>());
            }
            for(OrgDeviceName deviceName : orgDeviceNames)
            {
                if(deviceName.getName().equals( deviceNameString))
                {
                    return deviceName;
                }
            }
        }
        return null;        
    }
    
	public Set<OrgDeviceName> getOrgDeviceNames()
	{
        // A TreeSet is installed through the setter on first access, so addDeviceName and
        // removeOrgDeviceNames work on the stored set.
        if(orgDeviceNames == null){
            setOrgDeviceNames( new TreeSet<OrgDeviceName>());
	        }
		return orgDeviceNames;
	}

	public void setOrgDeviceNames( Set<OrgDeviceName> orgDeviceNames )
	{
		this.orgDeviceNames = orgDeviceNames;
	}
	
    public void addEventFilter(EventFilter eventFilter)
    {
        getEventFilters().add(eventFilter);
    }

	public Collection<EventFilter> getEventFilters()
    {
        // Recreates an empty TreeSet whenever the field is null, so addEventFilter can add to the
        // returned collection.
        if (eventFilters == null)
        {
            setEventFilters(new TreeSet<EventFilter>());
        }
        return eventFilters;
    }

    public void setEventFilters(Collection<EventFilter> eventFilters)
    {
        if(eventFilters == null)
        {
            setEventFilters(new TreeSet<EventFilter>());
        }
        this.eventFilters = eventFilters;
    }
    public boolean addDeviceNames(Collection<OrgDeviceName> orgDeviceNames)
    {
        // Returns true when at least one of the given names was not already present, since addAll
        // reports whether the set changed.
        return getOrgDeviceNames().addAll( orgDeviceNames );
    }
    public boolean addDeviceName(String name, DeviceType type, String description, List<String> filters)
    {
        // Builds a new device name owned by this organization before adding it.
        OrgDeviceName orgDeviceName = new OrgDeviceName();
        orgDeviceName.setType( type );
        orgDeviceName.setName( name );
        orgDeviceName.setDescription( description );
        orgDeviceName.setOrganization( this );
        
        // A null filter list is allowed. Null or empty entries are skipped, and the rest are
        // trimmed before being added to the domains list, so [" a ", "", null] adds only "a".
        if(filters != null)
        {
            for (String filter : filters)
            {
                if(filter != null && !filter.isEmpty())
                {
                    orgDeviceName.addToDomainsList( filter.trim() );
                }
            }
        }

        // Returns false when the set already holds a matching entry, in which case the newly built
        // object is not kept.
        return getOrgDeviceNames().add( orgDeviceName);
    }   
    public boolean addDeviceName(StandardDeviceName stdDeviceName)
    {
        // The new entry is built from the standard name and this organization, then added with the
        // same true-or-false result as the other overloads.
        OrgDeviceName orgDeviceName = new OrgDeviceName(stdDeviceName, this);
        return getOrgDeviceNames().add( orgDeviceName );
    }
    public boolean addDeviceName(OrgDeviceName orgDeviceName)
    {
        return getOrgDeviceNames().add( orgDeviceName );
    }
    public boolean hasDeviceName(DeviceName deviceName)
    {
        return getOrgDeviceNames().contains( deviceName );
    }
	public Collection<CustomAttributeCategory> getCustomAttributeCategories()
    {
		if ( customAttributeCategories == null )
        {
			customAttributeCategories = new TreeSet<CustomAttributeCategory>();
        }
		return customAttributeCategories;
    }

	public void setCustomAttributeCategories(
			Collection<CustomAttributeCategory> customAttributeCateogries)
    {
		this.customAttributeCategories = customAttributeCateogries;
    }

	public Attribute getCustomAttribute(long customAttributeId)
    {
		// Searches each category's attributes in turn and returns the first attribute whose id
		// matches, or null.
		for (CustomAttributeCategory category : getCustomAttributeCategories())
        {
			for (Attribute customAttribute : category.getAttributes())
            {
				if (customAttribute.getId() == customAttributeId)
                {
					return customAttribute;
                }
            }
        }
		return null;
    }

	public boolean hasCategory(String category)
    {
		boolean result = false;
		// A null name answers false. Otherwise a throwaway CustomAttributeCategoryImpl carrying
		// only the name serves as a probe, so the match depends on how categories compare, not on
		// identity.
		if(category != null){
			CustomAttributeCategory customCategory = new CustomAttributeCategoryImpl();
			customCategory.setName(category);
			result = getCustomAttributeCategories().contains(customCategory);
		}
		return result;
    }

	public CustomAttributeCategory findCategory(String categoryName)
    {		
		CustomAttributeCategory customCategory = null;
		for(CustomAttributeCategory category : getCustomAttributeCategories())
        {
			// Matches names ignoring case. A null categoryName matches nothing, because
			// equalsIgnoreCase(null) is false, so null is returned.
			if(category.getName().equalsIgnoreCase(categoryName))
            {
				customCategory = category;
				break;
            }
        }
		return customCategory;
    }

	public void addCustomAttributeCategory(String category)
    {
		// Uses the same name-only probe as hasCategory, and adds that probe itself as the new
		// category when no match exists.
		CustomAttributeCategory customCategory = new CustomAttributeCategoryImpl();
		customCategory.setName(category);
		if(!getCustomAttributeCategories().contains(customCategory))
        {
			getCustomAttributeCategories().add(customCategory);
        }
    }

	public SortedSet<CustomField> getCustomFields()
    {
        if ( null == customFields )
        {
            customFields = new TreeSet<CustomField>();
        }
        return customFields;
    }

    public void setCustomFields( SortedSet<CustomField> customFields )
    {
        this.customFields = customFields;
    }
    
    public SortedSet<CustomField> getEditableCustomFields()
    {
        SortedSet<CustomField> editableFields = new TreeSet<CustomField>();
        
        for ( CustomField customField : getCustomFields() )
        {
            // Dividers are left out. The result is a new TreeSet, so changes to it do not affect
            // the organization's own set.
            if ( customField.getEnumType() != CustomType.DIVIDER )
            {
                editableFields.add( customField );
            }
        }
        return editableFields;
    }

    public SortedSet<CustomField> getSearchableCustomFields()
    {
        TreeSet<CustomField> searchableFields = new TreeSet<CustomField>();
        for ( CustomField field : getCustomFields() )
        {
            // Password and divider fields are excluded. Like the editable list, the result is a
            // fresh set.
            if ( field.getEnumType() != CustomType.PASSWORD && field.getEnumType() != CustomType.DIVIDER)
            {
                searchableFields.add( field );
            }
        }
        return searchableFields;
    }

    public CustomField getCustomField( long customFieldID )
    {
        for ( CustomField customField : getCustomFields() )
        {
            if ( customField.getId() == customFieldID )
            {
                return customField;
            }
        }
        return null;
    }

    public CustomField getCustomField( String customFieldName )
    {
        for ( CustomField customField : getCustomFields() )
        {
            // Matches names ignoring case and returns the first match in sorted order.
            if ( customField.getName().equalsIgnoreCase( customFieldName ) )
            {
                return customField;
            }
        }
        return null;
    }

    
    public void addCustomField( CustomField customField )
    {
        if ( customField != null )
        {
            // Existing fields are first renumbered 0 to n-1 in set order, and the new field then
            // takes n; with three fields held they become 0, 1, 2 and the new one gets 3. The
            // display order is set before the add, so it changes even if the set rejects the field
            // as already present.
            ensureCustomFieldsDisplayOrder();
            customField.setDisplayOrder( getCustomFields().size() );
            getCustomFields().add( customField );
        }
    }

    public void addCustomFields( Collection<CustomField> customFields )
    {
        if ( customFields != null )
        {
            ensureCustomFieldsDisplayOrder();
            // Numbering continues after the renumbered fields, in the order the given collection
            // iterates; two held fields and three new ones give the new ones 2, 3 and 4.
            int i = getCustomFields().size();
            for ( CustomField customField : customFields )
            {
                customField.setDisplayOrder( i++ );
            }
            getCustomFields().addAll( customFields );
        }
    }

    public void removeCustomField( CustomField customField )
    {
        // A null field is ignored; removal does not renumber the remaining display orders.
        if ( customField != null )
        {
            getCustomFields().remove( customField );
        }
    }

    public void removeCustomFields( Collection<CustomField> customFields )
    {
        if ( customFields != null )
        {
            getCustomFields().removeAll( customFields );
        }
    }

    public Collection<Attribute> getAllCustomAttributes()
    {
        // Merges the attributes of all categories into one TreeSet, so attributes that compare
        // equal across categories appear once.
        Collection<Attribute> result = new TreeSet<Attribute>();
        for (CustomAttributeCategory cat:getCustomAttributeCategories())
        {
            result.addAll( cat.getAttributes() );            
        }
        return result;        
    }

    public Collection<EventDomain> getEventDomains()
    {
        if ( null == eventDomains )
        {
            eventDomains = new TreeSet<EventDomain>();
        }
        return eventDomains;
    }

    public void setEventDomains( Collection<EventDomain> eventDomains )
    {
        this.eventDomains = eventDomains;
    }

    public void removeEventDomains( Collection<EventDomain> eventDomains )
    {
        // A null collection is ignored.
        if ( eventDomains != null )
        {
            getEventDomains().removeAll( eventDomains );
        }
    }

    public boolean hasNewEventDomains()
    {
        // Returns true as soon as any held domain reports isNew, and false for an empty
        // collection.
        for ( EventDomain domain : getEventDomains() )
        {
            if ( domain.isNew() )
            {
                return true;
            }
        }
        return false;
    }

    public void removeEventDomain( EventDomain eventDomain )
    {
        // A null single domain raises AlarmPointCouldNotRemoveException, whereas
        // removeEventDomains and addEventDomain simply ignore null.
        if ( eventDomain == null )
        {
            throw new AlarmPointCouldNotRemoveException( "Can't remove a NULL Event Domain from the Organization" );
        }

        getEventDomains().remove( eventDomain );
    }

    public EventDomain getEventDomain( String eventDomainId )
    {
        for ( EventDomain domain : getEventDomains() )
        {
            // The id text is parsed inside the loop. With no domains the method returns null
            // without parsing; otherwise a non-numeric id makes Long.parseLong throw
            // NumberFormatException.
            if ( domain.getId() == Long.parseLong( eventDomainId ) )
            {
                return domain;
            }
        }
        return null;
    }

    public EventDomain getEventDomainByName( String eventDomainName )
    {
        for ( EventDomain domain : getEventDomains() )
        {
            // Exact, case-sensitive name match.
            if ( domain.getName().equals( eventDomainName ) )
            {
                return domain;
            }
        }
        return null;
    }

    public void addEventDomain( EventDomain eventDomain )
    {
        if ( eventDomain != null )
        {
            getEventDomains().add( eventDomain );
        }
    }
    public Collection<SubscriptionDomain> getAllSubscriptionDomains()
    {
        // Unions the subscription domains of every event domain into one sorted set, dropping
        // entries that compare equal.
        Collection<SubscriptionDomain> subscriptionDomains = new TreeSet<SubscriptionDomain>();
        for(EventDomain domain : getEventDomains())
        {            
            subscriptionDomains.addAll(domain.getSubscriptionDomains());
        }
        return subscriptionDomains;
    }
    public void removeOrgDeviceNames( Collection<String> ids )
    {
        // Matches are gathered first and removed afterwards, so the set is not changed while it is
        // being iterated. Ids are compared as strings: "42" matches the name whose id is 42, but
        // "042" does not.
        Collection<OrgDeviceName> candidates = new HashSet<OrgDeviceName>();
        for(OrgDeviceName name : getOrgDeviceNames())
        {
            if( ids.contains( Long.toString(name.getId()) ))
            {
                candidates.add(name);
            }
        }
        getOrgDeviceNames().removeAll( candidates );
    }

    public boolean hasLDAPServer()
    {
    	// True when at least one configured LDAP entry reports hasLDAP; false when none are
    	// configured.
    	for ( OrgLDAP ldap : getLdaps() )
        {
    		if ( ldap.hasLDAP() )
            {
    			return true;
            }
        }
	    return false;
    }

    public SortedSet<OrgLDAP> getLdaps()
    	{
		if ( ldaps == null )
		{
			ldaps = new TreeSet<OrgLDAP>();
		}
		return ldaps;
	}
	public void setLdaps( SortedSet<OrgLDAP> ldaps )
	{
		this.ldaps = ldaps;
	}

	public boolean validateLDAP( String name, String passwd )
	{
		// Each LDAP entry is tried in set order with the organization name, user name and
		// password, and the first success returns true.
		AlarmPointNetworkException saved = null;
		int count = 0;
		for ( OrgLDAP ldap : getLdaps() )
        {
			try
            {
				if (ldap.validateLDAP( getName(), name, passwd))
                {
					return true;
                }
            }
			catch ( AlarmPointNetworkException e )
            {
				// Go on to the next one but save the exception
				count++;
				saved = e;
            }
        }
		// The saved network error is rethrown only when every configured entry failed that way.
		// With three entries, two network failures and one plain rejection give false, while three
		// network failures rethrow the last one. No entries also gives false.
		if ((getLdaps() != null) && (getLdaps().size() > 0)  && (count >= getLdaps().size()) && (saved != null))
        {
			throw saved;
        }
		return false;
	}

    public OrgPasswordPolicy getPasswordPolicy()
    {
		// A default OrgPasswordPolicyImpl is created and stored on first access, so
		// hasPasswordPolicy reports true after any call to this getter.
		if ( passwordPolicy == null )
        {
			passwordPolicy = new OrgPasswordPolicyImpl();
        }
        return passwordPolicy;
    }
    public void setPasswordPolicy(OrgPasswordPolicy passwordPolicy)
    {
        this.passwordPolicy = passwordPolicy;
    }
    public boolean hasPasswordPolicy()
    {
        // Reads the field directly instead of calling the getter, so it stays false until a policy
        // is set or getPasswordPolicy has run.
        return passwordPolicy != null;
    }

    public Set<OrgQuota> getOrgQuotas()
    {
    	if(orgQuotas==null){
    		// Creates the set on first access and stores it in the field.
    		orgQuotas = new HashSet<OrgQuota>();
		}
		return orgQuotas;
    }
    
    public void setOrgQuotas( Set<OrgQuota> orgQuotas )
    {
        this.orgQuotas = orgQuotas;
    }	      

    public boolean isAuditEnabled()
    {
        return auditEnabled;
    }

    public void setAuditEnabled(boolean auditEnabled)
    {
        this.auditEnabled = auditEnabled;
    }
    public void increaseQuota( String type )
    {
    	// Each quota whose type matches ignoring case is incremented by one. An unknown type
    	// changes nothing, and no quota is created.
    	for(OrgQuota orgQuota : getOrgQuotas())
    	{
    		if(orgQuota.getQuotaType().equalsIgnoreCase( type ))
    		{
				int value = orgQuota.getQuotaValue();
				value++;
				orgQuota.setQuotaValue( value );
    		}
    	}
    }
    public void decreaseQuota( String type )
    {
    	// Mirrors increaseQuota, subtracting one from each matching quota's current value; 5
    	// becomes 4.
    	for(OrgQuota orgQuota : getOrgQuotas())
    	{
    		if(orgQuota.getQuotaType().equalsIgnoreCase( type ))
    		{
				int value = orgQuota.getQuotaValue();
				value--;
				orgQuota.setQuotaValue( value );
    		}
    	}
    }

    public SortedSet<OrgQuota> getWebOrgQuotas()
    {
    	// With no quotas stored, four zero-valued placeholder quotas are returned in a new set
    	// that is not saved on the organization. Otherwise a sorted copy of the stored quotas is
    	// returned, so adding or removing entries in it does not reach the organization.
    	if(getOrgQuotas().isEmpty())
    	{
    		SortedSet<OrgQuota> results = new TreeSet<OrgQuota>();
    		results.add(new OrgQuota(QuotaType.MAX_GROUPS.toString(), Integer.valueOf(0)));
    		results.add(new OrgQuota(QuotaType.MAX_USERS.toString(), Integer.valueOf(0)));
    		results.add(new OrgQuota(QuotaType.MIN_VOICE_LINES_INBOUND.toString(), Integer.valueOf(0)));
    		results.add(new OrgQuota(QuotaType.MIN_VOICE_LINES_OUTBOUND.toString(), Integer.valueOf(0)));    		
    		return results;
    	}
    	return new TreeSet<OrgQuota>(getOrgQuotas());
    }

    public String getCallInNumber()
    {
        return callInNumber;
    }

    public void setCallInNumber(String callInNumber)
    {
        this.callInNumber = callInNumber;
    }

    public boolean hasQuota(QuotaType quotaType)
    {
	    for (OrgQuota orgQuota : getOrgQuotas())
        {
		    // Matches the exact string from quotaType.toString(), unlike increaseQuota and
		    // decreaseQuota, which ignore case.
		    if(orgQuota.getQuotaType().equals(quotaType.toString())){
			    return true;
		    }
	    }
        return false;
    }

    public void removeOrgQuota(OrgQuota orgQuota)
    {
        getOrgQuotas().remove( orgQuota );
    }
    public void addOrgQuota(OrgQuota orgQuota)
    {
        getOrgQuotas().add( orgQuota );
    }

    public OrgLanguage getLanguageByName(String name)
    {
        for(OrgLanguage ol : getOrgLanguages()){
            if(ol.getName().equals(name))
            {
                return ol;
            }
        }
        return null;
    }
    
    public OrgTimeZone getTimeZoneByName(String name)
    {
        for(OrgTimeZone ot : getOrgTimeZones()){
            if(ot.getName().equals(name))
            {
                return ot;
            }
        }
        return null;
    }

    public OrgQuota getQuota(QuotaType quotaType)
    {
        for ( OrgQuota orgQuota : getOrgQuotas() )
        {
            // Same exact-string match as hasQuota, returning the first matching quota or null.
            if ( orgQuota.getQuotaType().equals( quotaType.toString() ) )
            {
                return orgQuota;
            }
        }
        return null;
    }
    
    public boolean isSetQuotaValues()
    {
        // An empty quota set is reported as not set.
        if(getOrgQuotas().isEmpty())
        {
            return false;
        }
        // Any quota that is positive or -1 counts. Values 0, 0 and -1 give true, while all zeros
        // give false.
        for ( OrgQuota oq : getOrgQuotas() )
        {
            // -1 marks an unlimited quota
            if( oq.getQuotaValue()>0 || oq.getQuotaValue() == -1)
                    {
                        return true;
                    }
                }
            return false;
	}

    public Long getNumberOfEvents()
	{
		// A null count reads as 0.
		return numberOfEvents != null ? numberOfEvents.longValue() : 0;
	}

    public void setNumberOfEvents( Long numberOfEvents )
    {
        this.numberOfEvents = numberOfEvents;
    }
    
    public String getHostnamePrefix()
    {
        // Normalised on read as well as on write, so " Sales " becomes "sales"; null stays null.
        return hostnamePrefix == null ? null : hostnamePrefix.trim().toLowerCase();
    }

    public void setHostnamePrefix( String hostnamePrefix )
    {
        this.hostnamePrefix = hostnamePrefix == null ? null : hostnamePrefix.trim().toLowerCase();
    }
    
    public String getTemporaryHostnamePrefix()
    {
        return temporaryHostnamePrefix == null ? null : temporaryHostnamePrefix.trim().toLowerCase();
    }
    public void setTemporaryHostnamePrefix( String hostnamePrefix )
    {
        // Every call is rejected, so the temporary prefix can only be read, normalised, through
        // the getter.
        throw new UnsupportedOperationException( "Temporary hostname cannot be changed!" );
    }
    
    public UUID getCustomerId()
    {
        return customerId;
    }

    public void setCustomerId(UUID customerId)
    {
        this.customerId = customerId;
    }
    public boolean isSamlEnabled()
    {
        return samlEnabled;
    }

    public void setSamlEnabled(boolean enabled)
    {
        this.samlEnabled = enabled;
    }

    public String getIdPEntityId()
    {
        return idPEntityId;
    }

    public void setIdPEntityId( String idPEntityId )
    {
        this.idPEntityId = idPEntityId;
    }

    public String getSamlAudience()
    {
        return samlAudience;
    }

    public void setSamlAudience( String samlAudience )
    {
        this.samlAudience = samlAudience;
    }

    public String getIdPCertificateLocation()
    {
        return idPCertificateLocation;
    }
    public void setIdPCertificateLocation(String idPCertificateLocation)
    {
        this.idPCertificateLocation = idPCertificateLocation;
    }

    public Date getIdPCertificateUploadDate()
    {
        return idPCertificateUploadDate;
    }
    public void setIdPCertificateUploadDate(Date idPCertificateUploadDate)
    {
        this.idPCertificateUploadDate = idPCertificateUploadDate;
    }

    public String getIdPCertificateUploadedBy()
    {
        return idPCertificateUploadedBy;
    }
    public void setIdPCertificateUploadedBy(String idPCertificateUploadedBy)
    {
        this.idPCertificateUploadedBy = idPCertificateUploadedBy;
    }

    public String getIdPSSOUrl()
    {
        return idPSSOUrl;
    }

    public void setIdPSSOUrl(String idPSSOUrl)
    {
        this.idPSSOUrl = idPSSOUrl;
    }

    public String getIdPSLOUrl()
    {
        return idPSLOUrl;
    }

    public void setIdPSLOUrl(String idPSLOUrl)
    {
        this.idPSLOUrl = idPSLOUrl;
    }

    public String getSamlIdentifierType()
    {
        return samlIdentifierType;
    }

    public void setSamlIdentifierType(String samlIdentifierType)
    {
        this.samlIdentifierType = samlIdentifierType;
    }
    public String getSamlIdentifierLocation()
    {
        return samlIdentifierLocation;
    }
    public void setSamlIdentifierLocation(String samlIdentifierLocation)
    {
        this.samlIdentifierLocation = samlIdentifierLocation;
    }

    public String getSamlAttributeName()
    {
        return samlAttributeName;
    }

    public void setSamlAttributeName(String samlAttributeName)
    {
        this.samlAttributeName = samlAttributeName;
    }

    public String getSamlEncryptionCertificate() {
        return samlEncryptionCertificate;
    }

    public void setSamlEncryptionCertificate( String samlEncryptionCertificate )
    {
        this.samlEncryptionCertificate = samlEncryptionCertificate;
    }

    public String getSamlEncryptionKey()
    {
        return samlEncryptionKey;
    }

    public void setSamlEncryptionKey( String samlEncryptionKey )
    {
        this.samlEncryptionKey = samlEncryptionKey;
    }
    public boolean getIaThrottle()
    {
        return iaThrottle;
    }
    public void setIaThrottle( boolean iaThrottle )
    {
        this.iaThrottle = iaThrottle;
    }
    private void ensureCustomFieldsDisplayOrder() 
    {
        // Renumbers every custom field from 0 in the set's iteration order. This closes any gaps
        // left by removals before a new field is appended.
        int i=0;
        for ( CustomField customField : getCustomFields() )
        {
            customField.setDisplayOrder( i++ );
        }
    }
    
	public String getCallInScript()
	{
		return callInScript;
	}

	public void setCallInScript( String callInScript )
	{
		this.callInScript = callInScript;
	}

	public boolean getShortCodeCompliance()
	{
		return shortCodeCompliance;
	}

	public void setShortCodeCompliance(boolean shortCodeCompliance)
	{
		this.shortCodeCompliance = shortCodeCompliance;
	}
	
	public boolean isBcmGroups()
    {
        return bcmGroups;
    }

    public void setBcmGroups( boolean basicBCM )
    {
        this.bcmGroups = basicBCM;
    }

    public boolean isReportStatusCallbackThrottle()
    {
        return reportStatusCallbackThrottle;
    }

    public void setReportStatusCallbackThrottle(boolean reportStatusCallbackThrottle)
    {
        this.reportStatusCallbackThrottle = reportStatusCallbackThrottle;
    }

    public Long getReportStatusNumberOfCallbacks()
    {
        // Null reads as 100; the setter applies the same fallback.
        return reportStatusNumberOfCallbacks != null ? reportStatusNumberOfCallbacks.longValue() : DEFAULT_NUM_OF_CALLBACKS;
    }

    public void setReportStatusNumberOfCallbacks(Long reportStatusNumberOfCallbacks)
    {
        this.reportStatusNumberOfCallbacks = reportStatusNumberOfCallbacks != null ? reportStatusNumberOfCallbacks.longValue() : DEFAULT_NUM_OF_CALLBACKS;
    }
    
    public String getCallerId()
    {
        return this.callerId;
    }
    
    public void setCallerId( String callerId )
    {
        this.callerId = callerId;
    }

    public Boolean getEnablePhoneExtensions()
    {
        return enablePhoneExtensions;
    }
    public void setEnablePhoneExtensions(Boolean enablePhoneExtensions)
    {
        this.enablePhoneExtensions = enablePhoneExtensions;
    }

    public Long getWaitBeforeExtensionDial()
    {
        // Null reads as the 1000 default. The setter stores null as given, so clearing the value
        // brings the default back.
        return waitBeforeExtensionDial != null ? waitBeforeExtensionDial.longValue() : DEFAULT_WAIT_BEFORE_EXTENSION_DIAL;
    }

    public void setWaitBeforeExtensionDial(Long waitBeforeExtensionDial)
    {
        this.waitBeforeExtensionDial = waitBeforeExtensionDial;
    }

    public Long getWaitBeforeInitialPrompt()
    {
        // Null reads as the 3000 default; the setter stores null as given.
        return waitBeforeInitialPrompt != null ? waitBeforeInitialPrompt.longValue() : DEFAULT_WAIT_BEFORE_PROMPT;
    }

    public void setWaitBeforeInitialPrompt(Long waitBeforeInitialPrompt)
    {
        this.waitBeforeInitialPrompt = waitBeforeInitialPrompt;
    }

    public Long getWaitAfterPrompt()
    {
        // Null reads as the 3000 default; the setter stores null as given.
        return waitAfterPrompt != null ? waitAfterPrompt.longValue() : DEFAULT_WAIT_AFTER_PROMPT;
    }

    public void setWaitAfterPrompt(Long waitAfterPrompt)
    {
        this.waitAfterPrompt = waitAfterPrompt;
    }

    public Long getNumberOfPrompts()
    {
        // Null reads as the default of 1; the setter stores null as given.
        return numberOfPrompts != null ? numberOfPrompts.longValue() : DEFAULT_NUM_OF_PROMPTS;
    }

    public void setNumberOfPrompts(Long numberOfPrompts)
    {
        this.numberOfPrompts = numberOfPrompts;
    }
    
    public OrgVoiceCallConfig getVoiceCallConfig()
	{
		return voiceCallConfig;
	}

	public void setVoiceCallConfig( OrgVoiceCallConfig voiceCallConfig )
	{
		this.voiceCallConfig = voiceCallConfig;
	}
	
	public String getLoginLogo()
	{
		return loginLogo;
	}

    public void setLoginLogo( String loginLogo )
    {
        this.loginLogo = loginLogo;
    }
    
    public Date getWhenCreated()
    {
        return whenCreated;
    }
    
    public void setWhenCreated( Date whenCreated )
    {
        this.whenCreated = whenCreated;
    }

    public Integer getSessionTimeoutMinutes()
	{
		// Null reads as 30.
		return sessionTimeoutMinutes == null ? DEFAULT_SESSION_TIMEOUT : sessionTimeoutMinutes;
	}

    public void setSessionTimeoutMinutes( Integer sessionTimeoutMinutes )
	{
		// This assigns the parameter, not the field. Null is replaced by 30, the range check runs,
		// and the field changes only if the value lies within 5 to 60 inclusive. Both 61 and 4
		// throw AlarmPointInvalidArgumentException and leave the old value in place, while 60 is
		// stored.
		sessionTimeoutMinutes = sessionTimeoutMinutes == null ? DEFAULT_SESSION_TIMEOUT : sessionTimeoutMinutes;

		if (sessionTimeoutMinutes > MAX_SESSION_TIMEOUT || sessionTimeoutMinutes < MIN_SESSION_TIMEOUT)
		{
			throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_SESSION_TIMEOUT,
					sessionTimeoutMinutes, MIN_SESSION_TIMEOUT, MAX_SESSION_TIMEOUT));
		}
		this.sessionTimeoutMinutes = sessionTimeoutMinutes;
	}
    
    public Boolean enableSessionTimeoutForReportingPages() {
        // A null flag reads as true, matching the default constant.
        if (this.enableSessionTimeoutForReportingPages == null) {
            return true;
        }
        return this.enableSessionTimeoutForReportingPages;
    }
    
    public void setEnableSessionTimeoutForReportingPages(final Boolean enable) {
        this.enableSessionTimeoutForReportingPages = enable;
    }

    @Override
    public String toString() {
        // Lists only the name, description, id and default-company flag.
        return "Organization{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", id=" + getId() +
                ", defaultCompany=" + defaultCompany +
                '}';
    }
    
    /**
     * Identifies if this Organization is the Template or Trial Promotion Settings ORG
     * 
     * @return true if this is a template organization, otherwise false.
     */
    public boolean isTemplate()
    {
        // True only for ids 2 and 3, the two template constants; the default organization id 1 is
        // not a template.
        return getId() == TEMPLATE_ORG_ID.longValue() || getId() == TRIAL_PROMOTION_TEMPLATE_ORG_ID.longValue();
    }
}
