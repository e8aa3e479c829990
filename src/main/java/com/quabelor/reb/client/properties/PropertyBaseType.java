package com.quabelor.reb.client.properties;

/** The kind of value a message property holds. */
public enum PropertyBaseType {
  /**
   * Only NUMBER is parsed as a number, and the others become text values.
   */
  TEXT, NUMBER, HIERARCHY, PASSWORD
}
