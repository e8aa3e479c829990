/*
 * Holds a text property's translations, one per language; PropertyValueFactory builds one with a
 * single translation.
 */
package com.quabelor.reb.client.properties.value;

import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.Translation;

import java.util.ArrayList;
import java.util.List;

/** The value of a text property, in one or more languages. */
public class TextPropertyValue extends PropertyValue {

  private static final long serialVersionUID = 1L;

  private final List<Translation> translations;

  public TextPropertyValue(Property property, List<Translation> translations) {
    super(property);
    // Copied, so later changes to the caller's list don't show here; a null list throws
    // NullPointerException.
    this.translations = new ArrayList<>(translations);
  }

  public List<Translation> getTranslations() {
    return translations;
  }
}
