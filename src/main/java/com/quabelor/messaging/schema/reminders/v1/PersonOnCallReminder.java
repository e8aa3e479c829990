package com.quabelor.messaging.schema.reminders.v1;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.avro.AvroRuntimeException;
import org.apache.avro.Schema;
import org.apache.avro.data.RecordBuilder;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.specific.AvroGenerated;
import org.apache.avro.specific.SpecificData;
import org.apache.avro.specific.SpecificDatumReader;
import org.apache.avro.specific.SpecificDatumWriter;
import org.apache.avro.specific.SpecificRecord;
import org.apache.avro.specific.SpecificRecordBase;
import org.apache.avro.specific.SpecificRecordBuilderBase;

@AvroGenerated
public class PersonOnCallReminder extends SpecificRecordBase implements SpecificRecord {
  private static final long serialVersionUID = -2211415736865812312L;

  /**
   * Field order in this schema fixes the indexes used by get, put and the builder; 'id' values are
   * strings in uuid form and 'at' is epoch milliseconds.
   */
  public static final Schema SCHEMA$ = new Schema.Parser()
      .parse("{\"type\":\"record\",\"name\":\"PersonOnCallReminder\",\"namespace\":\"com.quabelor.messaging.schema.reminders.v1\",\"fields\":[{\"name\":\"id\",\"type\":\"string\",\"doc\":\"A unique identifier (UUID) for this reminder\",\"logicalType\":\"uuid\"},{\"name\":\"at\",\"type\":\"long\",\"doc\":\"Time this reminder was triggered\",\"logicalType\":\"timestamp-millis\"},{\"name\":\"job\",\"type\":{\"type\":\"record\",\"name\":\"JobReference\",\"doc\":\"A reference to a Job\",\"fields\":[{\"name\":\"id\",\"type\":\"string\",\"doc\":\"A unique identifier (UUID) for this entity\",\"logicalType\":\"uuid\"}]}},{\"name\":\"person\",\"type\":{\"type\":\"record\",\"name\":\"PersonReference\",\"doc\":\"A reference to a Person\",\"fields\":[{\"name\":\"id\",\"type\":\"string\",\"doc\":\"A unique identifier (UUID) for this entity\",\"logicalType\":\"uuid\"}]}},{\"name\":\"shift\",\"type\":{\"type\":\"record\",\"name\":\"ShiftReference\",\"doc\":\"A reference to a Shift\",\"fields\":[{\"name\":\"id\",\"type\":\"string\",\"doc\":\"A unique identifier (UUID) for this entity\",\"logicalType\":\"uuid\"}]}}]}");
  public static Schema getClassSchema() { return SCHEMA$; }
  @Deprecated public CharSequence id;
  @Deprecated public long at;
  @Deprecated public JobReference job;
  @Deprecated public PersonReference person;
  @Deprecated public ShiftReference shift;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use <code>newBuilder()</code>. 
   */
  public PersonOnCallReminder() {}

  /**
   * All-args constructor.
   */
  public PersonOnCallReminder(CharSequence id, Long at, JobReference job, PersonReference person, ShiftReference shift) {
    this.id = id;
    // Passing a null Long for 'at' throws a NullPointerException on unboxing.
    this.at = at;
    this.job = job;
    this.person = person;
    this.shift = shift;
  }

