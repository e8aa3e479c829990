/*
 * Declares the operations a caller uses to read and write per-customer key/value configuration, to
 * register, update and delete customers and their instance mappings, to manage customer hostnames
 * and hostname prefixes, and to fetch customer summaries. Most write operations report their
 * outcome as a boolean. Paired methods with a NoCache suffix exist next to their cached
 * counterparts for callers that need fresh data.
 */
package com.quabelor.customerconfig.client;

import com.quabelor.customerconfig.client.command.XmCustomerHostnameItem;
import com.quabelor.customerconfig.client.command.XmCustomerInstance;
import com.quabelor.customerconfig.client.domain.customer.CustomerSummary;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface CustomerConfigClient {
  /**
   * Looks up a single key for one customer; an empty Optional means no value was found for it.
   */
  Optional<String> getValueForCustomer(String customerId, String key);

  /**
   * Returns every effective key/value pair held for the customer.
   */
  Map<String, String> getAllValuesForCustomer(String customerId);

  boolean setValueForCustomer(String customerId, String key, String value);

  /**
   * Takes a list of entries, not a map, so callers can pass pairs in a chosen order.
   */
  boolean setValuesForCustomer(String customerId, List<Map.Entry<String, String>> keyValuePairs);

  /**
   * Maps each customer to its value for the one given key.
   */
  Map<String, String> getValuesForAllCustomers(String key);

  boolean updateInventory(String customerId, String region, String envType, String customerName, String envName);

  boolean deleteKeyForCustomer(String customerId, String key);

  boolean deleteKeysForCustomer(String customerId, Set<String> keys);

  boolean registerNewCustomer(String customerId, String region, String envType, String customerName, String envName);

  boolean deleteCustomer(String customerId);

  boolean mapCustomerToInstance(String customerId, String envType, String instance);

  boolean deleteCustomerToInstanceMapping(String customerId);

  boolean createHostname(String customerId, String hostname, String targetHostname, String targetFailoverHostname);

  boolean deleteHostname(String customerHostname);

  boolean updateHostnamePrefix(String existingHostnamePrefix, String newHostnamePrefix);

  boolean hostnamePrefixExists(String customerHostname);

  XmCustomerInstance getCustomerInstance(String hostname, String customerId);

  @Deprecated
  List<XmCustomerHostnameItem> getHostnames();

  List<CustomerSummary> getCustomerSummaries();

  /**
   * Same result as getCustomerSummaries, but requests fresh data instead of cached data.
   */
  List<CustomerSummary> getCustomerSummariesNoCache();

  long getCustomerSummariesLastUpdatedNoCache();
}
