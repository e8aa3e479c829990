/*
 * Immutable holder of one customer's inventory values: the constructor takes five strings in a
 * fixed order, and each getter returns its field unchanged, with no checks, so a null argument
 * comes straight back out.
 */
package com.quabelor.customerconfig.client.command;

/**
 * The inventory record of a customer: its region, environment type and display names.
 */
public class XmInventory {
    private final String customerId;
    private final String region;
    private final String envType;
    private final String customerName;
    private final String envName;

    /**
     * Every parameter is a String, so swapping two of them, such as region and envType, still
     * compiles.
     */
    public XmInventory(String customerId, String region, String envType, String customerName, String envName) {
        this.customerId = customerId;
        this.region = region;
        this.envType = envType;
        this.customerName = customerName;
        this.envName = envName;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getRegion() {
        return region;
    }

    public String getEnvType() {
        return envType;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getEnvName() {
        return envName;
    }
}
