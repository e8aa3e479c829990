package com.quabelor.common.config;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quabelor.common.config.common.DnsServerLookup;
import com.quabelor.common.config.consul.ConsulKeyValueClient;
import com.quabelor.common.config.model.InstanceDetails;
import com.quabelor.common.config.security.gpg.PGPDecrypter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;

/**
 * The class gets database credentials from Consul and creates a URL string based
 * on the values stored there.
 */
@Slf4j
public class DbCredentialsResolver {
    private final String NON_PROD_SUFFIX = "-np";

    static final String DB_HOSTNAME_FORMAT = "postgres-leader-%s.query.consul";
    static final String CONNECTION_STRING_TEMPLATE =
            "jdbc:postgresql://%s/%s?user=%s&password=%s&socketTimeout=%s";

    @Value("${jdbc.socket.timeout:60}")
    int socketTimeout;

    /**
     * The consul environment type for this database.  This value is determined
     * by whether the instance is on internal, production, eval, sandbox, etc.  This is set from the
     * property `consul.env`.  This property should be provided with a spring argument:
     *
     * java -jar myapp.jar --consul.env=prd
     */
    @Value("${consul.env:dev}")
    String consulEnv;

    /**
     * The base consul key prefix for storing database values.
     *
     * Defaults to: xmod_databases/v1
     *
     * Set from the property: consul.database.prefix
     */
    @Value("${consul.database.prefix:xmod_databases/v1}")
    String databasePrefix;

    /**
     * The suffix for postgres types.  The full path thus becomes:
     * {databasePrefix}/{customer}/{consulEnv}/{databaseTypesSuffix}
     */
    @Value("${consul.database.types.suffix:postgres_types}")
    String databaseTypesSuffix;

    /**
     * The consul key prefix prepended to secrets.
     *
     * Defaults to: secrets/v1
     *
     * i.e. --consul.secrets.prefix=secrets/path/to/my/secrets
     */
    @Value("${consul.secrets.prefix:secrets/v1}")
    String secretsPrefix;

    /**
     * The suffix appended to a consul path to retrieve the public username for the database.
     *
     * Defaults to: database_creds/public
     *
     * i.e. --consul.secrets.database.username.suffix=myorg/database/public
     */
    @Value("${consul.secrets.database.username.suffix:database_creds/public}")
    String secretsDatabaseUsernameSuffix;

    /**
     * The suffix appended to a consul path to retrieve the private password for the database.
     *
     * Defaults to: database_creds/private
     *
     * i.e. --consul.secrets.database.password.suffix=myorg/database/private
     */
    @Value("${consul.secrets.database.password.suffix:database_creds/private}")
    String secretsDatabasePasswordSuffix;

    /**
     * Whether to use Consuls GPG encryption (expects passwords to be gpg encrupted strings)
     *
     * i.e. --gpg.enabled=false
     */
    @Value("${gpg.enabled:true}")
    boolean gpgEnabled;

    /**
     * The key within the postgres_types map that should be used to retrieve the leader hostname to use.
     *
     * i.e. --consul.database.types.leader.key=standby-leader
     */
    @Value("${consul.database.types.leader.key:active-leader}")
    String databaseTypesLeaderKey;

    private final ConsulKeyValueClient consulKeyValueClient;
    private final PGPDecrypter pgpDecrypter;
    private final DnsServerLookup dnsServerLookup;
    /**
     * Based on the {@link InstanceDetails} passed returns
     * a connection string that can be used in the spring.database parameters
     *
     * Database selection is evaluated based on:
     * - The instance name is the default
     * - The database name is optional, when used it is the database name in the connection string,
     * while the hostname and the consul credentials are still resolved from the instance.
     *
     * @param instanceDetails containing instance and env type that would be used to build the
     * correct connection string
     * @return Fully formatted connection String to the database. Uses the postgres leader host.
     */
    public String resolveConnectionStringFromInstanceDetails(InstanceDetails instanceDetails) {
        final String customer = instanceDetails.getInstance();
        // A blank or missing database name falls back to the instance name, so the hostname and
        // credential keys always come from the instance while only the path segment may differ.
        final String database = StringUtils.isNotBlank(instanceDetails.getDatabase()) ? instanceDetails.getDatabase() : customer;
        final String envType = instanceDetails.getEnvType();
        // The hostname comes from an SRV lookup of "postgres-leader-<customer>.query.consul" and
        // already carries the port, e.g. "postgres-leader-acme.query.consul:5432".
        final String hostname = retrieveDbHostnameUsingDnsServerLookup(customer).trim();
        final String username = retrieveUsername(customer, envType).trim();
        String password = retrievePassword(customer, envType).trim();
        try {
            // The password is URL-encoded because it goes into the query string; a '&' or '=' in
            // it would otherwise split into extra parameters. The username is not encoded.
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.warn("Unable to URL Encode password for connection string", e);
            throw new RuntimeException(e);
        }

        // The database segment is normalized the same way as the hostname key, e.g. "acme-corp-np"
        // becomes "acmecorpnp".
        final String connectionString = String.format(CONNECTION_STRING_TEMPLATE, hostname, normalizeCustomer(database), username,
                password, socketTimeout);

        // Logs the same string with the password masked, so the debug log never holds the secret.
        log.debug("connectionString={}", String.format(CONNECTION_STRING_TEMPLATE, hostname, normalizeCustomer(database), username,
                "*****", socketTimeout));

        return connectionString;
    }

