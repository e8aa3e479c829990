package com.quabelor.messaging.serialization;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.util.Utf8;

/**
 * Builds a record of any schema with every field set, in the types that Avro's decoder yields,
 * taking the last branch of each union and the last symbol of each enum.
 */
public final class SampleRecords {

    private static final String ID = "123e4567-e89b-12d3-a456-426614174000";

    private SampleRecords() {
    }

    public static Object sample(Schema schema) {
        return sample(schema, "");
    }

    /**
     * Strings hold a UUID, which the records read back from string fields as well, except
     * "properties", which holds a JSON object.
     */
    private static Object sample(Schema schema, String field) {
        // The logical type is checked before the switch, so a string field marked uuid gets a
        // java.util.UUID rather than a Utf8.
        if (schema.getLogicalType() != null && schema.getLogicalType().getName().startsWith("uuid")) {
            return UUID.fromString("123e4567-e89b-12d3-a456-426614174000");
        }
        switch (schema.getType()) {
            case RECORD:
                GenericData.Record record = new GenericData.Record(schema);
                schema.getFields().forEach(f -> record.put(f.name(), sample(f.schema(), f.name())));
                return record;
            case UNION:
                List<Schema> types = schema.getTypes();
                // Only the last branch is sampled: a union ending in a type yields that type, and
                // a union ending in null yields null through the default case.
                return sample(types.get(types.size() - 1), field);
            case ENUM:
                return new GenericData.EnumSymbol(schema, schema.getEnumSymbols().get(schema.getEnumSymbols().size() - 1));
            case ARRAY:
                // Elements and map values are sampled with no field name, so their strings hold
                // the UUID even inside "properties".
                return new GenericData.Array<>(schema, List.of(sample(schema.getElementType())));
            case MAP:
                return Map.of(new Utf8("key"), sample(schema.getValueType()));
            case STRING:
                return new Utf8(field.equals("properties") ? "{\"key\":\"value\"}" : ID);
            case BYTES:
                return ByteBuffer.wrap(new byte[] {1, 2, 3});
            case INT:
                return 7;
            case LONG:
                return 1600000000000L;
            case BOOLEAN:
                return true;
            case DOUBLE:
                return 1.5;
            case FLOAT:
                return 2.5f;
            // NULL and FIXED land here and yield null.
            default:
                return null;
        }
    }
}
