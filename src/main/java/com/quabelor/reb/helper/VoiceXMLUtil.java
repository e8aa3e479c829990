package com.quabelor.reb.helper;

import com.quabelor.reb.helper.xstream.voice.FormBlock;
import com.quabelor.reb.helper.xstream.voice.MenuChoice;
import com.quabelor.reb.helper.xstream.voice.SayAs;
import com.quabelor.reb.helper.xstream.voice.VoiceForm;
import com.quabelor.reb.helper.xstream.voice.VoiceMenu;
import com.quabelor.reb.helper.xstream.voice.VoicePrompt;
import com.quabelor.reb.helper.xstream.voice.VoiceXML;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

/** Writes a voice script as the XML the phone engine reads, and reads it back. */
public final class VoiceXMLUtil {

  private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
  private static final Class<?>[] TYPES = {VoiceXML.class, VoiceForm.class, FormBlock.class, VoicePrompt.class,
      SayAs.class, VoiceMenu.class, MenuChoice.class};
  /**
   * One shared instance. XStream is thread-safe once configured, and it is fully built here before
   * any use.
   */
  private static final XStream XSTREAM = createXStream();

  private VoiceXMLUtil() {
  }

  private static XStream createXStream() {
    XStream xstream = new XStream(new DomDriver("UTF-8"));
    xstream.processAnnotations(TYPES);
    // Only these seven types may be read back; XML that names any other class is refused.
    xstream.allowTypes(TYPES);
    return xstream;
  }

  /** The script as an XML document, starting with its XML declaration. */
  public static String convertToVoiceXMLString(VoiceXML voiceXML) {
    // XStream writes no XML declaration itself, so it is added here.
    return XML_DECLARATION + XSTREAM.toXML(voiceXML);
  }

  /** Reads a script written by convertToVoiceXMLString; other XML throws an XStreamException. */
  public static VoiceXML convertToVoiceXMLObject(String xml) {
    return (VoiceXML) XSTREAM.fromXML(xml);
  }
}
