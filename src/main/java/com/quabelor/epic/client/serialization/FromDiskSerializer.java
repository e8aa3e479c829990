/*
 * Copies a named file's bytes into the output stream it is given, in 4096-byte chunks, and then
 * closes that stream. It ends the process with exit status 1 if the file is missing and -1 on any
 * other read or write failure.
 */
package com.quabelor.epic.client.serialization;

import com.mitebex.foundation.log.FormattedLogging;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class FromDiskSerializer implements Serializer {
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(FromDiskSerializer.class);

    private final String fileName;

    public FromDiskSerializer(String fileName) {
        this.fileName = fileName;
    }

    public void serialize(OutputStream outputStream) {
        try (BufferedInputStream fileInput = new BufferedInputStream(new FileInputStream(fileName))) {
            byte[] buffer = new byte[4096];
            int bytesRead = 0;
            // read returns -1 only at end of file, so the loop stops there.
            while ((bytesRead = fileInput.read(buffer)) >= 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (FileNotFoundException e) {
            String msg = String.format("Could not find the input file %s", fileName);
            LOGGER.error(msg, e);
            System.exit(1);
        } catch (Exception e) {
            LOGGER.error("Could not read the input file. The error was " + e.getMessage(), e);
            System.exit(-1);
        } finally {
            // The stream is closed on every path so that downstream readers see end of data; a
            // failure to close is only logged.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                LOGGER.error(e.toString());
            }
        }
    }
}
