package com.quabelor.messaging.schema.scheduling.v1;

import org.apache.avro.Schema;
import org.apache.avro.specific.AvroGenerated;
import org.apache.avro.specific.SpecificRecord;
import org.apache.avro.specific.SpecificRecordBase;

@AvroGenerated
public class PersonOnCallJob extends SpecificRecordBase implements SpecificRecord {
  private static final long serialVersionUID = -4154990259085462935L;
  /**
   * Field order here fixes the positional indexes used by get, put and the builder flags: 0 id, 1
   * trigger, 2 person, 3 shift. Reordering the schema without updating those switches would
   * mismatch fields.
   */
  public static final Schema SCHEMA$ = new Schema.Parser().parse("{\"type\":\"record\",\"name\":\"PersonOnCallJob\",\"namespace\":\"com.quabelor.messaging.schema.scheduling.v1\",\"fields\":[{\"name\":\"id\",\"type\":\"string\",\"doc\":\"A unique identifier (UUID) for this job\",\"logicalType\":\"uuid\"},{\"name\":\"trigger\",\"type\":{\"type\":\"record\",\"name\":\"ScheduleTrigger\",\"fields\":[{\"name\":\"startTime\",\"type\":\"long\",\"doc\":\"Indicates when the trigger’s schedule first comes into affect.\",\"logicalType\":\"timestamp-millis\"},{\"name\":\"endTime\",\"type\":[\"null\",\"long\"],\"doc\":\"Indicates when the trigger’s schedule should no longer be in effect.\",\"logicalType\":\"timestamp-millis\"},{\"name\":\"cron\",\"type\":[\"null\",\"string\"],\"doc\":\"Cron-Expression string made up of seven sub-expressions, that describe individual details of the schedule. These sub-expression are separated with white-space, and represent: Seconds Minutes Hours Day-of-Month Month Day-of-Week Year.\"}]}},{\"name\":\"person\",\"type\":{\"type\":\"record\",\"name\":\"PersonReference\",\"doc\":\"A reference to a Person\",\"fields\":[{\"name\":\"id\",\"type\":\"string\",\"doc\":\"A unique identifier (UUID) for this entity\",\"logicalType\":\"uuid\"}]}},{\"name\":\"shift\",\"type\":{\"type\":\"record\",\"name\":\"ShiftReference\",\"doc\":\"A reference to a Shift\",\"fields\":[{\"name\":\"id\",\"type\":\"string\",\"doc\":\"A unique identifier (UUID) for this entity\",\"logicalType\":\"uuid\"}]}}]}");
  public static Schema getClassSchema() { return SCHEMA$; }
  @Deprecated public java.lang.CharSequence id;
  @Deprecated public com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger trigger;
  @Deprecated public com.quabelor.messaging.schema.scheduling.v1.PersonReference person;
  @Deprecated public com.quabelor.messaging.schema.scheduling.v1.ShiftReference shift;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use <code>newBuilder()</code>. 
   */
  public PersonOnCallJob() {}

