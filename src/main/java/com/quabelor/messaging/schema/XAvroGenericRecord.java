package com.quabelor.messaging.schema;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quabelor.messaging.serialization.Codec;
import com.quabelor.messaging.serialization.XAvroJsonMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericEnumSymbol;
import org.apache.avro.generic.GenericRecord;

public interface XAvroGenericRecord {

    /**
     * Determine the value of a GenericRecord field of more primitive type, converting a null value to a
     * null... and casting it to the target type.
     *
     * @param value The value, which may be null
     * @return A typed value, or null
     */
    default Boolean getSafeBooleanValue(Object value) {
        // Any non-null value other than a case-insensitive "true" yields false rather than an
        // error.
        return (value != null) ? Boolean.parseBoolean(value.toString()) : null;
    }

    /**
     * Determine the value of a GenericRecord field of more primitive type, converting a null value to a
     * null... and casting it to the target type. Cast it to be non-null if and only if the default value
     * is itself non-null.
     *
     * @param value The value, which may be null
     * @return A typed value, or null
     */
    default Boolean getSafeBooleanValue(Object value, Boolean defaultValue) {
        // A null value yields defaultValue, so the result is non-null exactly when defaultValue is
        // non-null.
        Boolean b = getSafeBooleanValue(value);
        return b != null ? b : defaultValue;
    }

    /**
     * Determine the value of a GenericRecord field of more primitive type, converting a null value to a
     * null... and casting it to the target type.
     *
     * @param value The value, which may be null
     * @return A typed value, or null
     */
    default String getSafeStringValue(Object value) {
        return (value != null) ? value.toString() : null;
    }

    /**
     * Determine the value of a GenericRecord field of more primitive type, converting a null value to a
     * null... and casting it to the target type.
     *
     * @param value The value, which may be null
     * @return A typed value, or null
     */
    default <T extends Enum<T>> T getSafeEnumValue(Class<T> enumType, Object value) {

        // Matches the string form exactly against constant names; an unknown name throws
        // IllegalArgumentException.
        return (value != null) ? Enum.valueOf(enumType, getSafeStringValue(value)) : null;
    }

    /**
     * Determine the value of a GenericRecord field of more primitive type, converting a null value to a
     * null... and casting it to the target type.
     *
     * @param value The value, which may be null
     * @return A typed value, or null
     */
    default Integer getSafeIntValue(Object value) {
        // A non-numeric or out-of-range string throws NumberFormatException instead of returning
        // null.
        return (value != null) ? Integer.parseInt(value.toString()) : null;
    }

    /**
     * Determine the value of a GenericRecord field of more primitive type, converting a null value to a
     * null... and casting it to the target type.
     *
     * @param value The value, which may be null
     * @return A typed value, or null
     */
    default Long getSafeLongValue(Object value) {
        return (value != null) ? Long.parseLong(value.toString()) : null;
    }

    /**
     * Determine the value of a GenericRecord field of more primitive type, converting a null value to a
     * null... and casting it to the target type.
     *
     * @param value The value, which may be null
     * @return A typed value, or null
     */
    default Date getSafeDateValue(Object value) {
        // The value is read as epoch milliseconds, e.g. "0" gives 1970-01-01T00:00:00Z.
        return (value != null) ? new Date(Long.parseLong(value.toString())) : null;
    }

