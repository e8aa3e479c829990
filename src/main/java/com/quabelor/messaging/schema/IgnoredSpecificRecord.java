/*
 * Avro SpecificRecord that carries only a schema; any field read or write by index throws
 * UnsupportedOperationException.
 */
package com.quabelor.messaging.schema;

import lombok.NonNull;

import org.apache.avro.Schema;
import org.apache.avro.specific.SpecificRecord;

public class IgnoredSpecificRecord implements SpecificRecord {

    private final Schema schema;

    public IgnoredSpecificRecord(@NonNull Schema schema) {
        this.schema = schema;
    }

    @Override
    public void put(int i, Object v) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object get(int i) {
        throw new UnsupportedOperationException();
    }

    @NonNull
    @Override
    public Schema getSchema() {
        return schema;
    }
}
