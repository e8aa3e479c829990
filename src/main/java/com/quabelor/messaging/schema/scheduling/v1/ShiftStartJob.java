package com.quabelor.messaging.schema.scheduling.v1;

/**
 * Avro record for a job that starts a shift. It holds a job id, the trigger that schedules it and
 * a reference to the shift. Field order here matches the schema and the index switches in get and
 * put.
 */
@org.apache.avro.specific.AvroGenerated
public class ShiftStartJob extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  private static final long serialVersionUID = -2320688931696699087L;
  /**
   * The schema is parsed once when the class loads, and every reader, writer and builder of this
   * class shares it. The nested ScheduleTrigger here is declared in the v1 namespace and has no
   * zoneId field, unlike the trigger used by SimpleJob.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"ShiftStartJob\",\"namespace\":\"com.quabelor.messaging.schema.scheduling.v1\",\"fields\":[{\"name\":\"id\",\"type\":\"string\",\"doc\":\"A unique identifier (UUID) for this job\",\"logicalType\":\"uuid\"},{\"name\":\"trigger\",\"type\":{\"type\":\"record\",\"name\":\"ScheduleTrigger\",\"fields\":[{\"name\":\"startTime\",\"type\":\"long\",\"doc\":\"Indicates when the trigger’s schedule first comes into affect.\",\"logicalType\":\"timestamp-millis\"},{\"name\":\"endTime\",\"type\":[\"null\",\"long\"],\"doc\":\"Indicates when the trigger’s schedule should no longer be in effect.\",\"logicalType\":\"timestamp-millis\"},{\"name\":\"cron\",\"type\":[\"null\",\"string\"],\"doc\":\"Cron-Expression string made up of seven sub-expressions, that describe individual details of the schedule. These sub-expression are separated with white-space, and represent: Seconds Minutes Hours Day-of-Month Month Day-of-Week Year.\"}]}},{\"name\":\"shift\",\"type\":{\"type\":\"record\",\"name\":\"ShiftReference\",\"doc\":\"A reference to a Shift\",\"fields\":[{\"name\":\"id\",\"type\":\"string\",\"doc\":\"A unique identifier (UUID) for this entity\",\"logicalType\":\"uuid\"}]}}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  /**
   * The public fields can hold null, because the default constructor and the setters do no checks.
   * Only the Builder validates values against the schema.
   */
  @Deprecated public java.lang.CharSequence id;
  @Deprecated public com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger trigger;
  @Deprecated public com.quabelor.messaging.schema.scheduling.v1.ShiftReference shift;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use <code>newBuilder()</code>. 
   */
  public ShiftStartJob() {}

  /**
   * All-args constructor.
   */
  public ShiftStartJob(java.lang.CharSequence id, com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger trigger, com.quabelor.messaging.schema.scheduling.v1.ShiftReference shift) {
    // The all-args constructor stores the given references as they are, with no copy and no
    // validation.
    this.id = id;
    this.trigger = trigger;
    this.shift = shift;
  }

  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call. 
  public java.lang.Object get(int field$) {
    // The indexes 0 to 2 follow the field order in SCHEMA$. Reordering the fields in the schema
    // without changing this switch would make serialization read or write the wrong field.
    switch (field$) {
    case 0: return id;
    case 1: return trigger;
    case 2: return shift;
    // An index outside 0 to 2 means the caller has a different schema, so it fails at once instead
    // of returning null.
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  // Used by DatumReader.  Applications should not call. 
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    switch (field$) {
    // These casts throw ClassCastException if a reader built for another schema hands over the
    // wrong type.
    case 0: id = (java.lang.CharSequence)value$; break;
    case 1: trigger = (com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger)value$; break;
    case 2: shift = (com.quabelor.messaging.schema.scheduling.v1.ShiftReference)value$; break;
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
   */
  public com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger getTrigger() {
    return trigger;
  }

  /**
   * Sets the value of the 'trigger' field.
   * @param value the value to set.
   */
  public void setTrigger(com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger value) {
    this.trigger = value;
  }

  /**
   * Gets the value of the 'shift' field.
   */
  public com.quabelor.messaging.schema.scheduling.v1.ShiftReference getShift() {
    return shift;
  }

  /**
   * Sets the value of the 'shift' field.
   * @param value the value to set.
   */
  public void setShift(com.quabelor.messaging.schema.scheduling.v1.ShiftReference value) {
    this.shift = value;
  }

  /**
   * Creates a new ShiftStartJob RecordBuilder.
   * @return A new ShiftStartJob RecordBuilder
   */
  public static com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob.Builder newBuilder() {
    return new com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob.Builder();
  }

  /**
   * Creates a new ShiftStartJob RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new ShiftStartJob RecordBuilder
   */
  public static com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob.Builder newBuilder(com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob.Builder other) {
    return new com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob.Builder(other);
  }

  /**
   * Creates a new ShiftStartJob RecordBuilder by copying an existing ShiftStartJob instance.
   * @param other The existing instance to copy.
   * @return A new ShiftStartJob RecordBuilder
   */
  public static com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob.Builder newBuilder(com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob other) {
    return new com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob.Builder(other);
  }

  /**
   * RecordBuilder for ShiftStartJob instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<ShiftStartJob>
    implements org.apache.avro.data.RecordBuilder<ShiftStartJob> {

    /**
     * The builder keeps each nested record either as a finished value or as a nested builder. When
     * both are present, build() prefers the builder.
     */
    private java.lang.CharSequence id;
    private com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger trigger;
    private com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger.Builder triggerBuilder;
    private com.quabelor.messaging.schema.scheduling.v1.ShiftReference shift;
    private com.quabelor.messaging.schema.scheduling.v1.ShiftReference.Builder shiftBuilder;

    /** Creates a new Builder */
    private Builder() {
      super(com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob.SCHEMA$);
    }

    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    private Builder(com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob.Builder other) {
      super(other);
      // isValidValue rejects null for a field whose schema does not allow null. Such a field stays
      // unset, and build() then falls back to the schema default.
      if (isValidValue(fields()[0], other.id)) {
        // The value is deep-copied so the new builder never shares a mutable value with the source
        // builder.
        this.id = data().deepCopy(fields()[0].schema(), other.id);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.trigger)) {
        this.trigger = data().deepCopy(fields()[1].schema(), other.trigger);
        fieldSetFlags()[1] = true;
      }
      // The nested builder is copied as a builder, so any edits still pending in the source
      // builder carry over to the copy.
      if (other.hasTriggerBuilder()) {
        this.triggerBuilder = com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger.newBuilder(other.getTriggerBuilder());
      }
      if (isValidValue(fields()[2], other.shift)) {
        this.shift = data().deepCopy(fields()[2].schema(), other.shift);
        fieldSetFlags()[2] = true;
      }
      if (other.hasShiftBuilder()) {
        this.shiftBuilder = com.quabelor.messaging.schema.scheduling.v1.ShiftReference.newBuilder(other.getShiftBuilder());
      }
    }

    /**
     * Creates a Builder by copying an existing ShiftStartJob instance
     * @param other The existing instance to copy.
     */
    private Builder(com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob other) {
            // Copying from a finished record starts with no nested builders, because the record
            // holds only finished values.
            super(com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob.SCHEMA$);
      if (isValidValue(fields()[0], other.id)) {
        this.id = data().deepCopy(fields()[0].schema(), other.id);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.trigger)) {
        this.trigger = data().deepCopy(fields()[1].schema(), other.trigger);
        fieldSetFlags()[1] = true;
      }
      this.triggerBuilder = null;
      if (isValidValue(fields()[2], other.shift)) {
        this.shift = data().deepCopy(fields()[2].schema(), other.shift);
        fieldSetFlags()[2] = true;
      }
      this.shiftBuilder = null;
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
    public com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob.Builder setId(java.lang.CharSequence value) {
      // validate throws if the value, for example null, does not fit the string schema of the
      // field.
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
    public com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob.Builder clearId() {
      id = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'trigger' field.
      * @return The value.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger getTrigger() {
      return trigger;
    }

    /**
      * Sets the value of the 'trigger' field.
      * @param value The value of 'trigger'.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob.Builder setTrigger(com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger value) {
      validate(fields()[1], value);
      // Setting a finished value drops any nested builder. Otherwise build() would prefer the
      // stale builder and ignore this value.
      this.triggerBuilder = null;
      this.trigger = value;
      fieldSetFlags()[1] = true;
      return this; 
    }

    /**
      * Checks whether the 'trigger' field has been set.
      * @return True if the 'trigger' field has been set, false otherwise.
      */
    public boolean hasTrigger() {
      return fieldSetFlags()[1];
    }

    /**
     * Gets the Builder instance for the 'trigger' field and creates one if it doesn't exist yet.
     * @return The builder instance for the 'trigger' field.
     */
    public com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger.Builder getTriggerBuilder() {
      // The nested builder is created on first use. If a trigger value is set, the builder is
      // seeded from it; otherwise it starts empty.
      if (triggerBuilder == null) {
        if (hasTrigger()) {
          // setTriggerBuilder calls clearTrigger, which drops the trigger value and resets its set
          // flag. After this call only the builder holds the trigger.
          setTriggerBuilder(com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger.newBuilder(trigger));
        } else {
          setTriggerBuilder(com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger.newBuilder());
        }
      }
      return triggerBuilder;
    }

    /**
     * Sets the Builder instance for the 'trigger' field
     * @param value The builder instance that must be set.
     * @return This builder.
     */
    
    public com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob.Builder setTriggerBuilder(com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger.Builder value) {
      // The builder replaces any value set before. Passing null clears the field entirely.
      clearTrigger();
      triggerBuilder = value;
      return this;
    }

    /**
     * Checks whether the 'trigger' field has an active Builder instance
     * @return True if the 'trigger' field has an active Builder instance
     */
    public boolean hasTriggerBuilder() {
      return triggerBuilder != null;
    }

    /**
      * Clears the value of the 'trigger' field.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob.Builder clearTrigger() {
      trigger = null;
      triggerBuilder = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
      * Gets the value of the 'shift' field.
      * @return The value.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ShiftReference getShift() {
      return shift;
    }

    /**
      * Sets the value of the 'shift' field.
      * @param value The value of 'shift'.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob.Builder setShift(com.quabelor.messaging.schema.scheduling.v1.ShiftReference value) {
      validate(fields()[2], value);
      this.shiftBuilder = null;
      this.shift = value;
      fieldSetFlags()[2] = true;
      return this; 
    }

    /**
      * Checks whether the 'shift' field has been set.
      * @return True if the 'shift' field has been set, false otherwise.
      */
    public boolean hasShift() {
      return fieldSetFlags()[2];
    }

    /**
     * Gets the Builder instance for the 'shift' field and creates one if it doesn't exist yet.
     * @return The builder instance for the 'shift' field.
     */
    public com.quabelor.messaging.schema.scheduling.v1.ShiftReference.Builder getShiftBuilder() {
      if (shiftBuilder == null) {
        if (hasShift()) {
          setShiftBuilder(com.quabelor.messaging.schema.scheduling.v1.ShiftReference.newBuilder(shift));
        } else {
          setShiftBuilder(com.quabelor.messaging.schema.scheduling.v1.ShiftReference.newBuilder());
        }
      }
      return shiftBuilder;
    }

    /**
     * Sets the Builder instance for the 'shift' field
     * @param value The builder instance that must be set.
     * @return This builder.
     */
    
    public com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob.Builder setShiftBuilder(com.quabelor.messaging.schema.scheduling.v1.ShiftReference.Builder value) {
      clearShift();
      shiftBuilder = value;
      return this;
    }

    /**
     * Checks whether the 'shift' field has an active Builder instance
     * @return True if the 'shift' field has an active Builder instance
     */
    public boolean hasShiftBuilder() {
      return shiftBuilder != null;
    }

    /**
      * Clears the value of the 'shift' field.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob.Builder clearShift() {
      shift = null;
      shiftBuilder = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    @Override
    public ShiftStartJob build() {
      try {
        ShiftStartJob record = new ShiftStartJob();
        // The id field has no default in the schema. If id was never set, defaultValue throws, and
        // that error is rethrown below as AvroRuntimeException.
        record.id = fieldSetFlags()[0] ? this.id : (java.lang.CharSequence) defaultValue(fields()[0]);
        // A pending nested builder takes priority over the stored value, even when the set flag
        // for the field is false.
        if (triggerBuilder != null) {
          record.trigger = this.triggerBuilder.build();
        } else {
          record.trigger = fieldSetFlags()[1] ? this.trigger : (com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger) defaultValue(fields()[1]);
        }
        if (shiftBuilder != null) {
          record.shift = this.shiftBuilder.build();
        } else {
          record.shift = fieldSetFlags()[2] ? this.shift : (com.quabelor.messaging.schema.scheduling.v1.ShiftReference) defaultValue(fields()[2]);
        }
        return record;
      } catch (java.lang.Exception e) {
        // Every failure, including a missing required field or a nested build error, reaches the
        // caller as an unchecked AvroRuntimeException.
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }

  private static final org.apache.avro.io.DatumWriter
    WRITER$ = new org.apache.avro.specific.SpecificDatumWriter(SCHEMA$);  @Override public void writeExternal(java.io.ObjectOutput out)
    throws java.io.IOException {
    // Java serialization goes through Avro binary encoding with this schema, so the reading side
    // needs a compatible schema.
    WRITER$.write(this, org.apache.avro.specific.SpecificData.getEncoder(out));
  }

  private static final org.apache.avro.io.DatumReader
    READER$ = new org.apache.avro.specific.SpecificDatumReader(SCHEMA$);  @Override public void readExternal(java.io.ObjectInput in)
    throws java.io.IOException {
    // The stream is decoded into this instance, overwriting all of its fields.
    READER$.read(this, org.apache.avro.specific.SpecificData.getDecoder(in));
  }

}
