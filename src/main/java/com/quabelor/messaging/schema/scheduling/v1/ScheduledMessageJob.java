package com.quabelor.messaging.schema.scheduling.v1;

/**
 * Record for a scheduled message job, holding an id and a trigger. Its trigger type comes from the
 * v2 namespace and carries a zoneId field, even though this class is in v1.
 */
@org.apache.avro.specific.AvroGenerated
public class ScheduledMessageJob extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  private static final long serialVersionUID = 4962320295964915475L;
  /**
   * The nested trigger schema is declared in namespace v2, which makes it resolve to the v2
   * ScheduleTrigger class. Changing the namespace alone would switch the trigger to a different
   * generated type.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"ScheduledMessageJob\",\"namespace\":\"com.quabelor.messaging.schema.scheduling.v1\",\"fields\":[{\"name\":\"id\",\"type\":\"string\",\"doc\":\"A unique identifier (UUID) for this job\",\"logicalType\":\"uuid\"},{\"name\":\"trigger\",\"type\":{\"type\":\"record\",\"name\":\"ScheduleTrigger\",\"namespace\":\"com.quabelor.messaging.schema.scheduling.v2\",\"fields\":[{\"name\":\"startTime\",\"type\":\"long\",\"doc\":\"Indicates when the trigger’s schedule first comes into affect.\",\"logicalType\":\"timestamp-millis\"},{\"name\":\"endTime\",\"type\":[\"null\",\"long\"],\"doc\":\"Indicates when the trigger’s schedule should no longer be in effect.\",\"logicalType\":\"timestamp-millis\"},{\"name\":\"cron\",\"type\":[\"null\",\"string\"],\"doc\":\"Cron-Expression string made up of seven sub-expressions, that describe individual details of the schedule. These sub-expression are separated with white-space, and represent: Seconds Minutes Hours Day-of-Month Month Day-of-Week Year.\"},{\"name\":\"zoneId\",\"type\":\"string\",\"doc\":\"The ZoneId associated with this trigger.\",\"logicalType\":\"zoneid\"}]}}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  @Deprecated public java.lang.CharSequence id;
  /**
   * Field order in SCHEMA$ is id then trigger, and indexes 0 and 1 in get, put and the builder's
   * flags depend on that order.
   */
  @Deprecated public com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger trigger;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use {@link \#newBuilder()}.
   */
  public ScheduledMessageJob() {}

  /**
   * All-args constructor.
   * @param id A unique identifier (UUID) for this job
   * @param trigger The ScheduleTrigger to be used
   */
  public ScheduledMessageJob(java.lang.CharSequence id, com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger trigger) {
    this.id = id;
    this.trigger = trigger;
  }

  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call.
  public java.lang.Object get(int field$) {
    // Any index outside 0 to 1 throws AvroRuntimeException.
    switch (field$) {
    case 0: return id;
    case 1: return trigger;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  // Used by DatumReader.  Applications should not call.
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    switch (field$) {
    case 0: id = (java.lang.CharSequence)value$; break;
    // The value must be the v2 ScheduleTrigger type, or a ClassCastException is thrown.
    case 1: trigger = (com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'id' field.
   * @return A unique identifier (UUID) for this job
   */
  public java.lang.CharSequence getId() {
    return id;
  }

  /**
   * Sets the value of the 'id' field.
   * A unique identifier (UUID) for this job
   * @param value the value to set.
   */
  public void setId(java.lang.CharSequence value) {
    this.id = value;
  }

  /**
   * Gets the value of the 'trigger' field.
   * @return The ScheduleTrigger to be used
   */
  public com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger getTrigger() {
    return trigger;
  }

  /**
   * Sets the value of the 'trigger' field.
   * The ScheduleTrigger to be used
   * @param value the value to set.
   */
  public void setTrigger(com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger value) {
    this.trigger = value;
  }

  /**
   * Creates a new ScheduledMessageJob RecordBuilder.
   * @return A new ScheduledMessageJob RecordBuilder
   */
  public static com.quabelor.messaging.schema.scheduling.v1.ScheduledMessageJob.Builder newBuilder() {
    return new com.quabelor.messaging.schema.scheduling.v1.ScheduledMessageJob.Builder();
  }

  /**
   * Creates a new ScheduledMessageJob RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new ScheduledMessageJob RecordBuilder
   */
  public static com.quabelor.messaging.schema.scheduling.v1.ScheduledMessageJob.Builder newBuilder(com.quabelor.messaging.schema.scheduling.v1.ScheduledMessageJob.Builder other) {
    return new com.quabelor.messaging.schema.scheduling.v1.ScheduledMessageJob.Builder(other);
  }

  /**
   * Creates a new ScheduledMessageJob RecordBuilder by copying an existing ScheduledMessageJob instance.
   * @param other The existing instance to copy.
   * @return A new ScheduledMessageJob RecordBuilder
   */
  public static com.quabelor.messaging.schema.scheduling.v1.ScheduledMessageJob.Builder newBuilder(com.quabelor.messaging.schema.scheduling.v1.ScheduledMessageJob other) {
    return new com.quabelor.messaging.schema.scheduling.v1.ScheduledMessageJob.Builder(other);
  }

  /**
   * RecordBuilder for ScheduledMessageJob instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<ScheduledMessageJob>
    implements org.apache.avro.data.RecordBuilder<ScheduledMessageJob> {

    private java.lang.CharSequence id;
    private com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger trigger;
    /**
     * At most one of trigger and triggerBuilder is in use at a time. The setters and clear methods
     * null the other one, and build() prefers the builder.
     */
    private com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger.Builder triggerBuilder;

    /** Creates a new Builder */
    private Builder() {
      super(com.quabelor.messaging.schema.scheduling.v1.ScheduledMessageJob.SCHEMA$);
    }

    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    private Builder(com.quabelor.messaging.schema.scheduling.v1.ScheduledMessageJob.Builder other) {
      // Values are deep-copied and a nested builder is rebuilt, not shared, so the two builders
      // can change independently.
      super(other);
      if (isValidValue(fields()[0], other.id)) {
        this.id = data().deepCopy(fields()[0].schema(), other.id);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.trigger)) {
        this.trigger = data().deepCopy(fields()[1].schema(), other.trigger);
        fieldSetFlags()[1] = true;
      }
      if (other.hasTriggerBuilder()) {
        this.triggerBuilder = com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger.newBuilder(other.getTriggerBuilder());
      }
    }

    /**
     * Creates a Builder by copying an existing ScheduledMessageJob instance
     * @param other The existing instance to copy.
     */
    private Builder(com.quabelor.messaging.schema.scheduling.v1.ScheduledMessageJob other) {
            super(com.quabelor.messaging.schema.scheduling.v1.ScheduledMessageJob.SCHEMA$);
      if (isValidValue(fields()[0], other.id)) {
        this.id = data().deepCopy(fields()[0].schema(), other.id);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.trigger)) {
        this.trigger = data().deepCopy(fields()[1].schema(), other.trigger);
        fieldSetFlags()[1] = true;
      }
      // A record has no nested builder, so build() uses the copied trigger value.
      this.triggerBuilder = null;
    }

    /**
      * Gets the value of the 'id' field.
      * A unique identifier (UUID) for this job
      * @return The value.
      */
    public java.lang.CharSequence getId() {
      return id;
    }

    /**
      * Sets the value of the 'id' field.
      * A unique identifier (UUID) for this job
      * @param value The value of 'id'.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ScheduledMessageJob.Builder setId(java.lang.CharSequence value) {
      // A null id fails validation because the schema type is a non-null string. The flag is then
      // left unset.
      validate(fields()[0], value);
      this.id = value;
      fieldSetFlags()[0] = true;
      return this;
    }

    /**
      * Checks whether the 'id' field has been set.
      * A unique identifier (UUID) for this job
      * @return True if the 'id' field has been set, false otherwise.
      */
    public boolean hasId() {
      return fieldSetFlags()[0];
    }


    /**
      * Clears the value of the 'id' field.
      * A unique identifier (UUID) for this job
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ScheduledMessageJob.Builder clearId() {
      id = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'trigger' field.
      * The ScheduleTrigger to be used
      * @return The value.
      */
    public com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger getTrigger() {
      return trigger;
    }

    /**
      * Sets the value of the 'trigger' field.
      * The ScheduleTrigger to be used
      * @param value The value of 'trigger'.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ScheduledMessageJob.Builder setTrigger(com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger value) {
      validate(fields()[1], value);
      // Dropping the nested builder first means the new value is not overridden later by a
      // builder's build().
      this.triggerBuilder = null;
      this.trigger = value;
      fieldSetFlags()[1] = true;
      return this;
    }

    /**
      * Checks whether the 'trigger' field has been set.
      * The ScheduleTrigger to be used
      * @return True if the 'trigger' field has been set, false otherwise.
      */
    public boolean hasTrigger() {
      return fieldSetFlags()[1];
    }

    /**
     * Gets the Builder instance for the 'trigger' field and creates one if it doesn't exist yet.
     * The ScheduleTrigger to be used
     * @return The Builder instance for the 'trigger' field.
     */
    public com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger.Builder getTriggerBuilder() {
      // Creating the builder lazily clears the trigger value through setTriggerBuilder. From then
      // on, build() takes the trigger only from this builder.
      if (triggerBuilder == null) {
        if (hasTrigger()) {
          setTriggerBuilder(com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger.newBuilder(trigger));
        } else {
          setTriggerBuilder(com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger.newBuilder());
        }
      }
      return triggerBuilder;
    }

    /**
     * Sets the Builder instance for the 'trigger' field
     * The ScheduleTrigger to be used
     * @param value The builder instance that must be set.
     * @return This builder.
     */
    public com.quabelor.messaging.schema.scheduling.v1.ScheduledMessageJob.Builder setTriggerBuilder(com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger.Builder value) {
      // Clearing first drops any plain value and resets the flag. If the builder passed in is
      // null, both the value and the builder end up empty.
      clearTrigger();
      triggerBuilder = value;
      return this;
    }

    /**
     * Checks whether the 'trigger' field has an active Builder instance
     * The ScheduleTrigger to be used
     * @return True if the 'trigger' field has an active Builder instance
     */
    public boolean hasTriggerBuilder() {
      return triggerBuilder != null;
    }

    /**
      * Clears the value of the 'trigger' field.
      * The ScheduleTrigger to be used
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ScheduledMessageJob.Builder clearTrigger() {
      trigger = null;
      triggerBuilder = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    @Override
    public ScheduledMessageJob build() {
      try {
        ScheduledMessageJob record = new ScheduledMessageJob();
        record.id = fieldSetFlags()[0] ? this.id : (java.lang.CharSequence) defaultValue(fields()[0]);
        if (triggerBuilder != null) {
          record.trigger = this.triggerBuilder.build();
        } else {
          record.trigger = fieldSetFlags()[1] ? this.trigger : (com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger) defaultValue(fields()[1]);
        }
        return record;
      } catch (Exception e) {
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }

  /**
   * Java serialization goes through Avro binary encoding with this schema. Readers must use the
   * same field layout.
   */
  private static final org.apache.avro.io.DatumWriter
    WRITER$ = new org.apache.avro.specific.SpecificDatumWriter(SCHEMA$);

  @Override public void writeExternal(java.io.ObjectOutput out)
    throws java.io.IOException {
    WRITER$.write(this, org.apache.avro.specific.SpecificData
                  .getEncoder(out));
  }

  private static final org.apache.avro.io.DatumReader
    READER$ = new org.apache.avro.specific.SpecificDatumReader(SCHEMA$);

  @Override public void readExternal(java.io.ObjectInput in)
    throws java.io.IOException {
    READER$.read(this, org.apache.avro.specific.SpecificData
                 .getDecoder(in));
  }

}
