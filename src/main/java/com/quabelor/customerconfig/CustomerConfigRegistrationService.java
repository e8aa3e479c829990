/*
 * Registers, updates and removes a customer's hostnames and instance mapping in Customer Config,
 * and works out the customer's hostname and web server URL. createCustomer reads a global DNS flag
 * and builds the endpoint either from the organization's HOSTNAME_SUFFIX and WEBSERVERURL_TEMPLATE
 * constants or from the global web server URL. It then stores WEBSERVERURL and KAFKA_PARTITION
 * through the company constant service, and only after that maps the customer to an instance and
 * creates its hostname. updateCustomer renames the hostname prefix and rewrites the stored
 * WEBSERVERURL to match it. Mutating client calls that return false raise
 * AlarmPointRuntimeException to the caller.
 */
package com.quabelor.customerconfig;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.EnvironmentDetailsService;
import com.mitebex.apex.services.view.GlobalConstantsService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.customerconfig.client.CustomerConfigClient;
import com.quabelor.customerconfig.client.domain.customer.CustomerSummary;

import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.BooleanUtils;

/**
 * A service to provide access to Customer Config Registration Service client
 */

public class CustomerConfigRegistrationService {


    /**
     * Splits a bare web server URL into scheme, host and optional port; any path beyond a single
     * trailing slash is rejected.
     */
    static class WebserverUrlParts {
        private static final Pattern URL            = Pattern.compile("^(https?)://([^:^/]+)/?$",      Pattern.CASE_INSENSITIVE);
        private static final Pattern URL_W_PORT     = Pattern.compile("^(https?)://([^:^/]+):(\\d+)/?$", Pattern.CASE_INSENSITIVE);

        public final String protocol;
        public final String hostname;
        public final int port;
        final boolean hasPort;

        WebserverUrlParts(String webserverUrl) {
            Matcher m;
            if ((m = URL.matcher(webserverUrl)).matches()) {
                protocol = m.group(1);
                hostname = m.group(2);
                port = -1;
                hasPort = false;
            } else if ((m = URL_W_PORT.matcher(webserverUrl)).matches()) {
                protocol = m.group(1);
                hostname = m.group(2);
                port = Integer.parseInt(m.group(3));
                hasPort = true;
            } else {
                throw new AlarmPointRuntimeException("Invalid webserverUrl: "+webserverUrl);
            }
        }
    }


    /**
     * Pairs the hostname to register with the web server URL to store for the same customer.
     */
    static class CustomerEndpointInfo {
        final String customerHostname;
        final String customerWebserverUrl;

        CustomerEndpointInfo(String customerHostname, String customerWebserverUrl) {
            this.customerHostname = customerHostname;
            this.customerWebserverUrl = customerWebserverUrl;
        }
    }


    private static final FormattedLogging logger = FormattedLogging.getLogger(CustomerConfigRegistrationService.class);


    private static final String SCHEME_SEPARATOR = "://";

    /**
     * Injected through the setters below and needed by every method except getHostnamePart.
     */
    private CustomerConfigClient customerConfigClient;
    private EnvironmentDetailsService environmentDetailsService;
    private GlobalConstantsService globalConstantsService;
    private CompanyConstantService companyConstantService;


    public void setCustomerConfigClient(CustomerConfigClient customerConfigClient) {
        this.customerConfigClient = customerConfigClient;
    }

    public void setEnvironmentDetailsService(EnvironmentDetailsService environmentDetailsService) {
        this.environmentDetailsService = environmentDetailsService;
    }

    public void setGlobalConstantsService(GlobalConstantsService globalConstantsService) {
        this.globalConstantsService = globalConstantsService;
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }


    public boolean hostnamePrefixExists(String hostnamePrefix) {
        return customerConfigClient.hostnamePrefixExists(hostnamePrefix);
    }


    /**
     * BooleanUtils.toBoolean accepts "true", "on" or "yes" in any case; a missing constant (null)
     * means DNS is off.
     */
    private boolean isDnsEnabled() {
        String dnsEnabledFeatureFlag = globalConstantsService.getGlobalConstantValue(ConstantKey.ENABLE_DNS_REGISTRATION.name());
        return BooleanUtils.toBoolean(dnsEnabledFeatureFlag);
    }

    private String getHostnameSuffix(Organization org) {
        return companyConstantService.getConstantValue(org, ConstantKey.HOSTNAME_SUFFIX);
    }

    private String getWebServerUrlTemplate(Organization org) {
        return companyConstantService.getConstantValue(org, ConstantKey.WEBSERVERURL_TEMPLATE);
    }

    private String getDnsAnswer(Organization org) {
        return companyConstantService.getConstantValue(org, ConstantKey.DNS_ANSWER);
    }


