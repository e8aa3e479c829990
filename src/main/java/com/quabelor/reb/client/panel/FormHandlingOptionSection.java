/*
 * Carries a panel's delivery options in final fields set once by the constructor; OptionHandling's
 * constructor copies all four into a mutable object for one message.
 */
package com.quabelor.reb.client.panel;

import com.mitebex.apex.model.messaging.DurationDisplayType;

import java.io.Serializable;

/** The handling options section of a message panel (form): how its messages are delivered. */
public class FormHandlingOptionSection implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The expiration is kept as text, paired with expirationUnit; neither is parsed or checked here,
   * so null or non-numeric text passes through as given.
   */
  private final String expiration;
  private final DurationDisplayType expirationUnit;
  private final boolean overrideDeviceRest;
  private final boolean requirePhonePassword;

  public FormHandlingOptionSection(String expiration, DurationDisplayType expirationUnit, boolean overrideDeviceRest,
      boolean requirePhonePassword) {
    this.expiration = expiration;
    this.expirationUnit = expirationUnit;
    this.overrideDeviceRest = overrideDeviceRest;
    this.requirePhonePassword = requirePhonePassword;
  }

  public String getExpiration() {
    return expiration;
  }

  public DurationDisplayType getExpirationUnit() {
    return expirationUnit;
  }

  public boolean isOverrideDeviceRest() {
    return overrideDeviceRest;
  }

  public boolean isRequirePhonePassword() {
    return requirePhonePassword;
  }
}