    private String retrieveDbHostnameUsingDnsServerLookup(String customer) {
        return dnsServerLookup.getHostAndPort(String.format(DB_HOSTNAME_FORMAT, customer));
    }

    /**
     * Resolves the connection string using the configured consul environment.
     * The username is also used as the database name.
     */
    public String resolveConnectionString(String customer) {
        //potential issue here as we always force customer names to lowercase.
        //should customer names be security OPS sensitive that we should not make them lowercase?
        customer = customer.toLowerCase();

        final String hostname = retrieveDbHostname(customer).trim();
        final String username = retrieveUsername(customer).trim();
        String password = retrievePassword(customer).trim();
        try {
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.warn("Unable to URL Encode password for connection string", e);
            throw new RuntimeException(e);
        }

        // The username doubles as the database name in this path, and the password is
        // URL-encoded here, as in the instance-details path.
        final String connectionString = String.format(CONNECTION_STRING_TEMPLATE, hostname, username, username,
                                                                             password, socketTimeout);
        return connectionString;
    }

    private String retrievePassword(String customer) {
        return retrievePassword(customer, consulEnv);
    }

    private String retrievePassword(String customer, String envType) {
        String passwordKey = buildPasswordKey(customer, envType);
        try {
            String encodedSecret = retrieveKey(passwordKey);
            // With GPG off, the stored value is returned as is, without Base64 decoding; with GPG
            // on it must be Base64 of the encrypted bytes.
            if (!gpgEnabled) {
                return encodedSecret;
            }
            try {
                // Any decode or decrypt failure, including invalid Base64, is wrapped in a
                // RuntimeException.
                return pgpDecrypter.decrypt(Base64.getDecoder().decode(encodedSecret)).trim();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } catch (IllegalStateException e) {
            // A missing key becomes a RuntimeException with no cause attached, so the key path
            // does not appear in this error.
            throw new RuntimeException("Database private credential not found for given hostname", (Throwable)null);
        }
    }

    private String retrieveUsername(String customer) {
        return retrieveUsername(customer, consulEnv);
    }

    private String retrieveUsername(String customer, String envType) {
        String usernameKey = buildUsernameKey(customer, envType);
        try {
            // Usernames are always stored Base64-encoded and decoded with the platform default
            // charset.
            return new String(Base64.getDecoder().decode(retrieveKey(usernameKey)));
        } catch (IllegalStateException e) {
            throw new RuntimeException("Database public credential not found for given hostname", (Throwable)null);
        }
    }

    private String retrieveDbHostname(String customer) {
        return retrieveDbHostname(customer, consulEnv);
    }

    private String retrieveDbHostname(String customer, String envType) {
        String hostnameKey = buildHostnameKey(customer, envType);
        String jsonString = null;

        try {
            jsonString = retrieveKey(hostnameKey);
        } catch (IllegalStateException e) {
            throw new RuntimeException("Organization not found for given hostname", (Throwable)null);
        }

        // expected json: a map holding the leader hostname under databaseTypesLeaderKey
        ObjectMapper objectMapper = new ObjectMapper();
        Map<String, String> resultMap;
        
        try {
            // The stored value must be a flat JSON object of string to string; any other shape
            // fails parsing.
            resultMap = objectMapper.readValue(jsonString, new TypeReference<HashMap<String, String>>(){});
        } catch (IOException e) {
            throw new RuntimeException("Failed to parse hostname from result: " + jsonString, e);
        }

        // An explicit presence check gives a clear error naming the leader key and the Consul key,
        // instead of returning null.
        if (!resultMap.containsKey(databaseTypesLeaderKey)) {
            throw new RuntimeException("Database types in consul do not contain a value for: "
                    + databaseTypesLeaderKey + " in key: " + hostnameKey);
        }
        return resultMap.get(databaseTypesLeaderKey);
    }

    /**
     * Get the result from consul.  Throws an IllegalStateException if consul has no value for the key
     */
    private String retrieveKey(String key) {
        log.debug("Looking up key in consul: " + key);

        Map<String, String> result;
        try {
            result = consulKeyValueClient.get(key);
        } catch (IOException ioe) {
            throw new RuntimeException("Error looking up consul key: " + key, ioe);
        }

        // Only an exact match on the full key counts; a client result holding other keys is
        // treated as not found.
        if (result.containsKey(key)) {
            return result.get(key);
        }

        // Callers catch this specific type to turn a missing key into a credential-specific error,
        // so it must stay an IllegalStateException.
        throw new IllegalStateException("No result found for consul key: " + key);
    }

    String buildHostnameKey(String customer, String envType) {
        customer = normalizeCustomer(customer);
        // Example: customer "acme-np", env "dev" gives
        // "xmod_databases/v1/acmenp/dev/postgres_types" with the defaults.
        return String.join("/", databasePrefix, customer, envType, databaseTypesSuffix);
    }

    private String normalizeCustomer(String customer){
        // The "-np" suffix is kept as "np" before dashes are stripped, so "acme-corp-np" becomes
        // "acmecorpnp".
        customer = customer.replaceAll(NON_PROD_SUFFIX + "$", "np"); //matches string that ends with -np, and replaces with np
        customer = customer.replace("-",""); //removes dashes in customer name
        return customer;
    }

    String buildUsernameKey(String customer, String envType) {
        String envKey = mapEnvKeyForNonProd(envType, customer);
        customer = normalizeCustomerForSecret(customer);
        // Example: customer "acme-np" with env "prd" gives
        // "secrets/v1/stg/acme/database_creds/public" with the defaults.
        return String.join("/", secretsPrefix, envKey, customer, secretsDatabaseUsernameSuffix);
    }

    String buildPasswordKey(String customer, String envType) {
        String envKey = mapEnvKeyForNonProd(envType, customer);
        customer = normalizeCustomerForSecret(customer);
        return String.join("/", secretsPrefix, envKey, customer, secretsDatabasePasswordSuffix);
    }

    private String normalizeCustomerForSecret(String customer){
        // Unlike the hostname key, secrets drop the "-np" suffix entirely, so prod and non-prod
        // customers share a name and differ only by environment.
        return customer.replaceAll(NON_PROD_SUFFIX + "$", "").replace("-","");
    }

    private String mapEnvKeyForNonProd(String consulEnv, String customer){
        // Non-prod customers in the production environment read their secrets from "stg"; every
        // other env is used unchanged.
        if ("prd".equals(consulEnv) && customer.endsWith(NON_PROD_SUFFIX)) {
            return "stg";
        }
        return consulEnv;
    }

    public void setGpgEnabled(boolean gpgEnabled) {
        this.gpgEnabled = gpgEnabled;
    }

    public void setConsulEnv(String consulEnv) {
        this.consulEnv = consulEnv;
    }

    public void setDatabasePrefix(String databasePrefix) {
        this.databasePrefix = databasePrefix;
    }

    public void setDatabaseTypesSuffix(String databaseTypesSuffix) {
        this.databaseTypesSuffix = databaseTypesSuffix;
    }

    public void setSecretsPrefix(String secretsPrefix) {
        this.secretsPrefix = secretsPrefix;
    }

    public void setSecretsDatabaseUsernameSuffix(String secretsDatabaseUsernameSuffix) {
        this.secretsDatabaseUsernameSuffix = secretsDatabaseUsernameSuffix;
    }

    public void setSecretsDatabasePasswordSuffix(String secretsDatabasePasswordSuffix) {
        this.secretsDatabasePasswordSuffix = secretsDatabasePasswordSuffix;
    }

    public void setDatabaseTypesLeaderKey(String databaseTypesLeaderKey) {
        this.databaseTypesLeaderKey = databaseTypesLeaderKey;
    }

    public DbCredentialsResolver(final ConsulKeyValueClient consulKeyValueClient, final PGPDecrypter pgpDecrypter,
                                 DnsServerLookup dnsServerLookup) {
        this.consulKeyValueClient = consulKeyValueClient;
        this.pgpDecrypter = pgpDecrypter;
        this.dnsServerLookup = dnsServerLookup;
    }
}
