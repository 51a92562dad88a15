package uk.co.teldera.isubway.utils;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

/** An implementation of the {@code DataInput} interface for byte arrays.
 * Reading doubles and floats is not supported and always yields 0. */
public final class ByteArrayDataInput extends ByteArrayInputStream implements DataInput {

    /** The internal stream for handling input operations. */
    public final DataInputStream dataStream = new DataInputStream(this);

    /**
     * Create a new instance of {@code ByteArrayDataInput}. Note that the input byte
     * array is not copied on construction. Please note that no synchronization or
     * other thread-safeguard methods are used in this implementation.
     * @param input the input byte array.
     */
    public ByteArrayDataInput(byte[] input) {
        // The array is wrapped as is, so later changes to it are visible to reads.
        super(input, 0, input.length);
        // Fixed at construction; seek clamps positions against it.
        length = input.length;
    }

    @Override
    public boolean readBoolean() throws IOException {
        return dataStream.readBoolean();
    }

    @Override
    public byte readByte() throws IOException {
        return dataStream.readByte();
    }

    @Override
    public char readChar() throws IOException {
        return dataStream.readChar();
    }

    /**
     * Returns 0 without consuming any bytes, so the position does not move.
     */
    @Override
    public double readDouble() {
        // not supported
        return 0;
    }

    @Override
    public float readFloat() {
        // not supported
        return 0;
    }

    @Override
    public void readFully(byte[] buffer) throws IOException {
        dataStream.readFully(buffer);
    }

    @Override
    public void readFully(byte[] buffer, int offset, int length) throws IOException {
        dataStream.readFully(buffer, offset, length);
    }

    @Override
    public int readInt() throws IOException {
        return dataStream.readInt();
    }

    @Override
    public String readLine() throws IOException {
        // Always throws; lines cannot be read from this stream.
        throw new IOException("No readLine method support");
    }

    @Override
    public long readLong() throws IOException {
        return dataStream.readLong();
    }

    @Override
    public short readShort() throws IOException {
        return dataStream.readShort();
    }

    @Override
    public String readUTF() throws IOException {
        // Expects a 2-byte length prefix followed by modified UTF-8, as written by
        // DataOutput.writeUTF.
        return dataStream.readUTF();
    }

    @Override
    public int readUnsignedByte() throws IOException {
        return dataStream.readUnsignedByte();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        return dataStream.readUnsignedShort();
    }

    @Override
    public int skipBytes(int n) throws IOException {
        return dataStream.skipBytes(n);
    }

    public final int length;

    /**
     * dataStream reads through this stream, so moving pos here moves every later read.
     * Out-of-range values are clamped. For example, with length 10, seek(-3) gives 0 and seek(15)
     * gives 10, where the next read hits end of stream.
     */
    public final void seek(int position) {
        if (position < 0) {
            pos = 0;
        } else if (length <= position) {
            pos = length;
        } else {
            pos = position;
        }
    }


}
