/*
 * Lets XStream carry a JDOM Document as its XML text inside one "jdom-object" child node and
 * rebuild it from that text. marshal serializes the document with XMLOutputter and writes it as
 * that node's value. unmarshal steps down into the child, parses the text with a SAX builder, then
 * steps back up.
 */
package com.mitebex.foundation.component.communication;

import com.mitebex.foundation.FoundationObject;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * XStream converter for JDOM objects.
 */
public class JDOMConverter extends FoundationObject implements Converter {
  private static final String JDOM_OBJECT = "jdom-object";

  @SuppressWarnings("rawtypes")
  public boolean canConvert(Class clazz) {
    // equals matches Document only, so subclasses of Document go to other converters.
    return clazz.equals(Document.class);

  }

  public void marshal(Object object, HierarchicalStreamWriter writer,
                      MarshallingContext context) {
    Document document = (Document) object;
    XMLOutputter outputter = new XMLOutputter();
    String xmlString = outputter.outputString(document);
    // The child node is what unmarshal's moveDown expects, so both methods must keep using the
    // same node name.
    writer.startNode(JDOM_OBJECT);
    writer.setValue(xmlString);
    writer.endNode();

  }

  public Object unmarshal(HierarchicalStreamReader reader,
                          UnmarshallingContext context) {
    // moveDown here and moveUp below keep the reader at the same depth it had on entry. If the
    // child's name is not "jdom-object", the method returns null.
    reader.moveDown();
    String nodeName = reader.getNodeName();
    Document document = null;
    try {
      if (nodeName.compareToIgnoreCase(JDOM_OBJECT) == 0) {
        String xmlString = reader.getValue();
        document = new Document();
        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities or load external DTDs
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        StringReader stringReader = new StringReader(xmlString);
        document = builder.build(stringReader);
      }
    } catch (JDOMException | IOException e) {
      // Parse failures are printed and reported to the caller as a conversion error.
      e.printStackTrace();
      throw new ConversionException(e);
    }
    reader.moveUp();
    return document;
  }

}
