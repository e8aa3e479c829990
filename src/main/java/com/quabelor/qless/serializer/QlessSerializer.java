package com.quabelor.qless.serializer;

/**
 * Extension point for serialize some object into a string before pushing the job into lua script engine, also you can
 * use it to serialize the data into compressed binary stream such as gzipped, Base64 e.g.
 * 
 * @param <T>
 *            the generic type
 */
public interface QlessSerializer<T> {

    /**
     * Serialize.
     * 
     * @param object
     *            the object
     * 
     * @return the string
     */
    String serialize(T object);

    /**
     * Deserialize.
     * 
     * @param bytes
     *            the bytes
     * 
     * @return the deserialized object
     */
    T deserialize(String bytes);
}