  @Override
  public Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call. 
  public Object get(int field$) {
    // Indexes follow the field order in SCHEMA$: 0 id, 1 at, 2 job, 3 person, 4 shift. Reordering
    // the schema fields requires changing get, put and the builder flags together.
    switch (field$) {
    case 0: return id;
    case 1: return at;
    case 2: return job;
    case 3: return person;
    case 4: return shift;
    default: throw new AvroRuntimeException("Bad index");
    }
  }
  // Used by DatumReader.  Applications should not call. 
  @SuppressWarnings(value="unchecked")
  public void put(int field$, Object value$) {
    switch (field$) {
    case 0: id = (CharSequence)value$; break;
    // A null value here would throw a NullPointerException on unboxing, since 'at' is a primitive
    // long.
    case 1: at = (Long)value$; break;
    case 2: job = (JobReference)value$; break;
    case 3: person = (PersonReference)value$; break;
    case 4: shift = (ShiftReference)value$; break;
    default: throw new AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'id' field.
   * @return A unique identifier (UUID) for this reminder
   */
  public CharSequence getId() {
    return id;
  }

  /**
   * Sets the value of the 'id' field.
   * A unique identifier (UUID) for this reminder
   * @param value the value to set.
   */
  public void setId(CharSequence value) {
    this.id = value;
  }

  /**
   * Gets the value of the 'at' field.
   * @return Time this reminder was triggered
   */
  public Long getAt() {
    return at;
  }

  /**
   * Sets the value of the 'at' field.
   * Time this reminder was triggered
   * @param value the value to set.
   */
  public void setAt(Long value) {
    this.at = value;
  }

  /**
   * Gets the value of the 'job' field.
   * @return A reference to a Job
   */
  public JobReference getJob() {
    return job;
  }

  /**
   * Sets the value of the 'job' field.
   * A reference to a Job
   * @param value the value to set.
   */
  public void setJob(JobReference value) {
    this.job = value;
  }

  /**
   * Gets the value of the 'person' field.
   * @return A reference to a Person
   */
  public PersonReference getPerson() {
    return person;
  }

  /**
   * Sets the value of the 'person' field.
   * A reference to a Person
   * @param value the value to set.
   */
  public void setPerson(PersonReference value) {
    this.person = value;
  }

  /**
   * Gets the value of the 'shift' field.
   * @return A reference to a Shift
   */
  public ShiftReference getShift() {
    return shift;
  }

  /**
   * Sets the value of the 'shift' field.
   * A reference to a Shift
   * @param value the value to set.
   */
  public void setShift(ShiftReference value) {
    this.shift = value;
  }

  /**
   * Creates a new PersonOnCallReminder RecordBuilder.
   * @return A new PersonOnCallReminder RecordBuilder
   */
  public static PersonOnCallReminder.Builder newBuilder() {
    return new PersonOnCallReminder.Builder();
  }
  
  /**
   * Creates a new PersonOnCallReminder RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new PersonOnCallReminder RecordBuilder
   */
  public static PersonOnCallReminder.Builder newBuilder(PersonOnCallReminder.Builder other) {
    return new PersonOnCallReminder.Builder(other);
  }
  
  /**
   * Creates a new PersonOnCallReminder RecordBuilder by copying an existing PersonOnCallReminder instance.
   * @param other The existing instance to copy.
   * @return A new PersonOnCallReminder RecordBuilder
   */
  public static PersonOnCallReminder.Builder newBuilder(PersonOnCallReminder other) {
    return new PersonOnCallReminder.Builder(other);
  }
  
  /**
   * RecordBuilder for PersonOnCallReminder instances.
   */
  public static class Builder extends SpecificRecordBuilderBase<PersonOnCallReminder>
    implements RecordBuilder<PersonOnCallReminder> {

    private CharSequence id;
    private long at;
    private JobReference job;
    private JobReference.Builder jobBuilder;
    private PersonReference person;
    private PersonReference.Builder personBuilder;
    private ShiftReference shift;
    private ShiftReference.Builder shiftBuilder;

    /** Creates a new Builder */
    private Builder() {
      super(PersonOnCallReminder.SCHEMA$);
    }
    
    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    private Builder(PersonOnCallReminder.Builder other) {
      super(other);
      // Values are deep-copied so the new builder shares no mutable state with the one it copies;
      // only fields valid for their schema are copied and flagged as set.
      if (isValidValue(fields()[0], other.id)) {
        this.id = (CharSequence) data().deepCopy(fields()[0].schema(), other.id);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.at)) {
        this.at = (Long) data().deepCopy(fields()[1].schema(), other.at);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.job)) {
        this.job = (JobReference) data().deepCopy(fields()[2].schema(), other.job);
        fieldSetFlags()[2] = true;
      }
      // The other builder's nested builder is copied as well, so edits made through either builder
      // stay separate.
      if (other.hasJobBuilder()) {
        this.jobBuilder = JobReference.newBuilder(other.getJobBuilder());
      }
      if (isValidValue(fields()[3], other.person)) {
        this.person = (PersonReference) data().deepCopy(fields()[3].schema(), other.person);
        fieldSetFlags()[3] = true;
      }
      if (other.hasPersonBuilder()) {
        this.personBuilder = PersonReference.newBuilder(other.getPersonBuilder());
      }
      if (isValidValue(fields()[4], other.shift)) {
        this.shift = (ShiftReference) data().deepCopy(fields()[4].schema(), other.shift);
        fieldSetFlags()[4] = true;
      }
      if (other.hasShiftBuilder()) {
        this.shiftBuilder = ShiftReference.newBuilder(other.getShiftBuilder());
      }
    }
    
    /**
     * Creates a Builder by copying an existing PersonOnCallReminder instance
     * @param other The existing instance to copy.
     */
    private Builder(PersonOnCallReminder other) {
      super(PersonOnCallReminder.SCHEMA$);
      // Copying from a record flags every valid field as set; nested builders start empty because
      // a record carries none.
      if (isValidValue(fields()[0], other.id)) {
        this.id = (CharSequence) data().deepCopy(fields()[0].schema(), other.id);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.at)) {
        this.at = (Long) data().deepCopy(fields()[1].schema(), other.at);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.job)) {
        this.job = (JobReference) data().deepCopy(fields()[2].schema(), other.job);
        fieldSetFlags()[2] = true;
      }
      this.jobBuilder = null;
      if (isValidValue(fields()[3], other.person)) {
        this.person = (PersonReference) data().deepCopy(fields()[3].schema(), other.person);
        fieldSetFlags()[3] = true;
      }
      this.personBuilder = null;
      if (isValidValue(fields()[4], other.shift)) {
        this.shift = (ShiftReference) data().deepCopy(fields()[4].schema(), other.shift);
        fieldSetFlags()[4] = true;
      }
      this.shiftBuilder = null;
    }

    /**
      * Gets the value of the 'id' field.
      * A unique identifier (UUID) for this reminder
      * @return The value.
      */
    public CharSequence getId() {
      return id;
    }

    /**
      * Sets the value of the 'id' field.
      * A unique identifier (UUID) for this reminder
      * @param value The value of 'id'.
      * @return This builder.
      */
    public PersonOnCallReminder.Builder setId(CharSequence value) {
      validate(fields()[0], value);
      this.id = value;
      fieldSetFlags()[0] = true;
      return this; 
    }

    /**
      * Checks whether the 'id' field has been set.
      * A unique identifier (UUID) for this reminder
      * @return True if the 'id' field has been set, false otherwise.
      */
    public boolean hasId() {
      return fieldSetFlags()[0];
    }


    /**
      * Clears the value of the 'id' field.
      * A unique identifier (UUID) for this reminder
      * @return This builder.
      */
    public PersonOnCallReminder.Builder clearId() {
      id = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'at' field.
      * Time this reminder was triggered
      * @return The value.
      */
    public Long getAt() {
      return at;
    }

    /**
      * Sets the value of the 'at' field.
      * Time this reminder was triggered
      * @param value The value of 'at'.
      * @return This builder.
      */
    public PersonOnCallReminder.Builder setAt(long value) {
      validate(fields()[1], value);
      this.at = value;
      fieldSetFlags()[1] = true;
      return this; 
    }

    /**
      * Checks whether the 'at' field has been set.
      * Time this reminder was triggered
      * @return True if the 'at' field has been set, false otherwise.
      */
    public boolean hasAt() {
      return fieldSetFlags()[1];
    }


    /**
      * Clears the value of the 'at' field.
      * Time this reminder was triggered
      * @return This builder.
      */
    public PersonOnCallReminder.Builder clearAt() {
      // 'at' is a primitive long, so clearing only drops the set flag and leaves the old number in
      // place; build ignores it once the flag is false.
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
      * Gets the value of the 'job' field.
      * A reference to a Job
      * @return The value.
      */
    public JobReference getJob() {
      return job;
    }

    /**
      * Sets the value of the 'job' field.
      * A reference to a Job
      * @param value The value of 'job'.
      * @return This builder.
      */
    public PersonOnCallReminder.Builder setJob(JobReference value) {
      validate(fields()[2], value);
      // Dropping any nested builder here keeps build from overriding this value with the builder's
      // content.
      this.jobBuilder = null;
      this.job = value;
      fieldSetFlags()[2] = true;
      return this; 
    }

    /**
      * Checks whether the 'job' field has been set.
      * A reference to a Job
      * @return True if the 'job' field has been set, false otherwise.
      */
    public boolean hasJob() {
      return fieldSetFlags()[2];
    }

    /**
     * Gets the Builder instance for the 'job' field and creates one if it doesn't exist yet.
     * A reference to a Job
     * @return The builder for the 'job' field.
     */
    public JobReference.Builder getJobBuilder() {
      // The nested builder is made lazily and, if a 'job' value is set, starts as a copy of it;
      // after this call the value itself is cleared and the builder owns the content.
      if (jobBuilder == null) {
        if (hasJob()) {
          setJobBuilder(JobReference.newBuilder(job));
        } else {
          setJobBuilder(JobReference.newBuilder());
        }
      }
      return jobBuilder;
    }

    /**
     * Sets the Builder instance for the 'job' field
     * A reference to a Job
     * @param value The builder instance that must be set.
     * @return This builder.
     */
    
    public PersonOnCallReminder.Builder setJobBuilder(JobReference.Builder value) {
      // Clearing first resets the plain value and its set flag, so build takes the record from
      // this builder rather than from a stale 'job'.
      clearJob();
      jobBuilder = value;
      return this;
    }

    /**
     * Checks whether the 'job' field has an active Builder instance
     * A reference to a Job
     * @return True if the 'job' field has an active Builder instance
     */
    public boolean hasJobBuilder() {
      return jobBuilder != null;
    }

    /**
      * Clears the value of the 'job' field.
      * A reference to a Job
      * @return This builder.
      */
    public PersonOnCallReminder.Builder clearJob() {
      job = null;
      jobBuilder = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /**
      * Gets the value of the 'person' field.
      * A reference to a Person
      * @return The value.
      */
    public PersonReference getPerson() {
      return person;
    }

    /**
      * Sets the value of the 'person' field.
      * A reference to a Person
      * @param value The value of 'person'.
      * @return This builder.
      */
    public PersonOnCallReminder.Builder setPerson(PersonReference value) {
      validate(fields()[3], value);
      // Dropping any nested builder here keeps build from overriding this value with the builder's
      // content.
      this.personBuilder = null;
      this.person = value;
      fieldSetFlags()[3] = true;
      return this; 
    }

    /**
      * Checks whether the 'person' field has been set.
      * A reference to a Person
      * @return True if the 'person' field has been set, false otherwise.
      */
    public boolean hasPerson() {
      return fieldSetFlags()[3];
    }

    /**
     * Gets the Builder instance for the 'person' field and creates one if it doesn't exist yet.
     * A reference to a Person
     * @return The builder for the 'person' field.
     */
    public PersonReference.Builder getPersonBuilder() {
      // The nested builder is made lazily and, if a 'person' value is set, starts as a copy of it;
      // after this call the value itself is cleared and the builder owns the content.
      if (personBuilder == null) {
        if (hasPerson()) {
          setPersonBuilder(PersonReference.newBuilder(person));
        } else {
          setPersonBuilder(PersonReference.newBuilder());
        }
      }
      return personBuilder;
    }

    /**
     * Sets the Builder instance for the 'person' field
     * A reference to a Person
     * @param value The builder instance that must be set.
     * @return This builder.
     */
    
    public PersonOnCallReminder.Builder setPersonBuilder(PersonReference.Builder value) {
      // Clearing first resets the plain value and its set flag, so build takes the record from
      // this builder rather than from a stale 'person'.
      clearPerson();
      personBuilder = value;
      return this;
    }

    /**
     * Checks whether the 'person' field has an active Builder instance
     * A reference to a Person
     * @return True if the 'person' field has an active Builder instance
     */
    public boolean hasPersonBuilder() {
      return personBuilder != null;
    }

    /**
      * Clears the value of the 'person' field.
      * A reference to a Person
      * @return This builder.
      */
    public PersonOnCallReminder.Builder clearPerson() {
      person = null;
      personBuilder = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    /**
      * Gets the value of the 'shift' field.
      * A reference to a Shift
      * @return The value.
      */
    public ShiftReference getShift() {
      return shift;
    }

    /**
      * Sets the value of the 'shift' field.
      * A reference to a Shift
      * @param value The value of 'shift'.
      * @return This builder.
      */
    public PersonOnCallReminder.Builder setShift(ShiftReference value) {
      validate(fields()[4], value);
      // Dropping any nested builder here keeps build from overriding this value with the builder's
      // content.
      this.shiftBuilder = null;
      this.shift = value;
      fieldSetFlags()[4] = true;
      return this; 
    }

    /**
      * Checks whether the 'shift' field has been set.
      * A reference to a Shift
      * @return True if the 'shift' field has been set, false otherwise.
      */
    public boolean hasShift() {
      return fieldSetFlags()[4];
    }

    /**
     * Gets the Builder instance for the 'shift' field and creates one if it doesn't exist yet.
     * A reference to a Shift
     * @return The builder for the 'shift' field.
     */
    public ShiftReference.Builder getShiftBuilder() {
      // The nested builder is made lazily and, if a 'shift' value is set, starts as a copy of it;
      // after this call the value itself is cleared and the builder owns the content.
      if (shiftBuilder == null) {
        if (hasShift()) {
          setShiftBuilder(ShiftReference.newBuilder(shift));
        } else {
          setShiftBuilder(ShiftReference.newBuilder());
        }
      }
      return shiftBuilder;
    }

    /**
     * Sets the Builder instance for the 'shift' field
     * A reference to a Shift
     * @param value The builder instance that must be set.
     * @return This builder.
     */
    
    public PersonOnCallReminder.Builder setShiftBuilder(ShiftReference.Builder value) {
      // Clearing first resets the plain value and its set flag, so build takes the record from
      // this builder rather than from a stale 'shift'.
      clearShift();
      shiftBuilder = value;
      return this;
    }

    /**
     * Checks whether the 'shift' field has an active Builder instance
     * A reference to a Shift
     * @return True if the 'shift' field has an active Builder instance
     */
    public boolean hasShiftBuilder() {
      return shiftBuilder != null;
    }

    /**
      * Clears the value of the 'shift' field.
      * A reference to a Shift
      * @return This builder.
      */
    public PersonOnCallReminder.Builder clearShift() {
      shift = null;
      shiftBuilder = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    @Override
    public PersonOnCallReminder build() {
      try {
        PersonOnCallReminder record = new PersonOnCallReminder();
        // Each field takes the builder value only when its set flag is true; otherwise the schema
        // default is used. No field in this schema declares a default, so every field must be set
        // (or, for the nested records, have a builder) before build succeeds.
        record.id = fieldSetFlags()[0] ? this.id : (CharSequence) defaultValue(fields()[0]);
        // An unset 'at' falls back to the schema default, but the schema gives this field none, so
        // building without calling setAt fails here and surfaces as an AvroRuntimeException rather
        // than a silent zero.
        record.at = fieldSetFlags()[1] ? this.at : ((Long) defaultValue(fields()[1])).longValue();
        // A nested builder wins over a plain value: setJobBuilder clears 'job' and its flag, and
        // setJob nulls the builder, so at most one of the two is live at a time.
        if (jobBuilder != null) {
          record.job = this.jobBuilder.build();
        } else {
          record.job = fieldSetFlags()[2] ? this.job : (JobReference) defaultValue(fields()[2]);
        }
        if (personBuilder != null) {
          record.person = this.personBuilder.build();
        } else {
          record.person = fieldSetFlags()[3] ? this.person : (PersonReference) defaultValue(fields()[3]);
        }
        if (shiftBuilder != null) {
          record.shift = this.shiftBuilder.build();
        } else {
          record.shift = fieldSetFlags()[4] ? this.shift : (ShiftReference) defaultValue(fields()[4]);
        }
        return record;
      } catch (Exception e) {
        throw new AvroRuntimeException(e);
      }
    }
  }

  /**
   * Shared, schema-bound writer used for Java externalization, so the object's serialized form is
   * its Avro binary encoding.
   */
  private static final DatumWriter WRITER$ = new SpecificDatumWriter(PersonOnCallReminder.SCHEMA$);

  public void writeExternal(ObjectOutput out)
    throws IOException {
    WRITER$.write(this, SpecificData.getEncoder(out));
  }

  /**
   * Shared, schema-bound reader that fills this instance in place from Avro binary produced by
   * writeExternal.
   */
  private static final DatumReader READER$ = new SpecificDatumReader(PersonOnCallReminder.SCHEMA$);

  public void readExternal(ObjectInput in)
    throws IOException {
    READER$.read(this, SpecificData.getDecoder(in));
  }

}
