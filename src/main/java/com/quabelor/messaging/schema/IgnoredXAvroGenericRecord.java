/*
 * Wraps a GenericRecord as an XAvroGenericRecord whose JSON form hides every field: toAvroJson
 * gives only the schema name with a FILTERED BY WHITE OR BLACKLIST marker. Given just a schema, it
 * builds a nested IgnoredGenericRecord placeholder that keeps the schema and throws
 * UnsupportedOperationException on any field read or write, by name or index.
 */
package com.quabelor.messaging.schema;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericRecord;

public class IgnoredXAvroGenericRecord implements XAvroGenericRecord {

    private final GenericRecord record;

    public IgnoredXAvroGenericRecord(GenericRecord record) {
        this.record = record;
    }

    public IgnoredXAvroGenericRecord(Schema schema) {
        this(new IgnoredGenericRecord(schema));
    }

    /**
     * Overrides the interface default, which looks the schema up by class name, so the wrapped
     * record's own schema is returned.
     */
    @Override
    public Schema getSchema() {
        return record.getSchema();
    }

    @Override
    public GenericRecord getGenericRecord() {
        return record;
    }

    @Override
    public String toAvroJson(boolean pretty) {
        // The pretty flag is ignored; a schema named Alert gives {"Alert": "FILTERED BY WHITE OR
        // BLACKLIST"}.
        return String.format("{\"%s\": \"FILTERED BY WHITE OR BLACKLIST\"}", getSchema().getName());
    }

    public static class IgnoredGenericRecord implements GenericRecord {
        private final Schema schema;

        public IgnoredGenericRecord(Schema schema) {
            this.schema = schema;
        }

        @Override
        public void put(String key, Object v) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object get(String key) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void put(int i, Object v) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object get(int i) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Schema getSchema() {
            return schema;
        }

    }
}
