/*
 * Defines the Avro logical type "uuidBytes", which places a UUID over a bytes field. It also gives
 * a Conversion between such fields and java.util.UUID using the project's UUID serializer helpers.
 * The type is its own factory and exists as one shared instance.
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

public class UUIDBytesAvroType extends LogicalType implements LogicalTypes.LogicalTypeFactory {

  private static final String NAME = "uuidBytes";

  // IODH effective Java
  private static class Singleton {

    /**
     * Created when Singleton is first touched by getInstance; class initialization makes this lazy
     * and run once across threads.
     */
    static final UUIDBytesAvroType INSTANCE = new UUIDBytesAvroType();
  }

  public static UUIDBytesAvroType getInstance() {
    return Singleton.INSTANCE;
  }

  private UUIDBytesAvroType() {
    super(NAME);
  }

  @Override
  public LogicalType fromSchema(Schema schema) {
    // Every schema gets the same shared instance.
    return this;
  }

  public void validate(Schema schema) {

    super.validate(schema);
    // Runs after Avro's base checks, so a string schema tagged uuidBytes fails with
    // IllegalArgumentException.
    if (schema.getType() != Schema.Type.BYTES) {
      throw new IllegalArgumentException(
          NAME + " can only be used with an underlying 'bytes' primitive type");
    }
  }

  public static class UUIDBytesConversion extends Conversion<UUID> {

    public Class<UUID> getConvertedType() {
      return UUID.class;
    }

    public Schema getRecommendedSchema() {
      return UUIDBytesAvroType.getInstance().addToSchema(Schema.create(Schema.Type.BYTES));
    }

    public String getLogicalTypeName() {
      return NAME;
    }

    @Override
    public UUID fromBytes(ByteBuffer value, Schema schema, LogicalType type) {
      // ByteBuffer.array() needs an array-backed, writable buffer and throws otherwise.
      return UUIDDeserializer.getUUIDFromBytes(value.array());
    }

    @Override
    public ByteBuffer toBytes(UUID value, Schema schema, LogicalType type) {
      return ByteBuffer.wrap(UUIDSerializer.getBytesFromUUID(value));
    }
  }


}
