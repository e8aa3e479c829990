/*
 * Shared base for the console formatters and writer. It holds the tab and line separators and
 * turns the "schema" property into an Avro Schema, looked up by class name in the shared
 * repository. It returns null when the property is missing or the single named schema is not
 * found, so callers fall back to handling by topic.
 */
package com.quabelor.messaging.console;

import com.quabelor.messaging.schema.XAvroSchemaRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.avro.Schema;

class XAvroConsole {
    static final String KEY_SEPARATOR = "\t";
    static final String LINE_SEPARATOR = System.lineSeparator();
    
    Schema getSchemaFromProperties(Properties props) {
        if (props != null && props.containsKey("schema")) {
            final String schemaName = props.getProperty("schema");

            // allow comma delimited string of possible schemas which creates a union
            if (schemaName.contains(",")) {
                // Parts are not trimmed, so "A, B" looks up " B". The union keeps the listed
                // order.
                final String[] schemaNames = schemaName.split(",");
                final List<Schema> schemas = new ArrayList<>();

                for (final String schemaNamePart : schemaNames) {
                    schemas.add(XAvroSchemaRepository.getInstance().getSchemaByClassName(schemaNamePart));
                }

                return Schema.createUnion(schemas);
            } else {
                final Schema schema = XAvroSchemaRepository.getInstance().getSchemaByClassName(schemaName);

                if (schema != null)
                    return schema;
            }
        }

        return null;
    }
}
