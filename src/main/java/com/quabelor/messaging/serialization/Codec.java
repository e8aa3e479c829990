/*
 * Static entry point that groups Avro serialization into Generic and Specific variants. Each
 * method only forwards to the matching XAvro serializer or deserializer class. Topics may be given
 * as a String name or an XAvroTopicSchema, and deserialize overloads can pass a whitelist and
 * blacklist of schema names through.
 */
package com.quabelor.messaging.serialization;

import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.XAvroTopicSchema;

import java.util.Set;

import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.specific.SpecificRecord;

public final class Codec {

  /**
   * Private constructors here and in the nested classes stop instantiation, so calls are made
   * statically, as in Codec.Avro.Generic.serialize(topic, record).
   */
  private Codec() {
  }

  public static class Avro {

    private Avro() {
    }

    public static class Generic {

      private Generic() {
      }

      public static byte[] serialize(@NonNull String topic, @NonNull XAvroGenericRecord record) {
        return XAvroGenericRecordSerializer.serialize(topic, record);
      }

      public static byte[] serialize(@NonNull XAvroTopicSchema topic, @NonNull XAvroGenericRecord record) {
        return XAvroGenericRecordSerializer.serialize(topic, record);
      }

      public static byte[] serialize(@NonNull String topic, @NonNull GenericRecord record) {
        return XAvroGenericRecordSerializer.serialize(topic, record);
      }

      public static byte[] serialize(@NonNull XAvroTopicSchema topic, @NonNull GenericRecord record) {
        return XAvroGenericRecordSerializer.serialize(topic, record);
      }

      public static XAvroGenericRecord deserialize(@NonNull String topic, @NonNull byte[] data) {
        return XAvroGenericRecordDeserializer.deserialize(topic, data);
      }

      public static XAvroGenericRecord deserialize(@NonNull String topic, @NonNull byte[] data, Set<String> whitelist, Set<String> blacklist) {
        return XAvroGenericRecordDeserializer.deserialize(topic, data, whitelist, blacklist);
      }

      /**
       * Turns an already decoded GenericRecord into an XAvroGenericRecord without reading any
       * bytes.
       */
      public static XAvroGenericRecord instantiateXAvroGenericRecord(@NonNull GenericRecord record) {
        return XAvroGenericRecordDeserializer.instantiateXAvroGenericRecord(record);
      }
    }

    public static class Specific {

      private Specific() {
      }

      public static byte[] serialize(@NonNull String topic, @NonNull SpecificRecord record) {
        return XAvroSpecificRecordSerializer.serialize(topic, record);
      }

      /**
       * T is inferred from the caller's target type.
       */
      public static <T extends SpecificRecord> T deserialize(@NonNull String topic, @NonNull byte[] data) {
        return XAvroSpecificRecordDeserializer.deserialize(topic, data);
      }

      public static <T extends SpecificRecord> T deserialize(@NonNull String topic, @NonNull byte[] data, Set<String> whitelist, Set<String> blacklist) {
        return XAvroSpecificRecordDeserializer.deserialize(topic, data, whitelist, blacklist);
      }
    }
  }
}
