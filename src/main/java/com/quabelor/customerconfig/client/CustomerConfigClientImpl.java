/*
 * Adapts each client call to a command object built from the call's arguments and the shared
 * factory, then runs it with call(). Reads of customer values go through
 * GetEffectiveCustomerConfigsCommand with a flag set to true, while the private NoCache variant
 * passes false. The batch write and delete methods reuse that variant after success to refresh
 * stored values. Single-key set and delete calls wrap their key in a one-element collection and
 * route through the batch methods, so they share that refresh step. The instance holds no state
 * other than the factory, which every command receives.
 */
package com.quabelor.customerconfig.client;

import com.quabelor.customerconfig.client.command.CreateHostnameCommand;
import com.quabelor.customerconfig.client.command.DeleteCustomerCommand;
import com.quabelor.customerconfig.client.command.DeleteCustomerToInstanceMappingCommand;
import com.quabelor.customerconfig.client.command.DeleteHostnameCommand;
import com.quabelor.customerconfig.client.command.DeleteKeysForCustomerCommand;
import com.quabelor.customerconfig.client.command.GetCustomerInstanceCommand;
import com.quabelor.customerconfig.client.command.GetCustomerSummariesCommand;
import com.quabelor.customerconfig.client.command.GetCustomerSummariesLastUpdatedCommand;
import com.quabelor.customerconfig.client.command.GetEffectiveCustomerConfigsCommand;
import com.quabelor.customerconfig.client.command.GetHostnamesCommand;
import com.quabelor.customerconfig.client.command.GetValuesForAllCustomersCommand;
import com.quabelor.customerconfig.client.command.HostnamePrefixExistsCommand;
import com.quabelor.customerconfig.client.command.MapCustomerToInstanceCommand;
import com.quabelor.customerconfig.client.command.RegisterNewCustomerCommand;
import com.quabelor.customerconfig.client.command.SetValuesForCustomerCommand;
import com.quabelor.customerconfig.client.command.UpdateHostnamePrefixCommand;
import com.quabelor.customerconfig.client.command.UpdateInventoryCommand;
import com.quabelor.customerconfig.client.command.XmCustomerHostnameItem;
import com.quabelor.customerconfig.client.command.XmCustomerInstance;
import com.quabelor.customerconfig.client.constants.Presence;
import com.quabelor.customerconfig.client.domain.customer.CustomerSummary;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * The default implementation of {@link CustomerConfigClient}. Each operation is delegated to a command
 * that talks to the customer config service.
 */
public final class CustomerConfigClientImpl implements CustomerConfigClient {

  /**
   * Built once from the properties and handed to every command, so every call uses the settings in
   * place at construction time.
   */
  private final CustomerConfigClientRestTemplateFactory factory;

  /**
   * Constructs the instance of {@link CustomerConfigClientImpl}.
   *
   * @param properties to configure the client
   */
  public CustomerConfigClientImpl(CustomerConfigClientProperties properties) {
    // The properties are read here; later changes to the properties object only reach the client
    // if the factory reads them again, which this class does not control.
    factory = new CustomerConfigClientRestTemplateFactory(properties);
  }

  @Override
  public Optional<String> getValueForCustomer(String customerId, String key) {
    // Fetches the customer's whole value map through the cached path and picks one key. A missing
    // key, or a key mapped to null, yields Optional.empty().
    return Optional.ofNullable(getAllValuesForCustomer(customerId).get(key));
  }

  @Override
  public Map<String, String> getAllValuesForCustomer(String customerId) {
    // Passes true here, where getAllValuesForCustomerNoCache passes false; those two calls differ
    // only in that flag.
    return new GetEffectiveCustomerConfigsCommand(customerId, true, factory).call();
  }

  private Map<String, String> getAllValuesForCustomerNoCache(String customerId) {
    // Used only after a successful write or delete, and only for its side effect; callers discard
    // the returned map.
    return new GetEffectiveCustomerConfigsCommand(customerId, false, factory).call();
  }

  @Override
  public boolean setValueForCustomer(String customerId, String key, String value) {
    // Wraps the single pair in an immutable one-element list and routes it through
    // setValuesForCustomer, so it gets the same post-write refresh.
    return setValuesForCustomer(customerId, Collections.singletonList(new AbstractMap.SimpleEntry<>(key, value)));
  }

