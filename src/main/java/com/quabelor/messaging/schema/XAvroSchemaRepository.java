package com.quabelor.messaging.schema;

import com.quabelor.messaging.exception.XAvroSchemaException;
import com.quabelor.messaging.serialization.UUIDBytesAvroType;
import com.quabelor.messaging.serialization.UUIDv1BytesAvroType;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import lombok.NonNull;

import org.apache.avro.LogicalTypes;
import org.apache.avro.Schema;
import org.apache.avro.SchemaParseException;
import org.apache.avro.generic.GenericData;

/**
 * Process-wide cache of parsed Avro schemas, loaded per topic file on first request.
 */
public class XAvroSchemaRepository {

    private static final String SCHEMA_DIR = "avro/";

    static {
        // These registrations run once, on first use of this class, before any schema with these
        // logical types is parsed.
        LogicalTypes.register("uuidBytes", UUIDBytesAvroType.getInstance());
        GenericData.get().addLogicalTypeConversion(new UUIDBytesAvroType.UUIDBytesConversion());

        LogicalTypes.register("uuidV1Bytes", UUIDv1BytesAvroType.getInstance());
        GenericData.get().addLogicalTypeConversion(new UUIDv1BytesAvroType.UUIDv1BytesConversion());
    }

    /**
     * Schema.Parser is not thread-safe; every access goes through synchronized (parser).
     */
    private final Schema.Parser parser = new Schema.Parser();

    private static class Singleton {
        static final XAvroSchemaRepository INSTANCE = new XAvroSchemaRepository();
    }

    public static XAvroSchemaRepository getInstance() {
        return Singleton.INSTANCE;
    }

    private XAvroSchemaRepository() {
    }

    /**
     * Get an xAvro schema from a given POJO
     *
     * @param recordType
     *            The POJO type whose schema should be returned
     * @return a non-null schema
     *
     * @throws XAvroSchemaException
     *             For any failure loading or parsing the schema
     */
    @NonNull
    public Schema getSchema(Class<? extends XAvroGenericRecord> recordType) {
        return getSchemaByClassName(recordType.getCanonicalName());
    }

    /**
     * Get an xAvro schema for a given fully-qualified record type
     *
     * @param className The fully-qualified name of the record type...
     * @throws XAvroSchemaException
     *             For any failure loading or parsing the schema
     */
    @NonNull
    public Schema getSchemaByClassName(String className) {

        // We'll load the schema on demand for any given class.
        // If a schema is not found for any given class, we'll throw an exception.

        synchronized (parser) {
            // On a miss the whole topic file is parsed, which registers every type it defines, so
            // later lookups for its sibling types hit the cache.
            try {
                Schema found = parser.getTypes().get(className);
                if (found == null) {
                    loadAndParseSchemaByClassName(className);
                    found = parser.getTypes().get(className);
                }
                if (found == null) {
                    // This can only happen if the class name can be mapped to
                    // an available schema but the schema doesn't contain the
                    // type name as a symbol. In other words, a class was named
                    // incorrectly...
                    throw new XAvroSchemaException("No schema is defined for class " + className);
                }
                return found;
            } catch (IOException ioe) {
                // Schema file not found or unreadable
                throw new UncheckedIOException("Unable to load schema for " + className, ioe);
            } catch (SchemaParseException spe) {
                throw new XAvroSchemaException("Parse error loading schema " + className, spe);
            }
        }

    }

    private static String getTopicFromClassName(String className) {
        String[] parts = className.split("\\.");
        // Requires at least seven dot-separated parts under the package prefix, e.g.
        // com.quabelor.messaging.schema.alerts.v1.Alert gives topic "alerts".
        if (parts.length < 7 || !className.startsWith("com.quabelor.messaging.schema.")) {
            throw new XAvroSchemaException(className + " does not appear to be a valid record type: " +
                    "unable to determine topic from class name. (Should match 'com.quabelor.messaging.schema.<topic>.<version>.<RecordType>'");
        }
        return parts[4];
    }

    private void loadAndParseSchemaByClassName(String className) throws IOException {

        // Figure out the topic name from the class name
        String topic = getTopicFromClassName(className);
        // Every record of a topic must be defined in that one file, e.g. avro/alerts.avsc.
        String filePath = SCHEMA_DIR + topic + ".avsc";

        // Get the file as a resource and parse
        try (InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(filePath)) {
            if (stream == null) {
                throw new FileNotFoundException("Unable to load schema file " + filePath);
            }
            // A file redefining a name the parser already holds throws SchemaParseException, which
            // the caller rethrows as XAvroSchemaException.
            parser.parse(stream);
        }

    }

}
