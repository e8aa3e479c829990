package com.quabelor.messaging.schema.scheduling.v3;

import org.apache.avro.specific.SpecificData;

@org.apache.avro.specific.AvroGenerated
public class SimpleJob extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  /**
   * Changing this value breaks Java serialization between builds that disagree on it.
   */
  private static final long serialVersionUID = -8918620305708820246L;
  /**
   * The field types below must match the named records in this schema, with ScheduleTrigger in the
   * v2 namespace and Vector in the v1 namespace. Changing names, namespaces or field order changes
   * the wire format for every reader.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"SimpleJob\",\"namespace\":\"com.quabelor.messaging.schema.scheduling.v3\",\"fields\":[{\"name\":\"id\",\"type\":\"string\",\"doc\":\"A unique identifier (UUID) for this job.\"},{\"name\":\"payloadType\",\"type\":\"string\",\"doc\":\"Convention is to use the fully qualified class name of the payload, including version.\"},{\"name\":\"jobName\",\"type\":[\"null\",\"string\"],\"doc\":\"A correlation identifier for this job. Jobs with the same job name are considered identical.\",\"default\":null},{\"name\":\"trigger\",\"type\":{\"type\":\"record\",\"name\":\"ScheduleTrigger\",\"namespace\":\"com.quabelor.messaging.schema.scheduling.v2\",\"fields\":[{\"name\":\"startTime\",\"type\":\"long\",\"doc\":\"Indicates when the trigger\u2019s schedule first comes into affect.\",\"logicalType\":\"timestamp-millis\"},{\"name\":\"endTime\",\"type\":[\"null\",\"long\"],\"doc\":\"Indicates when the trigger\u2019s schedule should no longer be in effect.\",\"logicalType\":\"timestamp-millis\"},{\"name\":\"cron\",\"type\":[\"null\",\"string\"],\"doc\":\"Cron-Expression string made up of seven sub-expressions, that describe individual details of the schedule. These sub-expression are separated with white-space, and represent: Seconds Minutes Hours Day-of-Month Month Day-of-Week Year.\"},{\"name\":\"zoneId\",\"type\":\"string\",\"doc\":\"The ZoneId associated with this trigger.\",\"logicalType\":\"zoneid\"}]}},{\"name\":\"payload\",\"type\":[\"null\",\"bytes\"],\"default\":null},{\"name\":\"vector\",\"type\":[\"null\",{\"type\":\"record\",\"name\":\"Vector\",\"namespace\":\"com.quabelor.messaging.schema.scheduling.v1\",\"fields\":[{\"name\":\"vectorType\",\"type\":{\"type\":\"enum\",\"name\":\"VectorType\",\"doc\":\"Reminder destination\",\"symbols\":[\"KAFKA\",\"WEBHOOK\"]},\"doc\":\"Reminder destination\",\"default\":\"com.quabelor.messaging.schema.scheduling.v1.VectorType.KAFKA\"},{\"name\":\"target\",\"type\":\"string\",\"doc\":\"If vectorType is KAFKA, target is an existing topic in Kafka. If vectorType is WEBHOOK, target is an accessible URL exposed by quabeLor service\"}]}],\"doc\":\"Defines how a reminder is sent\",\"default\":null}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
   /** A unique identifier (UUID) for this job. */
  @Deprecated public java.lang.CharSequence id;
   /** Convention is to use the fully qualified class name of the payload, including version. */
  @Deprecated public java.lang.CharSequence payloadType;
   /** A correlation identifier for this job. Jobs with the same job name are considered identical. */
  @Deprecated public java.lang.CharSequence jobName;
  /**
   * trigger is required by the schema. The writer fails on a null here even though the record
   * itself accepts one.
   */
  @Deprecated public com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger trigger;
  /**
   * The buffer is stored as given and not copied. Changing its contents or position later affects
   * this record.
   */
  @Deprecated public java.nio.ByteBuffer payload;
   /** Defines how a reminder is sent */
  @Deprecated public com.quabelor.messaging.schema.scheduling.v1.Vector vector;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use <code>newBuilder()</code>.
   */
  public SimpleJob() {}

  /**
   * All-args constructor.
   * @param id A unique identifier (UUID) for this job. The new value for id
   * @param payloadType Convention is to use the fully qualified class name of the payload, including version. The new value for payloadType
   * @param jobName A correlation identifier for this job. Jobs with the same job name are considered identical. The new value for jobName
   * @param trigger The new value for trigger
   * @param payload The new value for payload
   * @param vector Defines how a reminder is sent The new value for vector
   */
  public SimpleJob(java.lang.CharSequence id, java.lang.CharSequence payloadType, java.lang.CharSequence jobName, com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger trigger, java.nio.ByteBuffer payload, com.quabelor.messaging.schema.scheduling.v1.Vector vector) {
    // No validation or copying happens here, so null required fields are only caught when the
    // record is written.
    this.id = id;
    this.payloadType = payloadType;
    this.jobName = jobName;
    this.trigger = trigger;
    this.payload = payload;
    this.vector = vector;
  }

  @Override
  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  @Override
  public java.lang.Object get(int field$) {
    // The case indexes must follow the field order in SCHEMA$: id, payloadType, jobName, trigger,
    // payload, vector. Avro readers and writers access fields by position, so reordering either
    // the schema or these cases mixes up the fields.
    switch (field$) {
    case 0: return id;
    case 1: return payloadType;
    case 2: return jobName;
    case 3: return trigger;
    case 4: return payload;
    case 5: return vector;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  @Override
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    // The cast fails with ClassCastException when a value of the wrong type is stored at an index.
    // No schema validation happens here, so null is accepted even for required fields.
    switch (field$) {
    case 0: id = (java.lang.CharSequence)value$; break;
    case 1: payloadType = (java.lang.CharSequence)value$; break;
    case 2: jobName = (java.lang.CharSequence)value$; break;
    case 3: trigger = (com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger)value$; break;
    case 4: payload = (java.nio.ByteBuffer)value$; break;
    case 5: vector = (com.quabelor.messaging.schema.scheduling.v1.Vector)value$; break;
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
   * @return The value of the 'trigger' field.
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
   * @return The value of the 'payload' field.
   */
  public java.nio.ByteBuffer getPayload() {
    return payload;
  }

  /**
   * Sets the value of the 'payload' field.
   * @param value the value to set.
   */
  public void setPayload(java.nio.ByteBuffer value) {
    // The record's setters skip validation, unlike the Builder's.
    this.payload = value;
  }

  /**
   * Gets the value of the 'vector' field.
   * @return Defines how a reminder is sent
   */
  public com.quabelor.messaging.schema.scheduling.v1.Vector getVector() {
    return vector;
  }

  /**
   * Sets the value of the 'vector' field.
   * Defines how a reminder is sent
   * @param value the value to set.
   */
  public void setVector(com.quabelor.messaging.schema.scheduling.v1.Vector value) {
    this.vector = value;
  }

  /**
   * Creates a new SimpleJob RecordBuilder.
   * @return A new SimpleJob RecordBuilder
   */
  public static com.quabelor.messaging.schema.scheduling.v3.SimpleJob.Builder newBuilder() {
    // A new builder has no fields set. Prefer it over the no-arg constructor when schema defaults
    // are wanted.
    return new com.quabelor.messaging.schema.scheduling.v3.SimpleJob.Builder();
  }

  /**
   * Creates a new SimpleJob RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new SimpleJob RecordBuilder
   */
  public static com.quabelor.messaging.schema.scheduling.v3.SimpleJob.Builder newBuilder(com.quabelor.messaging.schema.scheduling.v3.SimpleJob.Builder other) {
    return new com.quabelor.messaging.schema.scheduling.v3.SimpleJob.Builder(other);
  }

  /**
   * Creates a new SimpleJob RecordBuilder by copying an existing SimpleJob instance.
   * @param other The existing instance to copy.
   * @return A new SimpleJob RecordBuilder
   */
  public static com.quabelor.messaging.schema.scheduling.v3.SimpleJob.Builder newBuilder(com.quabelor.messaging.schema.scheduling.v3.SimpleJob other) {
    return new com.quabelor.messaging.schema.scheduling.v3.SimpleJob.Builder(other);
  }

  /**
   * RecordBuilder for SimpleJob instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<SimpleJob>
    implements org.apache.avro.data.RecordBuilder<SimpleJob> {

    /** A unique identifier (UUID) for this job. */
    private java.lang.CharSequence id;
    /** Convention is to use the fully qualified class name of the payload, including version. */
    private java.lang.CharSequence payloadType;
    /** A correlation identifier for this job. Jobs with the same job name are considered identical. */
    private java.lang.CharSequence jobName;
    private com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger trigger;
    private com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger.Builder triggerBuilder;
    private java.nio.ByteBuffer payload;
    /** Defines how a reminder is sent */
    private com.quabelor.messaging.schema.scheduling.v1.Vector vector;
    private com.quabelor.messaging.schema.scheduling.v1.Vector.Builder vectorBuilder;

    /** Creates a new Builder */
    private Builder() {
      super(SCHEMA$);
    }

    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    private Builder(com.quabelor.messaging.schema.scheduling.v3.SimpleJob.Builder other) {
      super(other);
      // Only values valid for the field's schema are copied and flagged as set. A null in a
      // non-nullable field such as id stays unset, so build() falls back to the default for it.
      // Copied values are deep copies, so the two builders share no strings, buffers or nested
      // records.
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
      // The nested builder is copied rather than shared, so later edits through either outer
      // builder do not affect the other.
      if (other.hasTriggerBuilder()) {
        this.triggerBuilder = com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger.newBuilder(other.getTriggerBuilder());
      }
      if (isValidValue(fields()[4], other.payload)) {
        this.payload = data().deepCopy(fields()[4].schema(), other.payload);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.vector)) {
        this.vector = data().deepCopy(fields()[5].schema(), other.vector);
        fieldSetFlags()[5] = true;
      }
      if (other.hasVectorBuilder()) {
        this.vectorBuilder = com.quabelor.messaging.schema.scheduling.v1.Vector.newBuilder(other.getVectorBuilder());
      }
    }

    /**
     * Creates a Builder by copying an existing SimpleJob instance
     * @param other The existing instance to copy.
     */
    private Builder(com.quabelor.messaging.schema.scheduling.v3.SimpleJob other) {
            // Copying from a record starts from fresh set flags. A field that is null in the
            // record but non-nullable stays unset here, so build() treats it as missing.
            super(SCHEMA$);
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
      // A record holds no nested builders, so none carry over. build() then uses the copied
      // trigger value.
      this.triggerBuilder = null;
      if (isValidValue(fields()[4], other.payload)) {
        this.payload = data().deepCopy(fields()[4].schema(), other.payload);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.vector)) {
        this.vector = data().deepCopy(fields()[5].schema(), other.vector);
        fieldSetFlags()[5] = true;
      }
      this.vectorBuilder = null;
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
    public com.quabelor.messaging.schema.scheduling.v3.SimpleJob.Builder setId(java.lang.CharSequence value) {
      // validate rejects null here because id has no null branch in the schema. The nullable
      // fields jobName, payload and vector accept null.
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
    public com.quabelor.messaging.schema.scheduling.v3.SimpleJob.Builder clearId() {
      id = null;
      // Clearing resets the set flag, so build() falls back to the schema default. For id there is
      // none, so build() fails until id is set again.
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
    public com.quabelor.messaging.schema.scheduling.v3.SimpleJob.Builder setPayloadType(java.lang.CharSequence value) {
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
    public com.quabelor.messaging.schema.scheduling.v3.SimpleJob.Builder clearPayloadType() {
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
    public com.quabelor.messaging.schema.scheduling.v3.SimpleJob.Builder setJobName(java.lang.CharSequence value) {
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
    public com.quabelor.messaging.schema.scheduling.v3.SimpleJob.Builder clearJobName() {
      jobName = null;
      // jobName defaults to null in the schema, so a cleared jobName builds as null rather than
      // failing.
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
    public com.quabelor.messaging.schema.scheduling.v3.SimpleJob.Builder setTrigger(com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger value) {
      validate(fields()[3], value);
      // The active trigger builder is dropped because build() prefers it over the value. Otherwise
      // a builder left over from getTriggerBuilder() would silently replace the trigger set here.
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
     * @return The builder for the 'trigger' field.
     */
    public com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger.Builder getTriggerBuilder() {
      // The builder is created lazily. If a trigger value was set it is seeded from that value;
      // otherwise it starts empty. Either way setTriggerBuilder() then clears the plain value, so
      // edits must go through the returned builder from here on.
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

    public com.quabelor.messaging.schema.scheduling.v3.SimpleJob.Builder setTriggerBuilder(com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger.Builder value) {
      // clearTrigger() also nulls triggerBuilder, so it must run before the new builder is stored.
      // Swapping these two lines would drop the builder just assigned. After this call
      // hasTrigger() is false and getTrigger() returns null even though build() will produce a
      // trigger.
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
    public com.quabelor.messaging.schema.scheduling.v3.SimpleJob.Builder clearTrigger() {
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
    public com.quabelor.messaging.schema.scheduling.v3.SimpleJob.Builder setPayload(java.nio.ByteBuffer value) {
      validate(fields()[4], value);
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
    public com.quabelor.messaging.schema.scheduling.v3.SimpleJob.Builder clearPayload() {
      // payload defaults to null, so clearing it is allowed before build().
      payload = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    /**
      * Gets the value of the 'vector' field.
      * Defines how a reminder is sent
      * @return The value.
      */
    public com.quabelor.messaging.schema.scheduling.v1.Vector getVector() {
      return vector;
    }

    /**
      * Sets the value of the 'vector' field.
      * Defines how a reminder is sent
      * @param value The value of 'vector'.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v3.SimpleJob.Builder setVector(com.quabelor.messaging.schema.scheduling.v1.Vector value) {
      validate(fields()[5], value);
      // Dropping the vector builder keeps a stale builder from overriding this value in build().
      this.vectorBuilder = null;
      this.vector = value;
      fieldSetFlags()[5] = true;
      return this;
    }

    /**
      * Checks whether the 'vector' field has been set.
      * Defines how a reminder is sent
      * @return True if the 'vector' field has been set, false otherwise.
      */
    public boolean hasVector() {
      return fieldSetFlags()[5];
    }

    /**
     * Gets the Builder instance for the 'vector' field and creates one if it doesn't exist yet.
     * @return The builder for the 'vector' field.
     */
    public com.quabelor.messaging.schema.scheduling.v1.Vector.Builder getVectorBuilder() {
      // Lazily creates the vector builder, seeded from the current vector if one was set. Creating
      // it clears the plain value and the vector set flag.
      if (vectorBuilder == null) {
        if (hasVector()) {
          setVectorBuilder(com.quabelor.messaging.schema.scheduling.v1.Vector.newBuilder(vector));
        } else {
          setVectorBuilder(com.quabelor.messaging.schema.scheduling.v1.Vector.newBuilder());
        }
      }
      return vectorBuilder;
    }

    /**
     * Sets the Builder instance for the 'vector' field
     * @param value The builder instance that must be set.
     * @return This builder.
     */

    public com.quabelor.messaging.schema.scheduling.v3.SimpleJob.Builder setVectorBuilder(com.quabelor.messaging.schema.scheduling.v1.Vector.Builder value) {
      // Same ordering rule as setTriggerBuilder(). clearVector() nulls vectorBuilder, so the
      // assignment has to come after it.
      clearVector();
      vectorBuilder = value;
      return this;
    }

    /**
     * Checks whether the 'vector' field has an active Builder instance
     * @return True if the 'vector' field has an active Builder instance
     */
    public boolean hasVectorBuilder() {
      return vectorBuilder != null;
    }

    /**
      * Clears the value of the 'vector' field.
      * Defines how a reminder is sent
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v3.SimpleJob.Builder clearVector() {
      vector = null;
      vectorBuilder = null;
      fieldSetFlags()[5] = false;
      return this;
    }

    @Override
    public SimpleJob build() {
      try {
        SimpleJob record = new SimpleJob();
        // Unset fields fall back to the schema default. id, payloadType and trigger have no
        // default in SCHEMA$, so build() fails if any of them was never set and trigger has no
        // builder. jobName, payload and vector default to null.
        record.id = fieldSetFlags()[0] ? this.id : (java.lang.CharSequence) defaultValue(fields()[0]);
        record.payloadType = fieldSetFlags()[1] ? this.payloadType : (java.lang.CharSequence) defaultValue(fields()[1]);
        record.jobName = fieldSetFlags()[2] ? this.jobName : (java.lang.CharSequence) defaultValue(fields()[2]);
        // The nested builder takes precedence over the plain trigger value. getTriggerBuilder()
        // clears the value and its set flag, so once a builder is active the trigger comes only
        // from the builder's build(). A failure there is wrapped by the catch below.
        if (triggerBuilder != null) {
          record.trigger = this.triggerBuilder.build();
        } else {
          record.trigger = fieldSetFlags()[3] ? this.trigger : (com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger) defaultValue(fields()[3]);
        }
        record.payload = fieldSetFlags()[4] ? this.payload : (java.nio.ByteBuffer) defaultValue(fields()[4]);
        // An active vector builder wins over the plain value, the same as for trigger.
        if (vectorBuilder != null) {
          record.vector = this.vectorBuilder.build();
        } else {
          record.vector = fieldSetFlags()[5] ? this.vector : (com.quabelor.messaging.schema.scheduling.v1.Vector) defaultValue(fields()[5]);
        }
        return record;
      } catch (Exception e) {
        // Any failure while building, such as a missing required field or a failing nested
        // build(), surfaces as an unchecked AvroRuntimeException wrapping the cause.
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }

  /**
   * A single writer is shared by all instances and always encodes with SCHEMA$.
   */
  private static final org.apache.avro.io.DatumWriter<SimpleJob>
    WRITER$ = new org.apache.avro.specific.SpecificDatumWriter<SimpleJob>(SCHEMA$);

  @Override public void writeExternal(java.io.ObjectOutput out)
    throws java.io.IOException {
    // The binary encoding carries no schema, so the reading side has to use the same SCHEMA$ to
    // decode it.
    WRITER$.write(this, SpecificData.getEncoder(out));
  }

  /**
   * A single reader is shared by all instances. It decodes with SCHEMA$ as both writer and reader
   * schema, so data written under a different schema is misread or fails.
   */
  private static final org.apache.avro.io.DatumReader<SimpleJob>
    READER$ = new org.apache.avro.specific.SpecificDatumReader<SimpleJob>(SCHEMA$);

  @Override public void readExternal(java.io.ObjectInput in)
    throws java.io.IOException {
    // Decoding fills this instance in place, overwriting every field.
    READER$.read(this, SpecificData.getDecoder(in));
  }

}
