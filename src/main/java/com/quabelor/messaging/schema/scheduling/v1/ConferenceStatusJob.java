package com.quabelor.messaging.schema.scheduling.v1;

@org.apache.avro.specific.AvroGenerated
public class ConferenceStatusJob extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  private static final long serialVersionUID = 3423645749901817903L;
  /**
   * Field order in this schema fixes the indexes 0 to 4 that get, put and the builder flags use.
   * Reordering fields breaks that mapping and the binary encoding. 'trigger' is a record from the
   * v2 namespace nested inside this v1 record.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"ConferenceStatusJob\",\"namespace\":\"com.quabelor.messaging.schema.scheduling.v1\",\"fields\":[{\"name\":\"id\",\"type\":\"string\",\"doc\":\"A unique identifier (UUID) for this job\",\"logicalType\":\"uuid\"},{\"name\":\"trigger\",\"type\":{\"type\":\"record\",\"name\":\"ScheduleTrigger\",\"namespace\":\"com.quabelor.messaging.schema.scheduling.v2\",\"fields\":[{\"name\":\"startTime\",\"type\":\"long\",\"doc\":\"Indicates when the trigger’s schedule first comes into affect.\",\"logicalType\":\"timestamp-millis\"},{\"name\":\"endTime\",\"type\":[\"null\",\"long\"],\"doc\":\"Indicates when the trigger’s schedule should no longer be in effect.\",\"logicalType\":\"timestamp-millis\"},{\"name\":\"cron\",\"type\":[\"null\",\"string\"],\"doc\":\"Cron-Expression string made up of seven sub-expressions, that describe individual details of the schedule. These sub-expression are separated with white-space, and represent: Seconds Minutes Hours Day-of-Month Month Day-of-Week Year.\"},{\"name\":\"zoneId\",\"type\":\"string\",\"doc\":\"The ZoneId associated with this trigger.\",\"logicalType\":\"zoneid\"}]}},{\"name\":\"jobName\",\"type\":[\"null\",\"string\"],\"doc\":\"A correlation identifier for this job\",\"default\":null},{\"name\":\"conferenceId\",\"type\":\"string\",\"doc\":\"A unique identifier (UUID) for the conference\",\"logicalType\":\"uuid\"},{\"name\":\"isTrial\",\"type\":\"boolean\",\"doc\":\"True if this is a trial company, false if it is not\"}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  /**
   * These fields are public for the Avro runtime. The getters and setters give the same access.
   */
  @Deprecated public java.lang.CharSequence id;
  @Deprecated public com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger trigger;
  @Deprecated public java.lang.CharSequence jobName;
  @Deprecated public java.lang.CharSequence conferenceId;
  /**
   * This is a primitive, so it can never be null. The Boolean-typed setters and constructor unbox
   * their argument and throw on null.
   */
  @Deprecated public boolean isTrial;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use <code>newBuilder()</code>.
   */
  public ConferenceStatusJob() {}

  /**
   * All-args constructor.
   * @param id A unique identifier (UUID) for this job
   * @param trigger The Scheduling Trigger representing when this job should run
   * @param jobName A correlation identifier for this job
   * @param conferenceId A unique identifier (UUID) for the conference
   * @param isTrial True if this is a trial company, false if it is not
   */
  public ConferenceStatusJob(java.lang.CharSequence id, com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger trigger, java.lang.CharSequence jobName, java.lang.CharSequence conferenceId, java.lang.Boolean isTrial) {
    this.id = id;
    this.trigger = trigger;
    this.jobName = jobName;
    this.conferenceId = conferenceId;
    // Unboxing a null isTrial here throws NullPointerException.
    this.isTrial = isTrial;
  }

  @Override
  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call.
  public java.lang.Object get(int field$) {
    // The indexes follow the schema field order: 0 id, 1 trigger, 2 jobName, 3 conferenceId, 4
    // isTrial. Any other index throws.
    switch (field$) {
    case 0: return id;
    case 1: return trigger;
    case 2: return jobName;
    case 3: return conferenceId;
    case 4: return isTrial;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  // Used by DatumReader.  Applications should not call.
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    // Casts follow the same index order as get. A value of the wrong type fails with
    // ClassCastException. At index 4, a null value fails when unboxed.
    switch (field$) {
    case 0: id = (java.lang.CharSequence)value$; break;
    case 1: trigger = (com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger)value$; break;
    case 2: jobName = (java.lang.CharSequence)value$; break;
    case 3: conferenceId = (java.lang.CharSequence)value$; break;
    case 4: isTrial = (java.lang.Boolean)value$; break;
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
   * @return The Scheduling Trigger representing when this job should run
   */
  public com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger getTrigger() {
    return trigger;
  }

  /**
   * Sets the value of the 'trigger' field.
   * The Scheduling Trigger representing when this job should run
   * @param value the value to set.
   */
  public void setTrigger(com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger value) {
    this.trigger = value;
  }

  /**
   * Gets the value of the 'jobName' field.
   * @return A correlation identifier for this job
   */
  public java.lang.CharSequence getJobName() {
    return jobName;
  }

  /**
   * Sets the value of the 'jobName' field.
   * A correlation identifier for this job
   * @param value the value to set.
   */
  public void setJobName(java.lang.CharSequence value) {
    this.jobName = value;
  }

  /**
   * Gets the value of the 'conferenceId' field.
   * @return A unique identifier (UUID) for the conference
   */
  public java.lang.CharSequence getConferenceId() {
    return conferenceId;
  }

  /**
   * Sets the value of the 'conferenceId' field.
   * A unique identifier (UUID) for the conference
   * @param value the value to set.
   */
  public void setConferenceId(java.lang.CharSequence value) {
    this.conferenceId = value;
  }

  /**
   * Gets the value of the 'isTrial' field.
   * @return True if this is a trial company, false if it is not
   */
  public java.lang.Boolean getIsTrial() {
    return isTrial;
  }

  /**
   * Sets the value of the 'isTrial' field.
   * True if this is a trial company, false if it is not
   * @param value the value to set.
   */
  public void setIsTrial(java.lang.Boolean value) {
    // A null argument fails here when it is unboxed into the primitive field.
    this.isTrial = value;
  }

  /**
   * Creates a new ConferenceStatusJob RecordBuilder.
   * @return A new ConferenceStatusJob RecordBuilder
   */
  public static com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob.Builder newBuilder() {
    return new com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob.Builder();
  }

  /**
   * Creates a new ConferenceStatusJob RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new ConferenceStatusJob RecordBuilder
   */
  public static com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob.Builder newBuilder(com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob.Builder other) {
    return new com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob.Builder(other);
  }

  /**
   * Creates a new ConferenceStatusJob RecordBuilder by copying an existing ConferenceStatusJob instance.
   * @param other The existing instance to copy.
   * @return A new ConferenceStatusJob RecordBuilder
   */
  public static com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob.Builder newBuilder(com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob other) {
    return new com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob.Builder(other);
  }

  /**
   * RecordBuilder for ConferenceStatusJob instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<ConferenceStatusJob>
    implements org.apache.avro.data.RecordBuilder<ConferenceStatusJob> {

    private java.lang.CharSequence id;
    private com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger trigger;
    private com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger.Builder triggerBuilder;
    private java.lang.CharSequence jobName;
    private java.lang.CharSequence conferenceId;
    private boolean isTrial;

    /** Creates a new Builder */
    private Builder() {
      super(SCHEMA$);
    }

    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    private Builder(com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob.Builder other) {
      super(other);
      // Only values valid for the field's schema are deep-copied and flagged as set. The new
      // builder shares no mutable values with the source.
      if (isValidValue(fields()[0], other.id)) {
        this.id = data().deepCopy(fields()[0].schema(), other.id);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.trigger)) {
        this.trigger = data().deepCopy(fields()[1].schema(), other.trigger);
        fieldSetFlags()[1] = true;
      }
      // The other builder's nested trigger builder is copied into a new builder, so edits to
      // either one after the copy do not affect the other.
      if (other.hasTriggerBuilder()) {
        this.triggerBuilder = com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger.newBuilder(other.getTriggerBuilder());
      }
      if (isValidValue(fields()[2], other.jobName)) {
        this.jobName = data().deepCopy(fields()[2].schema(), other.jobName);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.conferenceId)) {
        this.conferenceId = data().deepCopy(fields()[3].schema(), other.conferenceId);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.isTrial)) {
        // A boolean copies as a plain value. The deepCopy call keeps the same pattern as the other
        // fields.
        this.isTrial = data().deepCopy(fields()[4].schema(), other.isTrial);
        fieldSetFlags()[4] = true;
      }
    }

    /**
     * Creates a Builder by copying an existing ConferenceStatusJob instance
     * @param other The existing instance to copy.
     */
    private Builder(com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob other) {
            super(SCHEMA$);
      // Same rule as the builder copy: each valid field is deep-copied and marked as set, so the
      // record and the builder stay independent.
      if (isValidValue(fields()[0], other.id)) {
        this.id = data().deepCopy(fields()[0].schema(), other.id);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.trigger)) {
        this.trigger = data().deepCopy(fields()[1].schema(), other.trigger);
        fieldSetFlags()[1] = true;
      }
      // When copying from a record, no nested builder exists yet. It is created on demand by
      // getTriggerBuilder().
      this.triggerBuilder = null;
      if (isValidValue(fields()[2], other.jobName)) {
        this.jobName = data().deepCopy(fields()[2].schema(), other.jobName);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.conferenceId)) {
        this.conferenceId = data().deepCopy(fields()[3].schema(), other.conferenceId);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.isTrial)) {
        this.isTrial = data().deepCopy(fields()[4].schema(), other.isTrial);
        fieldSetFlags()[4] = true;
      }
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
    public com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob.Builder setId(java.lang.CharSequence value) {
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
    public com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob.Builder clearId() {
      // Clearing nulls the value and resets the flag, so build() uses the schema default. For 'id'
      // there is none, so build() then fails.
      id = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'trigger' field.
      * The Scheduling Trigger representing when this job should run
      * @return The value.
      */
    public com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger getTrigger() {
      return trigger;
    }

    /**
      * Sets the value of the 'trigger' field.
      * The Scheduling Trigger representing when this job should run
      * @param value The value of 'trigger'.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob.Builder setTrigger(com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger value) {
      validate(fields()[1], value);
      // Setting a plain value discards any nested builder, so earlier edits made through
      // getTriggerBuilder() are lost.
      this.triggerBuilder = null;
      this.trigger = value;
      fieldSetFlags()[1] = true;
      return this;
    }

    /**
      * Checks whether the 'trigger' field has been set.
      * The Scheduling Trigger representing when this job should run
      * @return True if the 'trigger' field has been set, false otherwise.
      */
    public boolean hasTrigger() {
      return fieldSetFlags()[1];
    }

    /**
     * Gets the Builder instance for the 'trigger' field and creates one if it doesn't exist yet.
     * The Scheduling Trigger representing when this job should run
     * @return This builder.
     */
    public com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger.Builder getTriggerBuilder() {
      // The nested builder is made lazily. If 'trigger' was set, it starts as a copy of that
      // value; otherwise it starts empty. Either way the plain value is cleared, so later edits go
      // through the builder.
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
     * The Scheduling Trigger representing when this job should run
     * @param value The builder instance that must be set.
     * @return This builder.
     */
    public com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob.Builder setTriggerBuilder(com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger.Builder value) {
      // Clearing first drops any plain 'trigger' value and its set flag, so build() uses this
      // nested builder instead. Passing null leaves the field fully unset.
      clearTrigger();
      triggerBuilder = value;
      return this;
    }

    /**
     * Checks whether the 'trigger' field has an active Builder instance
     * The Scheduling Trigger representing when this job should run
     * @return True if the 'trigger' field has an active Builder instance
     */
    public boolean hasTriggerBuilder() {
      return triggerBuilder != null;
    }

    /**
      * Clears the value of the 'trigger' field.
      * The Scheduling Trigger representing when this job should run
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob.Builder clearTrigger() {
      trigger = null;
      triggerBuilder = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
      * Gets the value of the 'jobName' field.
      * A correlation identifier for this job
      * @return The value.
      */
    public java.lang.CharSequence getJobName() {
      return jobName;
    }

    /**
      * Sets the value of the 'jobName' field.
      * A correlation identifier for this job
      * @param value The value of 'jobName'.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob.Builder setJobName(java.lang.CharSequence value) {
      // 'jobName' is a union with null, so null passes validation and still counts as set.
      validate(fields()[2], value);
      this.jobName = value;
      fieldSetFlags()[2] = true;
      return this;
    }

    /**
      * Checks whether the 'jobName' field has been set.
      * A correlation identifier for this job
      * @return True if the 'jobName' field has been set, false otherwise.
      */
    public boolean hasJobName() {
      return fieldSetFlags()[2];
    }


    /**
      * Clears the value of the 'jobName' field.
      * A correlation identifier for this job
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob.Builder clearJobName() {
      jobName = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /**
      * Gets the value of the 'conferenceId' field.
      * A unique identifier (UUID) for the conference
      * @return The value.
      */
    public java.lang.CharSequence getConferenceId() {
      return conferenceId;
    }

    /**
      * Sets the value of the 'conferenceId' field.
      * A unique identifier (UUID) for the conference
      * @param value The value of 'conferenceId'.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob.Builder setConferenceId(java.lang.CharSequence value) {
      validate(fields()[3], value);
      this.conferenceId = value;
      fieldSetFlags()[3] = true;
      return this;
    }

    /**
      * Checks whether the 'conferenceId' field has been set.
      * A unique identifier (UUID) for the conference
      * @return True if the 'conferenceId' field has been set, false otherwise.
      */
    public boolean hasConferenceId() {
      return fieldSetFlags()[3];
    }


    /**
      * Clears the value of the 'conferenceId' field.
      * A unique identifier (UUID) for the conference
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob.Builder clearConferenceId() {
      conferenceId = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    /**
      * Gets the value of the 'isTrial' field.
      * True if this is a trial company, false if it is not
      * @return The value.
      */
    public java.lang.Boolean getIsTrial() {
      return isTrial;
    }

    /**
      * Sets the value of the 'isTrial' field.
      * True if this is a trial company, false if it is not
      * @param value The value of 'isTrial'.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob.Builder setIsTrial(boolean value) {
      // validate checks the value against the field's schema before it is stored and flagged as
      // set.
      validate(fields()[4], value);
      this.isTrial = value;
      fieldSetFlags()[4] = true;
      return this;
    }

    /**
      * Checks whether the 'isTrial' field has been set.
      * True if this is a trial company, false if it is not
      * @return True if the 'isTrial' field has been set, false otherwise.
      */
    public boolean hasIsTrial() {
      return fieldSetFlags()[4];
    }


    /**
      * Clears the value of the 'isTrial' field.
      * True if this is a trial company, false if it is not
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob.Builder clearIsTrial() {
      // Only the set flag is reset; the primitive field keeps its old value, so build() then falls
      // back to the schema default for 'isTrial'. The schema declares no default for it, so
      // building after a clear (or without ever setting it) fails.
      fieldSetFlags()[4] = false;
      return this;
    }

    @Override
    public ConferenceStatusJob build() {
      try {
        ConferenceStatusJob record = new ConferenceStatusJob();
        // Each field takes the builder's value only when its set flag is true, otherwise the
        // schema default. 'jobName' is the only field here whose schema declares a default (null);
        // building with 'id' or 'conferenceId' unset fails.
        record.id = fieldSetFlags()[0] ? this.id : (java.lang.CharSequence) defaultValue(fields()[0]);
        // A pending nested builder wins over a plain 'trigger' value. setTrigger and
        // setTriggerBuilder each null out the other, so at most one is live at a time.
        if (triggerBuilder != null) {
          record.trigger = this.triggerBuilder.build();
        } else {
          record.trigger = fieldSetFlags()[1] ? this.trigger : (com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger) defaultValue(fields()[1]);
        }
        record.jobName = fieldSetFlags()[2] ? this.jobName : (java.lang.CharSequence) defaultValue(fields()[2]);
        record.conferenceId = fieldSetFlags()[3] ? this.conferenceId : (java.lang.CharSequence) defaultValue(fields()[3]);
        // 'isTrial' has no schema default, so when the flag is unset defaultValue throws, and the
        // catch below rethrows it as AvroRuntimeException. Callers must set it before building.
        record.isTrial = fieldSetFlags()[4] ? this.isTrial : (java.lang.Boolean) defaultValue(fields()[4]);
        return record;
      } catch (Exception e) {
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }

  /**
   * A single writer and reader built from SCHEMA$ are shared by all instances for Java
   * externalization.
   */
  private static final org.apache.avro.io.DatumWriter
    WRITER$ = new org.apache.avro.specific.SpecificDatumWriter(SCHEMA$);

  public void writeExternal(java.io.ObjectOutput out)
    throws java.io.IOException {
    // Java serialization writes the Avro binary encoding of this record through the shared writer.
    WRITER$.write(this, org.apache.avro.specific.SpecificData.getEncoder(out));
  }

  private static final org.apache.avro.io.DatumReader
    READER$ = new org.apache.avro.specific.SpecificDatumReader(SCHEMA$);

  public void readExternal(java.io.ObjectInput in)
    throws java.io.IOException {
    // Reads the fields back into this instance in schema order. The stream must have been written
    // with the same schema.
    READER$.read(this, org.apache.avro.specific.SpecificData.getDecoder(in));
  }

}
