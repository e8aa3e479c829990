package com.quabelor.reb.client.properties.value;

import com.quabelor.reb.client.properties.Property;

import java.io.Serializable;

/** The value a message gives one property of its message panel. */
public abstract class PropertyValue implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Fixed at construction; every subclass passes its property up through this constructor.
   */
  private final Property property;

  protected PropertyValue(Property property) {
    this.property = property;
  }

  public Property getProperty() {
    return property;
  }
}
