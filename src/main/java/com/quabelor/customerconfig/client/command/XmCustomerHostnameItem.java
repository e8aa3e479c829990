/*
 * Mutable bean pairing a customer and a hostname with an XmCustomerInstance. The no-argument
 * constructor and setters let a bean mapper fill it one field at a time, while the three-argument
 * constructor sets every field at once. No field is validated, so any of them may be null.
 */
package com.quabelor.customerconfig.client.command;

public class XmCustomerHostnameItem {

    private String customer;
    private String hostname;
    private XmCustomerInstance customerInstance;

    public XmCustomerHostnameItem() {}

    public XmCustomerHostnameItem(String customer, String hostname,
                                  XmCustomerInstance customerInstance) {
        this.customer = customer;
        this.hostname = hostname;
        // Stores the reference as given, so later changes to that instance show through this item.
        this.customerInstance = customerInstance;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public XmCustomerInstance getCustomerInstance() {
        return customerInstance;
    }

    public void setCustomerInstance(
            XmCustomerInstance customerInstance) {
        this.customerInstance = customerInstance;
    }
}