    /**
     * Package-private so it can be called without going through createCustomer; it only computes
     * values and writes nothing.
     */
    CustomerEndpointInfo toCustomerEndpointInfo(Organization org, String hostnamePrefix, boolean dnsEnabled) {
        String hostnameSuffix       = getHostnameSuffix(org);
        String webserverUrlTemplate = getWebServerUrlTemplate(org);

        String customerHostname;
        String customerWebserverUrl;

        // The DNS form is used only when the flag is on and both the suffix and the template are
        // non-blank; otherwise the global URL is used even with DNS on.
        if (dnsEnabled && StringUtils.isNotBlank(hostnameSuffix) && StringUtils.isNotBlank(webserverUrlTemplate)) {
            // Hostname is the prefix followed by the configured suffix
            customerHostname = hostnamePrefix + "." + hostnameSuffix;
            customerWebserverUrl = String.format(webserverUrlTemplate, customerHostname);

        } else {
            if (dnsEnabled) {
                logger.error("DNS usage is enabled, but the required " +
                        ConstantKey.HOSTNAME_SUFFIX.name() + " or " +
                        ConstantKey.WEBSERVERURL_TEMPLATE.name() + " customer config settings are missing!");
            }

            String globalWebserverUrl       = globalConstantsService.getWebserverURL();

            // The global URL is trimmed and must match WebserverUrlParts, or an
            // AlarmPointRuntimeException ends the call.
            WebserverUrlParts globalWebserverUrlParts = new WebserverUrlParts(globalWebserverUrl.trim());

            customerHostname    = hostnamePrefix + "." + globalWebserverUrlParts.hostname;
            customerWebserverUrl = globalWebserverUrlParts.protocol + SCHEME_SEPARATOR + customerHostname;
            if (globalWebserverUrlParts.hasPort) {
                customerWebserverUrl += ":"+globalWebserverUrlParts.port;
            }
        }

        return new CustomerEndpointInfo(customerHostname, customerWebserverUrl);
    }


    public void createCustomer(Organization org, String envType) {

        // determine if DNS is enabled
        boolean dnsEnabled = isDnsEnabled();

        // compute customer endpoint info (hostname, url: will be customer-specific hostname if DNS is enabled)
        CustomerEndpointInfo customerEndpointInfo = toCustomerEndpointInfo(org, org.getHostnamePrefix(), dnsEnabled);

        // save the customer webserver url to customer config
        companyConstantService.setConstantValue(org, ConstantKey.WEBSERVERURL.name(), customerEndpointInfo.customerWebserverUrl);

        // save the default kafka_partition from alarmpoint company to customer config
        int defaultCompanyPartition = companyConstantService.getIntegerValue(Organization.DEFAULT_ORG_ID, ConstantKey.KAFKA_PARTITION, -1);
        // getIntegerValue returns -1 when the default organization has no value or a non-integer
        // one, so only a value of zero or more is copied.
        if (defaultCompanyPartition >= 0) {
            companyConstantService.setConstantValue(org, ConstantKey.KAFKA_PARTITION.name(), String.valueOf(defaultCompanyPartition));
        } else {
            logger.warn(String.format("Failed to set KAFKA_PARTITION in Customer Config for new customer=%s, as the value is not set for Default Company (orgId %d)",
                            org.getCustomerId().toString(),
                            Organization.DEFAULT_ORG_ID
                    )
            );
        }

        // create the customer record
        createCustomer(org, customerEndpointInfo.customerHostname, dnsEnabled, envType,
                environmentDetailsService.getEnvName(), environmentDetailsService.getEnvDataCenter()
        );
    }


    /**
     * Maps the customer to the instance first, then creates its hostname; a failed mapping throws
     * before any hostname is created.
     */
    private void createCustomer(Organization org, String customerHostname, boolean dnsEnabled, String envType, String instance, String envDataCenter) {
        String customerIdString = org.getCustomerId().toString();
        String dnsAnswer = getDnsAnswer(org);

        // Map customer ID to instance name
        if (!customerConfigClient.mapCustomerToInstance(customerIdString, envType, instance)) {
            throw new AlarmPointRuntimeException("Error mapping customer to instance");
        }

        // Create new hostname
        String targetHostname = null;
        if (dnsEnabled) {
            // Point the hostname at the data center's DNS answer
            if (StringUtils.isNotBlank(dnsAnswer)) {
                // Example: answer "%s.lb.example.net" and data center "dc1" give
                // "dc1.lb.example.net"; with DNS off or a blank answer the target stays null.
                targetHostname = String.format(dnsAnswer, envDataCenter);
            } else {
                logger.error("DNS usage is enabled, but the required " +
                        ConstantKey.DNS_ANSWER.name() + " customer config setting is missing!");
            }
        }

        if (!customerConfigClient.createHostname(customerIdString, customerHostname, targetHostname, null)) {
            throw new AlarmPointRuntimeException("Error creating hostname");
        }
    }


