/*
 * Writes data to a supplied output stream.
 */
package com.quabelor.epic.client.serialization;

import java.io.OutputStream;

public interface Serializer {

    void serialize(OutputStream outputStream);

}
