package com.mitebex.foundation.interpreter.invoqscript.script;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptDocumentException;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 This class represent a script document along with the associated parsing logic in XML format.
 */

public class ScriptDocument extends FoundationObject {
    
    public final static String DOC_ROOT = "invoqscript";
    
    public final static String DOC_IDENT = "identification";
    
    public final static String DOC_DESC = "description";
    
    public final static String DOC_SCRIPT = "script";
    
    public final static String DOC_IMPORTS = "imports";
    
    public final static String DOC_IMPORT = "import";
    
    public final static String BYTE_ENCODE = "UTF-8";
    
    private Element docRoot = new Element(DOC_ROOT);
    
    private Element docIdent = new Element(DOC_IDENT);
    
    private Element docScript = new Element(DOC_SCRIPT);
    
    private Element docImports = new Element(DOC_IMPORTS);
    
    /**
     * New instance of a this object. this constructor will invoke the building of the document.
     */
    public ScriptDocument() {
        initialize();
    }
    
    /**
     * build the script document based on the predefined element
     */
    private void initialize() {
        // Placeholder elements keep the getters non-null for a document whose content has not been
        // set yet.
        getDocRoot().addContent(getDocIdent());
        getDocRoot().addContent(getDocScript());
        getDocRoot().addContent(getDocImports());
    }
    
    /**
     * set the document XML content from the script XML string.
     *
     * @param apxmlStr The script in XML string format
     * @throws FailedToParseScriptDocumentException when document cannot be properly parsed
     */
    public void setContent(String apxmlStr) throws FailedToParseScriptDocumentException {
        try {
            // The string is encoded as UTF-8 explicitly so that the parser does not depend on the
            // platform charset.
            ByteArrayInputStream input = new ByteArrayInputStream(apxmlStr.getBytes(BYTE_ENCODE));
            //build document
            SAXBuilder saxBuilder = new SAXBuilder();
            // do not resolve external entities or DTDs
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = saxBuilder.build(input);
            //get root
            setDocRoot(doc.getRootElement());
            // The root name is compared without regard to case, but child lookups by getChild are
            // case-sensitive.
            if (!getDocRoot().getName().equalsIgnoreCase(DOC_ROOT)) {
                throw new FailedToParseScriptDocumentException(logString(LogMessages.SCRIPT_INVALID_ROOT_ERROR, DOC_ROOT));
            }
            
            setDocIdent(getDocRoot().getChild(DOC_IDENT));
            verifyElement(getDocIdent(), logString(LogMessages.SCRIPT_MISSING_IDENTIFICATION_ERROR));
            
            setDocScript(getDocRoot().getChild(DOC_SCRIPT));
            // The imports element is optional and may be null; getImportedClasses allows for that.
            setDocImports(getDocRoot().getChild(DOC_IMPORTS));
            verifyScript(getDocScript(), logString(LogMessages.SCRIPT_MISSING_SCRIPT_ERROR));
            
        } catch (Exception ex) {
            throw new FailedToParseScriptDocumentException(logString(LogMessages.SCRIPT_INVALID_DOCUEMNT_ERROR));
        }
    }
    
    /**
     * A simple helper method to extract the identification attributes of the script.
     *
     * @return Hashtable with the attributes as the Key.
     */
    Hashtable<String, String> getIdentifier() {
        Hashtable<String, String> identifiers = new Hashtable<String, String>();
        List<Attribute> attributes = getDocIdent().getAttributes();
        if (attributes != null) {
            Iterator<Attribute> iterator = attributes.iterator();
            while (iterator.hasNext()) {
                Attribute attr = iterator.next();
                
                // Attribute names are lowercased so lookups work regardless of case. If two
                // attributes differ only in case, the later one wins.
                identifiers.put(attr.getName().toLowerCase(), attr.getValue());
                
            }
        }
        return identifiers;
    }
    
    /**
     * A simple method to get the description of the document.
     *
     * @return String description of the document.
     */
    String getDescription() {
        String description = "";
        if (getDocIdent() != null && getDocIdent().getChild(DOC_DESC) != null) {
            // The description is trimmed; it is an empty string when absent, never null.
            description = docIdent.getChildTextTrim(DOC_DESC);
        }
        return description;
        
    }
    