  /**
   * All-args constructor.
   * @param id A unique identifier (UUID) for this job The new value for id
   * @param trigger The new value for trigger
   * @param person The new value for person
   * @param shift The new value for shift
   */
  public PersonOnCallJob(java.lang.CharSequence id, com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger trigger, com.quabelor.messaging.schema.scheduling.v1.PersonReference person, com.quabelor.messaging.schema.scheduling.v1.ShiftReference shift) {
    this.id = id;
    this.trigger = trigger;
    this.person = person;
    this.shift = shift;
  }

  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call. 
  public java.lang.Object get(int field$) {
    // Indexes follow the schema field order; any index outside 0 to 3 is rejected.
    switch (field$) {
    case 0: return id;
    case 1: return trigger;
    case 2: return person;
    case 3: return shift;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  // Used by DatumReader.  Applications should not call. 
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    switch (field$) {
    // Casts assume the reader supplies values of the schema's types; a mismatched object fails
    // here with ClassCastException.
    case 0: id = (java.lang.CharSequence)value$; break;
    case 1: trigger = (com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger)value$; break;
    case 2: person = (com.quabelor.messaging.schema.scheduling.v1.PersonReference)value$; break;
    case 3: shift = (com.quabelor.messaging.schema.scheduling.v1.ShiftReference)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'id' field.
   * @return A unique identifier (UUID) for this job   */
  public java.lang.CharSequence getId() {
    return id;
  }

  /**
   * Sets the value of the 'id' field.
   * A unique identifier (UUID) for this job   * @param value the value to set.
   */
  public void setId(java.lang.CharSequence value) {
    this.id = value;
  }

  /**
   * Gets the value of the 'trigger' field.
   * @return The value of the 'trigger' field.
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
   * Gets the value of the 'person' field.
   * @return The value of the 'person' field.
   */
  public com.quabelor.messaging.schema.scheduling.v1.PersonReference getPerson() {
    return person;
  }

  /**
   * Sets the value of the 'person' field.
   * @param value the value to set.
   */
  public void setPerson(com.quabelor.messaging.schema.scheduling.v1.PersonReference value) {
    this.person = value;
  }

  /**
   * Gets the value of the 'shift' field.
   * @return The value of the 'shift' field.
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
   * Creates a new PersonOnCallJob RecordBuilder.
   * @return A new PersonOnCallJob RecordBuilder
   */
  public static com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob.Builder newBuilder() {
    return new com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob.Builder();
  }

  /**
   * Creates a new PersonOnCallJob RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new PersonOnCallJob RecordBuilder
   */
  public static com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob.Builder newBuilder(com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob.Builder other) {
    return new com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob.Builder(other);
  }

  /**
   * Creates a new PersonOnCallJob RecordBuilder by copying an existing PersonOnCallJob instance.
   * @param other The existing instance to copy.
   * @return A new PersonOnCallJob RecordBuilder
   */
  public static com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob.Builder newBuilder(com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob other) {
    return new com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob.Builder(other);
  }

  /**
   * RecordBuilder for PersonOnCallJob instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<PersonOnCallJob>
    implements org.apache.avro.data.RecordBuilder<PersonOnCallJob> {

    /** A unique identifier (UUID) for this job */
    private java.lang.CharSequence id;
    private com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger trigger;
    private com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger.Builder triggerBuilder;
    private com.quabelor.messaging.schema.scheduling.v1.PersonReference person;
    private com.quabelor.messaging.schema.scheduling.v1.PersonReference.Builder personBuilder;
    private com.quabelor.messaging.schema.scheduling.v1.ShiftReference shift;
    private com.quabelor.messaging.schema.scheduling.v1.ShiftReference.Builder shiftBuilder;

    /** Creates a new Builder */
    private Builder() {
      super(SCHEMA$);
    }
    
    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    private Builder(com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob.Builder other) {
      super(other);
      // Values are deep-copied so the two builders share no mutable state; a value counts as set
      // only if it passes the schema check, and none of these fields accepts null.
      if (isValidValue(fields()[0], other.id)) {
        this.id = data().deepCopy(fields()[0].schema(), other.id);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.trigger)) {
        this.trigger = data().deepCopy(fields()[1].schema(), other.trigger);
        fieldSetFlags()[1] = true;
      }
      // The other builder's nested builder is copied rather than shared, so editing one copy's
      // nested trigger does not affect the other.
      if (other.hasTriggerBuilder()) {
        this.triggerBuilder = com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger.newBuilder(other.getTriggerBuilder());
      }
      if (isValidValue(fields()[2], other.person)) {
        this.person = data().deepCopy(fields()[2].schema(), other.person);
        fieldSetFlags()[2] = true;
      }
      if (other.hasPersonBuilder()) {
        this.personBuilder = com.quabelor.messaging.schema.scheduling.v1.PersonReference.newBuilder(other.getPersonBuilder());
      }
      if (isValidValue(fields()[3], other.shift)) {
        this.shift = data().deepCopy(fields()[3].schema(), other.shift);
        fieldSetFlags()[3] = true;
      }
      if (other.hasShiftBuilder()) {
        this.shiftBuilder = com.quabelor.messaging.schema.scheduling.v1.ShiftReference.newBuilder(other.getShiftBuilder());
      }
    }
    
    /**
     * Creates a Builder by copying an existing PersonOnCallJob instance
     * @param other The existing instance to copy.
     */
    private Builder(com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob other) {
            // Copying from a record starts with no nested builders; each field is deep-copied and
            // flagged as set only if its value is valid for the schema.
            super(SCHEMA$);
      if (isValidValue(fields()[0], other.id)) {
        this.id = data().deepCopy(fields()[0].schema(), other.id);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.trigger)) {
        this.trigger = data().deepCopy(fields()[1].schema(), other.trigger);
        fieldSetFlags()[1] = true;
      }
      // Explicitly null so build() takes the copied trigger value rather than a builder.
      this.triggerBuilder = null;
      if (isValidValue(fields()[2], other.person)) {
        this.person = data().deepCopy(fields()[2].schema(), other.person);
        fieldSetFlags()[2] = true;
      }
      this.personBuilder = null;
      if (isValidValue(fields()[3], other.shift)) {
        this.shift = data().deepCopy(fields()[3].schema(), other.shift);
        fieldSetFlags()[3] = true;
      }
      this.shiftBuilder = null;
    }

    /**
      * Gets the value of the 'id' field.
      * A unique identifier (UUID) for this job      * @return The value.
      */
    public java.lang.CharSequence getId() {
      return id;
    }

    /**
      * Sets the value of the 'id' field.
      * A unique identifier (UUID) for this job      * @param value The value of 'id'.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob.Builder setId(java.lang.CharSequence value) {
      // Rejects a value the schema does not allow, such as null for this non-nullable string,
      // before it is stored.
      validate(fields()[0], value);
      this.id = value;
      fieldSetFlags()[0] = true;
      return this; 
    }

    /**
      * Checks whether the 'id' field has been set.
      * A unique identifier (UUID) for this job      * @return True if the 'id' field has been set, false otherwise.
      */
    public boolean hasId() {
      return fieldSetFlags()[0];
    }


    /**
      * Clears the value of the 'id' field.
      * A unique identifier (UUID) for this job      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob.Builder clearId() {
      // The set flag is reset as well, so build() falls back to the schema default for this field,
      // and that fails because the field declares none.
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
    public com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob.Builder setTrigger(com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger value) {
      validate(fields()[1], value);
      // Dropping any nested builder here matters: otherwise build() would prefer the stale builder
      // and silently discard the value set here.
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
     * @return The Builder for the 'trigger' field.
     */
    public com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger.Builder getTriggerBuilder() {
      if (triggerBuilder == null) {
        if (hasTrigger()) {
          // The new nested builder copies the current trigger value; later edits go through the
          // builder and replace that value at build time, because setTriggerBuilder clears the
          // plain field first.
          setTriggerBuilder(com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger.newBuilder(trigger));
        } else {
          setTriggerBuilder(com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger.newBuilder());
        }
      }
      return triggerBuilder;
    }

    /**
     * Sets the Builder instance for the 'trigger' field
     * @return This builder.
     */
    public com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob.Builder setTriggerBuilder(com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger.Builder value) {
      // Clearing first also resets the set flag for index 1, so hasTrigger() reports false while
      // only a nested builder is active; build() still uses the builder in that case.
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
    public com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob.Builder clearTrigger() {
      trigger = null;
      triggerBuilder = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
      * Gets the value of the 'person' field.
      * @return The value.
      */
    public com.quabelor.messaging.schema.scheduling.v1.PersonReference getPerson() {
      return person;
    }

    /**
      * Sets the value of the 'person' field.
      * @param value The value of 'person'.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob.Builder setPerson(com.quabelor.messaging.schema.scheduling.v1.PersonReference value) {
      validate(fields()[2], value);
      // Same rule as for trigger: the nested builder is dropped so build() uses this value rather
      // than an older builder's contents.
      this.personBuilder = null;
      this.person = value;
      fieldSetFlags()[2] = true;
      return this; 
    }

    /**
      * Checks whether the 'person' field has been set.
      * @return True if the 'person' field has been set, false otherwise.
      */
    public boolean hasPerson() {
      return fieldSetFlags()[2];
    }

    /**
     * Gets the Builder instance for the 'person' field and creates one if it doesn't exist yet.
     * @return The Builder for the 'person' field.
     */
    public com.quabelor.messaging.schema.scheduling.v1.PersonReference.Builder getPersonBuilder() {
      if (personBuilder == null) {
        if (hasPerson()) {
          setPersonBuilder(com.quabelor.messaging.schema.scheduling.v1.PersonReference.newBuilder(person));
        } else {
          setPersonBuilder(com.quabelor.messaging.schema.scheduling.v1.PersonReference.newBuilder());
        }
      }
      return personBuilder;
    }

    /**
     * Sets the Builder instance for the 'person' field
     * @return This builder.
     */
    public com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob.Builder setPersonBuilder(com.quabelor.messaging.schema.scheduling.v1.PersonReference.Builder value) {
      // Clearing resets the set flag for index 2; hasPerson() is false while the nested builder is
      // the source of the value.
      clearPerson();
      personBuilder = value;
      return this;
    }

    /**
     * Checks whether the 'person' field has an active Builder instance
     * @return True if the 'person' field has an active Builder instance
     */
    public boolean hasPersonBuilder() {
      return personBuilder != null;
    }

    /**
      * Clears the value of the 'person' field.
      * @return This builder.
      */
    public com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob.Builder clearPerson() {
      person = null;
      personBuilder = null;
      fieldSetFlags()[2] = false;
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
    public com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob.Builder setShift(com.quabelor.messaging.schema.scheduling.v1.ShiftReference value) {
      validate(fields()[3], value);
      // Same rule as for trigger: the nested builder is dropped so build() uses this value rather
      // than an older builder's contents.
      this.shiftBuilder = null;
      this.shift = value;
      fieldSetFlags()[3] = true;
      return this; 
    }

    /**
      * Checks whether the 'shift' field has been set.
      * @return True if the 'shift' field has been set, false otherwise.
      */
    public boolean hasShift() {
      return fieldSetFlags()[3];
    }

    /**
     * Gets the Builder instance for the 'shift' field and creates one if it doesn't exist yet.
     * @return The Builder for the 'shift' field.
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
     * @return This builder.
     */
    public com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob.Builder setShiftBuilder(com.quabelor.messaging.schema.scheduling.v1.ShiftReference.Builder value) {
      // Clearing resets the set flag for index 3; hasShift() is false while the nested builder is
      // the source of the value.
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
    public com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob.Builder clearShift() {
      shift = null;
      shiftBuilder = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    @Override
    public PersonOnCallJob build() {
      try {
        PersonOnCallJob record = new PersonOnCallJob();
        // A field never set falls back to its schema default; none of the four fields declares a
        // default, so build() on a builder missing any of them fails and surfaces as an
        // AvroRuntimeException.
        record.id = fieldSetFlags()[0] ? this.id : (java.lang.CharSequence) defaultValue(fields()[0]);
        // A nested builder, when present, takes precedence over a plain value for the same field;
        // setTrigger and setTriggerBuilder each clear the other, so at most one of them holds
        // state at a time.
        if (triggerBuilder != null) {
          record.trigger = this.triggerBuilder.build();
        } else {
          record.trigger = fieldSetFlags()[1] ? this.trigger : (com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger) defaultValue(fields()[1]);
        }
        if (personBuilder != null) {
          record.person = this.personBuilder.build();
        } else {
          record.person = fieldSetFlags()[2] ? this.person : (com.quabelor.messaging.schema.scheduling.v1.PersonReference) defaultValue(fields()[2]);
        }
        if (shiftBuilder != null) {
          record.shift = this.shiftBuilder.build();
        } else {
          record.shift = fieldSetFlags()[3] ? this.shift : (com.quabelor.messaging.schema.scheduling.v1.ShiftReference) defaultValue(fields()[3]);
        }
        return record;
      } catch (Exception e) {
        // Every checked or unchecked failure while assembling the record is wrapped, so callers
        // see only AvroRuntimeException from build().
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }

  /**
   * One writer and one reader for the class are shared by all instances, and both are bound to
   * SCHEMA$.
   */
  private static final org.apache.avro.io.DatumWriter
    WRITER$ = new org.apache.avro.specific.SpecificDatumWriter(SCHEMA$);  

  @Override public void writeExternal(java.io.ObjectOutput out)
    throws java.io.IOException {
    // Java serialization is routed through Avro binary encoding, so the serialized form follows
    // the schema rather than default Java field serialization.
    WRITER$.write(this, org.apache.avro.specific.SpecificData.getEncoder(out));
  }

  private static final org.apache.avro.io.DatumReader
    READER$ = new org.apache.avro.specific.SpecificDatumReader(SCHEMA$);  

  @Override public void readExternal(java.io.ObjectInput in)
    throws java.io.IOException {
    // Decodes into this instance in place, overwriting all four fields from the stream.
    READER$.read(this, org.apache.avro.specific.SpecificData.getDecoder(in));
  }

}