    public void deleteCustomerHostnameAndInstanceMapping(UUID customerId, String customerHostname) {
        // Matches by comparing the summary's customer id with the UUID's string form; an unknown
        // customer makes the whole method do nothing.
        Optional<CustomerSummary> summary = customerConfigClient.getCustomerSummaries().stream()
                .filter(t -> t.getCustomerId().equals(customerId.toString())).findAny();

        if (summary.isPresent()) { // If the customer is known
            for (String hostname : summary.get().getHostnames()) {
                // The first failed delete throws at once, leaving later hostnames and the instance
                // mapping in place.
                if (!customerConfigClient.deleteHostname(hostname)) {
                    throw new AlarmPointRuntimeException(String.format("Error deleting hostname. customerId=%s hostname=%s", customerId, hostname));
                }

                logger.info(String.format("Remove hostname customerId=%s hostname=%s", customerId, hostname));
            }

            // customerHostname is used only in this error message.
            if (!customerConfigClient.deleteCustomerToInstanceMapping(customerId.toString())) {
                throw new AlarmPointRuntimeException(String.format("Error deleting customer instance mapping. customerId=%s hostname=%s", customerId, customerHostname));
            }
        }
    }

    /**
     * All three names are lowercased first, so a null for any of them throws NullPointerException
     * before the client is called.
     */
    public void updateCustomer(Organization updatedOrg, String oldCustomerHostname, String oldHostnamePrefix, String newHostnamePrefix, OrganizationService orgService) {
        oldCustomerHostname = oldCustomerHostname.toLowerCase();
        oldHostnamePrefix = oldHostnamePrefix.toLowerCase();
        newHostnamePrefix = newHostnamePrefix.toLowerCase();

        // Update customer hostname prefix
        if (!customerConfigClient.updateHostnamePrefix(oldCustomerHostname, newHostnamePrefix)) {
            throw new AlarmPointRuntimeException("Error updating hostname prefix");
        }

        // Update in company constants
        orgService.moveCompanyConstants(updatedOrg, newHostnamePrefix, oldHostnamePrefix);

        // Read after the constants have been moved, so the value is looked up under the
        // organization as it now stands.
        String existingWebserverUrl = companyConstantService.getConstantValue(updatedOrg, ConstantKey.WEBSERVERURL);
        if (existingWebserverUrl == null) {
            String errorMsg = "Unable to construct new WEBSERVERURL value newHostnamePrefix="+newHostnamePrefix+ " oldHostnamePrefix="+oldHostnamePrefix+" existingWebserverUrl="+existingWebserverUrl+" org.hostnamePrefix="+updatedOrg.getHostnamePrefix();
            // this really shouldn't happen; throw an exception, so hopefully someone will raise the issue
            // when the error shows up in a new customer dashboard (assuming the new hostname probably isn't going to work anyway)
            throw new AlarmPointRuntimeException(errorMsg);
        }

        existingWebserverUrl = existingWebserverUrl.toLowerCase();
        String newCompanyWebserverUrl;

        if (existingWebserverUrl.matches("^http[s]{0,1}://"+oldHostnamePrefix+"[.].*$")) {
            // replaceFirst treats the old prefix as a regex and rewrites the occurrence right
            // after the scheme.
            newCompanyWebserverUrl = existingWebserverUrl.replaceFirst("(?<=^https?://)"+oldHostnamePrefix, newHostnamePrefix);
        } else if (existingWebserverUrl.matches("^http[s]{0,1}://"+newHostnamePrefix+"[.].*$")) {
            // looks like the WEBSERVERURL has already been updated;
            // no-op this scenario
            newCompanyWebserverUrl = existingWebserverUrl;
        } else {
            // the existing WEBSERVERURL matches neither the newHostnamePrefix nor the oldHostnamePrefix
            // prepend the newHostnamePrefix
            newCompanyWebserverUrl = existingWebserverUrl.replaceFirst("(?<=https?)://", SCHEME_SEPARATOR+newHostnamePrefix+".");
        }

        // update the customer-config customer for the renamed org with the newCompanyWebserverUrl
        companyConstantService.setConstantValue(updatedOrg, ConstantKey.WEBSERVERURL.name(),  newCompanyWebserverUrl);
    }


    /**
     * Throws AlarmPointRuntimeException for any URL that WebserverUrlParts rejects, such as one
     * with a path.
     */
    public static String getHostnamePart(String webserverUrl) {
        return new WebserverUrlParts(webserverUrl).hostname;
    }

}
