/*
 * Holds the Long that PropertyValueFactory parses from text for a NUMBER property, together with
 * the property it belongs to.
 */
package com.quabelor.reb.client.properties.value;

import com.quabelor.reb.client.properties.Property;

/** The value of a number property. */
public class NumberPropertyValue extends PropertyValue {

  private static final long serialVersionUID = 1L;

  private final Long value;

  public NumberPropertyValue(Property property, Long value) {
    super(property);
    this.value = value;
  }

  public Long getValue() {
    return value;
  }
}