    /**
     * A simple method to extract all imported classes in a document.
     *
     * @return List of String representing the imported classes.
     */
    List<String> getImportedClasses() {
        List<String> iClasses = new ArrayList<String>();
        
        List<Element> children = null;
        if (getDocImports() != null) {
            List<Element> l = getDocImports().getChildren();
            children = l;
        }
        if (children != null) {
            for (Element thisChild : children) {
                // Only children named import, in any case, are kept. Their text is not trimmed, so
                // surrounding whitespace is kept.
                if (thisChild.getName().equalsIgnoreCase(DOC_IMPORT)) {
                    iClasses.add(thisChild.getText());
                }
            }
        }
        
        return iClasses;
    }
    
    /**
     * a helper method to extract the script program. All the extracted scripts will be store into an array.
     *
     * @return Array list of extracted script.
     */
    ArrayList<String> getScript() {
        // getValue joins all descendant text, including text in nested elements.
        String scriptData = getDocScript().getValue();
        ScriptUtility utility = new ScriptUtility();
        
        return utility.scriptStringToArray(scriptData);
    }
    
    /**
     * A simple validator for script and none script element.
     *
     * @param element - Element contain the document to be validated.
     * @param msg - String message to be used if the validation fails.
     * @throws IOException - script format error
     */
    private void verifyElement(Element element, String msg) throws IOException {
        if (element == null) {
            /* Always generate an IOException here! */
            throw new IOException(logString(LogMessages.SCRIPT_XML_ERROR, msg));
        }
    }
    
    /**
     * A simple validator for script.
     *
     * @param element - Element contain the document to be validated.
     * @param msg - String message to be used if the validation fails.
     * @throws IOException - script format error
     */
    private void verifyScript(Element element, String msg) throws IOException {
        if (element == null) {
            /* Always generate an IOException here! */
            throw new IOException(logString(LogMessages.SCRIPT_XML_ERROR, msg));
        }
        // Only an empty direct text is rejected. Whitespace-only text passes this check, and so
        // does text held only in child elements, which fails this check but still counts under
        // getValue.
        if (element.getText().length() == 0) {
            throw new IOException(logString(LogMessages.SCRIPT_XML_ERROR, msg));
        }
    }
    
    /**
     * A simple helper method to get the XML output format.
     *
     * @param prettyFormat - boolean for pretty xml format
     * @return XMLOutputter object for the external XML presentation.
     */
    protected XMLOutputter getXMLOutputter(boolean prettyFormat) {
        Format format = Format.getCompactFormat();
        if (prettyFormat) {
            format = Format.getPrettyFormat();
            format.setIndent("  ");
        }
        
        return new XMLOutputter(format);
    }
    
    /**
     * A simple document stringifier.
     *
     * @return String for document represent in XML format.
     */
    @Override
    public String toString() {
        // Renders the current root, which is the placeholder tree until setContent succeeds.
        return getXMLOutputter(true).outputString(docRoot);
    }
    
    /**
     * A simple getter to return the identification element of this object
     *
     * @return An Element object reprenting the identification element of this object
     */
    private Element getDocIdent() {
        return docIdent;
    }
    
    /**
     * A simple setter to set the identification element of this object
     *
     * @param docIdent An Element object reprenting the identification element of this object
     */
    private void setDocIdent(Element docIdent) {
        this.docIdent = docIdent;
    }
    
    /**
     * a simple getter to get the imports part of the document object.
     *
     * @return the imports element of this object.
     */
    private Element getDocImports() {
        return docImports;
    }
    
    /**
     * a simple setter to set the imports element of this object
     *
     * @param docImports Element object representing the imports of this object.
     */
    private void setDocImports(Element docImports) {
        this.docImports = docImports;
    }
    
    /**
     * A simple getter to return the root of the XML document of this object
     *
     * @return An Element object reprenting the root of the XML document of this object
     */
    private Element getDocRoot() {
        return docRoot;
    }
    
    /**
     * A simple setter to set the root of the XML document of this object
     *
     * @param docRoot Element object reprenting the root of the XML document of this object
     */
    private void setDocRoot(Element docRoot) {
        this.docRoot = docRoot;
    }
    
    /**
     * A simple getter to return the script element of this object
     *
     * @return An Element object reprenting the script element of this object
     */
    private Element getDocScript() {
        return docScript;
    }
    
    /**
     * A simple setter to set the script element of this object
     *
     * @param docScript An Element object reprenting the script element of this object
     */
    private void setDocScript(Element docScript) {
        this.docScript = docScript;
    }
    
}
