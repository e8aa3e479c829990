package com.quabelor.qless.serializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * The Class Compressor.
 */
public class Compressor {

    /** The Constant CHAR_SET. */
    private static final String CHAR_SET = "UTF-8";

    /**
     * Compresses the value with Deflate (delegated to {@link java.util.zip.Deflater}) and encodes it with Base64.
     * 
     * @param value
     *            the value
     * @return the string Base64 encoded
     */
    public static String compress(String value) {
        // Failures are rethrown unchecked, so the input string is never returned in place of the
        // encoded result.
        String result = value;
        ByteArrayOutputStream bos = null;
        // Deflater holds native memory; end() in the finally block releases it on success and on
        // failure alike.
        Deflater deflater = new Deflater();
        try {
            byte[] valueInBytes = value.getBytes(CHAR_SET);
            deflater.setInput(valueInBytes);
            bos = new ByteArrayOutputStream(valueInBytes.length);
            // finish() must come before the loop; without it finished() never turns true once the
            // input is used up, and the loop would not end.
            deflater.finish();
            byte buffer[] = new byte[1024];
            while (!deflater.finished()) {
                int count = deflater.deflate(buffer); // number of compressed bytes written into the buffer
                bos.write(buffer, 0, count); // writes the compressed bytes to the output stream
            }
            bos.close();
            // The MIME encoder inserts a line break every 76 characters; e.g. 100 compressed bytes
            // give 136 characters with one break, so decompress() must use the MIME decoder.
            result = Base64.getMimeEncoder().encodeToString(bos.toByteArray());
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                deflater.end();
            } catch (IOException e) {
                // ignored, nothing to do on a failed close
            }
        }
        return result;
    }

    /**
     * Decompress the BASE64 encoded string.
     * 
     * @param value
     *            the value
     * @return the string
     */
    public static String decompress(String value) {
        String result = value;
        Inflater inflater = new Inflater();
        try {
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet.
            byte[] decodedStringInBytes = Base64.getMimeDecoder().decode(value); // returns byte array
            inflater.setInput(decodedStringInBytes);
            byte buffer[] = new byte[1024];
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int count;
            // inflate() returns 0 at end of stream and also when input runs out early, so a
            // cut-off payload yields the text inflated so far.
            while ((count = inflater.inflate(buffer)) != 0) {
                output.write(buffer, 0, count);
            }
            result = new String(output.toByteArray(), CHAR_SET);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        finally {
            inflater.end();
        }
        return result;
    }
}
