package com.quabelor.messaging.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.XAvroTopicSchema;
import com.quabelor.messaging.schema.audits.v2.PersonReference;
import com.quabelor.messaging.schema.audits.v2.Trace;

import java.util.UUID;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.specific.SpecificData;
import org.apache.avro.specific.SpecificRecord;
import org.apache.kafka.common.errors.SerializationException;
import org.junit.jupiter.api.Test;

class CodecTest {

    @Test
    void everyRegistrationLoadsAndRoundTrips() {
        int checked = 0;
        for (XAvroTopicSchema topic : XAvroTopicSchema.values()) {
            for (int index = 0; index < 60; index++) {
                Schema writer = topic.getWriterSchema(index);
                if (writer == null) {
                    continue;
                }
                String where = topic + " index " + index + " " + writer.getFullName();
                GenericRecord sample = (GenericRecord) SampleRecords.sample(writer);
                if (topic.isXAvroGenericRecordTopic()) {
                    XAvroGenericRecord record = Codec.Avro.Generic.instantiateXAvroGenericRecord(sample);
                    byte[] bytes = Codec.Avro.Generic.serialize(topic.getTopicName(), record);
                    XAvroGenericRecord back = Codec.Avro.Generic.deserialize(topic.getTopicName() + "-eu", bytes);
                    assertEquals(record.getClass(), back.getClass(), where);
                    assertEquals(record.toAvroJson(), back.toAvroJson(), where);
                } else {
                    SpecificRecord record = (SpecificRecord) SpecificData.get().deepCopy(writer, sample);
                    byte[] bytes = Codec.Avro.Specific.serialize(topic.getTopicName(), record);
                    SpecificRecord back = Codec.Avro.Specific.deserialize(topic.getTopicName(), bytes);
                    assertEquals(topic.getReaderSchema(index), back.getSchema(), where);
                    if (writer.equals(topic.getReaderSchema(index))) {
                        assertEquals(record, back, where);
                    }
                }
                checked++;
            }
        }
        assertEquals(167, checked);
    }

    @Test
    void jsonMapperRoundTripShowsUuidsAsStrings() throws Exception {
        UUID id = UUID.randomUUID();
        Trace trace = new Trace(id, "payload");
        String json = trace.toAvroJson();
        assertTrue(json.contains("\"" + id + "\""), json);

        Trace back = (Trace) XAvroGenericRecord.fromAvroJson(json);
        assertEquals(id, back.getId());
        assertEquals("payload", back.getPayload());

        byte[] bytes = XAvroJsonMapper.jsonToByteArrayForTopic(json, "audits");
        assertEquals(json, XAvroJsonMapper.byteArrayToJson(bytes, "audits", false));
        assertEquals(id, ((Trace) Codec.Avro.Generic.deserialize("audits", bytes)).getId());
    }

    @Test
    void codecRejectsUnknownTopicsIndexesAndUnregisteredRecords() {
        Trace trace = new Trace(UUID.randomUUID(), "p");
        assertThrows(IllegalArgumentException.class, () -> Codec.Avro.Generic.serialize("nosuchtopic", trace));
        // a PersonReference is a nested type, never registered on its own
        assertThrows(SerializationException.class,
                () -> Codec.Avro.Generic.serialize("audits", new PersonReference(UUID.randomUUID())));
        // index 2 is not registered in audits
        assertThrows(SerializationException.class, () -> Codec.Avro.Generic.deserialize("audits", new byte[] {4}));
        assertThrows(SerializationException.class,
                () -> Codec.Avro.Generic.deserialize("nosuchtopic", trace.toAvroBinary(XAvroTopicSchema.AUDITS)));
    }
}
