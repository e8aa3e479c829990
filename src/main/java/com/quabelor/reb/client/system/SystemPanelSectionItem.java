package com.quabelor.reb.client.system;

import com.quabelor.reb.client.properties.Property;

import java.io.Serializable;

/** An item of a custom section of a system message panel: one property. */
public class SystemPanelSectionItem implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Fixed at construction and has no setter, so changing the property means making a new item.
   */
  private final Property property;

  public SystemPanelSectionItem(Property property) {
    this.property = property;
  }

  public Property getProperty() {
    return property;
  }
}
