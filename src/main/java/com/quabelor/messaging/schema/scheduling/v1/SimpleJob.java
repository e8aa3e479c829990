package com.quabelor.messaging.schema.scheduling.v1;

/**
 * Avro record for a generic scheduled job. It carries a job id, a payload type name, a job name
 * used for correlation, the trigger and optional payload bytes. Field order matches the schema and
 * the index switches in get and put.
 */
@org.apache.avro.specific.AvroGenerated
public class SimpleJob extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  private static final long serialVersionUID = -4735116555312284734L;
  /**
   * The trigger here is declared in the v2 namespace and has a required zoneId field, while the
   * record itself is in v1. payload is the only field with a default, which is null, so it is the
   * only field that build() can fill in when it was never set.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"SimpleJob\",\"namespace\":\"com.quabelor.messaging.schema.scheduling.v1\",\"fields\":[{\"name\":\"id\",\"type\":\"string\",\"doc\":\"A unique identifier (UUID) for this job.\"},{\"name\":\"payloadType\",\"type\":\"string\",\"doc\":\"Convention is to use the fully qualified class name of the payload, including version.\"},{\"name\":\"jobName\",\"type\":\"string\",\"doc\":\"A correlation identifier for this job. Jobs with the same job name are considered identical.\"},{\"name\":\"trigger\",\"type\":{\"type\":\"record\",\"name\":\"ScheduleTrigger\",\"namespace\":\"com.quabelor.messaging.schema.scheduling.v2\",\"fields\":[{\"name\":\"startTime\",\"type\":\"long\",\"doc\":\"Indicates when the trigger’s schedule first comes into affect.\",\"logicalType\":\"timestamp-millis\"},{\"name\":\"endTime\",\"type\":[\"null\",\"long\"],\"doc\":\"Indicates when the trigger’s schedule should no longer be in effect.\",\"logicalType\":\"timestamp-millis\"},{\"name\":\"cron\",\"type\":[\"null\",\"string\"],\"doc\":\"Cron-Expression string made up of seven sub-expressions, that describe individual details of the schedule. These sub-expression are separated with white-space, and represent: Seconds Minutes Hours Day-of-Month Month Day-of-Week Year.\"},{\"name\":\"zoneId\",\"type\":\"string\",\"doc\":\"The ZoneId associated with this trigger.\",\"logicalType\":\"zoneid\"}]}},{\"name\":\"payload\",\"type\":[\"null\",\"bytes\"],\"default\":null}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  /**
   * The public fields can hold null, because setters and the constructor do no checks. Only the
   * Builder validates values against the schema.
   */
  @Deprecated public java.lang.CharSequence id;
  @Deprecated public java.lang.CharSequence payloadType;
  @Deprecated public java.lang.CharSequence jobName;
  @Deprecated public com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger trigger;
  /**
   * The ByteBuffer is stored as a reference, so its position and limit decide which bytes get
   * written. Reading the buffer elsewhere can change what gets serialized.
   */
  @Deprecated public java.nio.ByteBuffer payload;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use <code>newBuilder()</code>. 
   */
  public SimpleJob() {}

  /**
   * All-args constructor.
   */
  public SimpleJob(java.lang.CharSequence id, java.lang.CharSequence payloadType, java.lang.CharSequence jobName, com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger trigger, java.nio.ByteBuffer payload) {
    // All arguments are stored as given, without copying or validation.
    this.id = id;
    this.payloadType = payloadType;
    this.jobName = jobName;
    this.trigger = trigger;
    this.payload = payload;
  }

  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call. 
  public java.lang.Object get(int field$) {
    // Indexes 0 to 4 follow the field order in SCHEMA$ and must be kept in step with it.
    switch (field$) {
    case 0: return id;
    case 1: return payloadType;
    case 2: return jobName;
    case 3: return trigger;
    case 4: return payload;
    // An index outside 0 to 4 comes from a mismatched schema and fails at once.
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  // Used by DatumReader.  Applications should not call. 
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    // A wrong value type from a mismatched reader fails here with ClassCastException.
    switch (field$) {
    case 0: id = (java.lang.CharSequence)value$; break;
    case 1: payloadType = (java.lang.CharSequence)value$; break;
    case 2: jobName = (java.lang.CharSequence)value$; break;
    case 3: trigger = (com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger)value$; break;
    case 4: payload = (java.nio.ByteBuffer)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'id' field.
   * @return A unique identifier (UUID) for this job.
   */
  public java.lang.CharSequence getId() {
    return id;
  }

  /**
   * Sets the value of the 'id' field.
   * A unique identifier (UUID) for this job.
   * @param value the value to set.
   */
  public void setId(java.lang.CharSequence value) {
    this.id = value;
  }

  /**
   * Gets the value of the 'payloadType' field.
   * @return Convention is to use the fully qualified class name of the payload, including version.
   */
  public java.lang.CharSequence getPayloadType() {
    return payloadType;
  }

  /**
   * Sets the value of the 'payloadType' field.
   * Convention is to use the fully qualified class name of the payload, including version.
   * @param value the value to set.
   */
  public void setPayloadType(java.lang.CharSequence value) {
    this.payloadType = value;
  }

  /**
   * Gets the value of the 'jobName' field.
   * @return A correlation identifier for this job. Jobs with the same job name are considered identical.
   */
  public java.lang.CharSequence getJobName() {
    return jobName;
  }

  /**
   * Sets the value of the 'jobName' field.
   * A correlation identifier for this job. Jobs with the same job name are considered identical.
   * @param value the value to set.
   */
  public void setJobName(java.lang.CharSequence value) {
    this.jobName = value;
  }

  /**
   * Gets the value of the 'trigger' field.
   */
  public com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger getTrigger() {
    return trigger;
  }

  /**
   * Sets the value of the 'trigger' field.
   * @param value the value to set.
   */
  public void setTrigger(com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger value) {
    this.trigger = value;
  }

  /**
   * Gets the value of the 'payload' field.
   */
  public java.nio.ByteBuffer getPayload() {
    return payload;
  }

  /**
   * Sets the value of the 'payload' field.
   * @param value the value to set.
   */
  public void setPayload(java.nio.ByteBuffer value) {
    this.payload = value;
  }

  /**
   * Creates a new SimpleJob RecordBuilder.
   * @return A new SimpleJob RecordBuilder
   */
  public static com.quabelor.messaging.schema.scheduling.v1.SimpleJob.Builder newBuilder() {
    return new com.quabelor.messaging.schema.scheduling.v1.SimpleJob.Builder();
  }

  /**
   * Creates a new SimpleJob RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new SimpleJob RecordBuilder
   */
  public static com.quabelor.messaging.schema.scheduling.v1.SimpleJob.Builder newBuilder(com.quabelor.messaging.schema.scheduling.v1.SimpleJob.Builder other) {
    return new com.quabelor.messaging.schema.scheduling.v1.SimpleJob.Builder(other);
  }

  /**
   * Creates a new SimpleJob RecordBuilder by copying an existing SimpleJob instance.
   * @param other The existing instance to copy.
   * @return A new SimpleJob RecordBuilder
   */
  public static com.quabelor.messaging.schema.scheduling.v1.SimpleJob.Builder newBuilder(com.quabelor.messaging.schema.scheduling.v1.SimpleJob other) {
    return new com.quabelor.messaging.schema.scheduling.v1.SimpleJob.Builder(other);
  }

  /**
   * RecordBuilder for SimpleJob instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<SimpleJob>
    implements org.apache.avro.data.RecordBuilder<SimpleJob> {

    /**
     * The trigger is held either as a finished value or as a nested builder, and build() prefers
     * the builder. The other fields are plain values.
     */
    private java.lang.CharSequence id;
    private java.lang.CharSequence payloadType;
    private java.lang.CharSequence jobName;
    private com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger trigger;
    private com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger.Builder triggerBuilder;
    private java.nio.ByteBuffer payload;

    /** Creates a new Builder */
    private Builder() {
      super(com.quabelor.messaging.schema.scheduling.v1.SimpleJob.SCHEMA$);
    }

    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    private Builder(com.quabelor.messaging.schema.scheduling.v1.SimpleJob.Builder other) {
      super(other);
      // Each field is copied only when its value passes the schema check. A null in a non-null
      // field leaves that field unset.
      if (isValidValue(fields()[0], other.id)) {
        // Values are deep-copied so this builder shares no mutable data with the source builder.
        // That matters most for the payload ByteBuffer.
        this.id = data().deepCopy(fields()[0].schema(), other.id);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.payloadType)) {
        this.payloadType = data().deepCopy(fields()[1].schema(), other.payloadType);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.jobName)) {
        this.jobName = data().deepCopy(fields()[2].schema(), other.jobName);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.trigger)) {
        this.trigger = data().deepCopy(fields()[3].schema(), other.trigger);
        fieldSetFlags()[3] = true;
      }
      // Any pending nested trigger builder is copied as a builder, so its unfinished edits carry
      // over.
      if (other.hasTriggerBuilder()) {
        this.triggerBuilder = com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger.newBuilder(other.getTriggerBuilder());
      }
      if (isValidValue(fields()[4], other.payload)) {
        // For the payload union, null is a valid value. A null payload in the source therefore
        // still marks the field as set in the copy.
        this.payload = data().deepCopy(fields()[4].schema(), other.payload);
        fieldSetFlags()[4] = true;
      }
    }

    /**
     * Creates a Builder by copying an existing SimpleJob instance
     * @param other The existing instance to copy.
     */
    private Builder(com.quabelor.messaging.schema.scheduling.v1.SimpleJob other) {
            // Copying from a record starts with no nested trigger builder.
            super(com.quabelor.messaging.schema.scheduling.v1.SimpleJob.SCHEMA$);
      if (isValidValue(fields()[0], other.id)) {
        this.id = data().deepCopy(fields()[0].schema(), other.id);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.payloadType)) {
        this.payloadType = data().deepCopy(fields()[1].schema(), other.payloadType);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.jobName)) {
        this.jobName = data().deepCopy(fields()[2].schema(), other.jobName);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.trigger)) {
        this.trigger = data().deepCopy(fields()[3].schema(), other.trigger);
        fieldSetFlags()[3] = true;
      }
      // The trigger comes only from the record's finished value.
      this.triggerBuilder = null;
      if (isValidValue(fields()[4], other.payload)) {
        this.payload = data().deepCopy(fields()[4].schema(), other.payload);
        fieldSetFlags()[4] = true;
      }
    }

    /**
      * Gets the value of the 'id' field.
      * A unique identifier (UUID) for this job.
      * @return The value.
      */
    public java.lang.CharSequence getId() {
      return id;
    }

    /**
      * Sets the value of the 'id' field.
      * A unique identifier (UUID) for this job.
      * @param value The value of 'id'.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.SimpleJob.Builder setId(java.lang.CharSequence value) {
      // A null id, payloadType or jobName fails here, because those fields are non-null strings in
      // the schema.
      validate(fields()[0], value);
      this.id = value;
      fieldSetFlags()[0] = true;
      return this; 
    }

    /**
      * Checks whether the 'id' field has been set.
      * A unique identifier (UUID) for this job.
      * @return True if the 'id' field has been set, false otherwise.
      */
    public boolean hasId() {
      return fieldSetFlags()[0];
    }


    /**
      * Clears the value of the 'id' field.
      * A unique identifier (UUID) for this job.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.SimpleJob.Builder clearId() {
      id = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'payloadType' field.
      * Convention is to use the fully qualified class name of the payload, including version.
      * @return The value.
      */
    public java.lang.CharSequence getPayloadType() {
      return payloadType;
    }

    /**
      * Sets the value of the 'payloadType' field.
      * Convention is to use the fully qualified class name of the payload, including version.
      * @param value The value of 'payloadType'.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.SimpleJob.Builder setPayloadType(java.lang.CharSequence value) {
      validate(fields()[1], value);
      this.payloadType = value;
      fieldSetFlags()[1] = true;
      return this; 
    }

    /**
      * Checks whether the 'payloadType' field has been set.
      * Convention is to use the fully qualified class name of the payload, including version.
      * @return True if the 'payloadType' field has been set, false otherwise.
      */
    public boolean hasPayloadType() {
      return fieldSetFlags()[1];
    }


    /**
      * Clears the value of the 'payloadType' field.
      * Convention is to use the fully qualified class name of the payload, including version.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.SimpleJob.Builder clearPayloadType() {
      payloadType = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
      * Gets the value of the 'jobName' field.
      * A correlation identifier for this job. Jobs with the same job name are considered identical.
      * @return The value.
      */
    public java.lang.CharSequence getJobName() {
      return jobName;
    }

    /**
      * Sets the value of the 'jobName' field.
      * A correlation identifier for this job. Jobs with the same job name are considered identical.
      * @param value The value of 'jobName'.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.SimpleJob.Builder setJobName(java.lang.CharSequence value) {
      validate(fields()[2], value);
      this.jobName = value;
      fieldSetFlags()[2] = true;
      return this; 
    }

    /**
      * Checks whether the 'jobName' field has been set.
      * A correlation identifier for this job. Jobs with the same job name are considered identical.
      * @return True if the 'jobName' field has been set, false otherwise.
      */
    public boolean hasJobName() {
      return fieldSetFlags()[2];
    }


    /**
      * Clears the value of the 'jobName' field.
      * A correlation identifier for this job. Jobs with the same job name are considered identical.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.SimpleJob.Builder clearJobName() {
      jobName = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /**
      * Gets the value of the 'trigger' field.
      * @return The value.
      */
    public com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger getTrigger() {
      return trigger;
    }

    /**
      * Sets the value of the 'trigger' field.
      * @param value The value of 'trigger'.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.SimpleJob.Builder setTrigger(com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger value) {
      validate(fields()[3], value);
      // Setting a value drops any pending builder, so that build() does not use the stale one
      // instead.
      this.triggerBuilder = null;
      this.trigger = value;
      fieldSetFlags()[3] = true;
      return this; 
    }

    /**
      * Checks whether the 'trigger' field has been set.
      * @return True if the 'trigger' field has been set, false otherwise.
      */
    public boolean hasTrigger() {
      return fieldSetFlags()[3];
    }

    /**
     * Gets the Builder instance for the 'trigger' field and creates one if it doesn't exist yet.
     * @return The builder instance for the 'trigger' field.
     */
    public com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger.Builder getTriggerBuilder() {
      // The builder is created lazily, seeded from the current trigger value if one is set.
      // Seeding moves the trigger into the builder and clears the value and its flag.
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
     * @param value The builder instance that must be set.
     * @return This builder.
     */
    
    public com.quabelor.messaging.schema.scheduling.v1.SimpleJob.Builder setTriggerBuilder(com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger.Builder value) {
      // The builder replaces any value set before. Passing null leaves the trigger unset.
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
    public com.quabelor.messaging.schema.scheduling.v1.SimpleJob.Builder clearTrigger() {
      trigger = null;
      triggerBuilder = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    /**
      * Gets the value of the 'payload' field.
      * @return The value.
      */
    public java.nio.ByteBuffer getPayload() {
      return payload;
    }

    /**
      * Sets the value of the 'payload' field.
      * @param value The value of 'payload'.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.SimpleJob.Builder setPayload(java.nio.ByteBuffer value) {
      // null is allowed, since payload is a union with null.
      validate(fields()[4], value);
      // The buffer is stored by reference and not copied here.
      this.payload = value;
      fieldSetFlags()[4] = true;
      return this; 
    }

    /**
      * Checks whether the 'payload' field has been set.
      * @return True if the 'payload' field has been set, false otherwise.
      */
    public boolean hasPayload() {
      return fieldSetFlags()[4];
    }


    /**
      * Clears the value of the 'payload' field.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.SimpleJob.Builder clearPayload() {
      payload = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    @Override
    public SimpleJob build() {
      try {
        SimpleJob record = new SimpleJob();
        // id, payloadType, jobName and trigger have no schema default. Leaving any of them unset
        // makes defaultValue throw, and the error is rethrown below as AvroRuntimeException.
        record.id = fieldSetFlags()[0] ? this.id : (java.lang.CharSequence) defaultValue(fields()[0]);
        record.payloadType = fieldSetFlags()[1] ? this.payloadType : (java.lang.CharSequence) defaultValue(fields()[1]);
        record.jobName = fieldSetFlags()[2] ? this.jobName : (java.lang.CharSequence) defaultValue(fields()[2]);
        // A pending nested builder wins over the stored trigger value.
        if (triggerBuilder != null) {
          record.trigger = this.triggerBuilder.build();
        } else {
          record.trigger = fieldSetFlags()[3] ? this.trigger : (com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger) defaultValue(fields()[3]);
        }
        // If payload was never set, it takes its schema default of null.
        record.payload = fieldSetFlags()[4] ? this.payload : (java.nio.ByteBuffer) defaultValue(fields()[4]);
        return record;
      } catch (java.lang.Exception e) {
        // Validation and nested build failures reach the caller as unchecked AvroRuntimeException.
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }

  private static final org.apache.avro.io.DatumWriter
    WRITER$ = new org.apache.avro.specific.SpecificDatumWriter(SCHEMA$);  @Override public void writeExternal(java.io.ObjectOutput out)
    throws java.io.IOException {
    // Java serialization is delegated to Avro binary encoding with SCHEMA$.
    WRITER$.write(this, org.apache.avro.specific.SpecificData.getEncoder(out));
  }

  private static final org.apache.avro.io.DatumReader
    READER$ = new org.apache.avro.specific.SpecificDatumReader(SCHEMA$);  @Override public void readExternal(java.io.ObjectInput in)
    throws java.io.IOException {
    // Decoding fills this instance in place and overwrites every field.
    READER$.read(this, org.apache.avro.specific.SpecificData.getDecoder(in));
  }

}
