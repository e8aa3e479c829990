/*
 * Reads JSON-encoded Avro through Avro's own JsonDecoder, passing every call straight through
 * except readBytes, which turns a bytes value holding UUID text back into 16 raw bytes.
 * XAvroJsonMapper builds it for jsonToGenericRecord and jsonToByteArrayForTopic with a
 * null-or-record union schema, so the JSON it reads is the wrapped form that XAvroJsonEncoder
 * writes, where 16-byte values appear as UUID strings.
 */
package com.quabelor.messaging.serialization;

import com.quabelor.messaging.kafka.common.serialization.UUIDSerializer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.UUID;

import org.apache.avro.Schema;
import org.apache.avro.io.Decoder;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.JsonDecoder;
import org.apache.avro.util.Utf8;

class XAvroJsonDecoder extends Decoder
{
    private final JsonDecoder inner;

    XAvroJsonDecoder(Schema schema, String json) throws IOException
    {
        // The inner decoder walks the JSON by this schema, so it should be the schema the
        // DatumReader reads with; XAvroJsonMapper passes the same union to both.
        this.inner = DecoderFactory.get().jsonDecoder(schema, json);
    }

    @Override
    public void readNull() throws IOException
    {
        inner.readNull();
    }

    @Override
    public boolean readBoolean() throws IOException
    {
        return inner.readBoolean();
    }

    @Override
    public int readInt() throws IOException
    {
        return inner.readInt();
    }

    @Override
    public long readLong() throws IOException
    {
        return inner.readLong();
    }

    @Override
    public float readFloat() throws IOException
    {
        return inner.readFloat();
    }

    @Override
    public double readDouble() throws IOException
    {
        return inner.readDouble();
    }

    @Override
    public Utf8 readString(Utf8 old) throws IOException
    {
        return inner.readString(old);
    }

    @Override
    public String readString() throws IOException
    {
        return inner.readString();
    }

    @Override
    public void skipString() throws IOException
    {
        inner.skipString();
    }

    @Override
    public ByteBuffer readBytes(ByteBuffer old) throws IOException
    {

        // The inner decoder returns the bytes value as it appears in the JSON; for a UUID written
        // by XAvroJsonEncoder that is 36 bytes of text, 32 hex digits plus 4 hyphens.
        ByteBuffer bytesRepresentingString = inner.readBytes(old);

        // Only a valid UUID string should ever be 36 characters
        if (bytesRepresentingString.remaining() != 36)
        {
            // This bytes array cannot possibly represent a UUID string;
            // thus no need continue to check to see if it does.
            return bytesRepresentingString;
        }

        // Convert the bytes into a string
        byte[] bytes = new byte[bytesRepresentingString.remaining()];
        // Reading from a duplicate leaves the original buffer's position untouched, so the
        // fallback returns below still hand back the whole value.
        bytesRepresentingString.duplicate().get(bytes);
        // Naming the charset as a string makes this call declare UnsupportedEncodingException,
        // which is an IOException and is covered by the method's throws clause; UTF-8 is supported
        // on every Java platform.
        String uuidString = new String(bytes, "UTF-8");

        // Try to convert the string to a UUID. We will internally represent
        // it as a 16-byte binary representation for its smaller memory footprint.
        try
        {
            UUID uuid = UUID.fromString(uuidString);

            // The UUID Java class stores an internal 128-bit value; UUIDSerializer.getBytesFromUUID
            // extracts it as 16 bytes.
            byte[] uuidBytes = UUIDSerializer.getBytesFromUUID(uuid);

            // The result is a fresh 16-byte buffer positioned at zero; the old buffer argument is
            // not reused on this path.
            return ByteBuffer.wrap(uuidBytes);
        }
        catch (IllegalArgumentException e)
        {
            // A 36-byte value that fromString rejects, such as ordinary 36-character text, passes
            // through unchanged.
            return bytesRepresentingString;
        }
    }

    @Override
    public void skipBytes() throws IOException
    {
        inner.skipBytes();
    }

    @Override
    public void readFixed(byte[] bytes, int start, int length) throws IOException
    {
        inner.readFixed(bytes, start, length);
    }

    @Override
    public void skipFixed(int length) throws IOException
    {
        inner.skipFixed(length);
    }

    @Override
    public int readEnum() throws IOException
    {
        return inner.readEnum();
    }

    @Override
    public long readArrayStart() throws IOException
    {
        return inner.readArrayStart();
    }

    @Override
    public long arrayNext() throws IOException
    {
        return inner.arrayNext();
    }

    @Override
    public long skipArray() throws IOException
    {
        return inner.skipArray();
    }

    @Override
    public long readMapStart() throws IOException
    {
        return inner.readMapStart();
    }

    @Override
    public long mapNext() throws IOException
    {
        return inner.mapNext();
    }

    @Override
    public long skipMap() throws IOException
    {
        return inner.skipMap();
    }

    @Override
    public int readIndex() throws IOException
    {
        return inner.readIndex();
    }
}
