package com.quabelor.reb.helper.xstream.voice;

import com.mitebex.apex.component.device.engine.phone.PlayType;
import com.quabelor.reb.client.properties.PropertyBaseType;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;

/**
 * One phrase of a voice prompt: the text, how the phone engine plays it (as a recorded phrase or
 * as speech, see PlayType) and in which voice language. The property kind is not written to the
 * XML; it only keeps password values out of dictionary replacement.
 */
@XStreamAlias("say-as")
@XStreamConverter(value = ToAttributedValueConverter.class, strings = {"value"})
public class SayAs {

  @XStreamAlias("interpret-as")
  private String interpretAs;
  private String language;
  private String value;
  // Transient, so XStream neither writes nor reads it. A script read back has it null, like one
  // made by from().
  private transient PropertyBaseType propertyBaseType;

  public SayAs(String interpretAs, String value, String language, PropertyBaseType propertyBaseType) {
    this.interpretAs = interpretAs;
    this.value = value;
    this.language = language;
    this.propertyBaseType = propertyBaseType;
  }

  public static SayAs from(PlayType playType, String value, String language) {
    // The PlayType constant name is written as interpret-as, so renaming a constant changes the
    // XML.
    return new SayAs(playType.name(), value, language, null);
  }

  public String getInterpretAs() {
    return interpretAs;
  }

  public String getLanguage() {
    return language;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public PropertyBaseType getPropertyBaseType() {
    return propertyBaseType;
  }
}
