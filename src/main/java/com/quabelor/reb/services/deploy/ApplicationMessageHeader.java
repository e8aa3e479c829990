/*
 * Carries everything about an application message besides its property values: sender, company,
 * domain, presentation, recipients, device filter and handling. The delivery service copies these
 * into the event it builds, so a header must be filled in before it is sent.
 */
package com.quabelor.reb.services.deploy;

import com.quabelor.reb.client.deploy.DeviceFilter;
import com.quabelor.reb.client.deploy.OptionHandling;
import com.quabelor.reb.client.deploy.Recipients;
import com.quabelor.reb.client.system.SystemMessageType;

import java.io.Serializable;

/**
 * Who sends an application message, to whom, from which panel and presentation, and how it is
 * handled. A system message names its system message type; a form message names its application
 * and message panel.
 */
public class ApplicationMessageHeader implements Serializable {

  /**
   * Fixed so serialized headers stay readable while the fields keep compatible types.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Stored on the event, and also used with the domain name to look up the event's domain for this
   * company.
   */
  private long companyId;
  private String companyName;
  /**
   * Nullable, unlike the ids below; copied to the event as is.
   */
  private Long presentationId;
  /**
   * A primitive, so it reads 0 when never set, as for a system message that names no application.
   */
  private long applicationId;
  private long messagePanelId;
  private String messagePanelName;
  /**
   * Null for a form message; copied to the event.
   */
  private SystemMessageType systemMessageType;
  /**
   * Becomes the event's sender.
   */
  private String senderTargetName;
  private String senderFullName;
  /**
   * Resolved to the event domain through the subscription service, within companyId.
   */
  private String domainName;
  /**
   * Its target names become the event's "recipients" data; delivery reads them without a null
   * check, so this must be set. Serializing a header also serializes this object and the ones
   * below, whose classes must then be serializable too.
   */
  private Recipients recipients;
  /**
   * Null means no device filter; an empty selection is stored on the event as the single name
   * "NONE".
   */
  private DeviceFilter deviceFilter;
  private OptionHandling optionHandling;

  public long getCompanyId() {
    return companyId;
  }

  public void setCompanyId(long companyId) {
    this.companyId = companyId;
  }

  public String getCompanyName() {
    return companyName;
  }

  public void setCompanyName(String companyName) {
    this.companyName = companyName;
  }

  public Long getPresentationId() {
    return presentationId;
  }

  public void setPresentationId(Long presentationId) {
    this.presentationId = presentationId;
  }

  public long getApplicationId() {
    return applicationId;
  }

  public void setApplicationId(long applicationId) {
    this.applicationId = applicationId;
  }

  public long getMessagePanelId() {
    return messagePanelId;
  }

  public void setMessagePanelId(long messagePanelId) {
    this.messagePanelId = messagePanelId;
  }

  public String getMessagePanelName() {
    return messagePanelName;
  }

  public void setMessagePanelName(String messagePanelName) {
    this.messagePanelName = messagePanelName;
  }

  public SystemMessageType getSystemMessageType() {
    return systemMessageType;
  }

  public void setSystemMessageType(SystemMessageType systemMessageType) {
    this.systemMessageType = systemMessageType;
  }

  public String getSenderTargetName() {
    return senderTargetName;
  }

  public void setSenderTargetName(String senderTargetName) {
    this.senderTargetName = senderTargetName;
  }

  public String getSenderFullName() {
    return senderFullName;
  }

  public void setSenderFullName(String senderFullName) {
    this.senderFullName = senderFullName;
  }

  public String getDomainName() {
    return domainName;
  }

  public void setDomainName(String domainName) {
    this.domainName = domainName;
  }

  public Recipients getRecipients() {
    return recipients;
  }

  public void setRecipients(Recipients recipients) {
    this.recipients = recipients;
  }

  public DeviceFilter getDeviceFilter() {
    return deviceFilter;
  }

  public void setDeviceFilter(DeviceFilter deviceFilter) {
    this.deviceFilter = deviceFilter;
  }

  public OptionHandling getOptionHandling() {
    return optionHandling;
  }

  public void setOptionHandling(OptionHandling optionHandling) {
    this.optionHandling = optionHandling;
  }
}
