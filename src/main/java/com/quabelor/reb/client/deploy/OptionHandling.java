package com.quabelor.reb.client.deploy;

import com.mitebex.apex.model.messaging.DurationDisplayType;
import com.quabelor.reb.client.panel.FormHandlingOptionSection;

import java.io.Serializable;

/**
 * How one application message is handled: when it expires, whether it overrides device rest
 * periods and whether a phone password is asked. A new instance has no expiration and the
 * defaults below.
 */
public class OptionHandling implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The expiration is text read together with expirationUnit; both stay null until set or copied
   * from a section.
   */
  private String expiration;
  private DurationDisplayType expirationUnit;
  private boolean overrideDeviceRest;
  /**
   * A phone password is asked unless turned off, while rest periods are not overridden by default.
   */
  private boolean requirePhonePassword = true;

  public OptionHandling() {
  }

  /** The options configured in a panel's handling section. */
  public OptionHandling(FormHandlingOptionSection section) {
    // Copies all four options, so later changes here leave the section as it was.
    this.expiration = section.getExpiration();
    this.expirationUnit = section.getExpirationUnit();
    this.overrideDeviceRest = section.isOverrideDeviceRest();
    this.requirePhonePassword = section.isRequirePhonePassword();
  }

  public String getExpiration() {
    return expiration;
  }

  public void setExpiration(String expiration) {
    this.expiration = expiration;
  }

  public DurationDisplayType getExpirationUnit() {
    return expirationUnit;
  }

  public void setExpirationUnit(DurationDisplayType expirationUnit) {
    this.expirationUnit = expirationUnit;
  }

  public boolean isOverrideDeviceRest() {
    return overrideDeviceRest;
  }

  public void setOverrideDeviceRest(boolean overrideDeviceRest) {
    this.overrideDeviceRest = overrideDeviceRest;
  }

  public boolean isRequirePhonePassword() {
    return requirePhonePassword;
  }

  public void setRequirePhonePassword(boolean requirePhonePassword) {
    this.requirePhonePassword = requirePhonePassword;
  }
}
