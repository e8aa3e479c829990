/*
 * Writes Avro data as JSON through Avro's own JsonEncoder, passing calls straight through except
 * the bytes writers, where a 16-byte value is written as its 36-character UUID text instead of raw
 * bytes. XAvroJsonMapper.avroRecordToJson drives it with a DatumWriter over a null-or-record union
 * and calls flush before reading the output stream, so buffered JSON reaches the stream first.
 * XAvroJsonDecoder.readBytes turns that text back into 16 bytes.
 */
package com.quabelor.messaging.serialization;

import com.quabelor.messaging.kafka.common.serialization.UUIDDeserializer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

import org.apache.avro.Schema;
import org.apache.avro.io.Encoder;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.io.JsonEncoder;
import org.apache.avro.util.Utf8;

class XAvroJsonEncoder extends Encoder
{
    private JsonEncoder inner;

    XAvroJsonEncoder(Schema schema, OutputStream out, boolean pretty) throws IOException
    {
        // The JSON goes to out; pretty selects indented rather than single-line output.
        inner = EncoderFactory.get().jsonEncoder(schema, out, pretty);
    }

    @Override
    public void setItemCount(long itemCount) throws IOException
    {
        inner.setItemCount(itemCount);
    }

    @Override
    public void startItem() throws IOException
    {
        inner.startItem();
    }

    @Override
    public void writeString(String str) throws IOException
    {
        inner.writeString(str);
    }

    @Override
    public void writeString(CharSequence charSequence) throws IOException
    {
        inner.writeString(charSequence);
    }

    @Override
    public void writeBytes(byte[] bytes) throws IOException
    {
        inner.writeBytes(bytes);
    }

    @Override
    public void writeFixed(byte[] bytes) throws IOException
    {
        inner.writeFixed(bytes);
    }

    @Override
    public void writeFixed(ByteBuffer bytes) throws IOException
    {
        inner.writeFixed(bytes);
    }

    @Override
    public void writeNull() throws IOException
    {
        inner.writeNull();
    }

    @Override
    public void writeBoolean(boolean b) throws IOException
    {
        inner.writeBoolean(b);
    }

    @Override
    public void writeInt(int n) throws IOException
    {
        inner.writeInt(n);
    }

    @Override
    public void writeLong(long n) throws IOException
    {
        inner.writeLong(n);
    }

    @Override
    public void writeFloat(float f) throws IOException
    {
        inner.writeFloat(f);
    }

    @Override
    public void writeDouble(double d) throws IOException
    {
        inner.writeDouble(d);
    }

    @Override
    public void writeString(Utf8 utf8) throws IOException
    {
        inner.writeString(utf8);
    }

    @Override
    public void writeBytes(ByteBuffer bytes) throws IOException
    {
        // For a heap buffer the backing array is used in place, so the 16-byte check below
        // applies; otherwise the remaining bytes are copied out of a duplicate so the caller's
        // buffer position does not move.
        if (bytes.hasArray())
        {
            writeBytes(bytes.array(), bytes.position(), bytes.remaining());
        }
        else
        {
            byte[] copy = new byte[bytes.remaining()];
            bytes.duplicate().get(copy);
            writeBytes(copy);
        }
    }

    @Override
    public void writeBytes(byte[] bytes, int start, int len) throws IOException
    {
        // Any 16-byte value is treated as a UUID, whatever field it came from: for example 16
        // bytes become the 36 characters of 32 hex digits and 4 hyphens. Only the start to
        // start+len slice is copied, so an offset into a larger array works.
        if (len == 16)
        {
            // xAvro serializes UUIDs as 16-byte binary data. However, if we want to represent xAvro
            // as a UUID string, convert the bytes to a UUID, and then represent the string as a
            // 36-character sequence of bytes.
            try
            {
                UUID uuid = UUIDDeserializer.getUUIDFromBytes(
                        Arrays.copyOfRange(bytes, start, (start + len)));
                // The text is written as a bytes value of 36 UTF-8 bytes, so it appears in the
                // JSON as a 36-character string; the return skips writing the raw bytes.
                byte[] uuidBytes = uuid.toString().getBytes("UTF-8");
                inner.writeBytes(uuidBytes, 0, uuidBytes.length);
                return;
            }
            catch (IllegalArgumentException e)
            {
                // Not a UUID; fall through and write the raw bytes.
            }
        }

        // Reached for any length other than 16, or when the UUID conversion throws
        // IllegalArgumentException.
        inner.writeBytes(bytes, start, len);
    }

    @Override
    public void writeFixed(byte[] bytes, int start, int len) throws IOException
    {
        inner.writeFixed(bytes, start, len);
    }

    @Override
    public void writeEnum(int ordinal) throws IOException
    {
        inner.writeEnum(ordinal);
    }

    @Override
    public void writeArrayStart() throws IOException
    {
        inner.writeArrayStart();
    }

    @Override
    public void writeArrayEnd() throws IOException
    {
        inner.writeArrayEnd();
    }

    @Override
    public void writeMapStart() throws IOException
    {
        inner.writeMapStart();
    }

    @Override
    public void writeMapEnd() throws IOException
    {
        inner.writeMapEnd();
    }

    @Override
    public void writeIndex(int unionIndex) throws IOException
    {
        inner.writeIndex(unionIndex);
    }

    @Override
    public void flush() throws IOException
    {
        // Pushes buffered JSON to the output stream; callers must do this before reading what was
        // written.
        inner.flush();
    }
}
