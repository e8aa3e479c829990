package com.quabelor.reb.client.properties;

/**
 * A property defined on a message panel. An external property is set by an integration and its
 * value is keyed by the property's UUID rather than its name.
 */
public class Property extends PropertyBasicInfo {

  private static final long serialVersionUID = 1L;

  /**
   * Set only by the constructor; a no-arg instance has a null uuid and is not external.
   */
  private String uuid;
  private boolean external;

  public Property() {
  }

  public Property(String name, PropertyBaseType baseType, String uuid, boolean external) {
    super(name, baseType);
    this.uuid = uuid;
    this.external = external;
  }

  public String getUuid() {
    return uuid;
  }

  public boolean isExternal() {
    return external;
  }
}
