package com.quabelor.reb.client.properties;

/** A text property, whose value can be translated and played as a recorded phrase. */
public class TextProperty extends Property {

  private static final long serialVersionUID = 1L;

  public TextProperty() {
  }

  public TextProperty(String name, String uuid, boolean external) {
    // The base type is always TEXT for instances built here.
    super(name, PropertyBaseType.TEXT, uuid, external);
  }
}