    /**
     * Determine the value of a GenericRecord field of more primitive type, converting a null value to a
     * null... and casting it to the target type.
     *
     * @param value The value, which may be null
     * @return A typed value, or null
     */
    default UUID getSafeUUIDValue(Object value) {
        // Unlike the numeric getters, a malformed UUID string yields null instead of throwing.
        if (value != null) {
            try {
                return UUID.fromString(value.toString());
            } catch (IllegalArgumentException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Determine the value of a GenericRecord field which is a List of simple types, converting a null
     * value to a null. Performs a down cast and changes the type of the internal list elements.
     *
     * @param object The field value, which may be null
     * @return A typed value, or null
     */
    @SuppressWarnings("unchecked")
    default List<String> getSafeStringList(Object object) {
        // Throws ClassCastException if the value is not a List; a null element throws
        // NullPointerException in toString.
        return object == null ? null :
                ((List<Object>) object).stream().map(Object::toString).collect(Collectors.toList());
    }

    /**
     * Determine the value of a GenericRecord field which is a List of Enums, converting a null
     * value to a null. Performs a down cast and changes the type of the internal list elements.
     *
     * @param list The field value, which may be null
     * @return A typed value, or null
     */
    @SuppressWarnings("unchecked")
    default <T extends Enum<T>> List<T> getSafeEnumList(List<?> list,
                                                        Class<T> enumType) {
        // Null elements stay null in the resulting list, via getSafeEnumValue.
        return list == null ? null : list.stream().map(y -> getSafeEnumValue(enumType, y)).collect(Collectors.toList());
    }

    /**
     * Determine the value of a GenericRecord field which is itself a nested POJO type, converting
     * a null value to a null. Performs a down cast to the nested POJO type
     *
     * @param value The value, which may be null
     * @return A typed value, or null
     */
    default <T extends XAvroGenericRecord> T getSafeReferenceValue(Object value, Class<T> clazz) {
        // The target class needs a constructor taking a GenericRecord; without one, or if it
        // throws, the result is null, not an exception.
        if (value == null) {
            return null;
        } else {
            // A non-record value throws ClassCastException, which the catch below does not cover.
            GenericRecord record = (GenericRecord) value;
            try {
                Constructor<T> constructor = clazz.getDeclaredConstructor(GenericRecord.class);
                return constructor.newInstance(record);
            } catch (NoSuchMethodException |
                    IllegalAccessException |
                    InstantiationException |
                    InvocationTargetException e) {
                return null;
            }
        }
    }

    // Resolves the POJO type from the record schema's full name
    default <T extends XAvroGenericRecord> T getSafeReferenceValue(Object value) throws ClassNotFoundException {
        if (value == null) {
            return null;
        } else {
            GenericRecord record = (GenericRecord) value;
            @SuppressWarnings("unchecked")
            Class<T> clazz = (Class<T>) Class.forName(record.getSchema().getFullName());
            try {
                Constructor<T> constructor = clazz.getDeclaredConstructor(GenericRecord.class);
                return constructor.newInstance(record);
            } catch (NoSuchMethodException |
                    IllegalAccessException |
                    InstantiationException |
                    InvocationTargetException e) {

                return null;
            }
        }
    }

    static <T> Map<String, T> mapFromJson(String json) {
        try {
            // A fresh ObjectMapper is built per call; parse failures become unchecked and carry
            // the whole input JSON.
            return (new ObjectMapper()).readValue(json, new TypeReference<Map<String,T>>(){});
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to parse into a map this json: " + json + ". ", e);
        }
    }

    default <T> String mapToJson(Map<String, T> map) {
        try {
            return (new ObjectMapper()).writeValueAsString(map);
        } catch (JsonProcessingException e) {
            // The message includes the map's toString, so the map contents end up in the exception
            // text.
            throw new UncheckedIOException("Unable to serialize map to json. " + map.toString() + ". ", e);
        }
    }

    static <T> List<T> listFromJson(String json) {
        try {
            return (new ObjectMapper()).readValue(json, new TypeReference<List<T>>(){});
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to parse into a list this json: " + json + ". ", e);
        }
    }

    default <T> String listToJson(List<T> list) {
        try {
            return (new ObjectMapper()).writeValueAsString(list);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException("Unable to serialize list to json. " + list.toString() + ". ", e);
        }
    }

    default List<GenericRecord> toGenericRecordsList(List<? extends XAvroGenericRecord> list) {
        // Null elements throw NullPointerException inside the stream.
        return list == null ? null : list.stream().map(e -> e.getGenericRecord()).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    default <T extends XAvroGenericRecord> List<T> getSafeRecordsList(Object listObj) throws ClassNotFoundException {
        if (listObj == null) {
            return null;
        } else {
            List<Object> list = (List<Object>) listObj;
            List<T> returnList = new ArrayList<>(list.size());
            for (Object o : list) {
                // Each element's class is resolved from its own schema name, so a list may hold
                // several record types; failed constructions leave null entries.
                returnList.add(getSafeReferenceValue(o));
            }
            return returnList;
        }
    }

    default <T extends XAvroGenericRecord> List<T> toXAvroGenericRecordsList(List<GenericRecord> list,
                                                                             Class<T> clazz) {
        // Per-element failures become null entries rather than dropping elements.
        return list == null ? null : list.stream().map(e -> getSafeReferenceValue(e, clazz)).collect(Collectors.toList());
    }

    default GenericEnumSymbol getGenericEnum(Enum enumValue) {
        if (enumValue == null) {
            return null;
        } else {
            // The enum schema is found through the enum class's canonical name, so the Java enum
            // and its Avro schema must share that full name.
            return (GenericEnumSymbol) GenericData.get().createEnum(enumValue.name(),
                    XAvroSchemaRepository.getInstance().getSchemaByClassName(enumValue.getClass().getCanonicalName()));
        }
    }

    default List<GenericEnumSymbol> toGenericEnumList(List<? extends Enum> list) {
        return list == null ?
                null :
                list.stream().map(y -> getGenericEnum(y)).collect(Collectors.toList());
    }

    GenericRecord getGenericRecord();

    @NonNull
    default Schema getSchema() {
        // Looks the schema up by this class's canonical name, so implementations must be named
        // after their Avro type.
        return XAvroSchemaRepository.getInstance().getSchemaByClassName(getClass().getCanonicalName());
    }

    default byte[] toAvroBinary(XAvroTopicSchema topicSchema) {
        return Codec.Avro.Generic.serialize(topicSchema, this);
    }

    static XAvroGenericRecord fromGenericRecord(GenericRecord record) {
        return Codec.Avro.Generic.instantiateXAvroGenericRecord(record);
    }

    default String toAvroJson() {
        return toAvroJson(false);
    }

    default String toAvroJson(boolean pretty) {
        try {
            return XAvroJsonMapper.genericRecordToJson(this, pretty);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static XAvroGenericRecord fromAvroJson(String avroJson) throws IOException {
       return XAvroJsonMapper.jsonToGenericRecord(avroJson);
    }
}
