package com.quabelor.reb.client.properties;

import com.quabelor.reb.client.properties.value.NumberPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.properties.value.TextPropertyValue;

import java.util.Collections;

/** Makes the value of a property from text. */
public final class PropertyValueFactory {

  private PropertyValueFactory() {
  }

  /**
   * A number property gets the number the text holds (a non-numeric text throws
   * NumberFormatException); any other property gets the text as its value in the language.
   */
  public static PropertyValue createPropertyValue(Property property, String value, String languageCode) {
    if (property.getBaseType() == PropertyBaseType.NUMBER) {
      // Long.valueOf takes an optional sign but no spaces or decimals: "42" gives 42, while " 42",
      // "4.2", null or out-of-range text throw.
      return new NumberPropertyValue(property, Long.valueOf(value));
    }
    // TextPropertyValue copies this single translation into a changeable list.
    return new TextPropertyValue(property, Collections.singletonList(new Translation(languageCode, value)));
  }
}