  @Override
  public Map<String, String> getValuesForAllCustomers(String key) {
    return new GetValuesForAllCustomersCommand(key, factory).call();
  }

  @Override
  public boolean registerNewCustomer(String customerId,
                                     String region,
                                     String envType,
                                     String customerName,
                                     String envName) {
    return new RegisterNewCustomerCommand(customerId, region, envType, customerName, envName, factory).call();
  }

  @Override
  public boolean deleteCustomer(String customerId) {
    return new DeleteCustomerCommand(customerId, factory).call();
  }

  @Override
  public boolean setValuesForCustomer(String customerId, List<Map.Entry<String, String>> keyValuePairs) {
    // The write runs first so that the refresh below reads values that already include it.
    boolean result = new SetValuesForCustomerCommand(customerId, keyValuePairs, factory).call();
    // A false result skips the refresh, leaving previously fetched values as they were.
    if (result) {
      // refresh the cached values after a successful write
      getAllValuesForCustomerNoCache(customerId);
    }
    return result;
  }

  @Override
  public boolean updateInventory(String customerId, String region, String envType, String customerName, String envName) {
    return new UpdateInventoryCommand(customerId, region, envType, customerName, envName, factory).call();
  }

  @Override
  public boolean deleteKeyForCustomer(String customerId, String key) {
    // Reuses the batch delete with an immutable one-element set, so the single-key path also
    // triggers the refresh after success.
    return deleteKeysForCustomer(customerId, Collections.singleton(key));
  }

  @Override
  public boolean deleteKeysForCustomer(String customerId, Set<String> keys) {
    // Same write-then-refresh order as setValuesForCustomer; the refresh happens only when the
    // command reports success.
    boolean result = new DeleteKeysForCustomerCommand(customerId, keys, factory).call();
    if (result) {
      // refresh the cached values after a successful delete
      getAllValuesForCustomerNoCache(customerId);
    }
    return result;
  }

  @Override
  public boolean mapCustomerToInstance(String customerId, String envType, String instance) {
    return new MapCustomerToInstanceCommand(customerId, envType, instance, factory).call();
  }

  @Override
  public boolean deleteCustomerToInstanceMapping(String customerId) {
    return new DeleteCustomerToInstanceMappingCommand(customerId, factory).call();
  }

  @Override
  public boolean createHostname(String customerId, String hostname, String targetHostname,
                                String targetFailoverHostname) {
    return new CreateHostnameCommand(customerId, hostname, targetHostname, targetFailoverHostname, factory).call();
  }

  @Override
  public boolean deleteHostname(String customerHostname) {
    return new DeleteHostnameCommand(customerHostname, factory).call();
  }

  @Override
  public boolean updateHostnamePrefix(String existingHostnamePrefix, String newHostnamePrefix) {
    return new UpdateHostnamePrefixCommand(existingHostnamePrefix, newHostnamePrefix, factory).call();
  }

  @Override
  public boolean hostnamePrefixExists(String hostnamePrefix) {
    return new HostnamePrefixExistsCommand(hostnamePrefix, factory).call();
  }

  @Override
  public XmCustomerInstance getCustomerInstance(String hostname, String customerId) {
    return new GetCustomerInstanceCommand(hostname, customerId, factory).call();
  }

  @Override
  public List<XmCustomerHostnameItem> getHostnames() {
    // Implements the deprecated interface method by running GetHostnamesCommand with no arguments.
    return new GetHostnamesCommand(factory).call();
  }

  private List<CustomerSummary> getCustomerSummariesExpanded(boolean useCache) {
    // Both Presence arguments are EXPANDED; the cached and non-cached summary calls differ only in
    // useCache.
    return new GetCustomerSummariesCommand(Presence.EXPANDED, Presence.EXPANDED, useCache, factory).call();
  }

  @Override
  public List<CustomerSummary> getCustomerSummaries() {
    return getCustomerSummariesExpanded(true);
  }

  @Override
  public List<CustomerSummary> getCustomerSummariesNoCache() {
    return getCustomerSummariesExpanded(false);
  }

  @Override
  public long getCustomerSummariesLastUpdatedNoCache() {
    // Always runs a fresh command; there is no cached counterpart for this value.
    return new GetCustomerSummariesLastUpdatedCommand(factory).call();
  }
}
