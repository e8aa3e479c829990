/*
 * Declares the "uuidV1Bytes" logical type for bytes fields, kept as a lazily created shared
 * instance that is also its own factory. A Conversion maps those bytes to UUID and back, checking
 * the UUID version in both directions.
 */
package com.quabelor.messaging.serialization;

import com.quabelor.messaging.kafka.common.serialization.UUIDDeserializer;
import com.quabelor.messaging.kafka.common.serialization.UUIDSerializer;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.apache.avro.Conversion;
import org.apache.avro.LogicalType;
import org.apache.avro.LogicalTypes;
import org.apache.avro.Schema;

/**
 * <p>Registers a logicaltype of uuidV1Bytes for avro; only version 1 UUIDs are accepted. </p>
 */
public class UUIDv1BytesAvroType extends LogicalType implements LogicalTypes.LogicalTypeFactory {

  private static final String NAME = "uuidV1Bytes";

  private static class Singleton {

    /**
     * Holder idiom: built on the first getInstance call, once, by class initialization.
     */
    static final UUIDv1BytesAvroType INSTANCE = new UUIDv1BytesAvroType();
  }

  public static UUIDv1BytesAvroType getInstance() {
    return UUIDv1BytesAvroType.Singleton.INSTANCE;
  }

  private UUIDv1BytesAvroType() {
    super(NAME);
  }

  @Override
  public LogicalType fromSchema(Schema schema) {
    // Returns the shared instance whatever the schema.
    return this;
  }

  public void validate(Schema schema) {

    super.validate(schema);
    // Base validation runs first, so a string schema tagged uuidV1Bytes is rejected here with
    // IllegalArgumentException.
    if (schema.getType() != Schema.Type.BYTES) {
      throw new IllegalArgumentException(
          NAME + " can only be used with an underlying 'bytes' primitive type");
    }
  }

  public static class UUIDv1BytesConversion extends Conversion<UUID> {

    public UUIDv1BytesConversion() {
    }

    public Class<UUID> getConvertedType() {
      return UUID.class;
    }

    public Schema getRecommendedSchema() {
      // A plain bytes schema tagged with this logical type.
      return UUIDv1BytesAvroType.getInstance().addToSchema(Schema.create(Schema.Type.BYTES));
    }

    public String getLogicalTypeName() {
      return NAME;
    }

    @Override
    public UUID fromBytes(ByteBuffer value, Schema schema, LogicalType type) {
      // The bytes are decoded fully before the check, so a version 4 UUID decodes and then fails
      // with IllegalArgumentException naming it.
      UUID validUUID = UUIDDeserializer.getUUIDFromBytes(value.array());

      if (validUUID.version() != 1) {
        throw new IllegalArgumentException(String.format("UUID %s is not a valid v1 UUID", validUUID.toString()));
      } else {
        return validUUID;
      }
    }

    @Override
    public ByteBuffer toBytes(UUID value, Schema schema, LogicalType type) {

      // Checked before serializing, so no bytes are made for a non-v1 value; UUID.randomUUID() has
      // version 4 and throws here.
      if (value.version() != 1) {
        throw new IllegalArgumentException(String.format("UUID %s is not a valid v1 UUID", value.toString()));
      }

      return ByteBuffer.wrap(UUIDSerializer.getBytesFromUUID(value));
    }
  }

}
