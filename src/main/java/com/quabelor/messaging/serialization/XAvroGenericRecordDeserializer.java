package com.quabelor.messaging.serialization;

import com.quabelor.messaging.schema.IgnoredXAvroGenericRecord;
import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Set;

import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;
import org.apache.kafka.common.errors.SerializationException;

/**
 * A helper that deserializes raw Kafka Avro bytes into a GenericRecord wrapped in its
 * XAvroGenericRecord class. The schema of the incoming Avro bytes
 * must always match the schema used by the GenericRecord. It will be assumed that the same Avro schema
 * used to serialize the GenericRecord was used to describe it.
 *
 * Behind the scenes, this deserializer is just a helper to {@link XAvroDeserializer}.
 */
final class XAvroGenericRecordDeserializer
{
    /**
     * Both deserializers are shared static instances; each call builds its own reader and decoder,
     * so no per-message state is kept here.
     */
    private static final XAvroDeserializer<GenericRecord> DESERIALIZER =
            XAvroDeserializer.newGenericRecordDeserializer();

    private static final XAvroDeserializer<GenericRecord> FILTERED_DESERIALIZER =
            XAvroDeserializer.newFilteringGenericRecordDeserializer();

    private XAvroGenericRecordDeserializer()
    {
    }

    static XAvroGenericRecord deserialize(String topic, byte[] data)
    {
        return instantiateXAvroGenericRecord(DESERIALIZER.deserialize(topic, data));
    }

    static XAvroGenericRecord deserialize(String topic, byte[] data, Set<String> whitelist, Set<String> blacklist)
    {
        GenericRecord record = FILTERED_DESERIALIZER.deserialize(topic, data, whitelist, blacklist);

        // A filtered-out message comes back as an ignored placeholder record, which has no
        // matching wrapper class, so it is wrapped directly instead of via reflection.
        if (record instanceof IgnoredXAvroGenericRecord.IgnoredGenericRecord)
        {
            // noinspection TestOnlyProblems
            return new IgnoredXAvroGenericRecord(record);
        }
        else
        {
            return instantiateXAvroGenericRecord(record);
        }
    }

    /**
     * The full schema name (namespace plus name) must equal the fully qualified name of a wrapper
     * class with a constructor taking a GenericRecord.
     */
    @SuppressWarnings("unchecked")
    static XAvroGenericRecord instantiateXAvroGenericRecord(@NonNull GenericRecord record)
    {
        // Determine what XAvroGenericRecord we need to construct using the specific record's full schema name.
        String schemaName = record.getSchema().getFullName();

        // Get the XAvroGenericRecord's constructor; something along the lines of
        // public MyGenericRecord(GenericRecord record), and call it.
        try
        {
            Class<? extends XAvroGenericRecord> clazz =
                    (Class<? extends XAvroGenericRecord>) Class.forName(schemaName);
            // getDeclaredConstructor also finds non-public constructors; calling one that is not
            // accessible fails with IllegalAccessException.
            Constructor<? extends XAvroGenericRecord> constructor =
                    clazz.getDeclaredConstructor(GenericRecord.class);
            return constructor.newInstance(record);
        }
        catch (ClassNotFoundException e)
        {
            throw new SerializationException(
                    "Could not find a class implementing the schema " + schemaName, e);
        }
        catch (NoSuchMethodException e)
        {
            throw new SerializationException(String.format("Class %s does not implement a public " +
                    "constructor accepting a GenericRecord", schemaName), e);
        }
        catch (IllegalAccessException | InstantiationException | InvocationTargetException e)
        {
            throw new SerializationException(String.format("Failed to call %s's public " +
                    "constructor with a GenericRecord argument", schemaName), e);
        }
    }
}
