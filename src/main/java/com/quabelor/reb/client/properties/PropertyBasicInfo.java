/*
 * Holds a property's name and base type, the part a PlayPropertyStep refers to; Property adds a
 * UUID and an external flag, and PropertyValueFactory branches on the base type.
 */
package com.quabelor.reb.client.properties;

import java.io.Serializable;

/** The name and kind of a message property. */
public class PropertyBasicInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  private String name;
  private PropertyBaseType baseType;

  public PropertyBasicInfo() {
  }

  public PropertyBasicInfo(String name, PropertyBaseType baseType) {
    this.name = name;
    this.baseType = baseType;
  }

  public String getName() {
    return name;
  }

  public PropertyBaseType getBaseType() {
    return baseType;
  }
}
