package com.quabelor.messaging.schema.scheduling.v1;

/**
 * Record for a job that processes import data, tied to one import job by reference. Instances are
 * mutable and hold no locks, so share one between threads only with outside synchronization.
 */
@org.apache.avro.specific.AvroGenerated
public class ProcessImportDataJob extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  private static final long serialVersionUID = -1114684333335523672L;
  /**
   * Field order in this schema fixes the indexes used by get, put, the builder's flag array and
   * the binary encoding. Reordering, inserting or removing a field changes all of them, and data
   * written under the old order no longer reads back the same.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"ProcessImportDataJob\",\"namespace\":\"com.quabelor.messaging.schema.scheduling.v1\",\"fields\":[{\"name\":\"id\",\"type\":\"string\",\"doc\":\"A unique identifier (UUID) for this job\",\"logicalType\":\"uuid\"},{\"name\":\"trigger\",\"type\":{\"type\":\"record\",\"name\":\"ScheduleTrigger\",\"fields\":[{\"name\":\"startTime\",\"type\":\"long\",\"doc\":\"Indicates when the trigger’s schedule first comes into affect.\",\"logicalType\":\"timestamp-millis\"},{\"name\":\"endTime\",\"type\":[\"null\",\"long\"],\"doc\":\"Indicates when the trigger’s schedule should no longer be in effect.\",\"logicalType\":\"timestamp-millis\"},{\"name\":\"cron\",\"type\":[\"null\",\"string\"],\"doc\":\"Cron-Expression string made up of seven sub-expressions, that describe individual details of the schedule. These sub-expression are separated with white-space, and represent: Seconds Minutes Hours Day-of-Month Month Day-of-Week Year.\"}]}},{\"name\":\"importJob\",\"type\":{\"type\":\"record\",\"name\":\"ImportJobReference\",\"doc\":\"A reference to the Import Job\",\"fields\":[{\"name\":\"id\",\"type\":\"long\",\"doc\":\"A unique identifier (long) for this entity\"}]}},{\"name\":\"retryCount\",\"type\":\"int\",\"doc\":\"Number of times the ProcessImportDataJob has been retried\",\"default\":0},{\"name\":\"firstAttemptTime\",\"type\":\"long\",\"doc\":\"The time when the ProcessImportDataJob was first scheduled for this job\",\"logicalType\":\"timestamp-millis\"}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  /**
   * The public fields are kept for direct access but marked deprecated in favour of the accessors.
   * They are not checked against the schema, so any value can be stored here, including null for
   * id.
   */
  @Deprecated public java.lang.CharSequence id;
  @Deprecated public com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger trigger;
  @Deprecated public com.quabelor.messaging.schema.scheduling.v1.ImportJobReference importJob;
  /**
   * Only retryCount has a schema default (0). A record made with the no-arg constructor still
   * starts at the Java default, not the schema default. The two agree here only because both are
   * 0.
   */
  @Deprecated public int retryCount;
  @Deprecated public long firstAttemptTime;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use {@link \#newBuilder()}.
   */
  public ProcessImportDataJob() {}

  /**
   * All-args constructor.
   * @param id A unique identifier (UUID) for this job
   * @param trigger The ScheduleTrigger to be used
   * @param importJob A reference to the Import Job
   * @param retryCount Number of times the ProcessImportDataJob has been retried
   * @param firstAttemptTime The time when the ProcessImportDataJob was first scheduled for this job
   */
  public ProcessImportDataJob(java.lang.CharSequence id, com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger trigger, com.quabelor.messaging.schema.scheduling.v1.ImportJobReference importJob, java.lang.Integer retryCount, java.lang.Long firstAttemptTime) {
    this.id = id;
    this.trigger = trigger;
    this.importJob = importJob;
    // Unboxing a null Integer or Long here throws NullPointerException, because retryCount and
    // firstAttemptTime are primitives.
    this.retryCount = retryCount;
    this.firstAttemptTime = firstAttemptTime;
  }

  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call.
  public java.lang.Object get(int field$) {
    // Indexes follow the field order in SCHEMA$, so 0 is id and 4 is firstAttemptTime. Any index
    // outside 0 to 4 throws AvroRuntimeException.
    switch (field$) {
    case 0: return id;
    case 1: return trigger;
    case 2: return importJob;
    case 3: return retryCount;
    case 4: return firstAttemptTime;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  // Used by DatumReader.  Applications should not call.
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    // The reader passes values in schema order, and each cast must match the Java type of its
    // field. A null for index 3 or 4 throws NullPointerException on unboxing.
    switch (field$) {
    case 0: id = (java.lang.CharSequence)value$; break;
    case 1: trigger = (com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger)value$; break;
    case 2: importJob = (com.quabelor.messaging.schema.scheduling.v1.ImportJobReference)value$; break;
    case 3: retryCount = (java.lang.Integer)value$; break;
    case 4: firstAttemptTime = (java.lang.Long)value$; break;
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
  public com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger getTrigger() {
    return trigger;
  }

  /**
   * Sets the value of the 'trigger' field.
   * The ScheduleTrigger to be used
   * @param value the value to set.
   */
  public void setTrigger(com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger value) {
    this.trigger = value;
  }

  /**
   * Gets the value of the 'importJob' field.
   * @return A reference to the Import Job
   */
  public com.quabelor.messaging.schema.scheduling.v1.ImportJobReference getImportJob() {
    return importJob;
  }

  /**
   * Sets the value of the 'importJob' field.
   * A reference to the Import Job
   * @param value the value to set.
   */
  public void setImportJob(com.quabelor.messaging.schema.scheduling.v1.ImportJobReference value) {
    this.importJob = value;
  }

  /**
   * Gets the value of the 'retryCount' field.
   * @return Number of times the ProcessImportDataJob has been retried
   */
  public java.lang.Integer getRetryCount() {
    // Returns a boxed copy of the primitive, so this never returns null.
    return retryCount;
  }

  /**
   * Sets the value of the 'retryCount' field.
   * Number of times the ProcessImportDataJob has been retried
   * @param value the value to set.
   */
  public void setRetryCount(java.lang.Integer value) {
    // A null argument throws NullPointerException on unboxing.
    this.retryCount = value;
  }

  /**
   * Gets the value of the 'firstAttemptTime' field.
   * @return The time when the ProcessImportDataJob was first scheduled for this job
   */
  public java.lang.Long getFirstAttemptTime() {
    return firstAttemptTime;
  }

  /**
   * Sets the value of the 'firstAttemptTime' field.
   * The time when the ProcessImportDataJob was first scheduled for this job
   * @param value the value to set.
   */
  public void setFirstAttemptTime(java.lang.Long value) {
    // A null argument throws NullPointerException on unboxing.
    this.firstAttemptTime = value;
  }

  /**
   * Creates a new ProcessImportDataJob RecordBuilder.
   * @return A new ProcessImportDataJob RecordBuilder
   */
  public static com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.Builder newBuilder() {
    return new com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.Builder();
  }

  /**
   * Creates a new ProcessImportDataJob RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new ProcessImportDataJob RecordBuilder
   */
  public static com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.Builder newBuilder(com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.Builder other) {
    return new com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.Builder(other);
  }

  /**
   * Creates a new ProcessImportDataJob RecordBuilder by copying an existing ProcessImportDataJob instance.
   * @param other The existing instance to copy.
   * @return A new ProcessImportDataJob RecordBuilder
   */
  public static com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.Builder newBuilder(com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob other) {
    return new com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.Builder(other);
  }

  /**
   * RecordBuilder for ProcessImportDataJob instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<ProcessImportDataJob>
    implements org.apache.avro.data.RecordBuilder<ProcessImportDataJob> {

    private java.lang.CharSequence id;
    private com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger trigger;
    /**
     * For each nested record, at most one of the value and its builder is in use at a time. The
     * setters and clear methods keep this rule by nulling the other one, and build() prefers the
     * builder when both exist.
     */
    private com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger.Builder triggerBuilder;
    private com.quabelor.messaging.schema.scheduling.v1.ImportJobReference importJob;
    private com.quabelor.messaging.schema.scheduling.v1.ImportJobReference.Builder importJobBuilder;
    private int retryCount;
    private long firstAttemptTime;

    /** Creates a new Builder */
    private Builder() {
      super(com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.SCHEMA$);
    }

    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    private Builder(com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.Builder other) {
      // The base-class copy brings over the set flags. Each value is then deep-copied, so changing
      // either builder afterwards does not affect the other.
      super(other);
      if (isValidValue(fields()[0], other.id)) {
        this.id = data().deepCopy(fields()[0].schema(), other.id);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.trigger)) {
        this.trigger = data().deepCopy(fields()[1].schema(), other.trigger);
        fieldSetFlags()[1] = true;
      }
      // The nested builder is copied, not shared, so edits made through one parent builder do not
      // show up in the other.
      if (other.hasTriggerBuilder()) {
        this.triggerBuilder = com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger.newBuilder(other.getTriggerBuilder());
      }
      if (isValidValue(fields()[2], other.importJob)) {
        this.importJob = data().deepCopy(fields()[2].schema(), other.importJob);
        fieldSetFlags()[2] = true;
      }
      if (other.hasImportJobBuilder()) {
        this.importJobBuilder = com.quabelor.messaging.schema.scheduling.v1.ImportJobReference.newBuilder(other.getImportJobBuilder());
      }
      if (isValidValue(fields()[3], other.retryCount)) {
        // The primitive is boxed for deepCopy and unboxed again on assignment. A primitive always
        // passes isValidValue, so this flag is always set when copying.
        this.retryCount = data().deepCopy(fields()[3].schema(), other.retryCount);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.firstAttemptTime)) {
        this.firstAttemptTime = data().deepCopy(fields()[4].schema(), other.firstAttemptTime);
        fieldSetFlags()[4] = true;
      }
    }

    /**
     * Creates a Builder by copying an existing ProcessImportDataJob instance
     * @param other The existing instance to copy.
     */
    private Builder(com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob other) {
            // A record has no nested builders, so the builder fields start as null and build()
            // uses the copied values.
            super(com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.SCHEMA$);
      if (isValidValue(fields()[0], other.id)) {
        this.id = data().deepCopy(fields()[0].schema(), other.id);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.trigger)) {
        this.trigger = data().deepCopy(fields()[1].schema(), other.trigger);
        fieldSetFlags()[1] = true;
      }
      // Clearing the nested builder ensures build() uses the copied trigger value and not a
      // builder.
      this.triggerBuilder = null;
      if (isValidValue(fields()[2], other.importJob)) {
        this.importJob = data().deepCopy(fields()[2].schema(), other.importJob);
        fieldSetFlags()[2] = true;
      }
      this.importJobBuilder = null;
      if (isValidValue(fields()[3], other.retryCount)) {
        this.retryCount = data().deepCopy(fields()[3].schema(), other.retryCount);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.firstAttemptTime)) {
        this.firstAttemptTime = data().deepCopy(fields()[4].schema(), other.firstAttemptTime);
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
    public com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.Builder setId(java.lang.CharSequence value) {
      // Only id can fail validation here, when value is null, because the schema type is a
      // non-null string. The flag stays unset when validation throws.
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
    public com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.Builder clearId() {
      id = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'trigger' field.
      * The ScheduleTrigger to be used
      * @return The value.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger getTrigger() {
      return trigger;
    }

    /**
      * Sets the value of the 'trigger' field.
      * The ScheduleTrigger to be used
      * @param value The value of 'trigger'.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.Builder setTrigger(com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger value) {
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
    public com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger.Builder getTriggerBuilder() {
      // Creating the builder lazily clears the trigger value, via setTriggerBuilder and
      // clearTrigger. From then on, build() takes the trigger only from this builder.
      if (triggerBuilder == null) {
        if (hasTrigger()) {
          // Seed the new builder from the value that was already set, so existing content is kept
          // when editing switches to the builder.
          setTriggerBuilder(com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger.newBuilder(trigger));
        } else {
          setTriggerBuilder(com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger.newBuilder());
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
    public com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.Builder setTriggerBuilder(com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger.Builder value) {
      // Clearing first drops any plain value and resets the set flag. If the builder passed in is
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
    public com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.Builder clearTrigger() {
      trigger = null;
      triggerBuilder = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
      * Gets the value of the 'importJob' field.
      * A reference to the Import Job
      * @return The value.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ImportJobReference getImportJob() {
      return importJob;
    }

    /**
      * Sets the value of the 'importJob' field.
      * A reference to the Import Job
      * @param value The value of 'importJob'.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.Builder setImportJob(com.quabelor.messaging.schema.scheduling.v1.ImportJobReference value) {
      validate(fields()[2], value);
      // Dropping the nested builder first means the new value is not overridden later by a
      // builder's build().
      this.importJobBuilder = null;
      this.importJob = value;
      fieldSetFlags()[2] = true;
      return this;
    }

    /**
      * Checks whether the 'importJob' field has been set.
      * A reference to the Import Job
      * @return True if the 'importJob' field has been set, false otherwise.
      */
    public boolean hasImportJob() {
      return fieldSetFlags()[2];
    }

    /**
     * Gets the Builder instance for the 'importJob' field and creates one if it doesn't exist yet.
     * A reference to the Import Job
     * @return The Builder instance for the 'importJob' field.
     */
    public com.quabelor.messaging.schema.scheduling.v1.ImportJobReference.Builder getImportJobBuilder() {
      // Creating the builder lazily clears the importJob value, via setImportJobBuilder and
      // clearImportJob. From then on, build() takes importJob only from this builder.
      if (importJobBuilder == null) {
        if (hasImportJob()) {
          setImportJobBuilder(com.quabelor.messaging.schema.scheduling.v1.ImportJobReference.newBuilder(importJob));
        } else {
          setImportJobBuilder(com.quabelor.messaging.schema.scheduling.v1.ImportJobReference.newBuilder());
        }
      }
      return importJobBuilder;
    }

    /**
     * Sets the Builder instance for the 'importJob' field
     * A reference to the Import Job
     * @param value The builder instance that must be set.
     * @return This builder.
     */
    public com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.Builder setImportJobBuilder(com.quabelor.messaging.schema.scheduling.v1.ImportJobReference.Builder value) {
      // Clearing first drops any plain value and resets the set flag. If the builder passed in is
      // null, both the value and the builder end up empty.
      clearImportJob();
      importJobBuilder = value;
      return this;
    }

    /**
     * Checks whether the 'importJob' field has an active Builder instance
     * A reference to the Import Job
     * @return True if the 'importJob' field has an active Builder instance
     */
    public boolean hasImportJobBuilder() {
      return importJobBuilder != null;
    }

    /**
      * Clears the value of the 'importJob' field.
      * A reference to the Import Job
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.Builder clearImportJob() {
      importJob = null;
      importJobBuilder = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /**
      * Gets the value of the 'retryCount' field.
      * Number of times the ProcessImportDataJob has been retried
      * @return The value.
      */
    public java.lang.Integer getRetryCount() {
      return retryCount;
    }

    /**
      * Sets the value of the 'retryCount' field.
      * Number of times the ProcessImportDataJob has been retried
      * @param value The value of 'retryCount'.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.Builder setRetryCount(int value) {
      validate(fields()[3], value);
      this.retryCount = value;
      fieldSetFlags()[3] = true;
      return this;
    }

    /**
      * Checks whether the 'retryCount' field has been set.
      * Number of times the ProcessImportDataJob has been retried
      * @return True if the 'retryCount' field has been set, false otherwise.
      */
    public boolean hasRetryCount() {
      return fieldSetFlags()[3];
    }


    /**
      * Clears the value of the 'retryCount' field.
      * Number of times the ProcessImportDataJob has been retried
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.Builder clearRetryCount() {
      // Only the flag is reset. The stale number stays stored but is ignored, and build() uses the
      // schema default 0 instead.
      fieldSetFlags()[3] = false;
      return this;
    }

    /**
      * Gets the value of the 'firstAttemptTime' field.
      * The time when the ProcessImportDataJob was first scheduled for this job
      * @return The value.
      */
    public java.lang.Long getFirstAttemptTime() {
      return firstAttemptTime;
    }

    /**
      * Sets the value of the 'firstAttemptTime' field.
      * The time when the ProcessImportDataJob was first scheduled for this job
      * @param value The value of 'firstAttemptTime'.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.Builder setFirstAttemptTime(long value) {
      validate(fields()[4], value);
      this.firstAttemptTime = value;
      fieldSetFlags()[4] = true;
      return this;
    }

    /**
      * Checks whether the 'firstAttemptTime' field has been set.
      * The time when the ProcessImportDataJob was first scheduled for this job
      * @return True if the 'firstAttemptTime' field has been set, false otherwise.
      */
    public boolean hasFirstAttemptTime() {
      return fieldSetFlags()[4];
    }


    /**
      * Clears the value of the 'firstAttemptTime' field.
      * The time when the ProcessImportDataJob was first scheduled for this job
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.Builder clearFirstAttemptTime() {
      // Only the flag is reset. firstAttemptTime has no schema default, so building without
      // setting it again throws AvroRuntimeException.
      fieldSetFlags()[4] = false;
      return this;
    }

    @Override
    public ProcessImportDataJob build() {
      try {
        ProcessImportDataJob record = new ProcessImportDataJob();
        record.id = fieldSetFlags()[0] ? this.id : (java.lang.CharSequence) defaultValue(fields()[0]);
        // A nested builder wins over a value, because having a builder means the value was cleared
        // when the builder was attached.
        if (triggerBuilder != null) {
          record.trigger = this.triggerBuilder.build();
        } else {
          record.trigger = fieldSetFlags()[1] ? this.trigger : (com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger) defaultValue(fields()[1]);
        }
        if (importJobBuilder != null) {
          record.importJob = this.importJobBuilder.build();
        } else {
          record.importJob = fieldSetFlags()[2] ? this.importJob : (com.quabelor.messaging.schema.scheduling.v1.ImportJobReference) defaultValue(fields()[2]);
        }
        record.retryCount = fieldSetFlags()[3] ? this.retryCount : (java.lang.Integer) defaultValue(fields()[3]);
        record.firstAttemptTime = fieldSetFlags()[4] ? this.firstAttemptTime : (java.lang.Long) defaultValue(fields()[4]);
        return record;
      } catch (Exception e) {
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }

  /**
   * One writer instance is shared across all instances for Java serialization. Data is written in
   * Avro binary form with this class's schema, not with default Java field serialization.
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

  /**
   * Reads into this instance with the same schema it was written with. No schema resolution
   * happens, so the stream must come from this exact field layout.
   */
  @Override public void readExternal(java.io.ObjectInput in)
    throws java.io.IOException {
    READER$.read(this, org.apache.avro.specific.SpecificData
                 .getDecoder(in));
  }

}
