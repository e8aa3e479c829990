package com.mitebex.foundation.xml;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.LogMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Base class for classes that handle JDOM Documents, to save having to reimplement these common methods
 *
 */
public abstract class JDOMHandler extends FoundationObject implements XMLable
  {
  
  /**
   *  XML Document we've been given.
   */
  protected Document __document = null;

  /**
   * Name of the file to read to build the document.
   */
  protected String file = null;

  /**
   * Constructor that does not read a file.
   */
  protected JDOMHandler()
    { }

  /**
   * Build the document from the given file and store the filename.
   * @param file name of the file to use
   * @param validate whether the parser should validate the document
   * @throws IOException
   * @throws JDOMException
   */
  public JDOMHandler(String file, boolean validate) throws IOException, JDOMException
    {
    buildDom(file, validate);
    }

  private Document buildDom(String filePath, boolean validate) throws IOException, JDOMException
    {
    // The validate flag goes to the parser; entity expansion is turned off before any document is
    // read.
    SAXBuilder builder = new SAXBuilder(validate);
    // do not resolve external general entities
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    File xmlFile = new File(filePath);
    FileInputStream fIn = new FileInputStream(xmlFile);
    
    // If build throws, the stream is not closed and the stored document and file name stay as they
    // were.
    setDocument(builder.build(fIn));
    fIn.close();
    // The file name is set only after a successful parse, so writeDocument() then writes back to
    // the same path.
    setFile(filePath);
    return this.__document;
    } // buildDom()

  /**
   * Init the Document. 
   */
  public JDOMHandler(String rootElement)
    {
    // A null or blank name falls back to a root element called "root".
    if (rootElement == null || rootElement.trim().length() == 0) { rootElement = "root"; }
    setDocument(new Document(new Element(rootElement)));
    } // JDOMHandler()

  /**
   * Load a doc from an element.
   * @param root
   * @throws JDOMException
   */
  public JDOMHandler(Element root) throws JDOMException
    {
    // The element is cloned so the new document does not take it from its current parent.
    if (root != null) { setDocument(new Document((Element)root.clone())); }
    else              { throw new JDOMException(logString(LogMessages.INVALID_JDOM)); }
    } // JDOMHandler()

  /**
   * Write the current Document out to the specified filename.
   * @param filename
   * @throws IOException
   */
  protected void writeDocument(String filename) throws IOException
    {
    Format format = Format.getPrettyFormat();
    format.setIndent("  ");
    format.setLineSeparator(System.getProperty("line.separator"));
    // The declared encoding must match the writer's charset below, both UTF-8.
    format.setEncoding("UTF-8");
    XMLOutputter xmlOut = new XMLOutputter(format);
    Writer writer = new OutputStreamWriter(new FileOutputStream(filename), "UTF-8");
    xmlOut.output(this.__document, writer);
    writer.close();
    } // writeDocument()

  
  /**
   * Write the stored doc out.
   * @throws IOException
   */
  public void writeDocument() throws IOException
    {
    // A null or blank file name is refused rather than writing to an unnamed path.
    if (getFile() != null && getFile().trim().length() > 0)
    {
      writeDocument(getFile());
    }
    else
      { throw new IOException("File name not defined."); } 
    }

  /**
   * Sets the file name.
   * @param file
   */
  public void setFile(String file)
    { this.file = file; }
  
  /**
   * Returns the file name.
   */
  public String getFile()
    { return this.file; }

  /**
   * Force reload the document.
   * @throws JDOMException
   * @throws IOException
   */
  public synchronized Document getLiveDocument() throws IOException, JDOMException
    {
    // attempt to get latest copy of file
    buildDom(file, false);
    
    // Rereads the stored file without validation and replaces the current document; the file field
    // must already be set.
    return this.__document;
    } // getLiveDocument()
  /**
   * Return the current Document.
   * @return the current JDOM Document
   */
  public synchronized Document getDocument()
    { return this.__document; }

  protected void setDocument(Document document) {
    this.__document = document;
  }

  /**
   * Return the current document as a JDOM Document object - in this case, simply pass back
   * the JDOM Document already referenced.
   * Implemented as a method of the XMLable interface. 
   * @return JDOM Document, as is.
   */
  @Override
  public Document toDocument()
    {
    return getDocument(); 
    } // toDocument() 

  /**
   * Return the XML of this object, as a String.
   * Implemented as a method of the XMLable interface.
   * @return XML String of this object.
   */
  @Override
  public String toXML()
    {
    return new XMLOutputter().outputString(this.__document);
    } // toXML()
  
  /**
   * Deep copy, so changes to the result do not touch the held document.
   */
  public Document getClonedDocument()
    { return (Document)this.__document.clone(); }
  
  protected String getRootAttribute(String attribute)
    { return getDocument().getRootElement().getAttributeValue(attribute); }
  
  protected Element getRootChild(String child)
    { return getDocument().getRootElement().getChild(child); }
  
  protected List<Element> getRootChildren(String child)
    { 
    return getDocument().getRootElement().getChildren(child);
    }

  
} // class JDOMHandler
