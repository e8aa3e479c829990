package com.quabelor.qless.serializer;

import com.thoughtworks.xstream.XStream;

/**
 * Default implementation of {@link QlessSerializer} based on XStream.
 */
public class DefaultQlessXmlSerializer implements QlessSerializer<Object> {

    /** The xstream. */
    private final XStream xstream;

    /**
     * Instantiates a new default qless xml serializer.
     */
    public DefaultQlessXmlSerializer() {
        // Reading any class outside the wildcard patterns below fails in XStream; payload classes
        // in other packages must be added to that list.
        xstream = new XStream();
        // XStream 1.4.18+ only reads JDK basics by default; job payloads are the product's own classes.
        xstream.allowTypesByWildcard(new String[] { "com.quabelor.**", "com.mitebex.**" });
    }

    @Override
    public String serialize(Object object) {
        return Compressor.compress(xstream.toXML(object));
    }

    @Override
    public Object deserialize(String bytes) {
        // Reverses serialize(): Base64 decode and inflate first, then parse the XML.
        return xstream.fromXML(Compressor.decompress(bytes));
    }
}
