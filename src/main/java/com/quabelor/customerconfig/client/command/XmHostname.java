/*
 * Mutable bean carrying a customer id, a hostname and two target hostnames, one of them marked for
 * failover. The no-argument constructor and setters let a bean mapper fill it field by field, and
 * the four-argument constructor sets all of them at once. Nothing is validated, so any field may
 * be null.
 */
package com.quabelor.customerconfig.client.command;

public class XmHostname {
    private String customerId;
    private String hostname;
    private String targetHostname;
    private String targetFailoverHostname;

    public XmHostname() {
    }

    /**
     * All four parameters are Strings, so swapping the target and failover arguments still
     * compiles.
     */
    public XmHostname(String customerId, String hostname, String targetHostname, String targetFailoverHostname) {
        this.customerId = customerId;
        this.hostname = hostname;
        this.targetHostname = targetHostname;
        this.targetFailoverHostname = targetFailoverHostname;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getTargetHostname() {
        return targetHostname;
    }

    public void setTargetHostname(String targetHostname) {
        this.targetHostname = targetHostname;
    }

    public String getTargetFailoverHostname() {
        return targetFailoverHostname;
    }

    public void setTargetFailoverHostname(String targetFailoverHostname) {
        this.targetFailoverHostname = targetFailoverHostname;
    }
}
